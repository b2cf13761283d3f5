/*
 * Shows a list of image paths as rows, each with a Glide-loaded photo and a check mark that is
 * visible only on the row whose index equals selectedPosition. The adapter also handles row clicks
 * itself. getView stores the row index as the tag of the row's root layout and registers this
 * adapter as its click listener. onClick reads that index back and forwards it to the
 * OnPhotoClickListener. Clicking does not change the selection; a caller sets it with
 * setSelectedPosition, and it appears only once the rows are bound again.
 */
package com.nj.wellsign.young.wellsignsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nj.wellsign.young.wellsignsdk.R;

import java.util.List;

public class PhotoAdapter extends BaseAdapter implements View.OnClickListener{
    private boolean imageLoadDisabled = false;
    private List<String> paths;
    private Context context;
    /**
     * -1 marks that no row is selected, since real indexes start at 0.
     */
    private int selectedPosition =-1;
    private PhotoAdapter.OnPhotoClickListener listener;

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    public PhotoAdapter(Activity activity, List<String> paths) {
        context = activity;
        // The list is kept by reference, so getCount and getView see later changes to it after the
        // adapter is refreshed.
        this.paths = paths;
    }

    public void setListener(PhotoAdapter.OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public void setImageLoadDisabled(boolean imageLoadDisabled) {
        this.imageLoadDisabled = imageLoadDisabled;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is cached in the view's tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_for_seal, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The index tag is rewritten on every bind because a recycled row can now stand for a
        // different position.
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(this);
        holder.bind(paths.get(position), position);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the boxed index set in getView and is unboxed here.
        int position = (int) ((RelativeLayout)view).getTag();
        // Besides the null checks, the index is tested against the current list size, because the
        // list may have shrunk since the row was bound.
        if (paths != null && listener != null && position < paths.size()) {
            listener.onPhotoClick(position);
        }
    }

    private class ViewHolder {
        private RelativeLayout rootView;
        private ImageView photoView;
        private ImageView checkView;

        ViewHolder(View convertView) {
            photoView = (ImageView) convertView.findViewById(R.id.img_photo_item);
            checkView = (ImageView) convertView.findViewById(R.id.img_check);
            rootView = (RelativeLayout) convertView.findViewById(R.id.rl_photo_item);
        }

        void bind(String path, int position) {
            // Both branches set visibility and icon, so a recycled row never keeps the check state
            // of its previous position.
            if(selectedPosition==position){
                if (checkView != null) {
                    checkView.setVisibility(View.VISIBLE);
                    checkView.setImageResource(R.mipmap.icon_sign_selected);
                }
            }else {
                if (checkView != null) {
                    checkView.setVisibility(View.GONE);
                    checkView.setImageResource(R.mipmap.icon_sign_unselected);
                }
            }
            // When loading is disabled or the path is null, no load starts and photoView keeps
            // whatever image it already holds.
            if (!imageLoadDisabled && path != null) {
                Glide.with(context)
                        .load(path)
                        .into(photoView);
            }
        }
    }
}
