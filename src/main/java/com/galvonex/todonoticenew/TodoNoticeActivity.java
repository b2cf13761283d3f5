/*
 * Shows two pages of to-do notices: tab 0 for items awaiting approval and tab 1 for items awaiting
 * reading. The tab strip and the pager keep each other in step through their listeners. Tapping
 * the current tab again opens a tag filter popup, and the chosen tag's id becomes the app id of
 * that tab's fragment, which then reloads. Notice-change events from the event bus set a red point
 * per tab, and while a tab has one, tapping it refreshes the list instead of filtering. The mark
 * slot beside each tab title holds either that red point or a drop-down or take-up arrow, and the
 * hasTab...RedPoint flags decide which.
 */
package com.galvonex.todonoticenew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.EventBusHelper;
import com.squareup.otto.Subscribe;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.logsdk.Logger;
import com.galvonex.todo.notice.R;
import com.galvonex.todonoticenew.data.TodoNoticeSummary;
import com.galvonex.todonoticenew.data.TodoNoticeTab;
import com.galvonex.todonoticenew.wrapper.TodoNoticeWrapper;
import com.galvonex.todonoticenew.wrapper.TodoTitleEvent;
import com.galvonex.todonoticenew.tag.Tag;
import com.galvonex.todonoticenew.tag.TagPopupWindow;
import com.galvonex.todonoticenew.model.TodoNoticeManager;

import java.util.ArrayList;
import java.util.List;

