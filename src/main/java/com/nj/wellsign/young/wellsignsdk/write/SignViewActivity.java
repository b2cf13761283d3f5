/*
 * Shows a PDF as a swipeable pager of handwriting views, lets the user add ink, text, pictures and
 * signatures to its pages, and writes them back into the file. openHQFile opens the document
 * through pageManager, setupViews builds at most five recycled page views, and renderPage draws
 * page bitmaps on worker threads and hands the results back through handler or messageHandler.
 * currentPage (document page), currentViewIndex (pager slot), handWriterView and
 * annotationManager's current page together describe the page on screen, and every page change
 * moves them in step. saveSignatures runs off the main thread: it writes sign records into the PDF
 * metadata, flattens the annotations and reports through messageHandler codes 6 and 7 to
 * signCallBack or closeActivity. The file-opening, metadata-reading and data-setting entry points
 * return early until initializeSNKey or passLicence sets isPass.
 */
package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.nj.wellsign.young.quill.Annotation;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.QuillController;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.SignPosition;
import com.nj.wellsign.young.quill.TextItem;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.adapter.SignInfoAdapter;
import com.nj.wellsign.young.wellsignsdk.adapter.ThumbnailAdapter;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;
import com.nj.wellsign.young.wellsignsdk.bean.SignUser;
import com.nj.wellsign.young.wellsignsdk.bean.ThumbnailInfo;
import com.nj.wellsign.young.wellsignsdk.entrance.BrushOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.SignCallBack;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatingEditorCallback;
import com.nj.wellsign.young.wellsignsdk.util.ColorUtil;
import com.nj.wellsign.young.wellsignsdk.util.LoadingDialog;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.viewpager.HandWriterPagerAdapter;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;
import com.nj.wellsign.young.quill.ImageItem2;
import com.nj.wellsign.young.quill.NoteInfo;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.view.ClearScrawlDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.young.net.CallBack;
import com.nj.wellsign.young.quill.InkStroke;
import com.nj.wellsign.young.quill.LineItem;
import com.nj.wellsign.young.quill.PageState;
import com.nj.wellsign.young.quill.data.store.draw.DrawingUtil;
import com.nj.wellsign.young.wellsignsdk.util.FileUtils2;
import com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.PhotoAlbumForSealActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SignManageActivity;
import com.nj.wellsign.young.wellsignsdk.bean.Line2Json;
import com.nj.wellsign.young.wellsignsdk.bean.ResultJson;
import com.nj.wellsign.young.wellsignsdk.bean.Stroke2Json;
import com.nj.wellsign.young.wellsignsdk.bean.Text2Json;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatingEditorConfig;
import com.nj.wellsign.young.quill.ViewTransform;
import com.nj.wellsign.young.wellsignsdk.addsign.SignPoint;
import com.nj.wellsign.young.wellsignsdk.bean.RectX;
import com.nj.wellsign.young.wellsignsdk.util.DateUtils;
import com.nj.wellsign.young.quill.callback.CallbackHolder;
import com.nj.wellsign.young.wellsignsdk.util.PreferenceUtil;
import com.nj.wellsign.young.quill.data.store.NoteStorage;
import com.nj.wellsign.young.quill.data.store.NoteWriter;
import com.nj.wellsign.young.wellsignsdk.view.BottomPanelView;
import com.zaltero.gsdk.pdf.PDFMetadata;
import com.nj.wellsign.young.wellsignsdk.template.TemplateManageActivity;
import com.nj.wellsign.young.wellsignsdk.util.BitmapUtils;
import com.nj.wellsign.young.wellsignsdk.util.FileUtil;
import com.nj.wellsign.young.wellsignsdk.util.KeyCodec;
import com.nj.wellsign.young.wellsignsdk.addsign.EditImageActivity;
import com.nj.wellsign.young.wellsignsdk.entrance.ReturnResult;
import com.nj.wellsign.young.quill.PickArea;
import com.nj.wellsign.young.wellsignsdk.callback.TextCallback;
import com.nj.wellsign.young.wellsignsdk.view.PasswordDialog;
import com.nj.wellsign.young.http.HttpUtil;
import com.nj.wellsign.young.http.callback.FileDownloadCallback;
import com.nj.wellsign.young.http.callback.JsonCallback;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import okhttp3.Call;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手写、签字
 * Abstract activity that shows a PDF as a pager of handwriting views and hosts the toolbar, popups
 * and note actions around it. It owns the pen settings popup, the annotation pages held by
 * annotationManager and the side or bottom list of signatures. It listens for layout changes and
 * for handwriting and PDF view callbacks, and routes worker results to the UI through
 * messageHandler. Subclasses decide how the screen closes.
 */
public abstract class SignViewActivity extends AppCompatActivity implements View.OnLayoutChangeListener, HandWriterListener, PdfViewListener {

    // ── Request codes ──
    public static final int REQUEST_TAKE_PHOTO = 10;
    public static final int REQUEST_UNLOCK_SEAL = 9;
    public static final int REQUEST_UNLOCK_SIGN = 8;

    // ── Views ──
    private RelativeLayout titleLayout;
    private TextView titleText;  //邻近页面的index
    private TextView pageIndexText;
    /**
     * Colours the current-page number before the slash in pageIndexText. It is built once in
     * setupViews and shared by every page label set afterwards, in showPage, onPageSelected,
     * addPage and delHQCurrentPage.
     */
    private ForegroundColorSpan highlightSpan;
    private RelativeLayout contentLayout;
    private LinearLayout writingLayout;
    private LinearLayout penLayout;
    private LinearLayout eraserLayout;
    private LinearLayout textLayout;
    private LinearLayout undoLayout;
    private RelativeLayout bottomBarLayout;
    private LinearLayout prePageLayout;
    private LinearLayout nextPageLayout;
    private LinearLayout pageNavLayout;
    private RelativeLayout penSettingLayout;
    private ImageView backImage;

  //************************************************************************************************

    private ImageView penIcon;
    private ImageView eraserIcon;
    private ImageView textImage;   //当前展示的页面索引
    /**
     * Pen settings popup. showPenSettingPopup builds a new one on each call, and
     * dispatchTouchEvent, resetState and closeHQScrawlSettingPanel dismiss it by first making it
     * unfocusable and outside-touchable.
     */
    private PopupWindow colorPopup;
    /**
     * Measured size of the pen popup's content. It is used to centre the popup horizontally on its
     * anchor and to decide whether the popup goes above or below the anchor.
     */
    private int popupWidth;
    private int popupHeight;
    private TextView penSizeText;
    /**
     * Pen level 1 to 8 shown by the seek bar, computed as progress / 14 + 1, so progress 0 to 13
     * is level 1 and 98 is level 8. The same number is the dip diameter of the coloured dot drawn
     * in the thumb.
     */
    private int penIconSize;
    private SeekBar penSizeBar;
    private View colorPopupView;

    // ── Touch tracking ──
    private float touchDownX;
    private float touchDownY;
    private float touchLastX;
    private float touchLastY;

    /**
     * Host-supplied container for the sign list, set by setHQSignInfoView. When null,
     * setupSignInfoList adds the list to rootLayout instead, where it slides in over the page.
     */
    private LinearLayout listContainer;

  //================================================================================================

    private LinearLayout thumbnailContainer;
    private RelativeLayout thumbnailOverlay;
    private int displayMode;
    private boolean keyboardShown;
    /**
     * Periodic task that copies each page's new-save state into thumbnailInfos every 3 seconds and
     * redraws the list; resetState removes it from thumbnailHandler so it stops with the document.
     */
    private Runnable thumbnailRefresher;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    private LinearLayout signToolLayout;
    private LinearLayout sealToolLayout;
    private TextView confirmTextView;
    /**
     * 模板文件路径
     **/
    protected String filePath;
    private String outputPath;

    // 文档专用数据.
    private PDFDocument pdfDocument;
    /**
     * The handwriting view of the pager slot now on screen. It is reassigned on each page change,
     * so its zoom callback, graphics listener and input listener are set again every time it
     * changes.
     */
    private HandWriterView handWriterView;
    private int pageCount;
    /**
     * True when the last full-scale render produced a bitmap exactly pageWidth wide, so the page
     * fills the view's width and any empty margin lies above and below it. False means the page
     * fills the height and the margins lie left and right; placement code picks its offsets from
     * this.
     */
    private boolean fitToWidth;
    /**
     * Direction of the page change under way, set from scroll offsets and from comparing slot
     * indexes; onPageSelected moves currentPage by one in this direction.
     */
    private boolean scrollingForward;
    private boolean scrollingBackward;
    private boolean addingPage;
    /**
     * The text or signature tip dialog built last. A later showTextMenu or showSignTipDialog
     * replaces it, any touch dismisses it through dispatchTouchEvent, and renderPage reopens it
     * for the selection after a redraw.
     */
    private Dialog dialog;
    private Handler workHandler;
    private Handler uiHandler;
    private boolean fileClosed;
    private String photoPath;
    private File photoFile;
    private PopupWindow morePopup;
    private View moreView;
    /**
     * Receives the outcome codes: 0 when leaving without writing, 1 written, 2 nothing written, -2
     * the write failed. When it is null, the save results call closeActivity instead of reporting.
     */
    private SignCallBack signCallBack;
    private LinearLayout noteAddLayout;
    private LinearLayout noteDeleteLayout;
    private LinearLayout noteEditLayout;
    private boolean signListShown;
    private boolean thumbnailShown;
    private String signerId;
    private AdapterView signListView;
    /**
     * Signer identity. With a signer, saving writes sign records into the metadata; when the
     * signer also has a user id, saving finishes through uploadSignData instead of reporting
     * locally.
     */
    private SignUser signUser;
    private String signUserId;
    private String signUserName;
    private SignInfoAdapter signInfoAdapter;
    //与缩略图在一起的adapter
    private ThumbnailAdapter thumbnailAdapter;
    private AdapterView thumbnailList;
    private View thumbnailView;
    private Map<Integer, String> signPathMap;
    protected BrushOptions brushOptions;
    private Map<Integer, String> sealPathMap;
    private Map<Integer, String> notePathMap;
    private boolean initialized;
    private MyViewPager viewPager;
    /**
     * Root layout size in pixels: the display size scaled by screenWidthRatio and
     * screenHeightRatio in applyScreenSize, e.g. 1080 × 1920 at 100 and 80 gives 1080 × 1536.
     * Rendering and all point-to-pixel conversions use these two values.
     */
    private int pageWidth;
    private int pageHeight;
    // 批注功能启动的控制状态位
    protected boolean noteMode;
    private int displayWidth;
    private int displayHeight;
    private String fileName;
    /**
     * Number of password prompts shown since the activity was created. It is never reset, so from
     * the second prompt on the hint shows the invalid-password text in the error colour.
     */
    private int passwordPromptCount;

    // 从父容器获得的信息及视图
    /**
     * 签字上下文
     */
    private Context context;
    /**
     * Adapter over pageViews and pageWriters. delHQCurrentPage sets it on the pager again so the
     * pager rebuilds its slots after a slot has been removed from the lists.
     */
    private HandWriterPagerAdapter pagerAdapter;
    /**
     * Parallel lists of pager slots: the view at index i of pageViews holds the HandWriterView at
     * index i of pageWriters, so both are added to and removed from together.
     */
    private ArrayList<View> pageViews;
    private ArrayList<HandWriterView> pageWriters;
    private QuillController quillController;
    protected boolean writeSignInfo;
    private String documentId;
  /**
   * PDF阅读器组件
   */
    private PdfManager pageManager;
    /**
     * Inset in pixels of the coloured dot layer inside the seek-bar thumb, from 11 dp at level 1
     * down to 3 dp at level 8, so the dot grows as the level rises.
     */
    private int thumbInset = 1;
    private int selectedIndex = 0;
    /**
     * Holds the annotation pages (strokes, texts, pictures, lines) for each document page and
     * tracks the current one. initNote creates it once the document is open; many methods assume
     * it is non-null.
     */
    private PageManager annotationManager = null;
    // ── Pen sizes (8 discrete levels) ──
    /**
     * Base pen widths for the eight thickness levels, matching pen sizes 1 to 8 in setHQPenSize.
     * penPosition indexes this array, so the loaders reset any stored position of 8 or more to 3,
     * which is width 10.0.
     */
    private float[] penWidths = {3.0F, 6.0F, 10.0F, 15.0F, 20.0F, 25.0F, 30.0F, 35.0F};
    /**
     * Zero-based document page now shown, as opposed to currentViewIndex, the pager slot showing
     * it. Swipe handling clamps it to 0 .. page count − 1 after each change.
     */
    private int currentPage = 0;
    private boolean firstLoad = true;
    private boolean loading = false;
    private boolean canWrite = true;
    private boolean canScroll = true;
    /**
     * Share of the display, in percent, that rootLayout takes. applyScreenSize turns 0 or anything
     * above 100 into 100; subclasses can set them in initParam, which runs just before
     * applyScreenSize.
     */
    protected int screenWidthRatio = 100;
    protected int screenHeightRatio = 100;
    /**
     * 默认文字大小: 45 until setHQTextOption replaces it with a converted size.
     **/
    private int defaultTextSize = 45;

    /**
     * Main-thread handler for results from worker threads: what 5 ends editing after a skip-draw
     * render, 1001 toggles the soft keyboard, 6 and 7 report the save result, and
     * MESSAGE_ID_THUMBNAIL_GEN shows freshly built thumbnails.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Sent by renderPage when skipDraw is set, which saveSignatures requests after a
            // failed flatten: editing stops, the annotation store is reset and the pager can be
            // swiped again.
            if (message.what == 5) {
                handWriterView.finishEditing();
                annotationManager.reset();
                viewPager.setScrollble(true);
            }
            // HIDE_NOT_ALWAYS is the hide flag, so the toggle shows the keyboard when hidden and
            // hides it unless it was forced open.
            if (message.what == 1001) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Result of writing to the document: 0 = nothing written, 1 = written
            if (message.what == 6) {
                LoadingDialog.dismiss();
                // obj is the Integer set by saveSignatures or uploadSignData. Any value other than
                // 0 or 1 only dismisses the loading dialog and reports nothing.
                int result = (Integer) message.obj;
                if (result == 0) {
                    if (signCallBack != null) {
                        signCallBack.signOut(2, "\u65e0\u5199\u5165\u64cd\u4f5c");
                    } else {
                        closeActivity();
                    }
                } else if (result == 1) {
                    if (signCallBack != null) {
                        signCallBack.signOut(1, "\u5199\u5165\u6210\u529f");
                    } else {
                        closeActivity();
                    }
                }
            }
            // The write to the source file failed. The edit tool bar is hidden and the caller gets
            // code -2.
            if (message.what == 7) {
                LoadingDialog.dismiss();
                writingLayout.setVisibility(View.GONE);
                if (signCallBack != null) {
                    signCallBack.signOut(-2, "\u539f\u6587\u4ef6\u5199\u5165\u5931\u8d25");
                } else {
                    closeActivity();
                }
            }
            // Thumbnails are ready: slide the thumbnail list in
            if (message.what == MESSAGE_ID_THUMBNAIL_GEN) {
                refreshThumbnailView();
                // The list is shown only when thumbnails exist and the host gave no container for it.
                if (thumbnailInfos.size() > 0 && thumbnailContainer == null) {
                    thumbnailOverlay.setVisibility(View.VISIBLE);
                    TranslateAnimation animation;
                    // In portrait the list slides up from one own-height below. In landscape it
                    // slides in from one own-width to the right. All coordinates are relative to
                    // the view itself.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0F,
                                Animation.RELATIVE_TO_SELF, 0.0F,
                                Animation.RELATIVE_TO_SELF, 1.0F,
                                Animation.RELATIVE_TO_SELF, 0.0F);
                    } else {
                        animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 1.0F,
                                Animation.RELATIVE_TO_SELF, 0.0F,
                                Animation.RELATIVE_TO_SELF, 0.0F,
                                Animation.RELATIVE_TO_SELF, 0.0F);
                    }
                    // The list is made visible first and then given the 500 ms animation, which
                    // moves it from its start offset into place.
                    animation.setDuration(500L);
                    thumbnailList.setVisibility(View.VISIBLE);
                    thumbnailList.setAnimation(animation);
                }
                // Dismissed even when the list stays hidden, so the loading dialog shown by
                // loadThumbnails always ends when thumbnails are ready.
                LoadingDialog.dismiss();
            }
        }
    };

    // ── Floating text editor: places the entered text in the middle of the page ──
    private FloatingEditorCallback floatingEditorCallback = new FloatingEditorCallback() {
        @Override
        public void dismiss() {}

        @Override
        public void attachTo(ViewGroup group) {}

        @Override
        public void commitText(String text) {
            // Called with the text typed in FloatEditorActivity, which insertHQText opens. An
            // empty text does nothing; otherwise the text becomes a TextItem placed near the view
            // centre, shifted by the empty margin around the page.
            if (!StringUtils.isEmpty(text)) {
                if (handWriterView.getPage() != null) {
                    handWriterView.getPage().clearSelection();
                }
                handWriterView.getToolBox().setSave(true);
                handWriterView.setEraserMode(0);
                handWriterView.setToolType(SignElement.ElementType.TEXT);
                viewPager.setScrollble(false);
                try {
                    PDFPage page = pdfDocument.getPage(currentPage);
                    float width = page.getSize().getWidth();
                    float height = page.getSize().getHeight();
                    QuillPage quillPage = handWriterView.getPage();
                    int offsetY;
                    int offsetX;
                    // Margin between the view and the rendered page
                    if (fitToWidth) {
                        // Page height in view pixels at the view's width. E.g. a 595 × 842 point
                        // page in 1080 × 1800 bounds: 842 / (595 / 1080) = 1528, so offsetY =
                        // (1800 − 1528) / 2 = 136.
                        int scaledHeight = (int) (height / (width / quillPage.getBounds().width()));
                        float viewHeight = quillPage.getBounds().height();
                        float pageHeightInView = scaledHeight;
                        if (viewHeight > pageHeightInView) {
                            offsetY = (int) ((quillPage.getBounds().height() - pageHeightInView) / 2.0F);
                            offsetX = 0;
                        } else {
                            offsetX = 0;
                            offsetY = 0;
                        }
                    } else {
                        // Height-fitted page: its width in view pixels. E.g. an 842 × 595 page in
                        // 1800 × 1080 bounds gives 1528 and offsetX = (1800 − 1528) / 2 = 136; a
                        // page at least as wide as the view gets no offset.
                        int scaledWidth = (int) (width / (height / quillPage.getBounds().height()));
                        float viewWidth = quillPage.getBounds().width();
                        float pageWidthInView = scaledWidth;
                        if (viewWidth > pageWidthInView) {
                            offsetX = (int) ((quillPage.getBounds().width() - pageWidthInView) / 2.0F);
                        } else {
                            offsetX = 0;
                        }
                        offsetY = 0;
                    }
                    // The margin is converted by scaleFactor / zoom before being subtracted from
                    // the view centre, so the start point follows the page's current zoom.
                    float scale = quillPage.getScaleFactor() / quillPage.getZoom();
                    TextItem textItem = new TextItem(quillPage.getViewTransform(),
                            handWriterView.getWidth() / 2 - offsetX * scale,
                            handWriterView.getHeight() / 2 - offsetY * scale);
                    // Box width grows with the text as length × size + size, capped at 350. With
                    // size 45, "OK" gives 135, while a 10-character text gives 495, which becomes
                    // 350.
                    int textWidth = text.length() * defaultTextSize + defaultTextSize;
                    int maxWidth = textWidth > 350 ? 350 : textWidth;
                    // Font size is scaled by screenWidthRatio as an integer percent: 45 at a ratio
                    // of 80 gives 3600 / 100 = 36.
                    textItem.setTextLayout(text, defaultTextSize * screenWidthRatio / 100,
                            maxWidth, quillPage.getViewTransform().scale, true);
                    // The item goes into the page model first and then into the view; the text
                    // menu opens for it before the view is refreshed.
                    handWriterView.getToolBox().setSave(false);
                    quillPage.addText(textItem);
                    handWriterView.addTextItem(textItem);
                    onShowTextViewListener(textItem);
                    handWriterView.refreshView();
                } catch (PDFException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // ── Pen settings ──
    private int penPosition = 0;
    private int penColorIndex = 0;
    private int eraserSizeIndex = 0;
    private int targetItemIndex = 0;
    private boolean needsRedraw = true;
    /**
     * Three layers of the seek-bar thumb: 0 a 25 dp grey ring and 1 a 20 dp white disc, both made
     * in setupViews, and 2 the pen-coloured dot, rebuilt on every colour or level change.
     */
    private Drawable[] indicatorDrawables = new Drawable[3];
    private List<SignPosition> signPositions = new ArrayList<>();
    /**
     * When true, the built-in title and edit bars are not made visible, and the pen popup is
     * placed at popupAnchor when one was given to openHQScrawlSettingPanel.
     */
    protected boolean userSelfSet = false;
    protected String backText = "\u8fd4\u56de";            // 默认显示返回
    protected String confirmText = "\u4fdd\u5b58";

