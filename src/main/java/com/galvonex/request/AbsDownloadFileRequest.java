/*
 * Streams an HTTP response body to a local file in 20480-byte chunks, reporting percentage
 * progress and completion or failure through a DownloadCallback. Subclasses supply the target path
 * and expected length, and may read the response headers before writing starts. Other threads can
 * pause, resume or stop the copy loop: pause blocks it on a lock, resume wakes it, and stop ends
 * it and deletes the partial file. The request yields no value; results go only through the
 * callback.
 */
package com.galvonex.request;

import android.text.TextUtils;
import android.util.Log;

import com.melvenix.android.util.ResourceStrings;
import com.tellhow.yzj.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetworkResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

public abstract class AbsDownloadFileRequest extends Request<String> {
    private static final String TAG = "AbsDownloadFileRequest";
    private static final String KEY_COOKIE_VERIFY = "Cookie";

    /**
     * Each read fills at most this many bytes, which is also the largest step between progress
     * reports.
     */
    private static final int BUFFER_SIZE = 20480;
    private final Object mPauseLock = new Object();
    private DownloadCallback mCallback;
    /**
     * Volatile so that a pause or resume made from another thread is seen by the download loop.
     */
    private volatile boolean mPause = false;
    private AtomicBoolean mStop = new AtomicBoolean(false);
    private String mCookie;

    public AbsDownloadFileRequest(String url, DownloadCallback callback) {
        super(0, url, null);
        this.mCallback = callback;
    }

    /**
     * Called before getFilePath and getFileLength, so a subclass can take the length from the
     * headers.
     */
    abstract void parseHeader(Map<String, String> headers);

    abstract String getFilePath();

    abstract long getFileLength();

    /**
     * 创建 FileOutputStream
     */
    private FileOutputStream getFileOutputStream(String filePath) throws IOException {
        File file = new File(filePath);
        // Missing parent folders are created, and any existing file at the path is deleted, so
        // each download starts from an empty file.
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        boolean result = new File(filePath).createNewFile();
        Log.d(TAG, "getFileOutputStream: " + result);
        return new FileOutputStream(filePath);
    }

    private void judgeNeedPause() {
        synchronized (mPauseLock) {
            // A while loop rather than an if, so a spurious wakeup or an interrupt while paused
            // goes back to waiting until mPause is cleared.
            while (mPause) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入本地流
     */
    private void writeFileStream(InputStream inputStream, FileOutputStream outputStream, long totalByteSize) throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        long readCount = 0;
        do {
            // 用于停止任务
            if (mStop.get()) break;

            int length = inputStream.read(buffer);
            if (-1 == length) {
                break;
            }

            // The pause check comes after a chunk is read and before it is written, so that chunk
            // waits in the buffer until resume.
            judgeNeedPause();

            outputStream.write(buffer, 0, length);
            readCount = readCount + length;

            if (null != mCallback && totalByteSize > 0) {
                // Multiplying before dividing keeps integer precision: 5120 of 20480 bytes gives
                // 512000 / 20480 = 25. No progress is reported when the length is 0 or unknown.
                int progress = (int) ((readCount * 100) / totalByteSize);
                mCallback.onProgress(progress);
            }
        } while (true);
    }

    @Override
    protected final String parse(String jsonStr) throws ParseException {
        // Final and returning null: subclasses cannot parse a string result, because the body is
        // handled as a stream in parseNetworkResponse.
        return null;
    }

    @Override
    public final Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        // Only status 200 counts as success; any other code, including other 2xx codes, reports
        // failure with the shared message.
        if (null == networkResponse || networkResponse.getStatusCode() != 200) {
            if (null != mCallback) {
                mCallback.onDownloadFailed();
            }
            return Response.error(new ServerException(-1, ResourceStrings.getString(R.string.ext_271)));
        }

        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;

        try {
            // 解析 Header 数据
            parseHeader(networkResponse.getHeaders());

            inputStream = networkResponse.getInputStream();

            fileOutputStream = getFileOutputStream(getFilePath());

            writeFileStream(inputStream, fileOutputStream, getFileLength());

            // The streams are closed before onDownloadComplete so the file is fully written when
            // the callback runs. The finally block closes them again, which closeQuietly
            // tolerates.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fileOutputStream);

            // A stopped download reports neither completion nor failure.
            if (null != mCallback && !mStop.get()) {
                mCallback.onDownloadComplete();
            }

            // Success carries null, because the downloaded data lives only in the file.
            return Response.success(null);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mCallback) {
                mCallback.onDownloadFailed();
            }
            return Response.error(new NetworkException(e));
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * 暂停下载
     */
    public void pauseDownLoad() {
        // Takes effect at the next chunk, where the loop then waits on mPauseLock.
        this.mPause = true;
    }

    public void resumeDownload() {
        this.mPause = false;
        // notifyAll under the lock wakes a loop blocked in judgeNeedPause, which then sees mPause
        // false and continues.
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    public void stopDownload() {
        mStop.set(true);
        // Resuming first lets a paused loop wake up, see the stop flag on its next pass and exit.
        resumeDownload();
        //删除未下载完的残余文件
        new File(getFilePath()).delete();
    }

    public interface DownloadCallback {
        void onDownloadComplete();

        void onDownloadFailed();

        void onProgress(int progress);
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // The cookie is added only when one was set and the parent returned a header map.
        if (null != headers && !TextUtils.isEmpty(mCookie)) {
            headers.put(KEY_COOKIE_VERIFY, mCookie);
        }
        return headers;
    }

    public final void setCookie(String cookie) {
        mCookie = cookie;
    }
}
