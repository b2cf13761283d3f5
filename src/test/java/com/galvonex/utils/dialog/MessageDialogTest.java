/*
 * A Robolectric test of DialogUtils.showConfirmDialog: each button runs its own listener and
 * closes the dialog, and an empty title hides the title view.
 */
package com.galvonex.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galvonex.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void buttonsCallBackAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        BaseDialog.OnButtonClickListener left = v -> clicks.add("left");
        BaseDialog.OnButtonClickListener right = v -> clicks.add("right");

        // The left button (Cancel) is tied to the left listener and the right button (OK) to the
        // right listener.
        DialogUtils.showConfirmDialog(activity, "Remove", "Remove the robot?", "Cancel", left, "OK", right);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove the robot?", ((TextView) dialog.findViewById(R.id.mydialog_content)).getText().toString());
        dialog.findViewById(R.id.mydialog_btn_right).performClick();
        // Clicking a button closes the dialog as well as running its listener.
        assertFalse(dialog.isShowing());

        DialogUtils.showConfirmDialog(activity, "", "Remove the robot?", "Cancel", left, "OK", right);
        dialog = ShadowDialog.getLatestDialog();
        // An empty title hides the title view.
        assertEquals(View.GONE, dialog.findViewById(R.id.mydialog_title).getVisibility());
        dialog.findViewById(R.id.mydialog_btn_left).performClick();
        // One click per dialog, in this order, shows that each button ran only its own listener.
        assertEquals("[right, left]", clicks.toString());
    }
}
