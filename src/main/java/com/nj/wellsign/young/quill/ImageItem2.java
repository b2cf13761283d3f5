package com.nj.wellsign.young.quill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * A picture on the page, a box placed like a text box. Its file is named by its id
 * (ImageFileNames): the screens that make a signature or seal write it under that name.
 */
public class ImageItem2 extends Annotation {
    public enum FileType {FILETYPE_JPG}

    public boolean offsetApplied = true;
    private UUID id = UUID.randomUUID();
    private File imageFile;
    private Bitmap bitmap;
    /** Half the box size in page units when placed; setImage gives it the picture's shape. */
    private static final float HALF = 0.1f;

    public static String fileName(UUID id, FileType type) {
        return id.toString() + ".jpg";
    }

    /** A box centred on the screen position (x, y). */
    public ImageItem2(ViewTransform transform, float x, float y) {
        super(ElementType.IMAGE);
        setViewTransform(transform);
        center = new Point2(transform, x, y);
        placeCorners(center.x, center.y, HALF, HALF);
    }

    public ImageItem2(DataInputStream dis, File tempDir) throws IOException {
        super(ElementType.IMAGE);
        id = UUID.fromString(dis.readUTF());
        degree = dis.readFloat();
        offsetApplied = dis.readBoolean();
        float cx = dis.readFloat(), cy = dis.readFloat(), hw = dis.readFloat(), hh = dis.readFloat();
        center = new Point2(cx, cy);
        placeCorners(cx, cy, hw, hh);
        imageFile = new File(tempDir, fileName(id, FileType.FILETYPE_JPG));
    }

    private void placeCorners(float cx, float cy, float hw, float hh) {
        topLeft = new Point2(cx - hw, cy - hh);
        topRight = new Point2(cx + hw, cy - hh);
        bottomLeft = new Point2(cx - hw, cy + hh);
        bottomRight = new Point2(cx + hw, cy + hh);
        points.add(topLeft);
        points.add(topRight);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(center);
    }

    public UUID getId() {
        return id;
    }

    public UUID getUuid() {
        return id;
    }

    public File getImageFile() {
        return imageFile;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getRotation() {
        return degree;
    }

    public void loadBitmap() throws IOException {
        if (imageFile == null || !imageFile.isFile()) {
            throw new IOException("No picture for " + id);
        }
        bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }

    public void draw(Canvas canvas, RectF viewport) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.rotate(degree, center.getX(), center.getY());
        canvas.drawBitmap(bitmap, null, getRect(), null);
        canvas.restore();
    }

    @Override
    protected void updateBounds() {
        bounds.set(getRect());
        bounds.round(clipBounds);
        dirty = false;
    }

    @Override
    public void writeTo(DataOutputStream dos) throws IOException {
        dos.writeUTF(id.toString());
        dos.writeFloat(degree);
        dos.writeBoolean(offsetApplied);
        dos.writeFloat(center.x);
        dos.writeFloat(center.y);
        dos.writeFloat((topRight.x - topLeft.x) / 2);
        dos.writeFloat((bottomLeft.y - topLeft.y) / 2);
    }

    // ── Members the signing screen (SignViewActivity) calls ──
    private boolean signature;
    private String signatureData;

    /** The picture's id and, when known, its file: the picture is loaded and the box takes its shape. */
    public void setImage(UUID uuid, String imagePath) {
        if (uuid != null) {
            id = uuid;
        }
        if (imagePath != null) {
            imageFile = new File(imagePath);
            bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                // The box keeps its width; its height follows the picture's.
                float hh = (topRight.x - topLeft.x) / 2 * bitmap.getHeight() / bitmap.getWidth();
                topLeft.y = topRight.y = center.y - hh;
                bottomLeft.y = bottomRight.y = center.y + hh;
                onPointChanged(center);
            }
        }
    }

    /** A handwritten signature rather than a picture or seal. */
    public boolean isSignature() {
        return signature;
    }

    public void setSignature(boolean signature) {
        this.signature = signature;
    }

    public Point2 getCenter() {
        return center;
    }

    /** The box's height on the screen. */
    public float getHeight() {
        return bottomLeft.getY() - topLeft.getY();
    }

    /** A signature's stroke file name (SIGN_DIR/NAME.txt): the date the signature was saved under. */
    public String getSignatureData() {
        return signatureData;
    }

    public void setSignatureData(String date) {
        signatureData = date;
    }

    /** The top-left corner, about which the screen turns the picture a quarter. */
    public Point2 getOrigin() {
        return topLeft;
    }

    /** The corner diagonal to the origin. */
    public Point2 getCorner() {
        return bottomRight;
    }

    public void setCorner(float x, float y) {
        bottomRight.x = x;
        bottomRight.y = y;
    }

    /** The box turned a quarter about the origin, so that its diagonal corner lands on corner. */
    public void applyCorner(Point2 corner) {
        float hw = (topRight.x - topLeft.x) / 2, hh = (bottomLeft.y - topLeft.y) / 2;
        float cx = (topLeft.x + corner.x) / 2, cy = (topLeft.y + corner.y) / 2;
        topLeft.x = cx - hw; topLeft.y = cy - hh; topRight.x = cx + hw; topRight.y = cy - hh;
        bottomLeft.x = cx - hw; bottomLeft.y = cy + hh; bottomRight.x = cx + hw; bottomRight.y = cy + hh;
        center.x = cx;
        center.y = cy;
        degree = (degree + 90) % 360;
        onPointChanged(center);
    }
}
