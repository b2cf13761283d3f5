/*
 * Shared base of the robot create and settings screens. init finds the avatar, name and
 * description views, wires taps to the picture picker and the two editors, and binds the view
 * model's name, description and loading LiveData to those views. onActivityResult sends an edited
 * name or description to saveName or saveDesc. It copies a picked picture into the cache before
 * calling onAvatarSelected.
 */
package com.galvonex.robot.abs;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonex.robot.edit.EditDescActivity;
import com.galvonex.robot.edit.EditNameActivity;
import com.galvonex.ui.common.CommonListItem;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ProgressDialogManager;
import com.tellhow.yzj.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the create and settings screens: the avatar, name and description rows. A tap on a row
 * opens its editor (or the picture picker), and what comes back goes to the view model.
 */
public abstract class AbsRobotActivity extends SwipeBackActivity {
    /**
     * Must differ from the two editors' request codes, because onActivityResult checks name, then
     * description, then avatar, and the first match wins.
     */
    private static final int REQUEST_AVATAR = 103;

    /**
     * These four views are set by init and are null until it runs.
     */
    protected ImageView avatarView;
    protected CommonListItem nameItem;
    protected CommonListItem descItem;
    protected TextView descView;

    public abstract void openNameEditor();

    public abstract void openDescEditor();

    public abstract AbsRobotViewModel getViewModel();

    protected void initActionBar(Activity activity) {
        initStatusBar(activity);
    }

    /**
     * Call after setContentView, once getViewModel() has its model.
     */
    protected void init() {
        // findViewById needs the layout set first, and getViewModel must return its model before
        // the observers below are added.
        avatarView = (ImageView) findViewById(R.id.act_group_robot_avatar);
        nameItem = (CommonListItem) findViewById(R.id.act_group_robot_name);
        descItem = (CommonListItem) findViewById(R.id.act_group_robot_desc);
        descView = (TextView) findViewById(R.id.act_group_robot_desc_text);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_AVATAR);
            }
        });
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNameEditor();
            }
        });
        descItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDescEditor();
            }
        });
        // Observers are tied to this activity's lifecycle, so they stop when it is destroyed and
        // get the latest value when it becomes active again.
        getViewModel().getNameLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String name) {
                nameItem.getSingleHolder().setValueText(name);
            }
        });
        getViewModel().getDescLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String desc) {
                descView.setText(desc);
                // An empty or null description hides the text view instead of showing a blank row.
                descView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
            }
        });
        getViewModel().loading.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                // A non-null message shows the progress dialog with that text, and null dismisses
                // it.
                if (message != null) {
                    ProgressDialogManager.getInstance().show(AbsRobotActivity.this, message);
                } else {
                    ProgressDialogManager.getInstance().dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results with no data are ignored for all three requests.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == EditNameActivity.REQUEST_CODE) {
            getViewModel().saveName(data.getStringExtra(EditNameActivity.TEXT));
        } else if (requestCode == EditDescActivity.REQUEST_CODE) {
            // The description editor's text is read under EditNameActivity.TEXT, the same key used
            // for the name.
            getViewModel().saveDesc(data.getStringExtra(EditNameActivity.TEXT));
        } else if (requestCode == REQUEST_AVATAR && data.getData() != null) {
            // The picked picture is copied, as the picker's grant ends with this screen.
            File file = new File(getCacheDir(), "robot_avatar_" + System.currentTimeMillis());
            // The timestamp in the name gives each pick its own file, and nothing here deletes it
            // afterwards.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                FileUtils.copyInputStreamToFile(in, file);
            } catch (IOException e) {
                // A failed copy returns without telling the view model, and any partly written
                // file stays in the cache.
                return;
            }
            // The view model receives the cached copy, not the picker's uri.
            getViewModel().onAvatarSelected(file);
        }
    }
}
