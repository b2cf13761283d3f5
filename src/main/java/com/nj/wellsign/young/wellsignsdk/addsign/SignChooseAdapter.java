/*
 * Grid adapter for the signature chooser. Position 0 is an add tile, and each later position shows
 * the image file at that index. The screen sets one of two modes. In normal mode one position is
 * tracked and gets a check mark. In edit mode a set of files is toggled on and off, and every tile
 * shows a checked or unchecked mark. The busy flag lets a redraw update only the marks without
 * starting thumbnail loads. The file list is held by reference, so the owning screen and the
 * adapter work on the same list.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nj.wellsign.young.wellsignsdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SignChooseAdapter extends BaseAdapter{

    private List<File> signFiles = new ArrayList<>();      // 签名列表
    /**
     * Files picked in edit mode. Membership uses File.equals, which compares paths.
     */
    private List<File> selectedFiles = new ArrayList<>();  // 选择的签名列表
    private Context context;

    private boolean showAddSeal;    // false 时第一项显示为“新增印章”
    /**
     * When true, bindItem skips the Glide load, so a redraw repaints only the marks.
     */
    private boolean busy = false;
    /**
     * Position last passed to toggleSelection, or -1 for none. Only normal mode draws a mark from
     * it.
     */
    private int selectedPosition = -1;
    /**
     * True for single selection and false for edit mode, where several files can be picked.
     */
    private boolean normalMode = true;

    /**
     * @param context 上文
     * @param signFiles 签名文件列表
     * @param showAddSeal false 时第一项显示为“新增印章”
     */
    public SignChooseAdapter(Activity context, List<File> signFiles, boolean showAddSeal) {
        this.context = context;
        this.signFiles = signFiles;
        this.showAddSeal = showAddSeal;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    // index:被点击的位置，0是“添加签名”，从1开始。单选与多选的情况如下：
    // 单选：点击签名，并选择“确定”或者再次点击本签名，结束页面（normalmode）
    // 多选：点击或取消未选中的签名，多选（editmode）
    public void toggleSelection(int index) {
        // The position is stored in both modes. In edit mode it also flips that file's membership,
        // so tapping position 2 twice adds and then removes signFiles.get(2). Passing -1 only
        // clears the stored position.
        selectedPosition = index;
        if(!normalMode){ //如果当前处于编辑模式，即多选
            if(selectedPosition != -1){ // 点击了某个签名
                if(selectedFiles.contains(signFiles.get(selectedPosition))){
                    selectedFiles.remove(signFiles.get(selectedPosition));
                }else{
                    selectedFiles.add(signFiles.get(selectedPosition));
                }
            }
        }
    }

    // 在SignManageActivity中调用，传参为选择的签名文件
    public void removeFile(File file){
        // signFiles may be the caller's own list. If the caller has already removed the file
        // there, the first check is false and only the pick is dropped.
        if(signFiles.contains(file))
                signFiles.remove(file);
        if(selectedFiles.contains(file))
            selectedFiles.remove(file);
    }

    public void setBusy(boolean busy){
        this.busy = busy;
    }

    // 选中全部的列表
    public void selectAll(){
        // Rebuilds the picks from every non-null file, so the null placeholder at the front is
        // skipped. With the placeholder plus three signatures, the count becomes 3.
        selectedFiles.clear();
        for(File file : signFiles){
            if(file != null)
                selectedFiles.add(file);
        }
    }

    public void setNormalMode(boolean mode){
        this.normalMode = mode;
    }

    // 清空已经选了的列表
    public void clearSelection(){
        // Clears only the edit-mode picks and leaves selectedPosition as it is.
        selectedFiles.clear();
    }

    public int getSelectedCount(){
        return selectedFiles.size();
    }

    public List<File> getSelectedFiles(){
        // Returns the live list, so a caller that changes it changes the adapter's picks.
        return selectedFiles;
    }

    @Override
    public int getCount() {
        // The count includes the placeholder entry at position 0.
        return signFiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers read files from their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_choose_sign,parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled view may come from either kind of tile, so both sections are set visible or
        // gone on every bind.
        if(position == 0){
            view.findViewById(R.id.ll_addsign).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_normal).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.ll_addsign).setVisibility(View.GONE);
            view.findViewById(R.id.rl_normal).setVisibility(View.VISIBLE);
        }
        viewHolder.bindItem(signFiles.get(position), position);
        return view;
    }

    private class ViewHolder{
        private View itemView;
        private ImageView itemImage;
        private ImageView checkImage;
        ViewHolder(View view){
            itemImage = (ImageView) view.findViewById(R.id.img_addsign_item);
            checkImage = (ImageView) view.findViewById(R.id.img_addsign_check);
            this.itemView = view;
        }
        /**
         * @param file 签名文件，要加载进控件的
         * @param index 该签名要加载进的控件位置
         */
        void bindItem(File file, int index){
            if(index == 0){
                // “添加签名”：可以新增的状态，不可以新增的状态
                ImageView view = (ImageView) itemView.findViewById(R.id.img_addsign);
                TextView tv = (TextView) itemView.findViewById(R.id.tv_addsign);
                // The label is replaced only when showAddSeal is false. Otherwise the layout's own
                // text stays.
                if(!showAddSeal){
                    tv.setText("新增印章");
                }
                // The add tile is dimmed to 0.4 in edit mode, where the managing screen ignores
                // taps on it.
                if(normalMode){
                    if(itemImage != null && tv != null){
                        view.setAlpha(1f);
                        tv.setAlpha(1f);
                    }
                }else{
                    if(itemImage != null && tv != null){
                        view.setAlpha(0.4f);
                        tv.setAlpha(0.4f);
                    }
                }
            }else{
                // Only the tile equal to selectedPosition shows the selected icon. Every other
                // tile hides its mark.
                if(normalMode){
                    if(selectedPosition != index){
                        if(checkImage != null){
                            checkImage.setVisibility(View.GONE);
                            checkImage.setImageResource(R.mipmap.icon_sign_unselected);
                        }
                    }else{
                        if(checkImage != null){
                            checkImage.setVisibility(View.VISIBLE);
                            checkImage.setImageResource(R.mipmap.icon_sign_selected);
                        }
                    }
                }else{
                    // In edit mode every tile shows a mark, chosen by whether its file is among
                    // the picks.
                    if(checkImage != null){
                        checkImage.setVisibility(View.VISIBLE);
                        if(!selectedFiles.contains(file)){
                            checkImage.setImageResource(R.mipmap.icon_sign_unselected);
                        }else{
                            checkImage.setImageResource(R.mipmap.icon_sign_selected);
                        }
                    }
                }
            }
            // While busy, no image is requested, and a recycled view keeps whatever image it
            // already had.
            if(!busy){
                // The null placeholder and missing files get no image load.
                if(file != null && file.exists()) {
                    Glide.with(context).load(file).into(itemImage);
                }
            }
        }
    }
}
