/*
 * Feeds a ViewPager from a prebuilt list of page views, adding and removing them as the pager
 * asks, and frees the bitmaps held by the matching handwriting views. The page and writer lists
 * are read by the same position. Because getItemPosition always returns POSITION_NONE, each
 * notifyDataSetChanged makes the pager drop and re-instantiate every page. After release, both
 * lists are gone and getCount reports 0.
 */
package com.nj.wellsign.young.wellsignsdk.viewpager;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.data.store.PageManager;

import java.util.ArrayList;

public class HandWriterPagerAdapter extends PagerAdapter {

    private ArrayList<View> pages;
    private int pageCount;
    private PageManager controller;
    /**
     * Read in step with pages: the writer at position i belongs to the view at position i.
     */
    private ArrayList<HandWriterView> writers;


    public HandWriterPagerAdapter(ArrayList<View> pages, PageManager controller, ArrayList<HandWriterView> writers) {
        this.pages = pages;
        // A null page list gives a count of 0 here.
        this.pageCount = pages == null ? 0 : pages.size();
        this.controller = controller;
        this.writers = writers;

    }

    public void release() {

        if (writers != null && writers.size() != 0) {
            for (int i = 0; i < writers.size(); i++) {
                HandWriterView writer = writers.get(i);
                if (writer == null)
                    continue;
                QuillPage page = writer.getPage();
                // Each link from page to background to bitmap is checked before the background
                // bitmap is recycled, then the writer's own canvas bitmap is handled.
                if (page != null && page.getBackground() != null && page.getBackground().getBitmap() != null) {
                    page.getBackground().recycleBitmap();
                }
                if (writer != null && writer.canvasBitmap != null && !writer.canvasBitmap.isRecycled()) {
                    writer.recycleBitmap();
                    System.gc();
                }
            }
            // The lists are cleared first, so the pager is told of a count of 0 and rebuilds no
            // page from the recycled bitmaps.
            pages.clear();
            writers.clear();
            notifyDataSetChanged();
        }
        // The references are dropped even when the writer list was null or empty, so getCount
        // returns 0 from here on.
        writers = null;
        pages = null;

    }

    /**
     * 获得当前页面的数量
     */
    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * 总是返回POSITION_NONE，使notifyDataSetChanged时重绘所有页面。
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * 从当前container中删除指定位置（position）的View，并回收该页的位图
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        try {

            if (writers != null && writers.size() != 0) {
                // The same position indexes both lists. Any exception on the way, such as a
                // position past the end, is printed and the view is then left in the container.
                HandWriterView writer = writers.get(position);
                QuillPage page = writer.getPage();
                if (page != null && page.getBackground() != null && page.getBackground().getBitmap() != null) {
                    page.getBackground().recycleBitmap();
                }
                if (writer != null && writer.canvasBitmap != null && !writer.canvasBitmap.isRecycled()) {
                    writer.recycleBitmap();
                }
                ((ViewPager) container).removeView(pages.get(position));
                System.gc();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finishUpdate(View container) {

    }

    /**
     * 判断该View对象是否与object对应，直接使用view==object
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }


    /**
     * 将指定位置的view添加到容器中并返回该view；此时并不生成新的view.
     */
    @Override
    public Object instantiateItem(View container, int position) {

        // Index 0 inserts the view ahead of the pager's existing children. A failure here is only
        // logged, and the method still goes on to look up and return the view.
        try {
            ((ViewPager) container).addView(pages.get(position), 0);
        } catch (Exception e) {
            Log.e("adapter", "exception：" + e.getMessage());
        }
        if (pages == null) {
            return null;
        }
        if (pages.size() == 0) {
            return null;
        }
        Object object = null;
        try {
            // Returns the very view that was added, so isViewFromObject's identity check matches
            // it.
            object = pages.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            object = null;
        }

        return object;
    }
}
