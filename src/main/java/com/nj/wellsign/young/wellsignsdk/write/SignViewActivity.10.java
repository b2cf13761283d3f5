package com.nj.wellsign.young.wellsignsdk.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.ImageItem2;
import com.nj.wellsign.young.quill.InkStroke;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.PickArea;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.TextItem;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.util.FileUtils2;
import com.nj.wellsign.young.wellsignsdk.util.LoadingDialog;
import com.nj.wellsign.young.wellsignsdk.util.PreferenceUtil;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.adapter.ThumbnailAdapter;
import com.nj.wellsign.young.wellsignsdk.bean.ResultJson;
import com.nj.wellsign.young.wellsignsdk.bean.SignUser;
import com.nj.wellsign.young.wellsignsdk.bean.ThumbnailInfo;
import com.nj.wellsign.young.wellsignsdk.callback.TextCallback;
import com.nj.wellsign.young.wellsignsdk.entrance.BrushOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.SignCallBack;
import com.nj.wellsign.young.wellsignsdk.view.PasswordDialog;
import com.nj.wellsign.young.http.HttpUtil;
import com.nj.wellsign.young.http.callback.FileDownloadCallback;
import com.nj.wellsign.young.http.callback.JsonCallback;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 签字
 */
public abstract class SignViewActivity extends AppCompatActivity implements View.OnLayoutChangeListener, HandWriterListener, PdfViewListener {

  /**
   * 从父容器获得的信息及视图
   */
  private Context context;
  private Handler handler, handler2;
  private Runnable hideRunnable;
  private RelativeLayout rootLayout;
  /**
   * 设置数据
   */
  private int modeFlag = 1;
  /**
   * PDF阅读器组件
   */
  private PdfManager pageManager;
  private HandWriterView handWriterView;
  private PDFDocument pdfDocument;
  private PageManager annotationManager = null;
  /**
   * Indexed by penPosition. The eight entries match pen sizes 1 to 8 in setHQPenSize.
   */
  private float[] penWidths = {3.0f, 6.0f, 10.0f, 15.0f, 20.0f, 25.0f, 30.0f, 35.0f};
  /**
   * Holds 45 until setHQTextOption replaces it with a converted size.
   */
  private int defaultTextSize = 45;
  private int penPosition = 0;
  private int pageWidth, pageHeight;

