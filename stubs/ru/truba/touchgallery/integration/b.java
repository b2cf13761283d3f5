/* Stand-in for the TouchGallery library's disk cache (not served by any registry): one file per address. */
package ru.truba.touchgallery.integration;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import ru.truba.touchgallery.b.d;

public class b {
    private static File file(Context context, String url) {
        return new File(new File(context.getCacheDir(), "touchgallery"), new d().az(url));
    }

    /** The cached picture of the address, or null when it is not loaded yet. */
    public static File at(Context context, String url) {
        File file = file(context, url);
        return file.isFile() ? file : null;
    }

    /** The picture of an address: a local path as it is, a web address fetched once into the cache. */
    public static File fetch(Context context, String url, Map<String, String> heads) throws IOException {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return new File(url);
        }
        File file = file(context, url);
        if (file.isFile()) {
            return file;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> head : heads.entrySet()) {
            if (head.getValue() != null) {
                conn.setRequestProperty(head.getKey(), head.getValue());
            }
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
        }
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        part.renameTo(file);
        return file;
    }
}
