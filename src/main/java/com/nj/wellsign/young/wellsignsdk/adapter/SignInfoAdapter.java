/*
 * Lists signature records as rows showing the signer name, a type label, the page number counted
 * from one and the sign date. The row at selectedPosition gets a selected background drawable and
 * darker title text than the other rows. Rows are recycled through a ViewHolder that is cached in
 * each view's tag, so bind resets every styled property on each call.
 */
package com.nj.wellsign.young.wellsignsdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;

import java.util.List;

public class SignInfoAdapter extends BaseAdapter {
    private List<SignInfo> signInfos;
    private final Context context;
    /**
     * -1 means no row is highlighted until setSelectedPosition is called, and the list must be
     * refreshed for a change to show.
     */
    private int selectedPosition = -1;

    public SignInfoAdapter(Context context, List<SignInfo> signInfos) {
        this.context = context;
        this.signInfos = signInfos;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return signInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return signInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Rows are inflated with the application context and no parent, so layout parameters
            // come from the list when the row is attached.
            convertView = View.inflate(context.getApplicationContext(), R.layout.item_show_sign_info, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(signInfos.get(position), position);
        return convertView;
    }

    private class ViewHolder {
        LinearLayout rootLayout;
        TextView nameView;
        TextView typeView;
        TextView pageNumView;
        TextView dateView;
        TextView titleNameView;
        TextView titleTypeView;
        TextView titlePageView;
        TextView titleDateView;

        ViewHolder(View view) {
            rootLayout = view.findViewById(R.id.ll_sign_info_root);
            nameView = view.findViewById(R.id.tv_sign_name);
            typeView = view.findViewById(R.id.tv_sign_type);
            pageNumView = view.findViewById(R.id.tv_sign_page_num);
            dateView = view.findViewById(R.id.tv_sign_date);
            titleNameView = view.findViewById(R.id.tv_title_name);
            titleTypeView = view.findViewById(R.id.tv_title_type);
            titlePageView = view.findViewById(R.id.tv_title_page);
            titleDateView = view.findViewById(R.id.tv_title_date);
        }

        public void bind(SignInfo info, int position) {
            nameView.setText(info.getSignerName());
            // Type codes 1, 2 and 3 map to three fixed labels, and any other code, including 0 or
            // a negative value, falls through to the fourth label.
            String type=info.getType()==1?"图片":info.getType()==2?"文本":info.getType()==3?"批注":"签名";
            typeView.setText(type);
            // Concatenating with an empty string passes a String; TextView.setText(int) would
            // treat the number as a resource id. The stored page number is shown one higher, so 0
            // displays as "1".
            pageNumView.setText(""+(info.getPageNum()+1));
            dateView.setText(info.getSignDate());
            // Each branch sets the background and all four title colours, because a recycled row
            // otherwise keeps the style of the position it showed before.
            if (selectedPosition == position) {
                rootLayout.setBackgroundResource(R.drawable.item_sign_info_all_radius_selected);
                titleNameView.setTextColor(Color.parseColor("#bfbfbf"));
                titleTypeView.setTextColor(Color.parseColor("#bfbfbf"));
                titlePageView.setTextColor(Color.parseColor("#bfbfbf"));
                titleDateView.setTextColor(Color.parseColor("#bfbfbf"));
            } else {
                rootLayout.setBackgroundResource(R.drawable.item_sign_info_all_radius);
                titleNameView.setTextColor(Color.parseColor("#dbdbdb"));
                titleTypeView.setTextColor(Color.parseColor("#dbdbdb"));
                titlePageView.setTextColor(Color.parseColor("#dbdbdb"));
                titleDateView.setTextColor(Color.parseColor("#dbdbdb"));
            }

        }


    }
}
