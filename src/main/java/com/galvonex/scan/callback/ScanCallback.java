package com.galvonex.scan.callback;

/**
 * The result of a code scan, on the main thread.
 */
public interface ScanCallback {
    void onRescan();

    void onFail(String errorMsg);

    /** codeObj: the QrCodeResult, or null when the picture holds no code. */
    void onSuccess(int codeType, Object codeObj);
}
