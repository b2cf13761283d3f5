/*
 * Runs a signing screen on top of the SDK's SignViewActivity. onCreate copies document and signer
 * settings from the launching intent and validates the static serial number and key. It then
 * registers the signer, opens the file from baseUrl and installs a callback that hands the sign
 * outcome back as the activity result. When validation fails, it returns only the code and
 * finishes. KEY and serialNumber are static so that InitOperation can overwrite them before a
 * launch.
 */
package com.galvonex.hq;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.nj.wellsign.young.wellsignsdk.entrance.ReturnResult;
import com.nj.wellsign.young.wellsignsdk.entrance.SignCallBack;
import com.nj.wellsign.young.wellsignsdk.write.SignViewActivity;
import com.galvonex.hq.res.IdRes2;
import com.galvonex.hq.res.LayoutRes2;

import java.io.File;

public class HqActivity extends SignViewActivity {

    /**
     * KEY，可通过 wellSign.init 更新。
     */
    public static String KEY = "YOUR_WELLSIGN_KEY";
    /**
     * 序列号，可通过 wellSign.init 更新。
     */
    public static String serialNumber = "YOUR_WELLSIGN_SERIAL_NUMBER";


    private String fileID;
    private String fileName;
    private int pathColor;
    private int thickness;
    /**
     * Only the value 2 turns on note mode in initParam.
     */
    private int readerType;
    /**
     * Shows the title bar and its back button, and also sets userSelfSet in initParam.
     */
    private boolean readOnly;
    private String userId;
    private String userName;
    private String desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fileID = intent.getStringExtra("fileID");
        fileName = intent.getStringExtra("fileName");
        userId = intent.getStringExtra("userId");
        pathColor = intent.getIntExtra("pathColor", 0);
        // A missing extra gives 1, which is kept; any value outside 1 to 8 becomes 4, so 0 or 9
        // both give 4.
        thickness = intent.getIntExtra("thickNess", 1);
        if (thickness < 1 || thickness > 8) {
            thickness = 4;
        }
        readerType = intent.getIntExtra("readerType", 0);
        String baseUrl = intent.getStringExtra("baseUrl");
        readOnly = intent.getBooleanExtra("readOnly", false);
        userName = intent.getStringExtra("userName");
        desc = intent.getStringExtra("desc");
        //初始化验证
        ReturnResult returnResult = initializeSNKey(this, serialNumber, KEY);
        // Code 0 means the serial number and key were accepted; any other code goes back to the
        // caller as returnCode.
        if (returnResult.getReturnCode() == 0) {
            //字符设置
            setHQTextOption(15, true);

            String manufacturer = Build.MANUFACTURER;
            // Only on devices whose manufacturer contains this marker, a bundled font is copied to
            // the public Downloads folder and its path is given to the SDK.
            if (manufacturer != null && manufacturer.indexOf("ERENEBEN") > -1) {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                String simhei = "simhei.ttf";
                AssetCopier.copyAsset(this, simhei, path);
                setHQEREBCharacterStylePath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), simhei).getAbsolutePath());
            }
            //打开签章文件

            openSignFile(baseUrl);
        } else {
            // This result carries returnCode and no signCode, which is how ReadOperation tells it
            // apart from a sign result.
            Intent result = new Intent();
            result.putExtra("returnCode", returnResult.getReturnCode());
            setResult(RESULT_OK, result);
            finish();
        }

        if (readOnly) {
            findViewById(IdRes2.rl_title_bar).setVisibility(View.VISIBLE);
            findViewById(IdRes2.tv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    // Reports the validation code, not a sign result.
                    result.putExtra("returnCode", returnResult.getReturnCode());
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }
    }

    private void openSignFile(String baseUrl) {
        wsHQMethodRegSigner(userId, userName,desc);
        openHQFileUrl(baseUrl, fileID, fileName, userId, userName,null,desc);

        //设置签章结果回调
        setHQCallBack(new SignCallBack() {
            @Override
            public void signOut(int resultCode, String resultMessage) {
                // Negative codes leave the screen open; zero or more closes the file and returns
                // signCode and signResult.
                if (resultCode >= 0) {
                    closeHQFile();
                    Intent result = new Intent();
                    result.putExtra("signCode", resultCode);
                    result.putExtra("signResult", resultMessage);
                    setResult(RESULT_OK, result);
                    closeActivity();
                }
            }
        });
    }

    @Override
    protected void initParam() {
        //自定义参数设置

        //是否由用户本人选择签章
        this.userSelfSet = readOnly;
        this.noteMode = readerType == 2;
        //屏幕选区长比例
        this.screenHeightRatio = 100;
        //屏幕选区宽比例
        this.screenWidthRatio = 100;
        //是否写入签章信息
        this.writeSignInfo = false;
    }

    @Override
    protected ReturnResult initializeSNKey(Context context, String serialNumber, String key) {
        return super.initializeSNKey(context, serialNumber, key);
    }

    @Override
    protected void closeActivity() {
        finish();
    }

    /**
     * Both closeActivity and the failure path end here, so closeHQFile also runs after the sign
     * callback has already closed the file.
     */
    @Override
    public void finish() {
        closeHQFile();
        super.finish();
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(LayoutRes2.activity_hq_demo);
    }
}
