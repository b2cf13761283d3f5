/*
 * Robolectric tests of FullScreenInputActivity: emoji and @-mention insertion, sending the text
 * with the mentioned ids as a result, the length limit, a draft kept per group, and text surviving
 * a recreate. runUntil moves the main looper's clock forward in steps, because closing the screen
 * waits for an animation.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galvonex.TestServer;
import com.galvonex.group.at.AtMemberActivity;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.ui.view.emotion.EmotionPackageViewPager;
import com.tellhow.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenInputActivityTest {

    /**
     * Every screen is built from the Robolectric application, so createIntent gets a real Context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private FullScreenInputActivity open(String groupId, int groupType) {
        Intent intent = FullScreenInputActivity.createIntent(app, groupId, groupType, "Say something");
        return Robolectric.buildActivity(FullScreenInputActivity.class, intent).setup().get();
    }

    /** Runs the main looper, its clock included (the close animation takes 300 ms), until done holds. */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms, about 10 s of looper time; the short real sleep gives
        // background work time to post its results.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked once more, so running out of rounds fails with the condition still false.
        assertTrue(done.call());
    }

    @Test
    public void emojiAndMentionsAreSentWithTheText() throws Exception {
        StubServer server = TestServer.start(new File("stubs/server/files"));
        try {
            FullScreenInputActivity input = open("g1", 2);
            EditText text = input.findViewById(R.id.et);
            text.setText("hi");
            text.setSelection(2);
            EmotionPackageViewPager pager = input.findViewById(R.id.expr_pager);
            // The pager is not laid out, so page 0 of the emoji grid is created through its
            // adapter and clicked directly.
            GridView emojis = (GridView) pager.getAdapter().instantiateItem(pager, 0);
            // The emoji goes in at the cursor, which setSelection(2) put after "hi".
            emojis.performItemClick(null, 0, 0);
            assertEquals("hi😀", text.getText().toString());

            // typing @ opens the member picker; Ann is picked
            text.append("@");
            ShadowActivity.IntentForResult picker = shadowOf(input).getNextStartedActivityForResult();
            assertEquals(AtMemberActivity.class.getName(), picker.intent.getComponent().getClassName());
            AtMemberActivity members = Robolectric.buildActivity(AtMemberActivity.class, picker.intent).setup().get();
            ListView list = members.findViewById(R.id.select_list);
            // The member list loads from the server, and the test waits for its four rows.
            TestServer.idleUntil(() -> list.getCount() == 4);
            list.setItemChecked(1, true);
            members.findViewById(R.id.select_confirm).performClick();
            // The picker's result is passed back to the input as if the picker had closed.
            shadowOf(input).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
            assertEquals("hi😀@Ann ", text.getText().toString());

            input.findViewById(R.id.v_send).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
            Intent sent = shadowOf(input).getResultIntent();
            assertEquals("hi😀@Ann ", sent.getStringExtra("text"));
            // Only the picked member's id is sent, next to the text that contains the name.
            assertArrayEquals(new String[]{"u2"}, sent.getStringArrayExtra("mention_person_ids"));
            runUntil(input::isFinishing);
        } finally {
            server.stop();
        }
    }

    @Test
    public void draftIsKeptPerGroupAndLongTextRefused() throws Exception {
        FullScreenInputActivity input = open("g2", 1);
        // Group type 1 hides the @ button, and typing @ opens no picker.
        assertEquals(View.GONE, input.findViewById(R.id.fl_at).getVisibility());
        EditText text = input.findViewById(R.id.et);
        text.setText("@");
        assertNull(shadowOf(input).getNextStartedActivityForResult());

        StringBuilder tooLong = new StringBuilder();
        // i runs from 0 to 2000, so 2001 characters, one more than the limit.
        for (int i = 0; i <= 2000; i++) {
            tooLong.append('x');
        }
        text.setText(tooLong);
        input.findViewById(R.id.v_send).performClick();
        assertEquals(input.getString(R.string.single_text_cannot_exceed_2000_chars), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        text.setText("half a thought");
        // Back saves the text as the draft for g2 and closes the screen.
        input.onBackPressed();
        runUntil(input::isFinishing);

        EditText reopened = open("g2", 1).findViewById(R.id.et);
        runUntil(() -> "half a thought".equals(reopened.getText().toString()));
        // g3 has no draft of its own, so the text is empty.
        assertEquals("", ((EditText) open("g3", 1).findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void textTypedBeforeARotationOutlivesTheStoredDraft() throws Exception {
        // The stored draft for g4 is saved before the screen opens, so the screen loads it.
        XTMessageDataHelper.saveDraft("g4", "stored");
        ActivityController<FullScreenInputActivity> screen = Robolectric.buildActivity(FullScreenInputActivity.class,
                FullScreenInputActivity.createIntent(app, "g4", 1, "")).setup();
        EditText text = screen.get().findViewById(R.id.et);
        runUntil(() -> "stored".equals(text.getText().toString()));
        text.append(" and more");
        // After recreate, the typed text must not be replaced by the stored draft when that draft
        // loads again.
        screen.recreate();
        long end = System.currentTimeMillis() + 500;
        runUntil(() -> System.currentTimeMillis() > end);
        assertEquals("stored and more", ((EditText) screen.get().findViewById(R.id.et)).getText().toString());
    }
}
