package com.nj.wellsign.young.quill.data.store;

import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.core.factory.PageFactory;
import com.nj.wellsign.young.quill.core.paper.style.PaperStyle;
import com.nj.wellsign.young.quill.data.store.draw.GraphicsListener;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The annotation pages of one document, one QuillPage per PDF page in page order, and the page
 * being worked on. It starts with one blank page.
 */
public class PageManager {
    private final PageFactory factory;
    private final UUID uuid;
    private final LinkedList<QuillPage> pages = new LinkedList<>();
    private QuillPage currentPage;
    private GraphicsListener modifiedListener;
    private boolean modified;
    private boolean opened = true;

    public PageManager(PageFactory factory, String title) {
        this.factory = factory;
        this.uuid = UUID.randomUUID();
        currentPage = new QuillPage(factory);
        pages.add(currentPage);
    }

    public UUID getUuid() {
        return uuid;
    }

    public LinkedList<QuillPage> getPages() {
        return pages;
    }

    /** The page at index; the document's pages not reached yet are made blank like the current one. */
    public QuillPage getPage(int index) {
        while (pages.size() <= index) {
            createPage(currentPage, pages.size());
        }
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

    /** The pages a note's storage holds under uuid (one blank page when it holds none). */
    public PageManager(NoteStorage storage, UUID uuid) {
        this.factory = storage;
        this.uuid = uuid;
        LinkedList<QuillPage> stored = storage.get(uuid);
        if (stored != null && !stored.isEmpty()) {
            pages.addAll(stored);
        } else {
            pages.add(new QuillPage(storage));
        }
        currentPage = pages.getFirst();
    }

    public int indexOf(QuillPage page) {
        return pages.indexOf(page);
    }

    public int getCurrentIndex() {
        return pages.indexOf(currentPage);
    }

    public void setCurrentIndex(int index) {
        if (hasPage(index)) {
            currentPage = pages.get(index);
        }
    }

    public boolean isCurrentPage(int index) {
        return getCurrentIndex() == index;
    }

    /** An item of the given type was added to page: the document is modified. */
    public void add(QuillPage page, int type) {
        modified = true;
        if (modifiedListener != null) {
            modifiedListener.onGraphicsModified();
        }
    }

    public void setModifiedListener(GraphicsListener listener) {
        modifiedListener = listener;
    }

    /**
     * True once an item was added or a page holds the user's items. A page's dirty flag does not
     * count: every render of its background sets it.
     */
    public boolean isModified() {
        if (modified) {
            return true;
        }
        for (QuillPage page : pages) {
            if (!page.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Whether page index holds annotations made since the file was opened. */
    public boolean hasNewSave(int index) {
        return hasPage(index) && !pages.get(index).isEmpty();
    }

    /** Every item on every page. */
    public int getGraphicsCount() {
        int count = 0;
        for (QuillPage page : pages) {
            count += page.strokes.size() + page.lines.size() + page.pictures.size() + page.texts.size();
        }
        return count;
    }

    /** Ends editing: nothing stays selected. */
    public void reset() {
        if (currentPage != null) {
            currentPage.clearSelection();
        }
    }

    public void saveCurrentPage() {
        if (currentPage != null) {
            currentPage.clearSelection();
        }
    }

    /** Before the pages are written into the file: nothing stays selected. */
    public void prepareSave() {
        for (QuillPage page : pages) {
            page.clearSelection();
        }
    }

    public void setDrawingStyle(PaperStyle style) {
        for (QuillPage page : pages) {
            page.setPaperStyle(style);
        }
    }

    /** After the PDF's current page was deleted: its annotation page goes too. */
    public void reload() {
        int index = Math.max(0, getCurrentIndex());
        if (pages.size() > 1) {
            pages.remove(currentPage);
        }
        currentPage = pages.get(Math.min(index, pages.size() - 1));
    }

    public void removePage(QuillPage page) {
        if (pages.size() > 1 && pages.remove(page) && page == currentPage) {
            currentPage = pages.getFirst();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opened = false;
    }
}
