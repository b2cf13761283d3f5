// Stand-in for the native PDF SDK (com.zaltero.gsdk), which no registry serves: the members the
// project calls, doing the work through Apache PDFBox. See README "stubs/".
package com.zaltero.gsdk;

public class PDFException extends Exception {
    /** The file can't be read or written. */
    public static final int ERRCODE_FILE = -1;
    /** The document is damaged or isn't a PDF. */
    public static final int ERRCODE_FORMAT = -4;
    /** Wrong or missing password. */
    public static final int ERRCODE_PASSWORD = -6;
    /** A page index or argument out of range. */
    public static final int ERRCODE_PARAM = -9;
    /** The licence keys were refused. */
    public static final int ERRCODE_INVALIDLICENSE = -14;

    private final int lastError;

    public PDFException(int errorCode) {
        super("PDF error " + errorCode);
        this.lastError = errorCode;
    }

    public PDFException(int errorCode, Throwable cause) {
        super("PDF error " + errorCode + ": " + cause, cause);
        this.lastError = errorCode;
    }

    public int getLastError() {
        return lastError;
    }
}
