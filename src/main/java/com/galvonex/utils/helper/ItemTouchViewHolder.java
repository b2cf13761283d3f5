package com.galvonex.utils.helper;

/**
 * 拖动的 item 状态处理
 */
public interface ItemTouchViewHolder {

    /**
     * Viewholder 已经被选中（正在拖动）
     */
    void onItemSelected();

    /**
     * Viewholder 已经完成拖动
     */
    void onItemClear();
}
