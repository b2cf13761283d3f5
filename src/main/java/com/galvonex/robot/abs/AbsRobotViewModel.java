/*
 * Holds the robot's name, description and picked avatar as LiveData for the create and settings
 * screens to observe, and uploads a picture to the server. Subclasses write the fields through
 * onAvatarSelected, saveName and saveDesc, each of which always returns true. uploadImage reads
 * the whole file, sends it Base64-encoded, and reports the returned file id. The loading field is
 * "" from just before the request is sent until its reply arrives, then null again.
 */
package com.galvonex.robot.abs;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.meeting.common.request.RequestCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.melvenix.android.util.UrlUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The name, description and avatar that the create and settings screens edit. loading is non-null
 * while a request is under way.
 */
public abstract class AbsRobotViewModel extends AndroidViewModel {
    protected MutableLiveData<String> robotName = new MutableLiveData<>();
    protected MutableLiveData<String> robotDesc = new MutableLiveData<>();
    /**
     * "" while an upload runs, null otherwise; the value itself carries no text.
     */
    protected MutableLiveData<String> loading = new MutableLiveData<>();
    /**
     * Private, so the avatar changes only through onAvatarSelected.
     */
    private MutableLiveData<File> imageFile = new MutableLiveData<>();

    public AbsRobotViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<String> getNameLiveData() {
        return robotName;
    }

    public LiveData<String> getDescLiveData() {
        return robotDesc;
    }

    public LiveData<File> getImageFile() {
        return imageFile;
    }

    /**
     * A picked avatar: kept until the robot is saved.
     */
    protected boolean onAvatarSelected(File file) {
        // setValue, so this must be called on the main thread.
        imageFile.setValue(file);
        return true;
    }

    protected boolean saveName(String name) {
        robotName.setValue(name);
        return true;
    }

    protected boolean saveDesc(String desc) {
        robotDesc.setValue(desc);
        return true;
    }

    /**
     * Sends the picture to the server's file store; callback gets the file id that the robot's
     * image names.
     */
    protected void uploadImage(String path, final UploadCallback callback) {
        // The whole file is read into memory and Base64 grows it by about a third, e.g. a 300 KB
        // picture becomes a 400 KB string in the body.
        Map<String, String> body = new HashMap<>();
        try {
            body.put("fileName", new File(path).getName());
            // NO_WRAP keeps the encoded content on one line, with no line breaks inside the value.
            body.put("content", Base64.encodeToString(FileUtils.readFileToByteArray(new File(path)), Base64.NO_WRAP));
        } catch (IOException e) {
            // A file that can't be read sends nothing: loading stays as it was and the callback is
            // never called.
            return;
        }
        // Set before the request goes out, so observers see loading for the whole round trip.
        loading.setValue("");
        ObjectJsonRequest.newRequest(UrlUtils.buildUrl("/docrest/file/uploadfile"), new RequestCallback<String>() {
            @Override
            protected void onSuccess(String fileId) {
                // Loading is cleared before the callback runs, so code in the callback sees it
                // already done.
                loading.setValue(null);
                callback.onSuccess(fileId);
            }

            @Override
            protected void onFail(NetworkException error) {
                // On failure only loading is cleared; the caller's callback hears nothing.
                loading.setValue(null);
            }
        }, String.class, body).send();
    }

    public interface UploadCallback {
        void onSuccess(String url);
    }
}
