/*
 * Shows tags as text cells in a RecyclerView and reports taps through an OnTagClickListener.
 * setTags replaces the backing list and refreshes all rows. bindViewHolder styles each cell by its
 * selected flag and wires the click to the listener with that row's position and name.
 */
package com.galvonex.todonoticenew.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.todo.notice.R;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter {


    /**
     * The adapter owns this list; setTags copies the given entries into it rather than keeping the
     * caller's list.
     */
    private List<Tag> tagList = new ArrayList<>();
    private OnTagClickListener listener = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
        int viewType) {
        return createHolder(parent, viewType);

    }


    public TagViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the parent's context.
        Context context = MelvenixApplication.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.todo_notice_tag_item, parent, false);
        return new TagViewHolder(itemView);
    }


    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
        @SuppressLint("RecyclerView") int position) {
        bindViewHolder((TagViewHolder) holder, position);
    }


    public void bindViewHolder(@NonNull TagViewHolder holder,
        @SuppressLint("RecyclerView") int position) {

        // A position past the end, or a null entry, returns early and leaves the holder showing
        // whatever it showed before.
        if (tagList.size() <= position) {
            return;
        }
        Tag tag = tagList.get(position);
        if (tag == null) {
            return;
        }
        holder.tagNameView.setBackgroundResource(R.drawable.todo_tag_bg);
        holder.tagNameView.setText(tag.getTagName());
        // Selected tags use colour fc5 and others fc1. Background and text are set again on every
        // bind because holders are recycled.
        if (tag.isSelected()) {
            holder.tagNameView.setTextColor(
                    holder.tagNameView.getResources().getColor(R.color.fc5));
        } else {
            holder.tagNameView.setTextColor(
                    holder.tagNameView.getResources().getColor(R.color.fc1));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position and tag are captured at bind time. The listener field is read on
                    // each click, so a listener set after binding still receives it.
                    listener.onTagSelected(position, tag.getTagName());
                }
            }
        });

    }

    public void setTags(List<Tag> tags) {
        // A null list is ignored, and the current tags stay shown.
        if (tags == null) {
            return;
        }
        tagList.clear();
        tagList.addAll(tags);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }


    class TagViewHolder extends RecyclerView.ViewHolder {

        TextView tagNameView;

        TagViewHolder(View itemView) {
            super(itemView);
            tagNameView = itemView.findViewById(R.id.tv_tag_name);
        }


    }
}
