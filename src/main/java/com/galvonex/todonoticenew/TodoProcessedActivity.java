/*
 * Shows finished to-do items in a single tab backed by one fragment of type 2, reusing the to-do
 * layout with the processed button hidden and paging locked. Tapping the tab again opens a tag
 * filter popup listing the finished tags. Choosing a tag sets the tab title, passes the tag's id
 * to the fragment as its app id and reloads it. The arrow beside the title flips up while the
 * popup is open and back down when it closes.
 */
package com.galvonex.todonoticenew;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.todo.notice.R;
import com.galvonex.todonoticenew.data.TodoNoticeTab;
import com.galvonex.todonoticenew.tag.Tag;
import com.galvonex.todonoticenew.tag.TagPopupWindow;
import com.galvonex.todonoticenew.model.TodoNoticeManager;

import java.util.ArrayList;
import java.util.List;

public class TodoProcessedActivity extends SwipeBackActivity {
    private String[] tabTitles;
    private View navHead;
    private CommonTabLayout tabLayout;
    private TodoFragmentAdapter pagerAdapter;
    private TagPopupWindow filterPopup;
    /**
     * Finished tags for the filter popup; null until the end of onCreate.
     */
    private List<Tag> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo_act_todo);
        setStatusBarColorRes(R.color.bg1);
        // The single tab's title, which is also restored when the first tag is picked.
        tabTitles = new String[]{getString(R.string.todo_processed_text)};
        initNavHead();
        initTabs();
        initFilterPopup();

        items = TodoNoticeManager.getFinishedTags();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Saved view state is intentionally not restored.
    }

    /**
     * Needs RelativeLayout params on the badge, which it then shows centred vertically. A null
     * badge is ignored.
     */
    private void centerMsgView(MsgView msgView) {
        if (msgView == null) {
            return;
        }
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        msgView.setVisibility(View.VISIBLE);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        msgView.setLayoutParams(rParams);
    }

    private void initNavHead() {
        navHead = findViewById(R.id.todo_nav_head);

        View ivBack = findViewById(R.id.todo_nav_head_iv_back);
        TextView tvProcessed = (TextView) findViewById(R.id.todo_nav_head_tv_processed);
        // This screen is itself the processed list, so the header button that opens it is hidden.
        tvProcessed.setVisibility(View.GONE);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        tabLayout = (CommonTabLayout) findViewById(R.id.todo_common_tab);
        // A zero-width indicator hides the underline under the only tab.
        tabLayout.setIndicatorWidth(0);
        ArrayList<CustomTabEntity> items = new ArrayList<>();
        ArrayList<TodoNoticeFragment> fragments = new ArrayList<>();
        items.add(new TodoNoticeTab(tabTitles[0]));
        fragments.add(TodoNoticeFragment.newInstance(2));
        tabLayout.setTabData(items);
        updateTabMark(0, 0, true);
        NoScrollViewPager viewPager = (NoScrollViewPager)findViewById(R.id.todo_notice_viewpager);
        pagerAdapter = new TodoFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(0);
        // Swiping and smooth paging are off since there is one page.
        viewPager.setScroll(false);
        viewPager.setSmooth(false);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                updateTabMarks(position);
            }

            @Override
            public void onTabReselect(int position) {
                // A repeat tap while the popup is open is ignored; otherwise the arrow flips up
                // and the popup lists the finished tags under the header.
                if (filterPopup.isShowing()) {
                    return;
                }
                updateTabMark(position, 1, true);
                // Qualified with the activity because initTabs has a local named items that holds
                // the tab entries.
                filterPopup.showTags(navHead, TodoProcessedActivity.this.items);
            }
        });
    }

    private void initFilterPopup() {
        filterPopup = new TagPopupWindow(this, new TagPopupWindow.TagSelectCallback() {
            @Override
            public void onTagSelected(int index, String tagName) {
                // Marks the chosen tag; index 0 puts back the tab's title, and any other index
                // shows the tag name.
                selectItem(index, items);

                if (index == 0) {
                    tabLayout.getTitleView(tabLayout.getCurrentTab()).setText(tabTitles[0]);
                } else {
                    tabLayout.getTitleView(tabLayout.getCurrentTab()).setText(tagName);
                }

                // The fragment takes the chosen tag's id as its app id and reloads.
                TodoNoticeFragment fragment = (TodoNoticeFragment)pagerAdapter.getItem(tabLayout.getCurrentTab());
                fragment.setAppId(items.get(index).getTagId());
                fragment.onRefresh();
            }
        });
        // Closing the popup restores the drop-down arrow, whether or not a tag was chosen.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateTabMark(tabLayout.getCurrentTab(), 0, true);
            }
        });
    }

    private void setDrawableRight(TextView tv, @DrawableRes int resId) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
        // size; empty bounds would draw nothing.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * expand 1 draws the take-up arrow and other values the drop-down one; show false hides the
     * slot.
     */
    private void updateTabMark(int tabIndex, int expand, boolean show) {
        if (show) {
            tabLayout.showMsg(tabIndex, 0);
            tabLayout.setMsgMargin(tabIndex, 8f, 0f);
            MsgView msgView = tabLayout.getMsgView(tabIndex);
            if (msgView != null) {
                centerMsgView(msgView);
                msgView.setBackgroundColor(Color.parseColor("#00000000"));
                setDrawableRight(msgView, expand == 1 ? R.drawable.todo_take_up : R.drawable.todo_drop_down);
            }
        } else {
            tabLayout.hideMsg(tabIndex);
        }
    }

    /**
     * Position 0 shows tab 0's arrow and hides tab 1's mark; positions other than 0 and 1 change
     * nothing.
     */
    private void updateTabMarks(int position) {
        switch (position) {
            case 0:
                updateTabMark(0, 0, true);
                updateTabMark(1, 0, false);
                break;
            case 1:
                updateTabMark(0, 0, false);
                updateTabMark(1, 0, true);
                break;
        }
    }

    /**
     * Selects exactly the tag at index and clears the rest; an index at or past the end changes
     * nothing, and a negative one clears every tag.
     */
    private void selectItem(int index, List<Tag> items) {
        if (index >= items.size()) {
            return;
        }
        for(int i = 0; i < items.size(); ++i) {
            if(i == index) {
                items.get(i).setSelect(true);
            } else {
                items.get(i).setSelect(false);
            }
        }
    }
}
