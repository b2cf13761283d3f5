package com.melvenix.android.upgrade;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.dornemex.emp.data.prefs.UserPrefs;
import com.galvonex.TestServer;
import com.galvonex.update.UpdateUtils;
import com.melvenix.android.dailog.UpdateVersionDialog;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.tellhow.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppUpdater updater = AppUpdater.getInstance();
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private File files;
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        files = Files.createTempDirectory("files").toFile();
        Files.copy(new File("stubs/server/files/app-release.apk").toPath(), new File(files, "app-release.apk").toPath());
        server = TestServer.start(files);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the storage roots of the first test's app; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        updater.setStatusListener(statuses::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UpdateVersionDialog check(String channel, boolean fromWifi) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        updater.setChannel(channel);
        updater.checkUpdate(activity, fromWifi, 1);
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return (UpdateVersionDialog) ShadowDialog.getLatestDialog();
    }

    private Intent installer() throws Exception {
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void devFallsBackToBetaDownloadsChecksAndInstalls() throws Exception {
        UpdateVersionDialog dialog = check("dev", false);
        assertEquals("1.2-beta", ((TextView) dialog.findViewById(R.id.update_version_name)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();

        Intent install = installer();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File(files, "app-release.apk").toPath()),
                Files.readAllBytes(new File(UpdateUtils.getApkFilePath("3")).toPath()));
        assertEquals("3", UserPrefs.getInstance().getDownloadedVersion("beta"));
    }

    @Test
    public void changedPackageFailsTheCheckAndIsNotInstalled() throws Exception {
        UpdateVersionDialog dialog = check("release", false);
        byte[] changed = Files.readAllBytes(new File(files, "app-release.apk").toPath());
        changed[0] = 'X';
        Files.write(new File(files, "app-release.apk").toPath(), changed);
        dialog.findViewById(R.id.confirm_btn).performClick();

        TestServer.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.download_statue_verity_err)));
        assertFalse(new File(UpdateUtils.getApkFilePath("2")).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ignoredVersionIsNotOfferedAgainFromWifi() throws Exception {
        UpdateVersionDialog dialog = check("release", true);
        dialog.findViewById(R.id.update_ignore).performClick();
        dialog.findViewById(R.id.cancle_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("2", UserPrefs.getInstance().getIgnoredVersion("release"));

        statuses.clear();
        updater.checkUpdate(activity, true, 1);
        TestServer.idleUntil(() -> statuses.contains(4));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
