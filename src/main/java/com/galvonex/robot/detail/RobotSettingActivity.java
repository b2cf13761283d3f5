/*
 * Settings screen for an existing robot, launched with a serialized RobotCtoModel and a group id.
 * It shows the model from the intent straight away, then asks RobotSettingViewModel to refresh
 * from the server, and redraws when the refreshed model, avatar URL or enabled flag arrives
 * through LiveData. The status switch, copy and remove controls pass their actions to the view
 * model or the clipboard. Every exit goes through finishWithResult, which hands the current model
 * and a removal flag back to the caller.
 */
package com.galvonex.robot.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ClipboardUtils;
import com.melvenix.android.util.ToastUtils;
import com.tellhow.yzj.R;
import com.galvonex.robot.config.RobotConfigHelper;
import com.galvonex.robot.abs.AbsRobotActivity;
import com.galvonex.robot.abs.AbsRobotViewModel;
import com.galvonex.robot.edit.EditDescActivity;
import com.galvonex.robot.edit.EditNameActivity;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.utils.dialog.BaseDialog;

public class RobotSettingActivity extends AbsRobotActivity {
    private SwitchCompat statusSwitch;
    private TextView statusTip;
    private TextView webhookView;

    private RobotSettingViewModel viewModel;

    /**
     * Both launchers put the two extras that loadData reads. Only this one expects a result back.
     */
    public static void startForResult(Activity activity, RobotCtoModel model, String groupId, int requestCode) {
        Intent it = new Intent(activity, RobotSettingActivity.class);
        it.putExtra("CTO_MODEL", model);
        it.putExtra("GROUP_ID", groupId);
        activity.startActivityForResult(it, requestCode);
    }

    public static void start(Context context, RobotCtoModel model, String groupId) {
        Intent it = new Intent(context, RobotSettingActivity.class);
        it.putExtra("CTO_MODEL", model);
        it.putExtra("GROUP_ID", groupId);
        context.startActivity(it);
    }

    private void observeViewModel() {
        viewModel.getEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean enable) {
                // Reached after each toggle request with the value to show: the new value on
                // success, the previous one on error. When that value differs from the switch,
                // setChecked fires the switch listener, and its setEnabled call returns early
                // because the value already matches the model.
                statusSwitch.setChecked(enable);
            }
        });
        viewModel.getRemoveLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean remove) {
                // A successful delete closes the screen with REMOVE set to true.
                finishWithResult(true);
            }
        });
        viewModel.getModelLiveData().observe(this, new Observer<RobotCtoModel>() {
            @Override
            public void onChanged(RobotCtoModel model) {
                fillView(model);
            }
        });
        viewModel.getImageLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String img) {
                ImageLoader.loadImage(RobotSettingActivity.this, RobotCtoModel.formatRealImgUrl(img), avatarView);
            }
        });
    }

    /**
     * initViews runs before fillView so the switch and webhook views are found before they are
     * filled. The intent's model is shown at once and is replaced when refresh delivers the server
     * copy.
     */
    private void loadData() {
        RobotCtoModel model = (RobotCtoModel) getIntent().getSerializableExtra("CTO_MODEL");
        String groupId = getIntent().getStringExtra("GROUP_ID");
        viewModel.setData(model, groupId);
        initViews();
        fillView(model);
        observeViewModel();
        viewModel.refresh();
    }

    private void initViews() {
        webhookView = (TextView) findViewById(R.id.act_group_robot_done_wh);
        statusSwitch = (SwitchCompat) findViewById(R.id.act_group_robot_setting_sc_status);
        statusTip = (TextView) findViewById(R.id.act_group_robot_setting_status_tip);
        // fillView later calls setChecked with the model's value, which fires this listener.
        // setEnabled ignores values equal to the model, so that call sends no request. The tip
        // text is updated on every change either way.
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.setEnabled(isChecked);
                statusTip.setText(isChecked ? R.string.group_robot_status_enable : R.string.group_robot_status_disable);
            }
        });
        findViewById(R.id.act_group_robot_done_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the webhook view currently shows, which fillView sets from the
                // model's full webhook.
                ClipboardUtils.copy(RobotSettingActivity.this, webhookView.getText().toString());
                ToastUtils.showToast(RobotSettingActivity.this, R.string.group_robot_done_copy_success);
            }
        });
        findViewById(R.id.act_group_robot_setting_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts only from the confirm button. The cancel button has no listener.
                com.galvonex.utils.dialog.DialogUtils.showConfirmDialog(RobotSettingActivity.this, "",
                        RobotSettingActivity.this.getString(R.string.group_robot_status_remove_tip),
                        RobotSettingActivity.this.getString(R.string.cancel), null,
                        RobotSettingActivity.this.getString(R.string.sure), new BaseDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewModel.delete();
                            }
                        });
            }
        });
        RobotConfigHelper.setupConfigButton(findViewById(R.id.act_group_robot_setting_config));
    }

    private void fillView(RobotCtoModel model) {
        nameItem.getSingleHolder().setValueText(model.getRobotName());
        // An empty description puts the placeholder string in the row and hides descView.
        // Otherwise the row's value text is cleared and descView shows the description.
        descItem.getSingleHolder().getValueTextView().setText(TextUtils.isEmpty(model.getRobotDesc()) ? getString(R.string.group_robot_create_name_none) : null);
        descView.setVisibility(TextUtils.isEmpty(model.getRobotDesc()) ? View.GONE : View.VISIBLE);
        descView.setText(model.getRobotDesc());
        ImageLoader.loadImage(this, RobotCtoModel.formatRealImgUrl(model.getRobotImg()), avatarView);
        // These null checks let fillView run before initViews has found these views.
        if (statusSwitch != null) {
            statusSwitch.setChecked(model.isEnable());
        }
        if (webhookView != null) {
            webhookView.setText(model.getFullWebhook());
        }
    }

    /**
     * This calls super.finish because this class's own finish routes back into this method.
     */
    private void finishWithResult(boolean remove) {
        Intent backIntent = new Intent();
        backIntent.putExtra("CTO_MODEL", viewModel.getModel());
        backIntent.putExtra("REMOVE", remove);
        setResult(RESULT_OK, backIntent);
        super.finish();
    }

    @Override
    public void openNameEditor() {
        EditNameActivity.startForEdit(this, viewModel.getModel(), viewModel.getGroupId());
    }

    @Override
    public void openDescEditor() {
        EditDescActivity.startForEdit(this, viewModel.getModel(), viewModel.getGroupId());
    }

    @Override
    public AbsRobotViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Back navigation and any other finish call report REMOVE as false, together with the latest
     * model.
     */
    @Override
    public void finish() {
        finishWithResult(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_setting);
        initActionBar(this);
        viewModel = RobotSettingViewModel.obtain(this);
        init();
        loadData();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTopTitle(R.string.group_robot_detail_title_setting);
    }
}
