package com.galvonex.yzj_trajectory.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.AppContextHolder;
import com.galvonex.yzj_trajectory.mail.Mail;
import com.galvonex.yzj_trajectory.mail.MailSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Singleton logger. It appends entries to one file per user per day on a background thread, and
 * can zip the log folder and mail it.
 */
public class LogUtils {

    private String userName;
    private File logFile;
    private String logDir;
    private String logZipDir;
    /**
     * A single thread runs the appends in submission order, so file order matches call order.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    private long logSize = 20 * 1024 * 1024;

    private boolean isDebug = true;

    private static class SingleHolder {
        private static LogUtils INSTANCE = new LogUtils();
    }

    /**
     * Construction reads storage and the "runtime" service, so the first getInstance must come
     * after AppContextHolder can supply that service.
     */
    private LogUtils() {
        initLogFile();
    }

    public static LogUtils getInstance() {
        return SingleHolder.INSTANCE;
    }

    private void initLogFile() {
        logDir = FileUtils.getInstance().getRootDir() + "/trajectory_log";
        logZipDir = FileUtils.getInstance().getRootDir() + "/trajectory_log_zip";
        FileUtils.getInstance().mkDir(logDir);
        FileUtils.getInstance().mkDir(logZipDir);
        userName = ((IRuntimeService) AppContextHolder.getInstance().getService("runtime")).userName();
    }

    @SuppressLint("CheckResult")
    public void checkIsUpload(boolean isUpload) {
        if (isUpload) {
            upload();
        }
    }


    /**
     * 开启调试时，会在logcat打印日志，并且输入到文档中
     */
    public void d(String content) {
        if (isDebug) {
            Log.d("LogUtils", content);
        }

        // The timestamp is taken on the caller's thread, so it records when d() was called, not
        // when the line was written.
        saveToSD(content, mDateFormat.format(new Date()));
    }

    /**
     * Runs on the caller's thread. It rebuilds log.zip from the whole log folder each time, then
     * mails it.
     */
    public void upload() {
        if (TextUtils.isEmpty(userName)) {
            userName = ((IRuntimeService) AppContextHolder.getInstance().getService("runtime")).userName();
        }
        Mail mail = new Mail();
        // 邮件服务器（host:port）取自设置 trajectory.smtp
        String[] smtp = System.getProperty("trajectory.smtp", "127.0.0.1:25").split(":");
        mail.setMailServerHost(smtp[0]);
        mail.setMailServerPort(smtp[1]);
        mail.setValidate(true);
        mail.setUserName("log_sender");
        mail.setPassword("YOUR_MAIL_PASSWORD");
        mail.setFromAddress("log_sender@mail.example");
        mail.setToAddress(new String[]{"log_sender@mail.example"});
        mail.setSubject(userName + "日志");
        mail.setContent("嗨 小明 附件内容为--,");

        File file = new File(logZipDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // FileOutputStream truncates an existing log.zip, so the archive holds only the current
        // folder contents.
        zipFolder(logDir, logZipDir + "/log.zip");

        MailSender sender = new MailSender();
        sender.sendFileMail(mail, new File(logZipDir, "log.zip"));
    }


    private void saveToSD(String contentString, String time) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // userName may have been empty at construction, so it is fetched again here.
                if (TextUtils.isEmpty(userName)) {
                    IRuntimeService runtime = (IRuntimeService) AppContextHolder.getInstance().getService("runtime");
                    userName = runtime.userName();
                }

                // The date is taken at write time, so a new file "<user>_yyyy-MM-dd.log" starts
                // each day.
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                logFile = new File(logDir, userName + "_" + day + ".log");
                File file = new File(logDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Each entry is written as CRLF, timestamp, LF, then content.
                FileUtils.getInstance().appendText(logFile, "\r\n" + time + "\n" + contentString);
            }
        });

    }

    /**
     * 将文件夹压缩生成zip
     */
    private void zipFolder(String srcFileString, String zipFileString) {
        try (FileOutputStream outputStream = new FileOutputStream(zipFileString);
             ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {

            File file = new File(srcFileString);
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {
                byte[] buffer = new byte[1024];
                try (FileInputStream in = new FileInputStream(files[i])) {
                    zipOutputStream.putNextEntry(new ZipEntry(files[i].getName()));

                    int len;
                    // read returns -1 at end of stream, which ends the copy loop.
                    while ((len = in.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, len);
                    }
                    zipOutputStream.closeEntry();
                }
            }
        } catch (IOException e) {
            Log.e("", e.getMessage());
        }
    }
}
