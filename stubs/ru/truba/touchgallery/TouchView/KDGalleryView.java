/*
 * Stand-in for the TouchGallery library's gallery (not served by any registry): a ViewPager of
 * KDUrlTouchImageView pages under a bar with the index (ftq), "original" (ftr), "more" (fts) and
 * chat-files (ftt) buttons; save (bho) copies the page's picture to the phone's Pictures folder.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.MediaItem;

public class KDGalleryView extends FrameLayout {
    /** Index, "original", "more" and chat-files buttons. */
    public TextView ftq, ftr, fts, ftt;
    public PagerAdapter ftv;

    private final ViewPager pager;
    private final SparseArray<KDUrlTouchImageView> pages = new SparseArray<>();
    private List<MediaItem> data = new ArrayList<>();
    private a listener;

    public interface a {
        /** The page shown changed. */
        void eh(int position);

        /** A page was pressed long. */
        void ei(int position);
    }

    public KDGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ftq = addButton(bar);
        ftr = addButton(bar);
        ftt = addButton(bar);
        ftt.setText("\u2630");
        ftt.setVisibility(GONE);
        fts = addButton(bar);
        ftv = new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                KDUrlTouchImageView page = new KDUrlTouchImageView(getContext());
                page.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.ei(position);
                        }
                        return true;
                    }
                });
                page.setUrl(data.get(position));
                container.addView(page);
                pages.put(position, page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages.remove(position);
            }
        };
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected(position);
            }
        });
    }

    private TextView addButton(LinearLayout bar) {
        TextView button = new TextView(getContext());
        button.setPadding(24, 12, 24, 12);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(8, 8, 8, 8);
        bar.addView(button, params);
        return button;
    }

    private void selected(int position) {
        ftq.setText((position + 1) + "/" + data.size());
        if (listener != null) {
            listener.eh(position);
        }
    }

    /** The host's picture loader; this stand-in loads the pictures itself. */
    public void a(Object loader) {
    }

    public void setOnItemChangeListener(a listener) {
        this.listener = listener;
    }

    /** Shows the items. */
    public void gT(List<MediaItem> items) {
        data = items;
        pages.clear();
        pager.setAdapter(ftv);
    }

    /** Shows the items from the one at index on. */
    public void t(List<MediaItem> items, int index) {
        gT(items);
        setCurrentIndex(index);
    }

    public List<MediaItem> getData() {
        return data;
    }

    public void setCurrentIndex(int index) {
        pager.setCurrentItem(index, false);
        selected(pager.getCurrentItem());
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public View getCurrentView() {
        return pages.get(getCurrentItem());
    }

    public View getMulti_images_frame_root() {
        return this;
    }

    /** The picture of the page shown, or null while it loads. */
    public Bitmap getPrimaryImage() {
        KDUrlTouchImageView page = pages.get(getCurrentItem());
        return page == null ? null : page.getBitmap();
    }

    /** Saves the picture of the page shown to the phone's Pictures folder. */
    public void bho() {
        Bitmap bitmap = getPrimaryImage();
        if (bitmap == null) {
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(getContext(), file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
