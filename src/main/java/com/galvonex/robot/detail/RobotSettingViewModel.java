/*
 * View model for the robot settings screen. It holds the RobotCtoModel and group id set by setData
 * and turns each user action into a RobotRequests call. A successful call updates the in-memory
 * model, updates or removes the local RobotDao record for image changes and deletion, and
 * publishes the change through LiveData. setData must come first, because every request reads the
 * model or groupId.
 */
package com.galvonex.robot.detail;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.melvenix.android.dao.RobotDao;
import com.melvenix.android.util.ToastUtils;
import com.tellhow.yzj.R;
import com.galvonex.imsdk.thread.ThreadPoolManager;
import com.galvonex.meeting.common.request.StringRequestCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.robot.abs.AbsRobotViewModel;
import com.galvonex.robot.abs.RobotQueryCallback;
import com.galvonex.robot.request.RobotRequests;
import com.galvonex.robot.request.bean.RobotCtoModel;

import java.io.File;

public class RobotSettingViewModel extends AbsRobotViewModel {
    private MutableLiveData<Boolean> enableLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> removeLiveData = new MutableLiveData<>();
    private RobotCtoModel model;
    private String groupId;
    private MutableLiveData<RobotCtoModel> modelLiveData = new MutableLiveData<>();
    private MutableLiveData<String> imageLiveData = new MutableLiveData<>();

    public RobotSettingViewModel(@NonNull Application application) {
        super(application);
    }

    public static RobotSettingViewModel obtain(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(RobotSettingViewModel.class);
    }

    /**
     * The avatar is uploaded first, and the robot record is updated only from the upload's success
     * callback. The method returns true at once, before either step finishes.
     */
    @Override
    protected boolean onAvatarSelected(File file) {
        uploadImage(file.getPath(), new UploadCallback() {
            @Override
            public void onSuccess(String url) {
                updateImage(url);
            }
        });
        return true;
    }

    private void updateImage(final String url) {
        loading.setValue("");
        RobotRequests.updateRobotImg(model.getRobotId(), url, new StringRequestCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                loading.setValue(null);
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                // The local store, the in-memory model and imageLiveData all receive the same url.
                // The screen reloads the avatar from imageLiveData.
                RobotDao.updateRobotImg(groupId, model.getRobotId(), url);
                model.setRobotImg(url);
                imageLiveData.setValue(url);
            }
        });
    }

    public void setData(RobotCtoModel model, String groupId) {
        this.model = model;
        this.groupId = groupId;
    }

    MutableLiveData<Boolean> getEnableLiveData() {
        return enableLiveData;
    }

    MutableLiveData<Boolean> getRemoveLiveData() {
        return removeLiveData;
    }

    public MutableLiveData<RobotCtoModel> getModelLiveData() {
        return modelLiveData;
    }

    MutableLiveData<String> getImageLiveData() {
        return imageLiveData;
    }

    public RobotCtoModel getModel() {
        return model;
    }

    void delete() {
        loading.setValue("");
        // The robot id is captured in a final local so both callbacks use the same id.
        final String robotId = model.getRobotId();
        RobotRequests.deleteGroupRobot(robotId, groupId, new StringRequestCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                loading.setValue(null);
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                ToastUtils.showToast(getApplication(), R.string.group_robot_status_remove_success);
                // removeLiveData closes the screen at once, while the queued local deletion may
                // finish later.
                removeLiveData.setValue(true);
                // drop the local copy off the main thread
                ThreadPoolManager.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        RobotDao.deleteRobot(groupId, robotId);
                    }
                });
            }
        });
    }

    public String getGroupId() {
        return groupId;
    }

    void setEnabled(final boolean enabled) {
        // An unchanged value sends no request, which stops the screen's own setChecked calls from
        // turning into requests. Example: the model is enabled, the user switches it off, and the
        // request fails. enableLiveData receives true, the switch turns back on, and the
        // listener's setEnabled(true) matches the model and returns here.
        if (enabled == model.isEnable()) {
            return;
        }
        loading.setValue("");
        RobotRequests.enableRobot(model.getRobotId(), enabled, new StringRequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                super.onError(exception);
                // On error the model keeps its old value, and the opposite of the requested value
                // is published so the switch reverts.
                enableLiveData.setValue(!enabled);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading.setValue(null);
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                model.setEnable(enabled);
                enableLiveData.setValue(enabled);
            }
        });
    }

    public void refresh() {
        // The server copy replaces the model object, so later edits and getModel use it. The
        // parameter shadows the field, which is why the assignment uses the qualified this.
        RobotRequests.getRobotInfo(groupId, model.getRobotId(), new RobotQueryCallback(groupId) {
            @Override
            protected void onRobotLoaded(RobotCtoModel model) {
                RobotSettingViewModel.this.model = model;
                modelLiveData.setValue(RobotSettingViewModel.this.model);
            }
        });
    }

    @Override
    protected boolean saveName(String name) {
        model.setRobotName(name);
        return super.saveName(name);
    }

    @Override
    protected boolean saveDesc(String desc) {
        // Unlike saveName, this republishes the model, so the screen's fillView redraws the
        // description row and text.
        model.setRobotDesc(desc);
        modelLiveData.setValue(model);
        return super.saveDesc(desc);
    }

}
