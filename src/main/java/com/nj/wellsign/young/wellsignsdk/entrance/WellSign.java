/*
 * Validates a license and then launches the signing and note screens. initialize decrypts the
 * license text, checks its dates and package name, stores the OEM serial and key in static fields
 * and sets the mode flags. Each launcher stores its options, then returns silently unless
 * initialize succeeded; otherwise it creates the working folders, gets PdfManager with the stored
 * credentials and starts an activity with the file path as an extra. The single instance also
 * holds state the screens read back: options, handler, page index, menu, note info and sign areas.
 */
package com.nj.wellsign.young.wellsignsdk.entrance;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltero.gsdk.PDFException;
import com.nj.wellsign.young.quill.NoteInfo;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.DateUtils;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.util.FileUtil;
import com.nj.wellsign.young.wellsignsdk.util.KeyCodec;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.template.TemplateManageActivity;
import com.nj.wellsign.young.wellsignsdk.write.FixSignActivity;
import com.nj.wellsign.young.wellsignsdk.write.NoteActivity;
import com.nj.wellsign.young.wellsignsdk.write.WriteActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class WellSign {
    /**
     * The shared instance; it is null until the first getInstance call and again after close.
     */
    private static WellSign wellSign;
    private AddViewInterface addViewInterface;
    private View menu;
    private RelativeLayout.LayoutParams menuLp;
    private int indexPage=0;
    private boolean isMenuShowing = true;
    private boolean isWrite = false;
    private Context context;
    /**
     * These license fields are static, so they are shared by every instance and outlive close;
     * initialize fills them.
     */
    private static String waterMarkText;
    private static String license_id;
    private static String unlockCode;
    /**
     * Set to true only at the end of a fully successful initialize; while it is false, every
     * launcher returns without doing anything.
     */
    private static boolean permissionAccessFlag;
    /**
     * Set when the decrypted license text contains Standard or Note; initialize only ever sets
     * these to true and never clears them.
     */
    private static boolean standardFlag;
    private static boolean noteFlag;
    /**
     * WRITE_MODEL is the only value startToWrite tests; NOTE_MODEL, COPY_MODEL and any other
     * number take its default branch.
     */
    public static final int WRITE_MODEL = 1;
    public static final int NOTE_MODEL = 2;
    public static final int COPY_MODEL = 3;
    private ReaderNavbarOptions readerNavbarOptions;
    private ReaderButtonsOptions readerButtonsOptions;
    private Handler resultHandler;
    private static boolean expiredDateFlag;
    private BrushOptions brushOptions;
    private HashMap<Integer, List<SignArea>> signAreaMap;
    private int subModel;



    public static String getLicense_id() {
        return license_id;
    }
    public static String getUnlockCode() {
        return unlockCode;
    }
    public static boolean isPermissionAccess() {
        return permissionAccessFlag;
    }
    public static String getWaterMarkText() {
        return waterMarkText;
    }


    private Intent intent;
    private NoteInfo noteInfo;
    private NoteInfo noteInfo2;

    public void setSignoutCallback(SignCallback callback) {
        this.callback = callback;
    }

    public SignCallback callback;
    public interface SignCallback{
        /**
         * 退出编辑界面时回调
         * @param resultCode 结果码
         * @param resultMessage 结果描述
         */
        void signOut(int resultCode, String resultMessage);
    }


    /**
     * Implemented by the screen that hosts the document; removeView, changeWrite and closeFile
     * forward to it, so setAddViewInterface must run before them or they throw
     * NullPointerException.
     */
    public interface AddViewInterface {
        void addView(View view);
        void removeView();
        void closeFile();
        void changeWrite();
    }

    private WellSign(Context context) {
        this.context = context;
    }

    /**
     * 获取WellSign实例
     * @param context 当前上下文
     * @return WellSign实例
     */
    public static WellSign getInstance(Context context) {
        // The context is captured only when the instance is created; later calls ignore their
        // argument until close clears the singleton.
        if (wellSign==null){
            System.out.println("走新建wellsign了");
            wellSign=new WellSign(context);
        }else{
            System.out.println("用原来的");
        }
        return wellSign;
    }


    /**
     * 打开文件
     * @param filePath  文件路径
     * @param model     写模式(WRITE_MODEL)，其他值按输入模式打开；文件不存在时新建并以输入模式打开
     */
    public void startToWrite(String filePath, int model, int subModel, ReaderNavbarOptions readerNavbarOptions, ReaderButtonsOptions readerButtonsOptions, BrushOptions brushOptions, Handler resultHandler) {
        // The options and handler are stored before the permission check, so they are replaced
        // even when the method then returns without opening anything.
        this.subModel = subModel;
        this.readerNavbarOptions = readerNavbarOptions;
        this.readerButtonsOptions = readerButtonsOptions;
        this.resultHandler = resultHandler;
        this.brushOptions = brushOptions;

        // Without a successful initialize nothing opens, and the caller gets no callback or
        // handler message.
        if (!permissionAccessFlag) {
            return;
        }
        initPath();
        PdfManager pdfManager = null;
        try {
            // PdfManager is obtained with the OEM serial and key that initialize parsed, not the
            // values the caller passed to initialize.
            pdfManager = PdfManager.getInstance(context, license_id, unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
            return;
        }

        File file = new File(filePath);
        boolean exists = file.exists();
        Intent intent = new Intent();
        switch (model){
            case WRITE_MODEL:
                // Write mode needs the Standard license flag.
                if (!standardFlag) return;
                // An existing file opens in WriteActivity; a missing one is created blank and
                // shown in NoteActivity, flagged as new. For example, model 1 with an absent path
                // calls createDocument and starts NoteActivity with newFileFlag set to true.
                if (exists){
                    pdfManager.openPdf(filePath);
                    intent.setClass(context, WriteActivity.class);
                }else{
                    pdfManager.createDocument(filePath);
                    intent.setClass(context, NoteActivity.class);
                    intent.putExtra("newFileFlag" , true);
                }
                break;
            default:
                // Every other model value needs the Note flag and always shows NoteActivity,
                // creating the document first when the path does not exist.
                if (!noteFlag) return;
                intent.setClass(context, NoteActivity.class);
                if (exists){
                    pdfManager.openPdf(filePath);
                }else{
                    pdfManager.createDocument(filePath);
                    intent.putExtra("newFileFlag" , true);
                }
                break;
        }
        // Both branches pass the path under the filepath extra.
        intent.putExtra("filepath" , filePath);
        context.startActivity(intent);
    }



    /**
     * Creates the root folder, root/cache, cache/addsign and SIGN_DIR; mkdirs also makes missing
     * parents, and folders that already exist are left alone.
     */
    private void initPath() {
        File rootDir = new File(AppPaths.root());
        if (!rootDir.exists()) rootDir.mkdirs();
        File cacheDir = new File(AppPaths.root() + "/cache");
        if (!cacheDir.exists()) cacheDir.mkdirs();
        File signDir = new File(AppPaths.SIGN_DIR);
        if (!signDir.exists()) signDir.mkdirs();
        File addSignDir = new File(AppPaths.root() + "/cache/addsign");
        if (!addSignDir.exists()) addSignDir.mkdirs();
    }

    /**
     * 新建文件：已有模板时打开模板管理界面，否则新建空白文件并以输入模式打开
     * @param filepath 新建文件的路径
     */
    public void createNoteFile(String filepath, Handler resultHandler) {
        // Unlike startToWrite, only the handler is stored here, so options from an earlier call
        // stay in place.
        this.resultHandler = resultHandler;
        if (!permissionAccessFlag) {
            return;
        }
        initPath();
        PdfManager pdfManager = null;
        try {
            pdfManager = PdfManager.getInstance(context, license_id, unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
            return;
        }
        String accountDir = DeviceUtils.getAccountDir(context);
        // The account's template folder, the one TemplateManageActivity lists. copyAssets fills it
        // before it is listed.
        String notePath = AppPaths.root() + "/" + accountDir + "/note";
        File noteFile = new File(notePath);
        if (!noteFile.exists()) noteFile.mkdirs();
        FileUtil.copyAssets(context, accountDir, notePath, false);
        // listFiles returns null when the folder cannot be read, and that case is handled like an
        // empty folder.
        File[] files = noteFile.listFiles();
        Intent intent = new Intent();
        // With no templates, any existing file at the path is deleted and a blank document is
        // created in its place for NoteActivity. Otherwise the template picker opens and no file
        // is created here.
        if (files == null || files.length==0){
            File file = new File(filepath);
            if (file.exists()){
                file.delete();
            }
            pdfManager.createDocument(filepath);
            intent.setClass(context, NoteActivity.class);
        }else {
            intent.setClass(context, TemplateManageActivity.class);
        }
        // Both targets receive newFileFlag set to true and the target path.
        intent.putExtra("newFileFlag" , true);
        intent.putExtra("filepath" , filepath);

        context.startActivity(intent);
    }

    /**
     * 保存NoteInfo
     * @param noteInfo
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    /**
     * 移除addView的View
     */
    public void removeView() {
        addViewInterface.removeView();
    }

    /**
     * 获得菜单视图
     * @return
     */
    public View getMenu() {
        return menu;
    }

    /**
     * 获取布局参数
     * @return
     */
    public RelativeLayout.LayoutParams getMenuLp() {
        return menuLp;
    }

    /**
     * 获得PageIndex
     * @return  PageIndex
     */
    public int getIndexPage() {
        return indexPage;
    }

    /**
     * 设置PageIndex
     * @param indexPage index
     */
    public void setIndexPage(int indexPage) {
        this.indexPage = indexPage;
    }


    /**
     * 是否处于写入模式
     * @return  true--是，  false--否
     */
    public boolean isWrite() {
        return isWrite;
    }

    /**
     * 设置写标志
     * @param write 改变后的写标志
     */
    public void setWrite(boolean write) {
        isWrite = write;
    }

    /**
     * 回调addViewInterface接口切换写状态
     */
    public void changeWrite(){
        this.addViewInterface.changeWrite();
    }

    /**
     * Clearing the static reference makes the next getInstance build a new object with a fresh
     * context; the static license fields and mode flags are not reset.
     */
    public void close() {
        this.wellSign=null;
        indexPage=0;
        noteInfo=null;
        isMenuShowing = true;
        isWrite = false;
        callback =null ;
        resultHandler = null;

    }

    public ReaderNavbarOptions getReaderNavbarOptions() {
        return readerNavbarOptions;
    }

    public ReaderButtonsOptions getReaderButtonsOptions() {
        return readerButtonsOptions;
    }

    public Handler getResultHandler() {
        return resultHandler;
    }

    public BrushOptions getBrushOptions() {
        return brushOptions;
    }


    public boolean isMenuShowing() {
        return isMenuShowing;
    }

    public void setMenu(View menu, RelativeLayout.LayoutParams menuLp){
        this.menu = menu;
        this.menuLp = menuLp;
    }
    public void setMenu(View menu){
        this.menu = menu;
    }
    public void setAddViewInterface(AddViewInterface addViewInterface) {
        this.addViewInterface = addViewInterface;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setMenuShowing(boolean menuShowing) {
        isMenuShowing = menuShowing;
    }

    public NoteInfo getNoteInfo2() {
        return noteInfo2;
    }

    public void setNoteInfo2(NoteInfo noteInfo2) {
        this.noteInfo2 = noteInfo2;
    }
    public static void setWaterMarkText(String text){
        waterMarkText = text;
    }


    /**
     * 打开目标PDF文件进行固定位置签名
     * @param filePath 目标PDF文件路径
     * @param signAreaMap 以页码为key的SignArea集合
     * @param resultHandler
     */
    public void fixSignToWrite(String filePath , HashMap<Integer,List<SignArea>> signAreaMap, Handler resultHandler){
        // The sign areas, keyed by page number, are stored before any check and are exposed
        // through getSignAreaMap.
        this.resultHandler = resultHandler;
        this.signAreaMap = signAreaMap;
        if (!permissionAccessFlag) {
            return;
        }
        initPath();
        try {
            // Called only to confirm that the OEM credentials work; the returned manager is not
            // used here.
            PdfManager.getInstance(context, license_id, unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
            return;
        }
        // Unlike the other launchers, this one does not create a missing file; the call just
        // returns.
        if (!new File(filePath).exists()) return;
        Intent intent = new Intent(context, FixSignActivity.class);
        intent.putExtra("filepath" , filePath);
        context.startActivity(intent);
    }

    public HashMap<Integer, List<SignArea>> getSignAreaMap() {
        return signAreaMap;
    }

    public int getSubModel() {
        return subModel;
    }

    /**
     * subModel is not touched here, so getSubModel still returns the value from the last
     * startToWrite call.
     */
    public void copyToWrite(String filePath, String templateFilePath, ReaderNavbarOptions readerNavbarOptions, ReaderButtonsOptions readerButtonsOptions, BrushOptions brushOptions, Handler resultHandler) {
        this.readerNavbarOptions = readerNavbarOptions;
        this.readerButtonsOptions = readerButtonsOptions;
        this.resultHandler = resultHandler;
        this.brushOptions = brushOptions;
        if (!permissionAccessFlag) {
            return;
        }
        initPath();
        PdfManager pdfManager = null;
        try {
            pdfManager = PdfManager.getInstance(context, license_id, unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
            return;
        }

        File templateFile = new File(templateFilePath);
        // A missing template ends the call silently.
        if (!templateFile.exists()) return;
        Intent intent = new Intent(context, NoteActivity.class);
        // The template is converted into filePath and opened before the screen starts, and the
        // intent carries copyFlag and the template path alongside the target path.
        pdfManager.convertAndOpen(templateFilePath , filePath);

        intent.putExtra("copyFlag" , true);
        intent.putExtra("templateFilePath" , templateFilePath);
        intent.putExtra("filepath" , filePath);
        context.startActivity(intent);
    }
    public void closeFile(){
        addViewInterface.closeFile();
    }

    /**
     * Returns 0 with the licensed date range as the message when every check passes. Otherwise it
     * returns -1 for missing, wrong or expired authorization, -4 for a package mismatch, -5 for
     * decryption or parsing failures and -6 for bad OEM credentials. The parameters shadow the
     * static fields, which is why the code below writes WellSign.license_id.
     */
    public static ReturnResult initialize(Context context, String license_id, String unlockCode){
        try {
            if (StringUtils.isEmpty(license_id)||StringUtils.isEmpty(unlockCode)){
                System.out.println("无认证信息");
                return new ReturnResult(-1,"无认证信息");
            }
            //组装许可证
            StringBuilder licenseTest = KeyCodec.combine(license_id,unlockCode);
            //解密许可证信息
            String str = "";
            try {
                // The combined id and code are decrypted with KeyCodec's key; an exception here,
                // or an empty result, gives -5.
                str = KeyCodec.decrypt(licenseTest.toString(),KeyCodec.getKey());
            } catch (Exception e) {
                e.printStackTrace();
                return new ReturnResult(-5, "加密key解析错误");
            }
            if (StringUtils.isEmpty(str)){
                return new ReturnResult(-5, "加密key解析错误");
            }
            // The decrypted text must contain the license id exactly as passed.
            if (str.indexOf(license_id) < 0) {
                //授权码错误
                return new ReturnResult(-1, "授权码错误");
            }
            //解析日期(起止日期)
            String[] split = str.split("StartDate");
            if (split.length < 2) {
                //授权日期错误
                return new ReturnResult(-1, "授权日期错误");
            }
            // split[1] starts right after the marker; skipping its first character leaves the next
            // ten as the date. A text too short for that makes substring throw, and the outer
            // catch turns that into -5.
            String startDate = split[1].substring(1, 11);
            split = str.split("EndDate");
            if (split.length < 2) {
                //授权日期错误
                return new ReturnResult(-1, "授权日期错误");
            }
            String endDate = split[1].substring(1, 11);
            // Only the end date is tested for expiry; the start date serves only in the returned
            // range.
            boolean expired = DateUtils.isExpired(endDate);
            if (expired) {
                //授权日期过期
                expiredDateFlag = true;
                return new ReturnResult(-1, "授权日期过期");
            }
            //授权日期范围
            String dateScope = startDate + "~" + endDate;
            //解析包名
            split = str.split("PackageName=");
            // The package name is the text between PackageName= and StartDate= with line breaks
            // removed. The check passes when the app's package contains it or contains
            // com.nj.wellsign. A missing marker makes split[1] throw, which gives -5.
            String packageStr = split[1].split("StartDate=")[0].replace("\n","").replace("\r","");
            //包名；
            if (DeviceUtils.getPackageName(context).indexOf(packageStr) < 0 && DeviceUtils.getPackageName(context).indexOf("com.nj.wellsign")<0) {
                //错误，包名不匹配;
                return new ReturnResult(-4, "包名校验错误");
            }
            //解析sn
            try {
                // The OEM serial is the text between oemsn= and oemkey, and the key is the text
                // between oemkey= and oemupdateur. Both overwrite the static fields at once, even
                // if a later check fails. A missing marker raises an index exception that reaches
                // the outer catch and gives -5.
                split = str.split("oemsn=");
                WellSign.license_id = split[1].split("oemkey")[0].replace("\n", "").replace("\r", "");
                //解析key
                split = str.split("oemkey=");
                WellSign.unlockCode = split[1].split("oemupdateur")[0].replace("\n", "").replace("\r", "");
            }catch (NullPointerException e){
                return new ReturnResult(-6, "OEM授权码（福昕）错误");
            }

            if (StringUtils.isEmpty(WellSign.license_id) || StringUtils.isEmpty(WellSign.unlockCode)){
                //福昕授权码错误
                return new ReturnResult(-6, "OEM授权码（福昕）错误");
            }else {
                try {
                    // This test call of PdfManager.getInstance confirms the parsed credentials
                    // before any mode is enabled.
                    PdfManager.getInstance(context, WellSign.license_id, WellSign.unlockCode);
                } catch (PDFException e) {
                    e.printStackTrace();
                    //错误，福昕授权错误;
                    return new ReturnResult(-6, "OEM授权码（福昕）错误");
                }
            }

            //解析模式标识 Standard-写模式，Note-输入模式
            if (str.indexOf("Standard") >= 0){
                // These are plain substring tests, so the words match anywhere in the decrypted
                // text.
                standardFlag = true;
            }
            if (str.indexOf("Note") >= 0){
                noteFlag = true;
            }
            if (str.indexOf("WaterMarkText") >= 0){
                // The watermark is the text between WaterMarkText= and oemsn, with line breaks
                // removed.
                waterMarkText = str.split("WaterMarkText=")[1].split("oemsn")[0].replace("\n", "").replace("\r", "");
            }
            // Reached only after every check above has passed.
            permissionAccessFlag = true;
            //返回授权日期
            return new ReturnResult(0 ,dateScope );
        } catch (Exception e) {
            //出现错误
            return new ReturnResult(-5, "加密key解析错误");
        }
    }

}
