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
    /** The view's pan and zoom, as set by setTransformation. */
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

    public HandWriterView(Context context) {
        super(context);
    }

    public HandWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPage(QuillPage page, boolean fitToWidth) {
        this.page = page;
        setToolType(toolType);
        redraw();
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

    public void setToolType(SignElement.ElementType type) {
        toolType = type;
        if (touchHandler != null) {
            touchHandler.reset();
        }
        if (type == SignElement.ElementType.FOUNTAINPEN) {
            touchHandler = new PenStrokeTouchHandler(this);
        } else if (type == SignElement.ElementType.TEXT) {
            touchHandler = new PenTool(this);
        } else if (type == SignElement.ElementType.SIGNAREA) {
            touchHandler = new MarkerTool(this);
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
        page.addText(item);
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
}
