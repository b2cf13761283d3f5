package com.nj.wellsign.young.wellsignsdk.entrance;

/** Outcome of a licence check: code 0 with the licensed period, or a negative code with the reason. */
public class ReturnResult {
    private final int returnCode;
    private final String returnMessage;

    public ReturnResult(int returnCode, String returnMessage) {
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
