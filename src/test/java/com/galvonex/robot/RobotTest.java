/*
 * Walks the group robot screens against a StubServer that keeps robots per group. The intro,
 * create, done, info and settings activities are built with Robolectric and driven by clicks. Each
 * is checked through its views, the intents it starts or returns, the server's records and the
 * local GroupRobot table. Helpers open the editor and image-picker sub-screens and feed their
 * results back, since Robolectric only records started activities. Server work is awaited by
 * pumping the main looper through TestServer.idleUntil.
 */
package com.galvonex.robot;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvonex.TestServer;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.meeting.common.request.RequestCallback;
import com.galvonex.meeting.common.request.StringRequestCallback;
import com.galvonex.robot.create.RobotCreateActivity;
import com.galvonex.robot.detail.RobotSettingActivity;
import com.galvonex.robot.other.RobotDoneActivity;
import com.galvonex.robot.other.RobotInfoActivity;
import com.galvonex.robot.other.RobotPreActivity;
import com.galvonex.robot.request.RobotRequests;
import com.galvonex.robot.request.bean.RobotCreateCtoModel;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.ui.common.CommonListItem;
import com.google.gson.Gson;
import com.melvenix.android.dao.MelvenixDbHelper;
import com.tellhow.yzj.R;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteQueryBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RobotTest {
    /**
     * Every test uses this one group id, and the StubServer stores robots under it.
     */
    private static final String GROUP = "group-1";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(new File("stubs/server/files"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup runs the activity through create, start and resume, so its views exist before the test
     * touches them.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Clicks the first view whose text contains the given string; if none matches, get(0)
        // throws an IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static String value(Activity activity, int itemId) {
        return ((CommonListItem) activity.findViewById(itemId)).getSingleHolder().getValueText();
    }

    /** Taps a name or description row, types into the editor it opens and saves; the result goes back. */
    private static void edit(Activity screen, int itemId, String text) throws Exception {
        screen.findViewById(itemId).performClick();
        // The row's click starts the editor; the editor's class is read from the recorded intent,
        // so one helper serves both the name and description rows.
        Intent request = shadowOf(screen).getNextStartedActivity();
        // Class.forName loads the class named by the intent, and asSubclass checks that it is an
        // Activity.
        final Activity editor = start(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request);
        ((EditText) editor.findViewById(R.id.act_group_robot_edit_text)).setText(text);
        clickText(editor, "Save");
        // Waits for the editor to close, pumping the looper so that any reply it awaits can
        // arrive.
        TestServer.idleUntil(editor::isFinishing);
        // Hands the editor's result code and data back to the screen as if the editor had
        // returned, which is how the edited text reaches it.
        shadowOf(screen).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Taps the avatar and picks a picture. */
    private static byte[] pickAvatar(Activity screen) throws Exception {
        screen.findViewById(R.id.act_group_robot_avatar).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        // The avatar click must open a GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File picture = new File(screen.getCacheDir(), "picked.png");
        // Copies a bundled drawable in as the picked file; Files.copy throws if picked.png already
        // exists in the cache dir.
        Files.copy(new File("src/main/res/drawable-xhdpi/common_img_people.png").toPath(), picture.toPath());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Returns the picked bytes so the caller can compare them with what the server later
        // serves.
        return Files.readAllBytes(picture.toPath());
    }

    /**
     * Creates a robot through RobotRequests directly rather than through the UI, then turns the
     * server's stored map into a RobotCtoModel by a Gson round trip.
     */
    private RobotCtoModel createOnServer() throws Exception {
        final boolean[] done = {false};
        RobotRequests.createGroupRobot(GROUP, "Ann", null, "Posts build results", new RequestCallback<RobotCreateCtoModel>() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        TestServer.idleUntil(() -> done[0]);
        Gson gson = new Gson();
        // Relies on this being the group's only robot, at index 0.
        return gson.fromJson(gson.toJson(server.robots(GROUP).get(0)), RobotCtoModel.class);
    }

    /** Rows the app keeps locally for the robot. */
    private static int localRobots(RobotCtoModel model) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("GroupRobot");
        // Counts rows that match both the group and the robot id, so a result of 1 means the app
        // has saved this robot.
        try (Cursor cursor = builder.query(MelvenixDbHelper.get().getWritableDatabase(), null, "groupId = ? AND robotId = ?",
                new String[]{GROUP, model.getRobotId()}, null, null, null)) {
            return cursor.getCount();
        } catch (android.database.sqlite.SQLiteException e) {
            // The app makes the table on its first save, which may not have run yet.
            return 0;
        }
    }

    private RobotSettingActivity openSettings(final RobotCtoModel model) throws Exception {
        final RobotSettingActivity settings = start(RobotSettingActivity.class,
                new Intent().putExtra("CTO_MODEL", model).putExtra("GROUP_ID", GROUP));
        // Waits until the robot has a row in the local table, which the removal test later expects
        // to see dropped.
        TestServer.idleUntil(() -> localRobots(model) == 1);
        return settings;
    }

    @Test
    public void introOpensCreateForTheGroup() {
        RobotPreActivity pre = start(RobotPreActivity.class, new Intent().putExtra("GROUP_ID", GROUP).putExtra("GROUP_NAME", "Builds"));
        // Submitting on the intro must start create and finish the intro; the group name extra is
        // then carried into create's group name row.
        pre.findViewById(R.id.act_group_robot_pre_submit).performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(RobotCreateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pre.isFinishing());
        assertEquals("Builds", value(start(RobotCreateActivity.class, next), R.id.act_group_robot_create_cli_group_name));
    }

    @Test
    public void createSendsTheRobotAndOpensDone() throws Exception {
        RobotCreateActivity create = start(RobotCreateActivity.class, new Intent().putExtra("GROUP_ID", GROUP).putExtra("GROUP_NAME", "Builds"));
        edit(create, R.id.act_group_robot_name, "Ann");
        edit(create, R.id.act_group_robot_desc, "Posts build results");
        // Name and description are set through their editors, and the avatar through the picker,
        // before submitting.
        byte[] avatar = pickAvatar(create);
        assertEquals("Ann", value(create, R.id.act_group_robot_name));

        create.findViewById(R.id.act_group_robot_submit).performClick();
        // Submit sends a create request to the server, and the done screen starts only after the
        // reply, so the test waits for the next started activity.
        TestServer.idleUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent done = shadowOf(create).getNextStartedActivity();
        Map<String, Object> robot = server.robots(GROUP).get(0);
        assertEquals(RobotDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("Ann", done.getStringExtra("NAME"));
        // Done receives the full webhook from the server's record, and the avatar the server
        // serves must equal the picked bytes.
        assertEquals(robot.get("fullWebhook"), done.getStringExtra("WEBHOOK"));
        assertEquals("Posts build results", robot.get("robotDesc"));
        assertArrayEquals(avatar, new URL(RobotCtoModel.formatRealImgUrl((String) robot.get("robotImg"))).openStream().readAllBytes());
        assertTrue(create.isFinishing());
    }

    @Test
    public void createRefusesEmptyNameOrDescription() throws Exception {
        RobotCreateActivity create = start(RobotCreateActivity.class, new Intent().putExtra("GROUP_ID", GROUP));
        // With nothing filled in, the name is checked first; once a name is set, the description
        // check fires. Neither submit sends anything or opens another screen.
        create.findViewById(R.id.act_group_robot_submit).performClick();
        // The looper runs first so any posted work, such as the toast, is done before the latest
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter the robot's name", ShadowToast.getTextOfLatestToast());

        edit(create, R.id.act_group_robot_name, "Ann");
        create.findViewById(R.id.act_group_robot_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter the robot's description", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());
        assertTrue(server.robots(GROUP).isEmpty());
    }

    @Test
    public void doneShowsNameAndWebhookCopiesAndGoesBackToChat() {
        RobotDoneActivity done = start(RobotDoneActivity.class, new Intent().putExtra("NAME", "Ann").putExtra("WEBHOOK", "http://hook/1"));
        TextView name = (TextView) done.findViewById(R.id.act_group_robot_done_name);
        Spanned text = (Spanned) name.getText();
        // The name text is spanned, and its first TextAppearanceSpan must cover exactly the
        // characters Ann.
        TextAppearanceSpan span = text.getSpans(0, text.length(), TextAppearanceSpan.class)[0];
        assertEquals("Ann", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        assertEquals("http://hook/1", ((TextView) done.findViewById(R.id.act_group_robot_done_wh)).getText().toString());

        // Copy must put the webhook on the clipboard as the first item of the primary clip.
        done.findViewById(R.id.act_group_robot_done_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) done.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://hook/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        done.findViewById(R.id.act_group_robot_done_back_chat).performClick();
        Intent chat = shadowOf(done).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Going back to chat must start ChatActivity with CLEAR_TOP set and close the done screen.
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(done.isFinishing());
    }

    @Test
    public void infoShowsTheServerCopyAndOpensSettingsWhenEditable() throws Exception {
        RobotCtoModel model = createOnServer();
        // The local model's name is changed so the test can see info replace it with the server's
        // copy, Ann.
        model.setRobotName("Old name");
        RobotInfoActivity info = start(RobotInfoActivity.class,
                new Intent().putExtra("CTO_MODEL", model).putExtra("GROUP_ID", GROUP).putExtra("CAN_EDIT", true));
        TextView name = (TextView) info.findViewById(R.id.act_group_robot_info_name);
        TestServer.idleUntil(() -> name.getText().toString().equals("Ann"));
        assertEquals("Posts build results", ((TextView) info.findViewById(R.id.act_group_robot_info_desc)).getText().toString());

        clickText(info, "Settings");
        Intent settings = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(RobotSettingActivity.class.getName(), settings.getComponent().getClassName());
        // A settings result carrying REMOVE true makes info finish.
        shadowOf(info).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("REMOVE", true));
        assertTrue(info.isFinishing());

        RobotInfoActivity readOnly = start(RobotInfoActivity.class,
                new Intent().putExtra("CTO_MODEL", model).putExtra("GROUP_ID", GROUP).putExtra("CAN_EDIT", false));
        // Without CAN_EDIT, no view shows the Settings text.
        ArrayList<View> found = new ArrayList<>();
        readOnly.getWindow().getDecorView().findViewsWithText(found, "Settings", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());
    }

    @Test
    public void settingsEditNameAvatarAndEnableOnTheServer() throws Exception {
        final RobotSettingActivity settings = openSettings(createOnServer());
        final Map<String, Object> robot = server.robots(GROUP).get(0);
        SwitchCompat status = (SwitchCompat) settings.findViewById(R.id.act_group_robot_setting_sc_status);
        // New robots start enabled; turning the switch off must reach the server as status 0 and
        // change the tip text.
        assertTrue(status.isChecked());
        status.performClick();
        TestServer.idleUntil(() -> Integer.valueOf(0).equals(robot.get("status")));
        assertEquals("Disabled", ((TextView) settings.findViewById(R.id.act_group_robot_setting_status_tip)).getText().toString());

        edit(settings, R.id.act_group_robot_name, "Bob");
        assertEquals("Bob", robot.get("robotName"));
        assertEquals("Bob", value(settings, R.id.act_group_robot_name));
        // The description row's "not set" mark follows the edited description both ways.
        edit(settings, R.id.act_group_robot_desc, "");
        // The value is compared with the resource string, so a change to that string does not
        // break the test.
        assertEquals(settings.getString(R.string.group_robot_create_name_none), value(settings, R.id.act_group_robot_desc));
        edit(settings, R.id.act_group_robot_desc, "Posts nightly");
        assertEquals("", value(settings, R.id.act_group_robot_desc));
        assertEquals("Posts nightly", robot.get("robotDesc"));

        byte[] avatar = pickAvatar(settings);
        // The avatar upload finishes later, so the test waits until the server records an image.
        TestServer.idleUntil(() -> robot.get("robotImg") != null);
        assertArrayEquals(avatar, new URL(RobotCtoModel.formatRealImgUrl((String) robot.get("robotImg"))).openStream().readAllBytes());

        // Settings uses the done screen's copy button id, and the button must copy the server's
        // full webhook.
        settings.findViewById(R.id.act_group_robot_done_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(robot.get("fullWebhook"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        settings.finish();
        // Finishing settings returns the edited model, named Bob and disabled, with REMOVE false;
        // REMOVE is read with a default of true, so a missing extra fails the test.
        RobotCtoModel back = (RobotCtoModel) shadowOf(settings).getResultIntent().getSerializableExtra("CTO_MODEL");
        assertEquals("Bob", back.getRobotName());
        assertFalse(back.isEnable());
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra("REMOVE", true));
    }

    @Test
    public void enableSwitchRevertsWhenTheServerRefuses() throws Exception {
        RobotCtoModel model = createOnServer();
        final RobotSettingActivity settings = openSettings(model);
        final boolean[] removed = {false};
        // Deleting the robot on the server behind the screen makes its next status change fail.
        RobotRequests.deleteGroupRobot(model.getRobotId(), GROUP, new StringRequestCallback() {
            @Override
            public void onFinish() {
                removed[0] = true;
            }
        });
        TestServer.idleUntil(() -> removed[0]);

        final SwitchCompat status = (SwitchCompat) settings.findViewById(R.id.act_group_robot_setting_sc_status);
        status.performClick();
        // The switch flips at once, before the reply arrives; the refusal must then turn it back
        // on and restore the Enabled tip.
        assertFalse(status.isChecked());
        TestServer.idleUntil(status::isChecked);
        assertEquals("Enabled", ((TextView) settings.findViewById(R.id.act_group_robot_setting_status_tip)).getText().toString());
    }

    @Test
    public void removeAsksFirstThenDeletesOnServerAndLocally() throws Exception {
        final RobotCtoModel model = createOnServer();
        final RobotSettingActivity settings = openSettings(model);
        settings.findViewById(R.id.act_group_robot_setting_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The left dialog button backs out: after a short wait, nothing is deleted and settings
        // stays open.
        confirm.findViewById(com.galvonex.common.ui.R.id.mydialog_btn_left).performClick();
        // The sleep gives any request sent by mistake time to reach the server before the count is
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.robots(GROUP).size());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.act_group_robot_setting_remove).performClick();
        // The right button confirms: the server loses the robot, settings finishes with REMOVE
        // true, and the local row is dropped.
        ShadowDialog.getLatestDialog().findViewById(com.galvonex.common.ui.R.id.mydialog_btn_right).performClick();
        TestServer.idleUntil(settings::isFinishing);
        assertTrue(server.robots(GROUP).isEmpty());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("REMOVE", false));
        TestServer.idleUntil(() -> localRobots(model) == 0);
    }
}
