/*
 * Full-screen pager for a list of images, fed either by serialized ImageInfo records or by Picture
 * records passed in the launching intent. onCreate reads the extras, turns each record into a
 * gallery ImageItem and then calls setupViews, which sets the bottom buttons and in some modes
 * rebuilds imageInfos from those items. imageInfos and mediaItems are kept index-aligned, and both
 * are read at the gallery's current page. Button taps go through onClick to the action menu, the
 * original-image download or the chat file list. The menu is shown at once and grows a QR code
 * entry if a later scan of the cached file or the shown bitmap finds a code. An event-bus
 * subscriber, registered in onCreate and unregistered in onDestroy, drops images whose message was
 * withdrawn, or closes the screen when it is the current one.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ActionSheetDialog;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.event.WithdrawEvent;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.image.ImageUrlBuilder;
import com.melvenix.android.network.NetworkHelper;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.AlertPolicy;
import com.melvenix.android.util.EventBusHelper;
import com.melvenix.android.util.StoragePaths;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatFilesActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.emp.core.session.EmpSession;
import com.tellhow.yzj.R;
import com.galvonex.im.chat.entity.ChatMessageConstants;
import com.galvonex.im.chat.entity.EventMsgEntity;
import com.galvonex.im.message.ImMessageHelper;
import com.galvonex.logsdk.Logger;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.scan.callback.ScanCallback;
import com.galvonex.scan.core.QrCodeScanner;
import com.galvonex.utils.dialog.BaseDialog;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.b.c;
import ru.truba.touchgallery.b.d;
import ru.truba.touchgallery.bean.ImageInfo;
import ru.truba.touchgallery.bean.ImageItem;
import ru.truba.touchgallery.bean.MediaItem;
import ru.truba.touchgallery.bean.Picture;

/**
 * Implements the gallery's KDGalleryView.a interface through eh and ei below, and handles taps on
 * the gallery's bottom buttons through onClick.
 */
public class MultiImagesFrameActivity extends KDBaseActivity implements View.OnClickListener, KDGalleryView.a
{
    private KDGalleryView galleryView;

    /**
     * Gallery data in display order; each entry built in onCreate is an ImageItem, which the casts
     * in setupViews rely on.
     */
    private List<MediaItem> mediaItems = null;
    private String publicId;
    /**
     * Same length and order as mediaItems whenever set; stays null when the activity is opened
     * with Picture records and neither the original-button nor the JS-bridge mode rebuilds it,
     * which disables the menu and the original download.
     */
    private ArrayList<ImageInfo> imageInfos;

    /**
     * Text of the last QR code found by refreshMenu, read when the user picks the QR code menu
     * entry.
     */
    private String qrCodeText;

    /**
     * Page to open first and later the page last reported to eh; onCreate reads it from
     * "click_positon", defaulting to -1.
     */
    private int currentIndex = 0;
    private boolean forwardFromColleague = false;
    private boolean showColleagueButton;
    private boolean fromUserInfo = false;

    private String groupId;
    private boolean showButtons;

    /**
     * Created on first use by showImageMenu and reused, so refreshMenu can update the same dialog
     * while it is still showing.
     */
    private ActionSheetDialog actionSheetDialog;

    /**
     * 菜单项：first 为排序序号，second 为文字资源 id
     */
    private List<Pair<Integer, Integer>> menuEntries;
    private int destroyRequestId;

    private boolean showIndex;

    private int pauseRequestId = -1;

    private boolean showOriginalFromServer;

    /**
     * Keyed by string resource id; each value pairs a sort order (0 to 4) with the same resource
     * id. It is filled at the end of onCreate, so the menu methods must only run after that. The
     * save entry is absent in read-only mode.
     */
    private Map<Integer, Pair<Integer, Integer>> menuItemMap = new HashMap<>();

    private boolean showOriginal;

    private boolean readOnly;
    private boolean fromJsBridge = false;

    /**
     * Records from the "pictures" extra; when set, index i matches mediaItems index i, which the
     * JS-bridge checks in downloadOriginal and eh rely on.
     */
    private ArrayList<Picture> pictures;

    /**
     * Combined with StoragePaths.IMAGE_CACHE_DIR in showImageMenu to form the expected cache path
     * of the current image.
     */
    c fileNameGenerator = new d();

