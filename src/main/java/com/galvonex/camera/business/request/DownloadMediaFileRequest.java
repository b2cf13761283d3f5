/*
 * Downloads the file that a KdFileInfo describes and streams the body to its local path, reporting
 * through DownloadCallback instead of the response value. parseNetworkResponse checks the status,
 * may refresh the name and size from the headers, recreates the target file, then copies it in 20
 * KB chunks with percent progress. Other threads steer the copy: pauseDownLoad makes the loop
 * block on mPauseLock, and stopDownload ends the loop, wakes it if paused and deletes the partial
 * file. Success returns a null result, and parse plays no part in reading the body.
 */
package com.galvonex.camera.business.request;

import android.util.Log;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceStrings;
import com.melvenix.android.util.StringUtils;
import com.galvonex.camera.utils.MediaFileUtils;
import com.galvonex.camera.utils.MediaPathUtils;
import com.galvonex.common.ui.R;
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
import java.net.URLDecoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * 下载媒体文件的请求
 */

public class DownloadMediaFileRequest extends Request<String> {
    private static final int BUFFER_SIZE = 20 * 1024;
    private static final String TAG = DownloadMediaFileRequest.class.getSimpleName();
    /**
     * Lock for the wait/notify handshake between judgeNeedPause and resumeDownload.
     */
    private final Object mPauseLock = new Object();

    private KdFileInfo mDownloadFileInfo;
    /**
     * mPause and mStop are set by callers outside the copy loop and checked by it on each chunk.
     */
    private boolean mPause = false;
    private boolean mStop = false;
    private DownloadCallback mCallback;

    public DownloadMediaFileRequest(KdFileInfo fileInfo, DownloadCallback callback) {
        super(0, fileInfo.getDownloadUrl(), null);
        mCallback = callback;
        mDownloadFileInfo = fileInfo;

    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        // Any status other than 200, including other 2xx codes, fires onError and returns an error
        // before any file is touched.
        if (networkResponse == null || networkResponse.getStatusCode() != 200) {
            if (mCallback != null) {
                mCallback.onError();
            }
            return Response.error(new ServerException(-1, ResourceStrings.getString(R.string.ext_271)));
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Header data is applied only when isBelongKingdeeFile is true. This runs before
            // getLocalPath, so the local path is computed from the updated file info.
            if (mDownloadFileInfo.isBelongKingdeeFile()) {
                refreshFileInfo(mDownloadFileInfo, networkResponse.getHeaders());
            }
            inputStream = networkResponse.getInputStream();
            fileOutputStream = getFileOutputStream(MediaPathUtils.getLocalPath(mDownloadFileInfo));
            writeFileStream(inputStream, fileOutputStream, mDownloadFileInfo.getFileLength());
            // A stopped download skips onComplete but still returns success.
            if (mCallback != null && !mStop) {
                mCallback.onComplete();
            }
            return Response.success(null);
        } catch (Exception e) {
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.onError();
            }
            return Response.error(new NetworkException(e));
        } finally {
            // closeQuietly ignores null streams and close errors, so cleanup is safe after an
            // early failure.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    private void writeFileStream(InputStream inputStream, FileOutputStream fileOutputStream, long length) throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        long currentLength = 0;
        int readLength;
        // mStop is checked before each read, so a stop takes effect at the next chunk boundary and
        // does not interrupt a read that is already blocked.
        while ((!mStop) && ((readLength = inputStream.read(buffer)) != -1)) {
            // The pause check runs after a chunk is read and before it is written, so a paused
            // download holds that chunk in the buffer.
            judgeNeedPause();
            fileOutputStream.write(buffer, 0, readLength);
            currentLength = currentLength + readLength;
            if (mCallback != null && length > 0) {
                // Progress is computed in long before the cast; for example, 10,240 of 40,960
                // bytes gives 25. It is skipped when the length is unknown (0 or less).
                int progress = (int) (currentLength * 100 / length);
                mCallback.onProgress(progress);
            }
        }
    }

    private void judgeNeedPause() {
        synchronized (mPauseLock) {
            // mPause is checked again after every wake-up, and an interrupt is only logged while
            // the loop keeps waiting.
            while (mPause) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void refreshFileInfo(KdFileInfo fileInfo, Map<String, String> headers) throws Exception {
        if (headers == null) {
            return;
        }
        if (headers.get("Content-Disposition") != null) {
            // The whole Content-Disposition value is URL-decoded before the name and extension are
            // taken from it. Both are replaced only when a non-empty name is found.
            String encodedFileName = URLDecoder.decode(headers.get("Content-Disposition"), "UTF-8");
            String fileName = MediaFileUtils.getFileName(encodedFileName);
            String fileExt = MediaFileUtils.getFileExt(encodedFileName);
            if (!StringUtils.isEmpty(fileName)) {
                fileInfo.setFileName(fileName);
                fileInfo.setFileExt(fileExt);
            }
        }
        String fileSizeFromBody = headers.get("filesize");
        String fileSizeFromHeader = headers.get("Content-Length");
        // A "filesize" header takes priority over Content-Length. A non-numeric value throws, and
        // parseNetworkResponse turns that into an error.
        if (fileSizeFromBody != null) {
            mDownloadFileInfo.setFileLength(Long.parseLong(fileSizeFromBody));
        } else if (fileSizeFromHeader != null) {
            mDownloadFileInfo.setFileLength(Long.parseLong(fileSizeFromHeader));
        }

    }


    private FileOutputStream getFileOutputStream(String absPath) throws IOException {
        File file = new File(absPath);
        // Parent directories are created first, and any existing file is deleted and recreated, so
        // each download starts from an empty file.
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        boolean created = new File(absPath).createNewFile();
        Log.d(TAG, "getFileOutputStream: " + created);
        return new FileOutputStream(absPath);

    }

    public void pauseDownLoad() {
        mPause = true;
    }

    /**
     * Only stopDownload calls this, so a paused download is released only by stopping it.
     */
    private void resumeDownload() {
        mPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }


    public void stopDownload() {
        // mStop is set before the loop is woken, so after writing the chunk it held, the loop
        // exits instead of reading on.
        mStop = true;
        resumeDownload();
        File partDownloadedFile = new File(MediaPathUtils.getLocalPath(mDownloadFileInfo));
        partDownloadedFile.delete();
    }

    public interface DownloadCallback {
        void onComplete();

        void onError();

        void onProgress(int progress);
    }

    @Override
    protected String parse(String data) throws ParseException {
        return null;
    }
}
