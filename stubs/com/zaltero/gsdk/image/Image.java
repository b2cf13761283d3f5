// Stand-in for the native PDF SDK (com.zaltero.gsdk): an image file and its frames.
package com.zaltero.gsdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

public class Image {
    private final String path;

    private Image(String path) {
        this.path = path;
    }

    public static Image load(FileHandler file) throws PDFException {
        return new Image(file.getFile().getAbsolutePath());
    }

    /** Only single-frame images: frame 0 is the picture. */
    public Bitmap loadFrame(int index) throws PDFException {
        Bitmap bitmap = index == 0 ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            throw new PDFException(PDFException.ERRCODE_FORMAT);
        }
        return bitmap;
    }
}
