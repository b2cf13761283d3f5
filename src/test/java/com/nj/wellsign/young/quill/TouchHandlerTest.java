/*
 * Robolectric tests that drive the handwriting view with synthetic touch events and check what its
 * page records. Before each test the view is laid out at 600 by 800 and given page 0 of a document
 * at zoom 600, so a stroke point at x pixels is recorded as x / 600. The static touch builder
 * turns x,y pairs into one multi-pointer MotionEvent and sends it through dispatchTouchEvent; it
 * is public, so other tests can call it with their own view and down time. The text-box test sends
 * no touches: it moves one corner and calls the item's point-change handler directly.
 */
package com.nj.wellsign.young.quill;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nj.wellsign.young.quill.core.factory.PageFactory;
import com.nj.wellsign.young.quill.data.store.PageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Touches on the writing view, as a finger or pen gives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchHandlerTest {
    private HandWriterView view;
    private QuillPage page;
    /**
     * Taken once in setup and reused by every event, so each test's events share one down time, as
     * the events of a single gesture do.
     */
    private long downTime;

    @Before
    public void showPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new HandWriterView(activity);
        activity.setContentView(view);
        // Laid out by hand at 600 by 800 so the view has a size without a real layout pass; the
        // zoom, scale and background below all match this 600 width.
        view.layout(0, 0, 600, 800);
        page = new PageManager(new PageFactory(), "doc").getPage(0);
        page.setZoom(600);
        // Offset 0,0 at scale 600 puts the page's left edge on the view's left edge with one page
        // width across the view.
        page.setViewTransform(0, 0, 600);
        page.setBackground(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888), 600, 800, true, activity);
        view.setPage(page, true);
        downTime = SystemClock.uptimeMillis();
    }

    private void touch(int action, float... xy) {
        touch(view, downTime, action, xy);
    }

    /** One event of fingers 0, 1, ... at the given places, dispatched to the view. */
    public static void touch(android.view.View view, long downTime, int action, float... xy) {
        // Values come in x,y pairs, so n is the pointer count; with an odd number of values the
        // last one is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the argument order, so finger 1 keeps id 1 across the
            // POINTER_DOWN and MOVE events of a pinch.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // The arguments after the pointer arrays are meta state 0, button state 0, x and y
        // precision 1, device 0, edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatch has returned.
        event.recycle();
    }

    @Test
    public void aPenLineBecomesOneStroke() {
        view.setToolType(SignElement.ElementType.FOUNTAINPEN);
        touch(MotionEvent.ACTION_DOWN, 120, 300);
        touch(MotionEvent.ACTION_MOVE, 180, 330);
        touch(MotionEvent.ACTION_MOVE, 240, 360);
        touch(MotionEvent.ACTION_UP, 240, 360);

        // The ACTION_UP at the last move's place is expected to add no fourth point.
        assertEquals(1, page.strokes.size());
        InkStroke stroke = page.strokes.get(0);
        assertEquals(3, stroke.getXs().size());
        // The recorded x is 120 / 600 = 0.2; the last y is 360 / 600 = 0.6, divided by the width
        // scale 600, not by the height 800.
        assertEquals(0.2f, stroke.getXs().get(0), 1e-4f);
        assertEquals(0.6f, stroke.getYs().get(2), 1e-4f);
    }

    @Test
    public void aPinchZoomsNoFurtherThanTenTimes() {
        view.setToolType(SignElement.ElementType.MOVE);
        touch(MotionEvent.ACTION_DOWN, 250, 400);
        // Pointer index 1 is shifted into the action, so this reads as the second finger going
        // down at 350,400, 100 px from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 400, 350, 400);
        touch(MotionEvent.ACTION_MOVE, 0, 400, 600, 400);
        // The fingers go from 100 px apart to 600 px apart, a ratio of 6: 600 × 6 = 3600.
        assertEquals(3600, page.getViewTransform().scale, 1);
        // Now 1200 px apart, a ratio of 12 that would give 7200; the check below expects the cap
        // of 6000, ten times the zoom of 600.
        touch(MotionEvent.ACTION_MOVE, -300, 400, 900, 400);

        ViewTransform vt = page.getViewTransform();
        assertEquals(6000, vt.scale, 1);
        // At scale 6000 the page is 6000 px wide, so the offset must stay between 600 − 6000 and 0
        // for the page to cover the 600 px view.
        assertTrue(vt.offsetX <= 0 && vt.offsetX >= 600 - 6000);
        // The vertical bound uses the 800 px height scaled by the same factor of ten: 800 − 8000
        // up to 0.
        assertTrue(vt.offsetY <= 0 && vt.offsetY >= 800 - 10 * 800);
    }

    private static float apart(Annotation.Point2 a, Annotation.Point2 b) {
        // Euclidean distance between the two points, used as a side length of the box.
        return (float) Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }

    /** A turned text box shrunk below its least height by the resize handle stays a rectangle at its top left. */
    @Test
    public void aTurnedTextBoxShrinksToItsLeastHeight() {
        TextItem text = new TextItem(page.getViewTransform(), 300, 300);
        text.degree = 30;
        text.setTextLayout("one\ntwo\nthree", 30, 300, 600, false);
        // Width and left edge are recorded before the resize so the assertions can show that
        // neither changes.
        float width = apart(text.topLeft, text.topRight), left = text.topLeft.getX();
        // The handle dragged up to just under the top right corner.
        text.bottomRight.x = text.topRight.x + (text.bottomLeft.x - text.topLeft.x) * 0.2f;
        text.bottomRight.y = text.topRight.y + (text.bottomLeft.y - text.topLeft.y) * 0.2f;
        text.onPointChanged(text.bottomRight);

        assertEquals(left, text.topLeft.getX(), 0.01f);
        assertEquals(width, apart(text.topLeft, text.topRight), 0.5f);
        // Both sides come out at 40, the least height the assertions expect, and the box keeps its
        // turn, so it stays a rectangle.
        assertEquals(40, apart(text.topLeft, text.bottomLeft), 0.5f);
        assertEquals(40, apart(text.topRight, text.bottomRight), 0.5f);
    }
}
