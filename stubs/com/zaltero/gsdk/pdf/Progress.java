// Stand-in for the native PDF SDK (com.zaltero.gsdk): the stand-in does each task at once, so a
// Progress only reports that it has finished.
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

public class Progress {
    public static final int TOBECONTINUED = 1;
    public static final int FINISHED = 2;

    public int continueProgress(int pauseMs) throws PDFException {
        return FINISHED;
    }

    public void release() throws PDFException {
    }
}
