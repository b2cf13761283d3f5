package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.young.net.CallBack;
import com.nj.wellsign.young.quill.Annotation;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.ImageItem2;
import com.nj.wellsign.young.quill.InkStroke;
import com.nj.wellsign.young.quill.LineItem;
import com.nj.wellsign.young.quill.PageState;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.TextItem;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.quill.model.page.drawing.DrawingUtil;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.FileUtils2;
import com.nj.wellsign.young.wellsignsdk.util.LoadingDialog;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.PhotoAlbumForSealActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SignManageActivity;
import com.nj.wellsign.young.wellsignsdk.bean.Line2Json;
import com.nj.wellsign.young.wellsignsdk.bean.ResultJson;
import com.nj.wellsign.young.wellsignsdk.bean.SignUser;
import com.nj.wellsign.young.wellsignsdk.bean.Stroke2Json;
import com.nj.wellsign.young.wellsignsdk.bean.Text2Json;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatingEditorCallback;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatingEditorConfig;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public abstract class SignViewActivity extends AppCompatActivity implements View.OnLayoutChangeListener, HandWriterListener, PdfViewListener {
    private PdfManager pageManager;
    private PageManager annotationManager = null;
    private String filePath2;
    private int currentPage = 0;
    private int currentViewIndex = 0;
    private ForegroundColorSpan highlightSpan;
    private int pageWidth;
    private int pageHeight;
    private boolean fitToWidth;
    private boolean needsRedraw = true;
    private ArrayList<HandWriterView> pageWriters;
    protected int screenWidthRatio = 100;
    protected int screenHeightRatio = 100;
    private MyViewPager viewPager;
    private HandWriterView handWriterView;
    private Map<Integer, String> strokeJsonByPage;
    private Map<Integer, String> pageLabels;
    private Map<Integer, String> lineJsonByPage;
    private Dialog dialog;
    private RelativeLayout rootLayout;
    private TextView pageIndexText;
    private int displayWidth;
    private int displayHeight;
    private int penPosition = 0;
    private int fontSizeBase;
    private Handler handler;
    private int currentPenIndex;
    private Context context;
    private String uploadUrl;
    private String uploadFileName;
    private SignUser signUser;
    private boolean awaitingImagePick;
    private String pendingUuid;
    private LinearLayout toolbarLayout;
    private LinearLayout bottomLayout;
    private LinearLayout optionLayout;
    private String documentId;
    private PageState pageState;

    //上传签名数据
    private void uploadSignData(){
        CallBack.JsonCallback submitCallBack=new CallBack.JsonCallback() {
            @Override
            public void onResponse(String response) {
                if(response!=null) {
                    Message msg;
                    Gson gson = new Gson();
                    ResultJson resultJson = gson.fromJson(response, ResultJson.class);
                    // A code above 0 means the server refused the upload and sends message 7.
                    // Otherwise the cache is cleared and message 6 with obj 1 reports success.
                    if (resultJson.getCode() > 0) {
                        LoadingDialog.dismiss();
                        Toast.makeText(context, "上传失败:" + resultJson.getMsg(), Toast.LENGTH_SHORT).show();
                        msg = new Message();
                        msg.what = 7;
                    } else {
                         //删除缓存
                        File file = new File("/storage/emulated/0/wellsign/cache/addsign");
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
        // Without an upload URL or file name, no upload is made. The cache is still cleared and
        // the same success message is sent.
        if(uploadUrl==null ||uploadFileName==null ) {
            //删除缓存
            File file = new File("/storage/emulated/0/wellsign/cache/addsign");
            if (file.exists()) {
                FileUtils2.deleteFile(file);
            }
            Message msg = new Message();
            msg.what = 6;
            msg.obj = 1;
            messageHandler.sendMessage(msg);
        }else {
            FileUtils2.uploadFile(uploadUrl, filePath2, uploadFileName,signUser.getUserId() ,submitCallBack);
        }
    }
    private void handleBackPress() {
        // Page data is cleared only if the annotation manager was created.
        if (annotationManager!= null) {
            clearPageData();
        }
        super.onBackPressed();
    }
    private void initSignDirectories() {
        File wellsignDir = new File("/storage/emulated/0/wellsign");
        if (!wellsignDir.exists()) {
            wellsignDir.mkdirs();
        }
        File cacheDir = new File("/storage/emulated/0/wellsign/cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Sign data goes under the user's id when one is known, otherwise into a shared folder.
        // This path is stored in AppPaths and read later when choosing between the add-sign and
        // manage screens.
        AppPaths.signDataDir = (signUser != null && signUser.getUserId() != null)
                ? ("/storage/emulated/0/wellsign/" + signUser.getUserId() + "/addsigndata")
                : "/storage/emulated/0/wellsign/addsigndata";
        File dataDir = new File(AppPaths.signDataDir);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        File addSignDir = new File("/storage/emulated/0/wellsign/cache/addsign");
        if (!addSignDir.exists()) {
            addSignDir.mkdirs();
        }
    }

    // Maps a page number to the index of the view slot that shows it
    private int clampPageIndex(int pageIndex) {
        // The pager holds four view slots, so a page normally lands in slot pageIndex % 4. Moving
        // forward past page 3 always uses the last slot, 3. When currentPage equals pageIndex, the
        // plain modulo stands.
        int adjustedIndex = pageIndex % 4;

        if (currentPage < pageIndex) {
            if (pageIndex > 3) {
                adjustedIndex = 3;
            }
        } else if (currentPage > pageIndex) {
            // Moving backward, the slot depends on the distance from the current page. With
            // currentPage 6 and pageIndex 4, the offset is 2, so a document of more than four
            // pages uses slot 4 - 2 = 2. An offset of 4 or more goes to slot 0. A document of four
            // pages or fewer uses pageIndex directly.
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

    private void applyScreenSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        rootLayout.measure(0, 0);
        // A ratio of 0 or above 100 falls back to 100, the full screen. Multiplying before
        // dividing keeps integer precision: a width of 1080 at ratio 90 gives 972.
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

    private void setPenThickness(float thickness) {
        handWriterView.setInitPenThickness(thickness);
        try {
            // The pen's initial thickness is scaled by the page zoom over the view scale, so
            // initial 3 with zoom 2 and scale 1 gives 6. A zoom of 0 leaves it unscaled. With no
            // current page the IndexOutOfBoundsException is ignored and the raw value is kept.
            if (annotationManager.getCurrentPage().getZoom() != 0) {
                thickness = handWriterView.getInitPenThickness() * (annotationManager.getCurrentPage().getZoom() / annotationManager.getCurrentPage().viewTransform.scale);
            }
        } catch (IndexOutOfBoundsException e) {
        }
        // An unchanged thickness returns early, so pen_position is saved only when the thickness
        // actually changes.
        if (thickness == handWriterView.getPenThickness()) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("pen_position", this.penPosition);
        edit.commit();
        handWriterView.setPenThickness(thickness);
    }

    private void showPage(int pageNumber, int viewIndex) {
        viewPager.setCurrentItem(viewIndex, false);
        handWriterView = pageWriters.get(viewIndex);
        // Pages 0..pageNumber-1 that have no annotation page yet are created first, so the
        // manager's page indices match document page numbers before the target page is made
        // current.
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

        handWriterView.setZoomCallback(handWriterListener);
        handWriterView.setToolbox(true);
        handWriterView.setTransformation(annotationManager.getPage(pageNumber).viewTransform);
        handWriterView.setPalmShieldEnabled(true);
        renderPage(annotationManager.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
        // currentPage is set here and later read by restoreGraphics, which only runs after the
        // render finishes on another thread.
        currentPage = pageNumber;
        currentViewIndex = viewIndex;
        handWriterView.setPage(annotationManager.getCurrentPage(), fitToWidth);
        handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getGraphicsListener());
        handWriterView.setOnInputListener(this);
        // The label reads, for example, "3/10". The highlight span covers only the page number
        // before the slash.
        String label = (pageNumber + 1) + "/" + pageManager.getPageCount();
        int idx = label.indexOf("/");
        SpannableStringBuilder style = new SpannableStringBuilder(label);
        style.setSpan(highlightSpan, 0, idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pageIndexText.setText(style);
        exitHQScrawlMode();
    }

    private void restoreGraphics(HandWriterView handWriterView) {
        QuillPage page = handWriterView.getPage();
        // Saved strokes, texts and lines are loaded only into a page that has none of that kind
        // yet, so a page that already has them is not filled twice. Each entry is Base64 of a JSON
        // list.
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
                    // The entry is removed even when parsing failed, so each page's saved data is
                    // applied at most once.
                    strokeJsonByPage.remove(currentPage);
                }
            }
        }
        if (page.texts.size() == 0) {
            if (pageLabels != null) {
                String base64Data = pageLabels.get(currentPage);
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

                    pageLabels.remove(currentPage);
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
                            // Lines are rebuilt with the page's current zoom, unlike strokes and
                            // texts.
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

    private void showTextMenu(final TextItem textItem) {
        dialog = new Dialog(context, R.style.navdialog);
        Window window = dialog.getWindow();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.sign_text_tip, null);
        // The tip is measured unconstrained to get its natural size before it is placed against
        // the text bounds.
        dialogView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = dialogView.getMeasuredWidth();
        int height = dialogView.getMeasuredHeight();
        RectF rectF = textItem.getBounds();
        int layoutTop = rootLayout.getTop();
        int top = (int) rectF.top;
        WindowManager.LayoutParams layoutParams;
        // If there is less room above the text than the tip's height, the tip goes 20 px below the
        // text. Otherwise it goes 20 px above. Both offsets include rootLayout's top, and x
        // centres the tip on the text.
        if (top < height) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.sign_text_tip, null);
            dialog.setContentView(dialogView);
            // 51 is Gravity.TOP | Gravity.LEFT (48 | 3), so x and y are offsets from the window's
            // top-left corner.
            window.setGravity(51);
            layoutParams = window.getAttributes();
            layoutParams.x = (int) (textItem.getCenter()[0]) - width / 2;
            int orientation = context.getResources().getConfiguration().orientation;
            layoutParams.y = top + (int) rectF.height() + 20 + layoutTop;
        } else {
            dialog.setContentView(dialogView);
            window.setGravity(51);
            layoutParams = window.getAttributes();
            layoutParams.x = (int) (textItem.getCenter()[0]) - width / 2;
            int orientation = context.getResources().getConfiguration().orientation;
            layoutParams.y = (int) rectF.top - height - 20 + layoutTop;
        }
        Button btnDelete = (Button) dialogView.findViewById(R.id.dialog_btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A text still being edited resets fontSizeBase when it is deleted.
                if (textItem.isEditing()) {
                    fontSizeBase = 0;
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
                float pointX = textItem.position.x;
                // With the centre at (0, 0), a position of (1, 0) becomes (0, -1). The menu is
                // reopened afterwards so it is placed against the rotated bounds.
                float rotatedX = textItem.position.y - centerY + centerX;
                float rotatedY = centerX - pointX + centerY;
                textItem.setPosition(rotatedX, rotatedY);
                textItem.onPointChanged(textItem.position);
                handWriterView.updateItem(textItem);
                handWriterView.refresh();
                dialog.dismiss();
                showTextMenu(textItem);
            }
        });
        FloatingEditorCallback floatingEditorCallback = new FloatingEditorCallback() {
            @Override
            public void attachTo(ViewGroup viewGroup) {

            }

            @Override
            public void dismiss() {

            }

            @Override
            public void commitText(String text) {
                // An empty commit keeps the old text. The menu is reopened either way.
                if (!StringUtils.isEmpty(text)) {
                    textItem.setText(text);
                    handWriterView.refresh();
                }
                showTextMenu(textItem);
            }
        };
        View btnModify = dialogView.findViewById(R.id.dialog_btn_modify);
        btnModify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                String str = textItem.getText();
                FloatingEditorConfig floatingEditorConfig = new FloatingEditorConfig(R.layout.fast_reply_floating_layout, 0, R.id.tv_submit, R.id.et_content);
                FloatEditorActivity.open(context,floatingEditorCallback,floatingEditorConfig,str);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(dialogView);
        dialog.show();
        // 40 is FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL (8 | 32). Touches outside the tip reach
        // the page, and the tip takes no keyboard focus. The attributes are set after show() so
        // they apply to the shown window.
        layoutParams.flags = 40;
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setAttributes(layoutParams);

    }

    private void onGraphicSelected(ImageItem2 imageItem) {
        if (handWriterView.getToolType() == SignElement.ElementType.ADDSIGN) {
            imageItem.setSignature(true);
            String userDir = AppPaths.signDataDir;
            File dir = new File(userDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent intent;
            // With no saved signatures the user is sent to create one; otherwise the user is sent
            // to pick one. Request code 4 carries the item's uuid back.
            if (FileUtils2.listFiles(userDir).size() == 0) {
                intent = new Intent(SignViewActivity.this, AddSignActivity.class);
            } else {
                intent = new Intent(SignViewActivity.this, SignManageActivity.class);
            }
            intent.putExtra("extra_uuid", imageItem.getUuid().toString());
            startActivityForResult(intent, 4);
        } else if (handWriterView.getToolType() != SignElement.ElementType.SEAL
                && handWriterView.getToolType() == SignElement.ElementType.IMAGE) {
            // awaitingImagePick is one-shot. The next image selection opens the camera and
            // remembers the uuid, and later ones open the album with request code 2.
            if (awaitingImagePick) {
                awaitingImagePick = false;
                pendingUuid = imageItem.getUuid().toString();
                openSealCamera();
            } else {
                imageItem.setSignature(false);
                Intent intent = new Intent(SignViewActivity.this, PhotoAlbumForSealActivity.class);
                intent.putExtra("extra_uuid", imageItem.getUuid().toString());
                intent.putExtra("addseal", false);
                startActivityForResult(intent, 2);
            }
        }
        handWriterView.setZoomCallback(handWriterListener);
        // Paging is turned off once an item is selected, so drags act on the item instead of
        // turning the page.
        viewPager.setScrollble(false);
    }

    private void renderPage(final QuillPage page, final int renderFlags, final int positionY, final float scale,
                            final boolean drawAnnotations, final boolean skipDraw, final boolean increment, final HandWriterView handWriterView) {
        handWriterView.startRender();
        int pageIndex = annotationManager.indexOf(page);
        handWriterView.setPageIndex(pageIndex);
        if (currentPenIndex == 0) {
            getViewHeight();
            // currentPenIndex still 0 means the view size is not yet known. getViewHeight is asked
            // for it and the render is retried every 50 ms until the value is non-zero.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderPage(page, renderFlags, positionY, scale, drawAnnotations, skipDraw, increment, handWriterView);
                }
            }, 50);
        } else {
            // The bitmap is rendered off the UI thread. Every view change below either goes
            // through handler.post or sends a message to messageHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (pageManager.getDocument() == null) {
                        System.out.println("get到的document是null，返回了");
                        return;
                    }
                    Bitmap bitmap = pageManager.renderPage(renderFlags, positionY, scale, annotationManager.indexOf(page));
                    // A bitmap that comes back already recycled is rendered again, once.
                    if (bitmap != null && bitmap.isRecycled()) {
                        bitmap = pageManager.renderPage(renderFlags, positionY, scale, annotationManager.indexOf(page));
                    }
                    if (bitmap == null) {
                        // A null bitmap is retried only while this view still shows the page and
                        // that page is the manager's current page. Otherwise the render is dropped
                        // and needsRedraw is cleared, so scrolling away stops the retries.
                        if (!(handWriterView.getPageIndex() == annotationManager.indexOf(page)
                                && annotationManager.indexOf(page) == pageManager.getCurrentPage())) {
                            needsRedraw = false;
                        } else {
                            renderPage(page, renderFlags, positionY, scale, drawAnnotations, skipDraw, increment, handWriterView);
                        }
                    } else {
                        pageManager.cacheBitmap(bitmap, scale);
                        // The bitmap is cached first. If the view was moved to another page while
                        // rendering, this bitmap is stale and is not applied.
                        if (handWriterView.getPageIndex() != annotationManager.indexOf(page)) {
                            return;
                        }

                        // Page size and fitToWidth are taken only from full-scale renders. Zoomed
                        // renders would report the zoomed size. The width and height also go into
                        // AppPaths for other screens to read.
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
                            handWriterView.setPageBitmap(bitmap, fitToWidth, context, pageWidth, currentPenIndex);
                        } else {
                            handWriterView.updatePageBitmap(bitmap, increment, pageWidth, currentPenIndex);
                        }
                        handWriterView.getPage().getBackground().setViewSize(pageWidth, currentPenIndex);
                        // With skipDraw, the caller handles message 5 instead of restoring
                        // graphics and refreshing here.
                        if (skipDraw) {
                            Message msg = new Message();
                            msg.what = 5;
                            messageHandler.sendMessage(msg);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (handWriterView.getPage() == null) {
                                        handWriterView.setPage(annotationManager.getCurrentPage(), fitToWidth);
                                    }
                                    restoreGraphics(handWriterView);
                                    handWriterView.refresh();
                                    // An open text or image menu was placed for the old layout. It
                                    // is closed and reopened for the first selected item so it
                                    // follows the new position.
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
                                    // Orientation 4 is ActivityInfo.SCREEN_ORIENTATION_SENSOR, so
                                    // rotation follows the sensor again once a page is shown.
                                    setRequestedOrientation(4);
                                    // The background bitmap can be recycled while this runnable
                                    // waits on the UI thread. In that case the page is rendered
                                    // again.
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

}
