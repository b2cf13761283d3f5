package com.nj.wellsign.young.wellsignsdk.write;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.ImageItem2;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.TextItem;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.quill.model.page.change.DrawingUtil;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.DateUtils;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.util.KeyCodec;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.addsign.EditImageActivity;
import com.nj.wellsign.young.wellsignsdk.bean.SignUser;
import com.nj.wellsign.young.wellsignsdk.entrance.ReturnResult;
import com.nj.wellsign.young.wellsignsdk.entrance.SignCallBack;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatingEditorConfig;
import com.nj.wellsign.young.wellsignsdk.view.ClearScrawlDialog;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;
import java.io.File;
import java.util.Date;
import java.util.UUID;

public abstract class SignViewActivity extends AppCompatActivity
        implements View.OnLayoutChangeListener, HandWriterListener, PdfViewListener {

    private static final int REQUEST_CODE_TAKE_PHOTO = 10;
    private static final int REQUEST_CODE_CAPTURE_ALBUM = 2;
    private static final int REQUEST_CODE_FILEPATH = 11;
    private RelativeLayout rootLayout;
    private TextView titleTextView;
    private RelativeLayout contentLayout;
    private LinearLayout bottomMenu;
    private LinearLayout toolLayout;
    private RelativeLayout commentTitleLayout;
    private RelativeLayout hqBottomMenu;
    private ImageView eraserImage;
    private ImageView penImage;
    private PopupWindow colorPenPopWin;
    private int penColorBase;
    private boolean textEditing;
    private LinearLayout noteEditBottomMenu;
    private String licenseId;
    private String oemKey;
    private PDFDocument document;
    private HandWriterView hQPenManager;
    private int currentPenPos;
    private boolean fitToWidth;
    private String photopath;
    private File takePhoteFile;
    private SignCallBack signCallBack;
    /**
     * 是否拷贝模板
     */
    private boolean isCopyTemplate;
    /**
     * 模板文件路径
     **/
    private String filePath;
    private SignUser signUser;
    private boolean isPass;
    private MyViewPager viewPager;
    private int pageWidth;
    private int pageHeight;
    protected boolean noteMode;
    /**
     * 签字上下文
     */
    private Context context;
    private PdfManager pdfManager;
    /**
     * 批注文件路径
     */
    private String filePath2;
    private int pageNum = 0;
    private PageManager pageManager = null;
    private int currentPage = 0;
    protected int screenHeightRatio = 100;
    /**
     * 默认文字大小
     **/
    private int defaultTextSize = 45;
    private boolean copyClick = true;
    protected boolean userSelfSet = false;

    //显示批注view
    protected void enterHQScrawlMode() {
        bottomMenu.setVisibility(View.GONE);
        if (hQPenManager.getPage() != null) {
            hQPenManager.getPage().clearSelection();
        }
        showSignToolbox();
        // Snapshot of the graphics count. insertHQSignForZS compares against it to require new
        // drawing first.
        penColorBase = pageManager.getGraphicsCount();
    }

    //退出批注模式
    protected void exitHQScrawlMode() {
        if (hQPenManager.getPage() != null) {
            hQPenManager.getPage().clearSelection();
        }
        // When userSelfSet is on, the subclass owns menu visibility and it is not restored here.
        if (!userSelfSet) {
            contentLayout.setVisibility(View.VISIBLE);
            (noteMode ? noteEditBottomMenu : bottomMenu).setVisibility(View.VISIBLE);
        }
        eraserImage.setImageResource(R.mipmap.icon_eraser_normal);
        penImage.setImageResource(R.mipmap.icon_pen_selected);
        hQPenManager.setToolbox(true);
        hQPenManager.getToolBox().setSave(false);
        if (!userSelfSet) {
            contentLayout.setVisibility(View.VISIBLE);
            (noteMode ? noteEditBottomMenu : bottomMenu).setVisibility(View.VISIBLE);
        }
        commentTitleLayout.setVisibility(View.GONE);
        hqBottomMenu.setVisibility(View.GONE);
        hQPenManager.resetTool();
        hQPenManager.setEraserMode(0);
        hQPenManager.setToolType(SignElement.ElementType.MOVE);
        viewPager.setScrollble(true);
        penColorBase = pageManager.getGraphicsCount();
        hQPenManager.refresh();
    }

    //获取HQ的画笔样式View的状态
    protected boolean getHQScrawlSettingPanelStatus() {
        // Returns false when the popup was never created.
        if (colorPenPopWin == null) {
            return false;
        }
        if (colorPenPopWin.isShowing()) {
            return true;
        }
        return false;
    }

    //得到HandWriterView的高度
    public void getViewHeight() {
        // Posted so it runs after layout, when the visible window frame is known.
        hQPenManager.post(new Runnable() {
            @Override
            public void run() {
                // At ratio 100 the status area (rect.top) is taken off the page height. Example:
                // 1920 - 72 gives a pen area 1848 high. At any other ratio the full pageHeight is
                // used.
                if (screenHeightRatio == 100) {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    currentPenPos = pageHeight - rect.top;
                } else {
                    currentPenPos = pageHeight;
                }
                pdfManager.setDimensions(pageWidth, currentPenPos);
            }
        });
    }

    protected abstract void initContentView(Bundle savedInstanceState);

    //初始化参数（宽高等）
    protected abstract void initParam();

    //授权校验
    protected ReturnResult initializeSNKey(Context context, String oEMAuthCode, String productId) {
        // Result codes: -1 for missing credentials, a wrong code or a bad or expired date; -4 for
        // the package name; -5 for key parsing; -6 for the OEM values; -7 for the app name; -8 for
        // the device platform. On success the code is 0 and the message is the period.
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
            // Skips the single separator character after the marker and takes the next 10
            // characters. A tail shorter than 11 characters throws, and the outer catch turns that
            // into -5.
            String startTime = (strings[1]).substring(1, 11);
            String[] ends = json.split("EndDate");
            if (ends.length < 2) {
                return new ReturnResult(-1, "授权日期错误");
            }
            String endTime = (ends[1]).substring(1, 11);
            if (DateUtils.isExpired(endTime)) {
                return new ReturnResult(-1, "授权日期过期");
            }
            // The period is "start~end", built from the two 10-character slices above.
            period = startTime + "~" + endTime;
            String appNames = json.split("AppName=")[1].split("PackageName=")[0].replace("\n", "").replace("\r", "");
            // This passes if the running app's name contains the licensed name or the demo label.
            // Containment is used, not equality.
            if (!(DeviceUtils.getAppName(context).indexOf(appNames) >= 0 || DeviceUtils.getAppName(context).indexOf("SDK演示") >= 0)) {
                return new ReturnResult(-7, "APP名校验错误");
            }
            //包名需要与对应的Apk相同
            String packageNames = json.split("PackageName=")[1].split("StartDate=")[0].replace("\n", "").replace("\r", "");
            // Containment match as well: a package name that contains the licensed one, or
            // contains the SDK's own prefix, is accepted.
            if (!(DeviceUtils.getPackageName(context).indexOf(packageNames) >= 0 || DeviceUtils.getPackageName(context).indexOf("com.nj.wellsign") >= 0)) {
                return new ReturnResult(-4, "包名校验错误");
            }

            // Only NullPointerException is caught here. A missing oemsn or oemkey marker throws
            // ArrayIndexOutOfBoundsException instead, so it ends as -5 rather than -6.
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
            // isPass is set only after every check above has passed. Any early return leaves it
            // unchanged.
            isPass = true;//鉴权通过

        } catch (Exception e) {
            return new ReturnResult(-5, "加密key解析错误");
        }
        return new ReturnResult(0, period);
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
        if (hQPenManager.getPage() != null) {
            //清除当前选中图形，将其状态设置为无选中图形
            hQPenManager.getPage().clearSelection();
        }
        hQPenManager.getToolBox().setSave(false);
        hQPenManager.setEraserMode(0);
        hQPenManager.setToolType(SignElement.ElementType.ADDSIGN);
        //当前视图滚动无效
        viewPager.setScrollble(false);
        QuillPage quillPage = hQPenManager.getPage();
        try {
            PDFPage pdfPage = document.getPage(currentPage);
            float pageW = pdfPage.getSize().getWidth();
            float pageH = pdfPage.getSize().getHeight();
            //图形注释的中心位置
            float w = 0;
            float h = 0;
            if (fitToWidth) {
                // Fit-to-width: the rendered page height is the view width times the page aspect
                // ratio. The vertical centre is half that height, capped at half the view height.
                // Example: bounds 1080x1920 and page 595x842 give 1080/595*842 ≈ 1528, so h = 764
                // and w = centerX = 540.
                h = quillPage.getBounds().width() / pageW * pageH;
                w = quillPage.getBounds().centerX();
                h = quillPage.getBounds().height() > h ? h / 2f : quillPage.getBounds().height() / 2;
            } else {
                // Fit-to-height: the rendered width is the view height times the page aspect
                // ratio, capped at the view width and then halved. The vertical centre is the
                // bounds centre.
                w = pageW / pageH * quillPage.getBounds().height();
                h = quillPage.getBounds().centerY();
                if (!(quillPage.getBounds().width() > w)) {
                    w = quillPage.getBounds().width();
                }
                w = w / 2;
            }

            //创建图形注释
            ImageItem2 item = new ImageItem2(quillPage.getViewTransform(), w, h);
            hQPenManager.addImageItem(item);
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
        if (hQPenManager.getPage() != null) {
            //清除当前选中图形，将其状态设置为无选中图形
            hQPenManager.getPage().clearSelection();
        }
        // With no graphics on the page at all, a stamp is refused before the base is touched.
        if (this.pageManager.getGraphicsCount() == 0) {
            Toast.makeText(context, "请先添加批注！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A text stamp is allowed only if the graphics count has grown since penColorBase was last
        // recorded, or if no base has been recorded yet. Otherwise the base is resynced and the
        // request is refused, so each stamp needs at least one new graphic.
        if (penColorBase == 0 || penColorBase < pageManager.getGraphicsCount()) {
            penColorBase = pageManager.getGraphicsCount();
        } else {
            Toast.makeText(context, "请先添加批注！", Toast.LENGTH_SHORT).show();
            penColorBase = pageManager.getGraphicsCount();
            return;
        }

        // The save flag is raised while the text item is built and lowered once it exists.
        if (hQPenManager.getToolBox() != null) {
            hQPenManager.getToolBox().setSave(true);
        }
        hQPenManager.setToolType(SignElement.ElementType.TEXT);
        viewPager.setScrollble(false);
        TextItem textItem = null;
        try {
            PDFPage pdfPage = document.getPage(currentPage);
            float pageW = pdfPage.getSize().getWidth();
            float pageH = pdfPage.getSize().getHeight();
            int width = 0;
            int height = 0;
            int x = 0;
            int y = 0;
            QuillPage touchPoints = hQPenManager.getPage();
            if (fitToWidth) {
                //根据页面宽度对比计算页面的高度等比例缩放
                height = (int) (pageH / (pageW / touchPoints.getBounds().width()));
                if (touchPoints.getBounds().height() > height) {
                    x = 0;
                    y = (int) ((touchPoints.getBounds().height() - height) / 2f);
                }
            } else {
                width = (int) (pageW / (pageH / touchPoints.getBounds().height()));
                if (touchPoints.getBounds().width() > width) {
                    x = (int) ((touchPoints.getBounds().width() - width) / 2f);
                    y = 0;
                }
            }

            // The scale/zoom ratio converts the page offset into view pixels before it is
            // subtracted from the view centre.
            float nZoom = touchPoints.getScale() / touchPoints.getZoom();
            //创建pdf文字注释
            textItem = new TextItem(touchPoints.getViewTransform(), hQPenManager.getWidth() / 2 - x * nZoom, hQPenManager.getHeight() / 2 - y * nZoom);
            Date date = new Date(System.currentTimeMillis());
            String text = signUser.getUserName() + " " + DateUtils.dateTimeFormat.format(date);
            // The text box width is 12 times the text size, so 45 * 12 = 540.
            int width1 = this.defaultTextSize * 12;
            textItem.setEditing(true);
            textItem.setTextLayoutFixed(text, defaultTextSize, width1, touchPoints.getViewTransform().zoom, true, textEditing);
            if (hQPenManager.getToolBox() != null) {
                hQPenManager.getToolBox().setSave(false);
            }
            touchPoints.selectItem(textItem);
            hQPenManager.addTextItem(textItem);
            //回调方法
            onShowTextViewListener(textItem);
        } catch (PDFException e) {
            e.printStackTrace();
        }
        hQPenManager.refresh();
    }

    /**
     * 插入注释文字
     */
    protected void insertHQText() {
        FloatEditorActivity.start(context, floatingEditorListener, new FloatingEditorConfig(R.layout.fast_reply_floating_layout, 0, R.id.tv_submit, R.id.et_content), "");
    }

    protected boolean isPdfChange() {
        return pageManager != null && pageManager.isModified();
    }

    protected void nextHQScrawlModePage() {
        turnPage(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            //拍照
            case 3:
            case REQUEST_CODE_TAKE_PHOTO:
                // -1 is Activity.RESULT_OK. Any other result leaves the page untouched.
                if (resultCode != -1) {
                    return;
                }
                //拍照文件存在时进入图片编辑
                if (takePhoteFile != null && takePhoteFile.exists()) {
                    // photopath is sent to the editor as extra_uuid. It returns under
                    // REQUEST_CODE_CAPTURE_ALBUM and is parsed there with UUID.fromString, so it
                    // must be a UUID string.
                    if (photopath == null) {
                        return;
                    }
                    Intent intent = new Intent(context,
                            EditImageActivity.class);
                    intent.putExtra("photopath", takePhoteFile.getAbsolutePath());
                    intent.putExtra("backNotShow", true);
                    intent.putExtra("extra_uuid", photopath);
                    startActivityForResult(intent, REQUEST_CODE_CAPTURE_ALBUM);
                    com.bumptech.glide.i.K(context).eM().eU();
                    return;
                }
                break;
            //调取选择的图片
            case REQUEST_CODE_CAPTURE_ALBUM: {
                // The drawing listeners are re-attached and the current page re-rendered before
                // the result is checked, so this happens on cancel too.
                DrawingUtil.init(this);
                pdfManager.resetPageId();
                pageManager.setModifiedListener(DrawingUtil.getInstance());
                hQPenManager.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                renderPage(pageManager.getCurrentPage(), 0, 0, 1.0f, true, false, false, hQPenManager);
                if (resultCode != -1) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // UUID.fromString throws if the extra is absent or malformed.
                final UUID uuid = UUID.fromString(data.getStringExtra("extra_uuid"));
                boolean constrainAspect = data.getBooleanExtra("extra_constrain_aspect", true);
                final String cornerTouchedUri = data.getStringExtra("extra_file_uri");
                // With no file URI, the item is loaded without an image path and nothing is
                // selected.
                if (cornerTouchedUri == null) {
                    hQPenManager.loadImageItem(uuid, null, null, constrainAspect);
                    return;
                }
                //将Uri转换成文件地址
                String b = Uri.parse(cornerTouchedUri).getPath();
                final ImageItem2 item = hQPenManager.loadImageItem(uuid, b, null, constrainAspect);
                QuillPage page1 = hQPenManager.getPage();
                page1.clearSelection();
                page1.selectItem(item);
                break;
            }
            case 4: {
                DrawingUtil.init(this);
                pdfManager.resetPageId();
                pageManager.setModifiedListener(DrawingUtil.getInstance());
                hQPenManager.setOnGraphicsModifiedListener(DrawingUtil.getInstance());
                renderPage(pageManager.getCurrentPage(), 0, 0, 1.0f, true, false, false, hQPenManager);
                // The extras are read before resultCode is checked, so this case needs a non-null
                // data Intent even when the editor was cancelled.
                final UUID dataID = UUID.fromString(data.getStringExtra("extra_uuid"));
                final String url2 = data.getStringExtra("extra_file_uri");
                final String dateExtra = data.getStringExtra("extra_date");
                // Unlike the album case, a cancelled or image-less result still loads the item,
                // with no image or date.
                if (resultCode != -1) {
                    hQPenManager.loadImageItem(dataID, null, null, true);
                    return;
                }
                if (url2 == null) {
                    hQPenManager.loadImageItem(dataID, null, null, true);
                    return;
                }
                String imagePath = Uri.parse(url2).getPath();
                final ImageItem2 dateItem = hQPenManager.loadImageItem(dataID, imagePath, dateExtra, true);
                QuillPage page = hQPenManager.getPage();
                page.clearSelection();
                page.selectItem(dateItem);
                break;
            }
            //选择文件后打开
            case REQUEST_CODE_FILEPATH:
                // Cancelling the file picker reports "no write" to the callback and closes the
                // file.
                if (resultCode != -1) {
                    if (signCallBack != null) {
                        signCallBack.signOut(0, "无写入操作");
                    }
                    closeHQFile();
                    return;
                }
                filePath2 = data.getStringExtra("filepath");
                isCopyTemplate = data.getBooleanExtra("copyFlag", false);
                filePath = data.getStringExtra("templateFilePath");
                // Re-armed for each newly opened file.
                copyClick = true;
                openHQFile(filePath2, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only when there are unsaved changes. The confirm action only saves.
        // The cancel action reports "no write", closes the file and leaves.
        if (pageManager != null && pageManager.isModified()) {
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
        // Assigned before initContentView so that subclass setup and later toasts have a context.
        context = this;
        setContentView(R.layout.activity_sign_view);
        initContentView(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // State is reset while the activity is still valid, before the framework teardown.
        resetState();
        super.onDestroy();
    }

    @Override
    public void onEditImageListener(ImageItem2 imageInfo) {
    }

    @Override
    public void onEditTextListener(TextItem textInfo) {
        Resources r = this.getResources();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap dragointTextItem = BitmapFactory.decodeStream(r.openRawResource(R.mipmap.icon_zoom), null,
                options);
        Bitmap rotationTextItem = BitmapFactory.decodeStream(r.openRawResource(R.mipmap.icon_rotate), null,
                options);
        /*
         * 调整缩放按钮和旋转按钮大小
         */
        Matrix matrix = new Matrix();
        // Both control icons are shrunk to 70%, so a 60 px icon becomes 42 px.
        matrix.postScale(0.7f, 0.7f); // 长和宽放大缩小的比例
        dragointTextItem = Bitmap.createBitmap(dragointTextItem, 0, 0,
                dragointTextItem.getWidth(), dragointTextItem.getHeight(),
                matrix, true);
        rotationTextItem = Bitmap.createBitmap(rotationTextItem, 0, 0,
                rotationTextItem.getWidth(), rotationTextItem.getHeight(),
                matrix, true);

        textInfo.setControlIcons(dragointTextItem, rotationTextItem);

        final SignElement.ElementType toolType = hQPenManager.getToolType();
        //判断当前的批注类型是日期类型并且TextItem无文字时
        if (toolType == SignElement.ElementType.DATE &&
                TextUtils.isEmpty(textInfo.getText())) {

            textInfo.setTextLayout(DateUtils.formatTime(System.currentTimeMillis()), 42.0f, 300,
                    hQPenManager.getPage().getZoom(), true);

            // The zoom is reapplied after the new layout so the item is drawn at the current zoom.
            hQPenManager.getPage().applyZoom(hQPenManager.zoom);

            hQPenManager.invalidate();
            showTextMenu(textInfo);
        }

        hQPenManager.setZoomCallback(zoomCallback);
        viewPager.setScrollble(false);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    public boolean onNextPage(float offset) {
        turnPage(true);
        // Always reports the page turn as handled.
        return true;
    }

}
