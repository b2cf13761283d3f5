/*
 * Robolectric tests of the sign and note screens, the signature pad and the SDK entry point, run
 * on PDFs built by PdfManagerTest and, for downloads, on files served by a local stub server.
 * Screens are opened through shared helpers of SignScreensTest, and rendered waits until a
 * screen's writing view has a page, a background and no render running before any touch is sent.
 * Results are checked by loading the written PDF with PDFBox and looking at pixels, image
 * resources, text regions and the document's custom metadata. The download tests clear
 * AppPaths.downloading and stop the server in finally blocks; the @After method hands the rest of
 * the cleanup to SignScreensTest.release.
 */
package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfManagerTest;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.get;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.get2;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.idleUntil;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.opened;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.setStatic;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign screens behind the licence: their window, pen widths, pages, passwords, Back and the SDK callback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignEditSaveTest {
    /**
     * A fresh folder for each test, removed with its files afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void release() throws Exception {
        // A new SignScreensTest instance runs its own teardown, so both classes share one cleanup.
        new SignScreensTest().release();
    }

    static HandWriterView rendered(WriteActivity screen) throws Exception {
        // Polls until the writing view has a page with a background and no render is running, so
        // later touches and page reads see a finished page.
        idleUntil(() -> {
            HandWriterView view = (HandWriterView) get2(screen, "handWriterView");
            return view.getPage() != null && view.getPage().getBackground() != null && !view.isRendering();
        });
        return (HandWriterView) get(screen, "handWriterView");
    }

    private static void assertInWindow(Activity screen, int barId) {
        View bar = screen.findViewById(barId);
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        assertTrue(bar.getHeight() > 0);
        // The bar's bottom edge, in screen coordinates, must not pass the decor view's height, so
        // the tool bar is not pushed out of the window.
        assertTrue(at[1] + bar.getHeight() <= screen.getWindow().getDecorView().getHeight());
    }

    /** A finger drags the seek bar's thumb to the given end and lets go. */
    private static void drag(SeekBar bar, boolean toRight) {
        // Idled first so the bar is laid out; before layout its width and height are 0.
        shadowOf(Looper.getMainLooper()).idle();
        // The right end is width − 1 so the last point stays inside the bar.
        float y = bar.getHeight() / 2f, x = toRight ? bar.getWidth() - 1 : 0;
        long t = SystemClock.uptimeMillis();
        // Pressed at the middle, moved to the end and released, all with down time t, so the bar
        // sees one gesture 10 ms and 20 ms long.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theSignScreensKeepTheirToolBarsInTheWindow() throws Exception {
        // 595 by 842 points is an A4 page; both screens are opened on the same two-page file.
        File pdf = PdfManagerTest.makePdf(tmp.newFile("t.pdf"), new float[]{595, 842}, new float[]{595, 842});
        assertInWindow(opened(WriteActivity.class, pdf), R.id.ll_edit_hq);
        assertInWindow(opened(NoteActivity.class, pdf), R.id.ll_note_edit_hq);
    }

    @Test
    public void aSignatureKeepsAThinRedAndAThickBlueStroke() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSignActivity.class)
                .putExtra("extra_uuid", java.util.UUID.randomUUID().toString());
        // visible() attaches the window, so the pad's view gets a real size for the strokes.
        AddSignActivity pad = Robolectric.buildActivity(AddSignActivity.class, intent).setup().visible().get();
        HandWriterView view = pad.findViewById(R.id.addsign_handwriteview);
        idleUntil(() -> view.getPage() != null && view.getPage().getBackground() != null);
        // The size bar is a private field, so it is reached by reflection.
        Field sizeBar = AddSignActivity.class.getDeclaredField("penSizeSeekBar");
        sizeBar.setAccessible(true);

        pad.findViewById(R.id.img_addsign_red).performClick();
        pad.findViewById(R.id.img_addsign_penthickness).performClick();
        // Dragged to the left end for the thinnest red stroke.
        drag((SeekBar) sizeBar.get(pad), false);
        stroke(view, 40, 40, 80, 50, 120, 60, 160, 70);
        pad.findViewById(R.id.img_addsign_blue).performClick();
        pad.findViewById(R.id.img_addsign_penthickness).performClick();
        drag((SeekBar) sizeBar.get(pad), true);
        // The blue stroke runs near the bottom, its last point 40 px above the view's lower edge,
        // apart from the red one near the top.
        float bottom = view.getHeight() - 40;
        stroke(view, 40, bottom - 30, 80, bottom - 20, 120, bottom - 10, 160, bottom);
        // Strokes are kept in drawing order, so index 0 is red and index 1 is blue.
        assertTrue(view.getPage().getStrokes().get(0).toJson().getThickness()
                < view.getPage().getStrokes().get(1).toJson().getThickness());

        pad.findViewById(R.id.img_addsign_save).performClick();
        idleUntil(pad::isFinishing);
        // The result's date names the PNG the pad saved in the signature folder.
        String date = shadowOf(pad).getResultIntent().getStringExtra("extra_date");
        Bitmap png = BitmapFactory.decodeFile(new File(AppPaths.SIGN_DIR, date + ".png").getPath());
        int red = pad.getResources().getColor(R.color.pen_red_new), blue = pad.getResources().getColor(R.color.pen_blue_new);
        boolean hasRed = false, hasBlue = false;
        // Every pixel is checked, so a single matching pixel is enough for each colour.
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                hasRed |= near(png.getPixel(x, y), red);
                hasBlue |= near(png.getPixel(x, y), blue);
            }
        }
        assertTrue(hasRed);
        assertTrue(hasBlue);
    }

    /** The same colour within the 4-bit channels the pad saves in. */
    private static boolean near(int pixel, int colour) {
        // 17 is 255 / 15, the step between neighbouring 4-bit levels widened to 8 bits, so a
        // colour stored in 4 bits per channel still matches; alpha above 200 leaves out
        // transparent and faint pixels.
        return Color.alpha(pixel) > 200 && Math.abs(Color.red(pixel) - Color.red(colour)) <= 17
                && Math.abs(Color.green(pixel) - Color.green(colour)) <= 17 && Math.abs(Color.blue(pixel) - Color.blue(colour)) <= 17;
    }

    @Test
    public void eachPenWidthDrawsAtItsOwnWidth() throws Exception {
        File pdf = PdfManagerTest.makePdf(tmp.newFile("w.pdf"), new float[]{595, 842});
        WriteActivity screen = opened(WriteActivity.class, pdf);
        HandWriterView view = rendered(screen);
        // Comment mode is chosen first so the strokes that follow draw ink.
        screen.findViewById(R.id.ll_comment_hq).performClick();
        screen.findViewById(R.id.img_pen_color_hq).performClick();
        drag((SeekBar) get(screen, "penSizeBar"), false);
        // The thinnest end shows level 1.
        assertEquals("1", ((TextView) get(screen, "penSizeText")).getText().toString());
        stroke(view, 100, 150, 120, 160, 140, 170, 160, 180);
        screen.findViewById(R.id.img_pen_color_hq).performClick();
        drag((SeekBar) get(screen, "penSizeBar"), true);
        assertEquals("8", ((TextView) get(screen, "penSizeText")).getText().toString());
        stroke(view, 100, 250, 120, 260, 140, 270, 160, 280);
        // Opened again, the settings show the largest width as level 8.
        screen.findViewById(R.id.img_pen_color_hq).performClick();
        assertEquals("8", ((TextView) get(screen, "penSizeText")).getText().toString());
        // Reopened after the drag to the right end, the bar sits at progress 98, the position it
        // is expected to show for level 8.
        assertEquals(98, ((SeekBar) get(screen, "penSizeBar")).getProgress());
        float thin = view.getPage().getStrokes().get(0).toJson().getThickness();
        float thick = view.getPage().getStrokes().get(1).toJson().getThickness();
        assertTrue(thin + " < " + thick, thin < thick);
    }

    @Test
    public void deletingTheLastPageCountsThePagesLeft() throws Exception {
        File pdf = PdfManagerTest.makePdf(tmp.newFile("d.pdf"), new float[]{595, 842}, new float[]{595, 842}, new float[]{595, 842});
        NoteActivity note = opened(NoteActivity.class, pdf);
        rendered(note);
        // Two next-page taps move from index 0 to index 2, the last of three; each waits for
        // currentPage and a finished render before the next tap.
        for (int page = 1; page <= 2; page++) {
            final int wanted = page;
            note.findViewById(R.id.ll_next_page_hq).performClick();
            idleUntil(() -> (int) get2(note, "currentPage") == wanted);
            rendered(note);
        }
        // The pager renders the pages beside the shown one as well: the delete waits for them all.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        idleUntil(() -> ((java.util.List<?>) get2(note, "pageWriters")).stream().noneMatch(w -> ((HandWriterView) w).isRendering()));
        note.findViewById(R.id.ll_note_delete_page_hq).performClick();
        PdfManager pages = (PdfManager) get(note, "pageManager");
        idleUntil(() -> pages.getPageCount() == 2);
        // With index 2 gone the screen shows the new last page, so the label reads 2/2.
        assertEquals("2/2", ((TextView) note.findViewById(R.id.tv_page_number_hq)).getText().toString());
    }

    private static File locked(File pdf, String password) throws Exception {
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            // User password as given, owner password "owner", default permissions; the file is
            // overwritten in place, so the same File is returned, now encrypted.
            doc.protect(new org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy("owner", password,
                    new org.apache.pdfbox.pdmodel.encryption.AccessPermission()));
            doc.save(pdf);
        }
        return pdf;
    }

    @Test
    public void aSecondProtectedPdfOpensWithItsOwnPassword() throws Exception {
        File first = locked(PdfManagerTest.makePdf(tmp.newFile("one.pdf"), new float[]{595, 842}), "first");
        File second = locked(PdfManagerTest.makePdf(tmp.newFile("two.pdf"), new float[]{595, 842}, new float[]{595, 842}), "second");
        WriteActivity screen = opened(WriteActivity.class, first);
        // The screen is first opened by the helper, then the file is opened again with its
        // password; annotationManager being set shows the document was read.
        screen.openHQFile(first.getAbsolutePath(), "one.pdf", "first");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(get(screen, "annotationManager"));
        rendered(screen);
        // The second file, given with its password on the same screen, opens.
        screen.openHQFile(second.getAbsolutePath(), "two.pdf", "second");
        shadowOf(Looper.getMainLooper()).idle();
        // Two pages: the second, two-page file is loaded, not the first one-page file.
        assertEquals(2, ((PdfManager) get(screen, "pageManager")).getPageCount());
        rendered(screen);
        // Nothing was drawn, so Back finishes at once without a prompt.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // A new screen opens the second file from the start, so its password works without the
        // first file having been opened.
        WriteActivity next = opened(WriteActivity.class, second);
        next.openHQFile(second.getAbsolutePath(), "two.pdf", "second");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(get(next, "annotationManager"));
    }

    @Test
    public void backClosesAnUnchangedFileAndAsksAfterAStroke() throws Exception {
        File pdf = PdfManagerTest.makePdf(tmp.newFile("b.pdf"), new float[]{595, 842}, new float[]{595, 842});
        WriteActivity screen = opened(WriteActivity.class, pdf);
        rendered(screen);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // No dialog has been shown in this test, so a null latest dialog means Back closed without
        // asking.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        WriteActivity changed = opened(WriteActivity.class, pdf);
        HandWriterView view = rendered(changed);
        changed.findViewById(R.id.ll_comment_hq).performClick();
        stroke(view, 100, 150, 120, 160, 140, 170, 160, 180);
        changed.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        // The dialog carries the screen's save prompt as its title, and the screen stays open
        // until it is answered.
        assertEquals("是否保存修改", shadowOf(ask).getTitle().toString());
        assertTrue(!changed.isFinishing());
    }

    @Test
    public void theCallerOfStartToWriteHearsTheSavedResult() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = PdfManagerTest.makePdf(tmp.newFile("c.pdf"), new float[]{595, 842});
        PdfManagerTest.behindLicence(host);
        // The SDK's static flags are set and its singleton cleared, so getInstance builds a new
        // instance from this host with no callback left by an earlier test.
        setStatic("permissionAccessFlag", true);
        setStatic("standardFlag", true);
        setStatic("wellSign", null);
        int[] heard = new int[1];
        WellSign.getInstance(host).setSignoutCallback((code, message) -> heard[0] = code);
        WellSign.getInstance(host).startToWrite(pdf.getAbsolutePath(), WellSign.WRITE_MODEL, 0, null, null, null, null);
        // startToWrite starts the write screen from the host; Robolectric records that intent, and
        // the screen is built from it here.
        Intent started = shadowOf(host).getNextStartedActivity();
        WriteActivity screen = Robolectric.buildActivity(WriteActivity.class, started).setup().visible().get();
        HandWriterView view = rendered(screen);
        screen.findViewById(R.id.ll_comment_hq).performClick();
        stroke(view, 100, 150, 120, 160, 140, 170, 160, 180);
        screen.findViewById(R.id.tv_send_hq).performClick();
        // heard starts at 0, so any code ends the wait; the code expected after a saved change is
        // 1.
        idleUntil(() -> heard[0] != 0);
        assertEquals(1, heard[0]);
        assertTrue(screen.isFinishing());
    }

    private static String wellSignUrl() {
        // Built from the configured host each time it is called, so it uses the value current at
        // the call.
        return "http://" + com.melvenix.android.config.AppConfig.ip + "/wellsign";
    }

    @Test
    public void aDownloadOpensOnlyWhenItsMd5IsTheServers() throws Exception {
        File files = tmp.newFolder("files");
        server.StubServer stub = com.galvonex.TestServer.start(files);
        byte[] served = java.nio.file.Files.readAllBytes(
                PdfManagerTest.makePdf(new File(files, "F9"), new float[]{595, 842}, new float[]{595, 842}).toPath());
        // The screen starts on a one-page file, so a page count of 1 later means the download was
        // not opened.
        WriteActivity screen = opened(WriteActivity.class, PdfManagerTest.makePdf(tmp.newFile("blank.pdf"), new float[]{595, 842}));
        rendered(screen);
        // The static flag is cleared so this test starts with no download marked as running.
        AppPaths.downloading = false;
        try {
            // The download is spoilt before its check: its MD5 is not the server's, so it is not opened.
            screen.openHQFileUrl(wellSignUrl(), "F9", "doc.pdf", "user-1", "Li", "Co", "139");
            // Polls until the preference keyed by the file id holds a path, the place the download
            // is written to.
            com.galvonex.TestServer.idleUntil(() -> !com.nj.wellsign.young.wellsignsdk.util.PreferenceUtil.getString(screen, "haoqian_file_id_F9").isEmpty());
            File saved = new File(com.nj.wellsign.young.wellsignsdk.util.PreferenceUtil.getString(screen, "haoqian_file_id_F9"));
            // Three bytes overwrite the file at that path, so its MD5 no longer matches.
            java.nio.file.Files.write(saved.toPath(), new byte[]{1, 2, 3});
            idleUntil(() -> "文件下载失败,请重试".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            // Still the one-page blank file: the spoilt download was not opened.
            assertEquals(1, ((PdfManager) get(screen, "pageManager")).getPageCount());
            // The flag is clear again after the failure, so a second download can start.
            assertTrue(!AppPaths.downloading);

            // Again: the download is the server's file, and it opens.
            screen.openHQFileUrl(wellSignUrl(), "F9", "doc.pdf", "user-1", "Li", "Co", "139");
            idleUntil(() -> ((PdfManager) get2(screen, "pageManager")).getPageCount() == 2);
            // The saved file now holds exactly the served bytes, in the same place as before.
            assertTrue(java.util.Arrays.equals(served, java.nio.file.Files.readAllBytes(saved.toPath())));
            assertEquals(saved.getPath(), get(screen, "documentPath"));
        } finally {
            AppPaths.downloading = false;
            stub.stop();
        }
    }

    @Test
    public void theSignListOfASavedFileShowsItsRecordsAndATapShowsThatPage() throws Exception {
        File files = tmp.newFolder("files");
        server.StubServer stub = com.galvonex.TestServer.start(files);
        // Page 2 is 500 points wide, unlike page 1, so the width of the page left after the delete
        // shows which page went.
        PdfManagerTest.makePdf(new File(files, "F10"), new float[]{595, 842}, new float[]{500, 842});
        File blank = PdfManagerTest.makePdf(tmp.newFile("blank.pdf"), new float[]{595, 842});
        AppPaths.downloading = false;
        try {
            WriteActivity screen = opened(WriteActivity.class, blank);
            screen.openHQFileUrl(wellSignUrl(), "F10", "doc.pdf", "user-1", "Li", "Co", "139");
            idleUntil(() -> ((PdfManager) get2(screen, "pageManager")).getPageCount() == 2);
            rendered(screen);
            screen.findViewById(R.id.ll_next_page_hq).performClick();
            idleUntil(() -> (int) get2(screen, "currentPage") == 1);
            screen.findViewById(R.id.ll_comment_hq).performClick();
            // The stroke goes on page 2 (index 1), so the saved file's record belongs to that
            // page.
            stroke(rendered(screen), 100, 150, 120, 160, 140, 170, 160, 180);
            int[] result = new int[1];
            screen.setHQCallBack((code, message) -> result[0] = code);
            screen.findViewById(R.id.tv_send_hq).performClick();
            // The send's callback code is awaited, so the upload has finished before the file is
            // reopened.
            idleUntil(() -> result[0] != 0);

            // Reopened (in note mode, which can delete pages): the record of page 2 is listed.
            NoteActivity again = opened(NoteActivity.class, blank);
            // Cleared again before the second download of the same file id.
            AppPaths.downloading = false;
            again.openHQFileUrl(wellSignUrl(), "F10", "doc.pdf", "user-1", "Li", "Co", "139");
            idleUntil(() -> ((PdfManager) get2(again, "pageManager")).getPageCount() == 2);
            rendered(again);
            again.findViewById(R.id.ll_more_hq).performClick();
            ((View) get(again, "moreView")).findViewById(R.id.btn_sign_info).performClick();
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) get(again, "signListView");
            assertEquals(View.VISIBLE, list.getVisibility());
            // One record, for the stroke drawn on page 2.
            assertEquals(1, list.getAdapter().getCount());
            // Tapping the record moves the screen to page index 1, the page the record belongs to.
            list.performItemClick(null, 0, 0);
            idleUntil(() -> (int) get2(again, "currentPage") == 1);
            rendered(again);
            assertEquals("2/2", ((TextView) again.findViewById(R.id.tv_page_number_hq)).getText().toString());
            // The page shown is the file's current page: a delete takes it off, not page 1.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            idleUntil(() -> ((java.util.List<?>) get2(again, "pageWriters")).stream().noneMatch(w -> ((HandWriterView) w).isRendering()));
            again.findViewById(R.id.ll_note_delete_page_hq).performClick();
            idleUntil(() -> ((PdfManager) get2(again, "pageManager")).getPageCount() == 1);
            try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(new File((String) get(again, "documentPath")))) {
                // The page left is 595 wide, page 1, so the delete removed page 2, the page on
                // show.
                assertEquals(595, doc.getPage(0).getMediaBox().getWidth(), 0.01);
            }
        } finally {
            AppPaths.downloading = false;
            // SIGNED is static, so it is cleared for later tests along with the server and the
            // flag.
            server.WellSignEndpoints.SIGNED.clear();
            stub.stop();
        }
    }

    /** A write screen started by WellSign.startToWrite, whose caller hears the sign-out code in heard[0]. */
    static WriteActivity startedToWrite(File pdf, int[] heard) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PdfManagerTest.behindLicence(host);
        setStatic("permissionAccessFlag", true);
        setStatic("standardFlag", true);
        setStatic("wellSign", null);
        // −9 is a value none of these tests expects as a code, so a 0 from a cancel can be told
        // apart from no callback yet.
        heard[0] = -9;
        WellSign.getInstance(host).setSignoutCallback((code, message) -> heard[0] = code);
        WellSign.getInstance(host).startToWrite(pdf.getAbsolutePath(), WellSign.WRITE_MODEL, 0, null, null, null, null);
        // The write screen is built from the intent startToWrite recorded on the host and made
        // visible, so its views have sizes.
        WriteActivity screen = Robolectric.buildActivity(WriteActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        rendered(screen);
        return screen;
    }

    @Test
    public void savingNothingAndTheTitleBarsBackGiveTheirResults() throws Exception {
        File pdf = PdfManagerTest.makePdf(tmp.newFile("r.pdf"), new float[]{595, 842});
        int[] heard = new int[1];
        WriteActivity unchanged = startedToWrite(pdf, heard);
        unchanged.findViewById(R.id.tv_send_hq).performClick();
        idleUntil(() -> heard[0] != -9);
        // Sending an unchanged file reports 2 and closes the screen.
        assertEquals(2, heard[0]);
        assertTrue(unchanged.isFinishing());

        // Back on a changed file asks; cancel closes without saving, confirm saves.
        byte[] before = java.nio.file.Files.readAllBytes(pdf.toPath());
        // Cancel runs first: its round expects the file still to equal before, which would fail
        // once a confirmed save had changed it.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            WriteActivity changed = startedToWrite(pdf, heard);
            changed.findViewById(R.id.ll_comment_hq).performClick();
            stroke((HandWriterView) get(changed, "handWriterView"), 100, 150, 120, 160, 140, 170, 160, 180);
            changed.findViewById(R.id.tv_back_hq).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否保存修改", shadowOf(ask).getTitle().toString());
            ask.getButton(button).performClick();
            idleUntil(() -> heard[0] != -9);
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? 0 : 1, heard[0]);
            // Cancel leaves the bytes as they were; confirm rewrites the file with the stroke.
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE, java.util.Arrays.equals(before, java.nio.file.Files.readAllBytes(pdf.toPath())));
            assertTrue(changed.isFinishing());
        }
    }

    interface Act {
        /**
         * Given the opened picker screen; may throw so a test can use the checked calls it makes.
         */
        void on(Activity picker) throws Exception;
    }

    /** Opens the screen the sign screen started for a result, lets act close it, and hands its result back. */
    static void pickThrough(SignViewActivity screen, Act act) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker's class is read from the recorded intent, so one helper serves the pad, the
        // saved list and the album.
        Class<? extends Activity> type = Class.forName(pick.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity picker = Robolectric.buildActivity(type, pick.intent).setup().visible().get();
        act.on(picker);
        // Waits for the picker to finish, so its result code and intent are set before they are
        // read.
        idleUntil(picker::isFinishing);
        // The picker's own result code and intent are fed back to the sign screen, as the system
        // would deliver them.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A rectangle on the view, in points from the top left of the page, which at its fit zoom lies top px down the view. */
    static android.graphics.RectF inPoints(com.nj.wellsign.young.quill.QuillPage page, android.graphics.RectF onView, float fit, float top) {
        // Each edge goes through the page's current transform and back through a transform at the
        // fit scale with no offset, giving its position on the view at fit.
        com.nj.wellsign.young.quill.ViewTransform at = page.getViewTransform(), fitted = new com.nj.wellsign.young.quill.ViewTransform(0, 0, fit);
        // The page is 595 points wide and fit pixels wide at fit, so one fit pixel is 595 / fit
        // points: at a fit of 1190, 0.5.
        float pt = 595f / fit;
        // top is subtracted before scaling, so y counts from the page's top edge: a fit y of 300
        // with top 100 gives (300 − 100) × 0.5 = 100 points.
        return new android.graphics.RectF(fitted.toPageX(at.fromPageX(onView.left)) * pt, (fitted.toPageY(at.fromPageY(onView.top)) - top) * pt,
                fitted.toPageX(at.fromPageX(onView.right)) * pt, (fitted.toPageY(at.fromPageY(onView.bottom)) - top) * pt);
    }

    private static int redPixels(org.apache.pdfbox.pdmodel.PDDocument doc, int page, android.graphics.RectF box) throws Exception {
        // renderImage at its default scale draws one pixel per point, so a box in points indexes
        // the image directly.
        java.awt.image.BufferedImage image = new org.apache.pdfbox.rendering.PDFRenderer(doc).renderImage(page);
        int n = 0;
        // left and top are truncated to int; the loops stop before right and bottom.
        for (int x = (int) box.left; x < box.right; x++) {
            for (int y = (int) box.top; y < box.bottom; y++) {
                java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
                // A pixel counts as red ink when its red is over 150 and its green under 100.
                n += c.getRed() > 150 && c.getGreen() < 100 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void signaturesFromThePadAndTheListAreSavedAsTheirStrokesWithAPictureADateAndAText() throws Exception {
        // The signature folder is emptied so the saved list holds only the signature drawn in this
        // test.
        org.apache.commons.io.FileUtils.deleteDirectory(new File(AppPaths.SIGN_DIR));
        File pdf = PdfManagerTest.makePdf(tmp.newFile("g.pdf"), new float[]{595, 842}, new float[]{595, 842});
        int[] heard = new int[1];
        WriteActivity screen = startedToWrite(pdf, heard);
        HandWriterView view = rendered(screen);
        shadowOf(Looper.getMainLooper()).idle();
        com.nj.wellsign.young.quill.QuillPage first = view.getPage();
        // Page 1: a signature drawn on the pad, and the date from its tip.
        screen.findViewById(R.id.ll_sign_hq).performClick();
        pickThrough(screen, pad -> {
            HandWriterView padView = pad.findViewById(R.id.addsign_handwriteview);
            idleUntil(() -> padView.getPage() != null && padView.getPage().getBackground() != null);
            pad.findViewById(R.id.img_addsign_red).performClick();
            stroke(padView, 40, 100, 120, 110, 200, 120, 280, 130);
            pad.findViewById(R.id.img_addsign_save).performClick();
        });
        // Where the pad's signature lies on page 1 in points, measured now while the page is
        // shown.
        android.graphics.RectF padBox = inPoints(first, first.pictures.get(0).getBounds(), first.getZoom(), first.getBackground().getRect().top);
        android.graphics.RectF box = first.pictures.get(0).getBounds();
        // A stroke with its only point given twice is a tap on the picture's centre; it opens the
        // screen's dialog, whose date button adds a text item.
        stroke(view, box.centerX(), box.centerY(), box.centerX(), box.centerY());
        ((android.app.Dialog) get(screen, "dialog")).findViewById(R.id.dialog_btn_date).performClick();
        com.nj.wellsign.young.quill.TextItem date = first.texts.get(0);
        android.graphics.RectF dateBox = inPoints(first, date.getBounds(), first.getZoom(), first.getBackground().getRect().top);

        // Page 2: that signature picked from the saved list, a picture from the album and a typed text.
        screen.findViewById(R.id.ll_next_page_hq).performClick();
        idleUntil(() -> (int) get2(screen, "currentPage") == 1);
        com.nj.wellsign.young.quill.QuillPage second = rendered(screen).getPage();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.ll_sign_hq).performClick();
        pickThrough(screen, list -> {
            ((android.widget.GridView) list.findViewById(R.id.gv_sign)).performItemClick(null, 1, 1);
            list.findViewById(R.id.tv_right).performClick();
        });
        android.graphics.RectF listBox = inPoints(second, second.pictures.get(0).getBounds(), second.getZoom(), second.getBackground().getRect().top);
        screen.findViewById(R.id.ll_pic_hq).performClick();
        ((android.widget.PopupWindow) get(screen, "bottomPopup")).getContentView().findViewById(R.id.btn_select_pic).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        File blue = tmp.newFile("blue.png");
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(blue));
        // The album's result is faked: a 40 by 20 blue PNG, sent with the uuid the album intent
        // was started with.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("extra_uuid", album.getStringExtra("extra_uuid"))
                .putExtra("extra_file_uri", android.net.Uri.fromFile(blue).toString()));
        // Cleared so later lookups of started activities find nothing left from the album.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.ll_text_hq).performClick();
        SignZoomInsertTest.typed(screen, "Agreed");
        android.graphics.RectF textBox = inPoints(second, second.texts.get(0).getBounds(), second.getZoom(), second.getBackground().getRect().top);

        screen.findViewById(R.id.tv_send_hq).performClick();
        idleUntil(() -> heard[0] != -9);
        assertEquals(1, heard[0]);
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            // The signatures are drawn as their red strokes where they showed; only the album's picture is an image.
            assertTrue(redPixels(doc, 0, padBox) > 20);
            assertTrue(redPixels(doc, 1, listBox) > 20);
            int[] images = new int[2];
            // Image XObjects are counted on each page: none on page 1, one on page 2, the album's
            // picture.
            for (int i = 0; i < 2; i++) {
                for (org.apache.pdfbox.cos.COSName name : doc.getPage(i).getResources().getXObjectNames()) {
                    images[i] += doc.getPage(i).getResources().isImageXObject(name) ? 1 : 0;
                }
            }
            assertEquals(0, images[0]);
            assertEquals(1, images[1]);
            org.apache.pdfbox.text.PDFTextStripperByArea area = new org.apache.pdfbox.text.PDFTextStripperByArea();
            // Each region is the item's box widened by 5 points on every side.
            area.addRegion("date", new java.awt.geom.Rectangle2D.Float(dateBox.left - 5, dateBox.top - 5, dateBox.width() + 10, dateBox.height() + 10));
            area.addRegion("text", new java.awt.geom.Rectangle2D.Float(textBox.left - 5, textBox.top - 5, textBox.width() + 10, textBox.height() + 10));
            area.extractRegions(doc.getPage(0));
            assertTrue(area.getTextForRegion("date").contains(date.getText()));
            area.extractRegions(doc.getPage(1));
            assertTrue(area.getTextForRegion("text").contains("Agreed"));
        }
    }

    @Test
    public void aCancelledPickLeavesNoPictureAndTheNextSaveWritesThePage() throws Exception {
        // The signature folder is emptied so no saved signature is there before the picks below.
        org.apache.commons.io.FileUtils.deleteDirectory(new File(AppPaths.SIGN_DIR));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File pdf = PdfManagerTest.makePdf(tmp.newFile("n.pdf"), new float[]{595, 842});
        byte[] before = java.nio.file.Files.readAllBytes(pdf.toPath());
        int[] heard = new int[1];
        WriteActivity screen = startedToWrite(pdf, heard);
        HandWriterView view = rendered(screen);
        // The pad closed, the saved list left with Back, the album left with Back.
        screen.findViewById(R.id.ll_sign_hq).performClick();
        // The pad's close button ends the first pick without a picture.
        pickThrough(screen, pad -> pad.findViewById(R.id.img_addsign_close).performClick());
        assertEquals(0, view.getPage().pictures.size());
        // A pick ended with no result, or with a failed save's empty one, leaves none either.
        for (Intent none : new Intent[]{null, new Intent()}) {
            screen.findViewById(R.id.ll_sign_hq).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                    none == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, none);
            assertEquals(0, view.getPage().pictures.size());
        }
        // A file is put in the signature folder before the next pick, which Back then leaves.
        new File(AppPaths.SIGN_DIR, "2026-01-01 10:00:00.png").createNewFile();
        screen.findViewById(R.id.ll_sign_hq).performClick();
        pickThrough(screen, Activity::onBackPressed);
        assertEquals(0, view.getPage().pictures.size());
        screen.findViewById(R.id.ll_pic_hq).performClick();
        ((android.widget.PopupWindow) get(screen, "bottomPopup")).getContentView().findViewById(R.id.btn_select_pic).performClick();
        pickThrough(screen, Activity::onBackPressed);
        assertEquals(0, view.getPage().pictures.size());

        screen.findViewById(R.id.ll_comment_hq).performClick();
        stroke(view, 100, 150, 120, 160, 140, 170, 160, 180);
        screen.findViewById(R.id.tv_send_hq).performClick();
        idleUntil(() -> heard[0] != -9);
        assertEquals(1, heard[0]);
        // The bytes differ from before: after all the cancelled picks the save still wrote the
        // stroke.
        assertTrue(!java.util.Arrays.equals(before, java.nio.file.Files.readAllBytes(pdf.toPath())));
    }

    @Test
    public void aPictureAndAStrokeSavedWhileZoomedInAreRecordedWhereTheyAre() throws Exception {
        server.StubServer stub = com.galvonex.TestServer.start(tmp.newFolder("files"));
        File pdf = PdfManagerTest.makePdf(tmp.newFile("z.pdf"), new float[]{595, 842});
        try {
            WriteActivity screen = SignScreensTest.openedDownloaded(PdfManagerTest.makePdf(tmp.newFile("blank.pdf"), new float[]{595, 842}), pdf, "F12");
            shadowOf(Looper.getMainLooper()).idle();
            HandWriterView view = rendered(screen);
            idleUntil(() -> view.canvasBitmap != null);
            com.nj.wellsign.young.quill.QuillPage page = view.getPage();
            // fit keeps the scale at load time with no offset, so positions under later transforms
            // can be mapped back to fit pixels.
            com.nj.wellsign.young.quill.ViewTransform fit = new com.nj.wellsign.young.quill.ViewTransform(0, 0, page.getViewTransform().scale);
            // pt turns fit pixels into points; top is where the page's top edge lies on the view
            // at fit.
            float pt = 595f / page.getZoom(), top = page.getBackground().getRect().top;
            // A picture placed at fit, where its box lies on the page in points.
            SignScreensTest.pickSignature(screen, tmp.newFile("sign.png"), Color.TRANSPARENT);
            idleUntil(() -> !view.isRendering());
            view.redraw();
            // Copied, so the assertions use the box as placed at fit even if the picture's bounds
            // change later.
            android.graphics.RectF box = new android.graphics.RectF(page.pictures.get(0).getBounds());
            screen.findViewById(R.id.iv_done_hq).performClick();
            page.clearSelection();
            // A render that ends after the pinch fits the page again: the pinch waits for them all.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            idleUntil(() -> ((java.util.List<?>) get2(screen, "pageWriters")).stream().noneMatch(w -> ((HandWriterView) w).isRendering()));
            // Fingers 100 px apart move to 200 px apart: twice the zoom.
            SignZoomInsertTest.pinch(view, 100, top + 100);
            idleUntil(() -> page.getBackground().getBitmap() != null && !view.isRendering());
            // Twice the fit scale, within half a unit.
            assertEquals(2 * fit.scale, page.getViewTransform().scale, 0.5f);
            screen.findViewById(R.id.ll_comment_hq).performClick();
            // The stroke starts at 160,250 and ends at 240,270; the end point is given twice.
            stroke(view, 160, 250, 240, 270, 240, 270);
            // Where the stroke's start lies on the page, in points from the page's top left (the view's
            // transform places the page's width units on the view).
            int x = (int) (fit.toPageX(page.getViewTransform().fromPageX(160)) * pt);
            // Both coordinates go from the zoomed view back to fit pixels and then to points from
            // the page's top left.
            int y = (int) ((fit.toPageY(page.getViewTransform().fromPageY(250)) - top) * pt);
            int[] result = new int[1];
            screen.setHQCallBack((code, message) -> result[0] = code);
            screen.findViewById(R.id.tv_send_hq).performClick();
            idleUntil(() -> result[0] != 0);
            try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(server.WellSignEndpoints.SIGNED.get("F12"))) {
                java.awt.image.BufferedImage image = new org.apache.pdfbox.rendering.PDFRenderer(doc).renderImage(0);
                int near = 0;
                // A 13 by 13 window, 169 pixels, centred on the stroke's start.
                for (int i = x - 6; i <= x + 6; i++) {
                    for (int j = y - 6; j <= y + 6; j++) {
                        near += new java.awt.Color(image.getRGB(i, j)).getRed() < 80 ? 1 : 0;
                    }
                }
                // More than 10 dark pixels (red under 80) show the stroke was drawn at the
                // position worked out above.
                assertTrue(near > 10);
                // The picture's record (type 0), then the stroke's (type 3), both in points at any zoom.
                String ids = doc.getDocumentInformation().getCustomMetadataValue("hqmetadatav1.0.0");
                // The custom value is Base64 of a JSON array of record ids; each id is itself a
                // custom key whose Base64 value is a JSON record with a signPosition.
                org.json.JSONArray list = new org.json.JSONArray(new String(android.util.Base64.decode(ids, android.util.Base64.DEFAULT)));
                org.json.JSONObject[] rect = new org.json.JSONObject[2];
                for (int k = 0; k < 2; k++) {
                    rect[k] = new org.json.JSONObject(new String(android.util.Base64.decode(doc.getDocumentInformation()
                            .getCustomMetadataValue(list.getString(k)), android.util.Base64.DEFAULT))).getJSONObject("signPosition");
                }
                // The picture was placed at fit, so its box times pt gives its position in points.
                assertEquals(box.left * pt, rect[0].getDouble("x"), 4);
                assertEquals((box.top - top) * pt, rect[0].getDouble("y"), 4);
                assertEquals(box.width() * pt, rect[0].getDouble("width"), 4);
                assertEquals(x, rect[1].getDouble("x"), 4);
                assertEquals(y, rect[1].getDouble("y"), 4);
                // The stroke spans 80 view pixels across at twice the fit zoom, 40 fit pixels, so
                // its recorded width is 40 × pt points.
                assertEquals(40 * pt, rect[1].getDouble("width"), 4);
            }
        } finally {
            AppPaths.downloading = false;
            // The server's stored files are cleared and the server stopped, even when an assertion
            // fails.
            server.WellSignEndpoints.SIGNED.clear();
            stub.stop();
        }
    }
}
