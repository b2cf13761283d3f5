package com.nj.wellsign.young.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.nj.wellsign.young.wellsignsdk.util.AppPaths;

/**
 * The view a page is written on. The page is drawn into an off-screen bitmap (canvas) that the
 * view shows; touches go to the handler of the current tool: the pen writes, MOVE pans, zooms and
 * picks items, TEXT places a text box, SIGNAREA marks a signing area.
 */
public class HandWriterView extends View {

    /** Told when the selection on the page is cleared or being made. */
    public interface SelectionListener {
        void clearSelection();

        void setSelecting(boolean selecting);
    }

    /** Told when the writing changes and whether the pages may be swiped. */
    public interface WritingListener {
        void onUpdate();

        void onScrollableChanged(boolean scrollable);
    }

    /** Whether a text is being typed in. */
    public class EditController {
        private boolean editing;

        public void setEditing(boolean editing) {
            this.editing = editing;
        }

        public boolean isEditing() {
            return editing;
        }
    }

    public Canvas canvas;
    public Bitmap canvasBitmap;
    public float aspectRatio = 1;
    public final EditController editController = new EditController();
    /** The view's pan and zoom: the shown page's own transform, or the one setTransformation gives. */
    public ViewTransform state = new ViewTransform();
    public final SelectionListener listener = new SelectionListener() {
        @Override
        public void clearSelection() {
            if (page != null) {
                page.clearSelection();
                redraw();
            }
        }

        @Override
        public void setSelecting(boolean selecting) {
        }
    };

    private QuillPage page;
    private SignElement.ElementType toolType = SignElement.ElementType.MOVE;
    private TouchHandler touchHandler;
    private int penColor = Color.BLACK;
    private float penThickness = 4;
    private float initPenThickness = 4;
    private HandWriterListener inputListener;
    private PdfViewListener zoomCallback;
    private WritingListener writingListener;

    public HandWriterView(Context context) {
        super(context);
    }

    public HandWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be called from the screen's render thread: the view work runs on the UI thread. */
    public void setPage(QuillPage page, boolean fitToWidth) {
        this.page = page;
        if (page != null) {
            state = page.getViewTransform();
        }
        post(() -> {
            if (touchHandler == null) {
                setToolType(toolType);
            }
            redraw();
        });
    }

    public QuillPage getPage() {
        return page;
    }

    public void setTransformation(ViewTransform transform) {
        state = transform;
    }

    public void setOnInputListener(HandWriterListener listener) {
        inputListener = listener;
    }

    public void setZoomCallback(PdfViewListener callback) {
        zoomCallback = callback;
    }

