/*
 * Lists the device's image albums for choosing a seal picture, and can also take a camera photo,
 * then forwards the picked or captured image to the edit or list screens and relays their result.
 * Storage permission is requested first, and only after it is granted does initList read the
 * Intent and build the adapter, before loadAlbums fills it. Album rows are built on a worker
 * thread from a MediaStore query, grouped and sorted there, and handed to the main thread through
 * a weakly bound handler. The "addseal" flag decides whether picks and captures go on to
 * PhotoListForSealActivity or EditImageActivity with the uuid, or stop here.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mylhyl.acp.AcpListener;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.adapter.AlbumAdapter;
import com.nj.wellsign.young.wellsignsdk.base.BaseActivity;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PhotoAlbumForSealActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Request codes that tell onActivityResult which child screen returned. REQUEST_EDIT is used
     * both for the edit screen and for the photo list screen.
     */
    private static int REQUEST_ALBUM = 1;
    private static int REQUEST_CAPTURE = 2;
    public static int REQUEST_EDIT = 3;
    /**
     * Each map holds "fileName" (album name), "filePath" (path of one image in the album) and
     * "fileNum" (count plus "张"). It is filled only on the main thread by MainHandler.
     */
    public  List<Map<String, String>> albumList;
    private TextView backView;
    private TextView rightView;
    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;
    private Cursor cursor;
    private File photoFile;
    private UUID uuid;
    /**
     * Defaults to true when the extra is absent. Only when it is false is uuid read and the
     * downstream screens launched.
     */
    private boolean addSeal;





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album_for_seal);
        bindViews();
        // If permission is denied, a toast is shown and the screen closes, so albumList and
        // albumAdapter are created only on the granted path.
        requestWriteStoragePermission(new AcpListener() {
            @Override
            public void onGranted() {
                initList();
                loadAlbums();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                showToast("授权驳回，请您在权限管理中授予权限");
                finish();
            }
        });
    }

    private void bindViews() {
        backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        rightView = findViewById(R.id.tv_right);
        rightView.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_album_list);
    }

    private void initList() {
        addSeal = getIntent().getBooleanExtra("addseal",true);
        if (!addSeal){
            // When addseal is false, "extra_uuid" must be present, because UUID.fromString throws
            // on null or malformed input.
            uuid = UUID.fromString(getIntent().getStringExtra("extra_uuid"));
        }
        albumList = new ArrayList<>();
        albumAdapter = new AlbumAdapter(this, R.layout.item_album_list, albumList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setOnItemClickListener(this);
    }

    private void loadAlbums() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
                // 按相册分组统计图片数 (MediaProvider refuses a GROUP BY in the selection since API 29)
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                // Albums are keyed by bucket name. The first image seen in a bucket becomes its
                // "filePath", and counts tracks how many rows each bucket has.
                Map<String, Map<String, String>> albums = new HashMap<>();
                Map<String, Integer> counts = new HashMap<>();
                while (cursor != null && cursor.moveToNext()) {
                    Map<String, String> map = albums.get(cursor.getString(0));
                    if (map == null) {
                        map = new HashMap<>();
                        map.put("fileName", cursor.getString(0));
                        map.put("filePath", cursor.getString(1));
                        albums.put(cursor.getString(0), map);
                        counts.put(cursor.getString(0), 0);
                    }
                    // The count is bumped for every row and "fileNum" is rewritten each time, so
                    // it ends as the final count. A bucket with 5 images ends as "5张".
                    counts.put(cursor.getString(0), counts.get(cursor.getString(0)) + 1);
                    map.put("fileNum", counts.get(cursor.getString(0)) + "张");
                }
                List<Map<String, String>> sorted = new ArrayList<>(albums.values());
                // Sorted by count, largest first. With A at 3 and B at 5, B comes first.
                // Subtraction is fine here because counts are never negative.
                Collections.sort(sorted, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        return counts.get(b.get("fileName")) - counts.get(a.get("fileName"));
                    }
                });
                // The albums are added and the adapter notified on the main thread through handler.
                handler.obtainMessage(1, sorted).sendToTarget();
                // The cursor is closed after the results have been handed off. The sorted list
                // holds only copied strings, not cursor data.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }).start();
    }

    /**
     * Static, with a WeakReference, so a queued message does not keep a closed activity in memory.
     * If the activity has already been collected, the message is dropped. msg.what is not checked,
     * so every message is treated as an album list.
     */
    static class MainHandler extends Handler {
        private WeakReference<PhotoAlbumForSealActivity> activityRef;

        public MainHandler(PhotoAlbumForSealActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhotoAlbumForSealActivity activity = activityRef.get();
            if (activity == null) return;
            activity.albumList.addAll((List<Map<String, String>>) msg.obj);
            activity.albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on that
     * thread and can update the adapter.
     */
    private MainHandler handler = new MainHandler(this);


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch either returns, leaving this screen open, or falls through to clear Glide's
        // bitmap pool and finish. A cancelled child screen or an unknown code keeps the user here.
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode != RESULT_OK) {
                return;
            }
            setResult(RESULT_OK);
        } else if (requestCode == REQUEST_CAPTURE) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // A capture only counts if the file was actually written. With addSeal true the screen
            // stays open. Otherwise the photo goes to the edit screen, whose result comes back
            // under REQUEST_EDIT.
            if (photoFile != null && photoFile.exists()) {
                if (addSeal){
                    return;
                }else {
                    Intent intent = new Intent(activity, EditImageActivity.class);
                    intent.putExtra("photopath", photoFile.getAbsolutePath());
                    intent.putExtra("extra_uuid", uuid.toString());
                    startActivityForResult(intent, REQUEST_EDIT);
                    Glide.get(activity).getBitmapPool().clearMemory();
                    return;
                }

            } else {
                return;
            }
        } else if (requestCode == REQUEST_EDIT) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The edit or list screen's result data, carrying "extra_file_uri" and "extra_uuid",
            // is forwarded unchanged to this screen's caller.
            setResult(RESULT_OK, data);
        } else {
            return;
        }
        Glide.get(activity).getBitmapPool().clearMemory();
        finish();
    }


    @Override
    public void onBackPressed() {
        // uuid is set only when addseal was false, so only then does going back report RESULT_OK
        // with the uuid. Otherwise no result is set.
        if (uuid != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_uuid", uuid.toString());
            setResult(RESULT_OK, intent);
        }
        Glide.get(activity).getBitmapPool().clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            if (uuid != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_uuid", uuid.toString());
                setResult(RESULT_OK, intent);
            }
            Glide.get(activity).getBitmapPool().clearMemory();
            finish();
        } else if (id == R.id.tv_right) {
            // The seal cache folder is created before the camera opens.
            File rootFile = new File(AppPaths.root() + "/cache/seal");
            // 不存在则创建
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            requestCameraPermission(new AcpListener() {

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    showToast("授权驳回，请您在权限管理中授予权限");
                }

                @Override
                public void onGranted() {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The capture target is a fixed "seal.png" in the external storage root, so
                    // each capture overwrites the previous one.
                    photoFile = new File(Environment.getExternalStorageDirectory(), "seal.png");
                    // This only schedules deletion when the VM exits normally. The file stays
                    // available for onActivityResult.
                    photoFile.deleteOnExit();
                    // getUriForFile的第二个参数须与FileProvider声明的authority一致
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "wellsign.fileprovider", photoFile));
                    startActivityForResult(intent, REQUEST_CAPTURE);// 启动相机
                    Glide.get(activity).getBitmapPool().clearMemory();
                }
            });

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(activity, PhotoListForSealActivity.class);
        String dir = albumList.get(position).get("filePath");
        // Only the part up to and including the last '/' is kept. "/sdcard/DCIM/Camera/a.jpg"
        // becomes "/sdcard/DCIM/Camera/".
        intent.putExtra("fileDirectory", dir.substring(0, dir.lastIndexOf("/") + 1));
        intent.putExtra("fileName", albumList.get(position).get("fileName"));
        // The list screen is launched only when addSeal is false. With addSeal true a tap only
        // clears Glide's bitmap pool.
        if (!addSeal){
            intent.putExtra("addseal", false);
            intent.putExtra("extra_uuid", uuid.toString());
            startActivityForResult(intent, REQUEST_EDIT);// 启动PhotoListForSealActivity
        }
        Glide.get(activity).getBitmapPool().clearMemory();
    }
}
