/*
 * Shows device images whose stored path starts with a given directory, newest first, in a grid
 * where the user selects one at a time. onCreate reads the title, the directory, the add flag and,
 * when not adding, a UUID from the launching intent, then starts a background media query. The
 * adapter and its click listener exist only once that query finishes; until then, edit and done
 * just show a "nothing selected" toast. Edit opens EditImageActivity with the chosen path and the
 * UUID, and passes its successful result back to the caller. Done copies the chosen image into a
 * cache file and returns that file's URI with the UUID.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nj.wellsign.young.quill.ImageFileNames;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.FileUtils2;
import com.nj.wellsign.young.wellsignsdk.adapter.PhotoAdapter;
import com.nj.wellsign.young.wellsignsdk.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 选择图片作为印章的图片列表界面
 */
public class PhotoListForSealActivity extends BaseActivity implements View.OnClickListener{

    private GridView photoGrid;
    private PhotoAdapter photoAdapter;
    /**
     * Backing list handed to the adapter. It is refilled in place when the query completes, and
     * the edit and done handlers read selected paths from it by position.
     */
    private List<String> photoPaths = new ArrayList<>();

    private TextView backView;              // tv_back
    private TextView editView;              // tv_edit
    private TextView doneView;              // tv_done
    private TextView titleView;             // tv_title

    /**
     * Prefix matched against each image's DATA path with a trailing %. For example, "/sdcard/DCIM"
     * gives the pattern "/sdcard/DCIM%", which matches "/sdcard/DCIM/a.jpg" and also
     * "/sdcard/DCIM2/b.jpg".
     */
    private String fileDirectory;
    /**
     * Comes from the addseal extra and is true when the extra is absent. When it is true, no UUID
     * is read, and the edit and done handlers return before using one.
     */
    private boolean addSeal;
    /**
     * Set only when addSeal is false. It is sent to EditImageActivity and included in the done
     * result.
     */
    private UUID uuid;

