/*
 * Lets the user take a photo or pick one from the gallery, passes it through a crop screen, then
 * hands the result File to a callback. showPickerDialog stores the callback and starts the camera
 * or the gallery. The host activity must forward its results to onActivityResult, which routes
 * them by request code: camera and gallery results start the crop, and the crop result calls the
 * callback. The file field is shared across these steps as the camera output, the crop output and
 * the value given to the callback.
 */
package com.galvonex.utils.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.melvenix.android.image.ImageUrlBuilder;
import com.melvenix.android.util.ClipboardUtils;
import com.melvenix.android.util.ImageIntentUtils;
import com.tellhow.yzj.R;
import com.galvonex.utils.UriUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择 图片工具类, 选择后统一进行裁剪
 *
 * 使用方式
 * picker =  new PhotoPicker(this);
 * picker.showPickerDialog(resultCallback);
 * 当前 activity onActivityResult 返回后调用
 * picker.onActivityResult(yourRequestCode, data)
 */
public class PhotoPicker {

    /**
     * Request codes matched in onActivityResult; the host activity's own codes must differ from
     * these or their results are taken here.
     */
    private static final int REQ_PICKER_CAMERA = 10001;
    private static final int REQ_PICKER_SYS = 10002;
    private static final int REQ_PICKER_CROP = 10003;

    private Activity activity;
    private File file;
    private PhotoPickCallback resultCallback;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Nothing happens if no pick intent is returned, and a failure to start the activity is only
     * printed.
     */
    private void startGallery() {
        Intent intent = ImageIntentUtils.getPickImageIntent(activity);
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, REQ_PICKER_SYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startCamera() {
        // The target file is chosen before the camera starts so that the same file can be found
        // when the result comes back.
        createImageFile();
        ImageIntentUtils.takePicture(activity, REQ_PICKER_CAMERA, file);
    }

    /**
     * Builds a name under DCIM/Camera from the current second plus a counter; if the _0 name
     * already exists, _1 is tried, and so on. If all 100 names exist, the _99 name is kept anyway.
     */
    private void createImageFile() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        File imageFile = null;
        for (int i = 0; i < 100; i++) {
            String suffix = "_" + i;
            imageFile = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "DCIM" + File.separator + "Camera"
                    + File.separator, dateFormat.format(date) + suffix + ".jpg");
            if (!imageFile.exists()) {
                break;
            }
        }
        file = imageFile;
    }

    private void notifyCallback() {
        if (resultCallback != null) {
            resultCallback.onPhotoPicked(file);
        }
    }

    private void notifyMediaScanner(final File imageFile) {
        if (imageFile == null) {
            return;
        }
        ImageUrlBuilder.scanFile(imageFile.getAbsolutePath(), null);
    }

    /**
     * 弹出选择器
     */
    public void showPickerDialog(PhotoPickCallback callback) {
        resultCallback = callback;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Item positions matter: 0 starts the camera, 1 the gallery, and the third item only
        // closes the list.
        final String[] items = {ClipboardUtils.getString(R.string.contact_takepicture),
                ClipboardUtils.getString(R.string.contact_choose_picture), ClipboardUtils.getString(R.string.timeline_menu_cancel)};
        builder.setTitle(ClipboardUtils.getString(R.string.ext_173))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startCamera();
                                break;
                            case 1:
                                startGallery();
                                break;
                            default:
                                break;
                        }

                    }
                });
        builder.create().show();

    }


    /**
     * activity 回调
     */
    public boolean onActivityResult(int requestCode, Intent data) {

        // Returns true for any of this class's request codes, even when nothing further happens,
        // and false otherwise so the caller can handle the result itself.
        switch (requestCode) {
            //拍摄回来
            case REQ_PICKER_CAMERA:
                notifyMediaScanner(file);
                // Above API 23 the photo reaches the crop activity as a FileProvider content URI,
                // and the crop writes back into the same file.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Uri imageUri = FileProvider.getUriForFile(activity, "com.tellhow.yzj.fileprovider", file);
                    Intent cropIntent = ImageIntentUtils.getCropIntent(activity.getApplicationContext(), file, imageUri, true);
                    activity.startActivityForResult(cropIntent, REQ_PICKER_CROP);
                    return true;
                } else {
                    // On API 23 and below the photo is renamed to its name plus .tmp, a fresh
                    // output file is chosen, and the crop reads the .tmp copy through a file URI;
                    // if the rename fails the flow stops with no callback.
                    File tmpFile = new File(file.getAbsolutePath() + ".tmp");
                    boolean result = file.renameTo(tmpFile);
                    if (result) {
                        createImageFile();
                        Intent cropIntent = ImageIntentUtils.getCropIntent(activity.getApplicationContext(), file, Uri.fromFile(tmpFile), true);
                        activity.startActivityForResult(cropIntent, REQ_PICKER_CROP);
                        return true;
                    } else {
                        return true;
                    }
                }
            case REQ_PICKER_SYS:
                // Null data ends the flow without a crop; otherwise a new output file is chosen
                // and the picked image is cropped into it.
                if (data != null) {
                    createImageFile();
                    Uri pickedUri = data.getData();
                    String pickedPath = ImageIntentUtils.getPathFromUri(activity, pickedUri);
                    // A URI that resolves to a path is replaced by a file URI; otherwise the
                    // original URI goes to the crop.
                    if (pickedPath != null) {
                        pickedUri = UriUtils.fromFile(new File(pickedPath));
                    }
                    Intent cropIntent = ImageIntentUtils.getCropIntent(activity.getApplicationContext(), file, pickedUri, false);
                    activity.startActivityForResult(cropIntent, REQ_PICKER_CROP);
                } else {
                    return true;
                }
                return true;
            //裁剪回来的结果
            case REQ_PICKER_CROP:
                // No result code is passed in, so this branch calls back whenever the crop request
                // code arrives and file is set.
                if (file != null) {
                    notifyCallback();
                }
                return true;
            default:
                break;
        }
        return false;
    }



    /**
     * Receives the cropped image, which is the same File as the file field.
     */
    public interface PhotoPickCallback {
        /**
         * 图片选择完毕
         */
        void onPhotoPicked(File file);
    }


}