    /**
     * Needs mediaItems, the intent flags and currentIndex already set by onCreate. Later blocks
     * override earlier visibility choices, so the readOnly check at the end hides the menu button
     * whatever the other flags say.
     */
    private void setupViews() {
        galleryView = (KDGalleryView) findViewById(R.id.gallery);
        if (fromUserInfo) {
            galleryView.getMulti_images_frame_root().setBackgroundColor(getResources().getColor(R.color.full_black));
        }

        // fts opens the action menu (see onClick) and is labelled "more".
        galleryView.fts.setText(this.getString(R.string.more));
        galleryView.fts.setTextColor(getResources().getColor(R.color.fc6));
        galleryView.fts.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs6));
        galleryView.fts.setBackgroundResource(R.drawable.pic_frame_background);

        /* 查看原图 */
        galleryView.ftr.setText(this.getString(R.string.see_original_picture));
        galleryView.ftr.setTextColor(getResources().getColor(R.color.fc6));
        galleryView.ftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs6));
        galleryView.ftr.setBackgroundResource(R.drawable.pic_frame_background);

        /*索引*/
        galleryView.ftq.setTextColor(getResources().getColor(R.color.fc6));
        galleryView.ftq.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_fs6));
        galleryView.ftq.setBackgroundResource(R.drawable.pic_frame_background);

        galleryView.fts.setOnClickListener(this);
        galleryView.ftr.setOnClickListener(this);
        galleryView.ftt.setOnClickListener(this);
        galleryView.a(ImageLoader.getDefaultLoader());
        galleryView.setOnItemChangeListener(this);
        if (!showButtons) {
            galleryView.fts.setVisibility(View.GONE);
            galleryView.ftr.setVisibility(View.GONE);
        }
        if (!showIndex) {
            galleryView.ftq.setVisibility(View.GONE);
        }

        // Original-button mode: turns each item into server-backed info. The ImageInfo from tag 1
        // is reused when onCreate stored one; otherwise one is built from the item's thumbnail,
        // data and MIME type.
        if (showOriginalFromServer) {
            galleryView.fts.setVisibility(View.GONE);
            galleryView.ftr.setVisibility(View.VISIBLE);

            imageInfos = new ArrayList<>();
            for (int i = 0; i < mediaItems.size(); i++) {
                ImageItem item = (ImageItem) mediaItems.get(i);
                ImageInfo imageInfo = new ImageInfo();
                if (item.getTag(1) != null) {
                    imageInfo = (ImageInfo) item.getTag(1);
                } else {
                    imageInfo.mSmallUrl = item.getThumbnail();
                    imageInfo.mUrl = item.getData();
                    imageInfo.mContentType = item.getMimeType();
                }
                imageInfos.add(imageInfo);
            }

            for (int i = 0; i < mediaItems.size(); i++) {
                imageInfos.get(i).fromServer = 1;//1 means from server
                // The last path segment of the URL becomes the server id; for example "a/b/xyz"
                // gives idOnServer "xyz". URLs without a slash keep whatever id they had.
                if (!TextUtils.isEmpty(imageInfos.get(i).mUrl) && imageInfos.get(i).mUrl.contains("/")) {
                    String[] temp = imageInfos.get(i).mUrl.split("/");
                    imageInfos.get(i).idOnServer = temp[temp.length - 1];
                }
            }
        }
        if (showOriginal) {
            galleryView.fts.setVisibility(View.GONE);
            galleryView.ftr.setVisibility(View.VISIBLE);
        }

        // JS-bridge mode with buttons: rebuilds imageInfos as local-origin entries (fromServer -1)
        // and derives the GIF flag from the MIME type, so "image/gif" gives 1 and anything else 0.
        if (fromJsBridge && showButtons) {
            galleryView.fts.setVisibility(View.VISIBLE);

            imageInfos = new ArrayList<>();
            for (int i = 0; i < mediaItems.size(); i++) {
                ImageItem item = (ImageItem) mediaItems.get(i);
                ImageInfo imageInfo = new ImageInfo();
                if (item.getTag(1) != null) {
                    imageInfo = (ImageInfo) item.getTag(1);
                } else {
                    imageInfo.mSmallUrl = item.getThumbnail();
                    imageInfo.mUrl = item.getData();
                    imageInfo.mContentType = item.getMimeType();
                    imageInfo.mSize = item.getSize();
                }
                imageInfos.add(imageInfo);
            }

            for (int i = 0; i < mediaItems.size(); i++) {
                imageInfos.get(i).fromServer = -1;
				imageInfos.get(i).isGifType = "image/gif".equals(imageInfos.get(i).mContentType) ? 1 : 0;
            }
        }

        // ftt, which opens the group's chat files, appears only when a group id was passed.
        if (!TextUtils.isEmpty(groupId)) {
            galleryView.ftt.setVisibility(View.VISIBLE);
        }

        // The data is handed to the gallery before the current index is set, so the index refers
        // to the new list.
        galleryView.gT(mediaItems);
        galleryView.setCurrentIndex(currentIndex);

        if (readOnly) {
            galleryView.fts.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the chat file list for this group on tab position 2.
     */
    private void openChatFiles() {
        Intent intent = new Intent(this, ChatFilesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_groupid", groupId);
        bundle.putInt("tab_position", 2);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fetches the full-size image of the current page and shows progress on the ftr button. It
     * returns early when imageInfos is null, which happens in plain Picture mode.
     */
    private void downloadOriginal() {
        if (imageInfos == null) {
            return;
        }
        int index = galleryView.getCurrentItem();
        // Default URL built with fromServer 0 and sizes 0; server images replace it with the
        // "original" download URL, and JS-bridge pages with the Picture's original_pic.
        String url = ImageUrlBuilder.buildUrl(0, imageInfos.get(index).isGifType, publicId, imageInfos.get(index).idOnServer, 0, 0);
        if (imageInfos.get(galleryView.getCurrentItem()).fromServer == 1) {
            url = YzjRemoteUrlAssembler.getFileDownloadUrl(imageInfos.get(index).idOnServer, "original");
        } else if (fromJsBridge && pictures != null) {
            url = pictures.get(index).original_pic;
        }
        if (mediaItems != null) {
            // Storing the original URL as the item's data makes eh hide the original button for
            // this page in JS-bridge mode, since the data then equals original_pic.
            mediaItems.get(galleryView.getCurrentItem()).setData(url);
            ImageView imageView = ((KDUrlTouchImageView) galleryView.getCurrentView()).getImageView();
            // The page is captured before the asynchronous download, so completion updates the
            // page that started it even if the user has swiped away.
            final KDUrlTouchImageView page = (KDUrlTouchImageView) galleryView.getCurrentView();
            ImageLoader.download(MelvenixApplication.getContext(), url, new ImageLoader.DownloadCallback() {
                @Override
                public void onStart() {
                    MultiImagesFrameActivity.this.galleryView.ftr.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(long current, long total) {
                    // The divisor is the larger of total and current, so the value never exceeds
                    // 100; for example 512 of 2048 shows "25.0%", and a total below current shows
                    // "100.0%".
                    float per = current * 100.0F / (total >= current ? total : current);
                    MultiImagesFrameActivity.this.galleryView.ftr.setText(String.format("%.1f%%", per));
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onComplete(File file, com.bumptech.glide.request.transition.Transition<? super File> transition) {
                    page.setOriginalPath(file);
                }

                @Override
                public void onDone() {
                    MultiImagesFrameActivity.this.galleryView.ftr.setText(R.string.has_done);
                    // Keeps the finished label visible for 1000 ms before hiding the button.
                    MultiImagesFrameActivity.this.galleryView.ftr.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MultiImagesFrameActivity.this.galleryView.ftr.setVisibility(View.INVISIBLE);
                        }
                    }, 1000);
                }

            });
            galleryView.ftv.notifyDataSetChanged();
        }
    }

    /**
     * Builds the menu for the current page and shows it. Nothing happens when imageInfos is
     * missing or shorter than the page index, or when the image is marked isSecFile.
     */
    private void showImageMenu() {
        int currentIndex = galleryView.getCurrentItem();
        if (imageInfos != null && imageInfos.size() - 1 >= currentIndex) {
            if (imageInfos.get(currentIndex).isSecFile) {
                return;
            }
            if (actionSheetDialog == null) {
                actionSheetDialog = new ActionSheetDialog(MultiImagesFrameActivity.this);
            }
            menuEntries = new ArrayList<>();
            // The two entries that act on server messages are offered only for server images, and
            // the second one only when showColleagueButton is set.
            if (1 == imageInfos.get(currentIndex).fromServer) {
                menuEntries.add(menuItemMap.get(R.string.titlebar_popupwinodw_item_zf));
                if (showColleagueButton) {
                    menuEntries.add(menuItemMap.get(R.string.titlebar_popupwinodw_item_sc));
                }
            }
           /*下载文件路径*/
            String filePath = StoragePaths.IMAGE_CACHE_DIR + fileNameGenerator.az(imageInfos.get(currentIndex).mUrl);
            File file = new File(filePath);
            if (!file.exists()) {
                // When no file exists at the cache path, a second lookup is tried; a non-null
                // existing result enables the QR code scan.
                file = ru.truba.touchgallery.integration.b.at(this, imageInfos.get(currentIndex).mUrl);
            }
            if (!readOnly) {
                menuEntries.add(menuItemMap.get(R.string.save_to_local));
            }
            menuEntries.add(menuItemMap.get(R.string.btn_dialog_cancel));

            // Cancel is always added last, so a size of 1 means a non-server image in read-only
            // mode, and no dialog is shown.
            if (menuEntries.size() <= 1) { //只有【取消】一项时，不显示弹窗
                return;
            }

            // Without a local file the menu opens directly; with one, scanFileCode opens it and
            // then scans the file for a QR code.
            if (file == null || !file.exists()) {
                showMenuDialog(currentIndex);
            } else {
                scanFileCode(file.getAbsolutePath(), currentIndex);
            }
        }
    }

    /**
     * Shows the menu first, so the user is not kept waiting on the scan, then scans the file at
     * localPath. A failure or a null result falls back to scanPrimaryImage on the displayed
     * bitmap.
     */
    private void scanFileCode(String localPath, final int pageIndex) {
        showMenuDialog(pageIndex);
        ScanCallback callback = new ScanCallback() {
            private boolean isCallback = false;

            @Override
            public void onRescan() {
                Logger.d("MultiImagesFrameActivity", "onRescanCode");
            }

            @Override
            public void onFail(String errorMsg) {
                Logger.d("MultiImagesFrameActivity", "onResultFail" + errorMsg);
                scanPrimaryImage(pageIndex);
            }

            @Override
            public void onSuccess(int codeType, Object codeObj) {
                Logger.d("MultiImagesFrameActivity", "onResultSuccess" + codeObj);
                // The menu is refreshed only if the user is still on the scanned page, so a late
                // result cannot add a QR code entry to another image's menu.
                if (galleryView.getCurrentItem() == pageIndex) {
                    refreshMenu(pageIndex, codeObj);
                }
                if (codeObj == null) {
                    scanPrimaryImage(pageIndex);
                }
            }
        };
        QrCodeScanner.createForPath(localPath).setCallback(callback).execute();
    }

    /**
     * Opens with default flags: not from a colleague and, through the chain below, with the
     * colleague button shown.
     */
    public static void start(Activity context, String _publicId,
                             ArrayList<ImageInfo> _imageInfos, int currentIndex) {
        MultiImagesFrameActivity.start(context, _publicId, _imageInfos, currentIndex, false);
    }

    public static void start(Activity context, String _publicId,
                             ArrayList<ImageInfo> _imageInfos, int position,
                             boolean isFromCollegue) {

        start(context, _publicId, _imageInfos, position, isFromCollegue, true);
    }

    /**
     * Does not set "show_colleague_btn", so onCreate's default of true applies.
     */
    public static void start(Activity context, String _publicId,
                             ArrayList<ImageInfo> _imageInfos, int position,
                             boolean isFromCollegue, String groupId) {

        Intent intent = new Intent();
        intent.setClass(context, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", _publicId);
        intent.putExtra("extra_imageinfo_list", _imageInfos);
        intent.putExtra("extra_forward_isfromcolleague", isFromCollegue);
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("intent_group_id", groupId);
        }
        intent.putExtra("click_positon", position);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    public static void start(Activity context, String _publicId,
                             ArrayList<ImageInfo> _imageInfos, int position,
                             boolean isFromCollegue, String groupId, boolean showColleagueBtn) {

        Intent intent = new Intent();
        intent.setClass(context, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", _publicId);
        intent.putExtra("extra_imageinfo_list", _imageInfos);
        intent.putExtra("extra_forward_isfromcolleague", isFromCollegue);
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("intent_group_id", groupId);
        }
        intent.putExtra("show_colleague_btn", showColleagueBtn);
        intent.putExtra("click_positon", position);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    public static void start(Activity context, String _publicId,
                             ArrayList<ImageInfo> _imageInfos, int position,
                             boolean isFromCollegue, boolean showColleagueBtn) {

        Intent intent = new Intent();
        intent.setClass(context, MultiImagesFrameActivity.class);

        intent.putExtra("extra_publicId", _publicId);
        intent.putExtra("extra_imageinfo_list", _imageInfos);
        intent.putExtra("extra_forward_isfromcolleague", isFromCollegue);
        intent.putExtra("show_colleague_btn", showColleagueBtn);
        intent.putExtra("click_positon", position);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * Opens one image from a URL in original-button mode: setupViews turns the Picture into
     * server-backed info whose id is the URL's last path segment. It does nothing for an empty
     * URL.
     */
    public static void startSinglePictureWithOriginal(Activity context, String originalPic, boolean showOriginalBtn) {
        if (TextUtils.isEmpty(originalPic)) return;
        Picture picture = new Picture();
        picture.original_pic = originalPic;
        picture.contentType = "image/jpg";
        ArrayList<Picture> pictures = new ArrayList<>(1);
        pictures.add(picture);
        Intent intent = new Intent(context, MultiImagesFrameActivity.class);
        intent.putExtra("click_positon", 0);
        intent.putExtra("pictures", pictures);

        intent.putExtra("extra_buttons", false);
        intent.putExtra("extra_index", false);
        intent.putExtra("extra_ori_btn", showOriginalBtn);
        context.startActivity(intent);
    }

    /**
     * Opens server images with the menu button and index hidden, and "show_original" keeps the
     * original button visible on every page.
     */
    public static void startShowingOriginal(Context context, String _publicId,
                                            ArrayList<ImageInfo> _imageInfos, int position) {

        Intent intent = new Intent();
        intent.setClass(context, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", _publicId);
        intent.putExtra("extra_imageinfo_list", _imageInfos);
        intent.putExtra("extra_forward_isfromcolleague", false);
        intent.putExtra("extra_buttons", false);
        intent.putExtra("show_colleague_btn", false);
        intent.putExtra("click_positon", position);
        intent.putExtra("show_original", true);
        context.startActivity(intent);
    }

    /**
     * Opens one image by URL with no buttons or index; an empty URL is ignored.
     */
    public static void startSinglePicture(Activity context, String originalPic) {
        if (TextUtils.isEmpty(originalPic)) return;
        Picture picture = new Picture();
        picture.original_pic = originalPic;
        picture.contentType = "image/jpg";
        ArrayList<Picture> pictures = new ArrayList<>(1);
        pictures.add(picture);
        Intent intent = new Intent(context, MultiImagesFrameActivity.class);
        intent.putExtra("click_positon", 0);
        intent.putExtra("pictures", pictures);

        intent.putExtra("extra_buttons", false);
        intent.putExtra("extra_index", false);
        context.startActivity(intent);
    }


    /**
     * Each bottom button maps to one action: the menu, the original download or the chat files.
     */
    @Override
    public void onClick(View sender) {
        if (sender == galleryView.fts) {
            showImageMenu();
        } else if (sender == galleryView.ftr) {
            downloadOriginal();
        } else if (sender == galleryView.ftt) {
            openChatFiles();
        }
    }

    /**
     * The window features are requested before super.onCreate and setContentView, because Android
     * rejects requestWindowFeature once content has been set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiimage);
        currentIndex = getIntent().getIntExtra("click_positon", -1);
        fromUserInfo = getIntent().getBooleanExtra("intent_is_from_userinfo", false);
        fromJsBridge = getIntent().getBooleanExtra("extra_from_js_bridge", false);
        groupId = getIntent().getStringExtra("intent_group_id");
        showColleagueButton = getIntent().getBooleanExtra("show_colleague_btn", true);
        pictures = (ArrayList<Picture>) getIntent().getSerializableExtra("pictures");
        // The Picture path is used only when the list is non-empty and has a non-null entry at the
        // start index; otherwise the ImageInfo extras are used, and the screen closes when they
        // are empty.
        if (pictures == null || pictures.isEmpty() || pictures.size() <= currentIndex || pictures.get(currentIndex) == null) {
            publicId = getIntent().getStringExtra("extra_publicId");
            imageInfos = (ArrayList<ImageInfo>) getIntent()
                    .getSerializableExtra("extra_imageinfo_list");
            if (imageInfos == null || imageInfos.size() <= 0) {
                finish();
                return;
            }
            mediaItems = new ArrayList<MediaItem>();
            for (ImageInfo imageInfo : imageInfos) {
                // The MIME type is taken from the GIF flag alone, so any non-GIF becomes
                // "image/png".
                imageInfo.mContentType = imageInfo.isGifType == 1 ? "image/gif" : "image/png";
                int isGif = imageInfo.isGifType;
                String url = "";
                // When the image is already cached, the URL is built with the GIF flag forced to
                // 1; otherwise the record's own flag is used. Both URLs are sized to the display.
                if (ImageUrlBuilder.isCached(publicId, imageInfo.idOnServer, imageInfo.fromServer , imageInfo.isGifType)) {
                    isGif = 1;
                    url = ImageUrlBuilder.buildUrl(imageInfo.fromServer, isGif, publicId, imageInfo.idOnServer, ImageController.displaySize.x, ImageController.displaySize.y);
                } else {
                    url = ImageUrlBuilder.buildUrl(imageInfo.fromServer, imageInfo.isGifType, publicId, imageInfo.idOnServer, ImageController.displaySize.x, ImageController.displaySize.y);
                }
                imageInfo.mUrl = url;
                imageInfo.mSmallUrl = YzjRemoteUrlAssembler.getFileDownloadUrl(imageInfo.idOnServer, "w280");

                ImageItem item = new ImageItem();
                item.setTag(1, imageInfo);
                // A non-empty local path is used for both the thumbnail and the data, so such
                // images load from disk, and eh hides both buttons on those pages.
                if (!TextUtils.isEmpty(imageInfo.localPath)) {
                    item.setThumbnail(imageInfo.localPath);
                    item.setData(imageInfo.localPath);
                } else {
                    item.setThumbnail(imageInfo.mSmallUrl);
                    item.setData(!TextUtils.isEmpty(imageInfo.mUrl) ? imageInfo.mUrl : imageInfo.mSmallUrl);
                }
                item.setMimeType(imageInfo.mContentType);
                // Every server item carries the session's open token as a request header for
                // loading.
                item.addHead("openToken", EmpSession.getInstance().getOpenToken());
                mediaItems.add(item);
            }
        } else {
            mediaItems = new ArrayList<MediaItem>();
            for (Picture picture : pictures) {
                ImageItem item = new ImageItem();
                item.setSize(picture.size_pic);
                item.setDisplayName(picture.fileName);
                item.setData(TextUtils.isEmpty(picture.thumbnail_pic) ? picture.original_pic : picture.thumbnail_pic);
                item.setThumbnail(picture.thumbnail_pic);
                item.setMimeType(picture.contentType);
                mediaItems.add(item);
            }
        }

        /*获取底部是否显示*/
        showButtons = getIntent().getBooleanExtra("extra_buttons", true);
        showIndex = getIntent().getBooleanExtra("extra_index", true);
        forwardFromColleague = getIntent().getBooleanExtra("extra_forward_isfromcolleague", false);

        showOriginalFromServer = getIntent().getBooleanExtra("extra_ori_btn", false);
        showOriginal = getIntent().getBooleanExtra("show_original", false);
        readOnly = getIntent().getBooleanExtra("extra_read_only", false);
        setupViews();
        // Registered only after setup; an early finish above returns before this line.
        EventBusHelper.register(withdrawSubscriber);

        // The first pair value fixes menu order: the two message entries first, then save, QR code
        // and cancel last, whatever order they are added in.
        menuItemMap.put(R.string.titlebar_popupwinodw_item_zf, new Pair<Integer, Integer>(0, R.string.titlebar_popupwinodw_item_zf));
        menuItemMap.put(R.string.titlebar_popupwinodw_item_sc, new Pair<Integer, Integer>(1, R.string.titlebar_popupwinodw_item_sc));
        if (!readOnly) {
            menuItemMap.put(R.string.save_to_local, new Pair<Integer, Integer>(2, R.string.save_to_local));
        }
        menuItemMap.put(R.string.btn_dialog_qrcode, new Pair<Integer, Integer>(3, R.string.btn_dialog_qrcode));
        menuItemMap.put(R.string.btn_dialog_cancel, new Pair<Integer, Integer>(4, R.string.btn_dialog_cancel));
    }

    /**
     * Sets the buttons for the newly shown page at the given index. The blocks run in order and
     * each may override the one before, so the showButtons, original-mode and JS-bridge rules take
     * precedence over the per-image checks.
     */
    @Override
    public void eh(int currentIndex) {
        this.currentIndex = currentIndex;
        galleryView.ftr.setVisibility(View.GONE);
        if (imageInfos != null) {
            if (!TextUtils.isEmpty(imageInfos.get(currentIndex).localPath)) {
                galleryView.ftr.setVisibility(View.GONE);
                galleryView.fts.setVisibility(View.GONE);
                return;
            }
            // An uncached image with a non-negative size gets the original button; the size is
            // added to the label only when it is positive.
            if (!ImageUrlBuilder.isCached(publicId, imageInfos.get(currentIndex).idOnServer, imageInfos.get(currentIndex).fromServer, imageInfos.get(currentIndex).isGifType) && imageInfos.get(currentIndex).mSize >= 0) {
                String size = getString(R.string.see_original_pic_im);
                if (imageInfos.get(currentIndex).mSize > 0) {
                    size = size + "(" + StringUtils.formatFileSize(String.valueOf(imageInfos.get(currentIndex).mSize)) + ")";
                }
                galleryView.ftr.setText(size);
                galleryView.ftr.setVisibility(View.VISIBLE);
            }
            if (imageInfos.get(currentIndex).isSecFile) {
                galleryView.fts.setVisibility(View.GONE);
            } else if (!readOnly) {
                galleryView.fts.setVisibility(View.VISIBLE);
            }

        }

        if (!showButtons) {
            galleryView.fts.setVisibility(View.GONE);
            galleryView.ftr.setVisibility(View.GONE);
        }

        if (showOriginalFromServer || showOriginal) {
            galleryView.fts.setVisibility(View.GONE);
            galleryView.ftr.setVisibility(View.VISIBLE);
        }

        if (fromJsBridge && showButtons) {
            if (!readOnly) {
                galleryView.fts.setVisibility(View.VISIBLE);
            }
        }

        // In JS-bridge mode the original button stays visible until the item's data equals the
        // original URL, which downloadOriginal sets.
        if (fromJsBridge && imageInfos != null && pictures != null) {
            if (!mediaItems.get(currentIndex).getData().equals(pictures.get(currentIndex).original_pic)) {
                String size = getString(R.string.see_original_pic_im);
                if (imageInfos.get(currentIndex).mSize > 0) {
                    size = size + "(" + StringUtils.formatFileSize(String.valueOf(imageInfos.get(currentIndex).mSize)) + ")";
                }
                galleryView.ftr.setText(size);
                galleryView.ftr.setVisibility(View.VISIBLE);
            } else {
                galleryView.ftr.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens the same menu as the "more" button.
     */
    @Override
    public void ei(int position) {
        showImageMenu();
    }

    /**
     * Sends the image as a file by its server id, with a .gif name and extension when the GIF flag
     * is 1 and .jpg otherwise. Sharing is allowed only when not opened from a colleague.
     */
    private void forwardPicture(int position) {

        KdFileInfo file = new KdFileInfo();
        file.setFileName(getString(R.string.forward_picture) + ".jpg");
        file.setFileExt("jpg");
        if (imageInfos.get(position).isGifType == 1) {
            file.setFileName(getString(R.string.forward_picture) + ".gif");
            file.setFileExt("gif");
        }
        file.setFileLength(imageInfos.get(position).mSize);

        file.setFileId(imageInfos.get(position).idOnServer);

        AlertPolicy.sendFile(this, file, !forwardFromColleague, false);

    }

    /**
     * Second QR attempt on the bitmap currently shown. Out-of-memory and illegal-argument errors
     * while fetching it are swallowed, and no scan runs without a bitmap.
     */
    private void scanPrimaryImage(final int pageIndex) {
        Bitmap bitmap = null;
        if (galleryView != null) {
            try {
                bitmap = galleryView.getPrimaryImage();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            ScanCallback callback = new ScanCallback() {
                @Override
                public void onRescan() {
                }

                @Override
                public void onFail(String errorMsg) {
                }

                @Override
                public void onSuccess(int codeType, Object codeObj) {
                    if (pageIndex == galleryView.getCurrentItem()) {
                        refreshMenu(pageIndex, codeObj);
                    }
                }
            };
            QrCodeScanner.createForBitmap(bitmap, callback).execute();
        }

    }

    /**
     * Sorts the entries by their order value, maps them to resource ids and shows them. A
     * selection is dispatched by that resource id and always acts on multiImagePos, the page the
     * menu was opened for.
     */
    private void showMenuDialog(final int multiImagePos) {
        Collections.sort(menuEntries, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs) {
                return lhs.first - rhs.first;
            }
        });
        List<Integer> items = new ArrayList<>(5);
        for (Pair<Integer, Integer> entry : menuEntries) {
            items.add(entry.second);
        }

        actionSheetDialog.show(items, new ActionSheetDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int itemId) {
                actionSheetDialog.dismiss();
                switch (itemId) {
                    case R.string.titlebar_popupwinodw_item_sc:
                        // Without a message id, a type-8 message is built from the image's file
                        // metadata and collected; with one, the existing message is forwarded, to
                        // its group when it has a group id.
                        if (imageInfos.get(multiImagePos).getMsgId() == null) {
                            RecMessageItem item = new RecMessageItem();
                            item.msgType = 8;
                            item.content = ChatMessageConstants.FILE_NORMAL_CONTENT;
                            if (!TextUtils.isEmpty(imageInfos.get(multiImagePos).fileName)) {
                                item.content += ":" + imageInfos.get(multiImagePos).fileName;
                            }

                            try {
                                JSONObject object = new JSONObject();
                                object.put("isEncrypted", imageInfos.get(multiImagePos).isEncrypted + "");
                                object.put("file_id", imageInfos.get(multiImagePos).fileId);
                                object.put("name", imageInfos.get(multiImagePos).fileName);
                                object.put("uploadDate", imageInfos.get(multiImagePos).time);
                                object.put("ext", imageInfos.get(multiImagePos).ext);
                                object.put("size", imageInfos.get(multiImagePos).mSize + "");

                                // The file type code is 1 for image extensions, 3 for "mp4" and 0
                                // otherwise.
                                if (ImageUitls.isImage(imageInfos.get(multiImagePos).ext)) {
                                    object.put("ftype", 1);
                                } else if (TextUtils.equals("mp4", imageInfos.get(multiImagePos).ext)) {
                                    object.put("ftype", 3);

                                } else {
                                    object.put("ftype", 0);

                                }
                                item.paramJson = object.toString();
                                ImMessageHelper.collectMessage(MultiImagesFrameActivity.this, item, Me.get().id, Me.get().name, null);
                            } catch (Exception e) {
                                ToastUtils.show(MultiImagesFrameActivity.this, getString(R.string.file_collection_failed));
                            }


                        } else {
                            String groupId = imageInfos.get(multiImagePos).getGroupId();
                            if (TextUtils.isEmpty(groupId)) {
                                RecMessageItem item = new RecMessageItem();
                                item.msgId = imageInfos.get(multiImagePos).getMsgId();
                                ImMessageHelper.forwardMessage(MultiImagesFrameActivity.this, item, null);
                            } else {
                                ImMessageHelper.forwardToGroup(MultiImagesFrameActivity.this, imageInfos.get(multiImagePos).getGroupId(), imageInfos.get(multiImagePos).getMsgId());
                            }
                        }
                        break;
                    case R.string.titlebar_popupwinodw_item_zf:
                        forwardPicture(multiImagePos);
                        break;
                    case R.string.save_to_local:
                        galleryView.bho();
                        break;
                    case R.string.btn_dialog_qrcode:
                        // Acts only when a scan stored non-blank text.
                        if (!StringUtils.isBlank(qrCodeText)) {
                            parseQrCode(qrCodeText);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Only failure is handled here, with an error toast; the success callback does nothing in this
     * class.
     */
    private void parseQrCode(String qrCode) {
        QrCodeScanner.createForText(this, qrCode).setCallback(new ScanCallback() {
            @Override
            public void onRescan() {
            }

            @Override
            public void onFail(final String errorMsg) {
                ToastUtils.show(MultiImagesFrameActivity.this, getString(R.string.qr_code_parse_error));
            }

            @Override
            public void onSuccess(int codeType, final Object codeObj) {
            }
        }).execute();
    }


    /**
     * A non-null result rebuilds the entries with the QR code entry, order 3, placed before
     * cancel, and keeps the code's text; a null result leaves the entries as they were. The dialog
     * is updated only while it is showing.
     */
    private void refreshMenu(int multiImagePos, Object codeObj) {

        if (codeObj != null) {
            menuEntries.clear();
            if (1 == imageInfos.get(multiImagePos).fromServer) {
                menuEntries.add(menuItemMap.get(R.string.titlebar_popupwinodw_item_zf));
                if (showColleagueButton) {
                    menuEntries.add(menuItemMap.get(R.string.titlebar_popupwinodw_item_sc));
                }
            }
            if (!readOnly) {
                menuEntries.add(menuItemMap.get(R.string.save_to_local));
            }
            menuEntries.add(menuItemMap.get(R.string.btn_dialog_qrcode));
            // codeObj is assumed to be a QrCodeResult, as the scanner callbacks above deliver it.
            qrCodeText = ((QrCodeResult) codeObj).getText();
            menuEntries.add(menuItemMap.get(R.string.btn_dialog_cancel));
        }

        Collections.sort(menuEntries, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs) {
                return lhs.first - rhs.first;
            }
        });
        List<Integer> items = new ArrayList<>(5);
        for (Pair<Integer, Integer> entry : menuEntries) {
            items.add(entry.second);
        }
        if (actionSheetDialog.isShowing()) {
            actionSheetDialog.update(items, null);
        }
    }

    /**
     * Otto subscriber for withdrawn messages, matched on the ImageInfo stored in each item's tag
     * 1.
     */
    private class WithdrawMsgSubscriber {

        @Subscribe
        public void onWithdrawMsgChanged(final WithdrawEvent withdrawEvent) {
            try {
                // Ignores events once the activity is finishing, and any event whose payload is
                // not an EventMsgEntity.
                if (isFinishing()) return;
                if (withdrawEvent == null || withdrawEvent.getMessage() == null || !(withdrawEvent.getMessage() instanceof EventMsgEntity)) {
                    return;
                }
                List<MediaItem> datas = galleryView.getData();
                EventMsgEntity msg = new EventMsgEntity(withdrawEvent.getMessage());
                if (datas == null || datas.size() <= currentIndex) return;
                MediaItem mediaItem = datas.get(currentIndex);
                if (mediaItem == null) return;
                ImageInfo imageInfo = (ImageInfo) mediaItem.getTag(1);
                if (imageInfo == null) return;
                // If the withdrawn message is the current image, a confirm dialog closes the
                // screen, and the list is left unchanged.
                if (TextUtils.equals(imageInfo.msgId, msg.withdrawMsgId)) {
                    DialogUtils.showConfirm(MultiImagesFrameActivity.this, getString(R.string.tip), getString(R.string.message_has_withdraw), null, null, getString(R.string.sure), new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View dialogView) {
                            finish();
                        }
                    }, false, false);
                    return;
                }
                // Finds the first item whose tag matches the withdrawn id, skipping items without
                // a tag; reaching the end means no match and nothing changes.
                int index = 0;
                for (MediaItem item : datas) {
                    ImageInfo info = (ImageInfo) item.getTag(1);
                    if (info == null) {
                        continue;
                    }
                    if (TextUtils.equals(info.msgId, msg.withdrawMsgId)) {
                        break;
                    }
                    index++;
                }
                if (index == datas.size()) return;
                datas.remove(index);
                imageInfos.remove(index);
                // Keeps the same image on screen after removal; for example, with four items,
                // withdrawing index 1 while on index 3 leaves the user on index 2 of three.
                if (currentIndex >= index) currentIndex -= 1;
                galleryView.t(datas, currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The exit animation is set after super.finish; pages opened from user info slide out with the
     * head_out animation instead of to the right.
     */
    @Override
    public void finish() {
        super.finish();
        int enterAnim = R.anim.hold;
        int exitAnim = R.anim.activity_out_to_right;
        if (fromUserInfo) {
            enterAnim = -1;
            exitAnim = R.anim.head_out;
        }

        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Cancels the request for destroyRequestId before teardown and unregisters the withdraw
     * subscriber registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        NetworkHelper.getInstance().getClient().cancel(destroyRequestId, true);

        super.onDestroy();

        EventBusHelper.unregister(withdrawSubscriber);
    }

    /**
     * Cancels the request held in pauseRequestId on every pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NetworkHelper.getInstance().getClient().cancel(pauseRequestId, true);
    }

    /**
     * Created when the activity is constructed, so onCreate can register it and onDestroy can
     * unregister the same instance.
     */
    private WithdrawMsgSubscriber withdrawSubscriber = new WithdrawMsgSubscriber();


}
