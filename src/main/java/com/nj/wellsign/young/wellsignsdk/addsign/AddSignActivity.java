/*
 * Lets the user draw a signature on a full-screen HandWriterView, then saves it both as a JSON
 * stroke file and as a cropped PNG. onCreate runs initData (page, caller's signature UUID, fixed
 * seekbar thumb layers) and then initViews (buttons, pen setup, refreshCanvas), in that order. The
 * add and remove callbacks switch the save button, clear button and mask on and off as content
 * appears or is cleared. Saving captures the window on the UI thread; a worker thread then writes
 * the files, copies the PNG to a cache file and posts the outcome to resultHandler, which sets the
 * result and finishes. Pen color and thickness index go to default SharedPreferences on save,
 * close and back, and are read again on the next start.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nj.wellsign.young.quill.Graphics;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.ImageFileNames;
import com.nj.wellsign.young.quill.ImageItem2;
import com.nj.wellsign.young.quill.InkStroke;
import com.nj.wellsign.young.quill.LineItem;
import com.nj.wellsign.young.quill.NoteInfo;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.PickArea;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.TextItem;
import com.nj.wellsign.young.quill.display.DisplaySetup;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.quill.data.store.QuillContext;
import com.nj.wellsign.young.quill.data.store.draw.DrawingUtil;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.BitmapUtils;
import com.nj.wellsign.young.wellsignsdk.util.ColorUtil;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.util.LoadingDialog;
import com.nj.wellsign.young.wellsignsdk.entrance.BrushOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSignActivity extends AppCompatActivity implements View.OnClickListener, HandWriterListener, PdfViewListener {
    private Context context;
    private HandWriterView handWriterView;
    /**
     * Holds the single QuillPage whose strokes are checked for emptiness and serialized on save;
     * created in initData.
     */
    private PageManager signDocument;
    private UUID documentUuid;
    /**
     * Parsed from the caller's "extra_uuid" extra, echoed back in every result intent and used to
     * name the cache copy of the PNG.
     */
    private UUID signUuid;
    private TextView clearTextView;
    private ImageView closeButton;
    private ImageView saveButton;
    private ImageView blackPenButton;
    private ImageView redPenButton;
    private ImageView bluePenButton;
    private ImageView penThicknessButton;

    private NoteInfo drawSession;
    private Handler mainHandler;
    /**
     * Values of Message.what that resultHandler reacts to; each of them ends the loading dialog
     * before the activity finishes.
     */
    private static int SAVE_SUCCESS_WHAT = 4;
    private static int SIGN_LIMIT_WHAT = 5; //超过了最多的签名上限
    private static int SAVE_FAILED_WHAT = 6;
    /**
     * Created during activity construction on the main thread, so handleMessage runs there even
     * though the save worker sends the messages. Success returns the cache file URI, the signature
     * UUID and the save timestamp; limit and failure show a toast and return RESULT_OK with an
     * empty intent.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //结束保存弹窗
            LoadingDialog.dismiss();
            if (msg.what == SAVE_SUCCESS_WHAT) {
                Intent intent = new Intent();
                intent.putExtra("extra_file_uri", (String) msg.obj);
                intent.putExtra("extra_uuid", signUuid.toString());
                // The worker assigns signDate before it sends the success message, so the value
                // read here matches the saved file names.
                intent.putExtra("extra_date", signDate);
                setResult(RESULT_OK, intent);
            } else {
                if (msg.what == SIGN_LIMIT_WHAT) {
                    Toast.makeText(context, "非常抱歉，最多只能保存100个签名", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, new Intent());
                } else if (msg.what == SAVE_FAILED_WHAT) {
                    Toast.makeText(context, "签名保存失败", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, new Intent());
                } else {
                    // Any other code only dismisses the dialog and leaves the activity open.
                    return;
                }
            }
            finish();
        }
    };

    private PopupWindow penSettingPopup;
    private SeekBar penSizeSeekBar;
    /**
     * Measured height of the pen popup, used to place the popup directly above the thickness
     * button.
     */
    private int popupHeight;
    private int popupWidth;
    private int displayWidth;
    private int displayHeight;
    private TextView penSizeText;
    /**
     * The saved "pencolor" preference, or black when none is stored; used when no BrushOptions
     * color overrides it.
     */
    private int defaultPenColor;
    //蒙层
    private LinearLayout maskLayout;
    // brush options
    private BrushOptions brushOptions;
    //编辑布局
    private LinearLayout editLayout;
    //存储编辑布局的布局参数
    private RelativeLayout.LayoutParams editLayoutParams;
    private LinearLayout saveCloseLayout;
    private RelativeLayout.LayoutParams saveCloseLayoutParams;
    /**
     * Bounds of all stroke points, written as a side effect of computeBounds and read by the save
     * worker as the origin for relative coordinates and for bornRectSize.
     */
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    /**
     * Stays zero until the runnable posted by updateDrawAreaHeight runs; refreshCanvas keeps
     * polling until it is set and then uses it as the renderer's Y offset.
     */
    private int drawAreaHeight;
    /**
     * Timestamp at second resolution that serves as the JSON "id" and as the base name of both the
     * .txt and .png files, so two saves within the same second produce the same names.
     */
    private String signDate;

    @Override
    public void add(QuillPage page, int index) {

    }

    /**
     * Called for each new element drawn. It undoes the empty-canvas state set by remove(page,
     * items): it shows save, hides the mask and re-enables clear. Then it hands the element to the
     * view.
     */
    @Override
    public void add(QuillPage page, SignElement element) {
        //显示保存
        if (saveButton.getVisibility() != View.VISIBLE) {
            saveButton.setVisibility(View.VISIBLE);
        }
        //让蒙层消失
        if (maskLayout.getVisibility()==View.VISIBLE){
            maskLayout.setVisibility(View.GONE);
        }
        //恢复清空的状态
        clearTextView.setTextColor(getResources().getColor(R.color.pen_black_new));
        //让清空按钮可以点击
        clearTextView.setEnabled(true);
        System.out.println("走addsign里面的添加数据了");
        handWriterView.addElement(element);
    }

    /**
     * Closes the pen popup on any touch anywhere before normal dispatch, so tapping outside it
     * dismisses it while the touch still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (penSettingPopup != null && penSettingPopup.isShowing()) {
            penSettingPopup.dismiss();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back returns RESULT_OK with only the signature UUID and no file URI, unlike the close
     * button, which returns RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        savePenPreferences();
        Intent intent = new Intent();
        intent.putExtra("extra_uuid", signUuid.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_addsign_penthickness) {
            showPenSizePopup();
        } else if (v.getId() == R.id.img_addsign_black) {
            // Each color button sets the pen color and then redraws the selected icons from the
            // color the view actually reports.
            applyPenColor(getResources().getColor(R.color.pen_black_new));
            updatePenColorButtons();
        } else if (v.getId() == R.id.img_addsign_red) {
            applyPenColor(getResources().getColor(R.color.pen_red_new));
            updatePenColorButtons();
        } else if (v.getId() == R.id.img_addsign_blue) {
            applyPenColor(getResources().getColor(R.color.pen_blue_new));
            updatePenColorButtons();
        } else if (v.getId() == R.id.img_addsign_close) {
            // Close still saves pen preferences, so the chosen color and size carry over to the
            // next session.
            savePenPreferences();
            Intent intent = new Intent();
            intent.putExtra("extra_uuid", signUuid.toString());
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (v.getId() == R.id.img_addsign_save) {
            // An empty page stops here, before any dialog, directory work or thread is started.
            if (signDocument.getPage().isEmpty()) {
                Toast.makeText(context, "您未书写任何内容", Toast.LENGTH_SHORT).show();
                return;
            }
            //签名文件夹不存在，创建文件夹
            String signDirectory = AppPaths.SIGN_DIR;
            File signFolder = new File(signDirectory);
            if (!signFolder.exists()) {
                signFolder.mkdirs();
            }
            //保存签名前保存配置
            savePenPreferences();
            //用子线程保存笔迹和图片
            //弹窗
            LoadingDialog.show(context, "正在保存签名...");
            // The snapshot of the drawn page is taken here, on the UI thread that draws it.
            final Bitmap inputBitmap = captureHandwriteArea();
            // The worker reports every outcome through resultHandler, so the loading dialog is
            // dismissed on success and on IOException or JSONException alike.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LinkedList<InkStroke> strokes = signDocument.getPage().getStrokes();
                        Map<Integer, List<LineItem>> colorLists = new HashMap<>();
                        // 收集该页的笔迹
                        int strokeCount = 0;
                        List<Float> xList = new ArrayList<>();
                        List<Float> yList = new ArrayList<>();
                        // Keys are stroke indexes, and a stroke with no lines (no points) gets no
                        // entry. HashMap does not keep key order, so the lineArray entries below
                        // are not guaranteed to follow stroke order.
                        for (; strokeCount < strokes.size(); strokeCount++) {
                            InkStroke stroke = strokes.get(strokeCount);
                            // 记录该条笔迹的线条
                            if (!stroke.getLines().isEmpty()) {
                                colorLists.put(strokeCount, stroke.getLines());
                            }
                        }
                        // Reached when no stroke has any lines; the save is reported as failed and
                        // nothing is written.
                        if (colorLists.isEmpty()) {
                            Message msg = new Message();
                            msg.what = SAVE_FAILED_WHAT;
                            resultHandler.sendMessage(msg);
                            return;
                        }
                        //收集所有点的x和y值
                        for (List<LineItem> items : colorLists.values()) {
                            for (LineItem lineItem : items) {
                                LinkedList<Graphics.Point> points = lineItem.getPoints();
                                for (int i = 0; i < points.size(); i++) {
                                    xList.add(points.get(i).x);
                                    yList.add(points.get(i).y);
                                }
                            }
                        }
                        //最小x,y值
                        RectF rectF = computeBounds(xList, yList);
                        float[] points=new float[]{minX,minY};
                        // 获取当前系统时间
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                         signDate = format.format(new Date());
                        //创建JSONArray
                        JSONArray jsonArray = new JSONArray();
                        // One JSON object per stroke. colorIndex is overwritten for each line
                        // item, so the stroke's color is that of its last line.
                        for (List<LineItem> colorItem : colorLists.values()) {
                            //创建JSON
                            JSONObject colorObject = new JSONObject();
                            //颜色，先选择唯一的颜色，把其他颜色值不断修改上去
                            JSONArray gridStrokeArray = new JSONArray();
                            int colorIndex = 0;
                            for (LineItem item : colorItem) {
                                colorIndex = item.getColorIndex();
                                LinkedList<Graphics.Point> resultPoints = item.getPoints();
                                StringBuffer lineString = new StringBuffer();
                                //坐标相对于最小的x,y值
                                for (int i = 0; i < resultPoints.size(); i++) {
                                    // Each point is shifted to the bounds origin and appended as
                                    // "(x,y)" with float formatting, e.g. (130,315) with origin
                                    // (120,300) gives "(10.0,15.0)". All points of one line form a
                                    // single string.
                                    lineString.append("(" + (resultPoints.get(i).x - points[0]) + "," + (resultPoints.get(i).y - points[1]) + ")");
                                }
                                //添加到gridArray中去
                                gridStrokeArray.put(lineString);
                            }
                            colorObject.put("color", BitmapUtils.colorToHex(colorIndex));
                            colorObject.put("gridArray", gridStrokeArray);
                            jsonArray.put(colorObject);
                        }
                        JSONObject signObject = new JSONObject();
                        signObject.put("id", signDate);
                        // Width and height of the bounds as "w,h", e.g. "60.0,40.0" for the
                        // example above.
                        signObject.put("bornRectSize", ((maxX - points[0]) + "," + (maxY - points[1])));
                        signObject.put("lineArray",jsonArray);
                        //创建txt笔迹文件
                        String txtPath = signDirectory + "/" + signDate + ".txt";
                        File txtFile = new File(txtPath);
                        if (!txtFile.exists()) {
                            // Makes only the immediate parent folder before creating the file; the
                            // signature directory was already created on the UI thread.
                            new File(txtFile.getParent()).mkdir();
                            txtFile.createNewFile();
                        }
                        // try-with-resources closes the stream on success and on failure; getBytes
                        // uses the platform default charset.
                        try (FileOutputStream outputStream = new FileOutputStream(txtFile)) {
                            outputStream.write(signObject.toString().getBytes());
                        }

                        //使用裁剪工具
                        Rect rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                        // A dot or a straight line keeps at least one pixel each way.
                        rect.union(rect.left + 1, rect.top + 1);
                        Bitmap scaleBitmap = cropBitmap(inputBitmap, rect, Bitmap.Config.ARGB_4444);
                        //转换裁剪后的bitmap
                        Bitmap targetBitmap = BitmapUtils.toBitmap(scaleBitmap);
                        //保存为png文件到签名文件夹中
                        String bitPath = signDirectory + "/" + signDate;
                        // BitmapUtils.save is given a base path and the "png" extension; the
                        // resulting file is expected at bitPath + ".png", as the next lines
                        // assume.
                        BitmapUtils.save(targetBitmap, bitPath, "png");
                        //生成的png文件
                        File saveFile = new File(bitPath + ".png");

                        //把保存的签名图片复制到缓存地址上面
                        File cacheFile = createCacheFile();
                        DeviceUtils.copyFile(saveFile.getAbsolutePath(), cacheFile.getAbsolutePath());
                        Message msg = new Message();
                        msg.what = SAVE_SUCCESS_WHAT;
                        msg.obj = Uri.fromFile(cacheFile).toString();
                        resultHandler.sendMessage(msg);
                    } catch (IOException | JSONException e) {
                        Message msg = new Message();
                        msg.what = SAVE_FAILED_WHAT;
                        resultHandler.sendMessage(msg);
                    }
                }
            }).start();

        } else if (v.getId() == R.id.tv_addsign_clear) {
            handWriterView.clear();
        }
    }

    /**
     * Must run before initViews, because refreshCanvas uses signDocument and mainHandler, and the
     * seekbar thumb uses thumbLayers.
     */
    private void initData() {
        //创建一个有页面上下文的内容
        QuillContext quillContext = new QuillContext(this);
        //初始化笔迹内容信息
        signDocument = new PageManager(quillContext, "add sign");
        documentUuid = signDocument.getUuid();
        drawSession = new NoteInfo();
        drawSession.setUuid(documentUuid.toString());
        drawSession.setSource("addsign");
        DisplaySetup.apply(this);
        mainHandler = new Handler();
        //初始化签名的uuid
        signUuid = UUID.fromString(getIntent().getStringExtra("extra_uuid"));
        //拖拽原点的外圈
        PaintDrawable outerPaintDrawable = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));
        outerPaintDrawable.getPaint().setStyle(Paint.Style.STROKE);
        outerPaintDrawable.getPaint().setStrokeWidth(3);
        // A radius far larger than the 25dp size makes the rounded rectangle draw as a circle.
        outerPaintDrawable.setCornerRadius(360);
        outerPaintDrawable.setIntrinsicWidth(ColorUtil.dpToPx(context, 25));
        outerPaintDrawable.setIntrinsicHeight(ColorUtil.dpToPx(context, 25));
        thumbLayers[0] = outerPaintDrawable;
        //拖拽原点的白色底
        PaintDrawable whitePaintDrawable = new PaintDrawable(getResources().getColor(R.color.white));
        whitePaintDrawable.setCornerRadius(360);
        whitePaintDrawable.setIntrinsicWidth(ColorUtil.dpToPx(context, 20));
        whitePaintDrawable.setIntrinsicHeight(ColorUtil.dpToPx(context, 20));
        thumbLayers[1] = whitePaintDrawable;
    }

    /**
     * BrushOptions from the WellSign singleton take priority over stored preferences for both the
     * thickness gear and the color; without them the saved "penposition" and "pencolor" are used.
     */
    private void initViews() {
        //先处理参数相关的问题
        if (WellSign.getInstance(context).getBrushOptions() != null) {
            brushOptions = WellSign.getInstance(context).getBrushOptions();
        }
        //获取所有的LinearLayout的引用
        editLayout = (LinearLayout) findViewById(R.id.ll_addsign_edit);
        saveCloseLayout = (LinearLayout) findViewById(R.id.ll_addsign_save_close);
        clearTextView = (TextView) findViewById(R.id.tv_addsign_clear);
        clearTextView.setOnClickListener(this);
        // Clear stays disabled and save stays hidden until the first element reaches add(page,
        // element).
        clearTextView.setEnabled(false);
        penThicknessButton = (ImageView) findViewById(R.id.img_addsign_penthickness);
        penThicknessButton.setOnClickListener(this);
        blackPenButton = (ImageView) findViewById(R.id.img_addsign_black);
        blackPenButton.setOnClickListener(this);
        redPenButton = (ImageView) findViewById(R.id.img_addsign_red);
        redPenButton.setOnClickListener(this);
        bluePenButton = (ImageView) findViewById(R.id.img_addsign_blue);
        bluePenButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.img_addsign_close);
        closeButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.img_addsign_save);
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(this);
        handWriterView = (HandWriterView) findViewById(R.id.addsign_handwriteview);
        // DrawingUtil is initialized before its graphics listener is attached to the view further
        // down.
        DrawingUtil.init(this);
        //读取配置
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        handWriterView.loadPreferences(preferences);

        //设置默认的笔尖颜色，默认为黑色
        defaultPenColor = preferences.getInt("pencolor", getResources().getColor(R.color.pen_black_new));

        // set default color and brush size
        if (null == brushOptions) {
            // 默认第四个笔
            penSizeIndex = preferences.getInt("penposition", 3);
            applyPenColor(defaultPenColor);
        } else {
            // The gear is 1-based, so gear 1 maps to index 0 and thickness 4.2.
            penSizeIndex = brushOptions.getSignBrushGear() - 1;
            // When the options carry no default color, the pen color is not changed here.
            if (brushOptions.getSignBrushDefaultColor() != null) {
                if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.BlACK) {
                    applyPenColor(getResources().getColor(R.color.pen_black_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.RED) {
                    applyPenColor(getResources().getColor(R.color.pen_red_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.BLUE) {
                    applyPenColor(getResources().getColor(R.color.pen_blue_new));
                } else {
                    applyPenColor(defaultPenColor);
                }
            }
        }
        // Indexes of 8 or more fall back to 3, because penThicknessTable has eight entries (0 to
        // 7).
        if (penSizeIndex>=8){
            penSizeIndex=3;
        }
        //禁止缩放
        handWriterView.setZoom(false);
        applyPenThickness(penThicknessTable[penSizeIndex]);
        handWriterView.setOnGraphicsModifiedListener(DrawingUtil.getGraphicsListener());
        handWriterView.setOnInputListener(this);
        handWriterView.refresh();
        handWriterView.setToolType(SignElement.ElementType.FOUNTAINPEN);
        // Binds the page and renderer offset once the draw area height is known, then redraws
        // after a delay.
        refreshCanvas(false);
        // get edit view and save view params
        editLayoutParams = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
        saveCloseLayoutParams = (RelativeLayout.LayoutParams) saveCloseLayout.getLayoutParams();
        //获取蒙层的布局
        maskLayout = (LinearLayout) findViewById(R.id.ll_zhezhao);
    }

    // 更新画笔颜色
    private void updatePenColorButtons() {
        if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_black_new)) {
            blackPenButton.setImageResource(R.mipmap.icon_addsign_black_selected);
            redPenButton.setImageResource(R.mipmap.icon_addsign_red_normal);
            bluePenButton.setImageResource(R.mipmap.icon_addsign_blue_normal);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_red_new)) {
            blackPenButton.setImageResource(R.mipmap.icon_addsign_black_normal);
            redPenButton.setImageResource(R.mipmap.icon_addsign_red_selected);
            bluePenButton.setImageResource(R.mipmap.icon_addsign_blue_normal);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_blue_new)) {
            blackPenButton.setImageResource(R.mipmap.icon_addsign_black_normal);
            redPenButton.setImageResource(R.mipmap.icon_addsign_red_normal);
            bluePenButton.setImageResource(R.mipmap.icon_addsign_blue_selected);
        } else {
            return;
        }
    }

    // 设置画笔粗细度
    private void applyPenThickness(float penSize) {
        System.out.println("这边设置的笔迹的粗细为："+penSize);
        handWriterView.setPenThickness(penSize);
    }

    // 设置画笔的颜色
    private void applyPenColor(int color) {
        if (color == handWriterView.getPenColor()) {
            return;
        }
        // 设置新的画笔样式
        handWriterView.setPenColor(color);
    }

    /**
     * Pen size step from 1 to 8, derived from seekbar progress; it also sets the thumb dot's size
     * in dp.
     */
    private int penSizeLevel;
    //拖拽原点大小设置
    private Drawable[] thumbLayers = new Drawable[3];
    /**
     * Inset of the colored dot inside the thumb; a smaller pen level gets a larger inset, so the
     * dot looks smaller.
     */
    private int thumbInset = 1;
    private float[] penThicknessTable = {4.2f, 7.0f, 12.0f, 17.0f, 22.0f, 27.0f, 32.0f, 37.0f};//笔迹细度数组
    /**
     * Index into penThicknessTable, stored as "penposition" in the preferences.
     */
    private int penSizeIndex = 0;

    SeekBar.OnSeekBarChangeListener penSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every 14 progress units is one step: progress 0 to 13 gives level 1, 30 gives 30/14
            // = 2 and so level 3, and 98 gives level 8.
            penSizeLevel = (progress / 14) + 1;
            penSizeText.setText("" + penSizeLevel);
            //根据大小重新设置沿eekbar上面的原点大小
            switch (penSizeLevel) {
                case 1:
                    // The inset shrinks from 11dp at level 1 to 3dp at level 8, so the dot grows
                    // with the pen size.
                    thumbInset = ColorUtil.dpToPx(context, 11);
                    break;
                case 2:
                    thumbInset = ColorUtil.dpToPx(context, 9);
                    break;
                case 3:
                    thumbInset = ColorUtil.dpToPx(context, 8);
                    break;
                case 4:
                    thumbInset = ColorUtil.dpToPx(context, 7);
                    break;
                case 5:
                    thumbInset = ColorUtil.dpToPx(context, 6);
                    break;
                case 6:
                    thumbInset = ColorUtil.dpToPx(context, 5);
                    break;
                case 7:
                    thumbInset = ColorUtil.dpToPx(context, 4);
                    break;
                case 8:
                    thumbInset = ColorUtil.dpToPx(context,3);
                    break;
                default:
                    break;

            }
            PaintDrawable innerPaintDrawable = new PaintDrawable(handWriterView.getPenColor());
            innerPaintDrawable.setCornerRadius(360);
            innerPaintDrawable.setIntrinsicWidth(ColorUtil.dpToPx(context, penSizeLevel));
            innerPaintDrawable.setIntrinsicHeight(ColorUtil.dpToPx(context, penSizeLevel));
            thumbLayers[2] = innerPaintDrawable;
            // Builds a new LayerDrawable from the shared array; a 1px inset on layer 1 leaves the
            // outer ring visible around the white base.
            LayerDrawable newThumb = new LayerDrawable(thumbLayers);
            newThumb.setLayerInset(0, 0, 0, 0, 0);
            newThumb.setLayerInset(1, 1, 1, 1, 1);
            newThumb.setLayerInset(2, thumbInset, thumbInset, thumbInset, thumbInset);
            seekBar.setThumb(newThumb);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Snaps the thumb to the exact step position, e.g. level 3 gives progress 28.
            seekBar.setProgress((penSizeLevel - 1) * 14);
            // Level n stores index n-1 and applies penThicknessTable[n-1], so the pen changes only
            // when the drag ends, not while it moves.
            switch (penSizeLevel) {
                case 1:
                    penSizeIndex = 0;
                    applyPenThickness(penThicknessTable[0]);
                    break;
                case 2:
                    penSizeIndex = 1;
                    applyPenThickness(penThicknessTable[1]);
                    break;
                case 3:
                    penSizeIndex = 2;
                    applyPenThickness(penThicknessTable[2]);
                    break;
                case 4:
                    penSizeIndex = 3;
                    applyPenThickness(penThicknessTable[3]);
                    break;
                case 5:
                    penSizeIndex = 4;
                    applyPenThickness(penThicknessTable[4]);
                    break;
                case 6:
                    penSizeIndex = 5;
                    applyPenThickness(penThicknessTable[5]);
                    break;
                case 7:
                    penSizeIndex = 6;
                    applyPenThickness(penThicknessTable[6]);
                    break;
                case 8:
                    penSizeIndex = 7;
                    applyPenThickness(penThicknessTable[7]);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Builds the popup once and reuses it. On every call it syncs the label, progress and inset by
     * comparing the view's thickness exactly with the table values; a thickness not in the table
     * leaves the previous state in place.
     */
    private void showPenSizePopup() {
        if (penSettingPopup == null) {
            // 加载画笔popup window的layout
            View penSettingView = LayoutInflater.from(context).inflate(R.layout.pop_addsign_pensetting, null);
            penSizeText = (TextView) penSettingView.findViewById(R.id.tv_pop_pen_size);
            penSizeSeekBar = (SeekBar) penSettingView.findViewById(R.id.seekbar_pop_pensize);
            penSettingPopup = new PopupWindow(penSettingView, ColorUtil.dpToPx(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
            penSizeSeekBar.setOnSeekBarChangeListener(penSizeListener);
            // measure(0, 0) passes UNSPECIFIED specs, which gives the popup's natural height
            // before it has ever been shown.
            penSettingView.measure(0, 0);
            popupHeight = penSettingView.getMeasuredHeight();
            popupWidth = penSettingView.getMeasuredWidth();
        }
        //为每个seekbar拖拽设置不同的值
        if (handWriterView.getPenThickness() == 4.2f) {
            penSizeText.setText("1");
            // setProgress calls onProgressChanged only when the value actually changes, which also
            // updates penSizeLevel, used for the dot size below.
            penSizeSeekBar.setProgress(0);
            thumbInset = ColorUtil.dpToPx(context, 11);
        } else if (handWriterView.getPenThickness() == 7.0f) {
            penSizeText.setText("2");
            penSizeSeekBar.setProgress(14);
            thumbInset = ColorUtil.dpToPx(context, 9);
        } else if (handWriterView.getPenThickness() == 12.0f) {
            penSizeText.setText("3");
            penSizeSeekBar.setProgress(28);
            thumbInset = ColorUtil.dpToPx(context, 8);
        } else if (handWriterView.getPenThickness() == 17.0f) {
            penSizeText.setText("4");
            penSizeSeekBar.setProgress(42);
            thumbInset = ColorUtil.dpToPx(context, 7);
        } else if (handWriterView.getPenThickness() == 22.0f) {
            penSizeText.setText("5");
            penSizeSeekBar.setProgress(56);
            thumbInset = ColorUtil.dpToPx(context, 6);
        } else if (handWriterView.getPenThickness() == 27.0f) {
            penSizeText.setText("6");
            penSizeSeekBar.setProgress(70);
            thumbInset = ColorUtil.dpToPx(context, 5);
        } else if (handWriterView.getPenThickness() == 32.0f) {
            penSizeText.setText("7");
            penSizeSeekBar.setProgress(84);
            thumbInset = ColorUtil.dpToPx(context, 4);
        } else if (handWriterView.getPenThickness()==37.0f){
            penSizeText.setText("8");
            penSizeSeekBar.setProgress(98);
            thumbInset = ColorUtil.dpToPx(context, 3);
        }
        PaintDrawable innerPaintDrawable = new PaintDrawable(handWriterView.getPenColor());
        innerPaintDrawable.setCornerRadius(360);
        innerPaintDrawable.setIntrinsicWidth(ColorUtil.dpToPx(context, penSizeLevel));
        innerPaintDrawable.setIntrinsicHeight(ColorUtil.dpToPx(context, penSizeLevel));
        thumbLayers[2] = innerPaintDrawable;
        LayerDrawable newThumb = new LayerDrawable(thumbLayers);
        newThumb.setLayerInset(0, 0, 0, 0, 0);
        newThumb.setLayerInset(1, 1, 1, 1, 1);
        newThumb.setLayerInset(2, thumbInset, thumbInset, thumbInset, thumbInset);
        penSizeSeekBar.setThumb(newThumb);

        if (!penSettingPopup.isShowing()) {
            int[] sizeLocation = new int[2];
            penThicknessButton.getLocationOnScreen(sizeLocation);
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            penThicknessButton.measure(width, height);
            // Places the popup so that its bottom edge meets the top of the thickness button,
            // shifted left by one button width.
            penSettingPopup.showAtLocation(penThicknessButton, Gravity.NO_GRAVITY, sizeLocation[0] - penThicknessButton.getMeasuredWidth(), sizeLocation[1] - popupHeight);
        }
    }

    /**
     * While drawAreaHeight is zero, this asks for a new measurement and retries every 50 ms. After
     * that it posts one setup pass: a blank screen-sized background, cleared strokes, the page
     * bound to the view and the renderer offset. clear=true clears the view; false schedules a
     * redraw after 200 ms.
     */
    private void refreshCanvas(final boolean clear) {
        // 如果没有获取到控件的高度就循环获取
        if (drawAreaHeight == 0) {
            updateDrawAreaHeight();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshCanvas(clear);
                }
            }, 50);
            return;
        }
        mainHandler.post(new Runnable() {
            private Bitmap screenBitmap;

            @Override
            public void run() {
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                screenBitmap = Bitmap.createBitmap(defaultDisplay.getWidth(), defaultDisplay.getHeight(), Bitmap.Config.ARGB_4444);
                QuillPage quillPage = signDocument.getPage();
                //清空当前笔迹
                quillPage.clearStrokes();
                //手写的高为屏幕的高度
                handWriterView.setPageHeight(screenBitmap.getHeight(), context);
                handWriterView.setPageAndZoomOut(quillPage);
                handWriterView.setBackground(screenBitmap, context);
                handWriterView.getPage().getRenderer().setOffsetY(drawAreaHeight);
                if (clear) {
                    System.out.println("走这边的清空了");
                    handWriterView.clear();
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handWriterView.redraw();
                        }
                    }, 200);
                }
                handWriterView.refresh();
            }
        });
    }

    /**
     * 裁剪图片功能
     * @param bitmap       原始图片
     * @param newRect      裁剪后的rect
     * @param config       返回图片的像素格式
     * @return Bitmap
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect newRect, Bitmap.Config config) {
        int width = newRect.width();
        int height = newRect.height();
        Bitmap subBitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(subBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, newRect, new Rect(0, 0, width, height), null);
        return subBitmap;
    }

    /**
     * 计算手写区域的偏移高度
     */
    private void updateDrawAreaHeight() {
        handWriterView.post(new Runnable() {
            @Override
            public void run() {
                //获取view的整个布局高度
                Rect rectangle = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                displayWidth = getResources().getDisplayMetrics().widthPixels;
                displayHeight = getResources().getDisplayMetrics().heightPixels;
                //vertical
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    drawAreaHeight = displayHeight - rectangle.top;
                    //landscape
                } else {
                    drawAreaHeight = displayHeight - rectangle.top - DeviceUtils.dpToPx(AddSignActivity.this,35);
                }
            }
        });
    }

    //在缓存目录下创建目标文件
    private File createCacheFile() {
        String fileName = buildFileName();
        File parent = new File(AppPaths.root() + "/cache/addsign");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File cacheFile = new File(parent.getAbsolutePath(), fileName);
        cacheFile.deleteOnExit();
        return cacheFile;
    }

    private String buildFileName() {
        return ImageFileNames.imageFileName(signUuid);
    }

    /**
     * Snapshots the whole window and crops a region the size of the handwriting view, starting at
     * x 0 and y = half the status bar height plus the edit bar height. For example, a 60px status
     * bar and a 120px edit bar give y = 150.
     */
    private Bitmap captureHandwriteArea() {
        View decorView = getWindow().getDecorView();
        // 设置在下次调用getDrawingCache()方法时强制view重新创建一个bitmap对象，避免多次保存都是同一次保存的bitmap对象
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        // 返回一个Bitmap对象
        Bitmap bitmap = decorView.getDrawingCache();
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
       //去除顶部的高度，剩下手写区域
        Bitmap targetBitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight / 2 + editLayoutParams.height, handWriterView.getWidth(), handWriterView.getHeight());
        //毁掉绘图图像
        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(false);
        return targetBitmap;
    }

    /**
     * Writes the pen color and thickness index synchronously with commit; any exception is
     * swallowed, so a failed write never blocks closing or saving.
     */
    private void savePenPreferences() {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            if (handWriterView.getToolType() != null && handWriterView != null) {
                //存储当前的笔尖颜色
                editor.putInt("pencolor", handWriterView.getPenColor());
                //存储当前的笔尖大小
                editor.putInt("penposition", penSizeIndex);
                //commit提交
                editor.commit();
            }
        } catch (Exception ex) {
        }
    }


    /**
     * The signature uses a single page, so both paging callbacks return false.
     */
    @Override
    public boolean onNextPage(float y) {
        return false;
    }

    @Override
    public boolean onPrePage(float y) {
        return false;
    }

    /**
     * A new page bitmap resets the canvas with clear=true instead of redrawing.
     */
    @Override
    public void onParsePDFBitmap(int width, int height, float zoom, boolean dynamicDisplay) {
        refreshCanvas(true);
    }

    @Override
    public void onStrokeFinishedListener() {

    }

    @Override
    public void remove(QuillPage page, int index) {

    }

    @Override
    public void remove(QuillPage page, SignElement element) {
        handWriterView.removeElement(element);
    }

    /**
     * Reverse of add(page, element) for a cleared canvas: it hides save, greys out and disables
     * clear, and shows the mask before the view removes the strokes.
     */
    @Override
    public void remove(QuillPage page, LinkedList<InkStroke> items) {
        //清空画布的时候要让保存不可见
        saveButton.setVisibility(View.GONE);
        clearTextView.setTextColor(getResources().getColor(R.color.gray_white));
        clearTextView.setEnabled(false);
        //让蒙层出现
        maskLayout.setVisibility(View.VISIBLE);
        handWriterView.removeStrokes(items);
    }


    @Override
    public void onSingleClick() {
    }

    @Override
    public void onPickAreaListener(PickArea pickArea) {

    }


    @Override
    public void onEditImageListener(ImageItem2 imageItem) {

    }

    @Override
    public void onPickImageListener(ImageItem2 imageItem) {

    }

    @Override
    public void onShowImageViewListener(ImageItem2 imageItem) {

    }


    @Override
    public void onEditTextListener(TextItem textItem) {

    }

    @Override
    public void onShowTextViewListener(TextItem textItem) {

    }

    /**
     * context is assigned before initData, because dpToPx in initData reads it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_add_sign);
        initData();
        initViews();
    }

    /**
     * Refreshes the color icons each time the screen becomes visible, after initViews has applied
     * the starting color.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updatePenColorButtons();
    }

    /**
     * Takes parallel lists and returns null if either is empty. It iterates by xArray's size and
     * fills minX, minY, maxX and maxY as a side effect.
     */
    public RectF computeBounds(List<Float> xArray, List<Float> yArray) {
        if (xArray.size() == 0 || yArray.size() == 0) {
            return null;
        }
        minX = maxX = xArray.get(0);
        minY = maxY = yArray.get(0);
        for (int i = 1; i < xArray.size(); i++) {
            float x = xArray.get(i);
            float y = yArray.get(i);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        return new RectF(minX, minY, maxX, maxY);
    }
}
