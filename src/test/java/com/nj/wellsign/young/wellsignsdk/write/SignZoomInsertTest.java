package com.nj.wellsign.young.wellsignsdk.write;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nj.wellsign.young.quill.HandWriterView;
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

/**
 * Zoom and pan of the sign screen's page, and the pictures and texts placed on it. The test PDF's
 * first page (595 x 842 pt) has a black square 100 pt wide, 50 pt from its top left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignZoomInsertTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void release() throws Exception {
        new SignScreensTest().release();
    }

    private HandWriterView shown(WriteActivity screen) throws Exception {
        HandWriterView view = (HandWriterView) get(screen, "handWriterView");
        idleUntil(() -> view.getPage() != null && view.getPage().getBackground() != null && !view.isRendering());
        return view;
    }

    /** One event of fingers 0, 1, ... at the given places. */
    private static void touch(HandWriterView view, long downTime, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean dark(int pixel) {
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
        float top = page.getBackground().getRect().top;
        assertTrue(dark(page.getBackground().getFullBitmap().getPixel(70, (int) (60 - top))));
        assertTrue(!dark(page.getBackground().getFullBitmap().getPixel(95, (int) (60 - top))));

        // Fingers 100 px apart at the square's middle move to 200 px apart: twice the zoom.
        float cx = 57, cy = top + 57;
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, cx - 50, cy);
        touch(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
        touch(view, t, MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
        touch(view, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        touch(view, t, MotionEvent.ACTION_UP, cx - 100, cy);
        assertEquals(2 * fit, page.getViewTransform().scale, 0.5f);
        idleUntil(() -> page.getBackground().getBitmap() != null && !view.isRendering());
        // The part in view, rendered at twice the zoom: the square now reaches x 104.
        Bitmap zoomed = page.getBackground().getBitmap();
        assertTrue(dark(zoomed.getPixel(95, 60)));
        assertTrue(dark(view.canvasBitmap.getPixel(95, 60)));

        // A drag to the left and up moves the page and renders the part now in view.
        float offsetX = page.getViewTransform().offsetX;
        t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, t, MotionEvent.ACTION_MOVE, 180, 190);
        touch(view, t, MotionEvent.ACTION_MOVE, 160, 180);
        touch(view, t, MotionEvent.ACTION_UP, 160, 180);
        assertEquals(offsetX - 40, page.getViewTransform().offsetX, 0.5f);
        idleUntil(() -> page.getBackground().getBitmap() != zoomed && page.getBackground().getBitmap() != null && !view.isRendering());
        assertTrue(!dark(page.getBackground().getBitmap().getPixel(80, 60)));
        assertTrue(dark(page.getBackground().getBitmap().getPixel(50, 60)));
    }

    @Test
    public void aSavedStrokeIsFlattenedWhereItWasDrawnAndItsRecordHoldsThatPlace() throws Exception {
        server.StubServer stub = com.galvonex.TestServer.start(tmp.newFolder("files"));
        File pdf = PdfManagerTest.makePdf(tmp.newFile("s.pdf"), new float[]{595, 842});
        WriteActivity screen = opened(WriteActivity.class, PdfManagerTest.makePdf(tmp.newFile("blank.pdf"), new float[]{595, 842}));
        com.nj.wellsign.young.wellsignsdk.util.PreferenceUtil.putString(screen, "haoqian_file_id_F8", pdf.getAbsolutePath());
        AppPaths.downloading = true;
        try {
            screen.openHQFileUrl("http://" + com.melvenix.android.config.AppConfig.ip + "/wellsign", "F8", "doc.pdf",
                    "user-1", "Li", "Co", "139");
            HandWriterView view = shown(screen);
            int[] result = new int[1];
            screen.setHQCallBack((code, message) -> result[0] = code);
            screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_comment_hq).performClick();
            stroke(view, 160, 250, 240, 270, 240, 270);
            // Where the stroke's start lies on the page, in points from the page's top left.
            float pt = 595f / view.getPage().getZoom(), top = view.getPage().getBackground().getRect().top;
            int x = (int) (160 * pt), y = (int) ((250 - top) * pt);
            screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_send_hq).performClick();
            idleUntil(() -> result[0] != 0);

            try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(server.WellSignEndpoints.SIGNED.get("F8"))) {
                java.awt.image.BufferedImage image = new org.apache.pdfbox.rendering.PDFRenderer(doc).renderImage(0);
                int near = 0;
                for (int i = x - 6; i <= x + 6; i++) {
                    for (int j = y - 6; j <= y + 6; j++) {
                        near += dark(image.getRGB(i, j)) ? 1 : 0;
                    }
                }
                assertTrue(near > 10);
                String ids = doc.getDocumentInformation().getCustomMetadataValue("hqmetadatav1.0.0");
                String id = new org.json.JSONArray(new String(android.util.Base64.decode(ids, android.util.Base64.DEFAULT))).getString(0);
                JSONObject rect = new JSONObject(new String(android.util.Base64.decode(
                        doc.getDocumentInformation().getCustomMetadataValue(id), android.util.Base64.DEFAULT))).getJSONObject("signPosition");
                assertEquals(x, rect.getDouble("x"), 4);
                assertEquals(y, rect.getDouble("y"), 4);
                assertEquals(80 * pt, rect.getDouble("width"), 4);
            }
        } finally {
            AppPaths.downloading = false;
            server.WellSignEndpoints.SIGNED.clear();
            stub.stop();
        }
    }
}