    // 签名集合.
    // ── Sign list data ──
    private List<SignInfo> signInfos = new ArrayList<>();
    // 存放id集合，用于metadata的存储.
    private List<String> signIdList = new ArrayList<>();
    //用于存放每一页的缩略图信息
    private List<ThumbnailInfo> thumbnailInfos = new ArrayList<>();

    /**
     * Tapping a sign record selects its row, moves the pager to the record's page through showPage
     * and, 400 ms later, zooms onto the signed rectangle through placeSignature.
     */
    AdapterView.OnItemClickListener signItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            signInfoAdapter.setSelectedPosition(position);
            signInfoAdapter.notifyDataSetChanged();
            SignInfo item = (SignInfo) signInfoAdapter.getItem(position);
            int pageNum = item.getPageNum();
            int pagePosition = clampPageIndex(pageNum);
            showPage(pageNum, pagePosition);
            placeSignature(item.getSignPosition());
        }
    };

    /**
     * Tapping a thumbnail selects it and shows its page through showPage; the pager slot comes
     * from clampPageIndex relative to the page shown now.
     */
    AdapterView.OnItemClickListener thumbnailItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            thumbnailAdapter.setSelectedPosition(position);
            thumbnailAdapter.notifyDataSetChanged();
            int pageNum = ((ThumbnailInfo) thumbnailAdapter.getItem(position)).getPageNum();
            int pagePosition = clampPageIndex(pageNum);
            showPage(pageNum, pagePosition);
        }
    };

    /**
     * Set on the shown view so that redraw requests and scroll-lock changes from the view reach
     * the activity and the pager.
     */
    HandWriterView.WritingListener zoomCallback = new HandWriterView.WritingListener() {
        @Override
        public void onUpdate() {
            onHandWriterChanged();
        }

        @Override
        public void onScrollableChanged(boolean scrollable) {
            // While items on the current page are selected, a request to unlock scrolling keeps
            // the pager locked; a request to lock is applied as given.
            if (scrollable) {
                // Paging stays locked while items are selected
                MyViewPager pager;
                boolean enabled;
                if (annotationManager.getCurrentPage().getSelected().size() > 0) {
                    pager = viewPager;
                    enabled = false;
                } else {
                    pager = viewPager;
                    enabled = true;
                }
                pager.setScrollble(enabled);
            } else {
                viewPager.setScrollble(scrollable);
            }
        }
    };

    /**
     * Maps the checked radio button to a pen colour resource, stores and applies it, then rebuilds
     * the seek-bar thumb so the dot shows the new colour.
     */
    RadioGroup.OnCheckedChangeListener penColorChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.rgPenColor) {
                // An unknown button id skips savePenColor. The thumb is still redrawn in the
                // current pen colour.
                setColor: {
                    int colorRes;
                    if (checkedId == R.id.rbBlack) {
                        colorRes = R.color.pen_black_new;
                    } else if (checkedId == R.id.rbGray) {
                        colorRes = R.color.pen_gray_new;
                    } else if (checkedId == R.id.rbRed) {
                        colorRes = R.color.pen_red_new;
                    } else if (checkedId == R.id.rbBlue) {
                        colorRes = R.color.pen_blue_new;
                    } else if (checkedId == R.id.rbViolet) {
                        colorRes = R.color.pen_violet_new;
                    } else if (checkedId == R.id.rbGreen) {
                        colorRes = R.color.pen_green_new;
                    } else {
                        if (checkedId != R.id.rbOrange) {
                            break setColor;
                        }
                        colorRes = R.color.pen_orange_new;
                    }
                    savePenColor(getResources().getColor(colorRes));
                }
                // Redraw the seek bar thumb in the new pen colour
                PaintDrawable drawable = new PaintDrawable(handWriterView.getPenColor());
                drawable.setCornerRadius(360.0F);
                drawable.setIntrinsicWidth(ColorUtil.dip2px(context, penIconSize));
                drawable.setIntrinsicHeight(ColorUtil.dip2px(context, penIconSize));
                indicatorDrawables[2] = drawable;
                // Layer 0 fills the thumb, layer 1 sits 1 pixel inside it, and the coloured layer
                // sits thumbInset inside, so a smaller inset gives a larger dot.
                LayerDrawable thumb = new LayerDrawable(indicatorDrawables);
                thumb.setLayerInset(0, 0, 0, 0, 0);
                thumb.setLayerInset(1, 1, 1, 1, 1);
                thumb.setLayerInset(2, thumbInset, thumbInset, thumbInset, thumbInset);
                penSizeBar.setThumb(thumb);
            }
        }
    };

    /**
     * Follows the seek bar while it is dragged to update the level text and the thumb, and on
     * release snaps to the level and applies its width.
     */
    SeekBar.OnSeekBarChangeListener penSizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // E.g. progress 30 gives 30 / 14 + 1 = 3, shown as "3" with an 8 dp inset.
            penIconSize = progress / 14 + 1;
            penSizeText.setText("" + penIconSize);
            // The larger the pen, the smaller the inset of the coloured dot in the thumb
            switch (penIconSize) {
                case 1:
                    thumbInset = ColorUtil.dip2px(context, 11.0F);
                    break;
                case 2:
                    thumbInset = ColorUtil.dip2px(context, 9.0F);
                    break;
                case 3:
                    thumbInset = ColorUtil.dip2px(context, 8.0F);
                    break;
                case 4:
                    thumbInset = ColorUtil.dip2px(context, 7.0F);
                    break;
                case 5:
                    thumbInset = ColorUtil.dip2px(context, 6.0F);
                    break;
                case 6:
                    thumbInset = ColorUtil.dip2px(context, 5.0F);
                    break;
                case 7:
                    thumbInset = ColorUtil.dip2px(context, 4.0F);
                    break;
                case 8:
                    thumbInset = ColorUtil.dip2px(context, 3.0F);
                    break;
                default:
                    break;
            }
            PaintDrawable drawable = new PaintDrawable(handWriterView.getPenColor());
            drawable.setCornerRadius(360.0F);
            drawable.setIntrinsicWidth(ColorUtil.dip2px(context, penIconSize));
            drawable.setIntrinsicHeight(ColorUtil.dip2px(context, penIconSize));
            indicatorDrawables[2] = drawable;
            LayerDrawable thumb = new LayerDrawable(indicatorDrawables);
            thumb.setLayerInset(0, 0, 0, 0, 0);
            thumb.setLayerInset(1, 1, 1, 1, 1);
            thumb.setLayerInset(2, thumbInset, thumbInset, thumbInset, thumbInset);
            bar.setThumb(thumb);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Snap to the nearest discrete level and apply its width
            bar.setProgress((penIconSize - 1) * 14);
            float thickness;
            // E.g. released at level 3: progress becomes 28, penPosition 2 and the width
            // penWidths[2] = 10.0.
            switch (penIconSize) {
                case 1:
                    penPosition = 0;
                    thickness = penWidths[0];
                    break;
                case 2:
                    penPosition = 1;
                    thickness = penWidths[1];
                    break;
                case 3:
                    penPosition = 2;
                    thickness = penWidths[2];
                    break;
                case 4:
                    penPosition = 3;
                    thickness = penWidths[3];
                    break;
                case 5:
                    penPosition = 4;
                    thickness = penWidths[4];
                    break;
                case 6:
                    penPosition = 5;
                    thickness = penWidths[5];
                    break;
                case 7:
                    penPosition = 6;
                    thickness = penWidths[6];
                    break;
                case 8:
                    penPosition = 7;
                    thickness = penWidths[7];
                    break;
                // A level outside 1 to 8 leaves the pen unchanged.
                default:
                    return;
            }
            // setPenThickness also stores penPosition, but only when the resulting thickness
            // differs from the current one.
            setPenThickness(thickness);
        }
    };
    /**
     * Starts true, so the first swapSlideAnimations call builds the "opening" pair. Each swap
     * flips it, and closeHQFile sets it back to true.
     */
    private boolean hqFileClosed = true;//密码错误后重新获取密码框的标识
    private TextView fileNameText;

    /**
     * Ties the document path and the annotation store's uuid to the task id. It is stored as JSON
     * under "haoqian_note_info" and cleared by closeHQFile.
     */
    private NoteInfo noteInfo;

    private View bottomView;

    private int currentViewIndex = 0;

    /**
     * Page index to Base64-encoded JSON of saved text items, set by setHQTextInfo. restoreGraphics
     * removes each entry once it has tried it.
     */
    private Map<Integer, String> textJsonByPage;

  /**
   * strokeJsonByPage is filled by setHQStrokeInfo, textJsonByPage by setHQTextInfo, and
   * lineJsonByPage by setHQSignInfo.
   */
    private Map<Integer, String> lineJsonByPage;

    private LinearLayout penWidthLayout;

    private LinearLayout bottomBar;

    private RelativeLayout commentLayout;

    private LinearLayout commentButtonLayout;

    private LinearLayout picLayout;

    private RelativeLayout commentTitleLayout;

    private LinearLayout cancelLayout;

    private LinearLayout hqToolbarLayout;

    private ImageView doneImage;

    private ImageView clearAllIcon;

    private RelativeLayout rootLayout;

    private TextView backButton;

    private TextView confirmButton;
    private LinearLayout noteCommentLayout;
    private LinearLayout noteAlbumLayout;

    private int displayPageNumber = 1;

    /**
     * Set by takePhoto so that onGraphicSelected opens the camera for the new picture instead of
     * the album; onGraphicSelected clears it again.
     */
    private boolean awaitingImagePick;

    /**
     * Picture-source popup, built on first use and reused for later calls.
     */
    private PopupWindow bottomPopup;

    /**
     * Shows the bottom sheet for choosing a picture source, with the tablet layout on pads. The
     * popup spans the window, is not focusable and is shown at the bottom of the decor view.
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

            // The popup covers the whole window, so bg_pop can catch taps around the content.
            bottomPopup = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bottomView.findViewById(R.id.btn_select_pic).setOnClickListener(imageDialogClickListener);
            bottomView.findViewById(R.id.btn_take_photo).setOnClickListener(imageDialogClickListener);
            bottomView.findViewById(R.id.cancel_btn).setOnClickListener(imageDialogClickListener);
            bottomView.findViewById(R.id.bg_pop).setOnClickListener(imageDialogClickListener);
            bottomPopup.setBackgroundDrawable(null);
            bottomPopup.setOutsideTouchable(true);
            bottomPopup.setFocusable(false);
        }
        // Each time it opens, the dimmed background fades from 0 to 1 and the content slides up
        // from 200 pixels below, both over 300 ms.
        bottomPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        bottomView.findViewById(R.id.bg_pop).setAlpha(0.0f);
        bottomView.findViewById(R.id.bg_pop).animate().alpha(1.0f).setDuration(300);
        bottomView.findViewById(R.id.ll_content).setTranslationY(200.0f);
        bottomView.findViewById(R.id.ll_content).animate().translationY(0.0f).setDuration(300);
    }

    /**
     * Same bottom sheet pattern as showPicSelectPopup, offering the thumbnails, the sign list and
     * cancel.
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

            morePopup = new PopupWindow(moreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
     * Handles the picture-source sheet. Choosing a picture adds an empty ImageItem2 at the page
     * centre and lets onGraphicSelected open the album; taking a photo goes through takePhoto,
     * which routes the same item to the camera.
     */
    View.OnClickListener imageDialogClickListener = v -> {
        int id = v.getId();
        if (R.id.btn_select_pic == id) {
            dismissBottomPopup();
            // Locks the orientation to the current one (sensor landscape or sensor portrait) while
            // the picture is chosen; renderPage sets it back to SENSOR after the next page render.
            setRequestedOrientation(getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(SignElement.ElementType.IMAGE);
            viewPager.setScrollble(false);

            QuillPage page = handWriterView.getPage();
            try {
                PDFPage pdfPage = pdfDocument.getPage(currentPage);
                float width = pdfPage.getSize().getWidth();
                float height = pdfPage.getSize().getHeight();

                // Center the new image inside the part of the view the page occupies
                float cx;
                float cy;
                // E.g. fitToWidth with a 595 × 842 page in 1080 × 1800 bounds: scaled height 1080
                // / 595 × 842 = 1528, smaller than 1800, so the centre is (540, 764).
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

                // The empty item is added first; its picture arrives later in onActivityResult,
                // matched by the item's uuid.
                ImageItem2 item = new ImageItem2(page.getViewTransform(), cx, cy);
                handWriterView.addElement(item);
                onGraphicSelected(item);
            } catch (PDFException e) {
                e.printStackTrace();
            }
        } else if (R.id.btn_take_photo == id) {
            dismissBottomPopup();
            takePhoto();
        } else if (R.id.cancel_btn == id || R.id.bg_pop == id) {
            dismissBottomPopup();
        }
    };

    /**
     * Same placement as choosing a picture, but with awaitingImagePick set first so
     * onGraphicSelected opens the camera and keeps the item's uuid in pendingUuid for the editor.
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

            float cx;
            float cy;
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
     * Handles the more sheet: the thumbnail list, the sign list, or closing the sheet.
     */
    View.OnClickListener moreDialogClickListener = v -> {
        int id = v.getId();
        if (R.id.btn_thumbnail == id) {
            dismissMorePopup();
            loadThumbnails();
        } else if (R.id.btn_sign_info == id) {
            dismissMorePopup();
            showSignList();
        } else if (R.id.cancel_btn == id || R.id.bg_pop == id) {
            dismissMorePopup();
        }
    };

    /**
     * Note-mode bar: drawing, pictures, deleting the current page and adding a page.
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
     * Main toolbar. Back asks before leaving when there are changes: the first listener saves, the
     * second reports code 0 and closes without saving. The send button saves straight away.
     */
    View.OnClickListener toolbarClickListener = v -> {
        int id = v.getId();
        if (R.id.tv_back_hq == id) {
            if (annotationManager.isModified()) {
                ClearScrawlDialog dialog = new ClearScrawlDialog(context);
                dialog.show("是否保存修改",
                        getResources().getColor(R.color.black),
                        "", getResources().getColor(R.color.gray_white),
                        "取消", getResources().getColor(R.color.blue_ios),
                        "确定", getResources().getColor(R.color.blue_ios),
                        v1 -> saveHQFile(),
                        v1 -> {
                            if (signCallBack != null) {
                                signCallBack.signOut(0, "无写入操作");
                            }
                            closeHQFile();
                        });
            } else {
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
        // writingLayout and bottomBar are the same view, so message 7 hiding writingLayout hides
        // the edit bar.
        writingLayout = bottomBar;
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

        // Initial pair: slideInAnimation moves a view from its place down by its own height and
        // slideOutAnimation from one height below back into place, each over 500 ms;
        // swapSlideAnimations replaces both.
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
     * Rebuilds both slide animations and flips hqFileClosed. From true: in comes down from one
     * height above, out comes up from one height below. From false: in moves down by one height,
     * out moves up by one height. All run 500 ms.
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
     * Tears down the open document: clears static AppPaths state, dismisses popups, saves pen
     * settings, releases the engine and pager, drops per-page data, lists and adapters, deletes
     * the temp file, closes the annotation store and hides rootLayout. closeHQFile and onDestroy
     * both call it, and its null checks let it run twice.
     */
    private void resetState() {
        AppPaths.signIndex = 0;
        AppPaths.pageIndex = 0;
        AppPaths.filePassword = null;

        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.setFocusable(false);
            colorPopup.setOutsideTouchable(true);
            colorPopup.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Runs before the pager is cleared because it reads the tool type and pen colour from
        // handWriterView.
        savePenSettings();

        if (pageManager != null) {
            // pageManager keeps its reference after release, so the next openHQFile reuses this
            // instance instead of creating one.
            pageManager.release();
        }

        if (pageWriters != null) {
            pageWriters.clear();
        }
        if (pageViews != null) {
            pageViews.clear();
        }

        // Dropping the per-page JSON maps keeps restoreGraphics from loading this document's items
        // into the next one.
        strokeJsonByPage = null;
        textJsonByPage = null;
        lineJsonByPage = null;

        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter.notifyDataSetChanged();
        }

        // thumbnailList and both adapters are nulled, so the next refreshThumbnailView builds a
        // fresh list for the next document.
        currentPage = 0;
        currentViewIndex = 0;
        listContainer = null;
        thumbnailContainer = null;
        thumbnailOverlay = null;
        signInfos.clear();
        signInfoAdapter = null;
        thumbnailAdapter = null;
        thumbnailList = null;
        signIdList.clear();
        thumbnailInfos.clear();

        File cacheFile = new File(AppPaths.tempFilePath);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        if (annotationManager != null && annotationManager.isOpened()) {
            annotationManager.close();
        }

        // Stops the thumbnail refresh so it cannot fire on views of the closed document.
        if (thumbnailHandler != null && thumbnailRefresher != null) {
            thumbnailHandler.removeCallbacks(thumbnailRefresher);
        }

        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    } //是否是笔记模式

    /**
     * 批注文件路径
     */
    private String documentPath;
    /**
     * Page index to Base64-encoded JSON of saved strokes, set by setHQStrokeInfo and read once per
     * page by restoreGraphics.
     */
    private Map<Integer, String> strokeJsonByPage;
    private int graphicsCountSnapshot;
    /**
     * Height of the page area in pixels; 0 until getViewHeight has run, and renderPage retries
     * until it is non-zero.
     */
    private int pageViewHeight;
    /**
     * Server address and file id from openHQFileUrl. When either is null, uploadSignData reports
     * success without uploading.
     */
    private String uploadUrl;
    private String uploadFileName;
    /**
     * Uuid of the picture waiting for a camera shot, passed on to the image editor as extra_uuid.
     */
    private String pendingUuid;
    private LinearLayout toolbarLayout;
    private LinearLayout bottomLayout;
    private LinearLayout optionLayout;
    private PageState pageState;

    //上传签名数据
    private void uploadSignData(){
        // Uploads the saved document for the signer and turns the answer into message 6 with 1 on
        // success or 7 on failure; a positive code in the JSON answer counts as failure and its
        // message is toasted.
        CallBack.JsonCallback submitCallBack=new CallBack.JsonCallback() {
            @Override
            public void onResponse(String response) {
                // A null response sends no message.
                if(response!=null) {
                    Message msg;
                    Gson gson = new Gson();
                    ResultJson resultJson = gson.fromJson(response, ResultJson.class);
                    if (resultJson.getCode() > 0) {
                        LoadingDialog.dismiss();
                        Toast.makeText(context, "上传失败:" + resultJson.getMsg(), Toast.LENGTH_SHORT).show();
                        msg = new Message();
                        msg.what = 7;
                    } else {
                         //删除缓存
                        File file = new File(AppPaths.root() + "/cache/addsign");
                        // After a successful upload the addsign cache folder is deleted before
                        // success is reported.
                        if (file.exists()) {
                            FileUtils2.deleteFile(file);
                        }
                         msg = new Message();
                        msg.what = 6;
                        msg.obj = 1;
                    }
                    messageHandler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Call call, Exception e) {
                LoadingDialog.dismiss();
                e.printStackTrace();
                Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
                Message msg = new Message();
                msg.what = 7;
                messageHandler.sendMessage(msg);
            }
        };
        // No upload target means a local file: the cache is removed and the success message is
        // sent straight away.
        if(uploadUrl==null ||uploadFileName==null ) {
            //删除缓存
            File file = new File(AppPaths.root() + "/cache/addsign");
            if (file.exists()) {
                FileUtils2.deleteFile(file);
            }
            Message msg = new Message();
            msg.what = 6;
            msg.obj = 1;
            messageHandler.sendMessage(msg);
        }else {
            // Callers reach this only when signUser holds a user id.
            FileUtils2.uploadFile(uploadUrl, documentPath, uploadFileName,signUser.getUserId() ,submitCallBack);
        }
    }
    /**
     * Empties every annotation page, then lets the default back handling run.
     */
    private void handleBackPress() {
        if (annotationManager!= null) {
            clearPageItems();
        }
        super.onBackPressed();
    }
    /**
     * Creates the root folder, its cache folder and cache/addsign when absent; mkdirs creates
     * parent folders as needed.
     */
    private void initSignDirectories() {
        File wellsignDir = new File(AppPaths.root());
        if (!wellsignDir.exists()) {
            wellsignDir.mkdirs();
        }
        File cacheDir = new File(AppPaths.root() + "/cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File addSignDir = new File(AppPaths.root() + "/cache/addsign");
        if (!addSignDir.exists()) {
            addSignDir.mkdirs();
        }
    }

    // Maps a page number to the index of the view slot that shows it
    private int clampPageIndex(int pageIndex) {
        // Same page keeps pageIndex % 4, e.g. page 5 in slot 1. Forward jumps past page 3 land in
        // slot 3. Backward: 4 or more pages back gives slot 0, otherwise slot 4 − distance in
        // documents over 4 pages (page 6 to page 4 gives slot 2), else the page number itself.
        int adjustedIndex = pageIndex % 4;

        if (currentPage < pageIndex) {
            if (pageIndex > 3) {
                adjustedIndex = 3;
            }
        } else if (currentPage > pageIndex) {
            int pageOffset = currentPage - pageIndex;
            if (pageOffset >= 4) {
                adjustedIndex = 0;
            } else if (pageManager.getPageCount() > 4) {
                adjustedIndex = 4 - pageOffset;
            } else {
                adjustedIndex = pageIndex;
            }
        }

        return adjustedIndex;
    }

    /**
     * Sizes rootLayout to the configured share of the display and keeps that size in pageWidth and
     * pageHeight for rendering and coordinate conversion.
     */
    private void applyScreenSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        rootLayout.measure(0, 0);
        if (screenWidthRatio == 0 || screenWidthRatio > 100) {
            screenWidthRatio = 100;
        }
        if (screenHeightRatio == 0 || screenHeightRatio > 100) {
            screenHeightRatio = 100;
        }
        displayWidth = defaultDisplay.getWidth();   // 获取屏幕宽度
        displayHeight = defaultDisplay.getHeight(); // 获取屏幕高度
        pageWidth = ((displayWidth * screenWidthRatio) / 100);
        pageHeight = ((displayHeight * screenHeightRatio) / 100);

        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.height = pageHeight;
        layoutParams.width = pageWidth;
        rootLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sets the base width and derives the drawn width from the page zoom as base × zoom /
     * viewTransform.scale, e.g. 10 at a ratio of 2 gives 20. With no current page the
     * IndexOutOfBoundsException is ignored and the base is used. An unchanged width returns before
     * anything is stored.
     */
    private void setPenThickness(float thickness) {
        handWriterView.setInitPenThickness(thickness);
        try {
            if (annotationManager.getCurrentPage().getZoom() != 0) {
                thickness = handWriterView.getInitPenThickness() * (annotationManager.getCurrentPage().getZoom() / annotationManager.getCurrentPage().viewTransform.scale);
            }
        } catch (IndexOutOfBoundsException e) {
        }
        if (thickness == handWriterView.getPenThickness()) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("pen_position", this.penPosition);
        edit.commit();
        handWriterView.setPenThickness(thickness);
    }

    /**
     * Jumps the pager to viewIndex without animation, attaches that slot's view to document page
     * pageNumber and renders it with its annotations.
     */
    private void showPage(int pageNumber, int viewIndex) {
        viewPager.setCurrentItem(viewIndex, false);
        handWriterView = pageWriters.get(viewIndex);
        // Absent annotation pages below pageNumber are created first, in order, so the store holds
        // a page for every index up to pageNumber.
        if (!annotationManager.hasPage(pageNumber)) {
            for (int n = 0; n < pageNumber; n++) {
                if (!annotationManager.hasPage(n)) {
                    annotationManager.createPage(annotationManager.getCurrentPage(), n);
                }
            }
            annotationManager.setCurrentPage(annotationManager.createPage(annotationManager.getCurrentPage(), pageNumber));
        } else {
            annotationManager.setCurrentPage(annotationManager.getPage(pageNumber));
        }

        handWriterView.setZoomCallback(zoomCallback);
        handWriterView.setToolbox(true);
        handWriterView.setTransformation(annotationManager.getPage(pageNumber).viewTransform);
        handWriterView.setPalmShieldEnabled(true);
        renderPage(annotationManager.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
        // currentPage is set here and later read by restoreGraphics, which only runs after the
        // render finishes on another thread. The PDF's current page follows, as on a page turn: a
        // page delete takes that one off.
        currentPage = pageNumber;
        pageManager.setCurrentPage(pageNumber);
        currentViewIndex = viewIndex;
        handWriterView.setPage(annotationManager.getCurrentPage(), fitToWidth);
        handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getGraphicsListener());
        handWriterView.setOnInputListener(this);
        // E.g. pageNumber 2 in a 12-page document gives "3/12" with only "3" highlighted.
        String label = (pageNumber + 1) + "/" + pageManager.getPageCount();
        int idx = label.indexOf("/");
        SpannableStringBuilder style = new SpannableStringBuilder(label);
        style.setSpan(highlightSpan, 0, idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pageIndexText.setText(style);
        // Leaves any drawing mode, so the new page starts with the move tool and paging enabled.
        exitHQScrawlMode();
    }

    /**
     * Loads saved strokes, texts and lines for currentPage into the view's page, each kind only
     * when the page holds none of it yet. Entries are Base64 of a JSON list; each map entry is
     * removed after the attempt, even when parsing fails, so it is tried once.
     */
    private void restoreGraphics(HandWriterView handWriterView) {
        QuillPage page = handWriterView.getPage();
        if (page.getStrokes().size() == 0) {
            if (strokeJsonByPage != null) {
                String base64Data = strokeJsonByPage.get(currentPage);
                if (!StringUtils.isEmpty(base64Data)) {
                    try {
                        String jsonData = new String(Base64.decode(base64Data.getBytes(), Base64.DEFAULT));
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<Stroke2Json>>() {
                        }.getType();
                        List<Stroke2Json> stroke2Jsons = gson.fromJson(jsonData, listType);
                        List<InkStroke> inkStrokes = new ArrayList();
                        for (Stroke2Json stroke2Json : stroke2Jsons) {
                            inkStrokes.add(new InkStroke(stroke2Json));
                        }
                        for (InkStroke inkStroke : inkStrokes) {
                            page.addStroke(inkStroke);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    strokeJsonByPage.remove(currentPage);
                }
            }
        }
        if (page.texts.size() == 0) {
            if (textJsonByPage != null) {
                String base64Data = textJsonByPage.get(currentPage);
                if (!StringUtils.isEmpty(base64Data)) {
                    try {
                        String jsonData = new String(Base64.decode(base64Data.getBytes(), Base64.DEFAULT));
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<Text2Json>>() {
                        }.getType();
                        List<Text2Json> text2Jsons = gson.fromJson(jsonData, listType);
                        List<TextItem> textItems = new ArrayList<>();
                        for (Text2Json text2Json : text2Jsons) {
                            textItems.add(new TextItem(text2Json));
                        }
                        for (TextItem textItem : textItems) {
                            page.addText(textItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    textJsonByPage.remove(currentPage);
                }
            }
        }
        if (page.lines.size() == 0) {
            if (lineJsonByPage != null) {
                String base64Data = lineJsonByPage.get(currentPage);
                if (!StringUtils.isEmpty(base64Data)) {
                    try {
                        String jsonData = new String(Base64.decode(base64Data.getBytes(), Base64.DEFAULT));
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<Line2Json>>() {
                        }.getType();
                        List<Line2Json> line2Jsons = gson.fromJson(jsonData, listType);
                        List<LineItem> lineItems = new ArrayList<>();
                        for (Line2Json line2Json : line2Jsons) {
                            // Lines are rebuilt with the page's current zoom.
                            lineItems.add(new LineItem(line2Json, page.getZoom()));
                        }
                        for (LineItem lineItem : lineItems) {
                            page.addLine(lineItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lineJsonByPage.remove(currentPage);
                }
            }
        }
    }

    /**
     * Shows the delete, rotate and edit tip for a text item as a dialog just above the item, or
     * below it when the space above is smaller than the tip.
     */
    private void showTextMenu(final TextItem textItem) {
        dialog = new Dialog(context, R.style.navdialog);
        Window window = dialog.getWindow();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.sign_text_tip, null);
        dialogView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = dialogView.getMeasuredWidth();
        int height = dialogView.getMeasuredHeight();
        RectF rectF = textItem.getBounds();
        int layoutTop = rootLayout.getTop();
        int top = (int) rectF.top;
        WindowManager.LayoutParams layoutParams;
        // E.g. a 120-pixel tip over a text whose top is at 80: 80 < 120, so the tip goes below at
        // y = 80 + text height + 20 + rootLayout top.
        if (top < height) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.sign_text_tip, null);
            dialog.setContentView(dialogView);
            // x and y are offsets from the window's top-left corner.
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams = window.getAttributes();
            layoutParams.x = (int) (textItem.getCenter()[0]) - width / 2;
            layoutParams.y = top + (int) rectF.height() + 20 + layoutTop;
        } else {
            dialog.setContentView(dialogView);
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams = window.getAttributes();
            layoutParams.x = (int) (textItem.getCenter()[0]) - width / 2;
            layoutParams.y = (int) rectF.top - height - 20 + layoutTop;
        }
        Button btnDelete = (Button) dialogView.findViewById(R.id.dialog_btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A text still being edited resets graphicsCountSnapshot when it is deleted.
                if (textItem.isEditing()) {
                    graphicsCountSnapshot = 0;
                }
                handWriterView.removeItem(textItem);
                dialog.dismiss();
                handWriterView.refresh();

            }
        });
        View btnRotate = dialogView.findViewById(R.id.dialog_btn_rotate);
        btnRotate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Rotate the position by 90 degrees around the center
                float centerX = textItem.center.x;
                float centerY = textItem.center.y;
                // E.g. centre (100, 100) and position (150, 100) give (100, 50). The menu is then
                // reopened so it follows the new bounds.
                float pointX = textItem.getPosition().x;
                float rotatedX = textItem.getPosition().y - centerY + centerX;
                float rotatedY = centerX - pointX + centerY;
                textItem.setPosition(rotatedX, rotatedY);
                textItem.onPointChanged(textItem.getPosition());
                handWriterView.updateItem(textItem);
                handWriterView.refresh();
                dialog.dismiss();
                showTextMenu(textItem);
            }
        });
        // Edits the chosen text: a non-empty result replaces the text and redraws; the menu
        // reopens either way.
        FloatingEditorCallback floatingEditorCallback = new FloatingEditorCallback() {
            @Override
            public void attachTo(ViewGroup viewGroup) {

            }

            @Override
            public void dismiss() {

            }

            @Override
            public void commitText(String text) {
                if (!StringUtils.isEmpty(text)) {
                    textItem.setText(text);
                    handWriterView.redraw();
                }
                showTextMenu(textItem);
            }
        };
        View btnModify = dialogView.findViewById(R.id.dialog_btn_modify);
        btnModify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                String currentText = textItem.getText();
                // Editor layout, the edit field id and the submit button id; the current text is
                // prefilled.
                FloatingEditorConfig floatingEditorConfig = new FloatingEditorConfig(R.layout.fast_reply_floating_layout, 0, R.id.et_content, R.id.tv_submit);
                FloatEditorActivity.open(context,floatingEditorCallback,floatingEditorConfig,currentText);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(dialogView);
        dialog.show();
        // Touches outside the tip reach the page, and the tip takes no keyboard focus. The
        // attributes are set after show() so they apply to the shown window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setAttributes(layoutParams);

    }

    /**
     * Starts the screen that fills a new picture. Signatures open AddSignActivity when the
     * signature folder has no files, otherwise SignManageActivity, under request 4; images open
     * the camera or the album under request 2. The uuid travels as extra_uuid and comes back with
     * the result.
     */
    private void onGraphicSelected(ImageItem2 imageItem) {
        if (handWriterView.getToolType() == SignElement.ElementType.ADDSIGN) {
            imageItem.setSignature(true);
            String userDir = AppPaths.SIGN_DIR;
            File dir = new File(userDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent intent;
            if (FileUtils2.listFiles(userDir).size() == 0) {
                intent = new Intent(SignViewActivity.this, AddSignActivity.class);
            } else {
                intent = new Intent(SignViewActivity.this, SignManageActivity.class);
            }
            intent.putExtra("extra_uuid", imageItem.getUuid().toString());
            startActivityForResult(intent, 4);
        } else if (handWriterView.getToolType() != SignElement.ElementType.SEAL
                && handWriterView.getToolType() == SignElement.ElementType.IMAGE) {
            if (awaitingImagePick) {
                awaitingImagePick = false;
                pendingUuid = imageItem.getUuid().toString();
                openSealCamera();
            } else {
                imageItem.setSignature(false);
                Intent intent = new Intent(SignViewActivity.this, PhotoAlbumForSealActivity.class);
                intent.putExtra("extra_uuid", imageItem.getUuid().toString());
                intent.putExtra("addseal", false);
                startActivityForResult(intent, REQUEST_CODE_CAPTURE_ALBUM);
            }
        }
        // Paging stays locked until the picture is placed.
        handWriterView.setZoomCallback(zoomCallback);
        viewPager.setScrollble(false);
    }

    /**
     * Renders a page bitmap off the main thread and puts it into the given view. drawAnnotations
     * attaches the page and a full background; otherwise only the bitmap is updated, as for zoom
     * steps. skipDraw ends with message 5 instead of restoring and refreshing the view.
     */
    private void renderPage(final QuillPage page, final int renderFlags, final int positionY, final float scale,
                            final boolean drawAnnotations, final boolean skipDraw, final boolean increment, final HandWriterView handWriterView) {
        handWriterView.startRender();
        int pageIndex = annotationManager.indexOf(page);
        handWriterView.setPageIndex(pageIndex);
        // handler is created in openHQFile after a successful open, so this retry path needs the
        // document opened first.
        if (pageViewHeight == 0) {
            getViewHeight();
            // pageViewHeight still 0 means the view size is not yet known. getViewHeight is asked
            // for it and the render is retried every 50 ms until the value is non-zero.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderPage(page, renderFlags, positionY, scale, drawAnnotations, skipDraw, increment, handWriterView);
                }
            }, 50);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (pageManager.getDocument() == null) {
                        System.out.println("get到的document是null，返回了");
                        return;
                    }
                    // A recycled bitmap is rendered once more. A null bitmap is retried at once on
                    // this thread while the view's page index and the engine's current page both
                    // still match this page; otherwise the render is dropped.
                    Bitmap bitmap = pageManager.renderPage(renderFlags, positionY, scale, annotationManager.indexOf(page));
                    if (bitmap != null && bitmap.isRecycled()) {
                        bitmap = pageManager.renderPage(renderFlags, positionY, scale, annotationManager.indexOf(page));
                    }
                    if (bitmap == null) {
                        if (!(handWriterView.getPageIndex() == annotationManager.indexOf(page)
                                && annotationManager.indexOf(page) == pageManager.getCurrentPage())) {
                            needsRedraw = false;
                        } else {
                            renderPage(page, renderFlags, positionY, scale, drawAnnotations, skipDraw, increment, handWriterView);
                        }
                    } else {
                        // The bitmap is cached even when the view has moved to another page
                        // meanwhile; in that case it is not shown.
                        pageManager.cacheBitmap(bitmap, scale);
                        if (handWriterView.getPageIndex() != annotationManager.indexOf(page)) {
                            return;
                        }

                        // Only a full-scale render decides fitToWidth: with pageWidth 1080, a 1080
                        // × 1528 bitmap is width-fitted and a 760 × 1536 one height-fitted. The
                        // size is also kept in AppPaths.
                        if (scale == 1) {
                            if (bitmap.getWidth() == pageWidth) {
                                fitToWidth = true;
                            } else {
                                fitToWidth = false;
                            }
                            handWriterView.setPageSize(bitmap.getWidth(), bitmap.getHeight(), fitToWidth, context);
                            AppPaths.pageBitmapHeight = bitmap.getHeight();
                            AppPaths.pageBitmapWidth = bitmap.getWidth();
                        }
                        if (drawAnnotations) {
                            handWriterView.setPage(page, fitToWidth);
                            handWriterView.setPageBitmap(bitmap, fitToWidth, context, pageWidth, pageViewHeight);
                        } else {
                            handWriterView.updatePageBitmap(bitmap, increment, pageWidth, pageViewHeight);
                        }
                        handWriterView.getPage().getBackground().setViewSize(pageWidth, pageViewHeight);
                        if (skipDraw) {
                            Message msg = new Message();
                            msg.what = 5;
                            messageHandler.sendMessage(msg);
                        } else {
                            // Restoring saved items and refreshing run on the main thread. An open
                            // tip dialog is dismissed and reopened for the first selected item so
                            // it follows the new layout.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (handWriterView.getPage() == null) {
                                        handWriterView.setPage(annotationManager.getCurrentPage(), fitToWidth);
                                    }
                                    restoreGraphics(handWriterView);
                                    handWriterView.refresh();
                                    if (drawAnnotations && dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        if (handWriterView.getPage().getSelected().size() > 0) {
                                            Annotation annotation = (Annotation) handWriterView.getPage().getSelected().get(0);
                                            if (annotation instanceof TextItem) {
                                                showTextMenu((TextItem) annotation);
                                            } else if (annotation instanceof ImageItem2) {
                                                showSignTipDialog((ImageItem2) annotation);
                                            }
                                        }
                                    }
                                    needsRedraw = false;
                                    // Rotation follows the sensor again once a page is shown.
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                    // If the background bitmap was recycled while this ran, the
                                    // page is rendered again.
                                    boolean isRecycled = page != null && page.getBackground() != null && page.getBackground().getBitmap() != null && page.getBackground().getBitmap().isRecycled();
                                    if (isRecycled) {
                                        renderPage(page, renderFlags, positionY, scale, drawAnnotations, skipDraw, increment, handWriterView);
                                    }
                                }
                            });
                        }
                        handWriterView.finishRender();
                    }
                }
            }).start();
        }
    }
    /**
     * Set before programmatic page moves and when a drag starts; onPageSelected acts only while it
     * is true and clears it.
     */
    private boolean pageChanging;

    protected boolean copyTemplateFlag;

    private int count = 1;

    /**
     * Zooms the shown page onto a sign rectangle given in PDF points, 400 ms after the call. A
     * rectangle with zero width or height does nothing.
     */
    private void placeSignature(final RectX rect) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rect.getHeight() != 0 && rect.getWidth() != 0) {
                    QuillPage page = null;
                    try {
                        page = handWriterView.getPage();
                        float pdfWidth = 0;
                        float pdfHeight = 0;
                        float offsetX = 0;
                        float offsetY = 0;
                        float markWidth = 0;
                        float markHeight = 0;
                        float newScale = 1f;

                        PDFPage pdfPage = pdfDocument.getPage(currentPage);
                        pdfWidth = pdfPage.getSize().getWidth();//以点(Point)为单位，而非像素(Pixel)
                        pdfHeight = pdfPage.getSize().getHeight();
                        if (fitToWidth) {
                            // newScale is points per view pixel, e.g. 595 / 1080 = 0.551, so a
                            // 100-point rectangle is 181.5 pixels wide and vis = 1080 × 0.6 /
                            // 181.5 ≈ 3.57.
                            newScale = pdfWidth / pageWidth;
                            float bitheight = pdfHeight / newScale;//缩放前高度

                            // 页面高度小于视图时上下居中
                            if (pageHeight > bitheight) {
                                offsetY = (int) ((pageHeight - bitheight) / 2);
                            }

                            markWidth = rect.getWidth() / newScale;
                            markHeight = rect.getHeight() / newScale;
                            // 把签名框放大到视图宽度的 60%
                            float vis = (float) (pageWidth * 0.6 / markWidth);
                            float toScale = vis * page.getZoom();

                            // The target point moves left by a third of the rectangle width and up
                            // by a quarter of the height a box 1 / 0.6 times as wide would have at
                            // the page's aspect ratio; for a 100-point rectangle on a 595 × 842
                            // page that is 59 points.
                            float x = rect.getX() - rect.getWidth() / 3f;
                            x = x / newScale;
                            float y = rect.getY() - (float) (rect.getWidth() / 0.6 * pdfHeight / pdfWidth) / 4f;
                            y = y / newScale;

                            float fx = 0f;
                            float fy = 0f;

                            // fx and fy start at 0, so each offset is just −(point + margin) ×
                            // vis.
                            fx = fx * vis - (x + offsetX) * vis;
                            fy = fy * vis - (y + offsetY) * vis;

                            page.clampViewTransform(fx, fy, toScale, handWriterView.canvas);
                            // The pen keeps its base width when the page is at least as zoomed as
                            // the target; otherwise it is thinned by zoom / target.
                            if (page.getZoom() >= toScale) {
                                handWriterView.setPenThickness(handWriterView.getInitPenThickness());
                            } else {
                                float overzoom = page.getZoom() / toScale;
                                float thickness = handWriterView.getInitPenThickness()
                                        * overzoom;

                                handWriterView.setPenThickness(thickness);
                            }
                            page.draw(handWriterView.canvas);
                            handWriterView.invalidate();
                            // In the width-fitted case the viewport gets fx and the background's
                            // top; in the height-fitted case below, the background's left and fy.
                            handWriterView.syncViewport((int) fx, (int) page.getBackground().getRect().top,
                                    page.getViewTransform().scale / page.getZoom(), true);
                        } else {
                            // Height-fitted page: newScale is points per pixel of height, the
                            // horizontal margin is centred, and the target point moves up by a
                            // third of the rectangle height.
                            newScale = pdfHeight / pageHeight;//新缩放值
                            float bitWidth = pdfWidth / newScale;
                            // 页面宽度小于视图时左右居中
                            if (pageWidth > bitWidth) {
                                offsetX = (int) ((pageWidth - bitWidth) / 2);
                            }
                            markWidth = rect.getWidth() / newScale;
                            markHeight = rect.getHeight() / newScale;
                            // 把签名框放大到视图宽度的 60%
                            float vis = (float) (pageWidth * 0.6 / markWidth);

                            float toScale = vis * page.getZoom();
                            float x = rect.getX() - rect.getWidth() / 3f;
                            x = x / newScale;
                            float y = rect.getY() - rect.getHeight() / 3f;
                            y = y / newScale;

                            float fx = 0f;
                            float fy = 0;
                            fx = fx * vis - (x + offsetX) * vis;
                            fy = fy * vis - (y + offsetY) * vis;
                            page.clampViewTransform(fx, fy, toScale, handWriterView.canvas);
                            if (page.getZoom() >= toScale) {
                                handWriterView.setPenThickness(handWriterView.getInitPenThickness());
                            } else {
                                float overzoom = page.getZoom() / toScale;
                                float thickness = handWriterView.getInitPenThickness()
                                        * overzoom;
                                handWriterView.setPenThickness(thickness);
                            }

                            page.draw(handWriterView.canvas);
                            handWriterView.invalidate();
                            handWriterView.syncViewport((int) page.getBackground().getRect().left, (int) fy,
                                    page.getViewTransform().scale / page.getZoom(), true);
                        }
                    } catch (PDFException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 400);
    }

    /**
     * Turns a signature's stored stroke file into LineItems over the picture item: each point is
     * rotated by the item's rotation around the centre of the recorded area, scaled to the item's
     * height and moved so that area is centred on the item. The lines get the item's groupId and
     * are appended to page.lines.
     */
    private void importSignatureStrokes(final String fileName, final ImageItem2 item, final QuillPage page, int pageIndex) {
        int vWidth = handWriterView.getWidth();
        int vHeight = handWriterView.getHeight();
        final ViewTransform vt = page.getViewTransform();
        float newScale = 0f;
        float lineScale;
        // lineScale is passed to every LineItem as its last argument. Vertical pages pass the zoom;
        // other pages pass the page width computed from the view height.
        if (page.isVertical()) {
            lineScale = page.getZoom();
            newScale = vt.scale / vWidth;
        } else {
            lineScale = 0f;
            PDFPage pdfPage = null;
            try {
                pdfPage = pdfDocument.getPage(pageIndex);
                float pdfHeight = pdfPage.getSize().getHeight();
                float pdfWidth = pdfPage.getSize().getWidth();

                lineScale = vHeight * pdfWidth / pdfHeight;//按视图高度换算出的页面宽度

                // With no view transform yet, newScale is 1 and the page gets a transform whose
                // scale is that width.
                if (vt.scale != 0) {
                    newScale = vt.scale / (int) lineScale;
                } else {
                    newScale = 1;
                    page.setViewTransform(0, 0, (int) lineScale);
                }
            } catch (PDFException e) {
                e.printStackTrace();
            }
        }

        float offX = vt.offsetX;
        float offY = vt.offsetY;
        float rotation = item.getRotation();
        handWriterView.beginImport();
        StringBuffer json = new StringBuffer();
        // The stroke file is SIGN_DIR/<fileName>.txt. Its lines are joined without separators
        // before being parsed as one JSON object.
        String filename = AppPaths.SIGN_DIR + "/" + fileName + ".txt";
        File file = new File(filename);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = null;
            // 逐行读取文件内容，直到读取不到为止
            while ((line = br.readLine()) != null) {
                json.append(line);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // 捕获File对象生成时的异常
            System.out.println("读取文件发生异常:" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // 捕获读取或关闭时的异常
            System.out.println("读取文件发生异常：" + e.toString());
        }
        try {
            float csScale = 1f;
            JSONObject jsonObject = new JSONObject(json.toString());
            JSONArray lineArray = jsonObject.getJSONArray("lineArray");

            // bornRectSize holds "width,height": bornSize[0] is the width (pbLeft) and bornSize[1]
            // the height (pbTop).
            String[] bornSize = jsonObject.optString("bornRectSize").split(",");
            float pbTop = Float.parseFloat(bornSize[1]);
            float pbLeft = Float.parseFloat(bornSize[0]);

            // E.g. item height 200, recorded height 400 and newScale 0.5 give csScale = 200 / 400
            // / 0.5 = 1.0.
            csScale = item.getHeight() / pbTop / newScale;//item 默认大小的缩放倍数
            Annotation.Point2 center = item.getCenter();
            float offsetX = (center.getX() - vt.offsetX) / newScale - Float.parseFloat(bornSize[0]) / 2f * csScale;
            float offsetY = (center.getY() - vt.offsetY) / newScale - Float.parseFloat(bornSize[1]) / 2f * csScale;

            Matrix m = new Matrix();
            m.setRotate(rotation, Float.parseFloat(bornSize[0]) / 2f,// 因旋转中心不在左上角，需注意转动后偏移
                    Float.parseFloat(bornSize[1]) / 2f);

            List<LineItem> itemList = new LinkedList<>();

            for (int lineIdx = 0; lineIdx < lineArray.length(); lineIdx++) {
                JSONObject lineObject = lineArray.optJSONObject(lineIdx);
                JSONArray gridArray = lineObject.optJSONArray("gridArray");
                // Colours are "0x" plus six hex digits, e.g. "0xFF0000" gives rgb(255, 0, 0).
                String color = lineObject.optString("color").replace("0x", "");
                String r = color.substring(0, 2);
                String g = color.substring(2, 4);
                String b = color.substring(4, 6);
                int lineColor = Color.rgb(Integer.parseInt(r, 16), Integer.parseInt(g, 16),
                        Integer.parseInt(b, 16));

                for (int j = 0; j < gridArray.length(); j++) {
                    List<SignPoint> bps = new ArrayList<>();
                    // A grid entry is a run of "(x,y)" pairs: splitting at ')' and dropping '('
                    // turns "(1,2)(3,4)" into "1,2" and "3,4". Each entry must hold at least
                    // twelve points; only the first twelve are used.
                    String[] point = gridArray.getString(j).split("[)]");
                    for (int n = 0; n < point.length; n++) {
                        point[n] = point[n].replace("(", "");
                        String[] xy = point[n].split(",");
                        bps.add(new SignPoint(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
                    }

                    float[] fps = new float[]{bps.get(0).getX(), bps.get(0).getY()};
                    m.mapPoints(fps);
                    float[] fps1 = new float[]{bps.get(1).getX(), bps.get(1).getY()};
                    m.mapPoints(fps1);
                    float[] fps2 = new float[]{bps.get(2).getX(), bps.get(2).getY()};
                    m.mapPoints(fps2);
                    float[] fps3 = new float[]{bps.get(3).getX(), bps.get(3).getY()};
                    m.mapPoints(fps3);
                    float[] fps4 = new float[]{bps.get(4).getX(), bps.get(4).getY()};
                    m.mapPoints(fps4);
                    float[] fps5 = new float[]{bps.get(5).getX(), bps.get(5).getY()};
                    m.mapPoints(fps5);
                    float[] fps6 = new float[]{bps.get(6).getX(), bps.get(6).getY()};
                    m.mapPoints(fps6);
                    float[] fps7 = new float[]{bps.get(7).getX(), bps.get(7).getY()};
                    m.mapPoints(fps7);
                    float[] fps8 = new float[]{bps.get(8).getX(), bps.get(8).getY()};
                    m.mapPoints(fps8);
                    float[] fps9 = new float[]{bps.get(9).getX(), bps.get(9).getY()};
                    m.mapPoints(fps9);
                    float[] fps10 = new float[]{bps.get(10).getX(), bps.get(10).getY()};
                    m.mapPoints(fps10);
                    float[] fps11 = new float[]{bps.get(11).getX(), bps.get(11).getY()};
                    m.mapPoints(fps11);

                    // Each mapped point is scaled by csScale and shifted by the offsets; the width
                    // comes from the current pen and the last argument is lineScale.
                    LineItem lineItem = new LineItem(fps[0] * csScale + offsetX,
                            fps[1] * csScale + offsetY,
                            fps1[0] * csScale + offsetX,
                            fps1[1] * csScale + offsetY,
                            fps2[0] * csScale + offsetX,
                            fps2[1] * csScale + offsetY,
                            fps3[0] * csScale + offsetX,
                            fps3[1] * csScale + offsetY,
                            fps4[0] * csScale + offsetX,
                            fps4[1] * csScale + offsetY,
                            fps5[0] * csScale + offsetX,
                            fps5[1] * csScale + offsetY,
                            fps6[0] * csScale + offsetX,
                            fps6[1] * csScale + offsetY,
                            fps7[0] * csScale + offsetX,
                            fps7[1] * csScale + offsetY,
                            fps8[0] * csScale + offsetX,
                            fps8[1] * csScale + offsetY,
                            fps9[0] * csScale + offsetX,
                            fps9[1] * csScale + offsetY,
                            fps10[0] * csScale + offsetX,
                            fps10[1] * csScale + offsetY,
                            fps11[0] * csScale + offsetX,
                            fps11[1] * csScale + offsetY,
                            handWriterView.getPenThickness(), lineColor, lineScale);
                    lineItem.groupId = item.groupId;
                    itemList.add(lineItem);
                }
            }

            page.lines.addAll(itemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores a value under key in the document metadata as Base64 of its bytes; Base64.DEFAULT
     * wraps the output in lines, which Base64.decode accepts when it is read back.
     */
    private void saveMetadata(String key, String val) {
        try {
            pdfDocument.getMetadata().setString(key, Base64.encodeToString(val.getBytes(), Base64.DEFAULT));
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one page with the pager's smooth scroll. At the last page it toasts and, in note mode,
     * adds a page before moving; otherwise it stops. At page 0 it toasts and stops. The toolbar
     * icons are reset to the pen first.
     */
    private void turnPage(boolean increase) {
        clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
        eraserIcon.setImageResource(R.mipmap.icon_eraser_normal);
        penIcon.setImageResource(R.mipmap.icon_pen_selected);

        if (increase) {
            if (currentPage == pageManager.getPageCount() - 1) {
                Toast.makeText(context, "已经到最后一页了", Toast.LENGTH_SHORT).show();
                if (noteMode) {
                    addPage();
                } else {
                    return;
                }
            }
            pageChanging = true;
            viewPager.setCurrentItem(currentViewIndex + 1, true);
        } else {
            if (currentPage == 0) {
                Toast.makeText(context, "当前为第一页", Toast.LENGTH_SHORT).show();
                return;
            }
            pageChanging = true;
            viewPager.setCurrentItem(currentViewIndex - 1, true);
        }

        handWriterView.setToolType(SignElement.ElementType.FOUNTAINPEN);
    }

    /**
     * Saves the current annotations, then appends a page to the engine, copying pages from the
     * template at filePath when copyTemplateFlag is set. With four or fewer slots a new slot view
     * is added, so the pager never holds more than five; with five it jumps to slot 3 and animates
     * to slot 4.
     */
    private void addPage() {
        addingPage = true;

        annotationManager.saveCurrentPage();

        if (copyTemplateFlag) {
            pageManager.importPagesFrom(filePath);
        } else {
            pageManager.appendPage();
        }

        if (pageViews.size() <= 4) {
            View view = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
            HandWriterView handWriterView = (HandWriterView) view.findViewById(R.id.handWriterView);
            handWriterView.setZoomCallback(this);
            pageViews.add(view);
            pageWriters.add(handWriterView);
            pagerAdapter.notifyDataSetChanged();
            // The label numerator is the page count minus one.
            String pageIndex = ((pageManager.getPageCount() - 1) + "/" + pageManager.getPageCount());
            int dividerPos = pageIndex.indexOf("/");
            SpannableStringBuilder ssb = new SpannableStringBuilder(pageIndex);
            ssb.setSpan(highlightSpan, 0, dividerPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pageIndexText.setText(ssb);

            viewPager.setCurrentItem(currentViewIndex + 1, true);
        } else {
            viewPager.setCurrentItem(3, false);
            viewPager.setCurrentItem(4, true);
        }
    }

    /**
     * Stores the colour under "pen_color" and applies it to the shown view; other views get it
     * through loadPenSettings when they are shown.
     */
    private void savePenColor(int color) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("pen_color", color);
        editor.commit();
        handWriterView.setPenColor(color);
    }
    /**
     * Signature pictures of the page being saved that were turned into lines; removed from that
     * page and cleared before the next page.
     */
    private List<ImageItem2> signsToRemove = new ArrayList<>();
    /**
     * Password tried when AppPaths.filePassword is empty; set by the password overloads of
     * openHQFile and openHQFileUrl.
     */
    private String cacheKey;

    //展示签名提示框
    private void showSignTipDialog(final ImageItem2 item){

        // Tip for a picture item with delete, rotate and add-date actions, placed above the item
        // when the space above is at least the tip height, otherwise below it; x centres the tip
        // on the item.
        dialog = new Dialog(context, R.style.navdialog);

        Window window = dialog.getWindow();


        View view = LayoutInflater.from(context).inflate(R.layout.sign_image_tip, null);

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();



        RectF rect = item.getBounds();

        int top = rootLayout.getTop();

        int realTop = (int) rect.top;

        WindowManager.LayoutParams params;

        // 上方空间足够时提示框显示在签名上方，否则显示在下方
        if (realTop >= measuredHeight ){

            dialog.setContentView(view);
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            params = window.getAttributes();

            params.x = (int) item.getCenter().getX() - (measuredWidth /2);

            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                params.y = ((int)rect.top-measuredHeight-20+top);
            }else {
                params.y = ((int)rect.top-measuredHeight-20+top);
            }

        }else {
            view =LayoutInflater.from(context ).inflate(R.layout.sign_image_tip, null);
            dialog.setContentView(view);
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            params = window.getAttributes();
            params.x = (int) item.getCenter().getX() - (measuredWidth /2);
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                params.y = ((int)rect.height()+20+top+realTop);
            }else {
                params.y = ((int)rect.height()+20+top+realTop);
            }
        }




        Button btn_delete=(Button)view.findViewById(R.id.dialog_btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handWriterView.removeImageItem(item);

                dialog.dismiss();

                handWriterView.refresh();
            }
        });


        view.findViewById(R.id.dialog_btn_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float x1 = item.getOrigin().x;
                float y1 = item.getOrigin().y;

                float x2 = item.getCorner().x;
                float y2 = item.getCorner().y;

                // 将对角点绕起点旋转 90 度
                float modifyX = y2 - y1 + x1;
                // E.g. origin (0, 0) and corner (100, 50) give (50, −100). The tip is then rebuilt
                // for the new bounds.
                float modifyY = x1 - x2 + y1;

                item.setCorner(modifyX, modifyY);

                item.applyCorner(item.getCorner());

                handWriterView.updateImageItem(item);

                handWriterView.refresh();

                dialog.dismiss();

                showSignTipDialog(item);
            }
        });


        view.findViewById(R.id.dialog_btn_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date goes 40 pixels below the picture. When the page is shorter than the
                // view the vertical margin is taken off first, e.g. 1800-pixel bounds and a
                // 1528-pixel page take off 136.
                dialog.dismiss();

                if (handWriterView.getPage() != null){
                    handWriterView.getPage().clearSelection();
                }

                handWriterView.getToolBox().setSave(true);

                handWriterView.setToolType(SignElement.ElementType.TEXT);
                viewPager.setScrollble(false);

                try {
                    PDFPage page =  pdfDocument.getPage(currentPage);
                    float pdfPageWidth = page.getSize().getWidth();
                    float pdfPageHeight = page.getSize().getHeight();
                    QuillPage quillPage = handWriterView.getPage();
                    float layoutPageHeight = quillPage.getBounds().width()/pdfPageWidth*pdfPageHeight;

                    float layoutTop ;
                    if (quillPage.getBounds().height()>layoutPageHeight){
                          layoutTop = item.getCenter().getY()-((quillPage.getBounds().height()-layoutPageHeight)/2f);
                            layoutTop = layoutTop+(item.getBounds().height()/2f)+40;
                    }else {
                          layoutTop = item.getCenter().getY()+(item.getBounds().height()/2f)+40;
                    }

                    String dateStr = DateUtils.format(System.currentTimeMillis());

                    TextItem textItem = new TextItem(quillPage.getViewTransform(), item.getCenter().getX(), layoutTop);
                    // Text size 30 and width 180; the item is selected and its menu shown.
                    textItem.setTextLayout(dateStr,30,180,quillPage.getScaleFactor(),true);


                    handWriterView.getToolBox().setSave(false);
                    quillPage.selectItem((Annotation) textItem);

                    handWriterView.selectTextItem(textItem);

                    onShowTextViewListener(textItem);

                    handWriterView.refresh();

                } catch (PDFException e) {
                    e.printStackTrace();
                }


            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Runs on the saveHQFile worker thread. For each page it writes sign records when there is a
     * signer and turns signature pictures into lines, then flattens everything into the PDF and
     * reports through messageHandler. askBeforeSave true triggers a skip-draw render at the end,
     * which ends editing through message 5.
     */
    private void saveSignatures(boolean askBeforeSave) {


        annotationManager.prepareSave();

        Gson gson = new Gson();
        int pageIndex = 0;
        for (QuillPage page : annotationManager.getPages()) {

            // Without a signer the whole record block is skipped; the signature conversion below
            // still runs.
            if (signUser!=null)
                try {
                    PDFPage pdfPage =  pdfDocument.getPage(pageIndex);
                    float pdfPageWidth = pdfPage.getSize().getWidth();
                    float pdfPageHeight = pdfPage.getSize().getHeight();
                    float widthScale = 0;
                    float heightScale = 0;
                    int realWith = 0;
                    int realHeight=0;
                    // Scale from view pixels to points and the size of the page at fit. E.g. a 595
                    // × 842 page with pageWidth 1080 and pageHeight 1800: widthScale 0.551, fitted
                    // height 1528 and yOffset 136.
                    if (page.isVertical()){
                        widthScale=pdfPageWidth/pageWidth;
                        realWith=pageWidth;
                        realHeight=(int) (pdfPageHeight/widthScale);

                    }else {
                            heightScale = pdfPageHeight/pageHeight;
                            realHeight=pageHeight;
                            realWith = (int) (pdfPageWidth/heightScale);
                        }

                    int yOffset=0;
                    if (pageHeight>realHeight){
                        yOffset =(pageHeight-realHeight)/2;
                    }

                    int xOffset = 0;
                    if (pageWidth>realWith){
                        xOffset =(pageWidth-realWith)/2;
                    }
                    // The page's fitted transform (realWith pixels per page width): the records take
                    // the items at fit, whatever the zoom they were drawn at.
                    ViewTransform fitted = new ViewTransform(0, 0, realWith);

                    for (ImageItem2 item : page.pictures) {

                        try {
                            SignInfo info = new SignInfo();
                            RectX signPosition = new RectX();
                            //写入签名
                            if (item.isSignature()) {
                                // Type 0 is a signature picture and 1 any other picture; text
                                // items below are type 2 and the combined ink box type 3.
                                info.setType(0);

                            } else {
                                info.setType(1);

                            }

                            // Each item edge goes from its own page coordinates to view pixels and
                            // back into the page at fit; the centring margin is then removed and
                            // the result scaled to points, e.g. a fitted top of 636 gives (636 −
                            // 136) × 0.551 = 275.5.
                            RectF bounds = new RectF(fitted.toPageX(item.transform.fromPageX(item.getBounds().left)),
                                    fitted.toPageY(item.transform.fromPageY(item.getBounds().top)),
                                    fitted.toPageX(item.transform.fromPageX(item.getBounds().right)),
                                    fitted.toPageY(item.transform.fromPageY(item.getBounds().bottom)));
                            if (page.isVertical()){
                                signPosition.setX(bounds.left* widthScale);
                                signPosition.setY((bounds.top-yOffset)* widthScale);
                                signPosition.setWidth(bounds.width()* widthScale);
                                signPosition.setHeight(bounds.height()* widthScale);
                            } else {
                                signPosition.setX((bounds.left-xOffset)* heightScale);
                                signPosition.setY((bounds.top)* heightScale);
                                signPosition.setWidth(bounds.width()* heightScale);
                                signPosition.setHeight(bounds.height()* heightScale);
                            }


                            info.setSignPosition(signPosition);

                            info.setDesc(signUser.getDesc());
                            info.setSignDate(DateUtils.getCurrentDate());
                            info.setPageNum(pageIndex);
                            info.setSignerID(signUser.getUserId());
                            info.setSignerName(signUser.getUserName());
                            String id = DeviceUtils.generateId();

                            // Each record is stored under a fresh id; an item that throws is
                            // skipped. Only picture records go into signInfos for the sign list.
                            saveMetadata( id, gson.toJson(info));

                            signIdList.add(id);

                            signInfos.add(info);
                        }catch (Exception e){


                        }

                    }

                    for (TextItem item :page.texts){

                        try{
                            SignInfo info = new SignInfo();
                            info.setType(2);

                            RectX signPosition = new RectX();
                            RectF bounds = new RectF(fitted.toPageX(item.transform.fromPageX(item.getBounds().left)),
                                    fitted.toPageY(item.transform.fromPageY(item.getBounds().top)),
                                    fitted.toPageX(item.transform.fromPageX(item.getBounds().right)),
                                    fitted.toPageY(item.transform.fromPageY(item.getBounds().bottom)));
                            if (page.isVertical()){
                                signPosition.setX(bounds.left* widthScale);
                                signPosition.setY((bounds.top-yOffset)* widthScale);
                                signPosition.setWidth(bounds.width()* widthScale);
                                signPosition.setHeight(bounds.height()* widthScale);
                            } else {
                                signPosition.setX((bounds.left-xOffset)* heightScale);
                                signPosition.setY((bounds.top)* heightScale);
                                signPosition.setWidth(bounds.width()* heightScale);
                                signPosition.setHeight(bounds.height()* heightScale);
                            }


                            info.setSignPosition(signPosition);



                            info.setDesc(signUser.getDesc());
                            info.setSignDate(DateUtils.getCurrentDate());
                            info.setPageNum(pageIndex);
                            info.setSignerID(signUser.getUserId());
                            info.setSignerName(signUser.getUserName());
                            String id = DeviceUtils.generateId();

                            saveMetadata( id, gson.toJson(info));

                            signIdList.add(id);
                        }catch (Exception e){

                        }


                    }

                    // 去掉没有坐标点的笔画
                    Iterator<InkStroke> strokeIterator = page.strokes.iterator();
                    while (strokeIterator.hasNext()){
                        InkStroke stroke = strokeIterator.next();
                        if (stroke.getXs() == null || stroke.getYs() == null){
                            strokeIterator.remove();
                        } else if (stroke.getXs().size() ==0 || stroke.getYs().size() ==0){
                            strokeIterator.remove();
                        }
                    }

                    // One type-3 record covers all remaining strokes of the page: the box runs
                    // from the smallest to the largest x and y over all points, e.g. strokes with
                    // x 10–50 and 30–90 and y 20–40 and 5–60 give 10–90 by 5–60.
                    if (page.strokes.size() >0){
                        //手写
                        
                        float maxX = page.strokes.get(0).getXs().get(0);
                        float minX = page.strokes.get(0).getXs().get(0);
                        float maxY = page.strokes.get(0).getYs().get(0);
                        float minY =  page.strokes.get(0).getYs().get(0);


                        for (InkStroke inkStroke :page.strokes){

                            try{
                                float inkMinX =DeviceUtils.min(inkStroke.getXs());
                                if (inkMinX<minX){
                                    minX = inkMinX;
                                }

                                float inkMinY =DeviceUtils.min(inkStroke.getYs());
                                if (inkMinY<minY){
                                    minY = inkMinY;
                                }

                                float inkMaxX =DeviceUtils.max(inkStroke.getXs());
                                if (inkMaxX>maxX){
                                    maxX = inkMaxX;
                                }

                                float inkMaxY =DeviceUtils.max(inkStroke.getYs());
                                if (inkMaxY>maxY){
                                    maxY = inkMaxY;
                                }
                            }catch (Exception e){

                            }

                        }

                        // The fitted transform converts the whole box to the coordinates the picture and text records use.
                        float layoutMinX = fitted.toPageX(minX);
                        float layoutMaxX = fitted.toPageX(maxX);
                        float layoutMinY = fitted.toPageY(minY);
                        float layoutMaxY = fitted.toPageY(maxY);

                        SignInfo info = new SignInfo();
                        info.setType(3);

                        RectX signPosition = new RectX();
                        if (page.isVertical()){
                            signPosition.setX(layoutMinX* widthScale);
                            signPosition.setY((layoutMinY-yOffset)* widthScale);
                            signPosition.setWidth((layoutMaxX-layoutMinX)* widthScale);
                            signPosition.setHeight((layoutMaxY-layoutMinY)* widthScale);

                        } else {
                            signPosition.setX((layoutMinX-xOffset)* heightScale);
                            signPosition.setY((layoutMinY)* heightScale);
                            signPosition.setWidth((layoutMaxX-layoutMinX)* heightScale);
                            signPosition.setHeight((layoutMaxY-layoutMinY)* heightScale);
                        }


                        info.setSignPosition(signPosition);



                        info.setDesc(signUser.getDesc());
                        info.setSignDate(DateUtils.getCurrentDate());
                        info.setPageNum(pageIndex);
                        info.setSignerID(signUser.getUserId());
                        info.setSignerName(signUser.getUserName());
                        String id = DeviceUtils.generateId();

                        saveMetadata( id, gson.toJson(info));

                        signIdList.add(id);
                    }



                } catch (PDFException e) {
                    e.printStackTrace();
                }

            // Signature pictures with stored stroke data are replaced by their LineItems on every
            // page, with or without a signer.
            for (ImageItem2 item : page.pictures) {

                if (item.isSignature()) {

                    if (item.getSignatureData() != null) {

                        signsToRemove.add(item);

                        importSignatureStrokes(item.getSignatureData(), item, page, pageIndex);

                    }
                } else {

                    System.out.println("不是插入签名");

                }

            }



            // 删除已经恢复的签名图片

            if (signsToRemove.size()>0){

                page.pictures.removeAll(signsToRemove);

            }

            signsToRemove.clear();


            pageIndex++;
        }

        if (signUser!=null){
            // The full id list, old and new, is written under one fixed key, the one
            // loadSignInfosFromMetadata reads.
            saveMetadata("hqmetadatav1.0.0", gson.toJson(signIdList));
        }


        if (annotationManager.isModified()) {

            // writeSignInfo additionally exports the annotation pages through the engine before
            // flattening.
            if (writeSignInfo) {

                pageManager.exportAnnotations(annotationManager.getPages());

            }


            // fitPage writes the annotations into the document. Failure sends message 7 (code −2);
            // success empties the pages and either reports code 1 locally or uploads.
            boolean result = pageManager.fitPage(annotationManager, fitToWidth);

            if (!result) {
                askBeforeSave = true;
                System.out.println("固化失败了");
                Message msg = new Message();
                msg.what = 7;
                messageHandler.sendMessage(msg);

            } else {
                clearPageItems();

                if (signUser==null || signUser.getUserId()==null){

                    File file = new File(AppPaths.root() + "/cache/addsign");
                    if (file.exists()){
                        FileUtils2.delete(file);
                    }

                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj=1;

                    messageHandler.sendMessage(msg);

                }else {
                    uploadSignData();
                }



            }

        } else {

            // With no changes and no signer id the result is 0 (nothing written); with a signer id
            // it still goes through uploadSignData, which reports 1 on success.
            if (signUser==null || signUser.getUserId()==null){

                Message msg = new Message();
                msg.what = 6;
                msg.obj=0;
                messageHandler.sendMessage(msg);

            }else {
                uploadSignData();
            }

        }

        // 清空列表

        handWriterView.getPage().texts.clear();

        // The shown page's texts were dropped just above; askBeforeSave, set here by a failed
        // flatten, re-renders that page with skipDraw.
        if (askBeforeSave) {

            renderPage(handWriterView.getPage(),0, 0, 1f, true, true, false,handWriterView);
        }

    }

    /**
     * Enters drawing: hides the title and edit bars, shows the drawing bars unless userSelfSet,
     * resets the tools, sets eraser mode 1 and the fountain pen, and locks paging.
     */
    private void showSignToolbox() {

        handWriterView.setToolbox(true);
        handWriterView.getToolBox().setSave(false);
        contentLayout.setVisibility(View.GONE);
        noteEditLayout.setVisibility(View.GONE);

        if (!userSelfSet) {
            commentTitleLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);

        }

         handWriterView.resetTools();
        handWriterView.setEraserMode(1);
        handWriterView.setToolType(SignElement.ElementType.FOUNTAINPEN);
        viewPager.setScrollble(false);
    }

    //保存 haoqian_use_sign_info 设置
    private void saveUseSignInfo(int  num) {

        // Counts how often the sign list was opened, for the hint in showSignList.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("haoqian_use_sign_info", num);
        editor.commit();
    }
    /**
     * Set by onPageScrolled after it pre-rendered the neighbour page during a drag; the idle state
     * renders the current page again when it is set and then clears it.
     */
    private boolean pendingRedraw = false;
    /**
     * Lets onPageScrolled pre-render only once per drag; cleared when it does and set again when
     * scrolling is idle.
     */
    private boolean canSwitchPage = true;
    /**
     * False while a slot jump or restore is in progress, which forces onPageSelected to render and
     * makes the idle handler skip its rebinding.
     */
    private boolean showSignature = true;
    /**
     * positionOffsetPixels of the previous scroll callback; a smaller new value means dragging
     * toward the previous page.
     */
    private int lastScrollOffset = 0;
    /**
     * Slot of the page pre-rendered during a drag.
     */
    private int adjacentIndex = 0;
    private int level = 1;     // 默认显示保存

    /**
     * Builds the page views for the open document and wires the pager. Needs pageManager opened
     * and pdfDocument set; initNote creates annotationManager here.
     */
    private void setupViews() {
        // 设置是否仅高清手写笔输入
        AppPaths.onlyPenInput = PreferenceUtil.getBoolean(context, "only_hq_pen_input");
        AppPaths.firstCounter = 0;         // 归零
        AppPaths.secondCounter = 0;         // 归零

        confirmButton.setText(confirmText);
        backButton.setText(backText);

        highlightSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_selected));

        // Thumb layers 0 and 1: a 25 dp ring with a 3-pixel stroke and a 20 dp white disc.
        PaintDrawable indicator = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));
        indicator.getPaint().setStyle(Paint.Style.STROKE);
        indicator.getPaint().setStrokeWidth(3);
        indicator.setCornerRadius(360);
        indicator.setIntrinsicWidth(ColorUtil.dpToPx(context, 25));
        indicator.setIntrinsicHeight(ColorUtil.dpToPx(context, 25));
        indicatorDrawables[0] = indicator;

        indicator = new PaintDrawable(getResources().getColor(R.color.white));
        indicator.setCornerRadius(360);
        indicator.setIntrinsicWidth(ColorUtil.dpToPx(context, 20));
        indicator.setIntrinsicHeight(ColorUtil.dpToPx(context, 20));
        indicatorDrawables[1] = indicator;

        // initNote below reads DrawingUtil.getDefault() after this init.
        DrawingUtil.init(this);

        pageViews = new ArrayList<View>();
        pageWriters = new ArrayList<HandWriterView>();

        initNote();

        // Registers this activity with CallbackHolder.
        CallbackHolder.setCallback(this);

        // 删除缓存文件
        File absDir = new File(AppPaths.cachePath);
        if (absDir.exists()) {
            FileUtils2.deleteFile(absDir);
        }

        // 最多创建5个页面视图循环使用
        if (pageManager.getPageCount() >= 5) {
            // With fewer than five pages there is one slot per page. A document with no pages gets
            // no slots, so the check below toasts and returns before any listener is attached.
            for (int i = 0; i < 5; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView = (HandWriterView) view.findViewById(R.id.handWriterView);
                handWriterView.setZoomCallback(this);
                pageViews.add(view);
                pageWriters.add(handWriterView);
            }
        } else {
            for (int i = 0; i < pageManager.getPageCount(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView = (HandWriterView) view.findViewById(R.id.handWriterView);
                handWriterView.setZoomCallback(this);
                pageViews.add(view);
                pageWriters.add(handWriterView);
            }
        }

        pagerAdapter = new HandWriterPagerAdapter(pageViews, annotationManager, pageWriters);
        viewPager.setAdapter(pagerAdapter);

        if (pageWriters.size() == 0) {
            Toast.makeText(context, "文件有损坏，打开失败", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Start page: a saved index of 0, or a single slot, shows page 0 in slot 0 right away.
            if (getIndexPage() == 0) {
                savePageIndex(0);
                handWriterView = pageWriters.get(0);
                String content = "1" + "/" + pageManager.getPageCount();
                int indexOfSlach = content.indexOf("/");
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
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
                // The state is set as if a forward turn from the page before were under way:
                // pageChanging and scrollingForward make the next onPageSelected add one and land
                // on the saved page, and showSignature false forces its render. E.g. saved index
                // 4: currentPage 3, label "5/N", engine page 4.
                annotationManager.setCurrentIndex(getIndexPage() - 1);
                currentPage = getIndexPage() - 1;
                pageChanging = true;
                scrollingForward = true;
                showSignature = false;
                String content = (getIndexPage() + 1) + "/" + pageManager.getPageCount();
                int indexOfSlach = content.indexOf("/");
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                builder.setSpan(highlightSpan, 0, indexOfSlach, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pageIndexText.setText(builder);
                pageManager.setCurrentPage(getIndexPage());
            }
        }

        handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
        handWriterView.setOnInputListener(this);

        handWriterView.setZoomCallback(zoomCallback);

        // Leaves drawing mode before the starting pen is applied to this view.
        exitHQScrawlMode();
        applyDefaultPen();

        // 增加翻页事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Nothing happens while the previous offset is 0; the drag direction comes from
                // comparing it with the new offset.
                if (lastScrollOffset != 0) {
                    if (lastScrollOffset > positionOffsetPixels) {
                        //向后
                        scrollingForward = false;
                        scrollingBackward = true;
                        int newPage = currentPage - 1;
                        if (newPage < 0)
                            newPage = 0;
                        adjacentIndex = currentViewIndex - 1;
                        // The neighbour is pre-rendered once per drag. With more than five pages
                        // slot 0 is never pre-rendered; onPageSelected handles that case by
                        // jumping slots.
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
                            // The engine and the store point at the neighbour page for the render,
                            // and the store is set back to currentPage afterwards. Page 0 is not
                            // pre-rendered in documents over five pages.
                            if (currentPage >= 0) {
                                pageManager.setCurrentPage(newPage);
                                if (targetView.getPage() == null) {
                                    targetView.setPage(annotationManager.getCurrentPage(), fitToWidth);
                                }
                                targetView.setToolbox(true);
                                targetView.setTransformation(annotationManager.getCurrentPage().viewTransform);
                                targetView.preparePreviousPage();
                                annotationManager.setCurrentPage(annotationManager.getPage(newPage));
                                pendingRedraw = true;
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
                            // The neighbour slot is clamped to the last slot; slot 4 is not
                            // pre-rendered in documents over five pages.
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
                                // When the store's current index is already the neighbour, the
                                // page comes from getCurrentPageData.
                                if (newPage == annotationManager.getCurrentIndex()) {
                                    annotationManager.setCurrentPage(getCurrentPageData());
                                } else {
                                    annotationManager.setCurrentPage(annotationManager.getPage(newPage));
                                }
                                pendingRedraw = true;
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
                // Acts only when pageChanging is set: moves currentPage by one in the scroll
                // direction, updates the label and stored index, recycles slots for long
                // documents, then attaches and renders the page in the shown view.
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
                    try {
                        savePenSettings();
                        handWriterView = pageWriters.get(position);
                        handWriterView.setZoomCallback(zoomCallback);
                        handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                        handWriterView.setOnInputListener(SignViewActivity.this);
                        if (scrollingForward) {
                            currentPage = currentPage + 1;
                            if (currentPage > pageManager.getPageCount() - 1)
                                currentPage = pageManager.getPageCount() - 1;
                            if (currentPage < 0)
                                currentPage = 0;
                            savePageIndex(currentPage);
                            if (thumbnailAdapter != null)
                                thumbnailAdapter.setSelectedPosition(currentPage);
                            // 给数字部分涂色
                            String content = (currentPage + 1) + "/" + pageManager.getPageCount();
                            int indexOfSlach = content.indexOf("/");
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            builder.setSpan(highlightSpan, 0, indexOfSlach, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            pageIndexText.setText(builder);

                            // 页数超过5时在视图间跳转
                            if (pageManager.getPageCount() > 5) {
                                // Documents over five pages recycle the five slots: reaching the
                                // last page moves to slot 4; landing on slot 4 otherwise jumps
                                // back to slot 1 without animation. E.g. in 10 pages, reaching
                                // page 6 in slot 4 shows it in slot 1.
                                if (currentPage == pageManager.getPageCount() - 1) {
                                    showSignature = false;
                                    viewPager.setCurrentItem(4, false);
                                    currentViewIndex = 4;
                                    handWriterView = pageWriters.get(4);
                                    handWriterView.setZoomCallback(zoomCallback);
                                    handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                                    handWriterView.setOnInputListener(SignViewActivity.this);
                                } else {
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
                                // Renders here when no neighbour was pre-rendered or a slot jump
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
                                thumbnailAdapter.setSelectedPosition(currentPage);
                            // 给数字部分涂色
                            String content = (currentPage + 1) + "/" + pageManager.getPageCount();
                            int indexOfSlach = content.indexOf("/");
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            builder.setSpan(highlightSpan, 0, indexOfSlach, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            pageIndexText.setText(builder);

                            // 页数超过5时在视图间跳转
                            if (pageManager.getPageCount() > 5) {
                                // Mirror of the forward case: page 0 goes to slot 0, and landing
                                // on slot 0 at any other page jumps to slot 3.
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
                // Dragging or settling marks a page change in progress. When idle the engine is
                // set to currentPage; unless a jump is under way, the shown slot's view is rebound
                // and a pending pre-render is redone in it. Pre-rendering is then allowed again.
                if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                    pageChanging = true;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pageChanging = false;
                    pageManager.setCurrentPage(currentPage);
                    if (showSignature) {
                        if (currentPage >= pageManager.getPageCount() - 1)
                            currentPage = pageManager.getPageCount() - 1;
                        if (currentPage < 0)
                            currentPage = 0;
                        try {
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
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pendingRedraw = false;
                    canSwitchPage = true;
                }
            }
        });
    }
    /**
     * View the pen popup is anchored to when given to openHQScrawlSettingPanel; used only when
     * userSelfSet.
     */
    private View popupAnchor;
    private int pageIndex;

    /**
     * 保存当前页码
     */
    private void savePageIndex(int index) {
        // Stored under "haoqian_index_page"; setupViews reads it to restore the page, and
        // closeHQFile resets it to 0.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("haoqian_index_page", index);
        editor.commit();
    }

    /**
     * 清空所有页面上的内容
     */
    private void clearPageItems() {
        for (QuillPage page : annotationManager.getPages()) {
            page.strokes.clear();
            page.pictures.clear();
            page.texts.clear();
            page.lines.clear();
        }
    }

    /**
     * 弹出画笔设置
     */
    private void showPenSettingPopup() {
        // Builds the pen popup on every call: the pen-only toggle, the colour group preset to the
        // current colour, and the seek bar set to the level the current width falls in.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_pen_setting, null);

        //只允许手写笔
        final ImageView ivHandPen = (ImageView) contentView.findViewById(R.id.iv_hand_pen);
        ivHandPen.setImageResource(AppPaths.onlyPenInput ? R.mipmap.icon_hand_pen_on : R.mipmap.icon_hand_pen_off);
        ivHandPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pen-only switch is stored under "only_hq_pen_input", which setupViews reads
                // on the next open.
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

        // The current colour is checked before the listeners are attached, so presetting it does
        // not store the colour again; a colour not in the list shows as black.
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

        colorPopup = new PopupWindow(contentView, ColorUtil.dip2px(this.context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        colorPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        //预先测量显示预览视图
        contentView.measure(0, 0);
        popupHeight = contentView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();
        //弹出时展示当前画笔粗细
        //获取 zoom
        float zoom = annotationManager.getCurrentPage().getZoom() / annotationManager.getCurrentPage().viewTransform.scale;
        // The width is divided by zoom / scale to compare it with the base widths, e.g. 20 at a
        // ratio of 2 gives 10, which is level 3.
        float currentThickness = handWriterView.getPenThickness() / zoom;//当前画笔粗细
        // Levels 1 to 7 cover the ranges up to penWidths[0] and then (penWidths[i-1],
        // penWidths[i]]. Level 8 is above penWidths[6], up to the largest width penWidths[7].
        // Progress steps by 14 (0, 14 … 98).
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
        } else if (currentThickness > penWidths[6]) {
            penSizeText.setText("8");
            penSizeBar.setProgress(98);
            thumbInset = ColorUtil.dip2px(context, 3);
        }

        // The dot is penIconSize dp across, the value left by the last seek-bar change.
        PaintDrawable drawable = new PaintDrawable(handWriterView.getPenColor()); // 内部圆
        drawable.setCornerRadius(360);
        drawable.setIntrinsicWidth(ColorUtil.dip2px(context, penIconSize));
        drawable.setIntrinsicHeight(ColorUtil.dip2px(context, penIconSize));
        this.indicatorDrawables[2] = drawable;
        LayerDrawable thumb = new LayerDrawable(this.indicatorDrawables);
        thumb.setLayerInset(0, 0, 0, 0, 0);
        thumb.setLayerInset(1, 1, 1, 1, 1);
        thumb.setLayerInset(2, thumbInset, thumbInset, thumbInset, thumbInset);
        penSizeBar.setThumb(thumb);
        if (!colorPopup.isShowing()) {//偏移量位置
            int[] location = new int[2];
            int y;
            // The popup goes above the anchor when there is room, otherwise below it, and is
            // centred on it; e.g. an anchor at y 1700 with a 400-pixel popup gives y 1300.
            if (popupAnchor != null && userSelfSet) {
                //固定定位到入口按钮处
                popupAnchor.getLocationOnScreen(location);
                //测量宽高
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                popupAnchor.measure(w, h);
                y = location[1] < popupHeight ? location[1] + popupHeight - popupAnchor.getMeasuredHeight() / 2 : location[1] - popupHeight;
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
        // Stores the tool type ordinal, pen colour and pen level of the shown view; any exception
        // is ignored so teardown can go on.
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

    /** The writing changed: the page view is drawn again. */
    private void onHandWriterChanged() {
        handWriterView.refreshView();
    }

    /** Back on screen: the saved pen again, once a page is shown. */
    private void restoreState() {
        if (handWriterView != null) {
            loadPenSettings();
        }
    }

    /**
     * 根据保存的数据恢复画笔设置
     */
    private void loadPenSettings() {
        // Reapplies the stored pen to the shown view: colour with grey as default, level index
        // with 3 as default. An index of 8 or more becomes 3, i.e. width penWidths[3] = 15.0.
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
        // Applies the starting pen: with brushOptions, its 1-based gear and its colour; without,
        // the stored level and colour. A null option colour leaves the colour unchanged, and an
        // unlisted one uses the stored colour.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.handWriterView.loadPreferences(prefs);
        //画笔颜色
        int color = prefs.getInt("pen_color", getResources().getColor(R.color.pen_black_new));
        // -1 is opaque white as an ARGB int and is replaced by black.
        if (color == -1) {
            //默认是黑色
            color = getResources().getColor(R.color.pen_black_new);
        }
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

    /**
     * Returns the store's current page when it already is the engine's current page, otherwise the
     * store's page at the engine's index; it logs the index on each call.
     */
    private QuillPage getCurrentPageData() {
        Log.e("当前PDF页码", String.valueOf(pageManager.getCurrentPage()));
        if (annotationManager.isCurrentPage(pageManager.getCurrentPage())) {
            return annotationManager.getCurrentPage();
        } else {
            return annotationManager.getPage(pageManager.getCurrentPage());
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
            noteInfo = new NoteInfo(this.documentPath, annotationManager.getUuid().toString());
            noteInfo.setTaskId(this.getTaskId());
            saveNoteInfo();
            savePageIndex(0);
        } else {
            // Stored note info exists: the same task id reopens the annotation store by its uuid;
            // another task id, or info without a uuid, starts a new store and resets the saved
            // page index.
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
                    noteInfo = new NoteInfo(this.documentPath, annotationManager.getUuid().toString());
                    noteInfo.setTaskId(taskId);
                    savePageIndex(0);
                }
            } else {
                //5，恢复场景，但无笔记
                annotationManager = new PageManager(noteStorage, "new note");//新开一页
                noteInfo = new NoteInfo(this.documentPath, annotationManager.getUuid().toString());
                noteInfo.setTaskId(taskId);
                savePageIndex(0);
            }
        }
        // Whichever branch ran, the drawing style is set and the store saved once.
        annotationManager.setDrawingStyle(DrawingUtil.getDefault());
        NoteWriter writer = new NoteWriter(noteStorage);
        writer.save(annotationManager);
    }

    /**
     * 初始化签名记录列表
     */
    private void setupSignInfoList() {
        //初始化列表组件
        if (signListView == null) {
            //签名记录列表适配器
            signInfoAdapter = new SignInfoAdapter(context, signInfos);
            // Builds the sign list once, while signListView is null, and binds it to signInfos.
            if (listContainer == null) {
                // Without a host container: portrait gets a 110 dp bottom panel 45 dp above the
                // bottom, hidden by a downward swipe over 100 pixels; landscape a 230 dp list on
                // the right, hidden by a rightward swipe over 100 pixels.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    signListView = new BottomPanelView(context, null);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(context, 110));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    layoutParams.bottomMargin = DeviceUtils.dp2px(context, 45);
                    rootLayout.addView(signListView);
                    signListView.setVisibility(View.GONE);
                    signListView.setLayoutParams(layoutParams);
                    signListView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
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
                            // Returning false lets the list handle scrolling and item taps itself.
                            return false;
                        }
                    });
                    rootLayout.addView(signListView);
                }
            }else {
                ViewGroup.MarginLayoutParams layoutParams;
                // In a host container, a horizontal container gets the bottom panel and a vertical
                // one the list.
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
            signListView.setAdapter(signInfoAdapter);
            signInfoAdapter.notifyDataSetChanged();
            signListView.setOnItemClickListener(signItemClickListener);
        }
    }

    /**
     * what code of the thumbnails-ready message handled by messageHandler.
     */
    private static final int MESSAGE_ID_THUMBNAIL_GEN = 12;
    private int scaleLevel = 1;
    private String licenseId;

    private File imageFile;

    /**
     * Called when a save reports with no signCallBack set, or when the password prompt is
     * cancelled.
     */
    protected abstract void closeActivity();

    /**
     * The first call renders every page to temp<i>.jpg in the thumbnail folder on a worker thread,
     * marks pages with new or stored signs and posts MESSAGE_ID_THUMBNAIL_GEN. Later calls only
     * refresh the new-save marks and show the list.
     */
    private void loadThumbnails() {
        if (thumbnailInfos.size() == 0) {
            LoadingDialog.show(context, "正在加载...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int pageCount = pageManager.getPageCount();
                    File file = new File(AppPaths.thumbnailDir);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    for (int i = 0; i < pageCount; i++) {
                        ThumbnailInfo info = new ThumbnailInfo();
                        Bitmap bm = pageManager.renderThumbnail(0, 0, 1.0f, i);
                        String filePath = AppPaths.thumbnailDir + "/temp" + i + ".jpg";
                        BitmapUtils.save(bm, filePath);
                        info.setFilePath(filePath);
                        info.setPageNum(i);
                        info.setNewSave(annotationManager.hasNewSave(i));
                        thumbnailInfos.add(info);
                        bm.recycle();
                    }
                    // Pages with stored sign records are marked; each record's page number indexes
                    // thumbnailInfos, so it must be below the page count.
                    for (int i = 0; i < signInfos.size(); i++) {
                        int pageNum = signInfos.get(i).getPageNum();
                        ThumbnailInfo thumbnailInfo = thumbnailInfos.get(pageNum);
                        thumbnailInfo.setOldSave(true);
                    }
                    Message message = new Message();
                    message.what = MESSAGE_ID_THUMBNAIL_GEN;
                    messageHandler.sendMessage(message);
                }
            }).start();
        } else {
            // Just update save state...
            for (int i = 0; i < thumbnailInfos.size(); i++) {
                ThumbnailInfo info = thumbnailInfos.get(i);
                info.setNewSave(annotationManager.hasNewSave(i));
            }

            refreshThumbnailView();
            // The sliding overlay is shown only when the list lives in rootLayout, not when it is
            // embedded in thumbnailContainer.
            if (thumbnailInfos.size() > 0 && thumbnailContainer == null) {
                thumbnailOverlay.setVisibility(View.VISIBLE);
                TranslateAnimation animation;
                //判断是在竖屏还是横屏
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                } else {
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                            1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                }
                animation.setDuration(500);
                thumbnailList.setVisibility(View.VISIBLE);
                thumbnailList.setAnimation(animation);
            }
        }
    }

    /**
     * Builds the thumbnail list once and then selects the current page. In a host container the
     * list is a 220 dp bottom panel (horizontal) or a 150 dp list (vertical).
     */
    private void refreshThumbnailView() {
        //说明不存在缩略图列表
        if (thumbnailList == null) {
            // Without thumbnailContainer, the list floats over rootLayout above a full-screen
            // transparent layer, and tapping that layer hides both.
            if (thumbnailContainer == null) {
                thumbnailOverlay = new RelativeLayout(context, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                thumbnailOverlay.setAlpha(0);
                thumbnailOverlay.setLayoutParams(layoutParams);
                thumbnailOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        thumbnailOverlay.setVisibility(View.GONE);
                        thumbnailList.setVisibility(View.GONE);
                    }
                });
                rootLayout.addView(thumbnailOverlay);
                thumbnailOverlay.setVisibility(View.GONE);
                // Portrait: a 220 dp bottom panel 45 dp above the bottom; landscape: a 150 dp list
                // on the right.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    thumbnailList = new BottomPanelView(context, null);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            DeviceUtils.dp2px(context, 220.0f)
                    );
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    layoutParams2.bottomMargin = DeviceUtils.dp2px(context, 45.0f);
                    thumbnailList.setBackgroundColor(Color.parseColor("#e4e4e4"));
                    thumbnailList.setVisibility(View.GONE);
                    thumbnailList.setLayoutParams(layoutParams2);
                } else {
                    ListView listView = new ListView(context, null);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                            DeviceUtils.dp2px(context, 150.0f),
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams2.rightMargin = DeviceUtils.dp2px(context, 5.0f);
                    listView.setBackgroundColor(Color.parseColor("#e4e4e4"));
                    // 干掉系统自带的分割线
                    listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
                    listView.setDividerHeight(DeviceUtils.dp2px(context, 10.0f));
                    listView.setVisibility(View.GONE);
                    listView.setLayoutParams(layoutParams2);
                    thumbnailList = listView;
                }
                rootLayout.addView(thumbnailList);
            } else {
                if (thumbnailContainer.getOrientation() == LinearLayout.HORIZONTAL) {
                    thumbnailList = new BottomPanelView(context, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            DeviceUtils.dp2px(context, 220.0f)
                    );
                    thumbnailList.setLayoutParams(layoutParams);
                } else {
                    thumbnailList = new ListView(context, null);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            DeviceUtils.dp2px(context, 150.0f),
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    thumbnailList.setLayoutParams(layoutParams);
                }
                thumbnailContainer.addView(thumbnailList);
            }
            thumbnailAdapter = new ThumbnailAdapter(context, thumbnailInfos);
            thumbnailList.setAdapter(thumbnailAdapter);
            thumbnailList.setOnItemClickListener(thumbnailItemClickListener);
        }
        thumbnailAdapter.setSelectedPosition(currentPage);
        thumbnailAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the id list from "hqmetadatav1.0.0", then the record under each id into signInfos. An
     * exception stops reading and keeps the records read so far; an empty list becomes a new empty
     * list.
     */
    private void loadSignInfosFromMetadata() {
        try {
            PDFMetadata pdfMetadata = pdfDocument.getMetadata();
            // 获取idlist列表.
            String idListStr = pdfMetadata.getString("hqmetadatav1.0.0");
            if (!StringUtils.isEmpty(idListStr)) {
                String dec = new String(Base64.decode(idListStr.getBytes(), Base64.DEFAULT));
                Gson gson = new Gson();
                signIdList = gson.fromJson(dec, new TypeToken<List<String>>() {
                }.getType());
                // 获取签名列表.
                if (signIdList != null && signIdList.size() > 0) {
                    for (String id : signIdList) {
                        String value = pdfMetadata.getString(id);
                        dec = new String(Base64.decode(value.getBytes(), Base64.DEFAULT));
                        SignInfo signInfo = gson.fromJson(dec, SignInfo.class);
                        signInfos.add(signInfo);
                    }
                } else {
                    signIdList = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that documentPath is set and the file exists, toasting otherwise.
     */
    private boolean checkFileExists() {
        if (TextUtils.isEmpty(documentPath)) {
            Toast.makeText(context, "文件不存在!", Toast.LENGTH_SHORT).show();
            return false;
        }
        File file = new File(documentPath);
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在!!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private int getUseSignCount() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("haoqian_use_sign_info", 0);
    }

    /**
     * Stores noteInfo as JSON; loadNoteInfo returns null when nothing is stored or the JSON does
     * not parse.
     */
    private void saveNoteInfo() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Gson gson = new Gson();
        editor.putString("haoqian_note_info", gson.toJson(noteInfo));
        editor.commit();
    }

    private NoteInfo loadNoteInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String noteInfoStr = sp.getString("haoqian_note_info", "");
        Gson gson = new Gson();
        if (noteInfoStr != "") {
            NoteInfo result = null;
            try {
                result = gson.fromJson(noteInfoStr, NoteInfo.class);
            } catch (Exception e) {

            }
            return result;
        }
        return null;
    }

    private void clearNoteInfo() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("haoqian_note_info", "");
        editor.commit();
    }

    private int getIndexPage() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("haoqian_index_page", 0);
    }

    private void resetIndexPage() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("haoqian_index_page", 0);
        editor.commit();
    }

    /**
     * Opens the camera into seal.png at the external storage root, shared through FileProvider,
     * under REQUEST_CODE_TAKE_PHOTO. Without camera permission the empty picture is taken off the
     * page.
     */
    private void openSealCamera() {
        File file = new File(AppPaths.root() + "/cache/seal");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (DeviceUtils.checkCameraPermission()) {
            //创建照相机处理类，并调用系统的照相机
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            imageFile = new File(Environment.getExternalStorageDirectory(), "seal.png");
            imageFile.deleteOnExit();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    context, "wellsign.fileprovider", imageFile));
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            com.bumptech.glide.Glide.get(context).getBitmapPool().clearMemory();
        } else {
            Toast.makeText(context, "授权驳回，请您在权限管理中授予权限", Toast.LENGTH_SHORT).show();
            handWriterView.loadImageItem(null, null, null, true);
        }
    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    private void dismissBottomPopup() {
        if (bottomPopup != null && bottomPopup.isShowing()) {
            bottomPopup.dismiss();
        }
    }

    /**
     * Shows the sign list. The first three times a hint toast appears and the counter goes up;
     * with no records only a toast is shown.
     */
    private void showSignList() {
        int useCount = getUseSignCount();
        // 前三次使用时提示如何隐藏面板
        if (useCount < 3) {
            Toast.makeText(context, "下滑隐藏面板", Toast.LENGTH_SHORT).show();
            saveUseSignInfo(useCount + 1);
        }
        setupSignInfoList();
        if (signInfos.size() > 0) {
            TranslateAnimation animation;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else {
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            }
            animation.setDuration(500);
            signListView.setVisibility(View.VISIBLE);
            signListView.setAnimation(animation);
        } else {
            Toast.makeText(context, "暂无记录！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the document when a page view exists: clears the shown page's selection and strokes,
     * resets the slide animations, the stored note info and page index, and then runs resetState.
     */
    protected void closeHQFile() {
        if (handWriterView == null) {
            return;
        }
        if (handWriterView.getPage() != null) {
            handWriterView.getPage().clearSelection();
            handWriterView.getPage().clearStrokes();
        }
        hqFileClosed = true;
        AppPaths.fileOpened = false;
        AppPaths.openedFile = null;
        swapSlideAnimations();
        clearNoteInfo();
        resetIndexPage();
        resetState();
    }

    protected void closeHQScrawlSettingPanel() {
        if (colorPopup != null) {
            colorPopup.setFocusable(false);
            colorPopup.setOutsideTouchable(true);
            colorPopup.dismiss();
        }
    }

    /**
     * Note mode: creates the account's note folder, copies the bundled templates into it and, if
     * there are any, lets TemplateManageActivity choose one under REQUEST_CODE_FILEPATH; otherwise
     * opens filePath directly.
     */
    protected void createHQFromTemplateFile(String filePath) {
        if (!isPass) {
            return;
        }
        noteMode = true;
        this.documentPath = filePath;
        String accountDir = DeviceUtils.getAccountDir(context);
        String noteDir = AppPaths.root() + "/" + accountDir + "/note";
        File file = new File(noteDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtil.copyAssets(context, accountDir, noteDir, false);
        File[] files = file.listFiles();
        // 有模板时先进入模板选择
        if (files != null && files.length != 0) {
            Intent intent = new Intent(context, TemplateManageActivity.class);
            intent.putExtra("filepath", filePath);
            intent.putExtra("waitResult", true);
            intent.putExtra("unlockCode", oemKey);
            intent.putExtra("licenseId", licenseId);
            startActivityForResult(intent, REQUEST_CODE_FILEPATH);
        } else {
            openHQFile(filePath, null);
        }
    }

    @Override
    public void add(QuillPage page, int type) {
        annotationManager.add(page, type);
    }

    /**
     * Called by the view layer: when the element belongs to another page than the shown one, that
     * page becomes the store's current page before the element is added through the shown view.
     */
    @Override
    public void add(QuillPage page, SignElement signElement) {
        if (page != handWriterView.getPage()) {
            annotationManager.setCurrentPage(page);
        }
        handWriterView.addElement(signElement);
    }

    public void add(QuillPage page, LinkedList<InkStroke> points) {
        if (page != handWriterView.getPage()) {
            annotationManager.setCurrentPage(page);
        }
        handWriterView.addStrokes(points);
    }

    /**
     * Asks before clearing. The first listener removes the shown page's strokes (texts and
     * pictures stay); the second restores the icons for the tool in use.
     */
    protected void clearHQCurrentPageScrawl() {
        clearAllIcon.setImageResource(R.mipmap.icon_all_clear_selected);
        eraserIcon.setImageResource(R.mipmap.icon_eraser_normal);
        penIcon.setImageResource(R.mipmap.icon_pen_normal);
        new ClearScrawlDialog(context).show("清空批注？", getResources().getColor(R.color.black),
                "将清空此次写入的批注，且无法恢复", "取消",
                getResources().getColor(R.color.blue_ios),
                "确定", getResources().getColor(R.color.red_dialog), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1、判断是否有手写轨迹，有则清空，并刷新
                        if (handWriterView.getPage().getStrokes().size() == 0) {
                            Toast.makeText(context, "页面暂无批注笔迹", Toast.LENGTH_SHORT).show();
                        } else {
                            handWriterView.getPage().clearStrokes();
                            handWriterView.refresh();
                        }
                        handWriterView.setToolType(SignElement.ElementType.FOUNTAINPEN);
                        clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
                        eraserIcon.setImageResource(R.mipmap.icon_eraser_normal);
                        penIcon.setImageResource(R.mipmap.icon_pen_selected);
                        graphicsCountSnapshot = annotationManager.getGraphicsCount();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 只退出清空模式
                        if (handWriterView.getToolType() == SignElement.ElementType.FOUNTAINPEN) {
                            handWriterView.getToolBox().setSave(false);
                            clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
                            eraserIcon.setImageResource(R.mipmap.icon_eraser_normal);
                            penIcon.setImageResource(R.mipmap.icon_pen_selected);
                        }
                        if (handWriterView.getToolType() == SignElement.ElementType.ERASER) {
                            handWriterView.getToolBox().setSave(false);
                            eraserIcon.setImageResource(R.mipmap.icon_eraser_selected);
                            penIcon.setImageResource(R.mipmap.icon_pen_normal);
                            clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
                        }
                        graphicsCountSnapshot = annotationManager.getGraphicsCount();
                    }
                });
    }

    /**
     * Deletes the engine's current page and rebuilds the pager. A single page cannot be deleted,
     * and documents under six pages also lose the slot at that page's index.
     */
    protected void delHQCurrentPage() {
        if (pageManager.getPageCount() == 1) {
            Toast.makeText(context, "已是最后一页，不可删除", Toast.LENGTH_SHORT).show();
            return;
        }
        currentPage--;
        if (currentPage <= 0) {
            currentPage = 0;
        }
        //少于6页时移除当前页对应的视图
        if (pageManager.getPageCount() < 6) {
            pageWriters.remove(pageManager.getCurrentPage());
            pageViews.remove(pageManager.getCurrentPage());
        }
        pageManager.deletePage(pageManager.getCurrentPage());
        annotationManager.reload();
        for (HandWriterView writer : pageWriters) {
            writer.reset();
        }
        // recompute the view index.
        int newViewIndex = pageManager.getCurrentPage() % 3;
        // The new slot is the engine page modulo 3, e.g. page 4 gives slot 1. A slot 0 for a
        // non-zero page equal to currentPage becomes 3, and the last page of a document with five
        // or more pages uses slot 4.
        if (newViewIndex == 0 && currentPage == pageManager.getCurrentPage()
                && pageManager.getCurrentPage() != 0) {
            newViewIndex = 3;
        }
        if (pageManager.getPageCount() == pageManager.getCurrentPage() + 1) // last page
        {
            if (pageManager.getPageCount() >= 5)
                newViewIndex = 4;
        }
        // Setting the adapter again makes the pager rebuild its slots from the changed lists.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(newViewIndex, false);
        handWriterView = pageWriters.get(newViewIndex);
        // The shown number is the page now current: deleting page 3 of 3 gives "2/2", and the span
        // covers only the "2" before the slash.
        String pageIndex = pageManager.getCurrentPage() + 1 + "/" + pageManager.getPageCount();
        int index = pageIndex.indexOf("/");
        SpannableStringBuilder text = new SpannableStringBuilder(pageIndex);
        text.setSpan(highlightSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageIndexText.setText(text);
        renderPage(annotationManager.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
        exitHQScrawlMode();

        currentPage = annotationManager.getCurrentIndex();
        int nextIndex = newViewIndex - 1;
        if (nextIndex <= 0) {
            nextIndex = 0;
        }
        adjacentIndex = nextIndex;
        currentViewIndex = newViewIndex;

    }

    /**
     * Any touch closes the pen popup and the tip dialog. A touch while the more sheet is open
     * closes it and is not passed on to the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //该方法内是点击屏幕事件
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.setFocusable(false);
            colorPopup.setOutsideTouchable(true);
            colorPopup.dismiss();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Eraser mode 2 with the eraser tool; the icons show the eraser selected.
     */
    protected void enterHQEraserMode() {
        if (handWriterView.getToolBox() != null) {
            handWriterView.getToolBox().setSave(false);
        }
        handWriterView.setEraserMode(2);
        handWriterView.setToolType(SignElement.ElementType.ERASER);
        eraserIcon.setImageResource(R.mipmap.icon_eraser_selected);
        penIcon.setImageResource(R.mipmap.icon_pen_normal);
        clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
    }

    /**
     * Request codes: 10 camera (same value as REQUEST_TAKE_PHOTO), 2 album and image editor, 11
     * template chooser; 4 is used for the signature screens.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 10;
    private static final int REQUEST_CODE_CAPTURE_ALBUM = 2;
    private static final int REQUEST_CODE_FILEPATH = 11;
    private TextView titleTextView;
    private LinearLayout toolLayout;
    /**
     * Graphic count when drawing mode was last entered or left; insertHQSignForZS compares it with
     * the current count.
     */
    private int graphicsCountBase;
    /**
     * Passed to setTextLayoutFixed for stamps; set by setHQTextOption.
     */
    private boolean textEditing;
    /**
     * Engine key from the licence, passed to PdfManager.getInstance and to the template screen.
     */
    private String oemKey;
    /**
     * 是否拷贝模板
     */
    private boolean isPass;
    private int pageNum = 0;
    private boolean copyClick = true;

    //显示批注view
    protected void enterHQScrawlMode() {
        // Hides the edit bar, clears the selection and enters drawing; the graphic count is
        // remembered.
        bottomBar.setVisibility(View.GONE);
        if (handWriterView.getPage() != null) {
            handWriterView.getPage().clearSelection();
        }
        showSignToolbox();
        graphicsCountBase = annotationManager.getGraphicsCount();
    }

    //退出批注模式
    protected void exitHQScrawlMode() {
        // Back to browsing: shows the title and the note or edit bar unless userSelfSet, hides the
        // drawing bars, sets the move tool, unlocks paging and remembers the graphic count.
        if (handWriterView.getPage() != null) {
            handWriterView.getPage().clearSelection();
        }
        if (!userSelfSet) {
            contentLayout.setVisibility(View.VISIBLE);
            (noteMode ? noteEditLayout : bottomBar).setVisibility(View.VISIBLE);
        }
        eraserIcon.setImageResource(R.mipmap.icon_eraser_normal);
        penIcon.setImageResource(R.mipmap.icon_pen_selected);
        handWriterView.setToolbox(true);
        handWriterView.getToolBox().setSave(false);
        if (!userSelfSet) {
            contentLayout.setVisibility(View.VISIBLE);
            (noteMode ? noteEditLayout : bottomBar).setVisibility(View.VISIBLE);
        }
        commentTitleLayout.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
        handWriterView.resetTool();
        handWriterView.setEraserMode(0);
        handWriterView.setToolType(SignElement.ElementType.MOVE);
        viewPager.setScrollble(true);
        graphicsCountBase = annotationManager.getGraphicsCount();
        handWriterView.refresh();
    }

    //获取HQ的画笔样式View的状态
    protected boolean getHQScrawlSettingPanelStatus() {
        if (colorPopup == null) {
            return false;
        }
        if (colorPopup.isShowing()) {
            return true;
        }
        return false;
    }

    //得到HandWriterView的高度
    public void getViewHeight() {
        // Posted to the view so it runs after layout. At a 100% height ratio the visible frame's
        // top is subtracted, e.g. 1920 − 63 = 1857; otherwise the whole pageHeight is used. The
        // engine gets the new size.
        handWriterView.post(new Runnable() {
            @Override
            public void run() {
                if (screenHeightRatio == 100) {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    pageViewHeight = pageHeight - rect.top;
                } else {
                    pageViewHeight = pageHeight;
                }
                pageManager.setDimensions(pageWidth, pageViewHeight);
            }
        });
    }

    /**
     * Called from onCreate after the base layout is set and before initViews.
     */
    protected abstract void initContentView(Bundle savedInstanceState);

    //初始化参数（宽高等）
    protected abstract void initParam();

    //授权校验
    protected ReturnResult initializeSNKey(Context context, String oEMAuthCode, String productId) {
        // Checks a licence: the decrypted text must contain the auth code, and its fields are cut
        // out by splitting at their labels. Results: 0 with "start~end"; −1 no data, wrong code,
        // bad or expired dates; −4 package; −5 key or parse error, also any other exception; −6
        // engine serial or key; −7 app name; −8 device type. Only success sets isPass.
        String period;
        try {
            if (StringUtils.isEmpty(oEMAuthCode) || StringUtils.isEmpty(productId)) {
                System.out.println("无认证信息");
                return new ReturnResult(-1, "无认证信息");
            }
            StringBuilder stringBuilder = KeyCodec.buildRequest(oEMAuthCode, productId);
            String json;
            try {
                json = KeyCodec.decrypt(stringBuilder.toString(), KeyCodec.getKey());
            } catch (Exception e) {
                e.printStackTrace();
                return new ReturnResult(-5, "加密key解析错误");
            }
            if (StringUtils.isEmpty(json)) {
                return new ReturnResult(-5, "加密key解析错误");
            }
            if (json.indexOf(oEMAuthCode) < 0) {
                return new ReturnResult(-1, "授权码错误");
            }
            //设备平台要与设备匹配
            String deviceType = json.split("DeviceType=")[1].split("Modules=")[0].replace("\n", "").replace("\r", "");
            // DeviceType has two characters and the first must be 0 or 1. A second character 1
            // refuses tablets and 2 refuses other devices; other values pass.
            if (deviceType.length() != 2) {
                return new ReturnResult(-8, "设备平台不符");
            }
            if (deviceType.startsWith("0") || deviceType.startsWith("1")) {
                if (!deviceType.endsWith("0")) {
                    if (DeviceUtils.isTablet(context)) {
                        if (deviceType.endsWith("1")) {
                            return new ReturnResult(-8, "设备平台不符");
                        }
                    } else {
                        if (deviceType.endsWith("2")) {
                            return new ReturnResult(-8, "设备平台不符");
                        }
                    }
                }
            } else {
                return new ReturnResult(-8, "设备平台不符");
            }
            String[] strings = json.split("StartDate");
            if (strings.length < 2) {
                return new ReturnResult(-1, "授权日期错误");
            }
            // Takes the ten characters after the one that follows the label.
            String startTime = (strings[1]).substring(1, 11);
            String[] ends = json.split("EndDate");
            if (ends.length < 2) {
                return new ReturnResult(-1, "授权日期错误");
            }
            String endTime = (ends[1]).substring(1, 11);
            if (DateUtils.isExpired(endTime)) {
                return new ReturnResult(-1, "授权日期过期");
            }
            period = startTime + "~" + endTime;
            String appNames = json.split("AppName=")[1].split("PackageName=")[0].replace("\n", "").replace("\r", "");
            // The device's app name and package must contain the licensed ones; each check also
            // accepts a fixed marker.
            if (!(DeviceUtils.getAppName(context).indexOf(appNames) >= 0 || DeviceUtils.getAppName(context).indexOf("SDK演示") >= 0)) {
                return new ReturnResult(-7, "APP名校验错误");
            }
            //包名需要与对应的Apk相同
            String packageNames = json.split("PackageName=")[1].split("StartDate=")[0].replace("\n", "").replace("\r", "");
            if (!(DeviceUtils.getPackageName(context).indexOf(packageNames) >= 0 || DeviceUtils.getPackageName(context).indexOf("com.nj.wellsign") >= 0)) {
                return new ReturnResult(-4, "包名校验错误");
            }

            try {
                //获取OEM授权码
                licenseId = json.split("oemsn=")[1].split("oemkey")[0].replace("\n", "").replace("\r", "");
                //获取OEM的key码
                oemKey = json.split("oemkey=")[1].split("oemupdateur")[0].replace("\n", "").replace("\r", "");
            } catch (NullPointerException e) {
                return new ReturnResult(-6, "OEM授权码（福昕）错误");
            }
            if (StringUtils.isEmpty(licenseId) || StringUtils.isEmpty(oemKey)) {
                return new ReturnResult(-6, "OEM授权码（福昕）错误");
            }
            isPass = true;//鉴权通过

        } catch (Exception e) {
            return new ReturnResult(-5, "加密key解析错误");
        }
        return new ReturnResult(0, period);
    }

    /** For the screens the SDK opens: the licence WellSign.initialize passed, with the engine serial and key it found. */
    void passLicence(String licenseId, String oemKey) {
        this.licenseId = licenseId;
        this.oemKey = oemKey;
        isPass = true;
    }

    //插入相册里面的照片
    protected void insertHQAlbum() {
        showPicSelectPopup();
    }

    //插入拍照获取的照片
    protected void insertHQCamera() {
        takePhoto();
    }

    //插入签名
    protected void insertHQSign() {
        //锁定当前屏幕方向
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Adds an empty signature picture at the page centre and lets onGraphicSelected start the
        // signature screen; orientation and paging stay locked until a result arrives.
        if (handWriterView.getPage() != null) {
            //清除当前选中图形，将其状态设置为无选中图形
            handWriterView.getPage().clearSelection();
        }
        handWriterView.getToolBox().setSave(false);
        handWriterView.setEraserMode(0);
        handWriterView.setToolType(SignElement.ElementType.ADDSIGN);
        //当前视图滚动无效
        viewPager.setScrollble(false);
        QuillPage quillPage = handWriterView.getPage();
        try {
            PDFPage pdfPage = pdfDocument.getPage(currentPage);
            float pageW = pdfPage.getSize().getWidth();
            float pageH = pdfPage.getSize().getHeight();
            //图形注释的中心位置
            float w = 0;
            float h = 0;
            if (fitToWidth) {
                h = quillPage.getBounds().width() / pageW * pageH;
                w = quillPage.getBounds().centerX();
                h = quillPage.getBounds().height() > h ? h / 2f : quillPage.getBounds().height() / 2;
            } else {
                // Height-fitted page: x is half the page width in view pixels, capped at half the
                // view width; e.g. 842 × 595 in 1800 × 1080 bounds gives 1528, so x = 764.
                w = pageW / pageH * quillPage.getBounds().height();
                h = quillPage.getBounds().centerY();
                if (!(quillPage.getBounds().width() > w)) {
                    w = quillPage.getBounds().width();
                }
                w = w / 2;
            }

            //创建图形注释
            ImageItem2 item = new ImageItem2(quillPage.getViewTransform(), w, h);
            handWriterView.addImageItem(item);
            //回调方法
            onGraphicSelected(item);
        } catch (PDFException e) {
            e.printStackTrace();
        }

    }

    /**
     * 插入注释文字
     */
    protected void insertHQSignForZS() {
        // Adds a "name date-time" stamp for the signer; it needs signUser set and at least one new
        // graphic since graphicsCountBase.
        if (handWriterView.getPage() != null) {
            //清除当前选中图形，将其状态设置为无选中图形
            handWriterView.getPage().clearSelection();
        }
        if (this.annotationManager.getGraphicsCount() == 0) {
            Toast.makeText(context, "请先添加批注！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A text stamp is allowed only if the graphics count has grown since graphicsCountBase was
        // last recorded, or if no base has been recorded yet. Otherwise the base is resynced and
        // the request is refused, so each stamp needs at least one new graphic.
        if (graphicsCountBase == 0 || graphicsCountBase < annotationManager.getGraphicsCount()) {
            graphicsCountBase = annotationManager.getGraphicsCount();
        } else {
            Toast.makeText(context, "请先添加批注！", Toast.LENGTH_SHORT).show();
            graphicsCountBase = annotationManager.getGraphicsCount();
            return;
        }

        if (handWriterView.getToolBox() != null) {
            handWriterView.getToolBox().setSave(true);
        }
        handWriterView.setToolType(SignElement.ElementType.TEXT);
        viewPager.setScrollble(false);
        TextItem textItem = null;
        try {
            PDFPage pdfPage = pdfDocument.getPage(currentPage);
            float pageW = pdfPage.getSize().getWidth();
            float pageH = pdfPage.getSize().getHeight();
            int width = 0;
            int height = 0;
            int x = 0;
            int y = 0;
            QuillPage quillPage = handWriterView.getPage();
            if (fitToWidth) {
                //根据页面宽度对比计算页面的高度等比例缩放
                height = (int) (pageH / (pageW / quillPage.getBounds().width()));
                if (quillPage.getBounds().height() > height) {
                    x = 0;
                    y = (int) ((quillPage.getBounds().height() - height) / 2f);
                }
            } else {
                width = (int) (pageW / (pageH / quillPage.getBounds().height()));
                if (quillPage.getBounds().width() > width) {
                    x = (int) ((quillPage.getBounds().width() - width) / 2f);
                    y = 0;
                }
            }

            float nZoom = quillPage.getScaleFactor() / quillPage.getZoom();
            //创建pdf文字注释
            textItem = new TextItem(quillPage.getViewTransform(), handWriterView.getWidth() / 2 - x * nZoom, handWriterView.getHeight() / 2 - y * nZoom);
            Date date = new Date(System.currentTimeMillis());
            String text = signUser.getUserName() + " " + DateUtils.dateTimeFormat.format(date);
            // The stamp box is 12 × text size wide, e.g. 45 gives 540.
            int boxWidth = this.defaultTextSize * 12;
            textItem.setEditing(true);
            textItem.setTextLayoutFixed(text, defaultTextSize, boxWidth, quillPage.getViewTransform().scale, true, textEditing);
            if (handWriterView.getToolBox() != null) {
                handWriterView.getToolBox().setSave(false);
            }
            quillPage.selectItem(textItem);
            handWriterView.addTextItem(textItem);
            //回调方法
            onShowTextViewListener(textItem);
        } catch (PDFException e) {
            e.printStackTrace();
        }
        handWriterView.refresh();
    }

    /**
     * 插入注释文字
     */
    protected void insertHQText() {
        FloatEditorActivity.start(context, floatingEditorCallback, new FloatingEditorConfig(R.layout.fast_reply_floating_layout, 0, R.id.et_content, R.id.tv_submit), "");
    }

    protected boolean isPdfChange() {
        return annotationManager != null && annotationManager.isModified();
    }

    protected void nextHQScrawlModePage() {
        turnPage(true);
    }

    /**
     * Routes results: 3 and 10 camera, 2 picture editor or album, 4 signature screens, 11 template
     * chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            //拍照
            case 3:
            case REQUEST_CODE_TAKE_PHOTO:
                // Any result but OK takes the empty picture off the page.
                if (resultCode != RESULT_OK) {
                    handWriterView.loadImageItem(null, null, null, true);
                    return;
                }
                //拍照文件存在时进入图片编辑
                if (imageFile != null && imageFile.exists()) {
                    // pendingUuid is sent to the editor as extra_uuid. It returns under
                    // REQUEST_CODE_CAPTURE_ALBUM and is parsed there with UUID.fromString, so it
                    // must be a UUID string.
                    if (pendingUuid == null) {
                        return;
                    }
                    Intent intent = new Intent(context,
                            EditImageActivity.class);
                    intent.putExtra("photopath", imageFile.getAbsolutePath());
                    intent.putExtra("backNotShow", true);
                    intent.putExtra("extra_uuid", pendingUuid);
                    startActivityForResult(intent, REQUEST_CODE_CAPTURE_ALBUM);
                    com.bumptech.glide.Glide.get(context).getBitmapPool().clearMemory();
                    return;
                }
                break;
            //调取选择的图片
            case REQUEST_CODE_CAPTURE_ALBUM: {
                // Rebinds the drawing listeners and re-renders the current page before the result
                // is read.
                DrawingUtil.init(this);
                pageManager.resetPageId();
                annotationManager.setModifiedListener(DrawingUtil.getInstance());
                handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                renderPage(annotationManager.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                // A pick that brings no picture takes the empty picture off the page.
                if (resultCode != RESULT_OK || data == null) {
                    handWriterView.loadImageItem(null, null, null, true);
                    return;
                }
                final UUID uuid = UUID.fromString(data.getStringExtra("extra_uuid"));
                // Defaults to constraining the aspect when the extra is absent.
                boolean constrainAspect = data.getBooleanExtra("extra_constrain_aspect", true);
                final String fileUri = data.getStringExtra("extra_file_uri");
                // With no file URI nothing was picked: the empty item comes off the page.
                if (fileUri == null) {
                    handWriterView.loadImageItem(uuid, null, null, constrainAspect);
                    return;
                }
                //将Uri转换成文件地址
                String imagePath = Uri.parse(fileUri).getPath();
                final ImageItem2 item = handWriterView.loadImageItem(uuid, imagePath, null, constrainAspect);
                QuillPage page = handWriterView.getPage();
                page.clearSelection();
                page.selectItem(item);
                break;
            }
            case 4: {
                DrawingUtil.init(this);
                pageManager.resetPageId();
                annotationManager.setModifiedListener(DrawingUtil.getInstance());
                handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                renderPage(annotationManager.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                // A cancelled or image-less result takes the empty item off the page before any
                // extra is read: a cancel may bring no Intent, a failed save one without extras.
                if (resultCode != RESULT_OK || data == null || data.getStringExtra("extra_file_uri") == null) {
                    handWriterView.loadImageItem(null, null, null, true);
                    return;
                }
                final UUID uuid = UUID.fromString(data.getStringExtra("extra_uuid"));
                final String fileUri = data.getStringExtra("extra_file_uri");
                // The date extra is handed to the view together with the picture.
                final String dateExtra = data.getStringExtra("extra_date");
                String imagePath = Uri.parse(fileUri).getPath();
                final ImageItem2 signItem = handWriterView.loadImageItem(uuid, imagePath, dateExtra, true);
                QuillPage page = handWriterView.getPage();
                page.clearSelection();
                page.selectItem(signItem);
                break;
            }
            //选择文件后打开
            case REQUEST_CODE_FILEPATH:
                // Cancelling the template choice reports code 0 and closes the document.
                if (resultCode != RESULT_OK) {
                    if (signCallBack != null) {
                        signCallBack.signOut(0, "无写入操作");
                    }
                    closeHQFile();
                    return;
                }
                documentPath = data.getStringExtra("filepath");
                copyTemplateFlag = data.getBooleanExtra("copyFlag", false);
                filePath = data.getStringExtra("templateFilePath");
                copyClick = true;
                openHQFile(documentPath, null);
                break;
            default:
                break;
        }
    }

    /**
     * Same choice as the back button, but the discard path also runs handleBackPress to leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (annotationManager != null && annotationManager.isModified()) {
            new ClearScrawlDialog(context).show(
                    "是否保存修改",
                    getResources().getColor(R.color.black), "",
                    getResources().getColor(R.color.gray_white),
                    "取消",
                    getResources().getColor(R.color.blue_ios),
                    "确定",
                    getResources().getColor(R.color.blue_ios),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            saveHQFile();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (signCallBack != null) {
                                signCallBack.signOut(0, "无写入操作");
                            }
                            closeHQFile();
                            handleBackPress();
                        }
                    });
        } else {
            if (signCallBack != null) {
                signCallBack.signOut(0, "无写入操作");
            }
            closeHQFile();
            handleBackPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before initContentView and initViews use it.
        context = this;
        setContentView(R.layout.activity_sign_view);
        initContentView(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        resetState();
        super.onDestroy();
    }

    @Override
    public void onEditImageListener(ImageItem2 imageItem) {
    }

    /**
     * Gives the edited text zoom and rotate icons scaled to 70% and decoded as RGB_565. With the
     * date tool and an empty text it fills the current time at size 42 and width 300 and opens the
     * text menu. Paging is locked.
     */
    @Override
    public void onEditTextListener(TextItem textItem) {
        Resources resources = this.getResources();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        InputStream zoomIcon = resources.openRawResource(R.mipmap.icon_zoom);
        InputStream rotateIcon = resources.openRawResource(R.mipmap.icon_rotate);
        Bitmap zoomBitmap = BitmapFactory.decodeStream(zoomIcon, null,
                options);
        Bitmap rotateBitmap = BitmapFactory.decodeStream(rotateIcon, null,
                options);
        try {
            zoomIcon.close();
            rotateIcon.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        /*
         * 调整缩放按钮和旋转按钮大小
         */
        Matrix matrix = new Matrix();
        matrix.postScale(0.7f, 0.7f); // 长和宽放大缩小的比例
        zoomBitmap = Bitmap.createBitmap(zoomBitmap, 0, 0,
                zoomBitmap.getWidth(), zoomBitmap.getHeight(),
                matrix, true);
        rotateBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0,
                rotateBitmap.getWidth(), rotateBitmap.getHeight(),
                matrix, true);

        textItem.setIcons(zoomBitmap, rotateBitmap);

        final SignElement.ElementType toolType = handWriterView.getToolType();
        //判断当前的批注类型是日期类型并且TextItem无文字时
        if (toolType == SignElement.ElementType.DATE &&
                TextUtils.isEmpty(textItem.getText())) {

            textItem.setTextLayout(DateUtils.formatTime(System.currentTimeMillis()), 42.0f, 300,
                    handWriterView.getPage().getZoom(), true);

            handWriterView.getPage().applyZoom(handWriterView.zoom);

            handWriterView.invalidate();
            showTextMenu(textItem);
        }

        handWriterView.setZoomCallback(zoomCallback);
        viewPager.setScrollble(false);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    public boolean onNextPage(float offset) {
        turnPage(true);
        return true;
    }
  /**
   * handler is created on a successful open; thumbnailHandler in setHQThumbnailInfoView.
   */
  private Handler handler, thumbnailHandler;
  /**
   * 设置数据
   */
  private int modeFlag = 1;

  /**
   * The engine asks for a new bitmap: a recycled background is rendered again; at scale 1 or less
   * a moved page is re-rendered at fit; above 1 an incremental render without annotations follows,
   * with the bitmap size passed in the renderFlags and positionY arguments.
   */
  @Override
  public void onParsePDFBitmap(int bitmapWidth, int bitmapHeight, float scale, boolean finish) {
    if (annotationManager.getCurrentPage().getBackground() != null && annotationManager.getCurrentPage().getBackground().getBitmap() != null && annotationManager.getCurrentPage().getBackground().getBitmap().isRecycled()) {
      renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, handWriterView);
    }
    if (scale <= 1) {//当页面不进行缩放的时候，则进行页面的初始化
      if (annotationManager.getCurrentPage().viewTransform.offsetX != 0 || annotationManager.getCurrentPage().viewTransform.offsetY != 0) {
        renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, handWriterView);
      }
    } else { //进行页面的缩放
      renderPage(annotationManager.getCurrentPage(), bitmapWidth, bitmapHeight, scale, false, false, finish, handWriterView);
    }
  }

  @Override
  public void onStrokeFinishedListener() {

  }

  @Override
  public void onPickAreaListener(PickArea pickArea) {

  }

  @Override
  public void onPickImageListener(ImageItem2 imageItem) {

  }

  /**
   * Icons are decoded only when absent; then the picture's tip opens.
   */
  @Override
  public void onShowImageViewListener(ImageItem2 imageItem) {
    if (imageItem.getZoomIcon() == null || imageItem.getRotateIcon() == null) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inPurgeable = true;
      options.inInputShareable = true;
      imageItem.setIcons(BitmapFactory.decodeStream(this.getResources().openRawResource(R.mipmap.icon_zoom), null, options),
              BitmapFactory.decodeStream(this.getResources().openRawResource(R.mipmap.icon_rotate), null, options));
    }
    showSignTipDialog(imageItem);
  }

  @Override
  public void onShowTextViewListener(TextItem textItem) {
    if (textItem.getZoomIcon() == null || textItem.getRotateIcon() == null) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inPurgeable = true;
      options.inInputShareable = true;
      textItem.setIcons(BitmapFactory.decodeStream(this.getResources().openRawResource(R.mipmap.icon_zoom), null, options),
              BitmapFactory.decodeStream(this.getResources().openRawResource(R.mipmap.icon_rotate), null, options));
    }
    showTextMenu(textItem);
  }

  @Override
  public boolean onPrePage(float scale) {
    turnPage(false);
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    rootLayout.addOnLayoutChangeListener(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reapplies the stored pen when a view exists.
    restoreState();
  }

  //================================================================================================

  @Override
  public void onSingleClick() {

  }

  //************************************************************************************************

  @Override
  public void remove(QuillPage page, int id) {
  }

  /*
  * 移除签章控件
  * */
  @Override
  public void remove(QuillPage page, SignElement item) {
    // When the element's page is not the shown one, that page is removed from the store; the
    // element is then removed through the shown view.
    if (page != handWriterView.getPage()) {
      annotationManager.removePage(page);
    }
    handWriterView.removeElement(item);
  }

  @Override
  public void remove(QuillPage page, LinkedList<InkStroke> strokes) {
    if (page != handWriterView.getPage()) {
      annotationManager.removePage(page);
    }
    handWriterView.removeStrokes(strokes);
  }

  //================================================================================================

  /**
   * 打开HQ文件使用
   *
   * @param hqFilePath 根据路径获取原文件
   * @param typescript 传入文件名称
   */
  protected void openHQFile(final String hqFilePath, String typescript) {
    // Returns without a licence.
    if (!isPass) {
      return;
    }
    initSignDirectories();
    documentPath = hqFilePath;
    // The PdfManager is created once and reused, before a note's new file is made with it. If
    // getInstance throws, nothing is opened and the screen's root is hidden.
    if (pageManager == null) {
      try {
        pageManager = PdfManager.getInstance(this, licenseId, oemKey);
      } catch (PDFException e) {
        e.printStackTrace();
        rootLayout.setVisibility(View.GONE);
        return;
      }
    }
    if (noteMode) {
      // Note mode creates an empty document at the path when none exists.
      if (!new File(hqFilePath).exists()) {
        pageManager.createDocument(hqFilePath);
      }
    }
    if (!checkFileExists()) {
      return;
    }
    rootLayout.setVisibility(View.VISIBLE);

    if (!StringUtils.isEmpty(typescript)) {
      fileNameText.setText(typescript);
    } else {
      fileNameText.setText("");
    }
    // initParam runs before applyScreenSize so a subclass can set the ratios first.
    initParam();
    applyScreenSize();

    pageManager.setDimensions(pageWidth, pageHeight);
    System.out.println("走加载PDF了");
    int openResult;
    // A stored password takes precedence over cacheKey.
    if (StringUtils.isEmpty(AppPaths.filePassword)) {
      openResult = pageManager.openDocument(documentPath, cacheKey);
    } else {
      openResult = pageManager.openDocument(documentPath, AppPaths.filePassword);
    }
    if (openResult == 0) {//不需要密码
      // After the first successful open, cacheKey is copied into the static AppPaths.filePassword,
      // so later opens reuse it until the file closes (resetState clears it) or a password is given.
      if (StringUtils.isEmpty(AppPaths.filePassword)) {
        AppPaths.filePassword = cacheKey;
      }
      pdfDocument = pageManager.getDocument();
      // A zero page count only toasts here; setupViews then finds no slots and stops.
      if (pageManager.getPageCount() == 0) {//解析不出来文件的总页数
        Toast.makeText(context, "文件有损坏，打开失败", Toast.LENGTH_SHORT).show();
      }
      handler = new Handler();
      loadSignInfosFromMetadata();
      setupViews();
    } else if (openResult == 1) {   //需要密码
      // passwordPromptCount is not reset here. From the second prompt on, the hint is drawn in the
      // error colour with the invalid-password text.
      passwordPromptCount = passwordPromptCount + 1;
      PasswordDialog passwordDialog = new PasswordDialog(context);
      int hintColor = getResources().getColor(R.color.black);
      String hint;
      if (passwordPromptCount > 1) {
        hintColor = Color.parseColor("#ff3b30");
        hint = "密码无效";
      } else {
        hint = "请在下面输入密码";
      }
      passwordDialog.show("此文档受密码保护", getResources().getColor(R.color.black), hint, hintColor, "取消",
              getResources().getColor(R.color.blue_ios), "确定", getResources().getColor(R.color.blue_ios),
              new TextCallback() {
                @Override
                public void onTextResult(String text) {
                  // The typed password is tried through the three-argument overload, which comes
                  // back here.
                  openHQFile(hqFilePath, typescript, text);
                }
              },
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  closeActivity();
                }
              });
    } else {
      // Any other open result hides the screen.
      rootLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 打开HQ文件使用
   *
   * @param hqFilePath 根据路径获取原文件，全路径
   * @param typescript 传入文件名称
   * @param passWord   打开加密文件的密码
   */
  protected void openHQFile(String hqFilePath, String typescript, String passWord) {
    // The given password replaces the stored one, which belongs to the file opened before, so
    // openDocument reads cacheKey.
    this.cacheKey = passWord;
    AppPaths.filePassword = null;
    openHQFile(hqFilePath, typescript);
  }

  /**
   * Opens a document from a server for a signer. Needs a licence, fileId, an http(s) URL, user id
   * and name. The file is downloaded once, checked against the server's md5 and opened; fileUrl is
   * also the later upload target.
   */
  protected void openHQFileUrl(final String fileUrl, String fileId, final String typescript, String userId, String userName, String userCompany, String userPhone) {
    if (!isPass) {
      return;
    }
    if (StringUtils.isEmpty(fileId)) {
      return;
    }
    if (StringUtils.isEmpty(fileUrl)) {
      return;
    }
    if (!fileUrl.startsWith("http") && !fileUrl.startsWith("https")) {
      return;
    }
    if (StringUtils.isEmpty(userId)) {
      return;
    }
    if (StringUtils.isEmpty(userName)) {
      return;
    }
    signUser = new SignUser(userId, userName, userPhone, userCompany);
    uploadFileName = fileId;
    uploadUrl = fileUrl;
    // While the static downloading flag is set, the stored path for this file id is opened; with
    // none stored, the flag is cleared and the download runs.
    if (AppPaths.downloading) {
      documentPath = PreferenceUtil.getString(context, "haoqian_file_id_" + uploadFileName);
      if (StringUtils.isEmpty(documentPath)) {
        AppPaths.downloading = false;
        openHQFileUrl(fileUrl, fileId, typescript, userId, userName, userCompany, userPhone);
      } else {
        openHQFile(documentPath, typescript);
      }
    } else {
      AppPaths.downloading = true;
      LoadingDialog.show(context, "文件下载中");
      // The file is saved in the shared storage's Download folder, named by fileId.
      FileDownloadCallback callback = new FileDownloadCallback(Environment.getExternalStorageDirectory() + "/Download", uploadFileName) {
        @Override
        public void onDownloaded(File response) {
          if (response != null) {
            documentPath = response.getAbsolutePath();
            PreferenceUtil.putString(context, "haoqian_file_id_" + uploadFileName, documentPath);
          } else {
            documentPath = PreferenceUtil.getString(context, "haoqian_file_id_" + uploadFileName);
          }

          // Half a second after the download, fileId is posted to the "/app/file/md5" path under
          // fileUrl; only a matching md5 opens the file. The flag stays set after success, so
          // later calls for the same id open the stored copy.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccess(String result) {
                  if (result == null) return;
                  ResultJson json = new Gson().fromJson(result, ResultJson.class);
                  if (json.getCode() == 0) {
                    Map<String, String> map = new Gson().fromJson(json.getData().toString(),
                            new TypeToken<HashMap<String, String>>() {
                            }.getType());
                    if (map.get("md5").equals(FileUtils2.md5(documentPath))) {
                      LoadingDialog.dismiss();
                      openHQFile(documentPath, typescript);
                    } else {
                      LoadingDialog.dismiss();
                      AppPaths.downloading = false;
                      Toast.makeText(context, "文件下载失败,请重试", Toast.LENGTH_SHORT).show();
                    }
                  } else {
                    LoadingDialog.dismiss();
                    AppPaths.downloading = false;
                    Toast.makeText(context, "文件下载失败:" + json.getMsg(), Toast.LENGTH_SHORT).show();
                  }

                }

                @Override
                public void onFailure(Call call, Exception e) {
                  LoadingDialog.dismiss();
                  AppPaths.downloading = false;
                  Toast.makeText(context, "文件下载失败,请重试", Toast.LENGTH_SHORT).show();
                }
              };

              Map params = new HashMap<>();
              params.put("fileId", uploadFileName);
              HttpUtil.post(fileUrl + "/app/file/md5", params, callback);
            }
          }, 500);
        }

        @Override
        public void onFailure(Call call, Exception e) {
          LoadingDialog.dismiss();
          AppPaths.downloading = false;
          Toast.makeText(context, "文件下载失败,请重试", Toast.LENGTH_SHORT).show();
        }
      };
      FileUtils2.download(context, fileUrl, fileId, callback);
    }
  }

  protected void openHQFileUrl(final String fileUrl, String fileId, final String typescript, String userId, String userName, String userCompany, String userPhone, String passWord) {
    // The password is stored first, in place of the one stored for the file opened before, and
    // then the download path runs unchanged.
    this.cacheKey = passWord;
    AppPaths.filePassword = null;
    openHQFileUrl(fileUrl, fileId, typescript, userId, userName, userCompany, userPhone);
  }

  /**
   * @param view 弹出设置所依附的控件
   */
  protected void openHQScrawlSettingPanel(View view) {//打开涂鸦设置面板
    // With the pen tool in use the pen popup opens; with any other tool drawing starts first, so a
    // second call opens the popup.
    if (view != null) {
      popupAnchor = view;
    }
    clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
    eraserIcon.setImageResource(R.mipmap.icon_eraser_normal);
    penIcon.setImageResource(R.mipmap.icon_pen_selected);
    if (handWriterView.getToolType() != SignElement.ElementType.FOUNTAINPEN) {
      showSignToolbox();
    } else {
      showPenSettingPopup();
    }
    graphicsCountSnapshot = annotationManager.getGraphicsCount();
  }

  /**
   * 上一页
   */
  protected void preHQScrawlModePage() {
    turnPage(false);
  }

  /**
   * @param wsData 读取所有的签章
   */
  protected Map<Integer, String> readHQAllSignInfo(String wsData) {
    // Creates the engine if needed and reads metadata entries whose keys start with "page_sign_"
    // as a page map; wsData is passed through unchanged.
    if (!isPass) {
      return null;
    }
    if (pageManager == null) {
      try {
        pageManager = PdfManager.getInstance(this, licenseId, oemKey);
      } catch (PDFException e) {
        e.printStackTrace();
        return null;
      }
    }
    return pageManager.readIndexedMetadata("page_sign_", wsData);
  }

  /**
   * @param wsData 读取所有的笔迹
   */
  protected Map<Integer, String> readHQAllStrokeInfo(String wsData) {
    // Same as readHQAllSignInfo for "page_stroke_" keys.
    if (!isPass) {
      return null;
    }
    if (pageManager == null) {
      try {
        pageManager = PdfManager.getInstance(this, licenseId, oemKey);
      } catch (PDFException e) {
        e.printStackTrace();
        return null;
      }
    }
    return pageManager.readIndexedMetadata("page_stroke_", wsData);
  }

  /**
   * @param wsData 读取所有的文字标签
   */
  protected Map<Integer, String> readHQAllTextInfo(String wsData) {
    // Same as readHQAllSignInfo for "page_text_" keys.
    if (!isPass) {
      return null;
    }
    if (pageManager == null) {
      try {
        pageManager = PdfManager.getInstance(this, licenseId, oemKey);
      } catch (PDFException e) {
        e.printStackTrace();
        return null;
      }
    }
    return pageManager.readIndexedMetadata("page_text_", wsData);
  }

  /**
   * @param pageNum 要读取的页数
   * @param wsData  读取签章
   */
  protected String readHQSignInfoByPage(int pageNum, String wsData) {
    // Reads the single entry "page_sign_" + pageNum.
    if (!isPass) {
      return null;
    }
    if (pageManager == null) {
      try {
        pageManager = PdfManager.getInstance(this, licenseId, oemKey);
      } catch (PDFException e) {
        e.printStackTrace();
        return null;
      }
    }
    return pageManager.readMetadata("page_sign_" + pageNum, wsData);
  }

  /**
   * @param pageNum 要读取的页数
   * @param wsData  读取笔迹
   */
  protected String readHQStrokeInfoByPage(int pageNum, String wsData) {
    if (!isPass) {
      return null;
    }
    if (pageManager == null) {
      try {
        pageManager = PdfManager.getInstance(this, licenseId, oemKey);
      } catch (PDFException e) {
        e.printStackTrace();
        return null;
      }
    }

    return pageManager.readMetadata("page_stroke_" + pageNum, wsData);
  }

  /**
   * @param pageNum 要读取的页数
   * @param wsData  读取文字标签
   */
  protected String readHQTextInfoByPage(int pageNum, String wsData) {
    if (!isPass) {
      return null;
    }
    if (pageManager == null) {
      try {
        pageManager = PdfManager.getInstance(this, licenseId, oemKey);
      } catch (PDFException e) {
        e.printStackTrace();
        return null;
      }
    }
    return pageManager.readMetadata("page_text_" + pageNum, wsData);
  }

  /**
   * 保存(重要)
   */
  protected void saveHQFile() {
    // The loading dialog shown here is dismissed by message 6 or 7.
    LoadingDialog.show(context, "正在保存...");
    new Thread(new Runnable() {
      @Override
      public void run() {
        saveSignatures(false);
      }
    }).start();
  }

  /**
   * @param signCallBack 回调
   */
  protected void setHQCallBack(SignCallBack signCallBack) {
    this.signCallBack = signCallBack;
  }

  /**
   * @param path 单字库路径
   */
  protected void setHQEREBCharacterStylePath(String path) {
    if (!isPass) {
      return;
    }
    AppPaths.fontPath = path;
  }

  /**
   * @param b 是否只支持手写笔书写
   */
  protected void setHQOnlyPenInput(boolean b) {
    if (!isPass) return;
    AppPaths.onlyPenInput = b;
  }

  protected void setHQPenColor(BrushOptions.BrushColor color) {
    if (color == BrushOptions.BrushColor.BlACK) {
      savePenColor(getResources().getColor(R.color.pen_black_new));
    } else if (color == BrushOptions.BrushColor.GRAY) {
      savePenColor(getResources().getColor(R.color.pen_gray_new));
    } else if (color == BrushOptions.BrushColor.RED) {
      savePenColor(getResources().getColor(R.color.pen_red_new));
    } else if (color == BrushOptions.BrushColor.BLUE) {
      savePenColor(getResources().getColor(R.color.pen_blue_new));
    } else if (color == BrushOptions.BrushColor.PURPLE) {
      savePenColor(getResources().getColor(R.color.pen_violet_new));
    } else if (color == BrushOptions.BrushColor.GREEN) {
      savePenColor(getResources().getColor(R.color.pen_green_new));
    } else if (color == BrushOptions.BrushColor.YELLOW) {
      savePenColor(getResources().getColor(R.color.pen_orange_new));
    }
  }

  /**
   * Sizes outside 1–8 become 5, i.e. width 20.0; e.g. 3 gives 10.0.
   */
  protected void setHQPenSize(int penSize) {
    float value;
    if (penSize >= 1 && penSize <= 8) {

    } else {
      penSize = 5;
    }
    switch (penSize) {
      case 1:
        penPosition = 0;
        value = this.penWidths[0];
        break;
      case 2:
        penPosition = 1;
        value = this.penWidths[1];
        break;
      case 3:
        penPosition = 2;
        value = this.penWidths[2];
        break;
      case 4:
        penPosition = 3;
        value = this.penWidths[3];
        break;
      case 5:
        penPosition = 4;
        value = this.penWidths[4];
        break;
      case 6:
        penPosition = 5;
        value = this.penWidths[5];
        break;
      case 7:
        penPosition = 6;
        value = this.penWidths[6];
        break;
      case 8:
        penPosition = 7;
        value = this.penWidths[7];
        break;
      default:
        return;
    }
    setPenThickness(value);
  }

  /**
   * @param map 某页的所有签章
   */
  protected void setHQSignInfo(Map map) {
    // Page index to Base64 JSON of lines; restoreGraphics reads and removes entries as pages are
    // shown.
    if (!isPass) {
      return;
    }
    lineJsonByPage = map;
  }

  /**
   * @param listSignInfo 签章容器
   */
  protected void setHQSignInfoView(LinearLayout listSignInfo) {
    listContainer = listSignInfo;
    setupSignInfoList();
  }

  /**
   * @param map 某页的所有笔迹
   */
  protected void setHQStrokeInfo(Map map) {
    // Page index to Base64 JSON of strokes, consumed the same way.
    if (!isPass) {
      return;
    }
    strokeJsonByPage = map;
  }

  /**
   * 设置文本标签数据
   *
   * @param map
   */
  protected void setHQTextInfo(Map map) {
    // Page index to Base64 JSON of texts, consumed the same way.
    if (!isPass) {
      return;
    }
    this.textJsonByPage = map;
  }

  /**
   * @param fontSize  设置字体大小
   */
  protected void setHQTextOption(int fontSize, boolean isRefresh) {
    // The size is converted to pixels; isRefresh is kept for the stamp layout.
    this.defaultTextSize = DeviceUtils.toPx(context, fontSize);
    this.textEditing = isRefresh;
  }

  /**
   * @param noteLayout 页面缩略图容器控件
   */
  protected void setHQThumbnailInfoView(LinearLayout noteLayout) {
    // Needs an open document: without pageManager it only stores the container. Loads thumbnails
    // and starts the 3-second refresh of their marks, which resetState stops.
    this.thumbnailContainer = noteLayout;
    if (pageManager == null) {
      return;
    }
    loadThumbnails();
    thumbnailHandler = new Handler();
    // 每3秒刷新一次缩略图的保存状态
    thumbnailRefresher = new Runnable() {
      @Override
      public void run() {
        if (thumbnailInfos.size() > 0) {
          for (int i = 0; i < thumbnailInfos.size(); i++) {
            thumbnailInfos.get(i).setNewSave(annotationManager.hasNewSave(i));
          }
        }
        if (thumbnailAdapter != null) {
          thumbnailAdapter.notifyDataSetChanged();
        }
        thumbnailHandler.postDelayed(this, 3000);
      }
    };
    thumbnailHandler.post(thumbnailRefresher);
  }

  /**
   * 显示签批意见
   */
  protected void showHQPDFSignInfo() {//显示签批意见
    if (!isPass) {
      return;
    }
    showSignList();
  }


  /**
   * 显示页面缩略图
   */
  protected void showHQPDFThumbnail() {
    if (!isPass) {
      return;
    }
    loadThumbnails();
  }

  /**
   * Sets a signer without a phone number. Saves then write sign records, and with no upload target
   * the upload step reports success locally.
   */
  protected void wsHQMethodRegSigner(String userId, String userName, String userCompany) {
    signUser = new SignUser(userId, userName, userCompany);
  }
}
