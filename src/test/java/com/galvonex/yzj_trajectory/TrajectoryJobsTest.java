/*
 * Drives the trajectory module end to end under Robolectric: each test starts a loopback HTTP
 * server whose handlers come from TrajectoryEndpoints, points AppConfig.ip at it, and then
 * triggers the app through user-state calls, broadcasts, services, alarms and simulated GPS fixes.
 * Results are read back from the server's static ENABLED, LOG_REQUESTS and UPLOADS collections,
 * from the trajectory database through DbUtils, from preference helpers and from Robolectric
 * shadows. The server answers on its own thread, so checks on its effects go through await, which
 * polls while running the main looper. The default time zone is swapped in setUp so the code sees
 * 10:30, and it is put back in tearDown.
 */
package com.galvonex.yzj_trajectory;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.galvonex.yzj_trajectory.database.DbUtils;
import com.galvonex.yzj_trajectory.database.TrajectoryEntity;
import com.galvonex.yzj_trajectory.location.AmapLocationManager;
import com.galvonex.yzj_trajectory.location.LocationErrorType;
import com.galvonex.yzj_trajectory.location.YZJLocation;
import com.galvonex.yzj_trajectory.location.YZJLocationListener;
import com.galvonex.yzj_trajectory.service.DateTimeChangeService;
import com.galvonex.yzj_trajectory.service.SignSuccessReceiver;
import com.galvonex.yzj_trajectory.service.TempListenService;
import com.galvonex.yzj_trajectory.service.TrajectoryLocationService;
import com.galvonex.yzj_trajectory.service.TrajectoryWakeUpReceiver;
import com.galvonex.yzj_trajectory.utils.DateUtils;
import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.MobileInfoUtils;
import com.galvonex.yzj_trajectory.utils.NetUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryPrefs;
import com.galvonex.yzj_trajectory.utils.TrajectoryProperties;
import com.galvonex.yzj_trajectory.yzj.TrajectoryManager;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import com.melvenix.android.config.AppConfig;

