/*
 * Holds the state behind the robot info screen: the current robot model, its group id, and two
 * LiveData streams. One stream carries each new model to draw and the other asks the screen to
 * close. The model first comes from init. It is then replaced either by a server reload in refresh
 * or by a model returned from the settings screen. init must run before refresh or getRobotModel,
 * since both use the stored model.
 */
package com.galvonex.robot.other;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.melvenix.android.dao.PersonDaoManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.robot.abs.RobotQueryCallback;
import com.galvonex.robot.request.RobotRequests;
import com.galvonex.robot.request.bean.RobotCtoModel;

public class RobotInfoViewModel extends AndroidViewModel {
    /**
     * Emits each replacement model so the observing activity redraws.
     */
    private MutableLiveData<RobotCtoModel> robotModelData;
    /**
     * Emits when the robot was removed in settings; the activity closes on any value.
     */
    private MutableLiveData<Boolean> finishData;
    private RobotCtoModel robotModel;
    private String groupId;

    public RobotInfoViewModel(@NonNull Application application) {
        super(application);
        robotModelData = new MutableLiveData<>();
        finishData = new MutableLiveData<>();
    }

    /**
     * Scoped to the activity, so the same instance, and its model, survives configuration changes.
     */
    public static RobotInfoViewModel obtain(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(RobotInfoViewModel.class);
    }

    public void init(RobotCtoModel model, String groupId) {
        this.robotModel = model;
        this.groupId = groupId;
    }

    public MutableLiveData<Boolean> getFinishData() {
        return finishData;
    }

    public MutableLiveData<RobotCtoModel> getRobotModelData() {
        return robotModelData;
    }


    public RobotCtoModel getRobotModel() {
        return robotModel;
    }

    public String getGroupId() {
        return groupId;
    }

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful result for request 12345 that carries data is acted on.
        if (data != null && resultCode == Activity.RESULT_OK && 12345 == requestCode) {
            // Removal takes priority, so a result with both "REMOVE" and "CTO_MODEL" only closes
            // the screen.
            if (data.getBooleanExtra("REMOVE", false)) {
                finishData.setValue(true);
            } else if (data.hasExtra("CTO_MODEL")) {
                this.robotModel = (RobotCtoModel) data.getSerializableExtra("CTO_MODEL");
                robotModelData.setValue(robotModel);
            }
        }
    }

    public void refresh() {
        // Asks for a one-element id list; the loaded model replaces the stored one and is
        // published to observers.
        RobotRequests.getRobotInfo(groupId, robotModel.getRobotId(), new RobotQueryCallback(groupId) {
            @Override
            protected void onRobotLoaded(RobotCtoModel model) {
                robotModel = model;
                robotModelData.setValue(robotModel);
            }
        });
    }


    public String getUserName(String createUserId) {
        PersonDetail person = PersonDaoManager.getInstance().queryPerson(createUserId);
        // Returns an empty string when the person is not in the local store.
        return person != null ? person.name : "";
    }
}
