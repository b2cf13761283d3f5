package com.nj.wellsign.young.wellsignsdk.write;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.NoteInfo;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.data.store.NoteStorage;
import com.nj.wellsign.young.quill.data.store.NoteWriter;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.quill.data.store.style.DrawingUtil;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.adapter.SignInfoAdapter;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;
import com.nj.wellsign.young.wellsignsdk.entrance.BrushOptions;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.utils.ColorUtil;
import com.nj.wellsign.young.wellsignsdk.utils.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.utils.PreferenceUtil;
import com.nj.wellsign.young.wellsignsdk.view.BottomPanelView;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Abstract base activity for signing on PDF pages. It owns the pen settings popup, the annotation
 * pages held by annotationManager and the side or bottom list of signatures, and it listens for
 * layout changes, hand-writer events and PDF view events.
 */
public abstract class SignViewActivity extends AppCompatActivity implements View.OnLayoutChangeListener, HandWriterListener, PdfViewListener {

    private RelativeLayout rootLayout;
    private ImageView penIcon;
    private PopupWindow colorPopup;
    private int popupHeight;
    private int popupWidth;
    private TextView penSizeText;
    private int penIconSize;
    private SeekBar penSizeBar;
    private float touchDownX;
    private float touchDownY;
    private float touchLastX;
    private float touchLastY;
    private LinearLayout listContainer;
    private HandWriterView handWriterView;
    private AdapterView signListView;
    private SignInfoAdapter brushAdapter;
    private View popupAnchor;
    protected BrushOptions brushOptions;
    private MyViewPager viewPager;
    private int pageIndex;
    private Context context;
    private PdfManager pageManager;
    private String filePath2;
    private NoteInfo noteInfo;
    private int thumbInset = 1;
    private PageManager annotationManager = null;
    /**
     * Base pen widths for the eight thickness levels. penPosition indexes this array, so the
     * loaders reset any stored position of 8 or more to 3, which is width 10.0.
     */
    private float[] penWidths = {3.0F, 6.0F, 10.0F, 15.0F, 20.0F, 25.0F, 30.0F, 35.0F};
    private int penPosition = 0;
    /**
     * Layers of the seek bar thumb. Slot 2 is replaced by a circle in the current pen color each
     * time the popup opens.
     */
    private Drawable[] indicatorDrawables = new Drawable[3];
    protected boolean userSelfSet = false;
    private List<SignInfo> signInfos = new ArrayList<>();

    /**
     * 保存当前页码
     */
    private void savePageIndex(int index) {
        // commit() writes synchronously. initNote resets this index to 0 whenever it starts a new
        // note.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("haoqian_index_page", index);
        editor.commit();
    }

    /**
     * 清空所有页面上的内容
     */
    private void clearPageItems() {
        // Requires initNote to have run first, because annotationManager is null until then. It
        // empties every page in memory and does not write anything to storage.
        for (QuillPage page : annotationManager.getPages()) {
            page.strokes.clear();
            page.images.clear();
            page.texts.clear();
            page.graphics.clear();
        }
    }

