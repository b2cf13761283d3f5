/*
 * Finds a QR code either by decoding a picture or by handling text that has already been decoded,
 * and reports the result to a ScanCallback. A picture, given as a file path or a bitmap, is
 * decoded with ZXing on one shared background thread. Each outcome is posted back to the main
 * thread: a QrCodeResult, a null result when no code is found, or an error message. Text skips the
 * thread entirely and is opened as a web address on the calling thread. Use createForPath or
 * createForText, then setCallback, then execute.
 */
package com.galvonex.scan.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.scan.callback.ScanCallback;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes a QR code from a picture file or a bitmap off the main thread (ZXing), or handles the
 * text of a decoded code; the callback runs on the main thread.
 */
public class QrCodeScanner {
    public static final int CODE_TYPE_QR = 1;
    /**
     * One thread for all instances, so scans run one at a time, in the order execute was called.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final String path;
    private final Bitmap bitmap;
    private final Context context;
    private final String text;
    /**
     * Not final: createForPath and createForText leave it unset, so setCallback must run before
     * execute.
     */
    private ScanCallback callback;

    private QrCodeScanner(String path, Bitmap bitmap, Context context, String text) {
        this.path = path;
        this.bitmap = bitmap;
        this.context = context;
        this.text = text;
    }

    public static QrCodeScanner createForPath(String path) {
        return new QrCodeScanner(path, null, null, null);
    }

    public static QrCodeScanner createForBitmap(Bitmap bitmap, ScanCallback callback) {
        return new QrCodeScanner(null, bitmap, null, null).setCallback(callback);
    }

    public static QrCodeScanner createForText(Context context, String text) {
        return new QrCodeScanner(null, null, context, text);
    }

    public QrCodeScanner setCallback(ScanCallback callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        // Text needs no decoding, so it is handled right away, on the calling thread.
        if (text != null) {
            openText();
            return;
        }
        // Built here on the main looper so results reach the callback on the main thread,
        // whichever thread runs the scan.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A bitmap passed in is used as is; only when there is none is the file at path
                // decoded.
                Bitmap picture = bitmap;
                if (picture == null) {
                    try (FileInputStream in = new FileInputStream(path)) {
                        picture = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        picture = null;
                    }
                }
                // Covers an unreadable file and a file that BitmapFactory can't decode, which
                // returns null.
                if (picture == null) {
                    post(main, null, "no picture: " + path);
                    return;
                }
                int width = picture.getWidth();
                int height = picture.getHeight();
                // One int per pixel, e.g. 1000 x 800 needs 800,000 ints, about 3.2 MB.
                int[] pixels = new int[width * height];
                picture.getPixels(pixels, 0, width, 0, 0, width, height);
                try {
                    String found = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(width, height, pixels)))).getText();
                    post(main, new QrCodeResult(found), null);
                } catch (NotFoundException e) {
                    post(main, null, null);
                } catch (Exception e) {
                    // Any other decoding error goes to onFail as the exception's text.
                    post(main, null, String.valueOf(e));
                }
            }
        });
    }

    /**
     * A non-null error wins; otherwise onSuccess gets the result, null included.
     */
    private void post(Handler main, final QrCodeResult result, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFail(error);
                } else {
                    callback.onSuccess(CODE_TYPE_QR, result);
                }
            }
        });
    }

    /** A web address opens in the browser; other text can't be handled here. */
    private void openText() {
        // Trimmed only for parsing; onSuccess later gets the text as it came in.
        Uri uri = Uri.parse(text.trim());
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            callback.onFail("unsupported code: " + text);
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        // Unlike a picture scan, the success value here is the text String, not a QrCodeResult.
        callback.onSuccess(CODE_TYPE_QR, text);
    }
}
