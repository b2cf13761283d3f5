package com.melvenix.android.image;

import com.galvonex.utils.helper.YzjRemoteUrlAssembler;
import com.melvenix.android.util.StoragePaths;

import java.io.File;

import ru.truba.touchgallery.b.d;

/**
 * The address of a picture on the server: the original for gifs and when no size is given, else
 * the picture at the screen width.
 */
public class ImageUrlBuilder {

    public static String buildUrl(int fromServer, int isGif, String publicId, String idOnServer, int width, int height) {
        return YzjRemoteUrlAssembler.getFileDownloadUrl(idOnServer, isGif == 1 || width <= 0 ? "original" : "w" + width);
    }

    /** Whether the original was downloaded already (ImageLoader.download). */
    public static boolean isCached(String publicId, String idOnServer, int fromServer, int isGif) {
        return new File(StoragePaths.IMAGE_CACHE_DIR + new d().az(buildUrl(fromServer, 1, publicId, idOnServer, 0, 0))).isFile();
    }
}
