/*
 * Checks a server for a newer app build, offers it in a dialog, downloads the APK on a background
 * thread, verifies it and hands it to the system installer. checkUpdate sends an UpdateRequest
 * through TaskRunner; on success it shows showUpdateDialog or, when no new version exists, moves
 * mChannel from dev to beta to release and checks again. Confirming the dialog runs initAndStart
 * and then startDownload, which recreates the target file and calls downloadFile. Each stage posts
 * through showNotification, which on finish records the version and calls installApk. The single
 * shared instance keeps the channel, URL, file, size, MD5 and downloading flag between these
 * calls, and progress and state codes go to whichever listeners were set last.
 */
package com.melvenix.android.upgrade;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.UpdateVersionDialog;
import com.melvenix.android.network.TaskRunner;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.ui.notification.NotifyHelper;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ClipboardUtils;
import com.melvenix.android.util.LogUtil;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.StorageUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.emp.data.prefs.EnterprisePrefs;
import com.dornemex.emp.data.prefs.UserPrefs;
import com.tellhow.yzj.R;
import com.galvonex.logsdk.Logger;
import com.galvonex.update.UpdateInfo;
import com.galvonex.update.UpdateRequest;
import com.galvonex.update.UpdateUtils;
import com.galvonex.update.install.ApkInstaller;
import com.galvonex.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.apache.commons.io.IOUtils;

public class AppUpdater {
    private final String TAG = getClass().getSimpleName();
    private String downloadUrl;// 下载地址
    private Context mContext;
    /**
     * Set true by startDownload and inside downloadFile. Cleared by downloadFile's finally block,
     * by init and by startDownload's exception handlers. initAndStart and checkUpdate return early
     * while it is true.
     */
    private boolean downloading = false;
    private String apkFilePath;// 文件本地路径
    private String upgradeId;// 新版本的通用升级Id
    private File apkFile;
    /**
     * Filled from UpdateInfo in showUpdateDialog. verifyApkFile compares it case-insensitively
     * with the hex digest and skips the hash check when it is empty.
     */
    private String apkMd5 = "";// 文件的MD5值
    /**
     * Set from the Content-Length lookup at the start of each downloadFile run, then used for the
     * range header, percentages, the size text and the length check in verifyApkFile.
     */
    private long fileSize = -1;// -1代表链接有问题或者不支持单个文件断点续传
    private UpdateStatusListener statusListener;
    private DownloadProgressListener progressListener;
    /**
     * Sent with each request and used as the key for downloaded and ignored versions.
     * handleSuccess rewrites it when no new version is found, so the new value carries into later
     * checks.
     */
    private String mChannel = null;// 当前的输出渠道
    private String devChannel = "dev";//开发渠道
    private String betaChannel = "beta";//内测渠道
    private String releaseChannel = "release";//线上渠道

    /**
     * State codes shared by showNotification, the progress listener and the status listener. They
     * must stay compile-time constants because showNotification switches on them.
     */
    private final int stateIdle = 0;
    private final int stateProgress = 1;
    private final int stateFinished = 2;
    private final int stateError = 3;
    private final int stateNoNetwork = 4;
    private final int stateVerifyFailed = 5;

    private AppUpdater() {
    }

    /**
     * Returns the one instance that SingletonHolder creates on first access, so every caller
     * shares the same download and channel state.
     */
    public static AppUpdater getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Installs only when the file exists and passes verifyApkFile. A failed check deletes the file
     * and posts the verify-failed notice instead of launching the installer.
     */
    private void installApk() {
        if (apkFile == null) {
            showNotification(mContext.getString(R.string.ext_306), stateError);
            ToastUtils.showToast(MelvenixApplication.getContext(), R.string.js_bridge_15);
            Log.e(TAG, "install app fail  error appfile not find");
            return;
        }
        if (!verifyApkFile()) {
            apkFile.delete();
            ToastUtils.showToast(MelvenixApplication.getContext(), R.string.download_statue_verity_err);
            showNotification("", stateVerifyFailed);
            return;
        }

        Uri data = UriUtils.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On Android N and later the receiving installer needs explicit read permission on the
        // URI, so the flag is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // mContext comes from initAndStart, which is given the application context by the dialog,
        // and starting an activity from a non-activity context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        mContext.startActivity(intent);

    }

