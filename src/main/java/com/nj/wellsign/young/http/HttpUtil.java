/*
 * Sends requests through one shared OkHttpClient on OkHttp's own threads, and relays each result
 * through a main-looper Handler. post and postFile both go through enqueue, which turns a 2xx
 * answer into onSuccess with the body text and anything else into onFailure. download copies the
 * body of a GET into a file under the callback's dir and fileName.
 */
package com.nj.wellsign.young.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.nj.wellsign.young.http.callback.FileDownloadCallback;
import com.nj.wellsign.young.http.callback.JsonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Calls to the signing server; every answer is handed to the main thread. */
public class HttpUtil {
    /**
     * All calls use this one client and share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Posts params as JSON. */
    public static void post(String url, Map params, JsonCallback callback) {
        // Gson writes the map as a JSON object, and with no charset in the media type, OkHttp
        // encodes the text as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    /** Posts the file's bytes. */
    public static void postFile(String url, File file, JsonCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    private static void enqueue(Request request, final JsonCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onFailure(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The whole body is read on OkHttp's thread, which also closes it. For a non-2xx
                // answer the text is read but only the status code is passed on, so a 404 becomes
                // IOException("HTTP 404").
                final String text = response.body().string();
                if (response.isSuccessful()) {
                    main.post(() -> callback.onSuccess(text));
                } else {
                    main.post(() -> callback.onFailure(call, new IOException("HTTP " + response.code())));
                }
            }
        });
    }

    /** Saves the answer of a GET as callback.dir/callback.fileName. */
    public static void download(String url, final FileDownloadCallback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onFailure(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status falls into the same catch as I/O errors, so the
                        // callback sees one failure path.
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(callback.dir);
                    // If the directory still doesn't exist, FileOutputStream throws
                    // FileNotFoundException, which the catch reports through onFailure.
                    dir.mkdirs();
                    final File file = new File(dir, callback.fileName);
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        // Copies 8 KB at a time until read returns -1 at the end of the body.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    // Posted only after the try-with-resources has closed both streams, so the
                    // file is complete on disk.
                    main.post(() -> callback.onDownloaded(file));
                } catch (final IOException e) {
                    main.post(() -> callback.onFailure(call, e));
                }
            }
        });
    }
}
