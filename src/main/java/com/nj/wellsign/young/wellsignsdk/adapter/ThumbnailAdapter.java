/*
 * Shows page thumbnails as rows, each with an image decoded from a file path and a page label
 * counted from one. The row at selectedPosition gets a selected border drawable. The label colours
 * mark save state: a newly saved page gets a red background with white text, an older save gets
 * grey with white text, and any other page gets grey text on white. The bitmap is decoded through
 * BitmapUtils inside bind, once for every row binding, in the thread that calls getView.
 */
package com.nj.wellsign.young.wellsignsdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.BitmapUtils;
import com.nj.wellsign.young.wellsignsdk.bean.ThumbnailInfo;

import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {
    private List<ThumbnailInfo> thumbnails;
    private final Context context;
    /**
     * Starts at 0, so the first page is bordered before any selection is made.
     */
    private int selectedPosition=0;

    public ThumbnailAdapter(Context context, List<ThumbnailInfo> thumbnails) {


        this.context = context;

        this.thumbnails = thumbnails;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return thumbnails.size();
    }

    @Override
    public Object getItem(int position) {
        return thumbnails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Rows are inflated with the application context and no parent, and the holder is
            // cached in the tag so recycled rows skip the lookups.
            convertView = View.inflate(context.getApplicationContext(), R.layout.item_thumbnail_info, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(thumbnails.get(position), position);
        return convertView;
    }

    private class ViewHolder{
        LinearLayout rootLayout;
        ImageView  thumbnailView;
        TextView pageNumberView;
        ViewHolder(View view){
            rootLayout=view.findViewById(R.id.ll_thumbnail_info_root);
            thumbnailView=view.findViewById(R.id.iv_page_thumbnail);
            pageNumberView=view.findViewById(R.id.tv_page_number);
        }
        public void bind(ThumbnailInfo info, int position) {
            // No caching happens here, so scrolling back to a row decodes its file again.
            Bitmap bitmap= BitmapUtils.loadBitmap(info.getFilePath());
            thumbnailView.setImageBitmap(bitmap);
            // Passing a String avoids setText(int) resolving the number as a resource id. Stored
            // page 0 shows as "1".
            pageNumberView.setText(""+(info.getPageNum()+1));
            //添加边框
            if(selectedPosition==position){
                rootLayout.setBackgroundResource(R.drawable.item_thumbnail_all_radius_selected);
            }else {
                rootLayout.setBackgroundResource(R.drawable.item_thumbnail_all_radius);
            }
            // isNewSave is checked first, so a page flagged as both new and old gets the red
            // style. Every branch sets both colours to reset recycled rows.
            if(info.isNewSave()){
                pageNumberView.setBackgroundColor(Color.parseColor("#dd434a"));
                pageNumberView.setTextColor(Color.WHITE);
            }else if(info.isOldSave()){
                pageNumberView.setTextColor(Color.WHITE);
                pageNumberView.setBackgroundColor(Color.parseColor("#666666"));
            }else {
                pageNumberView.setTextColor(Color.parseColor("#666666"));
                pageNumberView.setBackgroundColor(Color.WHITE);
            }
        }
    }


}
