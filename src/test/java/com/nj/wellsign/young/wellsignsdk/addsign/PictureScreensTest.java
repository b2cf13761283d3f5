/*
 * Robolectric tests of the picture screens: the album list, the photo grid of one album and the
 * image editor, over the FakeMediaStore gallery. The main test walks the whole chain, builds each
 * next activity from the intent the previous one started for result, and finally feeds the
 * editor's result back up through the grid and the album. Loading runs off the main thread, so the
 * until helper alternates idling the main looper with real sleeps until a condition holds. Other
 * tests cover refused storage permission, finishing with the picked photo, a gallery that answers
 * late and a picture folder that cannot be written.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.BitmapUtils;
import com.nj.wellsign.young.wellsignsdk.view.SmartCropView;
import com.nj.wellsign.young.wellsignsdk.view.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W9: album → photo list → edit (rotate, crop) → the picture back to the sign screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureScreensTest {
    /**
     * One random uuid per test, sent as extra_uuid and checked when the picture comes back.
     */
    private final String uuid = UUID.randomUUID().toString();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before each test, so every test starts with an empty gallery.
        FakeMediaStore.install();
    }

    /**
     * Loaders post their results to the main looper from other threads, so each round idles the
     * looper and then sleeps 10 ms; 200 rounds give about two seconds before the final check
     * fails.
     */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    @Test
    public void pickCropAndReturnPicture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two photos in Camera taken at 1 and 2, one in Screenshots at 3: two albums, and b.jpg is
        // the newest in Camera.
        FakeMediaStore.addPhoto(app, "Camera", "a.jpg", 40, 20, 1);
        final String newest = FakeMediaStore.addPhoto(app, "Camera", "b.jpg", 40, 20, 2);
        FakeMediaStore.addPhoto(app, "Screenshots", "c.jpg", 40, 20, 3);

        // the sign screen opens the albums (addseal=false, its uuid)
        Intent start = new Intent(app, PhotoAlbumForSealActivity.class).putExtra("addseal", false).putExtra("extra_uuid", uuid);
        final PhotoAlbumForSealActivity album = Robolectric.buildActivity(PhotoAlbumForSealActivity.class, start).setup().get();
        final RecyclerView albums = album.findViewById(R.id.rv_album_list);
        until(() -> albums.getAdapter().getItemCount() == 2);
        // Measured and laid out by hand so the RecyclerView creates view holders; without it
        // findViewHolderForAdapterPosition returns null.
        albums.measure(0, 0);
        albums.layout(0, 0, 480, 800);
        // The first album is the Camera one, whose photo count label is checked against its two
        // photos.
        assertEquals("2张", album.albumList.get(0).get("fileNum"));
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult toList = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(PhotoListForSealActivity.class.getName(), toList.intent.getComponent().getClassName());
        assertEquals("Camera", toList.intent.getStringExtra("fileName"));

        // the album's photos, newest first; pick one and edit it
        final PhotoListForSealActivity list = Robolectric.buildActivity(PhotoListForSealActivity.class, toList.intent).setup().get();
        final GridView grid = list.findViewById(R.id.gv_photo_list);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The grid lists the newer photo first, so position 0 holds b.jpg's path.
        assertEquals(newest, grid.getAdapter().getItem(0));
        // A view for position 0 is built from the adapter and its item clicked to select that
        // photo before Edit.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_photo_item).performClick();
        list.findViewById(R.id.tv_edit).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(newest, toEdit.intent.getStringExtra("photopath"));

        // edit: turn right (40x20 → 20x40), crop to the lower half, insert
        final EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, toEdit.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final SmartCropView crop = edit.findViewById(R.id.cropview_rectify_view);
        until(() -> crop.getBitmap() != null);
        edit.findViewById(R.id.ll_rectify_rotate_right).performClick();
        // Turning right swaps the sides: the 40 by 20 image becomes 20 by 40.
        assertEquals(20, crop.getBitmap().getWidth());
        assertEquals(40, crop.getBitmap().getHeight());
        edit.findViewById(R.id.ll_rectify_rectify).performClick();
        // The image's top-left corner, (0,0), is dragged down to (0,20), half way down the 40 px
        // high image, which leaves the lower half.
        float[] from = {0, 0}, to = {0, 20};
        // The image matrix maps image pixels to the view's drawn image, so the drag is given in
        // view coordinates.
        Matrix m = crop.getImageMatrix();
        m.mapPoints(from);
        m.mapPoints(to);
        touch(crop, MotionEvent.ACTION_DOWN, from);
        touch(crop, MotionEvent.ACTION_MOVE, to);
        touch(crop, MotionEvent.ACTION_UP, to);
        edit.findViewById(R.id.ll_rectify_save).performClick();
        // After saving the crop the bitmap is 20 high: the lower 20 by 20 half.
        assertEquals(20, crop.getBitmap().getHeight());
        ((TitleBar) edit.findViewById(R.id.title)).rightView.performClick();
        until(edit::isFinishing);
        Intent picture = shadowOf(edit).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(uuid, picture.getStringExtra("extra_uuid"));
        // The returned URI is a file URI whose path is decoded to confirm the saved picture is the
        // 20 by 20 crop.
        Bitmap saved = BitmapUtils.decodeBitmap(Uri.parse(picture.getStringExtra("extra_file_uri")).getPath(), 0, 0);
        assertEquals(20, saved.getWidth());
        assertEquals(20, saved.getHeight());

        // the list and the albums hand the picture on to the sign screen
        shadowOf(list).receiveResult(toEdit.intent, Activity.RESULT_OK, picture);
        assertEquals(picture, shadowOf(list).getResultIntent());
        shadowOf(album).receiveResult(toList.intent, Activity.RESULT_OK, picture);
        assertEquals(picture, shadowOf(album).getResultIntent());
        assertTrue(album.isFinishing());
    }

    private static void touch(SmartCropView view, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // One single-pointer event with down and event time equal; the left and top padding are
        // added to the mapped point to give the position the event carries.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getPaddingLeft(), at[1] + view.getPaddingTop(), 0));
    }

    @Test
    public void storageRefusedClosesAlbums() {
        Intent start = new Intent(app, PhotoAlbumForSealActivity.class).putExtra("addseal", false).putExtra("extra_uuid", uuid);
        // No storage permission is granted in this test, so the album screen finishes during
        // setup.
        assertTrue(Robolectric.buildActivity(PhotoAlbumForSealActivity.class, start).setup().get().isFinishing());
    }

    @Test
    public void doneCopiesPickedPhoto() throws Exception {
        String photo = FakeMediaStore.addPhoto(app, "Camera", "a.jpg", 30, 10, 1);
        // The folder path ends with a separator, matching the fileDirectory form the screen reads.
        Intent start = new Intent(app, PhotoListForSealActivity.class).putExtra("fileDirectory", new File(photo).getParent() + "/")
                .putExtra("fileName", "Camera").putExtra("addseal", false).putExtra("extra_uuid", uuid);
        final PhotoListForSealActivity list = Robolectric.buildActivity(PhotoListForSealActivity.class, start).setup().get();
        list.findViewById(R.id.tv_done).performClick();
        // Done with nothing selected leaves the grid open.
        assertTrue(!list.isFinishing());
        final GridView grid = list.findViewById(R.id.gv_photo_list);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_photo_item).performClick();
        list.findViewById(R.id.tv_done).performClick();
        File copy = new File(Uri.parse(shadowOf(list).getResultIntent().getStringExtra("extra_file_uri")).getPath());
        // The copy has the original's length, so the returned file holds the picked photo's bytes.
        assertEquals(new File(photo).length(), copy.length());
        assertTrue(list.isFinishing());
    }

    /** The gallery answers late: the albums join the list the view reads only on the main thread; edit and done wait for the photos. */
    @Test
    public void aLateGalleryIsWaitedFor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String photo = FakeMediaStore.addPhoto(app, "Camera", "a.jpg", 4, 4, 1);
        try {
            // The latch is set before the album screen starts, so its gallery query blocks on the
            // loader thread.
            FakeMediaStore.late = new CountDownLatch(1);
            Intent start = new Intent(app, PhotoAlbumForSealActivity.class).putExtra("addseal", false).putExtra("extra_uuid", uuid);
            final PhotoAlbumForSealActivity album = Robolectric.buildActivity(PhotoAlbumForSealActivity.class, start).setup().get();
            FakeMediaStore.late.countDown();
            // Waits up to five seconds, while the main looper stays idle, for the released loader
            // to post its result.
            for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
            // The result is queued but not yet run, so the list the view reads must still be
            // empty.
            assertTrue(album.albumList.isEmpty());
            until(() -> album.albumList.size() == 1);

            FakeMediaStore.late = new CountDownLatch(1);
            Intent open = new Intent(app, PhotoListForSealActivity.class).putExtra("fileDirectory", new File(photo).getParent() + "/")
                    .putExtra("fileName", "Camera").putExtra("addseal", false).putExtra("extra_uuid", uuid);
            final PhotoListForSealActivity list = Robolectric.buildActivity(PhotoListForSealActivity.class, open).setup().get();
            // Edit and Done are pressed while the photos are held back; neither starts a screen
            // nor closes the grid.
            list.findViewById(R.id.tv_edit).performClick();
            list.findViewById(R.id.tv_done).performClick();
            assertNull(shadowOf(list).getNextStartedActivity());
            assertTrue(!list.isFinishing());
            FakeMediaStore.late.countDown();
            final GridView grid = list.findViewById(R.id.gv_photo_list);
            until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        } finally {
            // Cleared in finally so a failed assertion cannot leave later queries blocked.
            FakeMediaStore.late = null;
        }
    }

    /** A picture folder that cannot be written: the editor says so and hands back no picture. */
    @Test
    public void anUnwritablePictureIsNotHandedBack() throws Exception {
        String photo = FakeMediaStore.addPhoto(app, "Camera", "a.jpg", 40, 20, 1);
        // Any earlier folder is deleted and a plain file made at that path, so the editor cannot
        // create its picture folder there.
        File seal = new File(AppPaths.root() + "/cache/seal");
        FileUtils.deleteDirectory(seal);
        seal.getParentFile().mkdirs();
        assertTrue(seal.createNewFile());
        Intent start = new Intent(app, EditImageActivity.class).putExtra("photopath", photo).putExtra("extra_uuid", uuid);
        final EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, start).setup().get();
        final SmartCropView crop = edit.findViewById(R.id.cropview_rectify_view);
        until(() -> crop.getBitmap() != null);
        ((TitleBar) edit.findViewById(R.id.title)).rightView.performClick();
        // The editor shows its save-failure toast and stays open instead of returning a picture.
        until(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!edit.isFinishing());
        // The file is removed so later tests can create the folder again.
        seal.delete();
    }
}
