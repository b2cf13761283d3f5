/*
 * Edits one line of a robot's text and returns it to the calling screen through the activity
 * result. The start helpers put the current text under TEXT and, for an existing robot, the model
 * under CTO_MODEL. On save, the trimmed text is returned at once when there is no model. Otherwise
 * update sends it to the server first, and the screen finishes only when that request succeeds.
 * Subclasses change getTitleRes and update to edit another field.
 */
package com.galvonex.robot.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galvonex.meeting.common.request.RequestCallback;
import com.galvonex.meeting.common.request.StringRequestCallback;
import com.galvonex.robot.request.RobotRequests;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.melvenix.android.ui.SwipeBackActivity;
import com.tellhow.yzj.R;

/**
 * Edits a robot's name. For a robot being created the text just goes back to the caller; for an
 * existing robot (CTO_MODEL) the server saves it first. The result carries the text under TEXT.
 */
public class EditNameActivity extends SwipeBackActivity {
    public static final int REQUEST_CODE = 101;
    /**
     * The same key carries the starting text in and the saved text back out.
     */
    public static final String TEXT = "TEXT";

    private EditText editText;

    public static void startForCreate(Activity activity, String name) {
        start(activity, EditNameActivity.class, REQUEST_CODE, name, null);
    }

    public static void startForEdit(Activity activity, RobotCtoModel model, String groupId) {
        start(activity, EditNameActivity.class, REQUEST_CODE, model.getRobotName(), model);
    }

    /**
     * Shared by the subclass's start helpers; for a new robot the model is null, so CTO_MODEL
     * holds null and save takes the no-server path.
     */
    static void start(Activity activity, Class<?> editor, int requestCode, String text, RobotCtoModel model) {
        Intent it = new Intent(activity, editor);
        it.putExtra(TEXT, text);
        it.putExtra("CTO_MODEL", model);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_edit);
        initStatusBar(this);
        editText = (EditText) findViewById(R.id.act_group_robot_edit_text);
        // Shows the text passed in by start; a null extra leaves the box empty.
        editText.setText(getIntent().getStringExtra(TEXT));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // getTitleRes may be overridden, so a subclass sets its own title here.
        titleBar.setTopTitle(getTitleRes());
        titleBar.setRightBtnText(R.string.group_robot_edit_save);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Trimmed before saving, so "  Bot " is saved as "Bot"; an empty string is accepted too.
        final String text = editText.getText().toString().trim();
        RobotCtoModel model = (RobotCtoModel) getIntent().getSerializableExtra("CTO_MODEL");
        // No model means a robot still being created: the text only goes back to the caller.
        if (model == null) {
            finishWithText(text);
            return;
        }
        // The screen stays open until the server accepts the change; finishWithText runs only in
        // onSuccess.
        update(model.getRobotId(), text, new StringRequestCallback() {
            @Override
            protected void onSuccess(String result) {
                finishWithText(text);
            }
        });
    }

    private void finishWithText(String text) {
        setResult(RESULT_OK, new Intent().putExtra(TEXT, text));
        finish();
    }

    /**
     * Overridable hooks: the title and the request used for an existing robot.
     */
    protected int getTitleRes() {
        return R.string.group_robot_edit_name;
    }

    protected void update(String robotId, String text, RequestCallback callback) {
        RobotRequests.updateRobotName(robotId, text, callback);
    }
}
