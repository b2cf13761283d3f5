package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.google.gson.Gson;
import com.nj.wellsign.young.quill.Annotation;
import com.nj.wellsign.young.quill.HandWriterListener;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.ImageItem2;
import com.nj.wellsign.young.quill.InkStroke;
import com.nj.wellsign.young.quill.NoteInfo;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfViewListener;
import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.SignElement;
import com.nj.wellsign.young.quill.TextItem;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.DateUtils;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.util.FileUtils2;
import com.nj.wellsign.young.wellsignsdk.bean.RectX;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;
import com.nj.wellsign.young.wellsignsdk.bean.SignUser;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SignViewActivity extends AppCompatActivity implements View.OnLayoutChangeListener,
        HandWriterListener, PdfViewListener {
    private PageManager annotationManager = null;
    private Context context;
    private MyViewPager viewPager;
    private HandWriterView handWriterView;
    private PdfManager pageManager;
    private int currentPage = 0;
    private PDFDocument pdfDocument;
    private int pageWidth;
    private int pageHeight;
    private List<ImageItem2> signsToRemove = new ArrayList<>();
    private boolean fitToWidth;
    protected boolean writeSignInfo;
    private RelativeLayout rootLayout;
    private LinearLayout bottomBar;
    private RelativeLayout contentLayout;
    private RelativeLayout commentTitleLayout;
    private RelativeLayout bottomBar2;
    private LinearLayout noteEditLayout;
    protected boolean userSelfSet = false;
    private List<SignInfo> signInfos = new ArrayList<>();
    private List<String> signIdList = new ArrayList<>();
    private SignUser signUser;
    private NoteInfo noteInfo;
    private String filePath2;
    private int displayWidth;
    private int displayHeight;
    private String cacheKey;


    private Dialog dialog;

    //展示签名提示框
    private void showSignTipDialog(final ImageItem2 item){

        dialog = new Dialog(context, R.style.navdialog);

        Window window = dialog.getWindow();


        View view = LayoutInflater.from(context).inflate(R.layout.sign_image_tip, null);

        // Measured with UNSPECIFIED specs to get the tip's natural size before it is attached, so
        // it can be centred and fitted above or below the item.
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

            // Centres the tip horizontally on the item's centre.
            params.x = (int) item.getCenter()[0] - (measuredWidth /2);

            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                // The tip's bottom sits 20 px above the item, shifted by the root layout's top.
                // Both orientations currently use the same formula.
                params.y = ((int)rect.top-measuredHeight-20+top);
            }else {
                params.y = ((int)rect.top-measuredHeight-20+top);
            }

        }else {
            // A fresh view is inflated here, but the width used for centring still comes from the
            // view measured above, which has the same layout.
            view =LayoutInflater.from(context ).inflate(R.layout.sign_image_tip, null);
            dialog.setContentView(view);
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            params = window.getAttributes();
            params.x = (int) item.getCenter()[0] - (measuredWidth /2);
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                // The tip sits 20 px below the item's bottom edge (top plus height), shifted by
                // the root layout's top.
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

                float x1 = item.origin.x;
                float y1 = item.origin.y;

                float x2 = item.corner.x;
                float y2 = item.corner.y;

                // 将对角点绕起点旋转 90 度
                float modifyX = y2 - y1 + x1;
                float modifyY = x1 - x2 + y1;

                item.setCorner(modifyX, modifyY);

                item.applyCorner(item.corner);

                handWriterView.updateImageItem(item);

                handWriterView.refresh();

                dialog.dismiss();

                // The tip is shown again so its position follows the rotated bounds.
                showSignTipDialog(item);
            }
        });


        view.findViewById(R.id.dialog_btn_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (handWriterView.getPage() != null){
                    handWriterView.getPage().clearSelection();
                }

                // Saving is switched on while the date item is built and switched off again before
                // it is selected.
                handWriterView.getToolBox().setSave(true);

                handWriterView.setToolType(SignElement.ElementType.TEXT);
                viewPager.setScrollble(false);

                try {
                    PDFPage page =  pdfDocument.getPage(currentPage);
                    float pdfPageWidth = page.getSize().getWidth();
                    float pdfPageHeight = page.getSize().getHeight();
                    QuillPage quillPage = handWriterView.getPage();
                    // This is the page's height when it is fitted to the view's width. Example: a
                    // 600 px wide view and a 612x792 PDF page give about 776 px.
                    float layoutPageHeight = quillPage.getViewRect().width()/pdfPageWidth*pdfPageHeight;

                    Float layoutTop ;
                    // When the view is taller than the fitted page, half of the empty band is
                    // taken off. Example: a 1000 px view gives (1000-776)/2 ≈ 112 px. The date
                    // then goes 40 px below the item's bottom edge.
                    if (quillPage.getViewRect().height()>layoutPageHeight){
                          layoutTop = item.getCenter()[1]-((quillPage.getViewRect().height()-layoutPageHeight)/2f);
                            layoutTop = layoutTop+(item.getBounds().height()/2f)+40;
                    }else {
                          layoutTop = item.getCenter()[1]+(item.getBounds().height()/2f)+40;
                    }

                    String dateStr = DateUtils.format(System.currentTimeMillis());

                    TextItem textItem = new TextItem(quillPage.getPageData(), item.getCenter()[0], layoutTop);
                    textItem.setTextLayout(dateStr,30,180,quillPage.getScale(),true);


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

        // These flags are applied after show() to the same params object. NOT_TOUCH_MODAL lets
        // touches outside the tip reach the views behind it, and NOT_FOCUSABLE keeps focus and
        // input away from the dialog.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        dialog.getWindow().setAttributes(params);
    }

    private void saveSignatures(boolean askBeforeSave) {


        annotationManager.prepareSave();

        Gson gson = new Gson();
        int pageIndex = 0;
        for (QuillPage page : annotationManager.getPages()) {

            if (signUser!=null)
                try {
                    // pageIndex counts annotation pages in order, so they must line up one-to-one
                    // with the PDF's pages.
                    PDFPage pdfPage =  pdfDocument.getPage(pageIndex);
                    float pdfPageWidth = pdfPage.getSize().getWidth();
                    float pdfPageHeight = pdfPage.getSize().getHeight();
                    float widthScale = 0;
                    float heightScale = 0;
                    int realWith = 0;
                    int realHeight=0;
                    // Only one scale is set per page. widthScale stays 0 for horizontal pages and
                    // heightScale stays 0 for vertical ones, so each branch below must use only
                    // its own scale. Example: a page 1080 px wide and a PDF 612 pt wide give a
                    // scale of about 0.567 and a realHeight of about 1397 px.
                    if (page.isVertical()){
                        widthScale=pdfPageWidth/pageWidth;
                        realWith=pageWidth;
                        realHeight=(int) (pdfPageHeight/widthScale);

                    }else {
                            heightScale = pdfPageHeight/pageHeight;
                            realHeight=pageHeight;
                            realWith = (int) (pdfPageWidth/heightScale);
                        }

                    // A fitted page is centred in the view. The matching offset is subtracted
                    // before scaling: y for vertical pages, x for horizontal ones.
                    int yOffset=0;
                    if (pageHeight>realHeight){
                        yOffset =(pageHeight-realHeight)/2;
                    }

                    int xOffset = 0;
                    if (pageWidth>realWith){
                        xOffset =(pageWidth-realWith)/2;
                    }

                    // Each item gets its own try, so a failing item is skipped and the rest are
                    // still recorded. Type 0 is a signature image and type 1 is any other picture.
                    for (ImageItem2 item : page.pictures) {

                        try {
                            SignInfo info = new SignInfo();
                            RectX signPosition = new RectX();
                            //写入签名
                            if (item.isSignature()) {
                                info.setType(0);

                            } else {
                                info.setType(1);

                            }

                            if (page.isVertical()){
                                signPosition.setX(item.getBounds().left* widthScale);
                                signPosition.setY((item.getBounds().top-yOffset)* widthScale);
                                signPosition.setWidth(item.getBounds().width()* widthScale);
                                signPosition.setHeight(item.getBounds().height()* widthScale);
                            } else {
                                signPosition.setX((item.getBounds().left-xOffset)* heightScale);
                                signPosition.setY((item.getBounds().top)* heightScale);
                                signPosition.setWidth(item.getBounds().width()* heightScale);
                                signPosition.setHeight(item.getBounds().height()* heightScale);
                            }


                            info.setSignPosition(signPosition);

                            info.setDesc(signUser.getDesc());
                            info.setSignDate(DateUtils.getCurrentDate());
                            info.setPageNum(pageIndex);
                            info.setSignerID(signUser.getUserId());
                            info.setSignerName(signUser.getUserName());
                            String id = DeviceUtils.generateId();

                            saveMetadata( id, gson.toJson(info));

                            // Every record id is collected so the list can be written under a
                            // single key after all pages are done.
                            signIdList.add(id);

                            signInfos.add(info);
                        }catch (Exception e){


                        }

                    }

                    for (TextItem item :page.texts){

                        try{
                            SignInfo info = new SignInfo();
                            // Text items are type 2. Their ids are listed, but unlike pictures
                            // they are not added to signInfos.
                            info.setType(2);

                            RectX signPosition = new RectX();
                            if (page.isVertical()){
                                signPosition.setX(item.getBounds().left* widthScale);
                                signPosition.setY((item.getBounds().top-yOffset)* widthScale);
                                signPosition.setWidth(item.getBounds().width()* widthScale);
                                signPosition.setHeight(item.getBounds().height()* widthScale);
                            } else {
                                signPosition.setX((item.getBounds().left-xOffset)* heightScale);
                                signPosition.setY((item.getBounds().top)* heightScale);
                                signPosition.setWidth(item.getBounds().width()* heightScale);
                                signPosition.setHeight(item.getBounds().height()* heightScale);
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

                    if (page.strokes.size() >0){
                        //手写
                        
                        float maxX = page.strokes.get(0).getXs().get(0);
                        float minX = page.strokes.get(0).getXs().get(0);
                        float maxY = page.strokes.get(0).getYs().get(0);
                        float minY =  page.strokes.get(0).getYs().get(0);


                        // The union of all stroke bounds becomes one type 3 record per page. A
                        // stroke whose min or max fails keeps the box unchanged.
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

                        // The first stroke's transform converts the whole box to view coordinates.
                        float layoutMinX = page.strokes.get(0).transform.toViewX(minX);
                        float layoutMaxX = page.strokes.get(0).transform.toViewX(maxX);
                        float layoutMinY = page.strokes.get(0).transform.toViewY(minY);
                        float layoutMaxY = page.strokes.get(0).transform.toViewY(maxY);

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

            // Signature images that carry stroke data are turned back into strokes. The images are
            // only collected during the loop and removed afterwards, so the list being iterated is
            // never changed mid-loop.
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

            // The list is a field reused for every page, so it is cleared each time.
            signsToRemove.clear();


            pageIndex++;
        }

        if (signUser!=null){
            // The id index is written only when there is a signer, matching the per-item records
            // above.
            saveMetadata("hqmetadatav1.0.0", gson.toJson(signIdList));
        }


        if (annotationManager.isModified()) {

            if (writeSignInfo) {

                pageManager.exportAnnotations(annotationManager.getPages());

            }


            // If flattening fails, askBeforeSave is forced to true so the current page is
            // re-rendered at the end, and message 7 is sent.
            boolean result = pageManager.fitPage(annotationManager, fitToWidth);

            if (!result) {
                askBeforeSave = true;
                System.out.println("固化失败了");
                Message msg = new Message();
                msg.what = 7;
                messageHandler.sendMessage(msg);

            } else {
                clearPageData();

                if (signUser==null || signUser.getUserId()==null){

                    File file = new File("/storage/emulated/0/wellsign/cache/addsign");
                    if (file.exists()){
                        FileUtils2.delete(file);
                    }

                    Message msg = new Message();
                    msg.what = 6;
                    // obj is 1 when annotations were flattened and 0 when nothing was modified.
                    // Without a signer id, message 6 is sent instead of uploading.
                    msg.obj=1;

                    messageHandler.sendMessage(msg);

                }else {
                    uploadSignData();
                }



            }

        } else {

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

        if (askBeforeSave) {

            renderPage(handWriterView.getPage(),0, 0, 1f, true, true, false,handWriterView);
        }

    }

    private void showSignToolbox() {

        handWriterView.setToolbox(true);
        handWriterView.getToolBox().setSave(false);
        contentLayout.setVisibility(View.GONE);
        noteEditLayout.setVisibility(View.GONE);

        // The title and second bar are shown only when the user has not set them.
        if (!userSelfSet) {
            commentTitleLayout.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(View.VISIBLE);

        }

         handWriterView.resetTools();
        handWriterView.setEraserMode(1);
        handWriterView.setToolType(SignElement.ElementType.FOUNTAINPEN);
        // Paging stays off while the pen tool is active.
        viewPager.setScrollble(false);
    }

    //保存 haoqian_use_sign_info 设置
    private void saveUseSignInfo(int  num) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("haoqian_use_sign_info", num);
        // commit() writes synchronously and returns only after the value is stored.
        editor.commit();
    }



}
