/*
 * Opens CameraCaptureActivity with extras built through Builder: the output path, a capture type,
 * and whether the picture-edit button is hidden. startCapture uses type 1003 with editing shown.
 * startCaptureNoEdit uses type 1004 with editing hidden, and startCaptureSimple does the same with
 * no output path. From an Activity the screen opens for a result with a slide-up animation; from
 * any other context it starts in a new task and no result comes back.
 */
package com.galvonex.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvonex.camera.ui.activity.CameraCaptureActivity;
import com.galvonex.common.ui.R;

public class CameraPicker {

    /**
     * @param outputPath 输出路径
     */
    public static void startCapture(Context context, String outputPath, int requestCode) {
        // Goes through launchCamera with the edit button shown.
        launchCamera(context, outputPath, false, requestCode);
    }

    private static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static void startCaptureNoEdit(Context context, String outputPath, int requestCode) {
        newBuilder(context)
                .setCaptureType(1004)
                .setHidePicEdit(true)
                .setOutputPath(outputPath)
                .startActivity(requestCode);
    }

    public static void startCaptureSimple(Context context, int requestCode) {
        // The output-path extra is still added, but its value is null.
        startCaptureNoEdit(context, null, requestCode);
    }


    /**
     * @param outputPath     输出路径
     * @param hidePicEditBtn 隐藏编辑键
     */
    private static void launchCamera(final Context context, final String outputPath, boolean hidePicEditBtn, int requestCode) {

        // Uses type 1003, where the no-edit path uses 1004; otherwise the two builders set the
        // same extras.
        newBuilder(context).setCaptureType(1003)
                .setOutputPath(outputPath)
                .setHidePicEdit(hidePicEditBtn)
                .startActivity(requestCode);

    }

    public static class Builder {

        /**
         * Each Builder owns one Intent. Every setter adds an extra to it, so setters may come in
         * any order but must all run before startActivity.
         */
        private Intent mIntent;
        private Context mContext;


        public Builder(Context context) {
            mContext = context;
            mIntent = new Intent(context, CameraCaptureActivity.class);
        }

        Builder setOutputPath(String path) {
            mIntent.putExtra("extra_capture_output_path", path);
            return this;
        }


        Builder setCaptureType(int type) {
            mIntent.putExtra("extra_camera_capture_type", type);
            return this;
        }

        Builder setHidePicEdit(boolean isHide) {
            mIntent.putExtra("extra_hide_pic_edit", isHide);
            return this;
        }

        void startActivity(int requestCode) {
            // Only an Activity can start for a result, so requestCode and the transition animation
            // apply only on this branch.
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                activity.startActivityForResult(mIntent, requestCode);
                activity.overridePendingTransition(R.anim.anim_bottom_top_in, R.anim.hold);
            } else {
                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity, and requestCode is ignored here.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mIntent);
            }
        }
    }
}
