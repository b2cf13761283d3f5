// Stand-in for a list-adapter library's base adapter, shrunk names as the app calls them (the
// library is not served by Maven Central): one layout per row, convert binds a row, c hears taps.
package com.a.a.a.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class a extends RecyclerView.Adapter<b> {
    public interface c {
        void onItemClick(a adapter, View view, int position);
    }

    protected Context mContext;
    private final int layoutResId;
    private final List data;
    private c listener;

    public a(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList() : data;
    }

    protected abstract void convert(b helper, Object item);

    public void setOnItemClickListener(c listener) {
        this.listener = listener;
    }

    @Override
    public b onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new b(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(final b holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(a.this, v, holder.getAdapterPosition());
                }
            }
        });
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
