/*
 * Signature management screen. It lists the .jpg and .png files of the signature directory behind
 * an add tile, and lets the user either pick one signature to return or switch to an edit mode to
 * select and delete several. The launching intent must carry extra_uuid, which is passed to the
 * add screen and put into the results this screen builds. In normal mode, picking a tile turns the
 * right button into a confirm button, which copies the file to a cache file and returns its URI,
 * the UUID and the file name without its extension. The adapter shares the file list, and this
 * screen keeps its own mode, selected index and select-all flag in step with the adapter. The list
 * is reloaded from disk on every resume.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nj.wellsign.young.quill.ImageFileNames;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.view.ClearScrawlDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 管理签名界面
 */

public class SignManageActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private TextView backView;
    /**
     * Its text doubles as state: "确定" marks a normal-mode pick, and onClick checks for that text.
     */
    private TextView rightView; // 该文本控件，实际上有三种状态
    private TextView chooseAllView;
    private TextView deleteView;
    private LinearLayout editBar;
    private ImageView chooseAllIcon;

    /**
     * Set to this in onCreate, before loadSigns passes it to the adapter.
     */
    private Activity activity;
    private String signDir;
    private UUID uuid;
    private GridView signGrid;
    private SignChooseAdapter signAdapter;
    /**
     * Index 0 holds null for the add tile, so list indexes equal grid positions. The adapter holds
     * this same list.
     */
    private List<File> signFiles;

    /**
     * Grid position of the normal-mode pick, or -1 for none. In edit mode it is simply the last
     * tapped position.
     */
    private int selectedIndex = -1;         // 签名管理界面，选中签名的索引
    private boolean normalMode = true;      // 界面处于普通选择状态，还是编辑状态
    /**
     * Tracks whether the select-all icon shows as checked, and is updated after each edit-mode tap
     * and each delete.
     */
    private boolean allSelected = false;    // 编辑状态下，是否选中了所有的签名

    private List<File> listSignFiles(String dir){
        File dirFile = new File(dir);
        // listFiles returns null when the directory cannot be read, which gives an empty list. The
        // order it returns is not sorted here.
        File[] signFileArray = dirFile.listFiles(new SignFileFilter());
        List<File> files = new ArrayList<>();
        if(signFileArray != null)
            for(int i=0; i<signFileArray.length; i++){
                files.add(signFileArray[i]);
            }
        return files;
    }

    /**
     * This does nothing if src does not exist. Failures are logged, and the destination is
     * overwritten. Returns whether the copy was written.
     */
    private boolean copyFile(String src, String dest){
        try{
            File oldfile = new File(src);
            if(oldfile.exists()){
                // try-with-resources closes both streams even when a read or write throws.
                try(InputStream input = new FileInputStream(src);
                    FileOutputStream output = new FileOutputStream(dest)){
                    // Copies in chunks of 1444 bytes and writes only as many bytes as each read
                    // returned.
                    byte[] byteread = new byte[1444];
                    int length;
                    while((length = input.read(byteread)) != -1){
                        output.write(byteread, 0, length);
                    }
                }
                System.out.println("文件：" + dest + "拷贝成功");
                return true;
            }
        }catch(Exception e){
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before loadSigns, which hands it to the adapter.
        activity = this;
        setContentView(R.layout.activity_sign_manage);
        initViews();
        loadSigns();

    }

    private void initViews(){
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        rightView = (TextView) findViewById(R.id.tv_right);
        rightView.setOnClickListener(this);
        chooseAllView = (TextView) findViewById(R.id.tv_choose_all);
        chooseAllView.setOnClickListener(this);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);
        chooseAllIcon = (ImageView) findViewById(R.id.img_choose_all);
        chooseAllIcon.setOnClickListener(this);
        editBar = (LinearLayout) findViewById(R.id.ll_edit_sign);
        editBar.setVisibility(View.GONE);
        signGrid = (GridView) findViewById(R.id.gv_sign);
        Intent intent = getIntent();
        // A missing or malformed extra_uuid makes fromString throw here, so the screen does not
        // open.
        uuid = UUID.fromString(intent.getStringExtra("extra_uuid"));
    }

    // 加载签名
    private void loadSigns(){
        signDir = AppPaths.SIGN_DIR;
        File file = new File(signDir);
        if(!file.exists())
            file.mkdirs();
        signFiles = listSignFiles(signDir);
        // For example, with two signature files the list becomes [null, a, b] and the grid has
        // three tiles.
        signFiles.add(0, null); // 占一个加签的位置
        // Passing true keeps the layout's label on the add tile. A new adapter starts in normal
        // mode with no selection.
        signAdapter = new SignChooseAdapter(activity, signFiles, true);
        signGrid.setAdapter(signAdapter);
        signGrid.setOnItemClickListener(this);
    }

    // 创建导出文件（新建签名）
    private File createOutputFile(){
        String fileName = getSignFileName();
        // The copy goes under cache/addsign in the app root and is only marked for deletion when
        // the JVM ends.
        File outPutDir = new File(AppPaths.root() + "/cache/addsign");
        if(!outPutDir.exists()){
            outPutDir.mkdirs();
        }
        File outPutFile = new File(outPutDir.getAbsolutePath(), fileName);
        outPutFile.deleteOnExit();
        return outPutFile;
    }

    // 获得生成的新签名的名字
    private String getSignFileName(){
        return ImageFileNames.imageFileName(uuid);
    }

    public void resumeThumbnailsLater(){
        // Clears the busy flag 100 ms later on the UI thread. It does not redraw, so thumbnails
        // load on the next bind.
        signGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                signAdapter.setBusy(false);
            }
        }, 100); // 延迟0.1s
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 is the add screen opened from the add tile. Its successful result is forwarded
        // unchanged.
        if(requestCode == 4 && resultCode ==Activity.RESULT_OK){
            setResult(RESULT_OK, data);
            Glide.get(activity).getBitmapPool().clearMemory();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with only the UUID, the same as the back button, without calling
        // the default handling.
        Intent intent = new Intent();
        intent.putExtra("extra_uuid", uuid.toString());
        setResult(RESULT_OK, intent);
        Glide.get(activity).getBitmapPool().clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_back){
            Intent intent = new Intent();
            intent.putExtra("extra_uuid", uuid.toString());
            setResult(RESULT_OK, intent);
            Glide.get(activity).getBitmapPool().clearMemory();
            finish();
            return;
        }else if(id == R.id.tv_right){
            if(!normalMode){
                // 如果当前是编辑模式
                normalMode = true; // 变回普通模式
                signAdapter.setNormalMode(normalMode);
                rightView.setText("管理签名");
                rightView.setTextColor(getResources().getColor(R.color.black));
                editBar.setVisibility(View.GONE);
                // 恢复全选的UI，恢复删除的UI,取消选中
                allSelected = false;
                selectedIndex = -1;
                // The adapter is already back in normal mode here, so -1 only clears its stored
                // position. clearSelection below empties the picks.
                signAdapter.toggleSelection(selectedIndex);
                chooseAllIcon.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                deleteView.setText("删除(0)");
                deleteView.setEnabled(false);
                deleteView.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                signAdapter.clearSelection();
            }else{
                // 如果当前是普通模式
                if(rightView.getText().equals("确定")){
                    rightView.setEnabled(false);
                    File outPutFile = createOutputFile();
                    // selectedIndex is a grid position, and it equals the list index because the
                    // placeholder sits at 0.
                    File selectedFile = signFiles.get(selectedIndex);
                    // The name without its extension: for example, "sig1.png" gives "sig1", which
                    // is sent back as extra_date.
                    String date = selectedFile.getName().substring(0, selectedFile.getName().lastIndexOf("."));
                    // If the copy fails, the button is re-enabled and the screen stays open.
                    if(!copyFile(selectedFile.getAbsolutePath(), outPutFile.getAbsolutePath())){
                        rightView.setEnabled(true);
                        Toast.makeText(activity, "签名复制失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("extra_file_uri", Uri.fromFile(outPutFile).toString());
                    data.putExtra("extra_uuid", uuid.toString());
                    data.putExtra("extra_date", date);
                    setResult(RESULT_OK, data);
                    Glide.get(activity).getBitmapPool().clearMemory();
                    finish();
                    return;
                }else{
                    // Entering edit mode keeps any normal-mode pick value, but the adapter draws
                    // marks from selectedFiles in this mode.
                    normalMode = false;
                    signAdapter.setNormalMode(normalMode); // 改变适配器的显示模式
                    rightView.setText("取消");
                    rightView.setTextColor(getResources().getColor(R.color.black));
                    editBar.setVisibility(View.VISIBLE);
                }
            }
        }else if(id == R.id.tv_choose_all || id == R.id.img_choose_all){
            if(allSelected){
                // 默认是未选中状态的
                allSelected = false;
                chooseAllIcon.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                signAdapter.clearSelection();
                deleteView.setText("删除(0)");
                deleteView.setEnabled(false);
                deleteView.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            }else{
                allSelected = true;
                // selectAll counts only real files, so with three signatures the label reads
                // 删除(3).
                chooseAllIcon.setImageResource(R.mipmap.icon_sign_selected);
                signAdapter.selectAll();
                int counts = signAdapter.getSelectedCount();
                deleteView.setText("删除("+counts+")");
                deleteView.setEnabled(true);
                deleteView.setBackgroundColor(getResources().getColor(R.color.red_selected));
            }
        }else{
            // Delete and any other id return here, so only the mode switch and the select-all
            // branches reach the redraw at the end.
            if(id == R.id.tv_delete){
                if(signAdapter.getSelectedCount() == 0){
                    Toast.makeText(activity, "您未选择任何签名", Toast.LENGTH_SHORT).show();
                    return;
                }
                final ClearScrawlDialog clearScrawlDialog = new ClearScrawlDialog(activity);
                clearScrawlDialog.show("删除签名？",
                        getResources().getColor(R.color.red_dialog),
                        "签名一旦删除，将无法恢复",
                        "取消",
                        getResources().getColor(R.color.black),
                        "删除",
                        getResources().getColor(R.color.red_dialog),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The copy is needed because removeFile below changes the
                                // adapter's list of picks, which would otherwise be looped over
                                // while it changes.
                                List<File> selectedFiles = new ArrayList<>();
                                for(File file : signAdapter.getSelectedFiles()){
                                    selectedFiles.add(file); // 这里不可以直接使用，不然会导致闪退BUG
                                }
                                for(int i=0; i<selectedFiles.size(); i++){
                                    File file = selectedFiles.get(i);
                                    // The companion text file has the same path with a txt
                                    // extension, so a/b.png maps to a/b.txt. It is deleted if
                                    // present.
                                    String txtpath = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".")+1) + "txt";
                                    File txtFile = new File(txtpath);
                                    if(txtFile.exists()){
                                        txtFile.delete();
                                    }
                                    file.delete();
                                    // The screen and the adapter share one list, so this removal
                                    // already takes the file out there, and removeFile then drops
                                    // only the pick.
                                    signFiles.remove(file);
                                    signAdapter.removeFile(file);
                                }
                                deleteView.setText("删除(0)");
                                deleteView.setEnabled(false);
                                deleteView.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                                allSelected = false;
                                chooseAllIcon.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                                // Edit mode stays on after a delete. The picks are now empty,
                                // because each deleted file was one of them.
                                signAdapter.notifyDataSetChanged();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            }
            return;
        }
        signAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add tile opens the add screen only in normal mode. In edit mode the tap is ignored.
        if(position == 0){ // 添加签名
            if(normalMode) {
                Intent intent = new Intent(this, AddSignActivity.class);
                intent.putExtra("extra_uuid", uuid.toString());
                startActivityForResult(intent, 4);
            }
        }else{ // 点击签名文件，选中与取消
            if(normalMode){ // 单选模式 // 比较当前点击的位置，是否和以选择位置一致，一致则取消，不一致则选择
                // Tapping the picked tile again clears it. For example, with 2 picked, tapping 2
                // gives -1 and tapping 3 gives 3.
                if(signAdapter.getSelectedPosition() == position){
                    selectedIndex = -1;
                }else{
                    selectedIndex = position;
                }
                // Busy is set before the redraw so only the marks repaint, and it is cleared 100
                // ms later.
                signAdapter.setBusy(true); // 设置忙模式
                signAdapter.toggleSelection(selectedIndex);
                signAdapter.notifyDataSetChanged();
                resumeThumbnailsLater(); // 0.1秒后恢复图片加载

                if(selectedIndex == -1){
                    // 取消选中，状态变回“管理签名”
                    rightView.setText("管理签名");
                    rightView.setTextColor(getResources().getColor(R.color.black));
                }else{
                    // 选择条目，状态变为可点击的确定
                    rightView.setText("确定");
                    rightView.setTextColor(getResources().getColor(R.color.red_selected));
                }
            }else{ // 多选模式
                selectedIndex = position;
                signAdapter.setBusy(true);
                signAdapter.toggleSelection(selectedIndex);
                signAdapter.notifyDataSetChanged();
                resumeThumbnailsLater();
                int counts = signAdapter.getSelectedCount();
                deleteView.setText("删除("+counts+")");
                if(counts == 0) {
                    deleteView.setEnabled(false);
                    deleteView.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                }
                else{
                    deleteView.setEnabled(true);
                    deleteView.setBackgroundColor(getResources().getColor(R.color.red_selected));
                }
                // signFiles.size() - 1 leaves out the placeholder. With four entries, three picks
                // turn select-all on.
                if(counts != signFiles.size() - 1){
                    allSelected = false;
                    chooseAllIcon.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                }else{
                    allSelected = true;
                    chooseAllIcon.setImageResource(R.mipmap.icon_sign_selected);
                }
            }
        }
    }

    class SignFileFilter implements FileFilter{
        @Override
        public boolean accept(File file) {
            // endsWith is case-sensitive, so only lowercase .jpg and .png names are listed.
            String fileName = file.getName();
            if(fileName.endsWith(".jpg") || fileName.endsWith(".png"))
                return true;
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picks are taken from the old adapter before loadSigns replaces it. On first start
        // this runs right after onCreate, so the list is loaded twice.
        List<File> picked = signAdapter.getSelectedFiles();
        loadSigns();
        // The adapter is new after loadSigns: it takes the screen's mode and the edit mode's
        // picks, and in normal mode the single-selection mark is restored.
        signAdapter.setNormalMode(normalMode);
        // Old picks match the newly listed File objects by path, because File.equals compares
        // paths.
        signAdapter.getSelectedFiles().addAll(picked);
        // The saved position is applied by index to the newly listed files.
        if(normalMode && selectedIndex != -1){
            signAdapter.toggleSelection(selectedIndex); // 在涂鸦界面返回后，如果以前有选中过
        }
    }
}
