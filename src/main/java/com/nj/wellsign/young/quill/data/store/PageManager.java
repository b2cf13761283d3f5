package com.nj.wellsign.young.quill.data.store;

import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.core.factory.PageFactory;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The annotation pages of one document, one QuillPage per PDF page in page order, and the page
 * being worked on. It starts with one blank page.
 */
public class PageManager {
    private final PageFactory factory;
    private final UUID uuid = UUID.randomUUID();
    private final LinkedList<QuillPage> pages = new LinkedList<>();
    private QuillPage currentPage;

    public PageManager(PageFactory factory, String title) {
        this.factory = factory;
        currentPage = new QuillPage(factory);
        pages.add(currentPage);
    }

    public UUID getUuid() {
        return uuid;
    }

    public LinkedList<QuillPage> getPages() {
        return pages;
    }

    public QuillPage getPage(int index) {
        return pages.get(index);
    }

    /** The page being worked on. */
    public QuillPage getPage() {
        return currentPage;
    }

    public QuillPage getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(QuillPage page) {
        currentPage = page;
    }

    public boolean hasPage(int index) {
        return index >= 0 && index < pages.size();
    }

    /** A blank page like template (its line width and view), placed at index. */
    public QuillPage createPage(QuillPage template, int index) {
        QuillPage page = template == null ? new QuillPage(factory) : QuillPage.copy(template);
        pages.add(Math.min(index, pages.size()), page);
        return page;
    }
}
