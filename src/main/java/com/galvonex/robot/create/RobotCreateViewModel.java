/*
 * View model behind robot creation. submit validates the name and description held in the
 * inherited LiveData, uploads the chosen avatar when there is one, and then sends the create
 * request. The server result is published through createResult, which the creating screen observes
 * to finish.
 */
package com.galvonex.robot.create;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.melvenix.android.util.ToastUtils;
import com.tellhow.yzj.R;
import com.galvonex.meeting.common.request.RequestCallback;
import com.galvonex.robot.abs.AbsRobotViewModel;
import com.galvonex.robot.request.RobotRequests;
import com.galvonex.robot.request.bean.RobotCreateCtoModel;

import java.io.File;

public class RobotCreateViewModel extends AbsRobotViewModel {
    private MutableLiveData<RobotCreateCtoModel> createResult = new MutableLiveData<>();

    public RobotCreateViewModel(@NonNull Application application) {
        super(application);
    }

    public static RobotCreateViewModel obtain(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(RobotCreateViewModel.class);
    }

    MutableLiveData<RobotCreateCtoModel> getCreatedModel() {
        return createResult;
    }

    /**
     * The checks run in order: an empty name is reported before an empty description. Each failure
     * shows one toast and sends nothing.
     */
    void submit(final String groupId) {
        final String name = robotName.getValue();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getApplication(), R.string.group_robot_tip_input_name);
            return;
        }
        final String desc = robotDesc.getValue();
        if (TextUtils.isEmpty(desc)) {
            ToastUtils.showToast(getApplication(), R.string.group_robot_tip_input_desc);
            return;
        }
        File file = getImageFile().getValue();
        // A null file, or one that no longer exists, skips the upload and creates the robot with a
        // null image. When an upload runs, creation happens only in its success callback.
        if (file != null && file.exists()) {
            // upload the chosen avatar first, then create with its url
            uploadImage(file.getPath(), new UploadCallback() {
                @Override
                public void onSuccess(String url) {
                    createRobot(groupId, name, url, desc);
                }
            });
        } else {
            createRobot(groupId, name, null, desc);
        }
    }

    private void createRobot(String groupId, String name, String image, String desc) {
        // loading is set to an empty string before the request and back to null in onFinish, so
        // the two values are paired for each create call.
        loading.setValue("");
        RobotRequests.createGroupRobot(groupId, name, image, desc, new RequestCallback<RobotCreateCtoModel>() {
            @Override
            protected void onSuccess(RobotCreateCtoModel result) {
                super.onSuccess(result);
                createResult.setValue(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading.setValue(null);
            }
        });
    }
}
