/*
 * Handles drag-to-reorder in a RecyclerView through ItemTouchHelper. Swipe and long-press drag are
 * both off, so a drag begins only when code calls the helper's startDrag. getMovementFlags picks
 * the allowed directions. onMove hands the move to the adapter when it implements
 * ItemMoveListener. onSelectedChanged and clearView tell a holder that implements
 * ItemTouchViewHolder when its drag begins and ends.
 */
package com.galvonex.utils.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 处理 拖动的状态
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {


    /**
     * Not reached in practice: swipe flags are 0 and swiping is disabled.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // 禁止上下左右滑动
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;


        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Grid layouts allow all four drag directions, other layout managers only up and down; the
        // swipe flags passed are 0.
        if (layoutManager instanceof GridLayoutManager ||
                layoutManager instanceof StaggeredGridLayoutManager) { //grid等情况几个方向都能随意换 (线性的只能上下)
            dragFlags =
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // Refusing moves across view types keeps an item from swapping with a row of another type.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener)recyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        // True tells ItemTouchHelper the move happened, even when the adapter does not implement
        // ItemMoveListener.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, here a drag, marks the holder selected; clearView reverses this when
        // the drag ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ((ItemTouchViewHolder) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

}
