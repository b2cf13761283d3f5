/*
 * Robolectric tests with native graphics that open the signing screens on generated PDFs, drive
 * them with synthetic touch events and button clicks, and check the outcome on the view's canvas
 * bitmap, on the page's rendered background, or in the saved PDF read back with PDFBox. Each test
 * first waits in shown until the page has rendered, because the page and its background are null
 * before then. The gesture helpers (touch, pinch, line, tap) feed MotionEvents straight into the
 * HandWriterView. The typed helper completes the floating editor a screen has started, and pixels
 * counts matching canvas pixels. Static state such as RefusingCamera.refused, AppPaths.downloading
 * and the stub server's SIGNED map is reset in finally blocks, and release runs after every test.
 */
package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.ImageItem2;
import com.nj.wellsign.young.quill.TextItem;
import com.nj.wellsign.young.quill.PdfManagerTest;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.get;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.idleUntil;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.opened;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Zoom and pan of the sign screen's page, and the pictures and texts placed on it. The test PDF's
 * first page (595 x 842 pt) has a black square 100 pt wide, 50 pt from its top left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignZoomInsertTest {
    /**
     * A fresh folder for each test, holding the generated PDFs and images; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void release() throws Exception {
        // Reuses SignScreensTest's teardown on a new instance, so these tests end the same way as
        // that class's. JUnit runs it after failing tests too.
        new SignScreensTest().release();
    }

    /**
     * Reads the screen's handWriterView by name, so any screen passed in must hold that field.
     */
    private HandWriterView shown(WriteActivity screen) throws Exception {
        HandWriterView view = (HandWriterView) get(screen, "handWriterView");
        // The conditions are checked in this order so getBackground is only called once a page
        // exists.
        idleUntil(() -> view.getPage() != null && view.getPage().getBackground() != null && !view.isRendering());
        // The page is drawn on the view as its render left it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return view;
    }

    static void touch(HandWriterView view, long downTime, int action, float... xy) {
        // xy holds one x, y pair per pointer, in pointer-index order.
        com.nj.wellsign.young.quill.TouchHandlerTest.touch(view, downTime, action, xy);
    }

    /** Two fingers 100 px apart about (cx, cy) move to 200 px apart: twice the zoom. */
    static void pinch(HandWriterView view, float cx, float cy) {
        // Every event of the gesture shares this down time, as events of one MotionEvent gesture
        // must.
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, cx - 50, cy);
        // Pointer index 1 goes into the action's index bits, marking the second finger as the one
        // coming down. Both fingers' positions are passed.
        touch(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
        // Each finger moves 50 px outward, so the spacing grows from 100 to 200 px about the
        // unchanged centre: a scale ratio of 2.
        touch(view, t, MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
        touch(view, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        // Only the first finger remains, so the final up carries a single pointer.
        touch(view, t, MotionEvent.ACTION_UP, cx - 100, cy);
    }

    private static boolean dark(int pixel) {
        // A threshold of 80 per channel lets anti-aliased or greyish edge pixels of black shapes
        // count. For example, 0xFF202020 is dark, while 0xFF808080 (128 per channel) is not.
        return Color.red(pixel) < 80 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    @Test
    public void aPinchRendersThePageAtTheNewZoomAndAPanMovesAndRendersAgain() throws Exception {
        WriteActivity screen = opened(WriteActivity.class,
                PdfManagerTest.makePdf(tmp.newFile("z.pdf"), new float[]{595, 842}, new float[]{595, 842}));
        HandWriterView view = shown(screen);
        QuillPage page = view.getPage();
        // Fit to the view's width (320 px): the square spans x 27..81 px.
        float fit = view.getWidth();
        assertEquals(fit, page.getZoom(), 0);
        assertEquals(fit, page.getViewTransform().scale, 0);
        // Rows of the full-page bitmap are offset from view rows by the background's top, hence
        // the subtraction below.
        float top = page.getBackground().getRect().top;
        assertTrue(dark(page.getBackground().getFullBitmap().getPixel(70, (int) (60 - top))));
        // x 95 lies right of the square's edge at about 81, so it must be light.
        assertTrue(!dark(page.getBackground().getFullBitmap().getPixel(95, (int) (60 - top))));

        // Fingers 100 px apart at the square's middle move to 200 px apart: twice the zoom.
        pinch(view, 57, top + 57);
        assertEquals(2 * fit, page.getViewTransform().scale, 0.5f);
        // The zoom changes the transform at once, but the sharper bitmap of the visible part
        // arrives from a later render.
        idleUntil(() -> page.getBackground().getBitmap() != null && !view.isRendering());
        // The part in view, rendered at twice the zoom: the square now reaches x 104.
        Bitmap zoomed = page.getBackground().getBitmap();
        // Scaling by 2 about x 57 maps each x to 57 + 2 * (x - 57), so the right edge at 81 moves
        // to about 105. x 95, light before the pinch, is now dark.
        assertTrue(dark(zoomed.getPixel(95, 60)));
        // The view's own canvas shows the new render too, not just the background bitmap.
        assertTrue(dark(view.canvasBitmap.getPixel(95, 60)));

        // A drag to the left and up moves the page and renders the part now in view.
        float offsetX = page.getViewTransform().offsetX;
        long t = SystemClock.uptimeMillis();
        // A drag from (200, 200) to (160, 180) in two steps moves the page by -40 px in x and -20
        // px in y.
        touch(view, t, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, t, MotionEvent.ACTION_MOVE, 180, 190);
        touch(view, t, MotionEvent.ACTION_MOVE, 160, 180);
        touch(view, t, MotionEvent.ACTION_UP, 160, 180);
        // The offset shifts by the drag distance in view pixels, unscaled by the zoom.
        assertEquals(offsetX - 40, page.getViewTransform().offsetX, 0.5f);
        // A new bitmap object distinct from zoomed shows that the part now in view was
        // re-rendered.
        idleUntil(() -> page.getBackground().getBitmap() != zoomed && page.getBackground().getBitmap() != null && !view.isRendering());
        // With the page 40 px further left, the square's right edge moves from about 104 to about
        // 64, so x 80 is light and x 50 is dark.
        assertTrue(!dark(page.getBackground().getBitmap().getPixel(80, 60)));
        assertTrue(dark(page.getBackground().getBitmap().getPixel(50, 60)));

        // A page moved only up or down goes back to the top when the zoom returns to 1.
        page.viewTransform.offsetX = 0;
        page.viewTransform.offsetY = -40;
        view.applyOffset(0, 0, 1f, true);
        idleUntil(() -> page.getViewTransform().offsetY == 0 && !view.isRendering());
    }

    @Test
    public void aSavedStrokeIsFlattenedWhereItWasDrawnAndItsRecordHoldsThatPlace() throws Exception {
        // The stub server serves the files folder; uploads land in SIGNED, keyed by the id F8 used
        // below.
        server.StubServer stub = com.galvonex.TestServer.start(tmp.newFolder("files"));
        File pdf = PdfManagerTest.makePdf(tmp.newFile("s.pdf"), new float[]{595, 842});
        try {
            WriteActivity screen = SignScreensTest.openedDownloaded(PdfManagerTest.makePdf(tmp.newFile("blank.pdf"), new float[]{595, 842}), pdf, "F8");
            HandWriterView view = shown(screen);
            // A one-element array so the lambda can write the result; 0 means the callback has not
            // been heard yet.
            int[] result = new int[1];
            screen.setHQCallBack((code, message) -> result[0] = code);
            // The comment button arms the pen before the stroke is drawn.
            screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_comment_hq).performClick();
            stroke(view, 160, 250, 240, 270, 240, 270);
            // Where the stroke's start lies on the page, in points from the page's top left.
            float pt = 595f / view.getPage().getZoom(), top = view.getPage().getBackground().getRect().top;
            // At about 1.86 pt per px, the stroke's start at x 160 px becomes x ≈ 297 pt. y is
            // first taken relative to the page's top on the view.
            int x = (int) (160 * pt), y = (int) ((250 - top) * pt);
            // And a typed text, flattened in its font size.
            screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_text_hq).performClick();
            // Robolectric records started activities without launching them, so the editor is
            // built from the intent the screen started.
            Activity editor = org.robolectric.Robolectric.buildActivity(com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            ((android.widget.EditText) editor.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.et_content)).setText("Agreed");
            editor.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_submit).performClick();
            view.redraw();
            screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_send_hq).performClick();
            // Sending is asynchronous; the callback sets a non-zero code when it finishes.
            idleUntil(() -> result[0] != 0);

            try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(server.WellSignEndpoints.SIGNED.get("F8"))) {
                assertTrue(new org.apache.pdfbox.text.PDFTextStripper().getText(doc).contains("Agreed"));
                // renderImage with only a page index renders at 72 dpi, so one image pixel is one
                // point and x, y index it directly.
                java.awt.image.BufferedImage image = new org.apache.pdfbox.rendering.PDFRenderer(doc).renderImage(0);
                int near = 0;
                // A 13 x 13 pixel window around the stroke's start needs more than 10 dark pixels
                // out of 169, which tolerates rounding and the line's width.
                for (int i = x - 6; i <= x + 6; i++) {
                    for (int j = y - 6; j <= y + 6; j++) {
                        near += dark(image.getRGB(i, j)) ? 1 : 0;
                    }
                }
                assertTrue(near > 10);
                // The stroke's record (type 3), after the text's.
                String ids = doc.getDocumentInformation().getCustomMetadataValue("hqmetadatav1.0.0");
                org.json.JSONArray list = new org.json.JSONArray(new String(android.util.Base64.decode(ids, android.util.Base64.DEFAULT)));
                JSONObject info = new JSONObject(new String(android.util.Base64.decode(
                        doc.getDocumentInformation().getCustomMetadataValue(list.getString(list.length() - 1)), android.util.Base64.DEFAULT)));
                assertEquals(3, info.getInt("type"));
                JSONObject rect = info.getJSONObject("signPosition");
                assertEquals(x, rect.getDouble("x"), 4);
                assertEquals(y, rect.getDouble("y"), 4);
                // The stroke spans 80 px (x 160 to 240), so its recorded width is 80 * pt points,
                // within 4 pt.
                assertEquals(80 * pt, rect.getDouble("width"), 4);
            }
        } finally {
            // These statics outlive the test, so they are reset even when an assertion fails.
            AppPaths.downloading = false;
            server.WellSignEndpoints.SIGNED.clear();
            stub.stop();
        }
    }

    /** The number of pixels of the given colour on the view inside rect. */
    private static int pixels(HandWriterView view, android.graphics.RectF rect, java.util.function.IntPredicate colour) {
        // The loops clamp rect to the bitmap, truncate left and top, and treat right and bottom as
        // exclusive. A rect wholly off the bitmap counts 0.
        int n = 0;
        for (int x = (int) Math.max(0, rect.left); x < Math.min(view.canvasBitmap.getWidth(), rect.right); x++) {
            for (int y = (int) Math.max(0, rect.top); y < Math.min(view.canvasBitmap.getHeight(), rect.bottom); y++) {
                n += colour.test(view.canvasBitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void aPickedPictureShowsItsTipsDateShowsAndATapOnEitherShowsItsTip() throws Exception {
        WriteActivity screen = opened(WriteActivity.class, PdfManagerTest.makePdf(tmp.newFile("i.pdf"), new float[]{595, 842}));
        HandWriterView view = shown(screen);
        QuillPage page = view.getPage();
        SignScreensTest.pickSignature(screen, tmp.newFile("sign.png"), Color.RED);
        idleUntil(() -> !view.isRendering());
        ImageItem2 picture = page.pictures.get(0);
        // A fifth of the page's width, as high as the picture's shape makes it.
        android.graphics.RectF box = picture.getBounds();
        // At a view width of 320 px, the picture is 64 px wide.
        assertEquals(view.getWidth() / 5f, box.width(), 1);
        // The picked image is twice as wide as it is high, so the box keeps that 2:1 shape.
        assertEquals(box.width() / 2, box.height(), 1);
        view.redraw();
        // At least 80% of the box must be strong red, leaving room for blended edges.
        assertTrue(pixels(view, box, p -> Color.red(p) > 200 && Color.green(p) < 60) > box.width() * box.height() * 0.8);

        // A tap on the picture shows its tip, whose date goes on the page under it.
        stroke(view, box.centerX(), box.centerY(), box.centerX(), box.centerY());
        Dialog tip = (Dialog) get(screen, "dialog");
        assertTrue(tip.isShowing());
        tip.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_date).performClick();
        assertEquals(1, page.texts.size());
        TextItem date = page.texts.get(0);
        view.redraw();
        android.graphics.RectF dateBox = date.getBounds();
        // The date is placed below the picture, so its top lies under the picture's bottom edge.
        assertTrue(dateBox.top > box.bottom);
        assertTrue(pixels(view, dateBox, SignZoomInsertTest::dark) > 20);
        // Turning the date keeps it on the page.
        Dialog dateTip = (Dialog) get(screen, "dialog");
        dateTip.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_rotate).performClick();
        view.redraw();
        // The sign of the angle is not fixed by the test, only its size.
        assertEquals(90, Math.abs(date.getDegree()), 0.5f);

        // Back to viewing, a tap on the text shows its tip.
        ((Dialog) get(screen, "dialog")).dismiss();
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.iv_done_hq).performClick();
        page.clearSelection();
        stroke(view, date.getBounds().centerX(), date.getBounds().centerY(), date.getBounds().centerX(), date.getBounds().centerY());
        assertTrue(page.getSelected().contains(date));
        assertTrue(((Dialog) get(screen, "dialog")).isShowing());
        // A rotate button in the tip shows it is the tip for a placed item, not some other dialog.
        assertTrue(((Dialog) get(screen, "dialog")).findViewById(com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_rotate) != null);
    }

    @Test
    public void afterADateOrATypedTextATapShowsItsTipAPinchZoomsAndSaveWritesTheTexts() throws Exception {
        File pdf = PdfManagerTest.makePdf(tmp.newFile("x.pdf"), new float[]{595, 842});
        // The save listener writes its code here; -9 is the not-yet-heard value waited on below.
        int[] heard = new int[1];
        WriteActivity screen = SignEditSaveTest.startedToWrite(pdf, heard);
        HandWriterView view = shown(screen);
        QuillPage page = view.getPage();
        // Scale and top are captured at fit, before the pinch, for converting the texts' boxes to
        // points later.
        float fit = page.getViewTransform().scale, top = page.getBackground().getRect().top;
        // The date from a picture's tip, then a typed text: each leaves the text tool on, and a tap
        // on the text shows its tip.
        SignScreensTest.pickSignature(screen, tmp.newFile("sign.png"), Color.RED);
        idleUntil(() -> !view.isRendering());
        tap(view, page.pictures.get(0).getBounds());
        tipButton(screen, com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_date).performClick();
        // getNextStartedActivity pops the oldest pending intent, so earlier starts are cleared to
        // make typed pick up the editor this click opens.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_text_hq).performClick();
        typed(screen, "Agreed");
        for (TextItem text : page.texts) {
            ((Dialog) get(screen, "dialog")).dismiss();
            tap(view, text.getBounds());
            assertTrue(((Dialog) get(screen, "dialog")).isShowing());
            assertTrue(page.getSelected().contains(text));
        }
        assertEquals(2, page.texts.size());

        // A pinch keeps its zoom and renders it; a second typed text then shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        idleUntil(() -> !view.isRendering());
        pinch(view, 100, top + 100);
        idleUntil(() -> page.getBackground().getBitmap() != null && !view.isRendering());
        assertEquals(2 * fit, page.getViewTransform().scale, 0.5f);
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_text_hq).performClick();
        typed(screen, "Second");
        // Index 2 is the third text: after the date and Agreed.
        TextItem second = page.texts.get(2);
        view.redraw();
        assertTrue(pixels(view, second.getBounds(), SignZoomInsertTest::dark) > 20);

        android.graphics.RectF[] boxes = new android.graphics.RectF[3];
        for (int i = 0; i < 3; i++) {
            // Each text's box is converted to points with the pre-pinch scale and top, so all
            // three are compared at fit.
            boxes[i] = SignEditSaveTest.inPoints(page, page.texts.get(i).getBounds(), fit, top);
        }
        // The date's wording is read from its item because the test does not fix it in advance.
        String[] words = {page.texts.get(0).getText(), "Agreed", "Second"};
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_send_hq).performClick();
        idleUntil(() -> heard[0] != -9);
        assertEquals(1, heard[0]);
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            // Each text's glyphs stand inside the box it was shown in, at fit as after the pinch.
            java.util.List<String> seen = new java.util.ArrayList<>();
            // writeString receives each text run with its glyph positions; getText drives the
            // calls over the whole document.
            new org.apache.pdfbox.text.PDFTextStripper() {
                @Override
                protected void writeString(String text, java.util.List<org.apache.pdfbox.text.TextPosition> glyphs) {
                    for (int i = 0; i < 3; i++) {
                        if (text.equals(words[i])) {
                            for (org.apache.pdfbox.text.TextPosition glyph : glyphs) {
                                // getYDirAdj is a glyph's baseline measured from the page top in
                                // points; subtracting its height gives the glyph's top. 3 pt of
                                // slack is allowed on each side.
                                assertTrue(text + " at " + glyph.getYDirAdj() + " in " + boxes[i], glyph.getYDirAdj() - glyph.getHeightDir() > boxes[i].top - 3
                                        && glyph.getYDirAdj() < boxes[i].bottom + 3);
                            }
                            seen.add(text);
                        }
                    }
                }
            }.getText(doc);
            // All three words must be seen, in the order date, Agreed, Second.
            assertEquals(java.util.Arrays.asList(words), seen);
        }
    }

    /** A one-finger line drawn by the given tool (finger or stylus). */
    private static void line(HandWriterView view, int toolType, float y) {
        long t = SystemClock.uptimeMillis();
        // Four events at x 100, 150, 200 and 250, 10 ms apart: a down, two moves and an up, all at
        // the given y.
        for (int i = 0; i < 4; i++) {
            MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
            props[0].id = 0;
            props[0].toolType = toolType;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
            coords[0].x = 100 + 50 * i;
            coords[0].y = y;
            coords[0].pressure = 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The long obtain form is needed to set the tool type. It uses one pointer, precision
            // 1 and zero meta, button, device, edge, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void aPickedPenColourDrawsAndStylusOnlyLeavesFingersOut() throws Exception {
        WriteActivity screen = opened(WriteActivity.class, PdfManagerTest.makePdf(tmp.newFile("p.pdf"), new float[]{595, 842}));
        HandWriterView view = shown(screen);
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_comment_hq).performClick();
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.img_pen_color_hq).performClick();
        android.view.View popup = ((android.widget.PopupWindow) get(screen, "colorPopup")).getContentView();
        popup.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.rbBlue).performClick();
        int blue = screen.getResources().getColor(com.nj.wellsign.young.wellsignsdk.R.color.pen_blue_new);
        line(view, MotionEvent.TOOL_TYPE_FINGER, 300);
        view.redraw();
        // The rect lies inside the line's 100..250 span around y 300. More than 80 pixels must be
        // exactly the pen's blue.
        assertTrue(pixels(view, new android.graphics.RectF(110, 290, 190, 310), p -> p == blue) > 80);

        // Stylus only: a finger draws nothing, a stylus draws.
        popup.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.iv_hand_pen).performClick();
        try {
            line(view, MotionEvent.TOOL_TYPE_FINGER, 350);
            // A finger line in stylus-only mode adds no stroke, so the count stays at the one
            // drawn earlier.
            assertEquals(1, view.getPage().getStrokes().size());
            line(view, MotionEvent.TOOL_TYPE_STYLUS, 350);
            assertEquals(2, view.getPage().getStrokes().size());
            // The stylus line's four events leave three recorded x values in its stroke.
            assertEquals(3, view.getPage().getStrokes().get(1).getXs().size());
        } finally {
            popup.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.iv_hand_pen).performClick();
        }
    }

    private static void tap(HandWriterView view, android.graphics.RectF box) {
        stroke(view, box.centerX(), box.centerY(), box.centerX(), box.centerY());
    }

    /** Types text into the floating editor the screen started, and submits it. */
    static void typed(Activity screen, String text) {
        // Precondition: the screen's next started activity is the floating editor's intent.
        Activity editor = org.robolectric.Robolectric.buildActivity(com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) editor.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.et_content)).setText(text);
        editor.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_submit).performClick();
    }

    private static android.view.View tipButton(WriteActivity screen, int id) throws Exception {
        // Looks up the button in whichever dialog the screen currently holds; the result is null
        // if that dialog lacks it.
        return ((Dialog) get(screen, "dialog")).findViewById(id);
    }

    @Test
    public void aPlacedTextAndPictureAreModifiedRotatedAndDeletedFromTheirTips() throws Exception {
        WriteActivity screen = opened(WriteActivity.class, PdfManagerTest.makePdf(tmp.newFile("t.pdf"), new float[]{595, 842}));
        HandWriterView view = shown(screen);
        QuillPage page = view.getPage();
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_text_hq).performClick();
        typed(screen, "Agreed");
        TextItem text = page.texts.get(0);
        // Leaving the text tool first makes the tap below select the text instead of acting with
        // the tool.
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.iv_done_hq).performClick();
        tap(view, text.getBounds());
        tipButton(screen, com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_modify).performClick();
        typed(screen, "Agreed and signed");
        // Modifying rewrites the same item, so the count stays 1 and the old reference sees the
        // new text.
        assertEquals(1, page.texts.size());
        assertEquals("Agreed and signed", text.getText());
        tipButton(screen, com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_rotate).performClick();
        assertEquals(90, Math.abs(text.getDegree()), 0.5f);
        tipButton(screen, com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_delete).performClick();
        assertEquals(0, page.texts.size());

        // A picked signature turns a quarter about its top left corner: it then stands upright above it.
        SignScreensTest.pickSignature(screen, tmp.newFile("red.png"), Color.RED);
        idleUntil(() -> !view.isRendering());
        // A copy, because the picture's bounds change once it is turned.
        android.graphics.RectF box = new android.graphics.RectF(page.pictures.get(0).getBounds());
        tap(view, box);
        tipButton(screen, com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_rotate).performClick();
        view.redraw();
        // A quarter turn about the top-left corner swaps width and height and puts the box above
        // that corner. For example, 64 x 32 at (10, 100) becomes (10, 36)–(42, 100).
        android.graphics.RectF turned = new android.graphics.RectF(box.left, box.top - box.width(), box.left + box.height(), box.top);
        java.util.function.IntPredicate isRed = p -> Color.red(p) > 200 && Color.green(p) < 60;
        assertTrue(pixels(view, turned, isRed) > turned.width() * turned.height() * 0.8);
        tipButton(screen, com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_delete).performClick();
        assertEquals(0, page.pictures.size());
        view.redraw();
        // Deletion must also clear the drawing, not just the list.
        assertEquals(0, pixels(view, turned, isRed));
    }

    /** The device's camera, which fails to open while refused, as it does while its permission is denied. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class RefusingCamera extends org.robolectric.shadows.ShadowCamera {
        /**
         * A static switch shared by every use of the shadow; the test sets it back to false
         * itself.
         */
        static boolean refused;

        @org.robolectric.annotation.Implementation
        protected static android.hardware.Camera open() {
            if (refused) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Delegates to ShadowCamera's open(int) for camera 0.
            return open(0);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = RefusingCamera.class)
    public void aPhotoTakenThroughThePictureButtonIsEditedAndPlaced() throws Exception {
        WriteActivity screen = opened(WriteActivity.class, PdfManagerTest.makePdf(tmp.newFile("c.pdf"), new float[]{595, 842}));
        HandWriterView view = shown(screen);
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_pic_hq).performClick();
        android.view.View takePhoto = ((android.widget.PopupWindow) get(screen, "bottomPopup")).getContentView()
                .findViewById(com.nj.wellsign.young.wellsignsdk.R.id.btn_take_photo);
        // Without the camera permission the screen says so, starts nothing and leaves no picture.
        RefusingCamera.refused = true;
        takePhoto.performClick();
        // The screen's refusal message, shown as a toast.
        assertEquals("授权驳回，请您在权限管理中授予权限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(0, view.getPage().pictures.size());
        RefusingCamera.refused = false;
        takePhoto.performClick();
        // The device's camera writes the photo where the screen asked.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Acts as the camera: writes a 40 x 20 red PNG to the file the screen holds in imageFile
        // before the result is delivered.
        red.compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream((File) get(screen, "imageFile")));
        // No data intent is returned; the screen reads the photo from the file it named.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The photo editor opens on it; its insert button hands the picture back.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity editor = org.robolectric.Robolectric.buildActivity(com.nj.wellsign.young.wellsignsdk.addsign.EditImageActivity.class, edit)
                .setup().visible().get();
        // The title bar is a private field, reached by reflection to get its right-hand insert
        // view.
        java.lang.reflect.Field bar = editor.getClass().getDeclaredField("titleBar");
        bar.setAccessible(true);
        android.view.View insert = ((com.nj.wellsign.young.wellsignsdk.view.TitleBar) bar.get(editor)).rightView;
        assertTrue(insert.isShown());
        insert.performClick();
        // The editor finishes after insert; its result intent is then passed back to the screen by
        // hand.
        idleUntil(editor::isFinishing);
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idleUntil(() -> !view.isRendering());
        view.redraw();
        android.graphics.RectF box = view.getPage().pictures.get(0).getBounds();
        assertTrue(pixels(view, box, p -> Color.red(p) > 200 && Color.green(p) < 60) > box.width() * box.height() * 0.8);
    }

    @Test
    public void fixSignToWriteAndCopyToWriteOpenTheirScreens() throws Exception {
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the cached instance makes getInstance below build a new one bound to host;
        // finally clears it again for later tests.
        SignScreensTest.setStatic("wellSign", null);
        PdfManagerTest.behindLicence(host);
        SignScreensTest.setStatic("permissionAccessFlag", true);
        try {
            com.nj.wellsign.young.wellsignsdk.entrance.WellSign sdk = com.nj.wellsign.young.wellsignsdk.entrance.WellSign.getInstance(host);
            File pdf = PdfManagerTest.makePdf(tmp.newFile("f.pdf"), new float[]{595, 842});
            sdk.fixSignToWrite(pdf.getAbsolutePath(), new java.util.HashMap<>(), null);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(FixSignActivity.class.getName(), started.getComponent().getClassName());
            FixSignActivity fix = org.robolectric.Robolectric.buildActivity(FixSignActivity.class, started).setup().visible().get();
            HandWriterView view = shown(fix);
            fix.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_comment_hq).performClick();
            stroke(view, 100, 300, 150, 300, 200, 300);
            assertEquals(1, view.getPage().getStrokes().size());

            // A note from a two-page template: its first page, and an added page is the template's.
            File template = PdfManagerTest.makePdf(tmp.newFile("tpl.pdf"), new float[]{300, 400}, new float[]{300, 400});
            File note = new File(tmp.getRoot(), "note.pdf");
            // note.pdf does not exist yet; it is built from the 300 x 400 pt two-page template.
            sdk.copyToWrite(note.getAbsolutePath(), template.getAbsolutePath(), null, null, null, null);
            started = shadowOf(host).getNextStartedActivity();
            assertEquals(NoteActivity.class.getName(), started.getComponent().getClassName());
            NoteActivity notes = org.robolectric.Robolectric.buildActivity(NoteActivity.class, started).setup().visible().get();
            HandWriterView noteView = shown(notes);
            // The note opens with one page, the template's first.
            assertEquals(1, ((com.nj.wellsign.young.quill.PdfManager) get(notes, "pageManager")).getPageCount());
            notes.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_note_add_page_hq).performClick();
            idleUntil(() -> !noteView.isRendering());
            try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(note)) {
                assertEquals(2, doc.getNumberOfPages());
                // The added page is 400 pt high like the template, not 842 pt like the other test
                // PDFs.
                assertEquals(400, doc.getPage(1).getMediaBox().getHeight(), 0.01);
            }
        } finally {
            SignScreensTest.setStatic("wellSign", null);
        }
    }
}
