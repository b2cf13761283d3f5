/*
 * Wraps an auto-scrolling banner pager, its dot indicator and the header view for an app list,
 * leaving item binding, clicks and removal to subclasses through three abstract hooks. bindView
 * must run first: it finds the views, sets the height and creates the adapter, while setBannerData
 * and the lifecycle methods skip any view that is still null. loopEnabled records whether the
 * current data warrants auto-scroll, so onResume restarts scrolling only then, while onPause and
 * onDestroy stop it in every case. Deleting an item through the adapter updates scrolling,
 * visibility and the indicator before calling onItemRemoved.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.android.ui.adapter.AutoPagerAdapter;
import com.melvenix.android.util.ResourceStrings;
import com.tellhow.yzj.R;

import java.util.List;

/*
 * 应用列表banner轮播的封装
 */
public abstract class AppBannerContainer<T> {
    private AutoScrollViewPager bannerPager; //包含应用列表banner的Pager
    private Context context;
    private NaviIndicatorView indicatorView; // banner图标指示器
    private AutoPagerAdapter bannerAdapter;
    private View headerView; //banner容器
    private int height; // banner的高度

    /**
     * Set by setBannerData from the list size and cleared when a deletion leaves exactly one item.
     */
    private boolean loopEnabled = false; //是否已经循环，避免重复开启循环

    public AppBannerContainer(Context context) {
        this.context = context;
    }

    /**
     * @param view 是应用列表的headView，且需包含相应的id
     */
    public void bindView(View view) {
        headerView = view.findViewById(R.id.app_local_header);
        // The same height is applied to the header and to every adapter item, so the banner and
        // its pages match.
        height = ResourceStrings.getBannerHeight(context);
        //banner图高度设置
        ResourceStrings.setViewSize(headerView, 0, height);
        bannerPager = (AutoScrollViewPager) view.findViewById(R.id.vPager);
        bannerPager.setInterval(3000);
        bannerPager.setAutoScrollDurationFactor(3.0);
        indicatorView = (NaviIndicatorView) view.findViewById(R.id.animation_indicator_view);

        bannerAdapter = new AutoPagerAdapter<T>(R.layout.auto_pager_app_item) {
            @Override
            public void bindItem(T app, ImageView imageView, View view) {
                bindItemView(app, imageView, view);
            }

            @Override
            public void onItemClicked(T app, int currentItem) {
                onItemClick(app);
            }

            @Override
            public void onItemDeleted(T app, int currentItem) {
                // Removal comes first so getCount reflects what remains. With three items,
                // deleting one leaves two and scrolling continues; deleting another leaves one, so
                // looping stops; deleting the last also hides the header.
                bannerAdapter.remove(currentItem);
                int count = bannerAdapter.getCount();
                if (count <= 0) {
                    bannerPager.stopAutoScroll();
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                } else if (bannerAdapter.getCount() <= 1) {
                    loopEnabled = false;
                    bannerPager.stopAutoScroll();
                }
                // The indicator gets the post-removal count in every branch, then the subclass
                // learns which item left at which position.
                indicatorView.setCirclesCounts(count);
                onItemRemoved(app,currentItem);
            }
        };
        bannerAdapter.setItemHeight(height);
        bannerPager.setAdapter(bannerAdapter);
        indicatorView.setContentView(bannerPager);
        indicatorView.setCircleRadius(context.getResources().getDimensionPixelSize(R.dimen.tab_bottom_line));
        indicatorView.setCircleStoken(context.getResources().getDimensionPixelSize(R.dimen.common_margin_dz2));
        indicatorView.setBottomMargin(context.getResources().getDimensionPixelSize(R.dimen.common_margin_dz2));
        indicatorView.setCircleNormalColor(context.getResources().getColor(R.color.btn_light_disable_login));
        indicatorView.setCircleSelectedColor(context.getResources().getColor(android.R.color.white));

    }

    public abstract void bindItemView(T app, ImageView imageView, View view);

    public abstract void onItemClick(T app);

    public abstract void onItemRemoved(T app,int currentItem);

    public void setBannerData(List<T> list) {

        // A null or empty list only hides the header; the adapter keeps its old data and the pager
        // its scroll state.
        if (list != null && !list.isEmpty()) {
            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }

            if (indicatorView != null) {
                indicatorView.setCirclesCounts(list.size());
            }

            if (bannerPager != null) {
                // One item gets no auto-scroll and two or more start it; loopEnabled remembers the
                // choice for onResume.
                if (list.size() <= 1) {
                    loopEnabled = false;
                    bannerPager.stopAutoScroll();
                } else {
                    loopEnabled = true;
                    bannerPager.startAutoScroll();
                }
            }

            if (bannerAdapter != null) {
                bannerAdapter.setData(list);
                // notifyDataSetChanged follows setData so the pager rebinds its pages to the new
                // list.
                bannerAdapter.notifyDataSetChanged();
            }
        } else {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
        }
    }


    public void onDestroy() {
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * 在Activity/Fragment的onPause和onResume中进行调用
     */
    public void onPause() {
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    public void onResume() {
        // Scrolling restarts only if the last data load or deletion left looping enabled, so a
        // single-item banner stays still after resume.
        if (bannerPager != null && loopEnabled) {
            bannerPager.startAutoScroll();
        }
    }


}