public class TodoNoticeActivity extends SwipeBackActivity {
    private View navHead;
    private View navHeadCheckbox;
    private CommonTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private String[] tabTitles;
    private TodoFragmentAdapter pagerAdapter;
    /**
     * Registered on the event bus at the end of onCreate and unregistered in onDestroy.
     */
    private TodoEventReceiver eventReceiver = new TodoEventReceiver();
    /**
     * Starts true so the first onResume refreshes; onActivityResult clears it after the processed
     * screen returns, and onResume then skips one refresh and sets it back.
     */
    private boolean refreshOnResume = true;
    /**
     * Tag lists for the filter popup of tab 0 and tab 1; both stay null until the end of onCreate.
     */
    private List<Tag> tabOneItems;
    private List<Tag> tabTwoItems;
    /**
     * True while the last summary reported waiting items for that tab; only updateBadges sets
     * these flags, and tab taps read them.
     */
    private boolean hasTabOneRedPoint;
    private boolean hasTabTwoRedPoint;
    private TagPopupWindow filterPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo_act_todo);
        // Tags are reloaded before the tabs' tag lists are read at the end of onCreate.
        TodoNoticeManager.reloadTags();
        // initTabs reads entries 0 and 1, so the array needs at least two titles.
        tabTitles = getResources().getStringArray(R.array.todo_header_tab_array);
        setStatusBarColorRes(R.color.bg1);
        initNavHead();
        initTabs();
        initFilterPopup();
        // Must run after initTabs, because it moves viewPager, which initTabs creates.
        selectInitialTab();
        EventBusHelper.register(eventReceiver);

        tabOneItems = TodoNoticeManager.getApprovalTags();
        tabTwoItems = TodoNoticeManager.getNotificationTags();
    }

    /**
     * Casts the badge's layout params to RelativeLayout.LayoutParams, so the badge must sit in a
     * RelativeLayout; it then shows the badge centred vertically. A null badge is ignored.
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
        navHeadCheckbox = findViewById(R.id.todo_nav_head_checkbox);
        View ivBack = findViewById(R.id.todo_nav_head_iv_back);
        TextView tvProcessed = (TextView) findViewById(R.id.todo_nav_head_tv_processed);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvProcessed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProcessed();
            }
        });

        TextView tvCancel = (TextView) findViewById(R.id.todo_nav_head_tv_close);
        // Leaves batch mode: restores the normal header, re-enables swiping and smooth paging, and
        // turns off batch mode on the current page's fragment, as the off branch of
        // onSwitchTodoTitleEvent does for the header and paging.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navHead.setVisibility(View.VISIBLE);
                navHeadCheckbox.setVisibility(View.GONE);
                viewPager.setScroll(true);
                viewPager.setSmooth(true);
                TodoNoticeFragment currentFragment = getFragment(tabLayout.getCurrentTab());
                currentFragment.setBatchMode(false);
            }
        });
    }

    private void initTabs() {
        tabLayout = (CommonTabLayout) findViewById(R.id.todo_common_tab);
        ArrayList<CustomTabEntity> items = new ArrayList<>();
        // Tab 0 gets a fragment of type 1 and tab 1 one of type 0; selectInitialTab relies on this
        // mapping.
        ArrayList<TodoNoticeFragment> fragments = new ArrayList<>();
        items.add(new TodoNoticeTab(tabTitles[0]));
        fragments.add(TodoNoticeFragment.newInstance(1));
        items.add(new TodoNoticeTab(tabTitles[1]));
        fragments.add(TodoNoticeFragment.newInstance(0));
        tabLayout.setTabData(items);
        // Tab 0 starts with a drop-down arrow as its mark.
        updateTabMark(0, 0, true);
        viewPager = (NoScrollViewPager)findViewById(R.id.todo_notice_viewpager);
        pagerAdapter = new TodoFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
        // ViewPager raises limits below 1 to 1, so the neighbouring page is still kept.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setScroll(true);
        viewPager.setSmooth(true);
        // Jumps to the page without animation. If the new tab has a red point, its list refreshes
        // and the marks are left alone so the red point stays; otherwise updateTabMarks moves the
        // arrow to this tab. Example: tab 1 has a red point and is tapped, so its fragment
        // refreshes and no arrow changes.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position, false);
                switch (position) {
                    case 0:
                        if (hasTabOneRedPoint) {
                            getFragment(position).onRefresh();
                            return;
                        }
                        break;
                    case 1:
                        if (hasTabTwoRedPoint) {
                            getFragment(position).onRefresh();
                            return;
                        }
                        break;
                    default:
                        return;
                }
                updateTabMarks(position);
            }

            @Override
            public void onTabReselect(int position) {
                // A repeat tap while the popup is open does nothing.
                if (filterPopup.isShowing()) {
                    return;
                }
                // With a red point the tap refreshes the list; without one the arrow flips to
                // take-up and the popup lists this tab's tags under the header.
                switch (position) {
                    case 0:
                        if (hasTabOneRedPoint) {
                            getFragment(0).onRefresh();
                            return;
                        } else {
                            updateTabMark(position, 1, true);
                            filterPopup.showTags(navHead, tabOneItems);
                        }
                        break;
                    case 1:
                        if (hasTabTwoRedPoint) {
                            getFragment(1).onRefresh();
                            return;
                        } else {
                            updateTabMark(position, 1, true);
                            filterPopup.showTags(navHead, tabTwoItems);
                        }
                        break;
                    default:
                        return;
                }
            }

        });
    }

    private void initFilterPopup() {
        // Marks the tag selected in the current tab's list. Index 0 puts back the tab's own title
        // and any other index shows the tag name as the title; the fragment then takes that tag's
        // id as its app id and reloads.
        filterPopup = new TagPopupWindow(this, new TagPopupWindow.TagSelectCallback() {
            @Override
            public void onTagSelected(int index, String tagName) {
                selectItem(index, getCurrentItems());

                if (index == 0) {
                    tabLayout.getTitleView(tabLayout.getCurrentTab()).setText(tabTitles[tabLayout.getCurrentTab()]);
                } else {
                    tabLayout.getTitleView(tabLayout.getCurrentTab()).setText(tagName);
                }

                TodoNoticeFragment fragment = getFragment(tabLayout.getCurrentTab());
                if (fragment != null) {
                    fragment.setAppId(getCurrentItems().get(index).getTagId());
                    fragment.onRefresh();
                }
            }
        });
        // Closing the popup turns the current tab's arrow back to drop-down, whether or not a tag
        // was chosen.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateTabMark(tabLayout.getCurrentTab(), 0, true);
            }
        });
    }

    /**
     * Tab 0 maps to approval tags and tab 1 to notification tags; any other value falls back to
     * tab 0's list.
     */
    private List<Tag> getCurrentItems() {
        switch (tabLayout.getCurrentTab()) {
            case 0:
                return tabOneItems;
            case 1:
                return tabTwoItems;
        }
        return tabOneItems;
    }

    private void selectInitialTab() {
        // A missing extra counts as 1. Type 1 opens page 0 and type 0 opens page 1, matching the
        // fragments built in initTabs; any other value leaves page 0 as initTabs set it.
        int todoType = getIntent().getIntExtra("intent_key_todo_type", 1);
        if (todoType == 1) {
            viewPager.setCurrentItem(0);
        } else if (todoType == 0) {
            viewPager.setCurrentItem(1);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void updateBadges(TodoNoticeSummary summary) {
        // Updates are dropped while the activity is finishing or when the summary is null.
        if (isFinishing()) {
            return;
        }
        if (summary == null) {
            return;
        }
        String newId = summary.todosourceid;
        // The summary's source id is kept as the tab strip's view tag.
        tabLayout.setTag(newId);
        // Each count decides its tab's mark: above zero sets the flag and shows the red point;
        // zero clears the flag and shows the arrow only if that tab is current. Example:
        // waitApprovalCount 3 and waitReadCount 0 with tab 0 current gives tab 0 a red point and
        // hides tab 1's mark.
        if (summary.waitApprovalCount > 0) {
            hasTabOneRedPoint = true;
            showRedPoint(0);
        } else {
            hasTabOneRedPoint = false;
            updateTabMark(0, 0, tabLayout.getCurrentTab() == 0);
        }
        if (summary.waitReadCount > 0) {
            hasTabTwoRedPoint = true;
            showRedPoint(1);
        } else {
            hasTabTwoRedPoint = false;
            updateTabMark(1, 0, tabLayout.getCurrentTab() == 1);
        }
    }

    private void setDrawableRight(TextView tv, @DrawableRes int resId) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; empty bounds would draw nothing.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    private class TodoEventReceiver {
        @Subscribe
        public void onSwitchTodoTitleEvent(TodoTitleEvent event) {
            // On: the batch header replaces the normal one, and swiping and smooth paging stop so
            // the page stays put during selection. Off restores both.
            if (event.on) {
                navHead.setVisibility(View.INVISIBLE);
                navHeadCheckbox.setVisibility(View.VISIBLE);
                viewPager.setSmooth(false);
                viewPager.setScroll(false);
            } else {
                navHead.setVisibility(View.VISIBLE);
                navHeadCheckbox.setVisibility(View.GONE);
                viewPager.setSmooth(true);
                viewPager.setScroll(true);
            }
        }

        @Subscribe
        public void onTodoNoticeChangedEvent(TodoNoticeWrapper wrapper) {
            Logger.w("v10todo", "onTodoNoticeChangedEvent attach ");
            // A null summary is ignored by updateBadges.
            updateBadges(wrapper.getSummary());
        }
    }

    private void showRedPoint(int tabIndex) {
        // Uses the same message slot as updateTabMark's arrows: count 0, transparent background
        // and a red dot drawable, so a red point replaces the arrow.
        tabLayout.showMsg(tabIndex, 0);
        tabLayout.setMsgMargin(tabIndex, 8f, 0f);
        MsgView msgView = tabLayout.getMsgView(tabIndex);
        if (msgView != null) {
            centerMsgView(msgView);
            msgView.setBackgroundColor(Color.parseColor("#00000000"));
            setDrawableRight(msgView, R.drawable.todo_notice_red_point);
        }
    }

    /**
     * expand 1 draws the take-up arrow and any other value the drop-down arrow; show false hides
     * the slot, removing a red point as well.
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

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes and for tab taps alike; the marks update before the tab strip is set
            // to the page.
            updateTabMarks(position);
            tabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Only the selected tab shows a mark; a tab with a red point keeps it. Positions other than 0
     * and 1 change nothing.
     */
    private void updateTabMarks(int position) {
        switch (position) {
            case 0:
                if (!hasTabOneRedPoint) updateTabMark(0, 0, true);
                if (!hasTabTwoRedPoint) updateTabMark(1, 0, false);
                break;
            case 1:
                if (!hasTabOneRedPoint) updateTabMark(0, 0, false);
                if (!hasTabTwoRedPoint) updateTabMark(1, 0, true);
                break;
        }
    }

    /**
     * Returns the adapter's page for the tab currently selected in tabLayout.
     */
    private TodoNoticeFragment getFragment(int position) {
        return (TodoNoticeFragment)pagerAdapter.getItem(tabLayout.getCurrentTab());
    }

    /**
     * Selects exactly the tag at index and clears all others. An index at or past the end changes
     * nothing, and a negative index clears every tag.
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

    public void openProcessed() {
        Intent intent = new Intent(this, TodoProcessedActivity.class);
        // Request code 10086 is matched in onActivityResult.
        startActivityForResult(intent, 10086);
    }

    /**
     * Selects the first notification tag and clears the rest; an empty list is left as is.
     */
    public void selectFirstItem() {
        for(int i = 0; i < tabTwoItems.size(); ++i) {
            if(i == 0) {
                tabTwoItems.get(i).setSelect(true);
            } else {
                tabTwoItems.get(i).setSelect(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the processed screen skips the refresh in the onResume that follows,
        // since onActivityResult runs before onResume.
        if (requestCode == 10086) {
            refreshOnResume = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Saved view state is intentionally not restored.
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses up the one-time skip and resets the flag so later resumes refresh again.
        if (!refreshOnResume) {
            refreshOnResume = true;
            return;
        }
        updateBadges(null);
        TodoNoticeFragment fragment = getFragment(tabLayout.getCurrentTab());
        if (fragment != null) {
            fragment.onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so bus events stop reaching this destroyed activity.
        EventBusHelper.unregister(eventReceiver);
    }
}
