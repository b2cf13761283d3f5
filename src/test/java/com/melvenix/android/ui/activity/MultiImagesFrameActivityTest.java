package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonex.TestServer;
import com.galvonex.im.chat.entity.EventMsgEntity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvenix.android.event.WithdrawEvent;
import com.melvenix.android.util.EventBusHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.bean.ImageInfo;
import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiImagesFrameActivityTest {
    private static final String QR_TEXT = "https://example.org/join?g=7";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        File files = folder.newFolder("files");
        writePng(new File(files, "plain.png"), null);
        writePng(new File(files, "qr.png"), QR_TEXT);
        server = TestServer.start(files);
        caller = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void writePng(File file, String qr) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (qr != null) {
            BitMatrix matrix = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static ImageInfo info(String id, String msgId) {
        ImageInfo info = new ImageInfo();
        info.fromServer = 1;
        info.idOnServer = id;
        info.msgId = msgId;
        return info;
    }

    /** Starts the viewer the way the chat does, on the picture at position. */
    private MultiImagesFrameActivity open(int position, ImageInfo... infos) {
        ArrayList<ImageInfo> list = new ArrayList<>();
        for (ImageInfo info : infos) list.add(info);
        MultiImagesFrameActivity.start(caller, null, list, position, false, "group-1", true);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(MultiImagesFrameActivity.class, intent).setup().visible().get();
    }

    private static KDGalleryView gallery(Activity viewer) {
        return viewer.findViewById(com.tellhow.yzj.R.id.gallery);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pagesDownloadsOriginalSavesAndRecognisesQrCode() throws Exception {
        final MultiImagesFrameActivity viewer = open(0, info("plain.png", "m1"), info("qr.png", "m2"));
        final KDGalleryView gallery = gallery(viewer);
        assertEquals("1/2", gallery.ftq.getText().toString());
        gallery.setCurrentIndex(1);
        assertEquals("2/2", gallery.ftq.getText().toString());
        TestServer.idleUntil(() -> gallery.getPrimaryImage() != null);

        // The original: downloaded from the server with its progress, then "Done".
        final List<String> labels = new ArrayList<>();
        gallery.ftr.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        assertEquals(View.VISIBLE, gallery.ftr.getVisibility());
        gallery.ftr.performClick();
        TestServer.idleUntil(() -> labels.contains("Done"));
        assertTrue(labels.toString(), labels.contains("100.0%"));
        File original = new File(com.melvenix.android.util.StoragePaths.IMAGE_CACHE_DIR
                + new ru.truba.touchgallery.b.d().az(com.galvonex.utils.helper.YzjRemoteUrlAssembler.getFileDownloadUrl("qr.png", "original")));
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(folder.getRoot(), "files/qr.png").toPath()),
                java.nio.file.Files.readAllBytes(original.toPath()));

        // "More": the menu gains the QR entry once the picture is scanned.
        gallery.fts.performClick();
        final Dialog menu = ShadowDialog.getLatestDialog();
        TestServer.idleUntil(() -> find(menu.getWindow().getDecorView(), "Recognise QR code") != null);
        find(menu.getWindow().getDecorView(), "Save to phone").performClick();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);

        gallery.fts.performClick();
        TestServer.idleUntil(() -> find(menu.getWindow().getDecorView(), "Recognise QR code") != null);
        find(menu.getWindow().getDecorView(), "Recognise QR code").performClick();
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(QR_TEXT, opened.getDataString());
    }

    @Test
    public void originalStaysOnItsPageAfterASwipe() throws Exception {
        final KDGalleryView gallery = gallery(open(1, info("plain.png", "m1"), info("qr.png", "m2")));
        TestServer.idleUntil(() -> gallery.getPrimaryImage() != null);
        Bitmap qr = gallery.getPrimaryImage();
        gallery.setCurrentIndex(0);
        TestServer.idleUntil(() -> gallery.getPrimaryImage() != null);
        gallery.ftr.performClick();
        gallery.setCurrentIndex(1);
        TestServer.idleUntil(() -> "Done".equals(gallery.ftr.getText().toString()));
        assertTrue(gallery.getPrimaryImage().sameAs(qr));
    }

    @Test
    public void forwardAndCollectReachTheServer() throws Exception {
        ImageInfo file = info("plain.png", null);
        file.fileId = "plain.png";
        final KDGalleryView gallery = gallery(open(0, file));
        gallery.fts.performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Forward").performClick();
        gallery.fts.performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Collect").performClick();
        final String user = "token-" + server.getPort();
        TestServer.idleUntil(() -> server.messages("forward", user).size() == 1 && server.messages("collect", user).size() == 1);
        assertEquals("plain.png", server.messages("forward", user).get(0).get("fileId"));
        assertTrue(((String) server.messages("collect", user).get(0).get("paramJson")).contains("\"file_id\":\"plain.png\""));
    }

    @Test
    public void withdrawRemovesAnotherPictureAndClosesOnTheOneShown() throws Exception {
        ImageInfo plain = info("plain.png", "m1"), qr = info("qr.png", "m2");
        plain.fileId = "plain.png";
        qr.fileId = "qr.png";
        MultiImagesFrameActivity viewer = open(1, plain, qr);
        EventBusHelper.post(new WithdrawEvent(new EventMsgEntity("m1")));
        assertEquals(1, gallery(viewer).getData().size());
        assertEquals("1/1", gallery(viewer).ftq.getText().toString());
        // Forward acts on the picture shown, not the withdrawn one
        gallery(viewer).fts.performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Forward").performClick();
        final String user = "token-" + server.getPort();
        TestServer.idleUntil(() -> server.messages("forward", user).size() == 1);
        assertEquals("qr.png", server.messages("forward", user).get(0).get("fileId"));

        EventBusHelper.post(new WithdrawEvent(new EventMsgEntity("m2")));
        ShadowDialog.getLatestDialog().findViewById(com.galvonex.common.ui.R.id.mydialog_btn_right).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void emptyListClosesAndMissingOriginalIsNotDone() throws Exception {
        MultiImagesFrameActivity.start(caller, null, new ArrayList<ImageInfo>(), 0);
        assertTrue(Robolectric.buildActivity(MultiImagesFrameActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().destroy().get().isFinishing());

        final KDGalleryView gallery = gallery(open(0, info("gone.png", "m1")));
        gallery.ftr.performClick();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!"Done".equals(gallery.ftr.getText().toString()));
    }
}
