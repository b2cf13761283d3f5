/*
 * Stand-in for the TouchGallery library's zoomable page (not served by any registry): an ImageView
 * that loads its item's picture (with the item's request headers) off the main thread; no zoom.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.truba.touchgallery.bean.MediaItem;
import ru.truba.touchgallery.integration.b;

public class KDUrlTouchImageView extends FrameLayout {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private final ImageView imageView;
    private Bitmap bitmap;

    public KDUrlTouchImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setUrl(final MediaItem item) {
        final String url = item.getData();
        if (url == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = b.fetch(getContext(), url, item.getHeads());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            setOriginalPath(file);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Shows the picture of a file, such as the downloaded original. */
    public void setOriginalPath(File file) {
        Bitmap decoded = null;
        try (FileInputStream in = new FileInputStream(file)) {
            decoded = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (decoded != null) {
            bitmap = decoded;
            imageView.setImageBitmap(decoded);
        }
    }
}