    /**
     * 验证文件是否可用
     */
    private boolean verifyApkFile() {
        // A known remote size must match the file length exactly, and when fileSize is -1 that
        // check is skipped. An empty apkMd5 then accepts the file without hashing. Example:
        // fileSize 1000 and a 990-byte file fail before any hashing.
        if (fileSize != -1 && apkFile.length() != fileSize) {
            return false;
        } else if (apkMd5.equals("")) {
            return true;
        }
        String fileMd5 = computeMd5(apkFile.getAbsolutePath());
        // A null digest means the file could not be read or hashed, and it counts as a mismatch.
        if (fileMd5 == null || !apkMd5.equalsIgnoreCase(fileMd5)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Does nothing while a download is running. Otherwise it stores the context, URL, target path
     * and version id on the shared instance and starts the download thread. The version id is
     * saved as the downloaded version when the download finishes.
     */
    private void initAndStart(String downloadUrl, String versionCode,
                              String filePath, Context context) {
        AppUpdater updater = AppUpdater.getInstance();
        if (updater.downloading) {
            return;
        }
        mContext = context;
        updater.init(downloadUrl);
        updater.setFilePath(filePath);
        updater.setUpgradeId(versionCode);
        updater.startDownload();

    }


    /**
     * 更新进度条
     */
    private void updateProgress(long downloaded) {
        // Example: 3,145,728 of 10,485,760 bytes gives the text "3.0M/10.0M", which is formatted
        // into the progress string and sent to both the listener and the notification.
        String sizeText = formatSize(downloaded) + "/" + formatSize(fileSize);

        String ret = String.format(
                getString(R.string.updateapp_notification_contentText_process),
                sizeText);
        if (progressListener != null) {
            progressListener.onProgress(ret, stateProgress);
        }
        showNotification(ret, stateProgress);
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Runs on the thread started by startDownload. It fetches the remote size, resumes from the
     * bytes already in the file when possible, and streams the body into the file in 20 KB chunks.
     * It reports progress, finish or error through the listener and showNotification, and the
     * finished notice triggers installation.
     */
    private void downloadFile(String url) {
        RandomAccessFile rm = null;
        InputStream stream = null;
        HttpURLConnection connection = null;
        downloading = true;
        try {
            File file = new File(apkFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            rm = new RandomAccessFile(file, "rwd");
            // Zero when the file is missing or empty. On the startDownload path the file was just
            // recreated, so this is 0 there.
            long hasDownLen = getDownloadedLength();
            fileSize = getRemoteFileSize(url);

            // getRemoteFileSize returns -1 when the length header is missing or the lookup threw.
            // That ends the download as an error before any data is requested.
            if (fileSize == -1) {
                if (progressListener != null) {
                    progressListener.onProgress(ClipboardUtils.getString(R.string.download_statue_error), stateError);
                }
                showNotification("", stateError);
                return;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", "PacificHttpClient");
            // Only a partial file resumes: the write position moves to the existing length and a
            // RANGE header asks for the rest. Example: 4096 bytes present of 10000 sends
            // bytes=4096-10000.
            if (hasDownLen > 0 && hasDownLen < fileSize) {
                rm.seek(hasDownLen);
                connection.setRequestProperty("RANGE", "bytes=" + hasDownLen
                        + "-" + fileSize);
            }

            // A file already at least as long as the remote size is treated as complete, which
            // also posts the finished notice and starts installation.
            if (hasDownLen >= fileSize) {
                if (progressListener != null) {
                    progressListener.onProgress(ClipboardUtils.getString(R.string.download_statue_download_finish), stateFinished);
                }
                showNotification("", stateFinished);
                return;
            }
            // 对流进行读取
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Only response codes 200 through 300 are read. Any other code throws into the catch
            // block, which reports the error state.
            if (connection.getResponseCode() >= 200 && connection.getResponseCode() <= 300) {
                stream = connection.getInputStream();
            } else {
                throw new Exception("fail!");
            }
            byte[] buffer = new byte[20 * 1024];
            int length = -1;
            long readCount = hasDownLen;
            int lastProgress = 0;
            long lastNoticeManagerTime = 0L;
            // 计算当前的进度
            if (hasDownLen > 0) {
                // Seeds the percentage from the resumed length so the first loop update fires only
                // on a higher whole percent. Example: 3,000,000 of 12,000,000 bytes gives 25.
                lastProgress = (int) (hasDownLen * 100L / fileSize);
                updateProgress(hasDownLen);
            }
            while ((length = stream.read(buffer)) != -1) {
                rm.write(buffer, 0, length);
                readCount += length;
                // Comparing whole percents limits these updates to one per percent. Example: with
                // fileSize 10,000,000, an update fires at each further 100,000 bytes.
                if ((int) (100L * readCount / fileSize) > lastProgress) {
                    lastProgress = (int) (100L * readCount / fileSize);
                    updateProgress(readCount);
                    lastNoticeManagerTime = System.currentTimeMillis();
                }
                //等待1秒后再更新状态
                long now = System
                        .currentTimeMillis();
                // A second, time-based update fires before the first update or once 1000 ms have
                // passed since the last one, so a slow download still refreshes the size text.
                if (lastNoticeManagerTime <= 0 || now - lastNoticeManagerTime >= 1000) {
                    updateProgress(readCount);
                    lastNoticeManagerTime = now;
                }
            }
            // 下载结束
            if (progressListener != null) {
                progressListener.onProgress(ClipboardUtils.getString(R.string.download_statue_download_finish), stateFinished);
            }
            showNotification("", stateFinished);
        } catch (Exception e) {
            e.printStackTrace();
            if (progressListener != null) {
                progressListener.onProgress(ClipboardUtils.getString(R.string.download_statue_error), stateError);
            }
            showNotification("", stateError);
        } finally {
            // Runs on every exit, including the early returns, so the flag is cleared and the
            // connection, stream and file are closed whether or not the download succeeded.
            downloading = false;
            if (connection != null) {
                connection.disconnect();
            }
            IOUtils.closeQuietly(stream);
            IOUtils.closeQuietly(rm);
        }
    }

    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Hashes the whole file in 1 KB reads and returns the uppercase hex MD5, or null on any
     * exception such as a missing file.
     */
    private String computeMd5(String filePath) {// 获取文件的MD5
        int read;
        byte[] buffer = new byte[1024];
        try {
            InputStream stream = new FileInputStream(filePath);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            while ((read = stream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, read);
            }
            stream.close();
            byte[] digest = messageDigest.digest();
            return toHexString(digest);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取16进制的字符串
     */
    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two characters, high nibble first. Example: byte 0x3A gives "3"
            // then "A", so a 16-byte MD5 yields 32 characters.
            sb.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    /**
     * 显示消息
     */
    public void showNotification(String message, int state) {
        // Most states replace the message with a fixed string. stateProgress keeps the caller's
        // text, and stateError keeps it unless it is empty.
        switch (state) {
            case stateIdle:
                message = mContext.getString(R.string.ext_307);
                break;
            case stateError:
                if (message.isEmpty()) {
                    message = mContext.getString(R.string.ext_308);
                }
                break;
            case stateNoNetwork:
                message = mContext.getString(R.string.ext_309);
                break;
            case stateFinished:
                message = ClipboardUtils
                        .getString(R.string.updateapp_notification_contentText_finish);
                break;
            case stateVerifyFailed:
                message = mContext.getString(R.string.ext_310);
                break;
            case stateProgress:
                break;
        }
        // mContext must already be set by initAndStart, since building the notification reads
        // resources from it.
        NotificationCompat.Builder builder = NotifyHelper.getInstance().createBuilder(mContext, NotifyChannelType.UPDATE_APP);
        builder.setSmallIcon(R.drawable.notify_small_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notif_large_icon));
        builder.setContentTitle(getString(R.string.updateapp_notification_contentTitle));
        builder.setContentText(message);
        PendingIntent pendingIntent = null;
        // Tapping the finished notice opens the APK with the package installer. Every other state
        // attaches a PendingIntent for an empty Intent.
        if (state == stateFinished) {
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(UriUtils.fromFile(apkFile), "application/vnd.android.package-archive");
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            builder.setContentIntent(pendingIntent);
        } else if (state == stateProgress || state == stateIdle) {
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            // The idle notice, posted as the download begins, is ongoing so the user cannot swipe
            // it away, and a toast is shown with it.
            if (state == stateIdle) {
                builder.setOngoing(true);
                ToastUtils.showToast(mContext, R.string.ext_343);
            }
        } else {
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        NotifyHelper.getInstance().postNotification(NotifyChannelType.UPDATE_APP, 100, builder.build());
        // Finishing records upgradeId as the downloaded version for the current channel when both
        // are set, then verifies and installs the file.
        if (state == stateFinished) {
            if (!TextUtils.isEmpty(upgradeId) && !TextUtils.isEmpty(mChannel)) {
                UserPrefs.getInstance().setDownloadedVersion(mChannel, upgradeId);
            }
            installApk();
        }
    }


    /**
     * Requires init and setFilePath first. A missing SD card is reported as stateNoNetwork to both
     * the notification and the listener, and an empty path returns silently. The file work and the
     * transfer run on a new thread.
     */
    public void startDownload() {
        if (!StorageUtils.isSdCardAvailable()) {
            showNotification("", stateNoNetwork);
            if (progressListener != null) {
                progressListener.onProgress(ClipboardUtils.getString(R.string.download_statue_error), stateNoNetwork);
            }
            return;
        }
        if (TextUtils.isEmpty(apkFilePath)) {
            return;
        }
        // Set before the thread starts, so a repeated initAndStart during setup returns early.
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Keeps everything up to and including the last separator, so
                // "/sdcard/app/update.apk" gives "/sdcard/app/", and creates that directory if it
                // is absent.
                String dir = apkFilePath.substring(0, apkFilePath
                        .lastIndexOf(File.separator) + 1);
                try {
                    File f = new File(dir);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    apkFile = new File(apkFilePath);
                    // An existing file is deleted and recreated empty, so each started download
                    // begins at byte 0.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    if (!apkFile.exists()) {
                        apkFile.createNewFile();
                    }
                    showNotification("", stateIdle);
                    if (progressListener != null) {
                        progressListener.onProgress(ClipboardUtils.getString(R.string.download_statue_start), stateIdle);
                    }
                    downloadFile(downloadUrl);
                } catch (IOException e) {
                    // The exception may come before downloadFile is entered, so the flag is
                    // cleared here as well.
                    downloading = false;
                    Logger.e(TAG, "create file error");
                } catch (Exception e) {
                    downloading = false;
                    Logger.e(TAG, "downloadApp fail  error");
                }

            }
        }).start();
    }

    // ==========================单文件断点续传=============================
    /**
     * 获得下载的长度
     */

    public synchronized long getDownloadedLength() {
        // Synchronized on the shared instance. Returns 0 for an empty path, a missing file or a
        // non-positive length, and never returns -1.
        long len = -1;
        if (!TextUtils.isEmpty(apkFilePath)) {
            File file = new File(apkFilePath);
            if (file.exists()) {
                len = file.length();
            }
        }
        return len <= 0 ? 0 : len;
    }

    /**
     * 展示升级提示框
     *
     * @param info      升级的信息
     */
    public void showUpdateDialog(final Context context, UpdateInfo info, boolean showIgnore) {
        // Stores the MD5 on the shared instance so a later verifyApkFile checks the downloaded
        // file against it.
        apkMd5 = info.getMd5();
        final String versionCode = info.getVersionCode();
        // Decided once, when the dialog is built. If a downloaded APK matches this version,
        // channel and MD5, confirm installs it directly and the button is relabelled.
        final boolean done = UpdateUtils.isApkDownloaded(versionCode, mChannel, apkMd5);
        AppUpdater updater = AppUpdater.getInstance();
        UpdateVersionDialog updateVersionDialog = new UpdateVersionDialog(context, R.style.updateDialogStyle, new UpdateVersionDialog.OnButtonClickListener() {

            @Override
            public void onClick(View view, boolean state) {
                // Confirm either installs the stored APK or, with network available, downloads to
                // the version's path. Without network it does nothing.
                if (view.getId() == R.id.confirm_btn) {
                    if (done) {
                        if (ApkInstaller.getInstance().install(versionCode)) {
                            Logger.d("downloadApp", "当前 versionCode 已经下载");
                        }
                    } else {
                        String filePath = UpdateUtils.getApkFilePath(versionCode);
                        final String apkUrl = info.getDownloadUrl();
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            initAndStart(apkUrl, versionCode, filePath,
                                    context.getApplicationContext());
                        }
                    }
                } else if (view.getId() == R.id.cancle_btn) {
                    // state comes from the dialog's ignore option. When it is set, the version is
                    // remembered as ignored for this channel and ignoreUpdate is raised, which
                    // checkUpdate honours for checks with fromWifiPart.
                    if (state) {
                        UserPrefs.getInstance().setIgnoredVersion(mChannel, versionCode);
                        UserPrefs.getInstance().putBoolean("ignoreUpdate", true);
                    }

                }
            }
        }, showIgnore);
        updateVersionDialog.setVersionName(info.getVersion());
        updateVersionDialog.setDescription(info.getDescription());
        updateVersionDialog.setForceUpdate(info.isForceUpdate());
        if (done) {
            updateVersionDialog.setConfirmText(ClipboardUtils.getString(R.string.download_statue_finish));
        }
        updateVersionDialog.showDialog();
        // The dialog is registered as the progress listener, replacing any earlier one, so
        // download progress and states go to it.
        updater.setProgressListener(updateVersionDialog);
    }

    /**
     * 进行当前版本检查动作
     *
     * @param upgradeType  通用升级中的升级类型
     */
    public void checkUpdate(final Context context, final boolean fromWifiPart, final int upgradeType) {
        // Without network the status listener gets stateNoNetwork then stateVerifyFailed. While a
        // download runs it gets stateNoNetwork only, and no request is sent.
        LogUtil.traceEvent("upgrade_type", "自有升级");
        // 先判断网络
        if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
            if (statusListener != null) {
                statusListener.onUpdateStatus(stateNoNetwork);
                statusListener.onUpdateStatus(stateVerifyFailed);
            }
            return;
        } else {
            if (downloading) {
                if (statusListener != null) {
                    statusListener.onUpdateStatus(stateNoNetwork);
                }
                return;
            }
        }
        // 进行网络访问
        TaskRunner.execute(null, new TaskRunner.Task() {

            UpdateInfo updateInfo = null;

            @Override
            public void run(Object object) throws AbsException {
                UpdateRequest request = new UpdateRequest();
                // For the dev channel the request carries the fixed string shown here in place of
                // the app's own version code.
                request.currentVersion = devChannel.equals(mChannel) ? "22043" : "" + ClipboardUtils
                        .getVersionCode();

                request.channel = mChannel;
                request.packageName = context.getPackageName();
                request.eid = EnterprisePrefs.getInstance().getEid();
                request.upgradeType = upgradeType;

                // The response is parsed into updateInfo, a field of this anonymous task, so run
                // and handleSuccess share it.
                updateInfo = new UpdateInfo();
                NetClient.execute(request, updateInfo);
            }

            @Override
            public void onSuccess(Object object) {
                handleSuccess((String) object);
            }

            @Override
            public void onFail(Object object, AbsException e) {
                handleFail((String) object, e);
            }

            // A failed request reports stateNoNetwork followed by stateFinished to the status
            // listener.
            private void handleFail(String object, AbsException e) {
                if (statusListener != null) {
                    statusListener.onUpdateStatus(stateNoNetwork);
                    statusListener.onUpdateStatus(stateFinished);
                }
            }

            void handleSuccess(String object) {
                // Results are dropped when ActivityUtils reports the calling context as finishing,
                // so no dialog is shown on it.
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }
                // Every handled success reports stateNoNetwork to the status listener before
                // anything else. A response that is not ok then reports stateFinished.
                if (statusListener != null) {
                    statusListener.onUpdateStatus(stateNoNetwork);
                }
                if (updateInfo != null && updateInfo.isOk()) {
                    if (updateInfo.hasNewVersion()) {
                        // Forced updates clear ignoreUpdate and show the dialog without the ignore
                        // option, whatever fromWifiPart is.
                        if (updateInfo.isForceUpdate()) {
                            UserPrefs.getInstance().putBoolean("ignoreUpdate", false);
                            showUpdateDialog(context, updateInfo, false);
                        } else {
                            // A version code other than the one ignored on this channel clears
                            // ignoreUpdate, so ignoring applies only to that exact version code.
                            if (!TextUtils.equals(UserPrefs.getInstance().getIgnoredVersion(mChannel), updateInfo.getVersionCode())) {
                                // 版本更新
                                UserPrefs.getInstance().putBoolean("ignoreUpdate", false);
                            }
                            // Checks with fromWifiPart stay silent while ignoreUpdate is set.
                            // Other checks always show the dialog, and the ignore option is
                            // offered only when fromWifiPart is true.
                            if (fromWifiPart) {
                                if (UserPrefs.getInstance().getBoolean("ignoreUpdate")) {
                                    return;
                                }
                            }
                            showUpdateDialog(context, updateInfo, fromWifiPart);
                        }

                    } else {
                        // With no new version, the channel steps from dev to beta to release and
                        // the check repeats. Any other value, including the empty string from
                        // setChannel(null), ends at null and reports stateError. Example: starting
                        // at dev with nothing new makes three requests before stateError.
                        if (TextUtils.equals(mChannel, devChannel)) {
                            mChannel = betaChannel;
                        } else if (TextUtils.equals(mChannel, betaChannel)) {
                            mChannel = releaseChannel;
                        } else {
                            mChannel = null;
                        }
                        if (mChannel != null) {
                            checkUpdate(context, fromWifiPart, upgradeType);
                        } else {
                            if (statusListener != null) {
                                statusListener.onUpdateStatus(stateError);
                            }
                        }
                    }
                } else {
                    if (statusListener != null) {
                        statusListener.onUpdateStatus(stateFinished);
                    }
                }
            }
        });
    }


