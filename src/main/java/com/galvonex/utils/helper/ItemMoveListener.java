/*
 * Callback the adapter implements to apply a drag between two adapter positions.
 */
package com.galvonex.utils.helper;

/**
 * 拖动监听
 */
public interface ItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
