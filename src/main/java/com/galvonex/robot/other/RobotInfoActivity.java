/*
 * Shows one group robot's avatar, name, creator and description, and offers a settings button when
 * the caller allows editing. start passes the robot model, group id and edit flag as extras.
 * initData fills the screen at once from the passed model. It then hands the model and group id to
 * a RobotInfoViewModel and asks it to refresh from the server, redrawing whenever the view model
 * publishes a new model. Results from the settings screen go to the view model, which either
 * publishes an updated model or signals this screen to finish.
 */
package com.galvonex.robot.other;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ClipboardUtils;
import com.tellhow.yzj.R;
import com.galvonex.robot.detail.RobotSettingActivity;
import com.galvonex.robot.request.bean.RobotCtoModel;

/**
 * 机器人信息界面
 *
 */

public class RobotInfoActivity extends SwipeBackActivity {


    private ImageView avatarView;
    private TextView nameView;
    private TextView creatorView;
    private TextView descView;
    /**
     * Holds the robot and group id used by the settings button, so that button sees the latest
     * refreshed model.
     */
    private RobotInfoViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_info);
        initStatusBar(this);
        // Views must be found before initData, because initData calls bindData at once.
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The view model decides what the settings result means, so results are forwarded here
        // without checks.
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        viewModel = RobotInfoViewModel.obtain(this);
        String groupId = getIntent().getStringExtra("GROUP_ID");

        // bindData reads fields from this model straight away, so callers must always pass a
        // non-null model.
        RobotCtoModel robot = (RobotCtoModel) getIntent().getSerializableExtra("CTO_MODEL");

        viewModel.init(robot, groupId);

        viewModel.getRobotModelData().observe(this, new Observer<RobotCtoModel>() {
            @Override
            public void onChanged(RobotCtoModel ctoModel) {
                bindData(ctoModel);
            }
        });

        // Any value posted here closes the screen, whatever the Boolean holds.
        viewModel.getFinishData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                finish();
            }
        });


        // Binds the intent's copy first so the screen is filled before refresh returns newer data.
        bindData(robot);

        viewModel.refresh();
    }

    private void bindData(RobotCtoModel robot) {

        nameView.setText(robot.getRobotName());
        // The creator name comes from the local person store; an unknown creator shows the format
        // with an empty name.
        creatorView.setText(ClipboardUtils.formatString(R.string.group_robot_info_format_creator, viewModel.getUserName(robot.createUserId)));

        descView.setText(robot.getRobotDesc());

        ImageLoader.display(this, RobotCtoModel.formatRealImgUrl(robot.getRobotImg()), avatarView);

    }

    /**
     * The extra keys here must match those read in initData and initTitle.
     */
    public static void start(Context context, RobotCtoModel info, String groupId, boolean canEdit) {
        Intent intent = new Intent(context, RobotInfoActivity.class);
        intent.putExtra("CTO_MODEL", info);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("CAN_EDIT", canEdit);

        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTopTitle(R.string.group_robot_info_title);

        // With no "CAN_EDIT" extra the flag is false and no settings button is added.
        boolean canEdit = getIntent().getBooleanExtra("CAN_EDIT", false);
        if (canEdit) {
            titleBar.setRightBtnText(R.string.group_robot_setting);
            titleBar.setTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request code 12345 must equal the one
                    // RobotInfoViewModel.onActivityResult checks, or the edit result is ignored.
                    RobotSettingActivity.startForResult(RobotInfoActivity.this, viewModel.getRobotModel(), viewModel.getGroupId(), 12345);
                }
            });
        }
    }

    private void initView() {
        avatarView = (ImageView) findViewById(R.id.act_group_robot_info_avatar);
        nameView = (TextView) findViewById(R.id.act_group_robot_info_name);
        creatorView = (TextView) findViewById(R.id.act_group_robot_info_creator);
        descView = (TextView) findViewById(R.id.act_group_robot_info_desc);
    }
}