  @Override
  public void onParsePDFBitmap(int bitmapWidth, int bitmapHeight, float scale, boolean finish) {
    // A recycled Bitmap cannot be drawn, so the page is rebuilt at offset 0,0 and scale 1 when its
    // zoom icon has been recycled.
    if (annotationManager.getCurrentPage().getBackground() != null && annotationManager.getCurrentPage().getBackground().getZoomIcon() != null && annotationManager.getCurrentPage().getBackground().getZoomIcon().isRecycled()) {
      renderPage(annotationManager.getCurrentPage(), 0, 0, 1, true, false, false, handWriterView);
    }
    // Scale at or below 1 only resets a page that has been moved. Larger scales re-render at the
    // parsed bitmap size, passing finish through.
    if (scale <= 1) {//当页面不进行缩放的时候，则进行页面的初始化
      if (annotationManager.getCurrentPage().viewTransform.offsetX != 0 || annotationManager.getCurrentPage().viewTransform.offsetX != 0) {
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
  public void onPickAreaListener(PickArea nPickArea) {

  }

  @Override
  public void onPickImageListener(ImageItem2 nImage) {

  }

  @Override
  public void onShowImageViewListener(ImageItem2 nImage) {
    // Icons are decoded only when one is missing. RGB_565 uses 2 bytes per pixel instead of 4 and
    // has no alpha channel.
    if (nImage.getZoomIcon() == null || nImage.getRotateIcon() == null) {
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inPreferredConfig = Bitmap.Config.RGB_565;
      o.inPurgeable = true;
      o.inInputShareable = true;
      nImage.setIcons(BitmapFactory.decodeStream(this.getResources().openRawResource(R.mipmap.icon_zoom), null, o),
              BitmapFactory.decodeStream(this.getResources().openRawResource(R.mipmap.icon_rotate), null, o));
    }
    showSignTipDialog(nImage);
  }

  @Override
  public void onShowTextViewListener(TextItem nItem) {
    // Same lazy icon decoding as for images, at 2 bytes per pixel.
    if (nItem.getZoomIcon() == null || nItem.getRotateIcon() == null) {
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inPreferredConfig = Bitmap.Config.RGB_565;
      o.inPurgeable = true;
      o.inInputShareable = true;
      nItem.setIcons(BitmapFactory.decodeStream(this.getResources().openRawResource(R.mipmap.icon_zoom), null, o),
              BitmapFactory.decodeStream(this.getResources().openRawResource(R.mipmap.icon_rotate), null, o));
    }
    showTextMenu(nItem);
  }

  @Override
  public boolean onPrePage(float scale) {
    // The scale argument is ignored, and the previous-page request is always reported as handled.
    turnPage(false);
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // rootLayout must exist before the first onResume, since the layout listener is added here on
    // every resume.
    rootLayout.addOnLayoutChangeListener(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // restoreState runs on every start, including a return from the background.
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
    // An element on a page other than the one in handWriterView first drops that page from
    // annotationManager. The element is removed from the view in both cases.
    if (page != handWriterView.getPage()) {
      annotationManager.removePage(page);
    }
    handWriterView.removeElement(item);
  }

  @Override
  public void remove(QuillPage page, LinkedList<InkStroke> strokes) {
    // Same page rule as element removal, applied to a list of strokes.
    if (page != handWriterView.getPage()) {
      annotationManager.removePage(page);
    }
    handWriterView.removeStrokes(strokes);
  }

  //************************************************************************************************

  private ImageView penIcon, clearAllIcon, eraserIcon;
  private LinearLayout listContainer, penWidthLayout;
  private String cacheKey;
  private int fileType;//密码错误后重新获取密码框的标识
  private TextView fileNameText;
  private ForegroundColorSpan highlightSpan;

  //================================================================================================

  private LinearLayout noteLayoutB;
  private List<ThumbnailInfo> thumbnailInfos = new ArrayList<>();
  private ThumbnailAdapter thumbnailAdapter;

  protected boolean noteMode; //是否是笔记模式

  private String filePath2;
  private boolean isHQReady;
  private String oemKey;
  private String licenseId;
  private SignCallBack signCallBack;
  private SignUser signUser;
  private View popupAnchor;
  private String uploadFileName;
  private String uploadUrl;
  private Map<Integer, String> pageTextMapA;
  private Map<Integer, String> pageLabels;
  /**
   * pageTextMapA is filled by setHQStrokeInfo, pageLabels by setHQTextInfo, and lineJsonByPage by
   * setHQSignInfo.
   */
  private Map<Integer, String> lineJsonByPage;

  private boolean textEditing;
  private int fontSizeBase;

  private int displayWidth, displayHeight;

  //================================================================================================

  /**
   * 打开HQ文件使用
   *
   * @param hqFilePath 根据路径获取原文件
   * @param typescript 传入文件名称
   */
  protected void openHQFile(final String hqFilePath, String typescript) {
    if (!isHQReady) {
      return;
    }
    initSignDirectories();
    filePath2 = hqFilePath;
    if (noteMode) {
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
    initParam();
    applyScreenSize();

    // The PdfManager is created once and reused. If getInstance throws, the field stays null.
    if (pageManager == null) {
      try {
        pageManager = PdfManager.getInstance(this, licenseId, oemKey);
      } catch (PDFException e) {
        e.printStackTrace();
      }
    }
    pageManager.setDimensions(pageWidth, pageHeight);
    System.out.println("走加载PDF了");
    int number;
    // A non-empty AppPaths.filePassword is used instead of cacheKey. openDocument returns 0 when
    // opened, 1 when a password is needed, and anything else hides the root layout.
    if (StringUtils.isEmpty(AppPaths.filePassword)) {
      number = pageManager.openDocument(filePath2, cacheKey);
    } else {
      number = pageManager.openDocument(filePath2, AppPaths.filePassword);
    }
    if (number == 0) {//不需要密码
      // After the first successful open, cacheKey is copied into the static AppPaths.filePassword,
      // so later opens reuse it.
      if (StringUtils.isEmpty(AppPaths.filePassword)) {
        AppPaths.filePassword = cacheKey;
      }
      pdfDocument = pageManager.getDocument();
      // A page count of 0 only shows a toast. Loading continues into setupViews.
      if (pageManager.getPageCount() == 0) {//解析不出来文件的总页数
        Toast.makeText(context, "文件有损坏，打开失败", Toast.LENGTH_SHORT).show();
      }
      // Handler() binds to the current thread's Looper, so openHQFile must run on a Looper thread.
      handler = new Handler();
      loadSignInfosFromMetadata();
      setupViews();
    } else if (number == 1) {   //需要密码
      // fileType counts password prompts and is not reset here. From the second prompt on, the
      // hint is drawn in the error colour with the invalid-password text.
      fileType = fileType + 1;
      PasswordDialog passwordDialog = new PasswordDialog(context);
      int hintStyle = getResources().getColor(R.color.black);
      String hint;
      if (fileType > 1) {
        hintStyle = Color.parseColor("#ff3b30");
        hint = "密码无效";
      } else {
        hint = "请在下面输入密码";
      }
      passwordDialog.show("此文档受密码保护", getResources().getColor(R.color.black), hint, hintStyle, "取消",
              getResources().getColor(R.color.blue_ios), "确定", getResources().getColor(R.color.blue_ios),
              new TextCallback() {
                @Override
                public void onTextResult(String text) {
                  // Confirm re-enters through the three-argument overload, which stores the typed
                  // text in cacheKey before retrying. Cancel closes the activity.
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
    // cacheKey must be set before delegating, because openDocument reads it when no global
    // password is stored.
    this.cacheKey = passWord;
    openHQFile(hqFilePath, typescript);
  }

  protected void openHQFileUrl(final String fileUrl, String fileId, final String typescript, String userId, String userName, String userCompany, String userPhone) {
    if (!isHQReady) {
      return;
    }
    if (StringUtils.isEmpty(fileId)) {
      return;
    }
    if (StringUtils.isEmpty(fileUrl)) {
      return;
    }
    // Only URLs beginning with "http" pass. An empty fileId, userId or userName also ends the call
    // silently.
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
    // AppPaths.downloading is static. While it is set, the path saved under "haoqian_file_id_"
    // plus fileId is reused and nothing is downloaded. If no path was saved, the flag is cleared
    // and the method calls itself once, which then takes the download branch.
    if (AppPaths.downloading) {
      filePath2 = PreferenceUtil.getString2(context, "haoqian_file_id_" + uploadFileName);
      if (StringUtils.isEmpty(filePath2)) {
        AppPaths.downloading = false;
        openHQFileUrl(fileUrl, fileId, typescript, userId, userName, userCompany, userPhone);
      } else {
        openHQFile(filePath2, typescript);
      }
    } else {
      // The flag is set before the download starts and stays set after a verified download, so
      // later calls open the saved path. Every failure branch clears it so the next call downloads
      // again.
      AppPaths.downloading = true;
      LoadingDialog.show(context, "文件下载中");
      // The file is saved under the fixed download directory, named by fileId.
      FileDownloadCallback callback = new FileDownloadCallback("/storage/emulated/0/Download", uploadFileName) {
        @Override
        public void onDownloaded(File response) {
          // A null response falls back to the path saved by an earlier download of the same
          // fileId.
          if (response != null) {
            filePath2 = response.getAbsolutePath();
            PreferenceUtil.putString(context, "haoqian_file_id_" + uploadFileName, filePath2);
          } else {
            filePath2 = PreferenceUtil.getString2(context, "haoqian_file_id_" + uploadFileName);
          }

          // The server check runs 500 ms after the download callback. new Handler() binds to the
          // calling thread's Looper, so this callback must arrive on a Looper thread.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccess(String result) {
                  if (result == null) return;
                  ResultJson json = new Gson().fromJson(result, ResultJson.class);
                  // Code 0 means the server answered. Data is read as a string map, and its "md5"
                  // entry must match the local file's hash before the file is opened. A mismatch
                  // clears the download flag.
                  if (json.getCode() == 0) {
                    Map<String, String> map = new Gson().fromJson(json.getData().toString(),
                            new TypeToken<HashMap<String, String>>() {
                            }.getType());
                    if (map.get("md5").equals(FileUtils2.md5(filePath2))) {
                      LoadingDialog.dismiss();
                      openHQFile(filePath2, typescript);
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
    // The password is stored first, and then the download path runs unchanged.
    this.cacheKey = passWord;
    openHQFileUrl(fileUrl, fileId, typescript, userId, userName, userCompany, userPhone);
  }

  /**
   * @param view 弹出设置所依附的控件
   */
  protected void openHQScrawlSettingPanel(View view) {//打开涂鸦设置面板
    // A null view keeps the previous popup anchor.
    if (view != null) {
      popupAnchor = view;
    }
    clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
    eraserIcon.setImageResource(R.mipmap.icon_eraser_normal);
    penIcon.setImageResource(R.mipmap.icon_pen_selected);
    // The toolbox opens unless the fountain pen is already the active tool. In that case the pen
    // width popup opens instead.
    if (handWriterView.getToolType() != SignElement.ToolType.FOUNTAINPEN) {
      showSignToolbox();
    } else {
      showPenSettingPopup();
    }
    fontSizeBase = annotationManager.getCurrentIndex();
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
    // Returns null when the SDK is not ready or the PdfManager cannot be created. Keys are
    // "page_sign_" followed by the page number.
    if (!isHQReady) {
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
    Map<Integer, String> map = pageManager.readIndexedMetadata("page_sign_", wsData);
    return map;
  }

  /**
   * @param wsData 读取所有的笔迹
   */
  protected Map<Integer, String> readHQAllStrokeInfo(String wsData) {
    if (!isHQReady) {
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
    Map<Integer, String> map = pageManager.readIndexedMetadata("page_stroke_", wsData);
    return map;
  }

  /**
   * @param wsData 读取所有的文字标签
   */
  protected Map<Integer, String> readHQAllTextInfo(String wsData) {
    if (!isHQReady) {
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
    Map<Integer, String> map = pageManager.readIndexedMetadata("page_text_", wsData);
    return map;
  }

  /**
   * @param pageNum 要读取的页数
   * @param wsData  读取签章
   */
  protected String readHQSignInfoByPage(int pageNum, String wsData) {
    if (!isHQReady) {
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
    // The key is "page_sign_" plus pageNum, the same form readHQAllSignInfo indexes.
    String result = pageManager.readMetadata("page_sign_" + pageNum, wsData);
    return result;
  }

  /**
   * @param pageNum 要读取的页数
   * @param wsData  读取笔迹
   */
  protected String readHQStrokeInfoByPage(int pageNum, String wsData) {
    if (!isHQReady) {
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

    // The key is "page_stroke_" plus pageNum.
    return pageManager.readMetadata("page_stroke_" + pageNum, wsData);
  }

  /**
   * @param pageNum 要读取的页数
   * @param wsData  读取文字标签
   */
  protected String readHQTextInfoByPage(int pageNum, String wsData) {
    if (!isHQReady) {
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
    // The key is "page_text_" plus pageNum.
    String result = pageManager.readMetadata("page_text_" + pageNum, wsData);
    return result;
  }

  /**
   * 保存(重要)
   */
  protected void saveHQFile() {
    // The dialog is shown on the calling thread before saving moves to a worker thread. It is not
    // dismissed here.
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
    if (!isHQReady) {
      return;
    }
    AppPaths.fontPath = path;
  }

  /**
   * @param b 是否只支持手写笔书写
   */
  protected void setHQOnlyPenInput(boolean b) {
    if (!isHQReady) return;
    AppPaths.onlyPenInput = b;
  }

  protected void setHQPenColor(BrushOptions.BrushColor color) {
    // YELLOW maps to pen_orange_new. A null or unlisted colour leaves the pen colour unchanged.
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

  protected void setHQPenSize(int penSize) {
    float value;
    // Sizes 1 to 8 map to penWidths[penSize - 1], and anything else becomes 5. For example, 3
    // gives index 2 and width 10.0f, while 0 or 9 gives index 4 and width 20.0f.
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
    if (!isHQReady) {
      return;
    }
    lineJsonByPage = map;
  }

  /**
   * @param listSignInfo 签章容器
   */
  protected void setHQSignInfoView(LinearLayout listSignInfo) {
    listContainer = listSignInfo;
    setupBrushList();
  }

  /**
   * @param map 某页的所有笔迹
   */
  protected void setHQStrokeInfo(Map map) {
    if (!isHQReady) {
      return;
    }
    pageTextMapA = map;
  }

  /**
   * 设置文本标签数据
   *
   * @param map
   */
  protected void setHQTextInfo(Map map) {
    if (!isHQReady) {
      return;
    }
    this.pageLabels = map;
  }

  /**
   * @param fontSize  设置字体大小
   */
  protected void setHQTextOption(int fontSize, boolean isRefresh) {
    // fontSize is converted with DeviceUtils.toPx and replaces the default of 45. isRefresh is
    // stored in textEditing.
    this.defaultTextSize = DeviceUtils.toPx(context, fontSize);
    this.textEditing = isRefresh;
  }

  /**
   * @param noteLayout 页面缩略图容器控件
   */
  protected void setHQThumbnailInfoView(LinearLayout noteLayout) {
    this.noteLayoutB = noteLayout;
    // Thumbnails load only once pageManager exists, so this must come after a document has been
    // opened.
    if (pageManager == null) {
      return;
    }
    loadThumbnails();
    handler2 = new Handler();
    // 每3秒刷新一次缩略图的保存状态
    hideRunnable = new Runnable() {
      @Override
      public void run() {
        if (thumbnailInfos.size() > 0) {
          for (int i = 0; i < thumbnailInfos.size(); i++) {
            thumbnailInfos.get(i).setNewSave(annotationManager.isSaved(i));
          }
        }
        if (thumbnailAdapter != null) {
          thumbnailAdapter.notifyDataSetChanged();
        }
        handler2.postDelayed(this, 3000);
      }
    };
    handler2.post(hideRunnable);
  }

  /**
   * 显示签批意见
   */
  protected void showHQPDFSignInfo() {//显示签批意见
    if (!isHQReady) {
      return;
    }
    showSignPanel();
  }


  /**
   * 显示页面缩略图
   */
  protected void showHQPDFThumbnail() {
    if (!isHQReady) {
      return;
    }
    loadThumbnails();
  }

  protected void wsHQMethodRegSigner(String userId, String userName, String userCompany) {
    // This SignUser is built without a phone number.
    signUser = new SignUser(userId, userName, userCompany);
  }

  //==============================================================================================

}
