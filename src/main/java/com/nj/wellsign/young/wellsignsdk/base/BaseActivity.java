/*
 * Common base for the SDK's screens: onCreate hides the title bar, creates a shared Gson, sets the
 * status bar color by API level and registers the activity with ActivityStack. The permission
 * helpers pass requests to Acp, which reports back only through the caller's AcpListener.
 */
package com.nj.wellsign.young.wellsignsdk.base;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.nj.wellsign.young.wellsignsdk.util.ActivityStack;

public class BaseActivity extends AppCompatActivity {

    private LocalBroadcastManager broadcastManager;
    protected Gson gson;
    protected Activity activity;

    /**
     * Empty hook, run right after each setContentView call.
     */
    private void onContentSet() {
        // 布局设置完成后的钩子，默认无操作
    }

    /**
     * 请求写外部存储权限
     * @param listener
     */
    protected void requestWriteStoragePermission(AcpListener listener){
        // The outcome arrives only through the listener, so callers must continue their work in
        // its callbacks rather than after this call returns.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), listener);
    }

    /**
     * 显示Toast
     * @param message  要显示的信息
     */
    protected void showToast(String message){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求摄像头权限
     * @param listener
     */
    protected void requestCameraPermission(AcpListener listener){
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(), listener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any layout is set; subclasses satisfy it by calling super.onCreate
        // before their own setContentView, since requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        gson = new Gson();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        //StatusBar颜色
        if (Build.VERSION.SDK_INT > 21) {
                StatusBarCompat.setStatusBarColor(this,0xffffffff,false);
                // Repeats the same color with only the boolean flipped to true; being the later
                // call, its setting is the one left in place.
                StatusBarCompat.setStatusBarColor(this,0xffffffff,true);
        } else {
            StatusBarCompat.setStatusBarColor(this,0xff888888,true);
        }

        // Every subclass instance is pushed onto the shared ActivityStack as it is created.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentSet();
    }

}