    public void setStatusListener(UpdateStatusListener listener) {
        statusListener = listener;
    }

    public void setProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Converts bytes to megabytes and cuts the text to at most two decimals without rounding.
     * Example: 5,000,000 gives 4.76837158203125 and returns "4.76M". Zero or negative sizes give
     * "0.00M".
     */
    public String formatSize(long size) {
        if (size <= 0)
            return "0.00M";
        String ret = size * 1.0 / 1024 / 1024 + "";
        return ret.substring(0, Math.min(ret.length(), ret.lastIndexOf(".") + 3)) + "M";
    }

    public void setFilePath(String filePath) {
        apkFilePath = filePath;
    }

    public void setUpgradeId(String id) {
        upgradeId = id;
    }

    /**
     * Opens a separate connection just to read Content-Length. getContentLength returns -1 when
     * the header is missing, and any exception also yields -1, which downloadFile treats as an
     * error.
     */
    public synchronized long getRemoteFileSize(String url) {
        HttpURLConnection httpURLConnection = null;
        long size = 0;
        try {
            httpURLConnection = (HttpURLConnection) new URL(
                    url).openConnection();
            httpURLConnection.setRequestProperty("User-Agent",
                    "PacificHttpClient");
            httpURLConnection.setConnectTimeout(10 * 1000);
            httpURLConnection.setReadTimeout(20 * 1000);
            size = httpURLConnection.getContentLength();
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Stores the URL that startDownload passes to downloadFile and clears the downloading flag.
     */
    public void init(String url) {
        downloadUrl = url;
        downloading = false;
    }

    /**
     * Holder class: the JVM creates the instance once, on first access through getInstance, under
     * class-initialization locking.
     */
    static private class SingletonHolder {
        private static final AppUpdater instance = new AppUpdater();
    }

    /**
     * A null channel becomes the empty string. The channel fallback in checkUpdate does not
     * recognise it, so a no-update result ends with stateError.
     */
    public void setChannel(String channel) {
        if (channel == null) {
            channel = "";
        }
        mChannel = channel;
    }
}
