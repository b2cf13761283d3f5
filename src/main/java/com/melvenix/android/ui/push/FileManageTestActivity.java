/*
 * Debug screen with three buttons, each opening the file explorer with a different FEConfig:
 * single pick from phone storage, multiple pick from phone storage, or multiple pick in the
 * selectYzjStorage mode. onCreate inflates the layout and wires the buttons, onClick dispatches by
 * view id, and every path ends in openFileManager. Its callback turns the selection into JSON and
 * shows it as a toast.
 */
package com.melvenix.android.ui.push;

import android.os.Bundle;
import android.view.View;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceStrings;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonUtils;
import com.tellhow.yzj.R;
import com.galvonex.filemanager.FileExplorer;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FileEntity;
import com.galvonex.filemanager.callback.FileSelectCallback;

import java.util.List;

public class FileManageTestActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * 测试打开云文件管理模块并单选系统文件
     */
    private void pickSinglePhoneFile() {
        FEConfig feConfig = new FEConfig();
        feConfig.setFeMode("selectPhoneStorage");
        // setSelectOne(true) is the only difference from pickMultiplePhoneFiles, which builds the
        // same config with false.
        feConfig.setSelectOne(true);
        openFileManager(feConfig);
    }

    /**
     * 测试打开云文件管理模块并多选系统文件
     */
    private void pickMultiplePhoneFiles() {
        FEConfig feConfig = new FEConfig();
        feConfig.setFeMode("selectPhoneStorage");
        feConfig.setSelectOne(false);
        openFileManager(feConfig);
    }


    /**
     * 测试打开云文件管理模块并多选云之家文件
     */

    private void pickYzjFiles() {
        FEConfig feConfig = new FEConfig();
        feConfig.setFeMode("selectYzjStorage");
        feConfig.setSelectOne(false);
        openFileManager(feConfig);
    }

    /**
     * 打开云文件管理模块
     */
    private void openFileManager(FEConfig feConfig) {
        // The anonymous callback keeps a reference to this activity because it needs it as the
        // toast context.
        FileExplorer.start(this, feConfig, new FileSelectCallback() {
            @Override
            public void onFilesSelected(List<FileEntity> resultFiles) {
                // Nothing is shown when the helper reports the list as empty; otherwise the whole
                // list is serialized with the shared Gson instance and the raw JSON becomes the
                // toast text.
                if (!ResourceStrings.isEmpty(resultFiles)) {
                    String json = GsonUtils.getGson().toJson(resultFiles);
                    ToastUtils.showMessage(FileManageTestActivity.this,json);
                }
            }
        });


    }

    private void initView(){
        findViewById(R.id.test1).setOnClickListener(this);
        findViewById(R.id.test2).setOnClickListener(this);
        findViewById(R.id.test3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three test buttons reach default and are ignored.
        switch (v.getId()){
            case R.id.test1:
                pickSinglePhoneFile();
                break;
            case R.id.test2:
                pickMultiplePhoneFiles();
                break;
            case R.id.test3:
                pickYzjFiles();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById returns null until these
        // views exist and the setOnClickListener calls would then throw.
        setContentView(R.layout.file_debug_layout);
        initView();
    }
}
