// Stand-in for the native PDF SDK (com.zaltero.gsdk): a PDF document, held in memory by PDFBox.
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.IOException;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.Map;

public class PDFDocument {
    final PDDocument document;
    private final Map<PDPage, PDFPage> pages = new IdentityHashMap<>();

    private PDFDocument(PDDocument document) {
        this.document = document;
    }

    /** A wrong or missing password fails with ERRCODE_PASSWORD. */
    public static PDFDocument open(FileHandler file, byte[] password) throws PDFException {
        try {
            byte[] data = Files.readAllBytes(file.getFile().toPath());
            PDDocument document = PDDocument.load(data, password == null ? "" : new String(password),
                    null, null, MemoryUsageSetting.setupMainMemoryOnly());
            // Saved again without its protection, as the flattened copy replaces the file.
            document.setAllSecurityToBeRemoved(true);
            return new PDFDocument(document);
        } catch (InvalidPasswordException e) {
            throw new PDFException(PDFException.ERRCODE_PASSWORD, e);
        } catch (IOException e) {
            throw new PDFException(PDFException.ERRCODE_FORMAT, e);
        }
    }

    public static PDFDocument create() throws PDFException {
        return new PDFDocument(new PDDocument());
    }

    /**
     * Copies the pages of src given as (first, count) pairs in ranges into dst, after the page at
     * index; an index past the end appends them.
     */
    public static Progress startImportPages(PDFDocument dst, int index, PDFDocument src, int[] ranges,
                                            Object pause) throws PDFException {
        int at = index;
        try {
            for (int r = 0; r + 1 < ranges.length; r += 2) {
                for (int i = ranges[r]; i < ranges[r] + ranges[r + 1]; i++) {
                    PDPage copy = dst.document.importPage(src.page(i));
                    if (at + 1 < dst.countPages() - 1) {
                        dst.document.getPages().remove(copy);
                        dst.document.getPages().insertAfter(copy, dst.page(at));
                    }
                    at++;
                }
            }
        } catch (IOException e) {
            throw new PDFException(PDFException.ERRCODE_FORMAT, e);
        }
        return new Progress();
    }

    private PDPage page(int index) throws PDFException {
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        return document.getPage(index);
    }

    public int countPages() throws PDFException {
        return document.getNumberOfPages();
    }

    public PDFPage getPage(int index) throws PDFException {
        PDPage page = page(index);
        PDFPage wrapper = pages.get(page);
        if (wrapper == null) {
            wrapper = new PDFPage(this, page);
            pages.put(page, wrapper);
        }
        return wrapper;
    }

    /** A new A4 page at index (index == countPages() appends). */
    public PDFPage createPage(int index) throws PDFException {
        PDPage page = new PDPage(PDRectangle.A4);
        if (index >= countPages()) {
            document.addPage(page);
        } else {
            document.getPages().insertBefore(page, page(Math.max(index, 0)));
        }
        return getPage(document.getPages().indexOf(page));
    }

    public void deletePage(PDFPage page) throws PDFException {
        pages.remove(page.page);
        document.removePage(page.page);
    }

    public void closePage(PDFPage page) throws PDFException {
    }

    public PDFMetadata getMetadata() throws PDFException {
        return new PDFMetadata(document);
    }

    public Progress startSaveToFile(FileHandler file, int flags) throws PDFException {
        try {
            document.save(file.getFile());
        } catch (IOException e) {
            throw new PDFException(PDFException.ERRCODE_FILE, e);
        }
        return new Progress();
    }

    public void close() throws PDFException {
        try {
            document.close();
        } catch (IOException e) {
            throw new PDFException(PDFException.ERRCODE_FILE, e);
        }
    }
}
