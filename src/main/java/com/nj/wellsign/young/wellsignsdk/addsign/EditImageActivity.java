/*
 * Shows one photo in a pager page and lets the user rotate it, crop it, and return the result as a
 * JPEG to the caller. The photo path and a UUID come in through the Intent. Each page decodes its
 * bitmap into a shared LruCache keyed by page position, and edits replace that cache entry.
 * setPrimaryItem points the activity's cropView, checkBox and currentPosition at the visible page,
 * and the toolbar handlers and the save thread all act through those fields. Saving runs on a
 * worker thread, which posts back to the main-thread handler to send the file URI and the UUID
 * back and finish.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nj.wellsign.young.quill.ImageFileNames;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.base.BaseActivity;
import com.nj.wellsign.young.wellsignsdk.base.BitmapHolder;
import com.nj.wellsign.young.wellsignsdk.base.Entry;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.BitmapUtils;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.util.LoadingDialog;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.view.NoScrollViewPager;
import com.nj.wellsign.young.wellsignsdk.view.SmartCropView;
import com.nj.wellsign.young.wellsignsdk.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Toolbar buttons call onClick here and switch between a view mode (paging and rotation on) and a
 * crop mode (paging and rotation off, save and withdraw on).
 */
public class EditImageActivity extends BaseActivity implements View.OnClickListener {

    TitleBar titleBar;
    NoScrollViewPager viewPager;
    LinearLayout withdrawLayout;
    LinearLayout rotateLeftLayout;
    LinearLayout rotateRightLayout;
    LinearLayout saveLayout;
    LinearLayout rectifyLayout;
    private PreviewPagerAdapter previewAdapter;
    private SmartCropView cropView;
    private CheckBox checkBox;
    /**
     * Pager data: readIntent adds exactly one entry, so the pager has one page.
     */
    private List<Entry> items = new ArrayList<>();
    /**
     * Keys are page positions and the size unit is kilobytes (see initCache), so eviction depends
     * on total decoded bitmap size, not on the number of entries.
     */
    private LruCache<Integer, BitmapHolder> bitmapCache;
    /**
     * Read from the Intent and sent back with the result, so the caller can match the returned
     * file to its request.
     */
    private UUID uuid;

    /**
     * Set by setPrimaryItem and used as the cache key by the rotate and save buttons.
     */
    private int currentPosition;
    /**
     * Starts at items.size() and changes with the page checkbox; it feeds the build_pdf title
     * text.
     */
    private int selectedCount;

    /**
     * The order matters: bindViews must run before readIntent, which can hide titleBar.backView,
     * and readIntent must fill items before setupTitleBar reads its size. The page's posted load,
     * which reads bitmapCache, runs only after onCreate returns, so creating the cache last still
     * comes before any use of it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_and_rectify);
        bindViews();
        readIntent();
        setupTitleBar();
        setupAdapter();
        initCache();
    }

    private void bindViews() {

        titleBar = findViewById(R.id.title);
        viewPager = findViewById(R.id.vp_preview_rectify);
        withdrawLayout = findViewById(R.id.ll_rectify_withdraw);
        withdrawLayout.setOnClickListener(this);
        rotateLeftLayout = findViewById(R.id.ll_rectify_rotate_left);
        rotateLeftLayout.setOnClickListener(this);
        rotateRightLayout = findViewById(R.id.ll_rectify_rotate_right);
        rotateRightLayout.setOnClickListener(this);
        saveLayout = findViewById(R.id.ll_rectify_save);
        saveLayout.setOnClickListener(this);
        rectifyLayout = findViewById(R.id.ll_rectify_rectify);
        rectifyLayout.setOnClickListener(this);
    }

    private void setupAdapter() {
        previewAdapter = new PreviewPagerAdapter(this, items);
        viewPager.setAdapter(previewAdapter);
    }

    /**
     * The "extra_uuid" extra is required, because UUID.fromString throws on a null or malformed
     * string. "backNotShow" defaults to false, so the back arrow stays visible unless the caller
     * asks otherwise.
     */
    private void readIntent() {
        boolean backNotShow =getIntent().getBooleanExtra("backNotShow",false);
        if (backNotShow){
            titleBar.backView.setVisibility(View.GONE);
        }
        String path = getIntent().getStringExtra("photopath");
        uuid = UUID.fromString(getIntent().getStringExtra("extra_uuid"));
        Entry entry = new Entry();
        entry.selected = true;// 图片默认是选中的
        entry.path = path;
        items.add(entry);
    }

