/*
 * Two jobs share a pool of two background threads. loadImage reads a bitmap from a file or URL and
 * shows it in a view, guarded by the view's tag. download streams a picture, with the open token,
 * into the image cache and reports start, progress, failure and completion. Bitmaps and all
 * callbacks except onStart are posted back to the main thread. The cache file name is built from
 * the URL by the same d().az call that ImageUrlBuilder.isCached uses.
 */
package com.melvenix.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.dornemex.emp.core.session.EmpSession;
import com.melvenix.android.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.truba.touchgallery.b.d;

/**
 * Loads a picture from a local path or an http(s) URL off the main thread and shows it in an
 * ImageView; a picture that can't be had leaves the view as it was.
 */
public class ImageLoader {
    /**
     * At most two loads or downloads run at once; further jobs wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public static void loadWithPlaceholder(Context context, String path, ImageView view, int placeholderRes, boolean fade) {
        // The placeholder shows at once and stays if the load fails.
        view.setImageResource(placeholderRes);
        loadImage(context, path, view);
    }

    public static void display(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    public static void loadImage(Context context, final String url, final ImageView view) {
        if (url == null) {
            return;
        }
        // The tag marks this view's latest request; the main-thread check compares against it.
        view.setTag(url);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try (InputStream in = url.startsWith("http://") || url.startsWith("https://") ? new URL(url).openStream() : new FileInputStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view asked for another picture since shows that one instead.
                        if (bitmap != null && url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static final ImageLoader DEFAULT = new ImageLoader();

    /** The loader handed to the picture gallery. */
    public static ImageLoader getDefaultLoader() {
        // The same instance is returned on every call.
        return DEFAULT;
    }

    public interface DownloadCallback {
        void onStart();

        void onProgress(long current, long total);

        void onFailed();

        void onComplete(File file, Transition<? super File> transition);

        void onDone();
    }

    /**
     * Downloads a picture (with the open token) into StoragePaths.IMAGE_CACHE_DIR, reporting its
     * progress; the callback runs on the main thread.
     */
    public static void download(Context context, final String url, final DownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // onStart runs on the caller's thread, before the work is queued.
        callback.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The bytes go first to a sibling .part file, so the cache name only appears once
                // the whole body has been written.
                final File file = new File(StoragePaths.IMAGE_CACHE_DIR + new d().az(url));
                File part = new File(file.getPath() + ".part");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestProperty("openToken", EmpSession.getInstance().getOpenToken());
                    // Any status other than 200, for example 304 or 404, is treated as a failure.
                    if (conn.getResponseCode() != 200) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    // This is -1 when the server sends no length, and onProgress then receives a
                    // total of -1.
                    final long total = conn.getContentLengthLong();
                    file.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            // current is a final copy of the running total for the posted
                            // runnable; for example, reads of 8192 then 100 bytes report 8192 and
                            // then 8292.
                            final long current = done += n;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(current, total);
                                }
                            });
                        }
                    }
                    // A failed rename is treated like any other failure.
                    if (!part.renameTo(file)) {
                        throw new java.io.IOException("can't keep " + file);
                    }
                } catch (Exception e) {
                    // Any failure deletes the partial file and reports onFailed; onDone is not
                    // called in that case.
                    part.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The transition is passed as null, and onDone follows onComplete only
                        // after a successful download.
                        callback.onComplete(file, null);
                        callback.onDone();
                    }
                });
            }
        });
    }
}
