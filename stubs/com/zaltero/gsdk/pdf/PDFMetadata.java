// Stand-in for the native PDF SDK (com.zaltero.gsdk): custom strings in the document information.
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PDFMetadata {
    private final PDDocument document;

    PDFMetadata(PDDocument document) {
        this.document = document;
    }

    /** Null when the key isn't there. */
    public String getString(String key) throws PDFException {
        return document.getDocumentInformation().getCustomMetadataValue(key);
    }

    public void setString(String key, String value) throws PDFException {
        document.getDocumentInformation().setCustomMetadataValue(key, value);
    }
}
