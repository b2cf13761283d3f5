package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFMetadata;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.InkStroke;
import com.nj.wellsign.young.quill.NoteInfo;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.pdf.annotation.AnnotationManager;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.adapter.ThumbnailAdapter;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;
import com.nj.wellsign.young.wellsignsdk.bean.ThumbnailInfo;
import com.nj.wellsign.young.wellsignsdk.template.TemplateManageActivity;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.BitmapUtils;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.util.LoadingDialog;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.util.TemplateUtils;
import com.nj.wellsign.young.wellsignsdk.view.BottomPanelView;
import com.nj.wellsign.young.wellsignsdk.view.ClearScrawlDialog;
import com.nj.wellsign.young.wellsignsdk.viewpager.HandWriterPagerAdapter;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract base activity for viewing, signing and annotating a document. Subclasses decide how the
 * screen closes.
 */
public abstract class SignViewActivity extends AppCompatActivity
        implements View.OnLayoutChangeListener, HandWriterListener, PdfViewListener {

    private static final int MESSAGE_ID_THUMBNAIL_GEN = 12;
    //用于存放每一页的缩略图信息
    private List<ThumbnailInfo> thumbnailInfos = new ArrayList<>();
    private int scaleLevel = 1;
    //与缩略图在一起的adapter
    private ThumbnailAdapter thumbnailAdapter;
    // 批注功能启动的控制状态位
    protected boolean noteMode;
    private String filePath2;

    private int pageWidth;
    private int pageHeight;
    private int displayWidth;
    private int displayHeight;

    // 文档专用数据.
    private PDFDocument pdfDocument;
    private PdfManager pageManager;
    private String licenseId;
    private String unlockCode;

    private String cacheKey;

    private NoteInfo noteInfo;

    // 签名集合.
    private List<SignInfo> signInfos = new ArrayList<>();
    // 存放id集合，用于metadata的存储.
    private List<String> signIdList = new ArrayList<>();
    private LinearLayout noteLayoutB;
    private RelativeLayout noteLayoutC;
    private ImageView eraserIcon;
    private ImageView clearAllIcon;
    private ImageView penIcon;
    private AdapterView signListView;
    private RelativeLayout rootLayout;
    private PopupWindow bottomPopup;
    private Dialog dialog;
    private PopupWindow morePopup;
    private int adjacentIndex = 0;  //邻近页面的index
    private TextView pageIndexText;
    private ForegroundColorSpan highlightSpan;
    private int fontSizeBase;
    private RelativeLayout contentLayout;
    private int currentPage = 0;
    private int currentViewIndex = 0;   //当前展示的页面索引
    private PopupWindow colorPopup;
    private AdapterView thumbnailList;
    private ArrayList<View> pageViews;
    private MyViewPager viewPager;
    private HandWriterPagerAdapter pagerAdapter;
    private ArrayList<HandWriterView> pageWriters;
    private Context context;
    private int fileType;
    private boolean hqFilePrepared;

    private HandWriterView handWriterView;
    /**
     * Starts true, and closeHQFile sets it back to true.
     */
    private boolean hqFileClosed = true;

    private AnnotationManager annotationManager = null;

    private File imageFile;

    protected abstract void closeActivity();

    private void loadThumbnails() {
        // Thumbnails are generated only once. Later calls refresh just the new-save flags, which
        // relies on list index i being page i.
        if (thumbnailInfos.size() == 0) {
            LoadingDialog.show(context, "正在加载...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int pageCount = pageManager.getPageCount();
                    File file = new File(AppPaths.thumbnailDir);
                    if (!file.exists()) {
                        // mkdir creates only the last directory level, so the parent of
                        // thumbnailDir must already exist.
                        file.mkdir();
                    }
                    for (int i = 0; i < pageCount; i++) {
                        ThumbnailInfo info = new ThumbnailInfo();
                        // Pages are rendered on a worker thread at scale 1.0. The bitmap is
                        // recycled right after it is saved, so it must not be used past that
                        // point.
                        Bitmap bm = pageManager.renderThumbnail(0, 0, 1.0f, i);
                        // Files are named by page index, so a later run overwrites temp0.jpg,
                        // temp1.jpg and so on.
                        String filePath = AppPaths.thumbnailDir + "/temp" + i + ".jpg";
                        BitmapUtils.save(bm, filePath);
                        info.setFilePath(filePath);
                        info.setPageNum(i);
                        info.setNewSave(annotationManager.hasNewSave(i));
                        thumbnailInfos.add(info);
                        bm.recycle();
                    }
                    for (int i = 0; i < signInfos.size(); i++) {
                        int pageNum = signInfos.get(i).getPageNum();
                        // Each signature's page number is used as an index into thumbnailInfos, so
                        // it must be below pageCount or this throws.
                        ThumbnailInfo thumbnailInfo = thumbnailInfos.get(pageNum);
                        thumbnailInfo.setOldSave(true);
                    }
                    // The result goes through messageHandler because views may only be touched on
                    // the main thread.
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
            // embedded in noteLayoutB.
            if (thumbnailInfos.size() > 0 && noteLayoutB == null) {
                noteLayoutC.setVisibility(View.VISIBLE);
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

    private void refreshThumbnailView() {
        //说明不存在缩略图列表
        if (thumbnailList == null) {
            // Without noteLayoutB, the list floats over rootLayout above a full-screen transparent
            // layer, and tapping that layer hides both.
            if (noteLayoutB == null) {
                noteLayoutC = new RelativeLayout(context, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                noteLayoutC.setAlpha(0);
                noteLayoutC.setLayoutParams(layoutParams);
                noteLayoutC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noteLayoutC.setVisibility(View.GONE);
                        thumbnailList.setVisibility(View.GONE);
                    }
                });
                // The layer is added before the list so the list is drawn on top and receives its
                // own taps.
                rootLayout.addView(noteLayoutC);
                noteLayoutC.setVisibility(View.GONE);
                // Orientation is read only when the list is first built. A later rotation keeps
                // the first layout until thumbnailList is cleared.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    thumbnailList = new BottomPanelView(context, null);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            DeviceUtils.dp2px(context, 220.0f)
                    );
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    // The 220dp panel sits 45dp above the bottom edge.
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
                    // The transparent divider acts only as 10dp spacing between thumbnails.
                    listView.setDividerHeight(DeviceUtils.dp2px(context, 10.0f));
                    listView.setVisibility(View.GONE);
                    listView.setLayoutParams(layoutParams2);
                    thumbnailList = listView;
                }
                rootLayout.addView(thumbnailList);
            } else {
                if (noteLayoutB.getOrientation() == LinearLayout.HORIZONTAL) {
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
                noteLayoutB.addView(thumbnailList);
            }
            thumbnailAdapter = new ThumbnailAdapter(context, thumbnailInfos);
            thumbnailList.setAdapter(thumbnailAdapter);
            thumbnailList.setOnItemClickListener(thumbnailItemClickListener);
        }
        // The selection is moved to currentPage on every call, not just at creation.
        thumbnailAdapter.setSelectedPosition(currentPage);
        thumbnailAdapter.notifyDataSetChanged();
    }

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
                    // A null or empty id list is replaced by a new empty list so later code can
                    // append to it.
                    signIdList = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkFileExists() {
        if (TextUtils.isEmpty(filePath2)) {
            // An empty path and a missing file show messages that differ only by the number of
            // exclamation marks.
            Toast.makeText(context, "文件不存在!", Toast.LENGTH_SHORT).show();
            return false;
        }
        File file = new File(filePath2);
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在!!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private int getUseSignCount() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("haoqian_use_sign_info", 0);
    }

    private void saveNoteInfo() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Gson gson = new Gson();
        editor.putString("haoqian_note_info", gson.toJson(noteInfo));
        // commit writes synchronously, so the note is stored before this returns.
        editor.commit();
    }

    private NoteInfo loadNoteInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String noteInfoStr = sp.getString("haoqian_note_info", "");
        Gson gson = new Gson();
        if (noteInfoStr != "") {
            NoteInfo result = null;
            try {
                // A value that fails to parse gives null, the same as having nothing saved.
                result = gson.fromJson(noteInfoStr, NoteInfo.class);
            } catch (Exception e) {

            }
            return result;
        }
        return null;
    }

    private void clearNoteInfo() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The key is overwritten with an empty string rather than removed.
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

    private void openSealCamera() {
        File file = new File("/storage/emulated/0/wellsign/cache/seal");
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
            // The FileProvider authority must match the provider declared for the app, and its
            // paths must cover imageFile.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    context, "wellsign.fileprovider", imageFile));
            // Request code 10 must match the camera branch of the result handler.
            startActivityForResult(intent, 10);
            com.bumptech.glide.i.K(context).eM().eU();
        } else {
            Toast.makeText(context, "授权驳回，请您在权限管理中授予权限", Toast.LENGTH_SHORT).show();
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

    private void showSignList() {
        int useCount = getUseSignCount();
        // 前三次使用时提示如何隐藏面板
        if (useCount < 3) {
            Toast.makeText(context, "下滑隐藏面板", Toast.LENGTH_SHORT).show();
            saveUseSignCount(useCount + 1);
        }
        refreshSignListView();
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

    protected void closeHQFile() {
        if (handWriterView == null) {
            return;
        }
        if (handWriterView.getPage() != null) {
            handWriterView.getPage().clearSelection();
            handWriterView.getPage().clearStrokes();
        }
        hqFileClosed = true;
        // The shared open-file flags are cleared so other screens see no document open.
        AppPaths.fileOpened = false;
        AppPaths.openedFile = null;
        swapSlideAnimations();
        // The saved note and page index are cleared so the next open starts fresh at page 0.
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

    protected void createHQFromTemplateFile(String filePath) {
        // This does nothing until the document has been prepared.
        if (!hqFilePrepared) {
            return;
        }
        noteMode = true;
        this.filePath2 = filePath;
        String accountDir = DeviceUtils.getAccountDir(context);
        String noteDir = "/storage/emulated/0/wellsign/" + accountDir + "/note";
        File file = new File(noteDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Templates are copied in before the directory is listed, so the copied ones count.
        TemplateUtils.copyTemplates(context, accountDir, noteDir, false);
        File[] files = file.listFiles();
        // 有模板时先进入模板选择
        if (files != null && files.length != 0) {
            Intent intent = new Intent(context, TemplateManageActivity.class);
            intent.putExtra("filepath", filePath);
            intent.putExtra("waitResult", true);
            intent.putExtra("unlockCode", unlockCode);
            intent.putExtra("licenseId", licenseId);
            // Request code 11 must match the template branch of the result handler.
            startActivityForResult(intent, 11);
        } else {
            openHQFile(filePath, null);
        }
    }

    @Override
    public void add(QuillPage page, int type) {
        annotationManager.add(page, type);
    }

    @Override
    public void add(QuillPage page, SignElement signElement) {
        // Pages are compared by reference. The manager switches only when the target differs from
        // the page in the current writer.
        if (page != handWriterView.getPage()) {
            annotationManager.switchToPage(page);
        }
        handWriterView.addElement(signElement);
    }

    public void add(QuillPage page, LinkedList<InkStroke> points) {
        if (page != handWriterView.getPage()) {
            annotationManager.switchToPage(page);
        }
        handWriterView.addStrokes(points);
    }

    protected void clearHQCurrentPageScrawl() {
        // The clear icon stays highlighted while the dialog is open. Both buttons set the icons
        // back to match the resulting tool.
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
                        // After a confirmed clear the tool always returns to the fountain pen,
                        // even if the eraser was active.
                        handWriterView.setToolType(SignElement.ElementType.FOUNTAINPEN);
                        clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
                        eraserIcon.setImageResource(R.mipmap.icon_eraser_normal);
                        penIcon.setImageResource(R.mipmap.icon_pen_selected);
                        fontSizeBase = annotationManager.getFontSizeBase();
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
                        fontSizeBase = annotationManager.getFontSizeBase();
                    }
                });
    }

    protected void delHQCurrentPage() {
        // The last remaining page cannot be deleted.
        if (pageManager.getPageCount() == 1) {
            Toast.makeText(context, "已是最后一页，不可删除", Toast.LENGTH_SHORT).show();
            return;
        }
        // Step back one page, but never below page 0.
        currentPage--;
        if (currentPage <= 0) {
            currentPage = 0;
        }
        //少于6页时移除当前页对应的视图
        if (pageManager.getPageCount() < 6) {
            pageWriters.remove(pageManager.getCurrentPage());
            pageViews.remove(pageManager.getCurrentPage());
        }
        pageManager.deletePage(0);
        annotationManager.reload();
        // Every writer is reset because page contents shift after a deletion.
        for (HandWriterView handWriterView2 : pageWriters) {
            handWriterView2.reset();
        }
        // recompute the view index.
        int newViewIndex = pageManager.getCurrentPage() % 3;
        if (newViewIndex == 0 && currentPage == pageManager.getCurrentPage()
                && pageManager.getCurrentPage() != 0) {
            newViewIndex = 3;
        }
        if (pageManager.getPageCount() == pageManager.getCurrentPage() + 1) // last page
        {
            if (pageManager.getPageCount() >= 5)
                newViewIndex = 4;
        }
        // The adapter is set again so the pager rebuilds its pages from the updated lists.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(newViewIndex, false);
        handWriterView = pageWriters.get(newViewIndex);
        // The shown number comes from the stored index page, not from currentPage. A stored 0 with
        // 7 pages gives "1/7", and the span covers only the "1" before the slash.
        String pageIndex = getIndexPage() + 1 + "/" + pageManager.getPageCount();
        int index = pageIndex.indexOf("/");
        SpannableStringBuilder text = new SpannableStringBuilder(pageIndex);
        text.setSpan(highlightSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageIndexText.setText(text);
        renderPage(annotationManager.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
        exitHQScrawlMode();

        // currentPage is re-read from the annotation manager after rendering, so the decrement
        // above only matters for the view-index check.
        currentPage = annotationManager.getCurrentPageIndex();
        // The adjacent page sits one view before the current one, clamped at 0.
        int nextIndex = newViewIndex - 1;
        if (nextIndex <= 0) {
            nextIndex = 0;
        }
        adjacentIndex = nextIndex;
        currentViewIndex = newViewIndex;

    }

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

        // While the more popup is open, a touch only closes it. Returning false keeps the event
        // from reaching any child view.
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void enterHQEraserMode() {
        // Saving is turned off before switching tools, when a tool box exists.
        if (handWriterView.getToolBox() != null) {
            handWriterView.getToolBox().setSave(false);
        }
        handWriterView.setEraserMode(2);
        handWriterView.setToolType(SignElement.ElementType.ERASER);
        eraserIcon.setImageResource(R.mipmap.icon_eraser_selected);
        penIcon.setImageResource(R.mipmap.icon_pen_normal);
        clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
    }
}
