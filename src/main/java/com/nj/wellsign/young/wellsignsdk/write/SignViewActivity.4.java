package com.nj.wellsign.young.wellsignsdk.write;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.nj.wellsign.young.quill.Annotation;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.ImageItem2;
import com.nj.wellsign.young.quill.LineItem;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.ViewTransform;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.addsign.SignPoint;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.bean.RectX;
import com.nj.wellsign.young.wellsignsdk.viewpager.HandWriterPagerAdapter;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手写、签字
 */

public abstract class SignViewActivity extends AppCompatActivity
        implements View.OnLayoutChangeListener, HandWriterListener, PdfViewListener {

    protected boolean noteMode;
    private Context context;

    private ArrayList<View> pageViews;
    private ArrayList<HandWriterView> pageWriters;
    private HandWriterPagerAdapter pagerAdapter;
    private TextView pageIndexText;
    private HandWriterView handWriterView;
    private MyViewPager viewPager;

    private PDFDocument pdfDocument;
    private PdfManager pageManager;
    private PageManager annotationManager = null;
    private int currentPage = 0;
    private int currentViewIndex = 0;
    private boolean pageChanging;
    private boolean fitToWidth;

    private ImageView eraserIcon;
    private ImageView clearAllIcon;
    private ImageView penIcon;
    private String filePath;

    private boolean copyTemplateFlag;

    private ForegroundColorSpan highlightSpan;
    private int pageWidth;
    private int pageHeight;
    private Handler handler;

    private int count = 1;

    private boolean addingPage;

    /**
     * Runs 400 ms later on the handler and does nothing if the rectangle has zero width or height.
     * A PDFException is only printed, so the view is left as it was.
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

                        // PDF sizes are in points and are mapped to view pixels by newScale. For
                        // example, pdfWidth 595 and pageWidth 1080 give newScale ≈ 0.551, so a
                        // page height of 842 points becomes about 1528 px.
                        PDFPage pdfPage = pdfDocument.getPage(currentPage);
                        pdfWidth = pdfPage.getSize().getWidth();//以点(Point)为单位，而非像素(Pixel)
                        pdfHeight = pdfPage.getSize().getHeight();
                        if (fitToWidth) {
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

                            // Moves the target point left by a third of the box width, leaving a
                            // margin beside the signature. The y shift below uses a height derived
                            // from the box width and the page aspect ratio, not the box height.
                            float x = rect.getX() - rect.getWidth() / 3f;
                            x = x / newScale;
                            float y = rect.getY() - (float) (rect.getWidth() / 0.6 * pdfHeight / pdfWidth) / 4f;
                            y = y / newScale;

                            float fx = 0f;
                            float fy = 0f;

                            // Because fx and fy start at 0, these come to -(x + offsetX) × vis and
                            // -(y + offsetY) × vis. That translation puts the shifted point at the
                            // view origin at the new scale.
                            fx = fx * vis - (x + offsetX) * vis;
                            fy = fy * vis - (y + offsetY) * vis;

                            page.clampTransform(fx, fy, toScale, handWriterView.canvas);
                            // If the page is already zoomed to at least the target, the initial
                            // pen thickness is kept. Otherwise it is scaled by zoom / toScale,
                            // e.g. 1 / 3.24 ≈ 0.31 of the initial value.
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
                            // In fit-to-width mode the viewport follows fx horizontally, while the
                            // vertical position comes from the background's top edge.
                            handWriterView.syncViewport((int) fx, (int) page.getBackground().getBounds().top,
                                    page.getViewTransform().scale / page.getZoom(), true);
                        } else {
                            // Fit-to-height: the same steps as above, with the roles swapped. A
                            // page narrower than the view is centred horizontally, and the y shift
                            // uses a third of the box height.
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
                            page.clampTransform(fx, fy, toScale, handWriterView.canvas);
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
                            // The horizontal position comes from the background's left edge, and
                            // fy drives the vertical position.
                            handWriterView.syncViewport((int) page.getBackground().getBounds().left, (int) fy,
                                    page.getViewTransform().scale / page.getZoom(), true);
                        }
                    } catch (PDFException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 400);
    }

    private void importSignatureStrokes(final String fileName, final ImageItem2 item, final QuillPage page2, int pageIndex) {
        int vWidth = handWriterView.getWidth();
        int vHeight = handWriterView.getHeight();
        final ViewTransform vt = page2.getViewTransform();
        float newScale = 0f;
        float i;
        // i is passed to every LineItem as its last argument. Vertical pages pass the zoom; other
        // pages pass the page width computed from the view height.
        if (page2.isVertical()) {
            i = page2.getZoom();
            newScale = vt.scale / vWidth;
        } else {
            i = 0f;
            PDFPage pdfPage = null;
            try {
                pdfPage = pdfDocument.getPage(pageIndex);
                float pdfHeight = pdfPage.getSize().getHeight();
                float pdfWidth = pdfPage.getSize().getWidth();

                i = vHeight * pdfWidth / pdfHeight;//按视图高度换算出的页面宽度

                // A scale of 0 means the page has no transform yet. It is given one whose width is
                // the computed page width, and newScale becomes 1.
                if (vt.scale != 0) {
                    newScale = vt.scale / (int) i;
                } else {
                    newScale = 1;
                    page2.setTransform(0, 0, (int) i);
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
        // The stroke file is signDir/<fileName>.txt. Its lines are joined without separators
        // before being parsed as one JSON object.
        String filename = AppPaths.signDir + "/" + fileName + ".txt";
        File file = new File(filename);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String temp = null;
            // 逐行读取文件内容，直到读取不到为止
            while ((temp = br.readLine()) != null) {
                json.append(temp);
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

            // bornRectSize holds "width,height": str[0] is the width (pbLeft) and str[1] the
            // height (pbTop).
            String[] str = jsonObject.optString("bornRectSize").split(",");
            float pbTop = Float.parseFloat(str[1]);
            float pbLeft = Float.parseFloat(str[0]);

            // Scales the stored box so its height matches the item height in page units. For
            // example, an item height of 300, a stored height of 150 and newScale 1 give csScale =
            // 2.
            csScale = item.getHeight() / pbTop / newScale;//item 默认大小的缩放倍数
            Annotation.Point2 p2 = item.getCenter();
            // Converts the item centre to page coordinates, then subtracts half the scaled box so
            // the strokes are centred on the item.
            float offsetX = (p2.getX() - vt.offsetX) / newScale - Float.parseFloat(str[0]) / 2f * csScale;
            float offsetY = (p2.getY() - vt.offsetY) / newScale - Float.parseFloat(str[1]) / 2f * csScale;

            // The rotation is applied in stored coordinates around the box centre, before scaling
            // and offsetting. Changing that order would move the strokes off the item.
            Matrix m = new Matrix();
            m.setRotate(rotation, Float.parseFloat(str[0]) / 2f,// 因旋转中心不在左上角，需注意转动后偏移
                    Float.parseFloat(str[1]) / 2f);

            List<LineItem> itemList = new LinkedList<>();

            for (int lineIdx = 0; lineIdx < lineArray.length(); lineIdx++) {
                JSONObject jsonObject1 = lineArray.optJSONObject(lineIdx);
                JSONArray gridArray = jsonObject1.optJSONArray("gridArray");
                // After "0x" is removed, the first six hex digits are read as RRGGBB. Color.rgb
                // makes the result fully opaque.
                String color = jsonObject1.optString("color").replace("0x", "");
                String r = color.substring(0, 2);
                String g = color.substring(2, 4);
                String b = color.substring(4, 6);
                int bg = Color.rgb(Integer.parseInt(r, 16), Integer.parseInt(g, 16),
                        Integer.parseInt(b, 16));

                for (int j = 0; j < gridArray.length(); j++) {
                    List<SignPoint> bps = new ArrayList<>();
                    // Each entry is a string like "(x,y)(x,y)…". It is split on ")" and then the
                    // "(" is removed from each piece. An entry must yield at least 12 points, and
                    // only the first 12 are used.
                    String[] point = gridArray.getString(j).split("[)]");
                    for (int n = 0; n < point.length; n++) {
                        point[n] = point[n].replace("(", "");
                        String[] a = point[n].split(",");
                        bps.add(new SignPoint(Float.parseFloat(a[0]), Float.parseFloat(a[1])));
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
                            handWriterView.getPenThickness(), bg, i);
                    // Shares the image item's groupId so these strokes stay associated with that
                    // item.
                    lineItem.groupId = item.groupId;
                    itemList.add(lineItem);
                }
            }

            // Strokes are added only after every line has parsed, so a JSONException partway
            // through adds none.
            page2.lines.addAll(itemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void saveMetadata(String key, String val) {
        try {
            // The value is stored Base64-encoded with DEFAULT flags, which wrap long output and
            // end it with a newline. Readers must decode it.
            pdfDocument.getMetadata().setString(key, Base64.encodeToString(val.getBytes(), Base64.DEFAULT));
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    private void turnPage(boolean increase) {
        clearAllIcon.setImageResource(R.mipmap.icon_all_clear_normal);
        eraserIcon.setImageResource(R.mipmap.icon_eraser_normal);
        penIcon.setImageResource(R.mipmap.icon_pen_selected);

        // On the last page, note mode appends a page and still moves forward. Otherwise the method
        // returns and the tool is not reset to the fountain pen, though the icons above already
        // show the pen.
        if (increase) {
            if (currentPage == pageManager.getPageCount() - 1) {
                Toast.makeText(context, "已经到最后一页了", Toast.LENGTH_SHORT).show();
                if (noteMode) {
                    addPage();
                } else {
                    return;
                }
            }
            // The flag is set before the pager is moved.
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

    private void addPage() {
        addingPage = true;

        // Saves the current page's annotations before the page count changes.
        annotationManager.saveCurrentPage();

        if (copyTemplateFlag) {
            pageManager.importPagesFrom(filePath);
        } else {
            pageManager.appendPage();
        }

        // At most five views are ever created. After that, the pager jumps to view 3 without
        // animation and then animates to view 4.
        if (pageViews.size() <= 4) {
            View view = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
            HandWriterView handWriterView = (HandWriterView) view.findViewById(R.id.handWriterView);
            pageViews.add(view);
            pageWriters.add(handWriterView);
            pagerAdapter.notifyDataSetChanged();
            // For example, with 3 pages after the add the label reads "2/3", and only the part
            // before "/" is highlighted.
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

    private void savePenColor(int color) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("pen_color", color);
        // commit() writes synchronously. The color is then applied to the current writer only.
        editor.commit();
        handWriterView.setPenColor(color);
    }

}
