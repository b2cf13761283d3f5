package com.nj.wellsign.young.wellsignsdk.write;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.ViewTransform;
import com.nj.wellsign.young.quill.callback.CallbackHolder;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.quill.document.page.graphics.DrawingUtil;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.ColorUtil;
import com.nj.wellsign.young.wellsignsdk.util.PreferenceUtil;
import com.nj.wellsign.young.wellsignsdk.adapter.ThumbnailAdapter;
import com.nj.wellsign.young.wellsignsdk.viewpager.HandWriterPagerAdapter;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;
import java.io.File;
import java.util.ArrayList;

public abstract class SignViewActivity extends AppCompatActivity implements View.OnLayoutChangeListener,
        HandWriterListener, PdfViewListener {
    private TextView backButton;
    private TextView confirmButton;

    private Context context;
    private PdfManager pageManager;
    private PageManager annotationManager = null;
    private int currentPage = 0;
    private boolean pendingRedraw = false;
    private boolean canSwitchPage = true;
    private boolean needsRedraw = true;
    private boolean showSignature = true;
    private boolean pageChanging;
    private boolean fitToWidth;
    private boolean scrollingForward = false;
    private boolean scrollingBackward = false;
    private HandWriterView handWriterView;
    private ForegroundColorSpan highlightSpan;
    private ArrayList<HandWriterView> pageWriters;
    private ArrayList<View> pageViews;
    private int lastScrollOffset = 0;
    private int adjacentIndex = 0;
    private int currentViewIndex = 0;
    private int level = 1;
    private Drawable[] indicatorDrawables = new Drawable[3];
    private ThumbnailAdapter thumbnailAdapter;
    private HandWriterPagerAdapter pagerAdapter;
    private MyViewPager viewPager;
    private TextView pageIndexText;

    protected String backText = "返回";            // 默认显示返回
    protected String confirmText = "保存";     // 默认显示保存

    private void setupViews() {
        // 设置是否仅高清手写笔输入
        AppPaths.onlyPenInput = PreferenceUtil.getBoolean2(context, "only_hq_pen_input");
        AppPaths.firstCounter = 0;         // 归零
        AppPaths.secondCounter = 0;         // 归零

        confirmButton.setText(confirmText);
        backButton.setText(backText);

        highlightSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_selected));

        // This is a 25dp ring drawn with a 3px stroke. A corner radius of 360 exceeds half the
        // size, so the shape is fully round.
        PaintDrawable indicator = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));
        indicator.getPaint().setStyle(Paint.Style.STROKE);
        indicator.getPaint().setStrokeWidth(3);
        indicator.setCornerRadius(360);
        indicator.setIntrinsicWidth(ColorUtil.dpToPx(context, 25));
        indicator.setIntrinsicHeight(ColorUtil.dpToPx(context, 25));
        indicatorDrawables[0] = indicator;

        // This is a 20dp filled white disc. Slot 2 of the array is not filled here.
        indicator = new PaintDrawable(getResources().getColor(R.color.white));
        indicator.setCornerRadius(360);
        indicator.setIntrinsicWidth(ColorUtil.dpToPx(context, 20));
        indicator.setIntrinsicHeight(ColorUtil.dpToPx(context, 20));
        indicatorDrawables[1] = indicator;

        DrawingUtil.init(this);

        pageViews = new ArrayList<View>();
        pageWriters = new ArrayList<HandWriterView>();

        initNote();

        CallbackHolder.setCallback(this);

        // 删除缓存文件
        File absDir = new File(AppPaths.cachePath);
        if (absDir.exists()) {
            absDir.delete();
        }

        // 最多创建5个页面视图循环使用
        if (pageManager.getPageCount() >= 5) {
            for (int i = 0; i < 5; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView = (HandWriterView) view.findViewById(R.id.handWriterView);
                pageViews.add(view);
                pageWriters.add(handWriterView);
            }
        } else {
            for (int i = 0; i < pageManager.getPageCount(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView = (HandWriterView) view.findViewById(R.id.handWriterView);
                pageViews.add(view);
                pageWriters.add(handWriterView);
            }
        }

        pagerAdapter = new HandWriterPagerAdapter(pageViews, annotationManager, pageWriters);
        viewPager.setAdapter(pagerAdapter);

        // No views means the document has no pages, and it is reported as damaged. Returning here
        // leaves no listeners attached.
        if (pageWriters.size() == 0) {
            Toast.makeText(context, "文件有损坏，打开失败", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // A saved index of 0, or a single-page document, opens on page 0 in view 0.
            if (getIndexPage() == 0) {
                savePageIndex(0);
                handWriterView = pageWriters.get(0);
                String content = "1" + "/" + pageManager.getPageCount();
                int indexOfSlach = content.indexOf("/");
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                // Only the page number before the slash is coloured. For "12/20" the slash is at
                // 2, so the span covers characters 0 to 2.
                builder.setSpan(highlightSpan, 0, indexOfSlach, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pageIndexText.setText(builder);
                pageManager.setCurrentPage(0);
                renderPage(annotationManager.getPage(0), 0, 0, 1, true, false, false, handWriterView);
            } else if (pageWriters.size() == 1) {
                savePageIndex(0);
                handWriterView = pageWriters.get(0);
                String content = "1" + "/" + pageManager.getPageCount();
                int indexOfSlach = content.indexOf("/");
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                builder.setSpan(highlightSpan, 0, indexOfSlach, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pageIndexText.setText(builder);
                pageManager.setCurrentPage(0);
                renderPage(annotationManager.getPage(0), 0, 0, 1, true, false, false, handWriterView);
            } else {
                //从上次的页码恢复, 当前页放在第二个视图上
                handWriterView = pageWriters.get(1);
                annotationManager.setCurrentIndex(getIndexPage() - 1);
                currentPage = getIndexPage() - 1;
                pageChanging = true;
                scrollingForward = true;
                // Cleared so the first page-selected pass renders instead of relying on a preload.
                showSignature = false;
                String content = (getIndexPage() + 1) + "/" + pageManager.getPageCount();
                int indexOfSlach = content.indexOf("/");
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                builder.setSpan(highlightSpan, 0, indexOfSlach, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pageIndexText.setText(builder);
                pageManager.setCurrentPage(getIndexPage());
            }
        }

        // Listeners are bound only to the view that is showing. Every later switch of
        // handWriterView binds them again.
        handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
        handWriterView.setOnInputListener(this);

        handWriterView.setZoomCallback(zoomCallback);

        exitHQScrawlMode();
        updateToolState();

        // 增加翻页事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The direction is taken from how the pixel offset moves between callbacks. A
                // previous offset of 0 means no reference exists yet, so that callback only
                // records the offset.
                if (lastScrollOffset != 0) {
                    if (lastScrollOffset > positionOffsetPixels) {
                        //向后
                        scrollingForward = false;
                        scrollingBackward = true;
                        int newPage = currentPage - 1;
                        if (newPage < 0)
                            newPage = 0;
                        adjacentIndex = currentViewIndex - 1;
                        // Only one preload runs per gesture. canSwitchPage is set back to true
                        // only when the pager goes idle.
                        if (canSwitchPage) {
                            canSwitchPage = false;
                            //加载上一页面
                            if (adjacentIndex <= 0 && pageManager.getPageCount() > 5) {
                                adjacentIndex = 0;
                                return;
                            }
                            if (adjacentIndex < 0) {
                                adjacentIndex = 0;
                                return;
                            }
                            if (adjacentIndex < 0) {
                                adjacentIndex = 0;
                            }
                            HandWriterView targetView = pageWriters.get(adjacentIndex);
                            targetView.setZoomCallback(zoomCallback);
                            if (currentPage >= 0) {
                                pageManager.setCurrentPage(newPage);
                                if (targetView.getPage() == null) {
                                    targetView.setPage(annotationManager.getCurrentPage(), fitToWidth);
                                }
                                targetView.setToolbox(true);
                                targetView.setTransformation(annotationManager.getCurrentPage().viewTransform);
                                targetView.preparePreviousPage();
                                // The manager is switched to the neighbouring page only for this
                                // render and is restored to currentPage right after, so the
                                // visible page stays current until the selection completes.
                                annotationManager.setCurrentPage(annotationManager.getPage(newPage));
                                // This marks the neighbour as preloaded. onPageSelected may then
                                // skip its own render, and the idle state still renders if the
                                // drag ends without a page change.
                                pendingRedraw = true;
                                // With more than five pages, page 0 is not preloaded here. It is
                                // rendered in onPageSelected after the jump to view 0.
                                if (pageManager.getPageCount() <= 5 || newPage != 0) {
                                    renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, targetView);
                                }
                                annotationManager.setCurrentPage(annotationManager.getPage(currentPage));
                                targetView.setToolType(SignElement.ElementType.MOVE);
                            }
                        }
                    } else if (lastScrollOffset < positionOffsetPixels) {
                        //向前
                        scrollingForward = true;
                        scrollingBackward = false;
                        if (canSwitchPage) {
                            canSwitchPage = false;
                            int newPage = currentPage + 1;
                            if (newPage > pageManager.getPageCount() - 1)
                                newPage = pageManager.getPageCount() - 1;
                            adjacentIndex = currentViewIndex + 1;
                            if (adjacentIndex > pageWriters.size() - 1)
                                adjacentIndex = pageWriters.size() - 1;
                            //加载下一页面
                            if (adjacentIndex >= 4 && pageManager.getPageCount() > 5) {
                                return;
                            }
                            if (adjacentIndex > 4) {
                                return;
                            }
                            HandWriterView targetView = pageWriters.get(adjacentIndex);
                            targetView.setZoomCallback(zoomCallback);
                            if (newPage <= pageManager.getPageCount() - 1) {
                                pageManager.setCurrentPage(newPage);
                                if (targetView.getPage() == null) {
                                    targetView.setPage(annotationManager.getCurrentPage(), fitToWidth);
                                }
                                targetView.setToolbox(true);
                                targetView.setTransformation(annotationManager.getCurrentPage().viewTransform);
                                targetView.prepareNextPage();
                                // When the new page is the manager's current index, its data comes
                                // from getCurrentPageData() rather than being fetched by number.
                                if (newPage == annotationManager.getCurrentIndex()) {
                                    annotationManager.setCurrentPage(getCurrentPageData());
                                } else {
                                    annotationManager.setCurrentPage(annotationManager.getPage(newPage));
                                }
                                pendingRedraw = true;
                                // With more than five pages, the last page is not preloaded here.
                                // It is rendered in onPageSelected after the jump to view 4.
                                if (pageManager.getPageCount() <= 5 || newPage != pageManager.getPageCount() - 1) {
                                    renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, targetView);
                                }
                                annotationManager.setCurrentPage(annotationManager.getPage(currentPage));
                                targetView.setToolType(SignElement.ElementType.MOVE);
                            }
                        }
                    }
                }
                lastScrollOffset = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(final int position) {
                if (currentViewIndex > position) {
                    scrollingBackward = true;
                    scrollingForward = false;
                } else if (currentViewIndex < position) {
                    scrollingBackward = false;
                    scrollingForward = true;
                }
                currentViewIndex = position;
                if (pageChanging) {
                    pageChanging = false;
                    // A failing page turn is logged and swallowed so the pager keeps working.
                    // pageChanging has already been cleared.
                    try {
                        // Pen settings are saved before handWriterView is reassigned, so they come
                        // from the view being left. loadPenSettings below applies them to the new
                        // view.
                        savePenSettings();
                        handWriterView = pageWriters.get(position);
                        handWriterView.setZoomCallback(zoomCallback);
                        handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                        handWriterView.setOnInputListener(SignViewActivity.this);
                        if (scrollingForward) {
                            currentPage = currentPage + 1;
                            // currentPage is clamped to 0 through count-1 whatever the number of
                            // selection events.
                            if (currentPage > pageManager.getPageCount() - 1)
                                currentPage = pageManager.getPageCount() - 1;
                            if (currentPage < 0)
                                currentPage = 0;
                            savePageIndex(currentPage);
                            if (thumbnailAdapter != null)
                                thumbnailAdapter.setSelectedPage(currentPage);
                            // 给数字部分涂色
                            String content = (currentPage + 1) + "/" + pageManager.getPageCount();
                            int indexOfSlach = content.indexOf("/");
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            builder.setSpan(highlightSpan, 0, indexOfSlach, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            pageIndexText.setText(builder);

                            // 页数超过5时在视图间跳转
                            if (pageManager.getPageCount() > 5) {
                                if (currentPage == pageManager.getPageCount() - 1) {
                                    showSignature = false;
                                    // With more than five pages only five views exist, so reaching
                                    // the last page pins it to view 4. showSignature is cleared so
                                    // the block below renders into the view that is now showing.
                                    // pageChanging was already cleared above, so the selection
                                    // event raised by this jump only updates currentViewIndex and
                                    // the direction flags.
                                    viewPager.setCurrentItem(4, false);
                                    currentViewIndex = 4;
                                    handWriterView = pageWriters.get(4);
                                    handWriterView.setZoomCallback(zoomCallback);
                                    handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                                    handWriterView.setOnInputListener(SignViewActivity.this);
                                } else {
                                    // Landing on view 4 before the last page jumps back to view 1
                                    // without animation, which leaves views 0 and 2 free as
                                    // neighbours. For example, with 20 pages, page 7 reached on
                                    // view 4 is shown again on view 1.
                                    if (position == 4) {
                                        showSignature = false;
                                        viewPager.setCurrentItem(1, false);
                                        currentViewIndex = 1;
                                        handWriterView = pageWriters.get(1);
                                        handWriterView.setZoomCallback(zoomCallback);
                                        handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                                        handWriterView.setOnInputListener(SignViewActivity.this);
                                    }
                                }
                            }
                            if (currentPage <= pageManager.getPageCount() - 1) {
                                pageManager.setCurrentPage(currentPage);
                                savePageIndex(currentPage);
                                if (handWriterView.getPage() == null) {
                                    handWriterView.setPage(annotationManager.getCurrentPage(), fitToWidth);
                                }
                                handWriterView.setTransformation(annotationManager.getCurrentPage().viewTransform);
                                handWriterView.prepareNextPage();
                                if (currentPage == annotationManager.getCurrentIndex()) {
                                    annotationManager.setCurrentPage(getCurrentPageData());
                                } else {
                                    annotationManager.setCurrentPage(annotationManager.getPage(currentPage));
                                }
                                // A neighbour preloaded in onPageScrolled sets pendingRedraw,
                                // which lets this render be skipped. A jump to another view clears
                                // showSignature, so that view is rendered here even if a preload
                                // happened.
                                if (!pendingRedraw || !showSignature) {
                                    needsRedraw = true;
                                    canSwitchPage = false;
                                    renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, handWriterView);
                                }
                                handWriterView.setToolbox(true);
                                loadPenSettings();
                                handWriterView.setToolType(SignElement.ElementType.MOVE);
                                showSignature = true;
                                pendingRedraw = false;
                            }
                            if (!pendingRedraw) {
                                needsRedraw = true;
                                canSwitchPage = false;
                                renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, handWriterView);
                            }
                        } else if (scrollingBackward) {
                            currentPage = currentPage - 1;
                            if (currentPage > pageManager.getPageCount() - 1)
                                currentPage = pageManager.getPageCount() - 1;
                            if (currentPage < 0)
                                currentPage = 0;
                            savePageIndex(currentPage);
                            if (thumbnailAdapter != null)
                                thumbnailAdapter.setSelectedPage(currentPage);
                            // 给数字部分涂色
                            String content = (currentPage + 1) + "/" + pageManager.getPageCount();
                            int indexOfSlach = content.indexOf("/");
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            builder.setSpan(highlightSpan, 0, indexOfSlach, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            pageIndexText.setText(builder);

                            // 页数超过5时在视图间跳转
                            if (pageManager.getPageCount() > 5) {
                                // This mirrors the forward case. Page 0 is pinned to view 0, and
                                // landing on view 0 for any other page jumps to view 3, which
                                // keeps view 4 free for the next page.
                                if (currentPage == 0) {
                                    showSignature = false;
                                    viewPager.setCurrentItem(0, false);
                                    currentViewIndex = 0;
                                    handWriterView = pageWriters.get(0);
                                    handWriterView.setZoomCallback(zoomCallback);
                                    handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                                    handWriterView.setOnInputListener(SignViewActivity.this);
                                } else {
                                    if (position == 0) {
                                        showSignature = false;
                                        viewPager.setCurrentItem(3, false);
                                        currentViewIndex = 3;
                                        handWriterView = pageWriters.get(3);
                                        handWriterView.setZoomCallback(zoomCallback);
                                        handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                                        handWriterView.setOnInputListener(SignViewActivity.this);
                                    }
                                }
                            }
                            if (currentPage >= 0) {
                                pageManager.setCurrentPage(currentPage);
                                savePageIndex(currentPage);
                                if (handWriterView.getPage() == null) {
                                    handWriterView.setPage(annotationManager.getCurrentPage(), fitToWidth);
                                }
                                handWriterView.setTransformation(annotationManager.getCurrentPage().viewTransform);
                                handWriterView.preparePreviousPage();
                                annotationManager.setCurrentPage(annotationManager.getPage(currentPage));
                                if (!pendingRedraw || !showSignature) {
                                    needsRedraw = true;
                                    canSwitchPage = false;
                                    renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, handWriterView);
                                }
                                handWriterView.setToolbox(true);
                                loadPenSettings();
                                handWriterView.setToolType(SignElement.ElementType.MOVE);
                                showSignature = true;
                                pendingRedraw = false;
                            }
                            if (!pendingRedraw) {
                                needsRedraw = true;
                                canSwitchPage = false;
                                renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, handWriterView);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("翻页这边有异常：" + e.toString());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Page-turn handling in onPageSelected runs only while a drag or settle is in
                // progress, and this flag marks that.
                if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                    pageChanging = true;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pageChanging = false;
                    pageManager.setCurrentPage(currentPage);
                    // When the gesture ends, the view at currentViewIndex is rebound, and a
                    // preload that never led to a selection is rendered here.
                    if (showSignature) {
                        if (currentPage >= pageManager.getPageCount() - 1)
                            currentPage = pageManager.getPageCount() - 1;
                        if (currentPage < 0)
                            currentPage = 0;
                        try {
                            // currentViewIndex can exceed the pool size. The previous view is then
                            // kept.
                            handWriterView = pageWriters.get(currentViewIndex);
                            handWriterView.setZoomCallback(zoomCallback);
                            handWriterView.setToolbox(true);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        annotationManager.setCurrentPage(annotationManager.getPage(currentPage));
                        final ViewTransform transform = annotationManager.getCurrentPage().viewTransform;
                        if (pendingRedraw) {
                            pendingRedraw = false;
                            renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, handWriterView);
                        }
                    }
                }
                // Ending a gesture re-arms the preload in onPageScrolled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pendingRedraw = false;
                    canSwitchPage = true;
                }
            }
        });
    }
}
