package com.nj.wellsign.young.wellsignsdk.entrance;

/**
 * 编辑后的返回数据
 */

public interface SignCallBack {
    /**
     * 退出编辑界面时回调
     * @param resultCode 结果码
     * @param resultMessage 结果描述，字符串
     */
    void signOut(int resultCode, String resultMessage);
}
