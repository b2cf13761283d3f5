package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract base screen for signing a PDF. It receives layout changes, handwriting events and PDF
 * view events. It also routes worker results to the UI through mainHandler.
 */
public abstract class SignViewActivity extends AppCompatActivity implements View.OnLayoutChangeListener, HandWriterListener, PdfViewListener {

    // ── Request codes ──
    public static final int REQUEST_TAKE_PHOTO = 10;
    public static final int REQUEST_UNLOCK_SEAL = 9;
    public static final int REQUEST_UNLOCK_SIGN = 8;

    // ── Views ──
    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView pageNumberText;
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
    private ImageView penImage;
    private ImageView eraserImage;
    private ImageView textImage;
    private PopupWindow penPopup;
    private int popupWidth;
    private int popupHeight;
    private TextView penSizeText;
    private int penSize;
    private SeekBar penSizeSeekBar;
    private PopupWindow colorPopup;
    private View colorPopupView;

    // ── Touch tracking ──
    private float touchDownX;
    private float touchDownY;
    private float touchLastX;
    private float touchLastY;

    private LinearLayout signListLayout;
    private LinearLayout signPanelLayout;
    private RelativeLayout thumbnailPanel;
    private int displayMode;
    private boolean keyboardShown;
    private Runnable hideRunnable;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    private LinearLayout signToolLayout;
    private LinearLayout sealToolLayout;
    private TextView confirmTextView;
    private String filePath;
    private String outputPath;
    private PDFDocument pdfDocument;
    private HandWriterView handWriterView;
    private int pageCount;
    private boolean fitToWidth;
    private boolean scrollingForward;
    private boolean scrollingBackward;
    private boolean addingPage;
    private Dialog dialog;
    private Handler workHandler;
    private Handler uiHandler;
    private boolean fileClosed;
    private String photoPath;
    private File photoFile;
    private PopupWindow morePopup;
    private View moreView;
    private SignCallBack signCallBack;
    private LinearLayout noteAddLayout;
    private LinearLayout noteDeleteLayout;
    private LinearLayout noteEditLayout;
    private boolean signListShown;
    private boolean thumbnailShown;
    private String signerId;
    private AdapterView signListView;
    private SignUser signUser;
    private String signUserId;
    private String signUserName;
    private SignInfoAdapter signInfoAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    private AdapterView thumbnailListView;
    private View thumbnailView;
    private Map<Integer, String> signPathMap;
    protected BrushOptions brushOptions;
    private Map<Integer, String> sealPathMap;
    private Map<Integer, String> notePathMap;
    private boolean initialized;
    private MyViewPager viewPager;
    private TextView pageIndicatorText;
    private int pageWidth;
    private int pageHeight;
    protected boolean noteMode;
    private int displayWidth;
    private int displayHeight;
    private String fileName;
    private int fileType;
    private Context context;
    private HandWriterPagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;
    private ArrayList<HandWriterView> pageWriters;
    private QuillController quillController;
    protected boolean writeSignInfo;
    private String documentId;
    private PdfManager pdfManager;
    /**
     * Inset in pixels of the coloured dot inside the seek bar thumb. It is recalculated per pen
     * size as the bar moves.
     */
    private int thumbInset = 1;
    private int selectedIndex = 0;
    private PageManager annotationManager = null;

    // ── Pen sizes (8 discrete levels) ──
    private float[] penWidths = {3.0F, 6.0F, 10.0F, 15.0F, 20.0F, 25.0F, 30.0F, 35.0F};
    private int currentPageIndex = 0;
    private boolean firstLoad = true;
    private boolean loading = false;
    private boolean canWrite = true;
    private boolean canScroll = true;
    /**
     * Percentages applied to sizes, with 100 meaning unscaled. For example, fontSize 45 at ratio
     * 100 stays 45, and at ratio 80 becomes 36 through integer maths.
     */
    protected int screenWidthRatio = 100;
    protected int screenHeightRatio = 100;
    private int fontSize = 45;

