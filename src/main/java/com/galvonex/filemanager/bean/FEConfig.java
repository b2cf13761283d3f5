/*
 * Serializable so that FileExplorer can pass it as an intent extra. By default feMode is null,
 * which opens phone storage, and selectOne is false, which gives multi-select.
 */
package com.galvonex.filemanager.bean;

import java.io.Serializable;

/**
 * 文件选择配置：feMode 为 selectPhoneStorage（手机存储）或 selectYzjStorage（应用存储）
 */
public class FEConfig implements Serializable {

    private String feMode;
    private boolean selectOne;

    public String getFeMode() {
        return feMode;
    }

    public void setFeMode(String feMode) {
        this.feMode = feMode;
    }

    public boolean isSelectOne() {
        return selectOne;
    }

    public void setSelectOne(boolean selectOne) {
        this.selectOne = selectOne;
    }
}
