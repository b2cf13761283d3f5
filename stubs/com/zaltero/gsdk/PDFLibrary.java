// Stand-in for the native PDF SDK (com.zaltero.gsdk): library set-up and licence unlock.
package com.zaltero.gsdk;

public class PDFLibrary {
    private static PDFLibrary instance;
    private boolean initialized;

    public static synchronized PDFLibrary getInstance() {
        if (instance == null) {
            instance = new PDFLibrary();
        }
        return instance;
    }

    public void initialize(int heapSize, boolean scalable) throws PDFException {
        initialized = true;
    }

    /**
     * Checks the licence serial and key. The stand-in holds no means of telling the maker's keys
     * apart, so it knows no right key: every pair is refused, as a wrong key is.
     */
    public void unlock(String serial, String key) throws PDFException {
        if (!initialized) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        throw new PDFException(PDFException.ERRCODE_INVALIDLICENSE);
    }

    public void destroy() throws PDFException {
        initialized = false;
    }
}
