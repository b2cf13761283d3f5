/*
 * Receives the clicked tag's position in the list and its name.
 */
package com.galvonex.todonoticenew.tag;

public interface OnTagClickListener {

    void onTagSelected(int position, String tagName);
}
