/*
 * Shows template files as rows with a name and a preview image loaded by Glide from a local file.
 * A tablet check picks which row layout to inflate. In single-choice mode, the default, only the
 * row at selectedPosition gets a red-bordered background. selectPosition always records the
 * position, and outside single-choice mode it also toggles that template in and out of
 * selectedTemplates. The list passed to the constructor replaces the empty default list and is
 * read on every getCount and getView call.
 */
package com.nj.wellsign.young.wellsignsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.bean.TemplateFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends BaseAdapter  {
    private Context context;
    private List<TemplateFile> templates=new ArrayList<>();
    /**
     * Holds the templates picked in multi-choice mode, each added or removed by successive
     * selectPosition calls.
     */
    private List<TemplateFile> selectedTemplates=new ArrayList<>();
    private boolean imageLoadDisabled = false;
    private int selectedPosition =-1;
    //是否单选 默认true
    private boolean singleChoice=true;


    public TemplateAdapter(Activity activity, List<TemplateFile> templates) {
        context = activity;
        this.templates = templates;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 多选选择单个模板
     */
    public void selectPosition(int position) {
        // The position is stored before the early return, so single-choice highlighting still
        // follows it. -1 clears the highlight.
        this.selectedPosition = position;
        // The -1 check keeps templates.get(-1) from being called when the selection is cleared in
        // multi-choice mode.
        if(singleChoice||selectedPosition==-1){
            return;
        }

        // contains and remove rely on TemplateFile equality, which is object identity unless
        // equals is overridden. For example, selecting index 2 twice adds that template and then
        // removes it.
        if(selectedTemplates.contains(templates.get(selectedPosition))){
           this.selectedTemplates.remove(templates.get(selectedPosition));
        }else {
            this.selectedTemplates.add(templates.get(selectedPosition));
        }
    }






    public void setImageLoadDisabled(boolean imageLoadDisabled) {
        this.imageLoadDisabled = imageLoadDisabled;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The tablet check runs only when a row is first inflated, and a recycled row keeps
            // the layout it was created with.
            if(DeviceUtils.isTablet(context)){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_template_pad, parent, false);
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_template, parent, false);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(templates.get(position), position);
        return convertView;
    }


    private class ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private LinearLayout rootLayout;
        private View  rootView;

        ViewHolder(View convertView) {
            rootLayout=convertView.findViewById(R.id.rl_normal);
            imageView = (ImageView) convertView.findViewById(R.id.img_template_item);
            nameView=convertView.findViewById(R.id.tv_template_name);
            this.rootView=convertView;

        }

        void bind(TemplateFile template, int position) {
            nameView.setText(template.getFileName());
            // Both branches set the background, so a recycled row drops the border it had at its
            // previous position.
            if(singleChoice){
                if(selectedPosition==position){
                    rootLayout.setBackgroundResource(R.drawable.item_border_red);
                }else {
                    rootLayout.setBackgroundColor(rootView.getResources().getColor(R.color.white));
                }
            }

            if (!imageLoadDisabled && template != null) {
                // The image is loaded only when the file exists on disk; otherwise the recycled
                // imageView keeps its previous picture.
                File file=new File(template.getImagePath());
                if(file.exists()){
                    Glide.with(context)
                            .load(file)
                            .into(imageView);
                }
            }
        }
    }
}
