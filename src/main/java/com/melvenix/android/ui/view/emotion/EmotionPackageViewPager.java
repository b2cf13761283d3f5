/*
 * Pages through the strings of the emojis array resource, 21 per page in a 7-column grid. Each
 * page's GridView is built when the pager asks for it and removed when the pager drops it. A tap's
 * grid position is turned back into its index in the whole array, and that index, with an
 * EmojiItem for the string, goes to the most recently set listener.
 */
package com.melvenix.android.ui.view.emotion;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melvenix.android.data.emotion.EmojiItem;
import com.tellhow.yzj.R;

/**
 * 表情面板：每页一格 emoji，点击交给 OnEmotionItemClickListener
 */
public class EmotionPackageViewPager extends ViewPager {

    /**
     * 21 is three full rows of the 7 columns set in instantiateItem.
     */
    private static final int PAGE_SIZE = 21;

    private final String[] emojis;
    private OnEmotionItemClickListener itemClickListener;

    public EmotionPackageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojis = context.getResources().getStringArray(R.array.emojis);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Rounds up: 50 emojis make (50 + 20) / 21 = 3 pages, 42 make 2, and none make 0.
                return (emojis.length + PAGE_SIZE - 1) / PAGE_SIZE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int page) {
                GridView grid = new GridView(container.getContext());
                grid.setNumColumns(7);
                grid.setGravity(Gravity.CENTER);
                final int first = page * PAGE_SIZE;
                // The last page may be short: with 50 emojis, page 2 starts at 42 and holds
                // min(21, 8) = 8.
                final int count = Math.min(PAGE_SIZE, emojis.length - first);
                String[] items = new String[count];
                System.arraycopy(emojis, first, items, 0, count);
                grid.setAdapter(new ArrayAdapter<>(container.getContext(), R.layout.item_emoji, items));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The field is read at tap time, so a listener set after the pages exist
                        // still gets taps; length is the whole array's, not the page's.
                        if (itemClickListener != null) {
                            itemClickListener.onClick(view, first + position, emojis.length, new EmojiItem(emojis[first + position]));
                        }
                    }
                });
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setItemClickListener(OnEmotionItemClickListener listener) {
        itemClickListener = listener;
    }
}
