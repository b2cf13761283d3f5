/*
 * Robolectric tests for the sign screen and the SDK entrance, plus helpers that SignFoldersTest
 * also uses. get and setStatic reach private state by reflection. get reads fields declared on
 * SignViewActivity, and setStatic writes statics of the entrance class. idleUntil pumps the main
 * looper until a condition holds. opened builds a screen behind the licence, and pickSignature and
 * openedDownloaded drive it further. Because the entrance statics and the PDF engine's shared
 * instance survive between tests in one run, release resets them after each test. Order matters:
 * the engine and the permission flag must be set before a screen is built, because a screen built
 * without them closes or opens nothing.
 */
package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.galvonex.hq.HqActivity;
import com.galvonex.hq.HqLibJsBridgeModule;
import com.nj.wellsign.young.quill.PdfManagerTest;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign screen and the SDK entrance. The licence refuses every key, so past the licence tests
 * begin behind it: the screen's licence flag and the PDF engine are set up the way a passed check
 * leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignScreensTest {
    /**
     * Each test's PDFs and server folder are created here and deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * getDeclaredField looks only at SignViewActivity itself, so a field declared in a subclass
     * throws NoSuchFieldException. The target can be an instance of any subclass.
     */
    static Object get(Object target, String name) throws Exception {
        Field f = SignViewActivity.class.getDeclaredField(name);
        // The fields read this way are not public, so access checks are turned off first.
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * The null target makes this write a static field. Pointed at an instance field, Field.set
     * throws NullPointerException.
     */
    static void setStatic(String name, Object value) throws Exception {
        Field f = WellSign.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper, its clock and the screen's render thread until cond holds (a minute at most, for busy machines). */
    static void idleUntil(java.util.function.BooleanSupplier cond) throws Exception {
        // The condition is checked before each pass, so a condition that already holds costs
        // nothing. Each pass moves the looper's clock 50 ms and sleeps 20 ms of real time, letting
        // background threads such as the render thread progress. The deadline is 60 seconds of
        // real time.
        for (long end = System.currentTimeMillis() + 60_000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Rechecks after the loop so a timeout fails the test here instead of later with a less
        // clear error.
        assertTrue(cond.getAsBoolean());
    }

    /**
     * The SDK's sign screen of the given type on a PDF, behind the licence: WellSign's state and the
     * shared PDF engine as a passed initialize leaves them.
     */
    static <T extends WriteActivity> T opened(Class<T> type, File pdf) throws Exception {
        // The PDF engine is set up through a throwaway activity before the screen exists, because
        // the screen reads it while being created.
        PdfManagerTest.behindLicence(Robolectric.buildActivity(Activity.class).setup().get());
        setStatic("permissionAccessFlag", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("filepath", pdf.getAbsolutePath());
        // setup runs create, start and resume. visible attaches the window so views get a size and
        // can draw.
        T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Runs the tasks the screen posted while starting, such as opening the file.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** 签名 on the screen, and the signature screen hands back a 40 x 20 picture of the colour in png. */
    static Intent pickSignature(SignViewActivity screen, File png, int color) throws Exception {
        // The sign button starts the signature list for a result. Its intent is captured instead
        // of launched.
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_sign_hq).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A 40 x 20 ARGB picture filled with the given colour stands in for a drawn signature.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(png));
        // The result echoes the request's extra_uuid, which later becomes the placed picture's
        // uuid, and points at the PNG through a file URI.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_uuid", pick.getStringExtra("extra_uuid"))
                .putExtra("extra_file_uri", android.net.Uri.fromFile(png).toString()).putExtra("extra_date", "2026-01-01 10:00:00"));
        return pick;
    }

    /**
     * The write screen on the server's file fileId, downloaded before to pdf (its path is kept under
     * the file id), for the signer user-1.
     */
    static WriteActivity openedDownloaded(File blank, File pdf, String fileId) throws Exception {
        // The screen is first opened on the blank PDF so it exists. Then it is pointed at the
        // server's file.
        WriteActivity screen = opened(WriteActivity.class, blank);
        // Stores the local path under the file id, so the screen treats that file as already
        // downloaded.
        com.nj.wellsign.young.wellsignsdk.util.PreferenceUtil.putString(screen, "haoqian_file_id_" + fileId, pdf.getAbsolutePath());
        // Reset to false in release and in the save test's finally block, so it does not leak into
        // later tests.
        AppPaths.downloading = true;
        // The address is built from the configured server IP. The last four arguments are the
        // signer's id, name, company and phone, and the signer id comes back in the saved
        // metadata.
        screen.openHQFileUrl("http://" + com.melvenix.android.config.AppConfig.ip + "/wellsign", fileId, "doc.pdf",
                "user-1", "Li", "Co", "139");
        return screen;
    }

    private WriteActivity openedScreen(File pdf) throws Exception {
        return opened(WriteActivity.class, pdf);
    }

    @After
    public void release() throws Exception {
        // Clearing the engine's shared instance makes the next test choose again between
        // behindLicence and an engine that refuses its keys.
        Field f = com.nj.wellsign.young.quill.PdfManager.class.getDeclaredField("sharedInstance");
        f.setAccessible(true);
        f.set(null, null);
        AppPaths.filePassword = null;
        AppPaths.downloading = false;
        // The three entrance statics go back to their refused, empty state, so each test starts
        // before the licence.
        setStatic("permissionAccessFlag", false);
        setStatic("standardFlag", false);
        setStatic("wellSign", null);
    }

    @Test
    public void theLicenceRefusesTheSdkAndTheSignScreen() {
        // A made-up key and code are refused, which shows as a non-zero return code.
        assertNotEquals(0, WellSign.initialize(RuntimeEnvironment.getApplication(), "licence", "code").getReturnCode());
        Intent read = new Intent(RuntimeEnvironment.getApplication(), HqActivity.class).putExtra("fileID", "f1");
        // HqActivity checks the licence during setup and finishes at once.
        ActivityController<HqActivity> hq = Robolectric.buildActivity(HqActivity.class, read).setup();
        assertTrue(hq.get().isFinishing());
        Intent result = shadowOf(hq.get()).getResultIntent();
        // The default of 0 would pass as "accepted", so a missing returnCode extra also fails this
        // assertion.
        assertNotEquals(0, result.getIntExtra("returnCode", 0));
        Intent write = new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("filepath", "/none.pdf");
        // With the permission flag still false, the write screen finishes during setup.
        assertTrue(Robolectric.buildActivity(WriteActivity.class, write).setup().get().isFinishing());
    }

    @Test
    public void anEngineThatRefusesItsKeysOpensNothing() throws Exception {
        // Past the licence, but the PDF engine refuses its keys: nothing opens and nothing crashes.
        setStatic("permissionAccessFlag", true);
        File pdf = PdfManagerTest.makePdf(tmp.newFile("e.pdf"), new float[]{595, 842});
        Intent write = new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("filepath", pdf.getPath());
        // No behindLicence here, so the engine refuses its keys. The screen stays open but never
        // builds its page manager and hides its root view.
        WriteActivity screen = Robolectric.buildActivity(WriteActivity.class, write).setup().get();
        assertNull(get(screen, "pageManager"));
        assertEquals(android.view.View.GONE, screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.rl_root_hq).getVisibility());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A new singleton is bound to host, so any activity copyToWrite started would be recorded
        // on host.
        setStatic("wellSign", null);
        // All the optional arguments are null, and nothing is started.
        WellSign.getInstance(host).copyToWrite(new File(tmp.getRoot(), "note.pdf").getPath(), pdf.getPath(), null, null, null, null);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void wellSignInitThroughTheBridgeReplacesTheKeys() throws Exception {
        // The module fills the map from bridge operation names to their classes.
        Map<String, Class<? extends BaseJsOperation>> ops = new HashMap<>();
        new HqLibJsBridgeModule().registerBaseJsOperation(ops);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The operation is built through its (Activity, Object[]) constructor with no extra
        // arguments.
        BaseJsOperation init = ops.get("wellSign.init").getConstructor(Activity.class, Object[].class)
                .newInstance(page, new Object[0]);
        // A one-element array lets the response lambda store the reply where the test can read it.
        JSONObject[] reply = new JSONObject[1];
        init.run(new JsRequest(new JSONObject().put("serialNumber", "SN-9").put("secretKey", "K-9")),
                new JsResponse(r -> reply[0] = r));
        assertTrue(reply[0].getBoolean("success"));
        // A successful init stores the serial number and key in HqActivity's static fields.
        assertEquals("SN-9", HqActivity.serialNumber);
        assertEquals("K-9", HqActivity.KEY);

        // Without secretKey the init is refused.
        init.run(new JsRequest(new JSONObject().put("serialNumber", "SN-10")), new JsResponse(r -> reply[0] = r));
        assertTrue(!reply[0].getBoolean("success"));
    }

    @Test
    public void startToWriteOpensTheWriteScreenOnTheFile() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        setStatic("wellSign", null);
        File pdf = PdfManagerTest.makePdf(tmp.newFile("a.pdf"), new float[]{595, 842});
        // Refused licence: nothing starts.
        WellSign.getInstance(host).startToWrite(pdf.getAbsolutePath(), WellSign.WRITE_MODEL, 0, null, null, null, null);
        // The first call comes before the licence, so it starts nothing.
        assertNull(shadowOf(host).getNextStartedActivity());

        PdfManagerTest.behindLicence(host);
        setStatic("permissionAccessFlag", true);
        setStatic("standardFlag", true);
        // The finally block resets the flags and the singleton even when an assertion fails,
        // matching release.
        try {
            WellSign.getInstance(host).startToWrite(pdf.getAbsolutePath(), WellSign.WRITE_MODEL, 0, null, null, null, null);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(WriteActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(pdf.getAbsolutePath(), started.getStringExtra("filepath"));
        } finally {
            setStatic("permissionAccessFlag", false);
            setStatic("standardFlag", false);
            setStatic("wellSign", null);
        }
    }

    @Test
    public void aLocalPdfOpensInTheSignScreen() throws Exception {
        // Two A4-sized pages (595 x 842 points), so the page count checks 2.
        File pdf = PdfManagerTest.makePdf(tmp.newFile("b.pdf"), new float[]{595, 842}, new float[]{595, 842});
        WriteActivity screen = openedScreen(pdf);
        // The annotation manager is stored in a field typed as PageManager. It exists only once
        // the file has opened.
        PageManager pages = (PageManager) get(screen, "annotationManager");
        assertNotNull(pages);
        assertEquals(2, ((com.nj.wellsign.young.quill.PdfManager) get(screen, "pageManager")).getPageCount());
        // No dialog, such as the password prompt, was shown for an unprotected file.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * xy holds x,y pairs. The first pair is a down, the last an up, and any between are moves.
     * Event times rise 10 ms per array index, so pairs are 20 ms apart: 8 values give events at t,
     * t+20, t+40 and t+60. A single pair gives only a down. An odd count reads past the end and
     * throws.
     */
    static void stroke(android.view.View view, float... xy) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // i == 0 is tested first, so a one-pair stroke is a down, not an up.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void aPenStrokeLandsOnThePageAndTheEraserAndClearTakeItOff() throws Exception {
        File pdf = PdfManagerTest.makePdf(tmp.newFile("w.pdf"), new float[]{595, 842}, new float[]{595, 842});
        WriteActivity screen = openedScreen(pdf);
        com.nj.wellsign.young.quill.HandWriterView view =
                (com.nj.wellsign.young.quill.HandWriterView) get(screen, "handWriterView");
        idleUntil(() -> view.getPage() != null && view.getPage().getBackground() != null && !view.isRendering());
        // The comment button puts the view into pen mode before the stroke.
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_comment_hq).performClick();
        stroke(view, 100, 150, 120, 160, 140, 170, 160, 180);
        QuillPage page = view.getPage();
        assertEquals(1, page.getStrokes().size());

        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.img_eraser_hq).performClick();
        // The eraser path passes through (120,160), a point of the earlier stroke, which removes
        // it.
        stroke(view, 10, 300, 120, 160, 140, 300);
        assertEquals(0, page.getStrokes().size());

        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_comment_hq).performClick();
        stroke(view, 100, 150, 160, 180);
        assertEquals(1, page.getStrokes().size());
        // Clear asks for confirmation. Pressing the dialog's positive button and idling lets the
        // clear run.
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.img_all_clear_hq).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page.getStrokes().size());
    }

    @Test
    public void saveWritesTheMetadataFlattensUploadsAndCallsBack() throws Exception {
        // The stub server stores files under this folder and records uploads by file id.
        server.StubServer stub = com.galvonex.TestServer.start(tmp.newFolder("files"));
        File pdf = PdfManagerTest.makePdf(tmp.newFile("s.pdf"), new float[]{595, 842});
        // The bytes are kept before any signing so the uploaded page's content can be compared in
        // size later.
        byte[] original = java.nio.file.Files.readAllBytes(pdf.toPath());
        try {
            // F6 is the file id that both the saved local path and the upload map use.
            WriteActivity screen = openedDownloaded(PdfManagerTest.makePdf(tmp.newFile("blank.pdf"), new float[]{595, 842}), pdf, "F6");
            com.nj.wellsign.young.quill.HandWriterView view =
                    (com.nj.wellsign.young.quill.HandWriterView) get(screen, "handWriterView");
            idleUntil(() -> view.getPage() != null && view.getPage().getBackground() != null && !view.isRendering());
            int[] result = new int[1];
            // 0 means the callback has not run yet. The test waits for any code and then expects
            // 1.
            screen.setHQCallBack((code, message) -> result[0] = code);
            screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_comment_hq).performClick();
            stroke(view, 100, 150, 120, 160, 140, 170, 160, 180);
            // Send saves, flattens and uploads, then reports through the callback set above.
            screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_send_hq).performClick();
            idleUntil(() -> result[0] != 0);
            assertEquals(1, result[0]);

            byte[] uploaded = server.WellSignEndpoints.SIGNED.get("F6");
            assertNotNull(uploaded);
            try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(uploaded)) {
                // The custom metadata entry holds Base64 of a JSON array of record ids. The first
                // id names another entry whose Base64 JSON is that record.
                String ids = doc.getDocumentInformation().getCustomMetadataValue("hqmetadatav1.0.0");
                String id = new org.json.JSONArray(new String(android.util.Base64.decode(ids, android.util.Base64.DEFAULT))).getString(0);
                // The stroke's record: type 3 (a stroke's bounds) by the signer.
                JSONObject info = new JSONObject(new String(android.util.Base64.decode(
                        doc.getDocumentInformation().getCustomMetadataValue(id), android.util.Base64.DEFAULT)));
                assertEquals(3, info.getInt("type"));
                assertEquals("user-1", info.getString("signerID"));
                // The stroke is flattened into the page: it now has content it had not before.
                try (org.apache.pdfbox.pdmodel.PDDocument before = org.apache.pdfbox.pdmodel.PDDocument.load(original)) {
                    // The page's content stream grows because the stroke is drawn into it.
                    assertTrue(doc.getPage(0).getContents().readAllBytes().length > before.getPage(0).getContents().readAllBytes().length);
                }
            }
        } finally {
            // Cleared here as well so the upload map and the server do not outlive a failing test.
            AppPaths.downloading = false;
            server.WellSignEndpoints.SIGNED.clear();
            stub.stop();
        }
    }

    @Test
    public void aDrawnSignatureIsSavedAsStrokeJsonAndImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity.class)
                .putExtra("extra_uuid", java.util.UUID.randomUUID().toString());
        Activity pad = Robolectric.buildActivity(com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity.class, intent)
                .setup().visible().get();
        com.nj.wellsign.young.quill.HandWriterView view = pad.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.addsign_handwriteview);
        idleUntil(() -> view.getPage() != null && view.getPage().getBackground() != null);
        // Nothing written: nothing is saved.
        pad.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.img_addsign_save).performClick();
        // The pad stays open after a save with no strokes.
        assertTrue(!pad.isFinishing());

        // The red pen is chosen so the saved colour can be checked against the pen_red_new
        // resource.
        pad.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.img_addsign_red).performClick();
        stroke(view, 100, 150, 120, 160, 140, 170, 160, 180);
        pad.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.img_addsign_save).performClick();
        idleUntil(pad::isFinishing);
        Intent result = shadowOf(pad).getResultIntent();
        // The returned extra_date names both files in the signature folder: date.png for the
        // picture and date.txt for the stroke JSON.
        String date = result.getStringExtra("extra_date");
        assertNotNull(result.getStringExtra("extra_file_uri"));
        assertTrue(new File(AppPaths.SIGN_DIR, date + ".png").isFile());
        JSONObject sign = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(AppPaths.SIGN_DIR, date + ".txt").toPath())));
        assertEquals(date, sign.getString("id"));
        JSONObject line = sign.getJSONArray("lineArray").getJSONObject(0);
        // The line's colour is stored as colorToHex of the resource colour.
        assertEquals(com.nj.wellsign.young.wellsignsdk.util.BitmapUtils.colorToHex(
                pad.getResources().getColor(com.nj.wellsign.young.wellsignsdk.R.color.pen_red_new)), line.getString("color"));
        // Each point in gridArray is stored as a string that starts with "(".
        assertTrue(line.getJSONArray("gridArray").getString(0).startsWith("("));
    }

    @Test
    public void aPickedTemplateBecomesANewNote() throws Exception {
        Class<com.nj.wellsign.young.wellsignsdk.template.TemplateManageActivity> type =
                com.nj.wellsign.young.wellsignsdk.template.TemplateManageActivity.class;
        File note = new File(tmp.getRoot(), "note.pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("filepath", note.getPath());
        // The same account template path that templateFolder() in SignFoldersTest builds.
        File dir = new File(AppPaths.root() + "/" + com.nj.wellsign.young.wellsignsdk.util.DeviceUtils.getAccountDir(
                RuntimeEnvironment.getApplication()) + "/note");
        dir.mkdirs();
        PdfManagerTest.makePdf(new File(dir, "lined.pdf"), new float[]{300, 400});
        // The refused licence closes the screen, and no thumbnail run starts that would take the
        // template's thumbnail as made.
        assertTrue(Robolectric.buildActivity(type, intent).setup().get().isFinishing());
        // After this, a second build of the same screen passes the licence and begins listing
        // templates.
        PdfManagerTest.behindLicence(Robolectric.buildActivity(Activity.class).setup().get());
        Activity templates = Robolectric.buildActivity(type, intent).setup().get();
        android.widget.GridView grid = templates.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.gv_template);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Listing made a PNG thumbnail beside the template PDF.
        assertTrue(new File(dir, "lined.png").isFile());
        // Confirm before a pick does nothing.
        templates.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_right).performClick();
        // Confirming with no selection leaves the screen open.
        assertTrue(!templates.isFinishing());
        grid.performItemClick(null, 0, 0);
        templates.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_right).performClick();
        Intent started = shadowOf(templates).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), started.getComponent().getClassName());
        // The note screen receives the path passed in as filepath.
        assertEquals(note.getPath(), started.getStringExtra("filepath"));
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(note)) {
            // The note's first page has the template's 300-point width.
            assertEquals(300, doc.getPage(0).getMediaBox().getWidth(), 0.01);
        }
    }

    @Test
    public void aLockedPdfAsksForItsPassword() throws Exception {
        File pdf = PdfManagerTest.makePdf(tmp.newFile("locked.pdf"), new float[]{595, 842});
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            // The owner password is "owner", and the user password "secret" is needed to open the
            // file.
            doc.protect(new org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy("owner", "secret",
                    new org.apache.pdfbox.pdmodel.encryption.AccessPermission()));
            doc.save(pdf);
        }
        WriteActivity screen = openedScreen(pdf);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        // The password prompt blocks opening, so no annotation manager exists yet.
        assertNull(get(screen, "annotationManager"));

        // Reopening with the user password lets the file load.
        screen.openHQFile(pdf.getAbsolutePath(), "doc.pdf", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(get(screen, "annotationManager"));
    }

    @Test
    public void theSignatureListShowsTheSavedSignatures() throws Exception {
        File dir = new File(AppPaths.SIGN_DIR);
        // The folder is removed and recreated, so the list sees only the two files made below.
        org.apache.commons.io.FileUtils.deleteDirectory(dir);
        // The two PNGs are empty files. The list counts them by file, not by picture content.
        dir.mkdirs();
        new File(dir, "2026-01-01 10:00:00.png").createNewFile();
        new File(dir, "2026-01-02 10:00:00.png").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.nj.wellsign.young.wellsignsdk.addsign.SignManageActivity.class)
                .putExtra("extra_uuid", java.util.UUID.randomUUID().toString());
        Activity manage = Robolectric.buildActivity(com.nj.wellsign.young.wellsignsdk.addsign.SignManageActivity.class, intent)
                .setup().get();
        android.widget.GridView grid = manage.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.gv_sign);
        // The add cell, then the two signatures.
        assertEquals(3, grid.getAdapter().getCount());

        // Manage, choose all, delete: the images and their stroke files go.
        new File(dir, "2026-01-01 10:00:00.txt").createNewFile();
        // tv_right switches the list into manage mode. Choose-all then selects every saved
        // signature.
        manage.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_right).performClick();
        manage.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_choose_all).performClick();
        manage.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_delete).performClick();
        // Delete asks for confirmation first. The deletion runs once the positive button is
        // pressed and the looper idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the add cell remains. The first picture's stroke file is removed along with it.
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(!new File(dir, "2026-01-01 10:00:00.png").exists());
        assertTrue(!new File(dir, "2026-01-01 10:00:00.txt").exists());
    }

    @Test
    public void pagesTurnShowAsThumbnailsAndNoteModeAddsAndDeletesThem() throws Exception {
        File pdf = PdfManagerTest.makePdf(tmp.newFile("p.pdf"), new float[]{595, 842}, new float[]{595, 842});
        WriteActivity screen = openedScreen(pdf);
        // get2 is used inside lambdas because BooleanSupplier cannot throw the checked exceptions
        // that get declares.
        idleUntil(() -> !((com.nj.wellsign.young.quill.HandWriterView) get2(screen, "handWriterView")).isRendering());
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_next_page_hq).performClick();
        // The field holds a boxed Integer, and the int cast unboxes it for the comparison.
        idleUntil(() -> (int) get2(screen, "currentPage") == 1);
        assertEquals(1, ((com.nj.wellsign.young.quill.PdfManager) get(screen, "pageManager")).getCurrentPage());
        // The pager's slide ends as its frames are drawn.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) get(screen, "viewPager");
        // computeScroll steps the pager's scroller each pass. The test takes one pager width as
        // the settled offset of the second page.
        idleUntil(() -> { pager.computeScroll(); return pager.getScrollX() == pager.getWidth(); });
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_pre_page_hq).performClick();
        idleUntil(() -> (int) get2(screen, "currentPage") == 0);

        // The more button fills the moreView field with the menu whose thumbnail button is clicked
        // next.
        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_more_hq).performClick();
        android.view.View more = (android.view.View) get(screen, "moreView");
        more.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.btn_thumbnail).performClick();
        // The thumbnail list is built lazily, so its field stays null until it is opened.
        idleUntil(() -> get2(screen, "thumbnailList") != null);
        assertEquals(2, ((android.widget.AdapterView<?>) get(screen, "thumbnailList")).getAdapter().getCount());

        // opened calls behindLicence again, so the note screen gets a fresh engine on the same
        // two-page PDF.
        NoteActivity note = opened(NoteActivity.class, pdf);
        com.nj.wellsign.young.quill.PdfManager pm = (com.nj.wellsign.young.quill.PdfManager) get(note, "pageManager");
        note.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_note_add_page_hq).performClick();
        // Adding a page takes the count from 2 to 3 in the background. Deleting brings it back to
        // 2.
        idleUntil(() -> pm.getPageCount() == 3);
        note.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_note_delete_page_hq).performClick();
        idleUntil(() -> pm.getPageCount() == 2);
    }

    @Test
    public void aReleasedPagerAdapterLeavesThePagerWithNoPages() throws Exception {
        WriteActivity screen = openedScreen(PdfManagerTest.makePdf(tmp.newFile("r.pdf"), new float[]{595, 842}, new float[]{595, 842}));
        idleUntil(() -> !((com.nj.wellsign.young.quill.HandWriterView) get2(screen, "handWriterView")).isRendering());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) get(screen, "viewPager");
        ((com.nj.wellsign.young.wellsignsdk.viewpager.HandWriterPagerAdapter) get(screen, "pagerAdapter")).release();
        // Each measure spec is built by OR-ing the size with EXACTLY. A new measure and layout
        // make the pager read its adapter again after release.
        pager.measure(pager.getWidth() | android.view.View.MeasureSpec.EXACTLY, pager.getHeight() | android.view.View.MeasureSpec.EXACTLY);
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        assertEquals(0, pager.getAdapter().getCount());
    }

    /**
     * Wraps get's checked exceptions in RuntimeException so lambdas can use it.
     */
    static Object get2(Object target, String name) {
        try {
            return get(target, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aPickedSignatureAndTypedTextGoOnThePageAndDeleteTakesThemOff() throws Exception {
        File pdf = PdfManagerTest.makePdf(tmp.newFile("i.pdf"), new float[]{595, 842});
        WriteActivity screen = openedScreen(pdf);
        com.nj.wellsign.young.quill.HandWriterView view =
                (com.nj.wellsign.young.quill.HandWriterView) get(screen, "handWriterView");
        idleUntil(() -> view.getPage() != null && view.getPage().getBackground() != null && !view.isRendering());
        QuillPage page = view.getPage();
        // A transparent picture is enough, because the test checks only that the picture is placed
        // and removed.
        Intent pick = pickSignature(screen, tmp.newFile("sign.png"), android.graphics.Color.TRANSPARENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.pictures.size());
        // The placed picture's uuid is the extra_uuid that pickSignature echoed back.
        assertEquals(pick.getStringExtra("extra_uuid"), page.pictures.get(0).getUuid().toString());
        // A tap on the picture shows its tip (the view hands the item to the screen's listener).
        screen.onShowImageViewListener(page.pictures.get(0));
        // Showing the tip stores the dialog in the screen's dialog field. Its delete button
        // removes the picture from the page.
        android.app.Dialog tip = (android.app.Dialog) get(screen, "dialog");
        tip.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.dialog_btn_delete).performClick();
        assertEquals(0, page.pictures.size());

        screen.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.ll_text_hq).performClick();
        // The text button starts the floating editor. The editor is built from the captured
        // intent.
        Intent edit = shadowOf(screen).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity.class, edit).setup().get();
        ((android.widget.EditText) editor.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.et_content)).setText("Agreed");
        editor.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.tv_submit).performClick();
        // Submit adds the text to the page at once, without idling the looper.
        assertEquals(1, page.texts.size());
        assertEquals("Agreed", page.texts.get(0).getText());
    }

    @Test
    public void wellSignReadOpensHqActivityAndAnswersWithItsResult() throws Exception {
        Map<String, Class<? extends BaseJsOperation>> ops = new HashMap<>();
        new HqLibJsBridgeModule().registerBaseJsOperation(ops);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        BaseJsOperation read = ops.get("wellSign.read").getConstructor(Activity.class, Object[].class)
                .newInstance(page, new Object[0]);
        JSONObject[] reply = new JSONObject[1];
        // The read operation starts HqActivity for a result from the page activity, passing on
        // fileID.
        read.run(new JsRequest(new JSONObject().put("fileID", "F7").put("userId", "u1")), new JsResponse(r -> reply[0] = r));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(HqActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("F7", started.intent.getStringExtra("fileID"));
        // The web host hands the page's activity result to the waiting operation.
        ((com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultHandler) read).onActivityResult(started.requestCode,
                Activity.RESULT_OK, new Intent().putExtra("signCode", 1).putExtra("signResult", "signed"));
        // The operation answers only after the result arrives. signCode is copied into the reply's
        // data.
        assertTrue(reply[0].getBoolean("success"));
        assertEquals(1, reply[0].getJSONObject("data").getInt("signCode"));
    }

    /** A light stylus line is thinner than a pixel: it is saved all the same. */
    @Test
    public void aHairlineSignatureIsSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity.class)
                .putExtra("extra_uuid", java.util.UUID.randomUUID().toString());
        Activity pad = Robolectric.buildActivity(com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity.class, intent)
                .setup().visible().get();
        com.nj.wellsign.young.quill.HandWriterView view = pad.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.addsign_handwriteview);
        idleUntil(() -> view.getPage() != null && view.getPage().getBackground() != null);
        // A stylus pointer with a pressure of 0.02 makes a line thinner than a pixel.
        android.view.MotionEvent.PointerProperties[] pen = {new android.view.MotionEvent.PointerProperties()};
        pen[0].toolType = android.view.MotionEvent.TOOL_TYPE_STYLUS;
        android.view.MotionEvent.PointerCoords[] at = {new android.view.MotionEvent.PointerCoords()};
        at[0].y = 150.5f;
        at[0].pressure = 0.02f;
        long t = android.os.SystemClock.uptimeMillis();
        // Three events along y = 150.5 at x = 100.5, 130.5 and 160.5, 10 ms apart. Actions 0, 2
        // and 1 are MotionEvent's down, move and up.
        for (int i = 0; i < 3; i++) {
            at[0].x = 100.5f + 30 * i;
            // One pointer with meta and button state 0, x and y precision 1, and device id, edge
            // flags, source and flags all 0.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, i == 0 ? 0 : i == 2 ? 1 : 2, 1, pen, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        pad.findViewById(com.nj.wellsign.young.wellsignsdk.R.id.img_addsign_save).performClick();
        idleUntil(pad::isFinishing);
        // A file URI is returned, showing the hairline signature was saved like a normal one.
        assertNotNull(shadowOf(pad).getResultIntent().getStringExtra("extra_file_uri"));
    }
}