    /**
     * 弹出画笔设置
     */
    private void showPenSettingPopup() {
        // The popup content is inflated anew on every call, so the seek bar and text fields always
        // point at the newest popup.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_pen_setting, null);

        //只允许手写笔
        final ImageView ivHandPen = (ImageView) contentView.findViewById(R.id.iv_hand_pen);
        // The icon mirrors the static flag. The click handler updates both the flag and the
        // "only_hq_pen_input" preference so the two stay in step.
        ivHandPen.setImageResource(AppPaths.onlyPenInput ? R.mipmap.icon_hand_pen_on : R.mipmap.icon_hand_pen_off);
        ivHandPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPaths.onlyPenInput){
                    AppPaths.onlyPenInput = false;
                    PreferenceUtil.putBoolean(context, "only_hq_pen_input", false);
                    ivHandPen.setImageResource(R.mipmap.icon_hand_pen_off);
                }else {
                    AppPaths.onlyPenInput = true;
                    PreferenceUtil.putBoolean(context, "only_hq_pen_input", true);
                    ivHandPen.setImageResource(R.mipmap.icon_hand_pen_on);
                }
            }
        });

        //画笔颜色
        RadioGroup rgPenColor = (RadioGroup) contentView.findViewById(R.id.rgPenColor);
        RadioButton rbBlack = (RadioButton) contentView.findViewById(R.id.rbBlack);
        RadioButton rbGray = (RadioButton) contentView.findViewById(R.id.rbGray);
        RadioButton rbRed = (RadioButton) contentView.findViewById(R.id.rbRed);
        RadioButton rbBlue = (RadioButton) contentView.findViewById(R.id.rbBlue);
        RadioButton rbPurple = (RadioButton) contentView.findViewById(R.id.rbViolet);
        RadioButton rbGreen = (RadioButton) contentView.findViewById(R.id.rbGreen);
        RadioButton rbYellow = (RadioButton) contentView.findViewById(R.id.rbOrange);

        //画笔粗细
        penSizeBar = (SeekBar) contentView.findViewById(R.id.seekbar_pen_thick);
        penSizeText = (TextView) contentView.findViewById(R.id.tv_pen_thick);

        // Radio buttons are checked before the listeners are attached below, so this initial
        // selection does not fire penColorChangeListener. Any color outside the six listed, black
        // included, selects the black button.
        if (this.handWriterView.getPenColor() == getResources().getColor(R.color.pen_red_new)) {
            rbRed.setChecked(true);
        } else if (this.handWriterView.getPenColor() == getResources().getColor(R.color.pen_green_new)) {
            rbGreen.setChecked(true);
        } else if (this.handWriterView.getPenColor() == getResources().getColor(R.color.pen_gray_new)) {
            rbGray.setChecked(true);
        } else if (this.handWriterView.getPenColor() == getResources().getColor(R.color.pen_blue_new)) {
            rbBlue.setChecked(true);
        } else if (this.handWriterView.getPenColor() == getResources().getColor(R.color.pen_orange_new)) {
            rbYellow.setChecked(true);
        } else if (this.handWriterView.getPenColor() == getResources().getColor(R.color.pen_violet_new)) {
            rbPurple.setChecked(true);
        } else {
            rbBlack.setChecked(true);
        }
        penSizeBar.setOnSeekBarChangeListener(penSizeChangeListener);
        rgPenColor.setOnCheckedChangeListener(penColorChangeListener);

        // The popup is 280dp wide. A non-null background drawable is set because PopupWindow
        // relies on its background to handle outside touches and dismissal.
        colorPopup = new PopupWindow(contentView, ColorUtil.dip2px(this.context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        colorPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        //预先测量显示预览视图
        contentView.measure(0, 0);
        popupHeight = contentView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();
        //弹出时展示当前画笔粗细
        //获取 zoom
        float zoom = annotationManager.getPageView().getZoom() / annotationManager.getPageView().viewTransform.scale;
        float currentThickness = handWriterView.getPenThickness() / zoom;//当前画笔粗细
        // Levels 1 to 7 cover the ranges up to penWidths[0] and then (penWidths[i-1],
        // penWidths[i]]. Level 8 is above penWidths[7]. Progress steps by 14 (0, 14 … 98).
        // thumbInset shrinks from 11dp to 3dp, so the colored circle grows with the level.
        if (currentThickness <= penWidths[0]) {
            penSizeText.setText("1");
            penSizeBar.setProgress(0);
            thumbInset = ColorUtil.dip2px(context, 11);
        } else if (currentThickness > penWidths[0] && currentThickness <= penWidths[1]) {
            penSizeText.setText("2");
            penSizeBar.setProgress(14);
            thumbInset = ColorUtil.dip2px(context, 9);
        } else if (currentThickness > penWidths[1] && currentThickness <= penWidths[2]) {
            penSizeText.setText("3");
            penSizeBar.setProgress(28);
            thumbInset = ColorUtil.dip2px(context, 8);
        } else if (currentThickness > penWidths[2] && currentThickness <= penWidths[3]) {
            penSizeText.setText("4");
            penSizeBar.setProgress(42);
            thumbInset = ColorUtil.dip2px(context, 7);
        } else if (currentThickness > penWidths[3] && currentThickness <= penWidths[4]) {
            penSizeText.setText("5");
            penSizeBar.setProgress(56);
            thumbInset = ColorUtil.dip2px(context, 6);
        } else if (currentThickness > penWidths[4] && currentThickness <= penWidths[5]) {
            penSizeText.setText("6");
            penSizeBar.setProgress(70);
            thumbInset = ColorUtil.dip2px(context, 5);
        } else if (currentThickness > penWidths[5] && currentThickness <= penWidths[6]) {
            penSizeText.setText("7");
            penSizeBar.setProgress(84);
            thumbInset = ColorUtil.dip2px(context, 4);
        } else if (currentThickness > penWidths[7]) {
            penSizeText.setText("8");
            penSizeBar.setProgress(98);
            thumbInset = ColorUtil.dip2px(context, 3);
        }

        // A corner radius of 360 turns the pen-color square into a circle. Its intrinsic size is
        // penIconSize converted from dp.
        PaintDrawable paintDrawable1 = new PaintDrawable(handWriterView.getPenColor()); // 内部圆
        paintDrawable1.setCornerRadius(360);
        paintDrawable1.setIntrinsicWidth(ColorUtil.dip2px(context, penIconSize));
        paintDrawable1.setIntrinsicHeight(ColorUtil.dip2px(context, penIconSize));
        this.indicatorDrawables[2] = paintDrawable1;
        LayerDrawable layerDrawable1 = new LayerDrawable(this.indicatorDrawables);
        // Insets are in pixels. Layer 0 fills the thumb, layer 1 sits 1px inside it, and layer 2
        // uses the inset chosen for the current level.
        layerDrawable1.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable1.setLayerInset(1, 1, 1, 1, 1);
        layerDrawable1.setLayerInset(2, thumbInset, thumbInset, thumbInset, thumbInset);
        penSizeBar.setThumb(layerDrawable1);
        // The same call toggles the popup: it shows the popup when hidden and dismisses it when
        // showing.
        if (!colorPopup.isShowing()) {//偏移量位置
            int[] location = new int[2];
            int y;
            // The custom anchor is used only when it exists and userSelfSet is true. Otherwise the
            // popup is placed at penIcon.
            if (popupAnchor != null && userSelfSet) {
                //固定定位到入口按钮处
                popupAnchor.getLocationOnScreen(location);
                //测量宽高
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                popupAnchor.measure(w, h);
                // With less room above the anchor than popupHeight, the popup goes below it;
                // otherwise its bottom meets the anchor's top. Example: anchor top 100,
                // popupHeight 300 and anchor height 40 give y = 380. Anchor top 800 gives y = 500.
                // x centres the measured popup width on the anchor.
                y = location[1] < popupHeight ? location[1] + popupHeight - popupAnchor.getMeasuredHeight() / 2 : location[1] - popupHeight;
                // Focusability is set before showing because PopupWindow applies it on the next
                // show.
                colorPopup.setFocusable(true);
                colorPopup.showAtLocation(popupAnchor, Gravity.NO_GRAVITY, location[0] - popupWidth / 2 + popupAnchor.getMeasuredWidth() / 2, y);
            } else {
                penIcon.getLocationOnScreen(location);
                //测量宽高
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                penIcon.measure(w, h);
                y = location[1] < popupHeight ? location[1] + popupHeight - penIcon.getMeasuredHeight() / 2 : location[1] - popupHeight;
                colorPopup.setFocusable(true);
                colorPopup.showAtLocation(penIcon, Gravity.NO_GRAVITY, location[0] - popupWidth / 2 + penIcon.getMeasuredWidth() / 2, y);
            }
        } else {
            //展示过就消失
            colorPopup.setFocusable(false);
            colorPopup.setOutsideTouchable(true);
            colorPopup.dismiss();
        }
    }

    /**
     * 保存所有画笔设置
     */
    private void savePenSettings() {
        // Any exception is swallowed, so a failed save leaves the previous values in place.
        // "pen_type" stores the enum ordinal, so reordering that enum changes what stored values
        // mean.
        try {
            if (handWriterView.getToolType() != null && handWriterView != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = prefs.edit();
                //笔类型
                edit.putInt("pen_type", handWriterView.getToolType().ordinal());
                //笔颜色
                edit.putInt("pen_color", handWriterView.getPenColor());
                //笔粗细
                edit.putInt("pen_position", penPosition);
                edit.commit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 根据保存的数据恢复画笔设置
     */
    private void loadPenSettings() {
        // loadPreferences runs first, then the color and thickness read here override it. Defaults
        // are gray and position 3, which is width 10.0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.handWriterView.loadPreferences(prefs);
        //画笔颜色
        int color = prefs.getInt("pen_color", getResources().getColor(R.color.pen_gray_new));
        //笔粗细
        penPosition = prefs.getInt("pen_position", 3);
        savePenColor(color);
        if (penPosition >= 8) {
            penPosition = 3;
        }
        setPenThickness(penWidths[penPosition]);
    }

    /**
     * 如果没有恢复，则采用变通
     * 1，如果有预设，则采用预设
     * 2，则根据无恢复数据，采用默认数据
     */
    private void applyDefaultPen() {
        // BrushOptions take priority over stored values. The default color here is black, while
        // loadPenSettings defaults to gray.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.handWriterView.loadPreferences(prefs);
        //画笔颜色
        int color = prefs.getInt("pen_color", getResources().getColor(R.color.pen_black_new));
        // A stored color of -1 is treated as unset and replaced by black.
        if (color == -1) {
            //默认是黑色
            color = getResources().getColor(R.color.pen_black_new);
        }
        // The gear is 1-based, so gear 4 becomes index 3 (width 10.0). A gear above 8 falls back
        // to index 3. When the default color is null, no color is applied here.
        if (brushOptions != null) {
            //取笔大小
            penPosition = brushOptions.getCommentBrushGear() - 1;//注意: 从0开始
            //取笔颜色
            if (brushOptions.getCommentBrushDefaultColor() != null) {
                if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.BlACK) {
                    savePenColor(getResources().getColor(R.color.pen_black_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.GRAY) {
                    savePenColor(getResources().getColor(R.color.pen_gray_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.GREEN) {
                    savePenColor(getResources().getColor(R.color.pen_green_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.BLUE) {
                    savePenColor(getResources().getColor(R.color.pen_blue_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.PURPLE) {
                    savePenColor(getResources().getColor(R.color.pen_violet_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.RED) {
                    savePenColor(getResources().getColor(R.color.pen_red_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.YELLOW) {
                    savePenColor(getResources().getColor(R.color.pen_orange_new));
                } else {
                    //如果前面没设置，则采用默认的颜色
                    savePenColor(color);
                }
            }
        } else {
            penPosition = prefs.getInt("pen_position", 3);
            savePenColor(color);
        }
        if (penPosition >= 8) {
            penPosition = 3;
        }
        //画笔粗细
        setPenThickness(penWidths[penPosition]);
    }

    private QuillPage getCurrentPageData() {
        Log.e("当前PDF页码", String.valueOf(pageManager.getCurrentPage()));
        // Reuses the loaded page when annotationManager is already on the PDF's current page;
        // otherwise it loads that page.
        if (annotationManager.isCurrentPage(pageManager.getCurrentPage())) {
            return annotationManager.currentPage();
        } else {
            return annotationManager.loadCurrentPage();
        }
    }

    /**
     * 初始化笔记数据
     */
    private void initNote() {
        //初始化笔记存储
        NoteStorage noteStorage = new NoteStorage(this);
        //重获取数据
        noteInfo = loadNoteInfo();
        //1，新开时无笔记存在
        if (noteInfo == null) {
            //新开空白页面
            annotationManager = new PageManager(noteStorage, "new note");
            //2，新开之后保存第一页数据
            noteInfo = new NoteInfo(this.filePath2, annotationManager.getUuid().toString());
            // Only this brand-new branch calls saveNoteInfo().
            noteInfo.setTaskId(this.getTaskId());
            saveNoteInfo();
            savePageIndex(0);
        } else {
            int taskId = this.getTaskId();
            //3，恢复场景，有笔记数据
            if (noteInfo.getUuid() != null) {
                //恢复之前，如果任务id一样，说明可以恢复数据
                if (noteInfo.getTaskId() == taskId) {
                    noteInfo.setTaskId(taskId);
                    annotationManager = new PageManager(noteStorage, UUID.fromString(noteInfo.getUuid()));//获取数据
                }
                //4，普通重开，没有页面
                else {
                    annotationManager = new PageManager(noteStorage, "new note");//新开一页
                    noteInfo = new NoteInfo(this.filePath2, annotationManager.getUuid().toString());
                    noteInfo.setTaskId(taskId);
                    savePageIndex(0);
                }
            } else {
                //5，恢复场景，但无笔记
                annotationManager = new PageManager(noteStorage, "new note");//新开一页
                noteInfo = new NoteInfo(this.filePath2, annotationManager.getUuid().toString());
                noteInfo.setTaskId(taskId);
                savePageIndex(0);
            }
        }
        // In every branch the drawing style is set and the pages are written, so storage always
        // holds the active manager.
        annotationManager.setDrawingStyle(DrawingUtil.getDefault());
        NoteWriter writer = new NoteWriter(noteStorage);
        writer.save(annotationManager);
    }

    /**
     * 初始化笔列表
     */
    private void setupBrushList() {
        //初始化列表组件
        if (signListView == null) {
            //笔列表适配器
            brushAdapter = new SignInfoAdapter(context, signInfos);
            if (listContainer == null) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    signListView = new BottomPanelView(context, null);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(context, 110));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    layoutParams.bottomMargin = DeviceUtils.dp2px(context, 45);
                    // The view is added first. setLayoutParams afterwards replaces the default
                    // params created by addView.
                    rootLayout.addView(signListView);
                    signListView.setVisibility(View.GONE);
                    signListView.setLayoutParams(layoutParams);
                    signListView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // A downward swipe longer than 100px hides the panel with a 500ms
                            // slide-down. This listener returns true for every event, so the
                            // panel's own touch handling never receives them.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    //手指点下时记录初始坐标
                                    touchDownX = event.getX();
                                    touchDownY = event.getY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    //手指移动时实时记录最终坐标
                                    touchLastX = event.getX();
                                    touchLastY = event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    //手指抬起时
                                    //如果从上向下滑动
                                    if (touchLastY - touchDownY > 0) {
                                        //判断两次移动的距离大于100个像素则隐藏列表
                                        if (Math.abs(touchLastY - touchDownY) > 100) {
                                            //产生一个动画
                                            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
                                            translateAnimation.setDuration(500);
                                            signListView.setVisibility(View.GONE);
                                            signListView.setAnimation(translateAnimation);
                                            return true;
                                        }
                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                } else {
                    ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(DeviceUtils.dp2px(context, 230), ViewGroup.LayoutParams.MATCH_PARENT);
                    signListView = new ListView(context, null);
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) layoutParams;
                    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params1.rightMargin = DeviceUtils.dp2px(context, 5);
                    ((ListView) signListView).setDivider(new ColorDrawable(Color.TRANSPARENT));
                    ((ListView) signListView).setDividerHeight(DeviceUtils.dp2px(context, 10));
                    signListView.setVisibility(View.GONE);
                    signListView.setLayoutParams(layoutParams);
                    signListView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // A rightward swipe longer than 100px hides the list with a 500ms
                            // slide-right. Returning false otherwise leaves scrolling and item
                            // clicks to the ListView.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    //手指点下时记录初始坐标
                                    touchDownX = event.getX();
                                    touchDownY = event.getY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    //手指移动时实时记录最终坐标
                                    touchLastX = event.getX();
                                    touchLastY = event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    //手指抬起时
                                    //如果从左向右滑动
                                    if (touchLastX - touchDownX > 0) {
                                        //判断两次移动的距离大于100个像素则隐藏列表
                                        if (Math.abs(touchLastX - touchDownX) > 100) {
                                            //产生一个动画
                                            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                            translateAnimation.setDuration(500);
                                            signListView.setVisibility(View.GONE);
                                            signListView.setAnimation(translateAnimation);
                                            return true;
                                        }
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                    rootLayout.addView(signListView);
                }
            }else {
                ViewGroup.MarginLayoutParams layoutParams;
                if (listContainer.getOrientation() == LinearLayout.HORIZONTAL) {
                    signListView = new BottomPanelView(context, null);
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(context, 110));
                } else {
                    signListView = new ListView(context, null);
                    layoutParams = new RelativeLayout.LayoutParams(DeviceUtils.dp2px(context, 230), ViewGroup.LayoutParams.MATCH_PARENT);
                }
                signListView.setLayoutParams(layoutParams);
                listContainer.addView(signListView);
            }
            // The adapter and click listener are attached only after the view is in place.
            signListView.setAdapter(brushAdapter);
            brushAdapter.notifyDataSetChanged();
            signListView.setOnItemClickListener(signItemClickListener);
        }
    }

}
