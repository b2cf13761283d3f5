package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.ImageItem2;
import com.nj.wellsign.young.quill.NoteInfo;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.annotation.manage.AnnotationManage;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.adapter.BrushAdapter;
import com.nj.wellsign.young.wellsignsdk.adapter.ThumbnailAdapter;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;
import com.nj.wellsign.young.wellsignsdk.bean.ThumbnailInfo;
import com.nj.wellsign.young.wellsignsdk.entrance.SignCallBack;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.view.ClearScrawlDialog;
import com.nj.wellsign.young.wellsignsdk.viewpager.HandWriterPagerAdapter;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract activity that shows a PDF as a pager of handwriting views and hosts the toolbar, popups
 * and note actions around it. It listens for layout changes and for handwriting and PDF view
 * callbacks.
 */
public abstract class SignViewActivity extends AppCompatActivity
        implements View.OnLayoutChangeListener, HandWriterListener, PdfViewListener {

    private Context context;

    /**
     * Starts true, so the first swapSlideAnimations call builds the "opening" pair. Each swap
     * flips it.
     */
    private boolean hqFileClosed = true;

    private int currentPage = 0;

    private String filePath;

    private int pageWidth;
    private int pageHeight;

    private PDFDocument pdfDocument;

    private HandWriterView handWriterView;
    private MyViewPager viewPager;

    private ArrayList<View> pageViews;
    private ArrayList<HandWriterView> pageWriters;

    private HandWriterPagerAdapter pagerAdapter;

    private TextView fileNameText;

    private TextView pageIndexText;

    private NoteInfo noteInfo;

    private PdfManager pageManager;

    private AnnotationManage annotationManager = null;

    private View bottomView;

    private List<SignInfo> signInfos = new ArrayList<>();

    private List<String> signIdList = new ArrayList<>();

    private List<ThumbnailInfo> thumbnailInfos = new ArrayList<>();

    private int currentViewIndex = 0;

    private Map<Integer, String> pageLabels;

    private Map<Integer, String> pageTexts;

    private Map<Integer, String> lineJsonByPage;

    private LinearLayout listContainer;

    private LinearLayout penWidthLayout;

    private LinearLayout bottomBar;

    private RelativeLayout commentLayout;

    private LinearLayout commentButtonLayout;

    private LinearLayout picLayout;

    private RelativeLayout commentTitleLayout;

    private LinearLayout prePageLayout;

    private LinearLayout nextPageLayout;

    private LinearLayout cancelLayout;

    private RelativeLayout contentLayout;

    private LinearLayout hqToolbarLayout;

    private ImageView doneImage;

    private ImageView eraserIcon;

    private ImageView clearAllIcon;

    private ImageView penIcon;

    private LinearLayout noteLayout;

    private RelativeLayout notePanel;

    private RelativeLayout rootLayout;

    private TextView backButton;

    private TextView confirmButton;

    private ForegroundColorSpan highlightSpan;

    private PopupWindow colorPopup;

    private Dialog dialog;

    private Runnable hideRunnable;
    private Handler handler;

    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    private boolean fitToWidth;

    private BrushAdapter brushAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    private AdapterView thumbnailList;

    private LinearLayout noteEditLayout;
    private LinearLayout noteCommentLayout;
    private LinearLayout noteAlbumLayout;
    private LinearLayout noteDeleteLayout;
    private LinearLayout noteAddLayout;

    private int displayPageNumber = 1;
    private int selectedIndex = 0;

    private SignCallBack signCallBack;

    private boolean awaitingImagePick;

    private PopupWindow morePopup;
    private View moreView;

    private PopupWindow bottomPopup;

    /**
     * The popup is built once and reused afterwards. The pad or phone layout is chosen only on
     * that first build.
     */
    private void showPicSelectPopup() {
        if (bottomPopup == null) {
            if (DeviceUtils.isPad(context)) {
                bottomView = LayoutInflater.from(this)
                        .inflate(R.layout.layout_bottom_dialog_pad, null);
            } else {
                bottomView = LayoutInflater.from(this)
                        .inflate(R.layout.layout_bottom_dialog, null);
            }

            // -1 is MATCH_PARENT, so the popup covers the whole window and bg_pop can catch taps
            // around the content.
            bottomPopup = new PopupWindow(bottomView, -1, -1);
            bottomView.findViewById(R.id.btn_select_pic).setOnClickListener(imageDialogClickListener);
            bottomView.findViewById(R.id.btn_take_photo).setOnClickListener(imageDialogClickListener);
            bottomView.findViewById(R.id.cancel_btn).setOnClickListener(imageDialogClickListener);
            bottomView.findViewById(R.id.bg_pop).setOnClickListener(imageDialogClickListener);
            bottomPopup.setBackgroundDrawable(null);
            bottomPopup.setOutsideTouchable(true);
            // Not focusable, so the activity keeps input focus while the popup is shown.
            bottomPopup.setFocusable(false);
        }
        // The popup is reused, so the start values are reset on every show. The scrim fades from 0
        // to 1 and the content rises 200 px, both over 300 ms.
        bottomPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        bottomView.findViewById(R.id.bg_pop).setAlpha(0.0f);
        bottomView.findViewById(R.id.bg_pop).animate().alpha(1.0f).setDuration(300);
        bottomView.findViewById(R.id.ll_content).setTranslationY(200.0f);
        bottomView.findViewById(R.id.ll_content).animate().translationY(0.0f).setDuration(300);
    }

    /**
     * Same lazy build-and-reuse pattern as showPicSelectPopup, using the "more" layouts.
     */
    private void showMorePopup() {
        if (morePopup == null) {
            if (DeviceUtils.isPad(context)) {
                moreView = LayoutInflater.from(this)
                        .inflate(R.layout.layout_bottom_more_window_pad, null);
            } else {
                moreView = LayoutInflater.from(this)
                        .inflate(R.layout.layout_bottom_more_window, null);
            }

            morePopup = new PopupWindow(moreView, -1, -1);
            moreView.findViewById(R.id.btn_thumbnail).setOnClickListener(moreDialogClickListener);
            moreView.findViewById(R.id.btn_sign_info).setOnClickListener(moreDialogClickListener);
            moreView.findViewById(R.id.cancel_btn).setOnClickListener(moreDialogClickListener);
            moreView.findViewById(R.id.bg_pop).setOnClickListener(moreDialogClickListener);
            morePopup.setBackgroundDrawable(null);
            morePopup.setOutsideTouchable(true);
            morePopup.setFocusable(false);
        }
        morePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        moreView.findViewById(R.id.bg_pop).setAlpha(0.0f);
        moreView.findViewById(R.id.bg_pop).animate().alpha(1.0f).setDuration(300);
        moreView.findViewById(R.id.ll_content).setTranslationY(200.0f);
        moreView.findViewById(R.id.ll_content).animate().translationY(0.0f).setDuration(300);
    }

    /**
     * Handles the image-source popup. Every branch dismisses the popup before doing anything else.
     */
    View.OnClickListener imageDialogClickListener = v -> {
        int id = v.getId();
        if (R.id.btn_select_pic == id) {
            dismissNotePopup();
            // Pins the activity to its current orientation. The sensor variant still allows a 180°
            // flip. This keeps the page bounds used below fixed while the image is placed.
            setRequestedOrientation(getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(SignElement.ElementType.IMAGE);
            // The pager stops paging so drags go to the new image rather than turning the page.
            viewPager.setScrollble(false);

            QuillPage page = handWriterView.getPage();
            try {
                // If this throws, no image is added. The IMAGE tool, the disabled paging and the
                // orientation lock set above stay in place.
                PDFPage pdfPage = pdfDocument.getPage(currentPage);
                float width = pdfPage.getSize().getWidth();
                float height = pdfPage.getSize().getHeight();

                // Center the new image inside the part of the view the page occupies
                Float cx;
                Float cy;
                if (fitToWidth) {
                    // Example: a 600x800 page in a view 1080 wide gives scaledHeight =
                    // 1080/600*800 = 1440. With a view 1600 tall, 1600 > 1440, so cy = 720 (middle
                    // of the drawn page) and cx = 540. With a view 1200 tall, cy = 600.
                    float scaledHeight = (page.getBounds().width() / width) * height;
                    cx = page.getBounds().centerX();
                    if (page.getBounds().height() > scaledHeight) {
                        cy = scaledHeight / 2.0f;
                    } else {
                        cy = page.getBounds().height() / 2.0f;
                    }
                } else {
                    // Example: a 600x800 page in a view 1600 tall gives scaledWidth = 0.75*1600 =
                    // 1200. With a view 1400 wide, cx = 600. With a view 1000 wide, cx = 500. cy
                    // is the view's vertical center.
                    float scaledWidth = (width / height) * page.getBounds().height();
                    cy = page.getBounds().centerY();
                    cx = page.getBounds().width() > scaledWidth ? scaledWidth / 2.0f : page.getBounds().width() / 2.0f;
                }

                ImageItem2 item = new ImageItem2(page.getViewTransform(), cx, cy);
                handWriterView.addElement(item);
                onGraphicSelected(item);
            } catch (PDFException e) {
                e.printStackTrace();
            }
        } else if (R.id.btn_take_photo == id) {
            dismissNotePopup();
            takePhoto();
        } else if (R.id.cancel_btn == id || R.id.bg_pop == id) {
            dismissNotePopup();
        }
    };

    /**
     * Same placement as the album branch of imageDialogClickListener. It also sets
     * awaitingImagePick first, so the flag is set even if getPage throws.
     */
    private void takePhoto() {
        awaitingImagePick = true;
        int currentOrientation = getResources().getConfiguration().orientation;
        setRequestedOrientation(currentOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        handWriterView.getToolBox().setSave(false);
        handWriterView.setToolType(SignElement.ElementType.IMAGE);
        viewPager.setScrollble(false);

        QuillPage page = handWriterView.getPage();
        try {
            PDFPage pdfPage = pdfDocument.getPage(currentPage);
            float width = pdfPage.getSize().getWidth();
            float height = pdfPage.getSize().getHeight();

            Float cx;
            Float cy;
            if (fitToWidth) {
                float scaledHeight = (page.getBounds().width() / width) * height;
                cx = page.getBounds().centerX();
                if (page.getBounds().height() > scaledHeight) {
                    cy = scaledHeight / 2.0f;
                } else {
                    cy = page.getBounds().height() / 2.0f;
                }
            } else {
                float scaledWidth = (width / height) * page.getBounds().height();
                cy = page.getBounds().centerY();
                cx = page.getBounds().width() > scaledWidth ? scaledWidth / 2.0f : page.getBounds().width() / 2.0f;
            }

            ImageItem2 item = new ImageItem2(page.getViewTransform(), cx, cy);
            handWriterView.addElement(item);
            onGraphicSelected(item);
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the "more" popup. Each branch dismisses it before opening the thumbnails or the sign
     * panel.
     */
    View.OnClickListener moreDialogClickListener = v -> {
        int id = v.getId();
        if (R.id.btn_thumbnail == id) {
            dismissDialogPopup();
            loadThumbnails();
        } else if (R.id.btn_sign_info == id) {
            dismissDialogPopup();
            showSignPanel();
        } else if (R.id.cancel_btn == id || R.id.bg_pop == id) {
            dismissDialogPopup();
        }
    };

    /**
     * Routes taps on the note panel's items. The album item leads to the same insertHQAlbum as the
     * toolbar's picture button.
     */
    View.OnClickListener noteClickListener = v -> {
        int id = v.getId();
        if (R.id.ll_note_comment_hq == id) {
            enterHQScrawlMode();
        } else if (R.id.ll_note_album_hq == id) {
            insertHQAlbum();
        } else if (R.id.ll_note_delete_page_hq == id) {
            delHQCurrentPage();
        } else if (R.id.ll_note_add_page_hq == id) {
            addPage();
        }
    };

    /**
     * One listener for every toolbar view, dispatched by view id. Ids with no branch, such as the
     * file-name text, do nothing.
     */
    View.OnClickListener toolbarClickListener = v -> {
        int id = v.getId();
        if (R.id.tv_back_hq == id) {
            // Only unsaved modifications trigger the confirm dialog. Its first handler saves. Its
            // second reports signOut with code 0 and closes without saving.
            if (annotationManager.isModified()) {
                ClearScrawlDialog dialog = new ClearScrawlDialog(context);
                dialog.show("是否保存修改",
                        getResources().getColor(R.color.black),
                        "", getResources().getColor(R.color.gray_white),
                        "取消", getResources().getColor(R.color.blue_ios),
                        "确定", getResources().getColor(R.color.blue_ios),
                        v1 -> saveHQFile(),
                        v1 -> {
                            // The callback is optional. The file is closed whether or not it is
                            // set.
                            if (signCallBack != null) {
                                signCallBack.signOut(0, "无写入操作");
                            }
                            closeHQFile();
                        });
            } else {
                // With nothing modified, the caller gets the same code-0 signOut before the file
                // closes.
                if (signCallBack != null) {
                    signCallBack.signOut(0, "无写入操作");
                }
                closeHQFile();
            }
        } else if (R.id.tv_send_hq == id) {
            saveHQFile();
        } else if (R.id.ll_sign_hq == id) {
            insertHQSign();
        } else if (R.id.ll_comment_hq == id) {
            enterHQScrawlMode();
        } else if (R.id.iv_done_hq == id) {
            exitHQScrawlMode();
        } else if (R.id.img_all_clear_hq == id) {
            clearHQCurrentPageScrawl();
        } else if (R.id.img_eraser_hq == id) {
            enterHQEraserMode();
        } else if (R.id.img_pen_color_hq == id) {
            openHQScrawlSettingPanel(null);
        } else if (R.id.ll_pre_page_hq == id) {
            turnPage(false);
        } else if (R.id.ll_next_page_hq == id) {
            turnPage(true);
        } else if (R.id.ll_pic_hq == id) {
            insertHQAlbum();
        } else if (R.id.ll_text_hq == id) {
            insertHQText();
        } else if (R.id.ll_more_hq == id) {
            showMorePopup();
        }
    };

    /**
     * Looks up the activity's views, so it must run after the content view is set. It also
     * attaches the toolbar and note listeners and builds the default slide animations.
     */
    private void initViews() {
        viewPager = findViewById(R.id.view_pager_hq);
        pageIndexText = findViewById(R.id.tv_page_number_hq);
        commentLayout = findViewById(R.id.rl_comment_hq);
        commentTitleLayout = findViewById(R.id.rl_comment_title_hq);
        rootLayout = findViewById(R.id.rl_root_hq);

        backButton = findViewById(R.id.tv_back_hq);
        backButton.setOnClickListener(toolbarClickListener);
        confirmButton = findViewById(R.id.tv_send_hq);
        confirmButton.setOnClickListener(toolbarClickListener);
        contentLayout = findViewById(R.id.rl_title_hq);
        commentTitleLayout = findViewById(R.id.rl_comment_title_hq);
        pageIndexText = findViewById(R.id.tv_page_number_hq);

        bottomBar = findViewById(R.id.ll_edit_hq);
        hqToolbarLayout = findViewById(R.id.ll_sign_hq);
        penWidthLayout = findViewById(R.id.ll_text_hq);
        penWidthLayout.setOnClickListener(toolbarClickListener);
        commentButtonLayout = findViewById(R.id.ll_comment_hq);
        picLayout = findViewById(R.id.ll_pic_hq);
        hqToolbarLayout.setOnClickListener(toolbarClickListener);
        commentButtonLayout.setOnClickListener(toolbarClickListener);
        picLayout.setOnClickListener(toolbarClickListener);
        commentLayout = findViewById(R.id.rl_comment_hq);

        doneImage = findViewById(R.id.iv_done_hq);
        doneImage.setOnClickListener(toolbarClickListener);
        eraserIcon = findViewById(R.id.img_eraser_hq);
        eraserIcon.setOnClickListener(toolbarClickListener);
        clearAllIcon = findViewById(R.id.img_all_clear_hq);
        clearAllIcon.setOnClickListener(toolbarClickListener);
        penIcon = findViewById(R.id.img_pen_color_hq);
        penIcon.setOnClickListener(toolbarClickListener);
        prePageLayout = findViewById(R.id.ll_pre_page_hq);
        prePageLayout.setOnClickListener(toolbarClickListener);
        nextPageLayout = findViewById(R.id.ll_next_page_hq);
        nextPageLayout.setOnClickListener(toolbarClickListener);
        fileNameText = findViewById(R.id.tv_file_name_hq);
        fileNameText.setOnClickListener(toolbarClickListener);
        viewPager = findViewById(R.id.view_pager_hq);
        cancelLayout = findViewById(R.id.ll_more_hq);
        cancelLayout.setOnClickListener(toolbarClickListener);

        // Default pair: "in" moves the view from its place down by its own height. "out" brings it
        // up from one height below into place. swapSlideAnimations replaces both.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        slideInAnimation.setDuration(500);
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideOutAnimation.setDuration(500);

        noteEditLayout = findViewById(R.id.ll_note_edit_hq);
        noteCommentLayout = findViewById(R.id.ll_note_comment_hq);
        noteCommentLayout.setOnClickListener(noteClickListener);
        noteAlbumLayout = findViewById(R.id.ll_note_album_hq);
        noteAlbumLayout.setOnClickListener(noteClickListener);
        noteAddLayout = findViewById(R.id.ll_note_add_page_hq);
        noteAddLayout.setOnClickListener(noteClickListener);
        noteDeleteLayout = findViewById(R.id.ll_note_delete_page_hq);
        noteDeleteLayout.setOnClickListener(noteClickListener);
    }

    /**
     * Rebuilds both slide animations and flips hqFileClosed. When the flag was true, "in" drops
     * from one height above into place and "out" rises from below into place. Otherwise "in"
     * slides down by one height and "out" slides up by one height. Calls must alternate with the
     * open/close transitions they animate, or the directions invert.
     */
    private void swapSlideAnimations() {
        if (hqFileClosed) {
            slideInAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideInAnimation.setDuration(500);
            slideOutAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideOutAnimation.setDuration(500);
            hqFileClosed = false;
        } else {
            slideInAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            slideInAnimation.setDuration(500);
            slideOutAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            slideOutAnimation.setDuration(500);
            hqFileClosed = true;
        }
    }

    /**
     * Returns the activity to its no-file state. Every release is guarded by a null or state
     * check, so it can run before any file was opened.
     */
    private void resetState() {
        // These are static, so they carry over to the next session unless reset here.
        AppPaths.signIndex = 0;
        AppPaths.pageIndex = 0;

        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.setFocusable(false);
            colorPopup.setOutsideTouchable(true);
            colorPopup.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Runs while the page writers and pager adapter still exist; they are cleared below.
        savePenSettings();

        if (pageManager != null) {
            pageManager.release();
        }

        if (pageWriters != null) {
            pageWriters.clear();
        }
        if (pageViews != null) {
            pageViews.clear();
        }

        pageTexts = null;
        pageLabels = null;
        lineJsonByPage = null;

        // The adapter is released, then notified, so the pager drops views for the cleared lists.
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter.notifyDataSetChanged();
        }

        // Page and view indexes go back to 0, and the lazily built panels and adapters are nulled
        // so they are rebuilt for the next file.
        currentPage = 0;
        currentViewIndex = 0;
        listContainer = null;
        noteLayout = null;
        notePanel = null;
        signInfos.clear();
        brushAdapter = null;
        thumbnailAdapter = null;
        thumbnailList = null;
        signIdList.clear();
        thumbnailInfos.clear();

        // The temp file is removed if present. The result of delete is not checked.
        File cacheFile = new File(AppPaths.tempFilePath);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        // Closed only if opened, so a reset without an open document skips it.
        if (annotationManager != null && annotationManager.isOpened()) {
            annotationManager.close();
        }

        // Cancels a pending hide so it cannot fire on views of the closed document.
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }

        // Hiding the root comes last, after all state has been cleared.
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }
}