    /**
     * Dispatches by message.what: 5 ends text editing, 1001 toggles the keyboard, 6 and 7 report
     * the write result, and 12 shows thumbnails. Created without a looper, so it runs on the
     * thread that built the activity.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Leaves editing mode and clears the manager's state. Paging is re-enabled here after
            // being locked while a text item was placed.
            if (message.what == 5) {
                SignViewActivity.this.handWriterView.finishEditing();
                SignViewActivity.this.annotationManager.reset();
                SignViewActivity.this.viewPager.setScrollble(true);
            }
            if (message.what == 1001) {
                ((InputMethodManager) SignViewActivity.this.getSystemService("input_method")).toggleSoftInput(0, 2);
            }
            // Result of writing to the document: 0 = nothing written, 1 = written
            if (message.what == 6) {
                // The loading dialog is dismissed before any callback runs. A result other than 0
                // or 1 does nothing more.
                LoadingDialog.dismiss();
                int result = (Integer) message.obj;
                if (result == 0) {
                    if (SignViewActivity.this.signCallBack != null) {
                        // signOut code 2 means nothing was written. Without a callback the screen
                        // simply closes.
                        SignViewActivity.this.signCallBack.signOut(2, "\u65e0\u5199\u5165\u64cd\u4f5c");
                    } else {
                        SignViewActivity.this.closeActivity();
                    }
                } else if (result == 1) {
                    if (SignViewActivity.this.signCallBack != null) {
                        // signOut code 1 means the write succeeded.
                        SignViewActivity.this.signCallBack.signOut(1, "\u5199\u5165\u6210\u529f");
                    } else {
                        SignViewActivity.this.closeActivity();
                    }
                }
            }
            // The write to the source file failed. The writing layer is hidden and the caller gets
            // code -2.
            if (message.what == 7) {
                LoadingDialog.dismiss();
                SignViewActivity.this.writingLayout.setVisibility(View.GONE);
                if (SignViewActivity.this.signCallBack != null) {
                    SignViewActivity.this.signCallBack.signOut(-2, "\u539f\u6587\u4ef6\u5199\u5165\u5931\u8d25");
                } else {
                    SignViewActivity.this.closeActivity();
                }
            }
            // Thumbnails are ready: slide the thumbnail list in
            if (message.what == 12) {
                SignViewActivity.this.refreshThumbnailList();
                // The list is shown only when thumbnails exist and no sign panel has been created.
                if (SignViewActivity.this.thumbnailInfos.size() > 0 && SignViewActivity.this.signPanelLayout == null) {
                    SignViewActivity.this.thumbnailPanel.setVisibility(View.VISIBLE);
                    TranslateAnimation animation;
                    // Orientation 1 is portrait, where the list slides up from one own-height
                    // below. In landscape it slides in from one own-width to the right. All
                    // coordinates are relative to the view itself.
                    if (SignViewActivity.this.getResources().getConfiguration().orientation == 1) {
                        animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
                    } else {
                        animation = new TranslateAnimation(1, 1.0F, 1, 0.0F, 1, 0.0F, 1, 0.0F);
                    }
                    animation.setDuration(500L);
                    SignViewActivity.this.thumbnailListView.setVisibility(View.VISIBLE);
                    SignViewActivity.this.thumbnailListView.setAnimation(animation);
                }
                // Dismissed even when the list is not shown, so the dialog never stays up.
                LoadingDialog.dismiss();
            }
        }
    };

    // ── Floating text editor: places the entered text in the middle of the page ──
    private FloatingEditorCallback floatingEditorCallback = new FloatingEditorCallback() {
        @Override
        public void onClose() {}

        @Override
        public void onOpen(ViewGroup group) {}

        @Override
        public void onTextEntered(String text) {
            // Empty text adds nothing and leaves the current tool unchanged.
            if (!StringUtils.isEmpty(text)) {
                if (SignViewActivity.this.handWriterView.getPage() != null) {
                    // Any earlier selection is dropped so only the new text item is active.
                    SignViewActivity.this.handWriterView.getPage().clearSelection();
                }
                SignViewActivity.this.handWriterView.getToolBox().setSave(true);
                SignViewActivity.this.handWriterView.setEraserMode(0);
                SignViewActivity.this.handWriterView.setToolType(SignElement.ElementType.TEXT);
                // Paging stays locked while the new text is being placed. Message 5 unlocks it.
                SignViewActivity.this.viewPager.setScrollble(false);
                try {
                    // If the page cannot be read, the error is only logged and no text is added.
                    PDFPage page = SignViewActivity.this.pdfDocument.getPage(SignViewActivity.this.currentPageIndex);
                    float width = page.getSize().getWidth();
                    float height = page.getSize().getHeight();
                    QuillPage quillPage = SignViewActivity.this.handWriterView.getPage();
                    int offsetY;
                    int offsetX;
                    // Margin between the view and the rendered page
                    if (SignViewActivity.this.fitToWidth) {
                        int scaledHeight = (int) (height / (width / quillPage.getPageRect().width()));
                        float viewHeight = quillPage.getPageRect().height();
                        float pageHeightInView = scaledHeight;
                        if (viewHeight > pageHeightInView) {
                            offsetY = (int) ((quillPage.getPageRect().height() - pageHeightInView) / 2.0F);
                            offsetX = 0;
                        } else {
                            offsetX = 0;
                            offsetY = 0;
                        }
                    } else {
                        int scaledWidth = (int) (width / (height / quillPage.getPageRect().height()));
                        float viewWidth = quillPage.getPageRect().width();
                        float pageWidthInView = scaledWidth;
                        if (viewWidth > pageWidthInView) {
                            offsetX = (int) ((quillPage.getPageRect().width() - pageWidthInView) / 2.0F);
                        } else {
                            offsetX = 0;
                        }
                        offsetY = 0;
                    }
                    // Zoom relative to the initial fit, so the margin is scaled to match what is
                    // on screen.
                    float scale = quillPage.getCurrentScale() / quillPage.getInitialScale();
                    // Anchors the text at the view centre, shifted by the zoomed margin.
                    TextItem textItem = new TextItem(quillPage.getTransform(),
                            SignViewActivity.this.handWriterView.getWidth() / 2 - offsetX * scale,
                            SignViewActivity.this.handWriterView.getHeight() / 2 - offsetY * scale);
                    // Width estimate of one fontSize per character plus one spare, capped at 350.
                    // For example, 5 characters at 45 give 270, and 8 characters give 405, which
                    // is capped to 350.
                    int textWidth = text.length() * SignViewActivity.this.fontSize + SignViewActivity.this.fontSize;
                    int maxWidth = textWidth > 350 ? 350 : textWidth;
                    textItem.setContent(text, SignViewActivity.this.fontSize * SignViewActivity.this.screenWidthRatio / 100,
                            maxWidth, quillPage.getTransform().scale, true);
                    // Saving is turned on before the tool switch and off again before the item is
                    // added.
                    SignViewActivity.this.handWriterView.getToolBox().setSave(false);
                    quillPage.addAnnotation((Annotation) textItem);
                    SignViewActivity.this.handWriterView.addTextItem(textItem);
                    SignViewActivity.this.onShowTextViewListener(textItem);
                    SignViewActivity.this.handWriterView.refreshView();
                } catch (PDFException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // ── Pen settings ──
    private int penSizeIndex = 0;
    private int penColorIndex = 0;
    private int eraserSizeIndex = 0;
    private int targetItemIndex = 0;
    private boolean needsRedraw = true;
    private Drawable[] thumbLayers = new Drawable[3];
    private List<SignPosition> signPositions = new ArrayList<>();
    protected boolean userSelfSet = false;
    protected String backText = "\u8fd4\u56de";
    protected String confirmText = "\u4fdd\u5b58";

    // ── Sign list data ──
    private List<SignInfo> signInfos = new ArrayList<>();
    private List<String> signIdList = new ArrayList<>();
    private List<ThumbnailInfo> thumbnailInfos = new ArrayList<>();

    AdapterView.OnItemClickListener signItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SignViewActivity.this.signInfoAdapter.setSelectedPosition(position);
            SignViewActivity.this.signInfoAdapter.notifyDataSetChanged();
            SignInfo item = (SignInfo) SignViewActivity.this.signInfoAdapter.getItem(position);
            int pageNum = item.getPageNum();
            // Shows the entry's page first, then highlights its sign position on that page.
            int pagePosition = SignViewActivity.this.getPagePosition(pageNum);
            SignViewActivity.this.showPage(pageNum, pagePosition);
            SignViewActivity.this.showSignPosition(item.getSignPosition());
        }
    };

    AdapterView.OnItemClickListener thumbnailItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SignViewActivity.this.thumbnailAdapter.setSelectedPosition(position);
            SignViewActivity.this.thumbnailAdapter.notifyDataSetChanged();
            int pageNum = ((ThumbnailInfo) SignViewActivity.this.thumbnailAdapter.getItem(position)).getPageNum();
            int pagePosition = SignViewActivity.this.getPagePosition(pageNum);
            SignViewActivity.this.showPage(pageNum, pagePosition);
        }
    };

    HandWriterView.WritingListener writingListener = new HandWriterView.WritingListener() {
        @Override
        public void onUpdate() {
            SignViewActivity.this.onHandWriterChanged();
        }

        @Override
        public void onScrollableChanged(boolean scrollable) {
            if (scrollable) {
                // Paging stays locked while items are selected
                MyViewPager pager;
                boolean enabled;
                // Even when the writer allows scrolling, paging stays off while anything on the
                // active page is selected.
                if (SignViewActivity.this.annotationManager.getActivePage().getSelectedItems().size() > 0) {
                    pager = SignViewActivity.this.viewPager;
                    enabled = false;
                } else {
                    pager = SignViewActivity.this.viewPager;
                    enabled = true;
                }
                pager.setScrollble(enabled);
            } else {
                SignViewActivity.this.viewPager.setScrollble(scrollable);
            }
        }
    };

    RadioGroup.OnCheckedChangeListener penColorChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.rgPenColor) {
                // An unknown button id skips setPenColor. The thumb is still redrawn in the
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
                    SignViewActivity.this.setPenColor(SignViewActivity.this.getResources().getColor(colorRes));
                }
                // Redraw the seek bar thumb in the new pen colour
                PaintDrawable drawable = new PaintDrawable(SignViewActivity.this.handWriterView.getPenColor());
                // A radius this large makes the small dot fully round.
                drawable.setCornerRadius(360.0F);
                drawable.setIntrinsicWidth(ColorUtil.dip2px(SignViewActivity.this.context, SignViewActivity.this.penSize));
                drawable.setIntrinsicHeight(ColorUtil.dip2px(SignViewActivity.this.context, SignViewActivity.this.penSize));
                SignViewActivity.this.thumbLayers[2] = drawable;
                LayerDrawable thumb = new LayerDrawable(SignViewActivity.this.thumbLayers);
                // Layer 0 fills the thumb, layer 1 is inset 1 px, and the coloured dot is inset by
                // thumbInset.
                thumb.setLayerInset(0, 0, 0, 0, 0);
                thumb.setLayerInset(1, 1, 1, 1, 1);
                thumb.setLayerInset(2, SignViewActivity.this.thumbInset, SignViewActivity.this.thumbInset,
                        SignViewActivity.this.thumbInset, SignViewActivity.this.thumbInset);
                SignViewActivity.this.penSizeSeekBar.setThumb(thumb);
            }
        }
    };

    SeekBar.OnSeekBarChangeListener penSizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Maps progress to levels of 14 steps each. Progress 0..13 gives 1, 14..27 gives 2,
            // and 98 gives 8. Progress above 111 would give 9, which no case handles.
            SignViewActivity.this.penSize = progress / 14 + 1;
            String sizeText = "" + SignViewActivity.this.penSize;
            SignViewActivity.this.penSizeText.setText(sizeText);
            // The larger the pen, the smaller the inset of the coloured dot in the thumb
            switch (SignViewActivity.this.penSize) {
                case 1:
                    SignViewActivity.this.thumbInset = ColorUtil.dip2px(SignViewActivity.this.context, 11.0F);
                    break;
                case 2:
                    SignViewActivity.this.thumbInset = ColorUtil.dip2px(SignViewActivity.this.context, 9.0F);
                    break;
                case 3:
                    SignViewActivity.this.thumbInset = ColorUtil.dip2px(SignViewActivity.this.context, 8.0F);
                    break;
                case 4:
                    SignViewActivity.this.thumbInset = ColorUtil.dip2px(SignViewActivity.this.context, 7.0F);
                    break;
                case 5:
                    SignViewActivity.this.thumbInset = ColorUtil.dip2px(SignViewActivity.this.context, 6.0F);
                    break;
                case 6:
                    SignViewActivity.this.thumbInset = ColorUtil.dip2px(SignViewActivity.this.context, 5.0F);
                    break;
                case 7:
                    SignViewActivity.this.thumbInset = ColorUtil.dip2px(SignViewActivity.this.context, 4.0F);
                    break;
                case 8:
                    SignViewActivity.this.thumbInset = ColorUtil.dip2px(SignViewActivity.this.context, 3.0F);
                    break;
                default:
                    break;
            }
            PaintDrawable drawable = new PaintDrawable(SignViewActivity.this.handWriterView.getPenColor());
            drawable.setCornerRadius(360.0F);
            drawable.setIntrinsicWidth(ColorUtil.dip2px(SignViewActivity.this.context, SignViewActivity.this.penSize));
            drawable.setIntrinsicHeight(ColorUtil.dip2px(SignViewActivity.this.context, SignViewActivity.this.penSize));
            SignViewActivity.this.thumbLayers[2] = drawable;
            LayerDrawable thumb = new LayerDrawable(SignViewActivity.this.thumbLayers);
            thumb.setLayerInset(0, 0, 0, 0, 0);
            thumb.setLayerInset(1, 1, 1, 1, 1);
            thumb.setLayerInset(2, SignViewActivity.this.thumbInset, SignViewActivity.this.thumbInset,
                    SignViewActivity.this.thumbInset, SignViewActivity.this.thumbInset);
            bar.setThumb(thumb);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Snap to the nearest discrete level and apply its width
            bar.setProgress((SignViewActivity.this.penSize - 1) * 14);
            float thickness;
            // A level outside 1..8 returns without changing the pen width.
            switch (SignViewActivity.this.penSize) {
                case 1:
                    SignViewActivity.this.penSizeIndex = 0;
                    thickness = SignViewActivity.this.penWidths[0];
                    break;
                case 2:
                    SignViewActivity.this.penSizeIndex = 1;
                    thickness = SignViewActivity.this.penWidths[1];
                    break;
                case 3:
                    SignViewActivity.this.penSizeIndex = 2;
                    thickness = SignViewActivity.this.penWidths[2];
                    break;
                case 4:
                    SignViewActivity.this.penSizeIndex = 3;
                    thickness = SignViewActivity.this.penWidths[3];
                    break;
                case 5:
                    SignViewActivity.this.penSizeIndex = 4;
                    thickness = SignViewActivity.this.penWidths[4];
                    break;
                case 6:
                    SignViewActivity.this.penSizeIndex = 5;
                    thickness = SignViewActivity.this.penWidths[5];
                    break;
                case 7:
                    SignViewActivity.this.penSizeIndex = 6;
                    thickness = SignViewActivity.this.penWidths[6];
                    break;
                case 8:
                    SignViewActivity.this.penSizeIndex = 7;
                    thickness = SignViewActivity.this.penWidths[7];
                    break;
                default:
                    return;
            }
            SignViewActivity.this.setPenThickness(thickness);
        }
    };
}