    /**
     * Request codes compared in onActivityResult. Edit uses 3 when it launches EditImageActivity.
     */
    private static int sealRequestCode = 1;
    private static int editRequestCode = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list_for_seal);
        initViews();
        Intent intent = getIntent();
        String fileName = intent.getStringExtra("fileName");
        titleView.setText(fileName);
        // A fresh list is created before any adapter exists, so the background result fills this
        // instance.
        photoPaths = new ArrayList<>();
        fileDirectory = intent.getStringExtra("fileDirectory");
        addSeal = intent.getBooleanExtra("addseal", true);
        if(!addSeal){
            // 非新增时，从 intent 中读取 UUID
            // When addseal is false, extra_uuid must hold a valid UUID string, or fromString
            // throws and the screen never opens.
            uuid = UUID.fromString(intent.getStringExtra("extra_uuid"));
        }
        loadPhotos(); // 异步加载图片
    }

    private void initViews(){
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        editView = (TextView) findViewById(R.id.tv_edit);
        editView.setOnClickListener(this);
        doneView = (TextView) findViewById(R.id.tv_done);
        doneView.setOnClickListener(this);
        photoGrid = (GridView) findViewById(R.id.gv_photo_list);
    }

    // 点击某个图片，标记成正在被选中状态。点击了别的张或再次点击，则去掉选中效果。
    private void initSelectionListener(){
        // Registered only after onPhotosLoaded builds the adapter, because photoAdapter is null
        // before then. For example, with position 2 selected, tapping 2 clears the selection and
        // tapping 5 selects 5.
        photoAdapter.setListener(new PhotoAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) { // 点击哪张图片的颜色会发生变化
                // 当前点击的图片被标记了，说明被选中，如果position和标记位置一样，则说明是同一张图片
                if(photoAdapter.getSelectedPosition() == position){
                    position = -1; // 说明，再次点击了同一张图片，相当于取消了选中
                }
                // Alpha 0.4 only makes edit and done look inactive when nothing is selected. They
                // stay clickable, and onClick shows a toast instead.
                if(position == -1){
                    editView.setAlpha(0.4f);
                    doneView.setAlpha(0.4f);
                }else{
                    editView.setAlpha(1f);
                    doneView.setAlpha(1f);
                }
                photoAdapter.setSelectedPosition(position);
                // Image loading is paused before the redraw so only the selection marks repaint.
                // resumeImageLoadingLater turns loading back on 1000 ms later.
                photoAdapter.setImageLoadDisabled(true); // 先停止图片加载
                photoAdapter.notifyDataSetChanged();
                resumeImageLoadingLater();
            }
        });
    }

    // 异步加载图片列表，按照时间降序来加载
    private void loadPhotos(){
        AsyncTask asyncTask = new AsyncTask() {

            // Runs on the worker thread. It queries only the DATA column, filtered by the
            // directory prefix and sorted by DATE_TAKEN descending, and keeps the cursor's order.
            protected ArrayList<String> loadPhotoPaths(Void... voids) {
                // This local list shadows the field. The field is only changed on the UI thread,
                // in onPhotosLoaded.
                ArrayList<String> photoPaths = new ArrayList<>();
                String[] projection = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, MediaStore.Images.Media.DATA+" like ?", new String[]{fileDirectory + "%"},
                                MediaStore.Images.Media.DATE_TAKEN+" DESC"); // 把图片查给查来
                while(cursor.moveToNext()){
                    photoPaths.add(cursor.getString(0)); // 把第一个索引(_data)作为数据的筛选返回回来
                }
                cursor.close();
                return photoPaths;
            }

            // Runs on the UI thread. If the activity is finishing, the result is dropped so a
            // closing screen is not touched. Otherwise a new adapter replaces any earlier one.
            protected void onPhotosLoaded(ArrayList<String> list) {
                if (PhotoListForSealActivity.this != null && !PhotoListForSealActivity.this.isFinishing()) {
                    photoPaths.clear();
                    photoPaths.addAll(list);
                    photoAdapter = new PhotoAdapter(activity, photoPaths);
                    photoGrid.setAdapter(photoAdapter);
                    initSelectionListener(); // 为照片列表查处完成后，设置Listener
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The untyped AsyncTask hands over Object arrays, so the call is cast through to
                // the typed helper.
                return this.loadPhotoPaths((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                this.onPhotosLoaded((ArrayList<String>) result);
            }
        };
        // Starts the query. Its result arrives in onPostExecute on the UI thread.
        asyncTask.execute(new Void[0]);
    }

    // 延迟1秒后恢复图片加载
    public void resumeImageLoadingLater(){
        // Posted to the grid so it runs on the UI thread. Each tap queues its own re-enable, and
        // the earliest one to fire turns loading back on.
        photoGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                photoAdapter.setImageLoadDisabled(false);
            }
        }, 1000); // 延迟1s
    }

    // 创建印章的文件
    private File createSealFile(){
        // Places the output under cache/seal in the app root and creates the folders first. The
        // file name comes from the UUID.
        String fileName = getSealFileName();
        String dir = AppPaths.root() + "/cache/seal";
        File outPutDir = new File(dir);
        if(!outPutDir.exists()){
            outPutDir.mkdirs();
        }
        File outPutFile = new File(outPutDir.getAbsolutePath(), fileName);
        // deleteOnExit only marks the file for removal when the JVM ends normally.
        outPutFile.deleteOnExit();
        return outPutFile;
    }

    // 获得将要生成的印章文件的名称
    private String getSealFileName(){
        return ImageFileNames.imageFileName(uuid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 1 is passed on without data.
        if(requestCode == sealRequestCode && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            Glide.get(activity).getBitmapPool().clearMemory();
            finish();
        }
        // The two checks are independent. The codes differ, so at most one of them matches.
        if(requestCode == editRequestCode){
            System.out.println("接收到生成图片返回了");
            if(resultCode == RESULT_OK){
                System.out.println("结果是成功的，返回");
                // PhotoListForSealAct -> EditImageActivity
                setResult(RESULT_OK, data);
                Glide.get(activity).getBitmapPool().clearMemory();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then the bitmap pool is cleared.
        super.onBackPressed();
        Glide.get(activity).getBitmapPool().clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_back){
            Glide.get(activity).getBitmapPool().clearMemory();
            finish();
        }else if(id == R.id.tv_edit){
            // Needs a loaded adapter and a selection, where -1 means none.
            if(photoAdapter != null && photoAdapter.getSelectedPosition() != -1){
                // In add mode no UUID was read, so the handler stops here without opening the
                // editor.
                if(addSeal)
                    return;
                String photoPath = (String)photoAdapter.getItem(photoAdapter.getSelectedPosition());
                Intent intent = new Intent(activity, EditImageActivity.class);
                intent.putExtra("photopath", photoPath);
                intent.putExtra("extra_uuid", uuid.toString());
                // 将选择的图片传递到photopath，让编辑界面进行照片的展示
                startActivityForResult(intent, editRequestCode);
                Glide.get(activity).getBitmapPool().clearMemory();
            }else{
                Toast.makeText(activity, "您还未选择任何图片", Toast.LENGTH_SHORT).show();
            }
        }else if(id == R.id.tv_done){
            if(photoAdapter == null || photoAdapter.getSelectedPosition() == -1){
                Toast.makeText(activity, "您还未选择任何图片", Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabled before the copy so that a second tap cannot start another one.
            doneView.setEnabled(false);
            String selectedPath = (String)photoAdapter.getItem(photoAdapter.getSelectedPosition());
            if(selectedPath.contains("file:///")) {
                selectedPath = selectedPath.replace("file:///", "");
            }
            File selectedFile = new File(selectedPath);
            if(addSeal)
                return;
            File outPutFile = createSealFile();
            // Copies the selected image into the cache file whose URI is returned below.
            FileUtils2.copyFile(selectedFile.getAbsolutePath(), outPutFile.getAbsolutePath());
            Intent intent = new Intent();
            intent.putExtra("extra_file_uri", Uri.fromFile(outPutFile).toString());
            intent.putExtra("extra_uuid", uuid.toString());
            setResult(RESULT_OK, intent);
            Glide.get(activity).getBitmapPool().clearMemory();
            finish();
        }
    }
}
