/*
 * Single-method callback that hands a text result back to its caller.
 */
package com.nj.wellsign.young.wellsignsdk.callback;

public interface TextCallback {
    void onTextResult(String text);
}