    private void setupTitleBar() {

        // With the single entry from readIntent, this is 1.
        selectedCount = items.size();
        SpannableStringBuilder word = StringUtils.colorText("插入图片", Color.parseColor("#dd444b"));
        titleBar.setRightText(word);

        titleBar.setLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        titleBar.setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on the main thread. The encoding and file write then run on
                // a new thread so the UI stays responsive, and the result comes back through
                // handler.
                LoadingDialog.show(activity, "正在保存图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // cropView is read here, off the main thread, and holds whatever page
                        // setPrimaryItem last made primary.
                        File file = createCacheFile();
                        String filePath = file.getAbsolutePath();
                        // The path is cut at its last dot and "jpg" is passed as a separate
                        // argument, so saveBitmap gets a base name and a format.
                        String fileNameNoEx = filePath.substring(0, filePath.lastIndexOf("."));
                        boolean saved = BitmapUtils.saveBitmap(cropView.getBitmap(), fileNameNoEx, "jpg");//生成jpg文件
                        Message message = new Message();
                        // 1002: the file could not be written, so no uri goes back.
                        message.what = saved ? 1001 : 1002;
                        //file转uri
                        Uri uri = Uri.fromFile(file);
                        message.obj = uri.toString();
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
    }

    private void initCache() {
        // maxMemory is in bytes, so this is kilobytes. A 256 MB heap gives 262144 KB, and a
        // quarter of that is a 65536 KB cache.
        int memory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memory / 4;// 缓存最大内存
        bitmapCache = new LruCache<Integer, BitmapHolder>(cacheSize) {

            protected int sizeOfBitmap(Integer key, BitmapHolder value) {
                // Measured in KB to match the capacity. A 1000x750 ARGB_8888 bitmap is 3,000,000
                // bytes, so it counts as 2929 units.
                return value.bitmap.getByteCount() / 1024;
            }

            @Override
            protected int sizeOf(Integer key, BitmapHolder value) {
                return sizeOfBitmap(key, value);
            }
        };

    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages are handled there, where dialogs, setResult and finish may be called. Code 1001
     * returns the URI string and the UUID with RESULT_OK and closes the screen. Code 1002 only
     * dismisses the dialog and shows a toast, so the user can try again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                LoadingDialog.dismiss();
                String url = (String) msg.obj;
                System.out.println("接收到url为："+url);
                Intent intent = new Intent();
                intent.putExtra("extra_file_uri", url);
                intent.putExtra("extra_uuid", uuid.toString());
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == 1002) {
                LoadingDialog.dismiss();
                Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The file name comes from ImageFileNames for this uuid, placed under
     * AppPaths.root()/cache/seal. mkdirs also creates any missing parent folders.
     */
    private File createCacheFile() {
        String filename = generateFileName();
        File rootFile = new File(AppPaths.root() + "/cache/seal");
        // 不存在则创建
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        File file = new File(rootFile.getAbsolutePath(), filename);
        // This only registers the path for deletion when the VM exits normally. The file still
        // exists when the caller receives its URI.
        file.deleteOnExit();
        return file;
    }

    private String generateFileName() {
        return ImageFileNames.imageFileName(uuid);
    }

    public BitmapHolder getCachedBitmap(Integer position) {
        return bitmapCache.get(position);
    }


    /**
     * The old entry is removed first and the new holder takes its place. The enabled flag keeps
     * whatever BitmapHolder sets by default, so any earlier checkbox state for this position is
     * not carried over.
     */
    public void putBitmap(Integer position, Bitmap bitmap) {
        bitmapCache.remove(position);
        bitmapCache.put(position, new BitmapHolder(bitmap));

    }

    /**
     * Same as putBitmap, but it carries the enabled flag across, so rotating or toggling a page
     * keeps its selection.
     */
    public void putBitmapWithCheck(Integer position, Bitmap bitmap, boolean checked) {
        BitmapHolder holder = new BitmapHolder(bitmap);
        holder.enabled = checked;
        bitmapCache.remove(position);
        bitmapCache.put(position, holder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_rectify_withdraw) {
            // Withdraw leaves crop mode without cropping and restores view mode: paging and
            // rotation on, save hidden, withdraw dimmed and not clickable.
            cropView.setCropEnabled(false, null);
            saveLayout.setVisibility(View.GONE);
            rectifyLayout.setVisibility(View.VISIBLE);
            withdrawLayout.setClickable(false);
            withdrawLayout.setAlpha(0.5f);
            rotateLeftLayout.setClickable(true);
            rotateRightLayout.setClickable(true);
            rotateLeftLayout.setAlpha(1.0f);
            rotateRightLayout.setAlpha(1.0f);
            viewPager.setScroll(true);
        } else if (id == R.id.ll_rectify_rotate_left) {
            Matrix matrix = new Matrix();
            // Each press rotates the current bitmap a quarter turn counter-clockwise. createBitmap
            // swaps the dimensions, so an 800x600 image becomes 600x800.
            matrix.postRotate(-90);
            Bitmap bitmap = Bitmap.createBitmap(cropView.getBitmap(), 0, 0, cropView.getBitmap().getWidth(), cropView.getBitmap().getHeight(), matrix, false);
            // This reads the flag from the cache entry at currentPosition, so that page's bitmap
            // must already be cached, either by the page load or by the onResume preload.
            boolean isChecked = bitmapCache.get(currentPosition).enabled;
            putBitmapWithCheck(currentPosition, bitmap, isChecked);
            cropView.setImageBitmap(bitmap);
        } else if (id == R.id.ll_rectify_rotate_right) {
            Matrix matrix = new Matrix();
            // On a fresh Matrix, setRotate(90) gives the same single clockwise quarter turn that
            // postRotate would.
            matrix.setRotate(90);
            Bitmap bitmap = Bitmap.createBitmap(cropView.getBitmap(), 0, 0, cropView.getBitmap().getWidth(), cropView.getBitmap().getHeight(), matrix, false);
            boolean isChecked = bitmapCache.get(currentPosition).enabled;
            putBitmapWithCheck(currentPosition, bitmap, isChecked);
            cropView.setImageBitmap(bitmap);
        } else if (id == R.id.ll_rectify_save) {
            // crop() returns the cropped region. It replaces the cached bitmap and the displayed
            // one, and the screen returns to view mode with the same control states as withdraw.
            Bitmap bitmap = cropView.crop();
            putBitmap(currentPosition, bitmap);
            cropView.setImageBitmap(bitmap);
            cropView.setCropEnabled(false, bitmap);
            rectifyLayout.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.GONE);
            withdrawLayout.setClickable(false);
            withdrawLayout.setAlpha(0.5f);
            viewPager.setScroll(true);
            rotateLeftLayout.setClickable(true);
            rotateRightLayout.setClickable(true);
            rotateLeftLayout.setAlpha(1.0f);
            rotateRightLayout.setAlpha(1.0f);
        } else if (id == R.id.ll_rectify_rectify) {
            // On models that DeviceUtils flags, crop mode is refused with a toast and nothing
            // changes. Otherwise the crop frame opens on the current bitmap, paging is locked so
            // the frame cannot be dragged into the next page, and rotation is disabled until save
            // or withdraw.
            if (DeviceUtils.isUnsupportedModel()){
                Toast.makeText(activity, "该机型暂不支持！", Toast.LENGTH_SHORT).show();
            }else {
                cropView.setCropEnabled(true, cropView.getBitmap());
                viewPager.setScroll(false);
                rectifyLayout.setVisibility(View.GONE);
                withdrawLayout.setClickable(true);
                withdrawLayout.setAlpha(1.0f);
                saveLayout.setVisibility(View.VISIBLE);
                rotateLeftLayout.setClickable(false);
                rotateRightLayout.setClickable(false);
                rotateLeftLayout.setAlpha(0.5f);
                rotateRightLayout.setAlpha(0.5f);
            }
        }
    }

    /**
     * An inner class, so its pages share the activity's bitmapCache, rectifyLayout, titleBar and
     * selectedCount.
     */
    class PreviewPagerAdapter extends PagerAdapter {

        List<Entry> items;
        private Context context;
        private ViewGroup currentView;

        PreviewPagerAdapter(Context context, List<Entry> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(this.context, R.layout.viewpager_preview_rectify_layout, null);
            final SmartCropView cropView = view.findViewById(R.id.cropview_rectify_view);
            final CheckBox checkBox = view.findViewById(R.id.cb_rectify_view);
            // The selection checkbox is hidden, so with one page its change listener is not driven
            // by the user.
            checkBox.setVisibility(View.GONE);
            cropView.setDragLimit(false);
            // This waits until the view has been laid out, so cropView.getWidth() and getHeight()
            // are real sizes to decode against rather than zero.
            cropView.post(new Runnable() {
                @Override
                public void run() {
                    BitmapHolder bitmapHolder = bitmapCache.get(position);
                    Bitmap bitmap;
                    // The rotation degree is read from the file at the entry's path each time the
                    // page is built, and it is applied to the display copy only, not to the cached
                    // bitmap.
                    int degree = BitmapUtils.getPictureDegree(items.get(position).path);
                    // Cache miss: decode to the view's size and cache it, then read the holder
                    // back to get its enabled flag. On a hit, which can come from the onResume
                    // preload at 1000x1000, the cached bitmap is reused and the checkbox follows
                    // its flag.
                    if (bitmapHolder == null) {
                        // 不在缓存中
                        bitmap = BitmapUtils.decodeBitmap(items.get(position).path, cropView.getWidth(), cropView.getHeight());
                        putBitmap(position, bitmap);
                        bitmapHolder = getCachedBitmap(position);
                    } else {
                        bitmap = bitmapHolder.bitmap;
                        checkBox.setChecked(bitmapHolder.enabled);
                    }
                    final Bitmap rotateBitmap = BitmapUtils.rotateBitmap(degree,bitmap);
                    // Rectify is only offered for a page whose holder is enabled. A dimmed,
                    // non-clickable rectifyLayout means the page is not selected.
                    if (bitmapHolder.enabled) {
                        // 该张图片选中
                        rectifyLayout.setAlpha(1.0f);
                        rectifyLayout.setClickable(true);
                    } else {
                        // 该张图片未选中
                        rectifyLayout.setAlpha(0.5f);
                        rectifyLayout.setClickable(false);
                    }

                    // Toggling stores the rotated display bitmap with the new flag, adjusts
                    // selectedCount by one, redraws the title count and enables or dims rectify to
                    // match.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            putBitmapWithCheck(position, rotateBitmap, isChecked);
                            if (isChecked) {
                                selectedCount++;
                            } else {
                                selectedCount--;
                            }
                            SpannableStringBuilder word = StringUtils.colorText(getString(R.string.build_pdf, selectedCount), Color.parseColor("#dd444b"));
                            titleBar.setRightText(word);
                            if (isChecked) {
                                rectifyLayout.setAlpha(1.0f);
                                rectifyLayout.setClickable(true);
                            } else {
                                rectifyLayout.setAlpha(0.5f);
                                rectifyLayout.setClickable(false);
                            }
                        }
                    });
                    cropView.setImageBitmap(rotateBitmap);
                    cropView.setShowGuideLine(false);
                    cropView.setCropEnabled(false,rotateBitmap);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called by the ViewPager whenever the visible page settles. It repoints the
            // activity-level cropView, checkBox and currentPosition, which the toolbar and save
            // code use; the page-local variables in instantiateItem shadow those fields.
            currentView = (ViewGroup) object;
            cropView = currentView.findViewById(R.id.cropview_rectify_view);
            checkBox = currentView.findViewById(R.id.cb_rectify_view);
            currentPosition = position;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 1.5 s, every position still missing from the cache is decoded at up to 1000x1000
        // and cached. A page built later then takes the cache-hit branch with this bitmap.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    BitmapHolder holder = bitmapCache.get(i);
                    if (holder == null) {
                        Bitmap bitmap = BitmapUtils.decodeBitmap(items.get(i).path, 1000, 1000);
                        holder = new BitmapHolder(bitmap);
                        putBitmap(i, bitmap);
                    }
                }
            }
        }, 1500);
    }


}
