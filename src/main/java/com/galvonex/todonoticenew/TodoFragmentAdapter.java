/*
 * Serves a fixed list of fragments to a pager, one page per fragment in list order. The
 * constructor copies the given list, so later changes to the caller's list do not alter the pages.
 * getItemPosition answers POSITION_NONE, so notifyDataSetChanged rebuilds every page, while the
 * empty destroyItem keeps fragments attached.
 */
package com.galvonex.todonoticenew;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TodoFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private ArrayList<T> mFragments;
    private FragmentManager fragmentManager;

    public TodoFragmentAdapter(FragmentManager fm, ArrayList<T> fragments) {
        super(fm);
        fragmentManager = fm;
        mFragments = new ArrayList<>();
        mFragments.addAll(fragments);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public T getItem(int position) {
        // Position must lie in 0 to getCount() minus 1, or ArrayList.get throws.
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are never destroyed; fragments stay attached.
    }
}
