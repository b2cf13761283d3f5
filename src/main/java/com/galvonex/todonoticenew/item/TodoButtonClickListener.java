package com.galvonex.todonoticenew.item;

/**
 * A row button was tapped: buttonIndex is the button's place in the item's btnParams (-1 for quick
 * approve), btnIndex 1 when the button shows its done state, appId the item's app.
 */
public interface TodoButtonClickListener {
    void onTodoButtonClick(int position, int buttonIndex, int btnIndex, String appId);
}
