/*
 * Screen for creating a group robot: it reads the group id and name from its launch intent, passes
 * the submit tap to RobotCreateViewModel, and reacts to that view model's LiveData. Image and name
 * changes update the avatar and the name row. A created model shows a success toast, opens
 * RobotDoneActivity with the entered name and the result's webhook, and then closes this screen.
 * The view model must exist before any listener or observer is set up, because all of them call
 * it.
 */
package com.galvonex.robot.create;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ToastUtils;
import com.tellhow.yzj.R;
import com.galvonex.robot.abs.AbsRobotActivity;
import com.galvonex.robot.abs.AbsRobotViewModel;
import com.galvonex.robot.edit.EditDescActivity;
import com.galvonex.robot.edit.EditNameActivity;
import com.galvonex.robot.other.RobotDoneActivity;
import com.galvonex.robot.request.bean.RobotCreateCtoModel;
import com.galvonex.ui.common.CommonListItem;

import java.io.File;

public class RobotCreateActivity extends AbsRobotActivity {
    private RobotCreateViewModel viewModel;
    private String groupId;

    /**
     * The group id is kept in a field because the submit listener reads it when tapped. GROUP_NAME
     * is only displayed and never stored.
     */
    private void initViews() {
        groupId = getIntent().getStringExtra("GROUP_ID");
        findViewById(R.id.act_group_robot_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.submit(groupId);
            }
        });
        CommonListItem cliGroupName = (CommonListItem) findViewById(R.id.act_group_robot_create_cli_group_name);
        cliGroupName.getSingleHolder().setValueText(getIntent().getStringExtra("GROUP_NAME"));
    }

    private void observeViewModel() {
        viewModel.getImageFile().observe(this, new Observer<File>() {
            @Override
            public void onChanged(@Nullable File file) {
                ImageLoader.loadWithPlaceholder(RobotCreateActivity.this, file.getPath(), avatarView, R.drawable.common_img_people, true);
            }
        });
        viewModel.getNameLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String name) {
                nameItem.getSingleHolder().setValueText(name);
            }
        });
        viewModel.getCreatedModel().observe(this, new Observer<RobotCreateCtoModel>() {
            @Override
            public void onChanged(@Nullable RobotCreateCtoModel model) {
                ToastUtils.showToast(RobotCreateActivity.this, R.string.group_robot_create_success);
                // The name passed on is read back from the name row, which the name observer keeps
                // in step with the view model.
                RobotDoneActivity.start(RobotCreateActivity.this, nameItem.getSingleHolder().getValueText(), model.getFullWebhook());
                finish();
            }
        });
    }

    /**
     * Uses the same extra keys that initViews reads back.
     */
    public static void start(Context context, String groupId, String groupName) {
        Intent it = new Intent(context, RobotCreateActivity.class);
        it.putExtra("GROUP_ID", groupId);
        it.putExtra("GROUP_NAME", groupName);
        context.startActivity(it);
    }

    @Override
    public void openNameEditor() {
        // A null or empty name reaches the editor as an empty string.
        String name = getViewModel().getNameLiveData().getValue();
        EditNameActivity.startForCreate(this, TextUtils.isEmpty(name) ? "" : name);
    }

    @Override
    public void openDescEditor() {
        String desc = getViewModel().getDescLiveData().getValue();
        EditDescActivity.startForCreate(this, TextUtils.isEmpty(desc) ? "" : desc);
    }

    @Override
    public AbsRobotViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_create);
        initActionBar(this);
        // Setup runs in this order so that viewModel exists before initViews and observeViewModel
        // register callbacks that use it.
        viewModel = RobotCreateViewModel.obtain(this);
        init();
        initViews();
        observeViewModel();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTopTitle(R.string.group_robot_create_title);
    }
}