    /** The screen's listener for changes to the writing and whether its pages may be swiped. */
    public void setZoomCallback(WritingListener listener) {
        writingListener = listener;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public float getPenThickness() {
        return penThickness;
    }

    public void setPenThickness(float thickness) {
        penThickness = thickness;
    }

    public float getInitPenThickness() {
        return initPenThickness;
    }

    /** The width at the fit zoom; zooming in thins the pen from it. */
    public void setInitPenThickness(float thickness) {
        initPenThickness = thickness;
        penThickness = thickness;
    }

    public boolean getPenSmoothFilter() {
        return true;
    }

    public boolean getOnlyPenInput() {
        return AppPaths.onlyPenInput;
    }

    public SignElement.ElementType getToolType() {
        return toolType;
    }

    /**
     * The touch handler for the tool. With a text or picture placed (TEXT, IMAGE) the page is tapped,
     * pinched and panned as in MOVE: the screen types its texts in its editor.
     */
    public void setToolType(SignElement.ElementType type) {
        toolType = type;
        if (touchHandler != null) {
            touchHandler.reset();
        }
        if (type == SignElement.ElementType.FOUNTAINPEN) {
            touchHandler = new PenStrokeTouchHandler(this);
        } else if (type == SignElement.ElementType.SIGNAREA) {
            touchHandler = new MarkerTool(this);
        } else if (type == SignElement.ElementType.ERASER) {
            touchHandler = new EraserTool();
        } else {
            touchHandler = new ZoomPanTouchHandler(this);
        }
    }

    /** Takes the stroke onto the page once; later calls (one per pen move) only redraw it. */
    public void addStroke(InkStroke stroke) {
        if (!page.strokes.contains(stroke)) {
            page.addStroke(stroke);
            if (inputListener != null) {
                inputListener.add(page, stroke);
            }
        }
        redraw();
    }

    /** Reports a newly placed item to the screen. */
    public void addAnnotation(Annotation annotation) {
        if (inputListener != null) {
            inputListener.add(page, annotation);
        }
    }

    public void addTextItem(TextItem item) {
        if (!page.texts.contains(item)) {
            page.addText(item);
        }
        page.selectItem(item);
        editText(item, true);
        redraw();
    }

    public void addPickArea(PickArea area, boolean edit) {
        page.addShape(area);
        if (edit) {
            editShape(area, true);
        }
        redraw();
    }

    /** show: the text is to be typed in; otherwise its menu is shown. */
    public void editText(TextItem item, boolean show) {
        if (inputListener != null) {
            if (show) {
                inputListener.onEditTextListener(item);
            } else {
                inputListener.onShowTextViewListener(item);
            }
        }
    }

    public void editPicture(ImageItem2 item, boolean edit) {
        if (inputListener != null) {
            if (edit) {
                inputListener.onEditImageListener(item);
            } else {
                inputListener.onShowImageViewListener(item);
            }
        }
    }

    public void editShape(PickArea item, boolean edit) {
        if (inputListener != null) {
            inputListener.onPickAreaListener(item);
        }
    }

    public void showFrozenHint() {
        Toast.makeText(getContext(), "本页已锁定", Toast.LENGTH_SHORT).show();
    }

    /** True when (x, y) lies outside the page: nothing is written there. */
    public boolean isInWriteArea(float x, float y) {
        if (page != null && page.getBackground() != null) {
            return !page.getBackground().getRect().contains(x, y);
        }
        return x < 0 || y < 0 || x > getWidth() || y > getHeight();
    }

    public boolean isInWriteArea(MotionEvent event) {
        return isInWriteArea(event.getX(), event.getY());
    }

    /** After a pan or pinch ends, asks the screen for the page bitmap at the new place. */
    public void applyOffset(int x, int y, float zoom, boolean render) {
        if (zoomCallback != null) {
            zoomCallback.onParsePDFBitmap(x, y, zoom, render);
        }
        redraw();
    }

    /** Shows the page over its bitmap at the fit zoom. */
    public void renderPage(Bitmap bitmap, Context context) {
        redraw();
    }

    public void renderPage(Bitmap source, Bitmap bitmap, boolean vertical, Context context) {
        redraw();
    }

    /** Zoomed in: the stretched bitmap shows until the screen renders the part in view. */
    public void renderPage(Bitmap source, Bitmap bitmap, boolean vertical, Context context, int x, int y, int scale) {
        redraw();
    }

    public void clear() {
        page.clearStrokes();
        page.lines.clear();
        page.texts.clear();
        page.pictures.clear();
        redraw();
    }

    /** Draws the page again into the view's bitmap and shows it. */
    public void redraw() {
        if (page != null && canvas != null) {
            canvasBitmap.eraseColor(Color.WHITE);
            page.draw(canvas);
        }
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(canvasBitmap);
            aspectRatio = (float) w / h;
            redraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvasBitmap != null && touchHandler != null) {
            touchHandler.drawPage(canvas, canvasBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (page == null || touchHandler == null) {
            return false;
        }
        boolean handled = touchHandler.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && toolType == SignElement.ElementType.FOUNTAINPEN
                && inputListener != null) {
            inputListener.onStrokeFinishedListener();
        }
        return handled;
    }

    // ── Members the signing screen (SignViewActivity) calls ──

    /** Whether the current tool's work is kept (saved) when the tool changes. */
    public static class ToolBox {
        private boolean save;

        public void setSave(boolean save) {
            this.save = save;
        }

        public boolean isSave() {
            return save;
        }
    }

    private final ToolBox toolBox = new ToolBox();
    private boolean toolboxShown;
    private int pageIndex = -1;
    private boolean rendering;
    private com.nj.wellsign.young.quill.data.store.draw.GraphicsListener graphicsListener;
    /** The zoom of the page as last rendered. */
    public float zoom = 1;

    public ToolBox getToolBox() {
        return toolBox;
    }

    public void setToolbox(boolean shown) {
        toolboxShown = shown;
    }

    /** 0 pen, 1 eraser, 2 pan and pick. */
    public void setEraserMode(int mode) {
        setToolType(mode == 0 ? SignElement.ElementType.FOUNTAINPEN
                : mode == 1 ? SignElement.ElementType.ERASER : SignElement.ElementType.MOVE);
    }

    /** The pen's colour as the pen popup saved it ("pen_type" holds the tool's ordinal, the width its caller's position). */
    public void loadPreferences(android.content.SharedPreferences prefs) {
        penColor = prefs.getInt("pen_color", penColor);
    }

    public void setOnGraphicsModifiedListener(com.nj.wellsign.young.quill.data.store.draw.GraphicsListener listener) {
        graphicsListener = listener;
    }

    private void modified() {
        if (graphicsListener != null) {
            graphicsListener.onGraphicsModified();
        }
        redraw();
    }

    public void setPalmShieldEnabled(boolean enabled) {
        AppPaths.onlyPenInput = enabled && AppPaths.onlyPenInput;
    }

    public void addElement(SignElement element) {
        if (element instanceof ImageItem2) {
            addImageItem((ImageItem2) element);
        } else if (element instanceof TextItem) {
            page.addText((TextItem) element);
            modified();
        } else if (element instanceof InkStroke) {
            if (!page.strokes.contains(element)) {
                page.addStroke((InkStroke) element);
            }
            modified();
        }
    }

    /** Takes off the strokes that the finger or pen passes over (within 20 px). */
    private class EraserTool extends TouchHandler {
        EraserTool() {
            super(HandWriterView.this);
        }

        @Override
        protected boolean onTouchEvent(MotionEvent event) {
            ViewTransform t = page.getViewTransform();
            float x = t.fromPageX(event.getX()), y = t.fromPageY(event.getY()), r = 20 / t.scale;
            for (InkStroke stroke : new java.util.ArrayList<>(page.strokes)) {
                for (int i = 0; i < stroke.getXs().size(); i++) {
                    if (Math.hypot(stroke.getXs().get(i) - x, stroke.getYs().get(i) - y) < r) {
                        if (inputListener != null) {
                            inputListener.remove(page, stroke);
                        } else {
                            removeElement(stroke);
                        }
                        break;
                    }
                }
            }
            return true;
        }

        @Override
        protected void drawPage(Canvas canvas, Bitmap bitmap) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        @Override
        protected void onReset() {
        }
    }

    public void addElement(ImageItem2 item) {
        addImageItem(item);
    }

    public void addImageItem(ImageItem2 item) {
        if (!page.pictures.contains(item)) {
            page.addPicture(item);
        }
        modified();
    }

    public void removeElement(SignElement element) {
        if (element instanceof ImageItem2) {
            removeImageItem((ImageItem2) element);
        } else if (element instanceof TextItem) {
            removeItem((TextItem) element);
        } else if (element instanceof InkStroke) {
            page.removeStroke((InkStroke) element);
            modified();
        }
    }

    public void removeImageItem(ImageItem2 item) {
        page.removePicture(item);
        modified();
    }

    public void removeItem(TextItem item) {
        page.removeText(item);
        modified();
    }

    public void updateItem(TextItem item) {
        modified();
    }

    public void updateImageItem(ImageItem2 item) {
        modified();
    }

    /** Selects the text, adding it to the page first when it is not there yet. */
    public void selectTextItem(TextItem item) {
        if (!page.texts.contains(item)) {
            page.addText(item);
        }
        page.selectItem(item);
        editText(item, false);
        redraw();
    }

    public void addStrokes(java.util.LinkedList<InkStroke> strokes) {
        for (InkStroke stroke : strokes) {
            page.addStroke(stroke);
        }
        modified();
    }

    public void removeStrokes(java.util.LinkedList<InkStroke> strokes) {
        for (InkStroke stroke : strokes) {
            page.removeStroke(stroke);
        }
        modified();
    }

    /**
     * A picture (its file is the uuid's image, or imagePath) placed in the middle of the view; date
     * names a signature's stroke file. With no imagePath nothing was picked: the empty picture placed
     * for the picker comes off the page.
     */
    public ImageItem2 loadImageItem(java.util.UUID uuid, String imagePath, String date, boolean keepAspect) {
        if (imagePath == null) {
            for (ImageItem2 placed : new java.util.ArrayList<>(page.pictures)) {
                if (placed.getImageFile() == null) {
                    removeImageItem(placed);
                }
            }
            return null;
        }
        ImageItem2 item = new ImageItem2(page.getViewTransform(), getWidth() / 2f, getHeight() / 2f);
        // The item placed for this uuid before the picker opened takes the picture.
        for (ImageItem2 placed : page.pictures) {
            if (placed.getUuid().equals(uuid)) {
                item = placed;
            }
        }
        item.setImage(uuid, imagePath);
        item.setSignatureData(date);
        addImageItem(item);
        return item;
    }

    public void beginImport() {
        page.clearSelection();
    }

    public void finishEditing() {
        editController.setEditing(false);
        if (page != null) {
            page.clearSelection();
        }
    }

    public void resetTool() {
        setToolType(SignElement.ElementType.MOVE);
    }

    public void resetTools() {
        resetTool();
    }

    /** Forgets the page shown, before the view shows another. */
    public void reset() {
        page = null;
        pageIndex = -1;
        redraw();
    }

    public void prepareNextPage() {
        finishEditing();
    }

    public void preparePreviousPage() {
        finishEditing();
    }

    public void startRender() {
        rendering = true;
    }

    public void finishRender() {
        rendering = false;
    }

    public boolean isRendering() {
        return rendering;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageSize(int width, int height, boolean fitToWidth, Context context) {
        aspectRatio = (float) width / height;
    }

    /** The rendered page becomes the page's background, at its fit zoom (the scale the flatten takes). */
    public void setPageBitmap(Bitmap bitmap, boolean fitToWidth, Context context, int viewWidth, int viewHeight) {
        float scale = fitToWidth ? viewWidth : viewHeight * (float) bitmap.getWidth() / bitmap.getHeight();
        page.setZoom(scale);
        page.setViewTransform(0, 0, scale);
        page.setBackground(bitmap, viewWidth, viewHeight, fitToWidth, context);
        post(this::redraw);
    }

    /** The render of the zoomed part in view: the page's partial bitmap, over the full one. */
    public void updatePageBitmap(Bitmap bitmap, boolean increment, int viewWidth, int viewHeight) {
        page.setBackground(bitmap, viewWidth, true, false);
        post(this::redraw);
    }

    /** The view was moved to (x, y) at zoom: asks the screen to render that part. */
    public void syncViewport(int x, int y, float zoom, boolean render) {
        this.zoom = zoom;
        post(() -> applyOffset(x, y, zoom, render));
    }

    public void refreshView() {
        redraw();
    }

    public void recycleBitmap() {
        if (page != null && page.getBackground() != null) {
            page.getBackground().recycleBitmap();
        }
    }

    // ── Members the signature pad (AddSignActivity) calls ──
    private boolean zoomEnabled = true;
    private int pageHeight;

    /** Whether MOVE pans and zooms the page; the signature pad keeps its page still. */
    public void setZoom(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setPageHeight(int height, Context context) {
        pageHeight = height;
    }

    /** Shows page at its fit zoom. */
    public void setPageAndZoomOut(QuillPage page) {
        setPage(page, true);
    }

    /** The page's background, as high as setPageHeight asked. */
    public void setBackground(Bitmap image, Context context) {
        page.setBackground(image, image.getWidth(), pageHeight > 0 ? pageHeight : image.getHeight(), false, context);
        redraw();
    }
}
