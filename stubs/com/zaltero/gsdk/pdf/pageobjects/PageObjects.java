// Stand-in for the native PDF SDK (com.zaltero.gsdk): the objects of a page. Inserted objects are
// written into the page's content by generateContents.
package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PageObjects {
    private final PDDocument document;
    private final PDPage page;
    private final List<PageObject> pending = new ArrayList<>();
    private int count;

    public PageObjects(PDDocument document, PDPage page) {
        this.document = document;
        this.page = page;
    }

    /** Objects are drawn in the order inserted, over what the page already shows. */
    public void insertObject(int type, int index, PageObject object) throws PDFException {
        pending.add(object);
        count++;
    }

    public int countObjects(int type) throws PDFException {
        return count;
    }

    public void generateContents() throws PDFException {
        if (pending.isEmpty()) {
            return;
        }
        try (PDPageContentStream stream = new PDPageContentStream(document, page,
                PDPageContentStream.AppendMode.APPEND, true, true)) {
            for (PageObject object : pending) {
                object.writeTo(document, stream);
            }
        } catch (IOException e) {
            throw new PDFException(PDFException.ERRCODE_FORMAT, e);
        }
        pending.clear();
    }
}
