// Stand-in for BaseRecyclerViewAdapterHelper's view holder (the library is not served by Maven
// Central): setText(id, text) sets a text, getView(id) finds a view.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }
}