import server.TrajectoryEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrajectoryJobsTest {

    private Application app;
    private HttpServer server;
    /**
     * Counts exchanges the server has finished; the setUp executor bumps it only after a handler
     * returns, so a value of 1 means one response is complete, while the slow server in the
     * overlapping-upload test bumps it itself on arrival.
     */
    private final AtomicInteger answered = new AtomicInteger();

    /**
     * Captured when the test instance is built, before setUp replaces the default, so tearDown can
     * restore the JVM-wide zone.
     */
    private final TimeZone realZone = TimeZone.getDefault();

    /** A zone whose clock reads hour:minute now. */
    static TimeZone zoneWhereItIs(int hour, int minute) {
        long day = 24 * 3600 * 1000L;
        // Distance from the current UTC time of day to the wanted one; Java's % keeps the sign of
        // the left side, so the result lies strictly between minus and plus one day, e.g. UTC
        // 08:00 with 10:30 wanted gives +2.5 h.
        long offset = (hour * 3600 * 1000L + minute * 60 * 1000L - System.currentTimeMillis() % day) % day;
        // Folds the offset into the range above -12 h up to +12 h: with UTC at 23:00 and 10:30
        // wanted, -12.5 h becomes +11.5 h, while -11.5 h (UTC 22:00) is kept.
        offset = offset > day / 2 ? offset - day : offset <= -day / 2 ? offset + day : offset;
        // Rounded to whole minutes because the zone ID shows only hours and minutes, so the local
        // clock reads the wanted time to within about half a minute.
        int minutes = Math.round(offset / 60000f);
        // Offset and ID come from the same minute count, with the sign printed separately and
        // Math.abs on the parts, so -150 minutes gives GMT-02:30 rather than a mixed-sign string.
        return new SimpleTimeZone(minutes * 60000,
                String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
    }

    @Before
    public void setUp() throws Exception {
        // Tracking pauses from 04:00 to 05:00: the tests run at 10:30 local time wherever the clock is.
        TimeZone.setDefault(zoneWhereItIs(10, 30));
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, read back through getAddress for AppConfig.ip.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        TrajectoryEndpoints.register(server);
        // Each exchange runs on the server's dispatcher thread and is counted only once its
        // handler has returned.
        server.setExecutor(command -> {
            command.run();
            answered.incrementAndGet();
        });
        server.start();
        AppConfig.ip = "127.0.0.1:" + server.getAddress().getPort();
        // These collections are static and outlive a test, so they are emptied to keep enabled
        // users, log requests and seeded uploads from leaking into the next one.
        TrajectoryEndpoints.ENABLED.clear();
        TrajectoryEndpoints.LOG_REQUESTS.clear();
        TrajectoryEndpoints.UPLOADS.clear();
        DbUtils.getInstance().closeDb();
        // the app's login state, as it stands after login
        app.getSharedPreferences("account_prefs", Context.MODE_PRIVATE).edit().putString("oid", "u1")
                .putString("eid", "e1").putString("userName", "zhang").putString("userAgent", "yzj/1.0").commit();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, no fix arrives unless a test enables GPS and calls
        // simulateLocation itself.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The default zone is process-wide, so it is restored even when a test changed it a second
        // time.
        TimeZone.setDefault(realZone);
    }

    /**
     * Fails with "timed out" once 10 seconds have passed; between checks it drains the main looper
     * so callbacks posted by replies and receivers run, then sleeps 20 ms for background threads.
     * The condition is checked first, so one already true returns without idling.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first recorded upload whose type equals the argument, or null if none has
     * arrived; the list is locked while iterated because the server thread appends to it.
     */
    private static JsonObject uploaded(int type) {
        synchronized (TrajectoryEndpoints.UPLOADS) {
            for (JsonObject row : TrajectoryEndpoints.UPLOADS) {
                if (row.get("type").getAsInt() == type) return row;
            }
        }
        return null;
    }

    private List<TrajectoryEntity> storedRows() {
        // Reads every stored row for the account seeded in setUp and closes the database again, so
        // each poll inside await opens it anew.
        List<TrajectoryEntity> rows = DbUtils.getInstance().getDB().getTrajectoryDao().queryAll("u1", "e1");
        DbUtils.getInstance().closeDb();
        return rows;
    }

    /**
     * Seeds the server with a type 1 upload for u1 stamped now, which y1 needs before its second
     * user-state call starts tracking.
     */
    private void signedInToday() {
        JsonObject row = new JsonObject();
        row.addProperty("openid", "u1");
        row.addProperty("type", 1);
        row.addProperty("time", DateUtils.getDate2String(System.currentTimeMillis()));
        TrajectoryEndpoints.UPLOADS.add(row);
    }

    @Test
    public void y1_loginStartsServiceOnlyWhenSignedInToday_logoutStopsIt() throws Exception {
        MelvenixApplication melvenix = (MelvenixApplication) app;
        melvenix.notifyUserState(136);
        // One answer, then 300 ms and a looper idle, gives any reaction to the reply time to run
        // before checking that nothing started; getNextStartedService also takes the intent off
        // the queue.
        await(() -> answered.get() >= 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("not signed in today", shadowOf(app).getNextStartedService());

        signedInToday();
        // With today's row present the same call sets the sign-in flag and copies the user agent
        // from account_prefs into TrajectoryPrefs before the service start.
        melvenix.notifyUserState(136);
        await(() -> TrajectoryProperties.getSignIn());
        assertEquals("yzj/1.0", TrajectoryPrefs.getUserAgent());
        // peek inside await leaves the intent queued for getNextStartedService on the next line.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrajectoryLocationService.class.getName(), started.getComponent().getClassName());

        // The 153 call is checked without waiting: the logout flag and the stop request are
        // already in place when it returns.
        melvenix.notifyUserState(153);
        assertTrue(TrajectoryProperties.getLogout());
        assertEquals(TrajectoryLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void y2_signBroadcastShowsAgreementThenWorkDialog_kickLogoutLogsOut() throws Exception {
        Activity activity = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        // not enabled on the server: nothing shows
        lbm.sendBroadcast(new Intent(SignSuccessReceiver.ACTION_DAILY_ATTEND_COMPLETED).putExtra(SignSuccessReceiver.EXTRA_DA_WORK_TYPE, "START"));
        await(() -> answered.get() >= 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // With u1 enabled the same broadcast shows the agreement dialog; clicking agree records
        // consent and leaves a second, work dialog as the latest.
        TrajectoryEndpoints.ENABLED.add("u1");
        lbm.sendBroadcast(new Intent(SignSuccessReceiver.ACTION_DAILY_ATTEND_COMPLETED).putExtra(SignSuccessReceiver.EXTRA_DA_WORK_TYPE, "START"));
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog agree = ShadowDialog.getLatestDialog();
        agree.findViewById(R.id.tv_agree).performClick();
        assertTrue(TrajectoryPrefs.getAgreement());
        Dialog work = ShadowDialog.getLatestDialog();
        assertTrue(work.isShowing());
        // Starting work sets the sign-in flag, starts TrajectoryLocationService and opens the
        // battery AlertDialog, all before the click returns.
        work.findViewById(R.id.tv_start_work).performClick();
        assertTrue(TrajectoryProperties.getSignIn());
        assertEquals(TrajectoryLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue("battery dialog", ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The kick-logout broadcast goes through the local broadcast manager; idling the looper
        // lets its receiver set the logout flag and stop the service.
        lbm.sendBroadcast(new Intent(SignSuccessReceiver.ACTION_KICK_LOGOUT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TrajectoryProperties.getLogout());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void y3_serviceArmsHalfHourAlarm_wakeUpTakesFixAndRearms() throws Exception {
        TrajectoryEndpoints.ENABLED.add("u1");
        // The sign-in flag is set directly, so the service starts tracking without the login flow.
        TrajectoryProperties.setDoSignInAction();
        long now = System.currentTimeMillis();
        Robolectric.buildService(TrajectoryLocationService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The first alarm is due half an hour after start; 5 s of slack covers the time spent
        // building the service.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 30 * 60 * 1000)) < 5000);
        // The PendingIntent's saved intent shows the alarm is aimed at TrajectoryWakeUpReceiver.
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TrajectoryWakeUpReceiver.class.getName(), wake.getComponent().getClassName());
        // Starting the service also takes an immediate fix, uploaded as type 1.
        await(() -> uploaded(1) != null);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TrajectoryLocationService.class);
        // Robolectric's ActivityManager lists no running services by default, so the location
        // service is registered as running before the alarm is fired by hand.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        alarm.operation.send();
        await(() -> uploaded(3) != null);
        // The alarm re-armed by the wake-up carries EXTRA_ID 2; getIntExtra's default of 0 would
        // show a missing extra.
        assertEquals(2, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra(TrajectoryWakeUpReceiver.EXTRA_ID, 0));
    }

    @Test
    public void y3_quietHoursStopTracking() throws Exception {
        TrajectoryProperties.setDoSignInAction();
        TimeZone zone = TimeZone.getDefault();
        // 04:30 falls in the pause; the 10:30 zone from setUp is saved first and restored in
        // finally.
        TimeZone.setDefault(zoneWhereItIs(4, 30));
        try {
            // Started inside the pause, the service stops itself, clears the sign-in flag and arms
            // no alarm.
            TrajectoryLocationService service = Robolectric.buildService(TrajectoryLocationService.class).create().startCommand(0, 1).get();
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertFalse(TrajectoryProperties.getSignIn());
            assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void y3_timeTickCatchesUpHalfHourFixes() throws Exception {
        TrajectoryEndpoints.ENABLED.add("u1");
        // The login flag rather than the sign-in flag, with a first sign time 31 minutes back, so
        // one half-hour mark has passed without a fix.
        TrajectoryProperties.setDoLoginAction();
        long first = System.currentTimeMillis() - 31 * 60 * 1000;
        TrajectoryProperties.setFirstSignTime(first);
        // Creating DateTimeChangeService registers its listener; the tick is then sent as a global
        // broadcast.
        Robolectric.buildService(DateTimeChangeService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await(() -> uploaded(3) != null);
        // The caught-up fix is stamped at the missed mark, first plus 30 minutes, not at the tick:
        // a first sign at 09:59 gives a row for 10:29 sent at 10:30.
        assertEquals(DateUtils.getDate2String(first + 30 * 60 * 1000), uploaded(3).get("time").getAsString());
    }

    @Test
    public void y4_fixIsGeocodedStoredUploadedAndDeleted_rejectedUploadKeepsRows() throws Exception {
        // Fine-location permission plus an enabled GPS provider let the request register with
        // LocationManager and receive the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());

        // refused by the server (tracking not enabled): the row stays
        TrajectoryManager.getInstance().locationOnce(app, 1, System.currentTimeMillis());
        await(() -> !storedRows().isEmpty());
        shadowOf(lm).simulateLocation(fix);
        // After the refused reply and 300 ms more, the row is still stored and UPLOADS is empty,
        // so a refusal neither deletes nor records anything.
        await(() -> answered.get() >= 1);
        Thread.sleep(300);
        assertEquals(1, storedRows().size());
        assertTrue(TrajectoryEndpoints.UPLOADS.isEmpty());

        TrajectoryEndpoints.ENABLED.add("u1");
        // A second, type 3 request adds a second row; after the fix both rows, the earlier refused
        // one included, reach the server.
        TrajectoryManager.getInstance().locationOnce(app, 3, System.currentTimeMillis());
        await(() -> storedRows().size() == 2);
        shadowOf(lm).simulateLocation(fix);
        await(() -> TrajectoryEndpoints.UPLOADS.size() == 2);
        JsonObject row = uploaded(3);
        // Longitude comes from the simulated fix, the address is the fixed failure text, fisexc is
        // true and username comes from account_prefs.
        assertEquals(121.47, row.get("longitude").getAsDouble(), 1e-9);
        assertEquals("高德定位获取地址失败", row.get("address").getAsString());
        assertTrue(row.get("fisexc").getAsBoolean());
        assertEquals("zhang", row.get("username").getAsString());
        // Accepted rows are deleted afterwards, so the table ends empty.
        await(() -> storedRows().isEmpty());
    }

    @Test
    public void y4_repeatedRequestsHoldOneClient_overlappingUploadsDeleteOnlyTheirOwnRows() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Ignores results; it serves only to check listener registration.
        YZJLocationListener none = new YZJLocationListener() {
            public void onReceiveLocation(long line, YZJLocation location) {
            }

            public void onError(long time, long line, int code, LocationErrorType type, String reason) {
            }
        };
        // Two requests under different ids share one LocationManager listener, and stopLocation
        // removes it.
        AmapLocationManager.getInstance().requestLocation(none, 1);
        AmapLocationManager.getInstance().requestLocation(none, 2);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        AmapLocationManager.getInstance().stopLocation();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        // the first upload is answered (taken) once the second has come in (refused)
        java.util.concurrent.CountDownLatch second = new java.util.concurrent.CountDownLatch(1);
        // Replaces the setUp server for this test: the first request blocks on the latch until the
        // second arrives, then answers success true while the second answers false.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/uploadLocationData", ex -> {
            // answered starts at 0 in each test instance, so only the first request sees 1.
            boolean first = answered.incrementAndGet() == 1;
            try {
                if (first) second.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            // The second request opens the latch and so releases the first; a further countDown
            // from the first has no effect.
            second.countDown();
            byte[] body = ("{\"success\":" + first + ",\"msg\":\"\"}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A cached pool lets the blocked first handler and the second run at once; on a single
        // thread the second would queue behind the first.
        slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        slow.start();
        try {
            AppConfig.ip = "127.0.0.1:" + slow.getAddress().getPort();
            // The same entity is inserted twice; the second insert returns a new id, kept for the
            // final check.
            TrajectoryEntity row = new TrajectoryEntity();
            row.openid = "u1";
            row.eid = "e1";
            DbUtils.getInstance().getDB().getTrajectoryDao().insert(row);
            TrajectoryManager.getInstance().uploadLocationData("u1", "e1", "zhang");
            // Waiting until the first request has reached the server before the second insert
            // keeps that row out of the first upload.
            await(() -> answered.get() == 1);
            long kept = DbUtils.getInstance().getDB().getTrajectoryDao().insert(row);
            TrajectoryManager.getInstance().uploadLocationData("u1", "e1", "zhang");
            // The accepted first reply deletes only the row it sent, so kept survives even though
            // the second upload, which also carried it, was refused.
            await(() -> storedRows().size() < 2);
            assertEquals(kept, storedRows().get(0).getId());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void y7_autostartScreenMissingOpensSettingsFromAService() {
        // checkActivities(true) makes startActivity throw for intents nothing resolves, so only
        // the Settings intent registered below can start.
        shadowOf(app).checkActivities(true);
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
        MobileInfoUtils.jumpStartInterface(app);
        // The queue is drained and the last intent started is the one checked.
        Intent started = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).peekNextStartedActivity() != null) started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, started.getAction());
    }

    @Test
    public void y5_logIsWrittenAndMailedWhenServerAsks() throws Exception {
        // An in-process SMTP server on a free port with authentication off; trajectory.smtp points
        // the log mailer at it.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort())
                .withConfiguration(new GreenMailConfiguration().withDisabledAuthentication());
        mail.start();
        System.setProperty("trajectory.smtp", "127.0.0.1:" + mail.getSmtp().getPort());
        try {
            // A marker line is logged before the upload so it can be found in the mailed file.
            LogUtils.getInstance().d("marker-y5");
            TrajectoryEndpoints.ENABLED.add("u1");
            // LOG_REQUESTS makes the server's reply to u1's upload ask for the log, which is then
            // mailed.
            TrajectoryEndpoints.LOG_REQUESTS.add("u1");
            TrajectoryManager.getInstance().locationOnce(app, 1, System.currentTimeMillis());
            await(() -> mail.getReceivedMessages().length == 1);
            MimeMessage message = mail.getReceivedMessages()[0];
            // The subject is the user name followed by fixed text, and the second body part is a
            // zip of log files.
            assertEquals("zhang日志", message.getSubject());
            ZipInputStream zip = new ZipInputStream(((Multipart) message.getContent()).getBodyPart(1).getInputStream());
            String log = null;
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = zip.read(buf)) > 0; ) out.write(buf, 0, n);
                // Only the entry named after the user and today's date is kept as UTF-8 text;
                // other entries are read and discarded.
                if (e.getName().equals("zhang_" + DateUtils.getCurrentDateString() + ".log")) log = out.toString("UTF-8");
            }
            assertTrue(log.contains("marker-y5"));
        } finally {
            // finally stops the mail server and clears the property so later tests send no mail.
            mail.stop();
            System.clearProperty("trajectory.smtp");
        }
    }

    @Test
    public void y6_watchersRecordNetworkAndCalls_fixDuringCallIsMarkedInvalid() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // onLost is fed to every registered callback directly, so NetUtils records a disconnect
        // without a real network change.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        assertTrue(NetUtils.getNetState(app).endsWith("当前网络已经断开连接"));

        // Creating TempListenService registers its call watcher; the outgoing-call broadcast then
        // sets the call flag.
        Robolectric.buildService(TempListenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TrajectoryPrefs.getCallPhone());

        TrajectoryEndpoints.ENABLED.add("u1");
        // A type 3 fix taken while the call flag is set is uploaded with fisexc false and a reason
        // naming the call.
        TrajectoryManager.getInstance().locationOnce(app, 3, System.currentTimeMillis());
        await(() -> uploaded(3) != null);
        assertFalse(uploaded(3).get("fisexc").getAsBoolean());
        assertTrue(uploaded(3).get("reason").getAsString().contains("拨打电话中"));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting CALL_STATE_IDLE through the TelephonyManager shadow clears the flag once the
        // looper has run.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TrajectoryPrefs.getCallPhone());
    }

    @Test
    public void y7_batteryDialogOpensSettingsOnce() {
        Activity activity = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        MobileInfoUtils.doShowBatOptimizeDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens app details settings with data package:<name>, so the
        // scheme-specific part is the package name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());

        // A second call shows no new dialog, so the latest AlertDialog is still the first.
        MobileInfoUtils.doShowBatOptimizeDialog(activity);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
