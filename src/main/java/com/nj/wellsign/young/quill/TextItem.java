/*
 * Holds a rotatable text box annotation as four corner points plus a center, lays its text out
 * with StaticLayout and draws it turned by degree about the center. Point moves arrive through
 * onPointChanged: moving the center or any other point translates the box, moving topRight rotates
 * it, and the remaining corners resize or translate it through adjustCorner. updateOffsets
 * snapshots corner offsets, corner-to-corner vectors and the rotation anchor, and those edits read
 * that snapshot, so it is refreshed after geometry changes. draw refits the font size to the box
 * when textChanged is set, records each laid-out line with its baseline, and on its first call
 * sizes the box to the layout. Items are saved and restored through writeTo and the
 * DataInputStream constructor or through toJson and the Text2Json constructor, with corners stored
 * minus the shift applied by adjustOrigin.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.EditText;

import com.nj.wellsign.young.wellsignsdk.bean.Text2Json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

/**
 * The corner points topLeft, topRight, bottomLeft, bottomRight and center, as well as degree,
 * zoom, transform, viewHeight, viewScale, showHandles and the handle icons, are inherited;
 * positions are read through getX/getY and written through the x/y fields.
 */
public class TextItem extends Annotation {
    /**
     * Corner-to-corner vectors taken by updateOffsets, e.g. nToOx is topRight.x minus topLeft.x;
     * adjustCorner adds them to a dragged topLeft or subtracts them from a dragged bottomLeft to
     * carry the whole box along, and nToMy is the test in onPointChanged for whether topLeft and
     * bottomRight differ in y.
     */
    private float nToOx, nToOy, nToLx, nToLy, nToMx, nToMy, oToNx, oToNy, oToLx, oToLy, oToMx, oToMy, mToNx, mToNy, mToOx, mToOy, lToMx, lToMy;
    private final Paint fillPaint = new Paint();
    /**
     * Outlines the box in draw while handles are shown; both paints are styled by initPaints.
     */
    private final Paint strokePaint = new Paint();
    /**
     * Each corner minus the center as of the last updateOffsets; onPointChanged adds them to a
     * moved center so the box keeps its shape and rotation.
     */
    private float[] nCornerOffset, oCornerOffset, lCornerOffset, mCornerOffset;
    /**
     * Copy of topRight taken by updateOffsets; the next topRight move measures its rotation angle
     * from this position, so each move adds only the angle since the last snapshot.
     */
    private Point2 anchorPoint;
    /**
     * The topRight position being rotated towards, copied at each rotation step.
     */
    private Point2 dragPoint;
    /**
     * Last touch position of a whole-box drag; null until the first unmatched point arrives, and
     * resetDrag sets it back to null so the next gesture starts fresh.
     */
    private Point2 dragOrigin;
    /**
     * Empty by default; draw then records no lines and skips the corner icons.
     */
    private String text = "";
    /**
     * Box of the current width and height centred on center, ignoring rotation; updateBounds fills
     * both, and the flat-box resize path of onPointChanged also uses boundsF as scratch.
     */
    private final Rect bounds = new Rect();
    private final RectF boundsF = new RectF();
    /**
     * Null until getUuid, which initPaints calls from every constructor, assigns a random one.
     */
    protected UUID uuid = null;
    protected boolean visible = true;
    private boolean scalable = true, editing = false;
    private EditText editor = null;
    /**
     * Filled only from saved data; writeTo writes viewHeight in the slot this is read from.
     */
    public int top = 0;
    /**
     * -1 means unset; adjustOrigin shifts the box only once a real value is set.
     */
    private float verticalScale=-1;
    /**
     * Refreshed by draw from the layout; draw fills lines and baselines with this many entries,
     * and the stream constructor reads back this many of each.
     */
    private int lineCount;
    private List<String> lines;
    private List<Integer> baselines;
    /**
     * Scale the text size was chosen at; 0 means no pending rescale. draw applies a value other
     * than 0 or 1 once, multiplying textSize by transform.scale divided by it, then sets it to 0.
     */
    private float initScale = 0;
    /**
     * Cleared after loading and set again by adjustOrigin when it shifts the box.
     */
    public boolean modified = true;
    private float textSize;
    /**
     * When true, any draw after the first grows or shrinks textSize one step at a time until the
     * layout fits the box height; moves and rotations set it false so they keep the current size.
     */
    private boolean textChanged = true;
    private float baseTextSize, measuredHeight, savedSize = 0, savedWidth = 0;
    private StaticLayout layout;
    /**
     * Pixel size of the layout from the last draw; normalizeCorners divides them by
     * transform.scale to size the box.
     */
    private float layoutWidth, layoutHeight;
    private float lastHeight;
    /**
     * Wrap width in layout pixels set by setTextLayout or setTextLayoutFixed; setText reuses it,
     * so it is 0 until one of those setters runs.
     */
    private int wrapWidth;
    /**
     * Set by setTextLayoutFixed; when true, draw skips the initScale rescale so textSize stays as
     * given.
     */
    private boolean fixedSize;

    /*平移量*/
    private float translateX,translateY;

    //基线
    private int baseline;

    /**
     * True until the first draw, which takes zoom from the transform, skips the font refit and
     * then fits the corners to the laid-out text.
     */
    private boolean initialLayout = true;

    private boolean unusedVisible = true;


    /**
     * All five points start at (x, y), so the box has no size until setText or setTextLayout
     * builds it; with nToMy at 0, corner drags take the axis-aligned resize path in
     * onPointChanged.
     */
    public TextItem(ViewTransform transform, float x, float y) {
        super(SignElement.ElementType.TEXT);
        setViewTransform(transform);
        baseline = 0;
        translateY = translateX =  0;
        lines = new ArrayList<>();
        baselines = new ArrayList<>();
        lineCount = 1;
        bottomLeft = new Point2(transform, x, y);
        bottomRight = new Point2(transform, x, y);
        topLeft = new Point2(transform, x, y);
        topRight = new Point2(transform, x, y);
        center = new Point2(transform, x, y);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(topLeft);
        points.add(topRight);
        points.add(center);
        // initPaints also assigns a random uuid here, and updateOffsets takes the first snapshot
        // so the first edit has offsets to read.
        initPaints();
        updateOffsets();
    }

    /**
     * Restores a saved item from its JSON bean, reading the same fields as the stream constructor;
     * corners are taken as stored and the center is rebuilt as the midpoint of topLeft and
     * bottomRight.
     */
    public TextItem(Text2Json text2Json) {
        super(SignElement.ElementType.TEXT);
        baseline = 0;
        translateY = translateX =  0;
        lines = new ArrayList<>();
        baselines = new ArrayList<>();
        // UUID.fromString throws IllegalArgumentException on a malformed string, so a bad uuid
        // fails the whole load.
        this.uuid = UUID.fromString(text2Json.getUuid());
        this.top = text2Json.getTop();
        this.text = text2Json.getInputString();
        this.textSize = text2Json.getTextSize();
        this.degree = text2Json.getDegree();
        // A saved zoom lands in initScale, so the first draw rescales textSize to the current
        // transform scale unless the saved value is 0 or 1.
        this.initScale = text2Json.getInitScale();
        this.verticalScale=text2Json.getVerticalScale();
        this.baseTextSize = textSize;
        float topLeft_x = text2Json.getTopLeftX();
        float topLeft_y = text2Json.getTopLeftY();
        float topRight_x = text2Json.getTopRightX();
        float topRight_y = text2Json.getTopRightY();
        float bottomLeft_x = text2Json.getBottomLeftX();
        float bottomLeft_y = text2Json.getBottomLeftY();
        float bottomRight_x = text2Json.getBottomRightX();
        float bottomRight_y = text2Json.getBottomRightY();

        //初始化点
        this.bottomLeft = new Point2(transform, bottomLeft_x, bottomLeft_y);
        this.bottomRight = new Point2(transform, bottomRight_x, bottomRight_y);
        this.topLeft = new Point2(transform, topLeft_x, topLeft_y);
        this.topRight = new Point2(transform, topRight_x, topRight_y);
        this.center = new Point2(transform, (topLeft_x + bottomRight_x) / 2, (topLeft_y + bottomRight_y) / 2);
        //添加到点容器中
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(topLeft);
        points.add(topRight);
        points.add(center);

        this.showHandles = false;
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(this.textSize);
        // Height is measured with the top edge length, truncated to int, as the wrap width.
        StaticLayout smallLayout = new StaticLayout(this.text, textPaint, (int) distance(this.topLeft, this.topRight), Alignment.ALIGN_NORMAL, 1.0F, 0, false);
        this.measuredHeight = smallLayout.getHeight();
        this.lastHeight = measuredHeight;
        // Line data comes from the bean rather than from a fresh layout; draw replaces it the next
        // time the text is laid out.
        this.lineCount = text2Json.getCount();
        this.baselines = text2Json.getBaseLineheightList();
        this.lines = text2Json.getTextList();
        initPaints();
        updateOffsets();
        updateBounds();
        // Loaded items start unmodified; adjustOrigin may set the flag again.
        modified = false;

    }

    /**
     * Reads fields in exactly the order writeTo writes them; a change to one needs the same change
     * to the other, or every later value is misread.
     */
    public TextItem(DataInputStream dis, float origin) throws IOException {
        super(SignElement.ElementType.TEXT);
        baseline = 0;
        translateY = translateX =  0;
        lines = new ArrayList<>();
        baselines = new ArrayList<>();
        this.uuid = UUID.fromString(dis.readUTF());
        this.top = dis.readInt();
        this.text = dis.readUTF();
        this.textSize = dis.readFloat();
        this.degree = dis.readFloat();
        this.initScale = dis.readFloat();
        this.verticalScale=dis.readFloat();
        this.baseTextSize = textSize;
        float topLeft_x = dis.readFloat();
        float topLeft_y = dis.readFloat();
        float topRight_x = dis.readFloat();
        float topRight_y = dis.readFloat();
        float bottomLeft_x = dis.readFloat();
        float bottomLeft_y = dis.readFloat();
        float bottomRight_x = dis.readFloat();
        float bottomRight_y = dis.readFloat();
        // Corners are placed as stored; translateX and translateY are still 0 here, so a later
        // adjustOrigin call applies its shift to them.
        this.bottomLeft = new Point2(transform, bottomLeft_x, bottomLeft_y);
        this.bottomRight = new Point2(transform, bottomRight_x, bottomRight_y);
        this.topLeft = new Point2(transform, topLeft_x, topLeft_y);
        this.topRight = new Point2(transform, topRight_x, topRight_y);
        this.center = new Point2(transform, (topLeft_x + bottomRight_x) / 2, (topLeft_y + bottomRight_y) / 2);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(topLeft);
        points.add(topRight);
        points.add(center);
        this.showHandles = false;
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(this.textSize);
        StaticLayout smallLayout = new StaticLayout(this.text, textPaint, (int) distance(this.topLeft, this.topRight), Alignment.ALIGN_NORMAL, 1.0F, 0, false);
        this.measuredHeight = smallLayout.getHeight();
        this.lastHeight = measuredHeight;
        // lineCount precedes two runs of that many entries, all baselines first and then all
        // lines, so the writer must emit exactly lineCount of each.
        this.lineCount = dis.readInt();
        for (int i = 0; i < lineCount; i++) {
            baselines.add(dis.readInt());
        }
        for (int i = 0; i < lineCount; i++) {
            lines.add(dis.readUTF());
        }
        initPaints();
        updateOffsets();
        updateBounds();
        modified = false;
    }

    /**
     * Half the left edge and half the top edge are laid out around center on the y and x axes,
     * giving the box as it looks unrotated. Example: topLeft (0,0), topRight (200,0), bottomLeft
     * (0,50) and center (100,25) give spans 25 and 100, so boundsF is left 0, top 0, right 200,
     * bottom 50; sort orders the sides and round fills the int Rect.
     */
    protected void updateBounds() {
        float verticalSpan = (float) Math.sqrt(((this.topLeft.getX() - this.bottomLeft.getX()) * (this.topLeft.getX() - this.bottomLeft.getX()) + (this.topLeft.getY() - this.bottomLeft.getY()) * (this.topLeft.getY() - this.bottomLeft.getY())));
        verticalSpan = verticalSpan / 2;
        float horizontalSpan = (float) Math.sqrt(((this.topLeft.getX() - this.topRight.getX()) * (this.topLeft.getX() - this.topRight.getX()) + (this.topLeft.getY() - this.topRight.getY()) * (this.topLeft.getY() - this.topRight.getY())));
        horizontalSpan = horizontalSpan / 2;
        this.boundsF.bottom = this.center.getY() + verticalSpan;
        this.boundsF.top = this.center.getY() - verticalSpan;
        this.boundsF.left = this.center.getX() - horizontalSpan;
        this.boundsF.right = this.center.getX() + horizontalSpan;
        this.boundsF.sort();
        this.boundsF.round(this.bounds);
    }

    private void initPaints() {
        fillPaint.setARGB(0xFF, 0x5F, 0xFF, 0x5F);
        fillPaint.setStyle(Style.FILL);
        fillPaint.setStrokeWidth(4);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeCap(Cap.ROUND);

        strokePaint.setARGB(0xCC, 0xDD, 0x44, 0x4B);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Cap.ROUND);
        // Called for its side effect: a new item gets a random uuid here, while a loaded one keeps
        // its own.
        getUuid();
    }

    /**
     * Snapshots the shape for the next edit: corner offsets from center, corner-to-corner vectors
     * and a fresh anchorPoint. Point moves made without calling it leave later center moves,
     * corner translations and rotation steps working from the older shape.
     */
    private void updateOffsets() {
        nCornerOffset = new float[]{this.topLeft.x - this.center.x, this.topLeft.y - this.center.y};
        oCornerOffset = new float[]{this.topRight.x - this.center.x, this.topRight.y - this.center.y};
        lCornerOffset = new float[]{this.bottomLeft.x - this.center.x, this.bottomLeft.y - this.center.y};
        mCornerOffset = new float[]{this.bottomRight.x - this.center.x, this.bottomRight.y - this.center.y};
        nToOx = this.topRight.x - this.topLeft.x;
        nToOy = this.topRight.y - this.topLeft.y;
        nToLx = this.bottomLeft.x - this.topLeft.x;
        nToLy = this.bottomLeft.y - this.topLeft.y;
        nToMx = this.bottomRight.x - this.topLeft.x;
        nToMy = this.bottomRight.y - this.topLeft.y;
        oToNx = this.topLeft.x - this.topRight.x;
        oToNy = this.topLeft.y - this.topRight.y;
        oToLx = this.bottomLeft.x - this.topRight.x;
        oToLy = this.bottomLeft.y - this.topRight.y;
        oToMx = this.bottomRight.x - this.topRight.x;
        oToMy = this.bottomRight.y - this.topRight.y;
        mToNx = this.topLeft.x - this.bottomRight.x;
        mToNy = this.topLeft.y - this.bottomRight.y;
        mToOx = this.topRight.x - this.bottomRight.x;
        mToOy = this.topRight.y - this.bottomRight.y;
        lToMx = this.bottomLeft.x - this.bottomRight.x;
        lToMy = this.bottomLeft.y - this.bottomRight.y;
        this.anchorPoint = new Point2(this.topRight);
    }

    /**
     * Example: Math.PI / 2 gives 90.
     */
    public static double toDegrees(double radians) {
        return radians * 180d / Math.PI;
    }

    /**
     * Straight-line length between two points from their getX/getY values; e.g. (0,0) to (3,4)
     * gives 5.
     */
    private float distance(Point2 pointStart, Point2 pointEnd) {
        float horizontalSpan = pointEnd.getX() - pointStart.getX();
        float verticalSpan = pointEnd.getY() - pointStart.getY();
        return (float) Math.sqrt(horizontalSpan * horizontalSpan + verticalSpan * verticalSpan);
    }

    /**
     * Matches by reference, not by coordinates; center maps to itself and any other point gives
     * null.
     */
    private Point2 oppositeCorner(Point2 corner) {
        if (corner == this.bottomRight) {
            return this.topLeft;
        }
        if (corner == this.bottomLeft) {
            return this.topRight;
        }
        if (corner == this.topRight) {
            return this.bottomLeft;
        }
        if (corner == this.topLeft) {
            return this.bottomRight;
        }
        if (corner == this.center) {
            return this.center;
        }
        return null;
    }

    /**
     * Handles a drag of bottomRight as a resize and a drag of topLeft or bottomLeft as a whole-box
     * translation; the 100 by 40 minimum only bounds the bottomRight resize.
     */
    private void adjustCorner(Point2 corner) {
        float minWidth = 100f;//最小宽
        float minHeight = 40f;//最小高
        // width and height are the current side lengths; heightDelta and widthDelta start as the
        // right and bottom edge lengths and are made negative below when the drag has turned the
        // box inside out.
        if (corner == bottomRight) {
            textChanged = true;
            float width = distance(topLeft, topRight);
            float height = distance(topLeft, bottomLeft);
            float heightDelta = distance(bottomRight, topRight);
            float widthDelta = distance(bottomLeft, bottomRight);
            float pointO[] = {topRight.getX(), topRight.getY()};
            float pointM[] = {bottomRight.getX(), bottomRight.getY()};
            float pointL[] = {bottomLeft.getX(), bottomLeft.getY()};
            float pointN[] = {topLeft.getX(), topLeft.getY()};
            // Turning the corners back by -degree about center puts them in the box's own frame,
            // where above and left become plain coordinate comparisons.
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(-degree, center.getX(), center.getY());
            rotateMatrix.mapPoints(pointO);
            rotateMatrix.mapPoints(pointM);
            rotateMatrix.mapPoints(pointL);
            rotateMatrix.mapPoints(pointN);
            /**判断扩大缩小*/
            if (pointM[1] <= pointO[1] + 10) {//10为保险方案，防止手机不同，点不是恰好相等
                heightDelta = -heightDelta;
            }//点M在点O下面算放大
            // Same test across: bottomRight less than 10 units right of bottomLeft, or left of it,
            // counts as a negative width.
            if (pointM[0] <= pointL[0] + 10) {//点M在点L的左边算放大
                widthDelta = -widthDelta;//widthDelta为正时放大
            }
            // Each clamp branch rebuilds an unrotated rectangle from topLeft with the clamped
            // sides (at least 100 wide and 40 high). It rotates that rectangle by degree about the
            // center topLeft was turned back about and writes the other corners back; topLeft
            // itself is not moved.
            if (heightDelta < minHeight && widthDelta >= minWidth) {//缩水时不能小于最小高
                float pointO1[] = {pointN[0] + width, pointN[1]};
                float pointM1[] = {pointO1[0], pointO1[1] + minHeight};
                float pointL1[] = {pointN[0], pointM1[1]};
                Matrix tempRotateMatrix = new Matrix();
                tempRotateMatrix.setRotate(degree, center.getX(), center.getY());
                tempRotateMatrix.mapPoints(pointL1);
                tempRotateMatrix.mapPoints(pointM1);
                tempRotateMatrix.mapPoints(pointO1);
                bottomRight.x = topLeft.toPageX(pointM1[0]);
                bottomRight.y = topLeft.toPageY(pointM1[1]);
                bottomLeft.x = topLeft.toPageX(pointL1[0]);
                bottomLeft.y = topLeft.toPageY(pointL1[1]);
                topRight.x = topLeft.toPageX(pointO1[0]);
                topRight.y = topLeft.toPageY(pointO1[1]);
                center.x = (bottomRight.x + topLeft.x) / 2;
                center.y = (bottomRight.y + topLeft.y) / 2;
                updateOffsets();
                return;
            }
            // Width goes to 100 while the height is kept at its current length.
            if (heightDelta >= minHeight && widthDelta < minWidth) {//缩水时不能小于最小宽
                float pointO1[] = {pointN[0] + minWidth, pointN[1]};
                float pointM1[] = {pointO1[0], pointO1[1] + height};
                float pointL1[] = {pointN[0], pointM1[1]};
                Matrix tempRotateMatrix = new Matrix();
                tempRotateMatrix.setRotate(degree, center.getX(), center.getY());
                tempRotateMatrix.mapPoints(pointL1);
                tempRotateMatrix.mapPoints(pointM1);
                tempRotateMatrix.mapPoints(pointO1);
                bottomRight.x = topLeft.toPageX(pointM1[0]);
                bottomRight.y = topLeft.toPageY(pointM1[1]);
                bottomLeft.x = topLeft.toPageX(pointL1[0]);
                bottomLeft.y = topLeft.toPageY(pointL1[1]);
                topRight.x = topLeft.toPageX(pointO1[0]);
                topRight.y = topLeft.toPageY(pointO1[1]);
                center.x = (bottomRight.x + topLeft.x) / 2;
                center.y = (bottomRight.y + topLeft.y) / 2;
                updateOffsets();
                return;
            }
            // Both sides are below their minimum, so the box becomes exactly 100 by 40.
            if (heightDelta < minHeight && widthDelta < minWidth) {
                float pointO1[] = {pointN[0] + minWidth, pointN[1]};
                float pointM1[] = {pointO1[0], pointO1[1] + minHeight};
                float pointL1[] = {pointN[0], pointM1[1]};
                Matrix tempRotateMatrix = new Matrix();
                tempRotateMatrix.setRotate(degree, center.getX(), center.getY());
                tempRotateMatrix.mapPoints(pointL1);
                tempRotateMatrix.mapPoints(pointM1);
                tempRotateMatrix.mapPoints(pointO1);
                bottomRight.x = topLeft.toPageX(pointM1[0]);
                bottomRight.y = topLeft.toPageY(pointM1[1]);
                bottomLeft.x = topLeft.toPageX(pointL1[0]);
                bottomLeft.y = topLeft.toPageY(pointL1[1]);
                topRight.x = topLeft.toPageX(pointO1[0]);
                topRight.y = topLeft.toPageY(pointO1[1]);
                center.x = (bottomRight.x + topLeft.x) / 2;
                center.y = (bottomRight.y + topLeft.y) / 2;
                updateOffsets();
                return;
            }
            //未碰到最小尺寸时，按对角线重新计算另外两个角点
            center.x = (topLeft.x + bottomRight.x) / 2;
            center.y = (topLeft.y + bottomRight.y) / 2;
            float pointN1[] = {topLeft.x, topLeft.y};
            float pointM1[] = {bottomRight.x, bottomRight.y};

            Matrix tempRotateMatrix = new Matrix();
            tempRotateMatrix.setRotate(-degree, center.x, center.y);
            tempRotateMatrix.mapPoints(pointN1);
            tempRotateMatrix.mapPoints(pointM1);

            // In the unrotated frame bottomLeft takes topLeft's x and bottomRight's y, and
            // topRight takes the reverse.
            float pointL1[] = {pointN1[0], pointM1[1]};
            float pointO1[] = {pointM1[0], pointN1[1]};

            tempRotateMatrix.setRotate(degree, center.x, center.y);
            tempRotateMatrix.mapPoints(pointL1);
            tempRotateMatrix.mapPoints(pointO1);
            topRight.x = pointO1[0];
            topRight.y = pointO1[1];
            bottomLeft.x = pointL1[0];
            bottomLeft.y = pointL1[1];
            distance(topRight, bottomRight);
            // Raises the starting size for the refit in draw, which runs because textChanged is
            // set at the top of this branch.
            if (textSize < 30) textSize = 30;
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Style.FILL);
        }

        // The other corners follow topLeft by the vectors from the last snapshot, so the box moves
        // without resizing.
        if (corner == topLeft) {//不能让别的点影响到N点。
            textChanged = false;
            topRight.x = topLeft.x + nToOx;
            topRight.y = topLeft.y + nToOy;
            bottomLeft.x = topLeft.x + nToLx;
            bottomLeft.y = topLeft.y + nToLy;
            bottomRight.x = topLeft.x + nToMx;
            bottomRight.y = topLeft.y + nToMy;
            center.x = (topLeft.x + bottomRight.x) / 2;
            center.y = (topLeft.y + bottomRight.y) / 2;
        }
        // Each vector used here runs from some corner to bottomLeft, so subtracting it from the
        // new bottomLeft places that corner and the box moves without resizing.
        if ((corner == bottomLeft)) {
            textChanged = false;
            topLeft.x = bottomLeft.x - nToLx;
            topLeft.y = bottomLeft.y - nToLy;
            topRight.x = bottomLeft.x - oToLx;
            topRight.y = bottomLeft.y - oToLy;
            bottomRight.x = bottomLeft.x - lToMx;
            bottomRight.y = bottomLeft.y - lToMy;
            center.x = (topLeft.x + bottomRight.x) / 2;
            center.y = (topLeft.y + bottomRight.y) / 2;
        }
        // Refreshing the snapshot makes the next step of the same drag measure from the current
        // shape.
        updateOffsets();
    }

    public float getInitScale() {
        return initScale;
    }

    public float getDegree() {
        return degree;
    }

    /**
     * Corners are stored minus translateX and translateY, undoing adjustOrigin, and zoom is stored
     * as the init scale that the Text2Json constructor later hands to draw for rescaling.
     */
    public Text2Json toJson() {
        Text2Json text2Json = new Text2Json();
        text2Json.setUuid(this.uuid.toString());
        text2Json.setInputString(this.text);
        text2Json.setTextSize(this.textSize);
        text2Json.setDegree(this.degree);
        text2Json.setInitScale(this.zoom);
        text2Json.setVerticalScale(this.verticalScale);
        text2Json.setTopLeftX(this.topLeft.x-translateX);
        text2Json.setTopLeftY(this.topLeft.y-translateY);
        text2Json.setTopRightX(this.topRight.x-translateX);
        text2Json.setTopRightY(this.topRight.y-translateY);
        text2Json.setBottomLeftX(this.bottomLeft.x-translateX);
        text2Json.setBottomLeftY(this.bottomLeft.y-translateY);
        text2Json.setBottomRightX(this.bottomRight.x-translateX);
        text2Json.setBottomRightY(this.bottomRight.y-translateY);
        text2Json.setCount(this.lineCount);
        text2Json.setBaseLineheightList(this.baselines);
        text2Json.setTextList(this.lines);
        return text2Json;
    }

    /**
     * Shifts the box by view size over verticalScale once per axis and keeps the shift so writeTo
     * and toJson can subtract it. Example: viewHeight 2000 and verticalScale 2 move every point
     * 1000 down; translateY is then nonzero, so later calls do not shift again. With verticalScale
     * still -1 nothing moves.
     */
    public void adjustOrigin(int viewHeight, int viewWidth) {
        // Recorded on every call; writeTo stores it and setTextLayout uses it to move the center.
        this.viewHeight = viewHeight;
        if(translateY==0&&verticalScale!=-1){
            translateY = viewHeight / this.verticalScale;
            this.topLeft.y += translateY;
            this.topRight.y += translateY;
            this.bottomLeft.y += translateY;
            this.bottomRight.y += translateY;
            this.center.y += translateY;
            // Retaking the snapshot after the shift keeps later center moves and rotations from
            // using pre-shift offsets.
            updateOffsets();
            modified = true;
        }
        if(translateX==0&&verticalScale!=-1){
            translateX = viewWidth / this.verticalScale;
            this.topLeft.x += translateX;
            this.topRight.x += translateX;
            this.bottomLeft.x += translateX;
            this.bottomRight.x += translateX;
            this.center.x += translateX;
            updateOffsets();
            modified = true;
        }
    }

    public void draw(Canvas canvas, RectF bounds) {
        // Refreshing first makes the offsets and anchorPoint match any point moves made since the
        // last edit.
        updateOffsets();
        if (initialLayout) {
            this.zoom = transform.scale;
        }
//      如果在旋转之后计算，四个点的坐标会受到影响而改变。
        lastHeight = distance(topLeft, bottomLeft);
        TextPaint textPaint = new TextPaint();
        /*textsize在此设置*/
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Style.FILL);
        // One-time rescale for a size chosen at another zoom. Example: textSize 20 with initScale
        // 2 drawn at transform.scale 3 becomes 30, and initScale drops to 0 so later draws leave
        // it alone; fixedSize and the values 0 and 1 skip it.
        if (initScale != 0 && initScale != 1 && !fixedSize) {
            this.zoom = transform.scale;
            textSize = textSize*(transform.scale/initScale);
            initScale=0;
        }

        textPaint.setTextSize(textSize);
        // The wrap width is the top edge length truncated to int, so a rotated box wraps the same
        // as an upright one of that size.
        layout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), Alignment.ALIGN_NORMAL, 1.0F, 0, false);
        //用StaticLayout格式化文本
        if (!initialLayout && textChanged) {
            // Grows the size one step at a time while the layout is more than 1 short of the box
            // height, then shrinks it while the layout is taller than the box, so the layout kept
            // is never taller than the box.
            while (layout.getHeight() < distance(topLeft, bottomLeft) - 1) {
                textSize++;
                textPaint.setTextSize(textSize);
                layout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), Alignment.ALIGN_NORMAL, 1.0F, 0, false);
            }

            while (layout.getHeight() > distance(topLeft, bottomLeft)) {
                textSize--;
                textPaint.setTextSize(textSize);
                layout = new StaticLayout(text, textPaint, (int) distance(topLeft, topRight), Alignment.ALIGN_NORMAL, 1.0F, 0, false);
            }
        }


        this.lineCount = layout.getLineCount();
        // The canvas is rotated before save, so restore below undoes only the translation, and the
        // explicit inverse rotation further down is what undoes this one.
        canvas.rotate(this.degree, this.center.getX(), this.center.getY());


        canvas.save();
        // topLeft turned back by -degree is where the unrotated text starts; drawing the layout
        // from there on the rotated canvas puts its first line at the real topLeft.
        float pointN[] = {this.topLeft.getX(), this.topLeft.getY()};
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-this.degree, this.center.getX(), this.center.getY());
        rotateMatrix.mapPoints(pointN);


        canvas.translate(pointN[0], pointN[1]);
        this.layoutWidth = layout.getWidth();
        this.layoutHeight = layout.getHeight();
        // The lists always hold lineCount entries from this layout; empty text has no lines.
        if (!TextUtils.isEmpty(text)) {
            this.lines.clear();
            this.baselines.clear();
            //基线对应
            baseline = layout.getLineBaseline(0);
            // Each entry is the text between the layout's start and end offsets for that line;
            // baselines are scaled by zoom over transform.scale, e.g. a baseline of 60 at zoom 1
            // and scale 2 is stored as 30.
            for (int i = 0; i < lineCount; i++) {
                //通过起止位置截取每一行的文字
                lines.add(text.substring(layout.getLineStart(i), layout.getLineEnd(i)));
                //基线
                baselines.add((int) (layout.getLineBaseline(i) * (zoom / transform.scale)));
            }
        } else {
            this.lines.clear();
            this.baselines.clear();
            this.lineCount = 0;
        }
        // Console output of the size used for this frame; it runs on every draw.
        System.out.println("最终画的时候，textsize为：" + textSize);
        System.out.println("设置的大小为：" + textPaint.getTextSize());
        this.layout.draw(canvas);
        canvas.restore();
        this.updateBounds();
        // Drawn between restore and the inverse rotation, so the unrotated boundsF from
        // updateBounds appears turned by degree around center.
        if (showHandles) {
            //绘制外围矩形
            canvas.drawRoundRect(this.boundsF, 2, 2, strokePaint);
        }
        // Back in page orientation, the handle icons are drawn upright and centred on the real
        // topRight and bottomRight, and are skipped when the text is empty or a bitmap is missing
        // or recycled.
        canvas.rotate(-this.degree, this.center.getX(), this.center.getY());
        if (this.showHandles) {
            if (this.bottomRightIcon != null && !this.bottomRightIcon.isRecycled() && !TextUtils.isEmpty(text)) {
                canvas.drawBitmap(this.bottomRightIcon, this.bottomRight.getX() - this.bottomRightIcon.getWidth() / 2, this.bottomRight.getY() - this.bottomRightIcon.getHeight() / 2, null);
            }
            if (this.topRightIcon != null && !this.topRightIcon.isRecycled() && !TextUtils.isEmpty(text)) {
                canvas.drawBitmap(this.topRightIcon, this.topRight.getX() - this.topRightIcon.getWidth() / 2, this.topRight.getY() - this.topRightIcon.getHeight() / 2, null);
            }
        }
        updateOffsets();
        // On the first draw only, the box is resized to the layout just drawn; initialLayout then
        // stays false.
        if (initialLayout) {//初始出现时规格化
            normalizeCorners();
            this.topRight.setLockedX(true);
            this.bottomRight.setLockedY(true);
            this.initialLayout = false;
        }
    }

    @Override
    public void onPointChanged(final Point2 point) {
        // Dispatches on which point moved, compared by reference: center, topRight, the other
        // three corners, then any other point as a whole-box drag.
        super.onPointChanged(point);
        // Corners are placed from the offsets of the last snapshot, which are not retaken here, so
        // a continued center drag keeps the shape it started with; only anchorPoint is renewed.
        if (point == this.center) {
            this.topLeft.x = this.center.x + this.nCornerOffset[0];
            this.topLeft.y = this.center.y + this.nCornerOffset[1];
            this.topRight.x = this.center.x + this.oCornerOffset[0];
            this.topRight.y = this.center.y + this.oCornerOffset[1];
            this.bottomLeft.x = this.center.x + this.lCornerOffset[0];
            this.bottomLeft.y = this.center.y + this.lCornerOffset[1];
            this.bottomRight.x = this.center.x + this.mCornerOffset[0];
            this.bottomRight.y = this.center.y + this.mCornerOffset[1];
            this.anchorPoint = new Point2(this.topRight);
        } else if (point == this.topRight) {
            textChanged = false;
            this.dragPoint = new Point2(this.topRight);
            double centerAnchorDist = distance(this.center, this.anchorPoint);
            double anchorDragDist = distance(this.anchorPoint, this.dragPoint);
            double centerDragDist = distance(this.center, this.dragPoint);
            //余弦定理求旋转角
            double cosAngle = ((centerAnchorDist * centerAnchorDist) + (centerDragDist * centerDragDist) - (anchorDragDist * anchorDragDist)) / ((2.0d * centerAnchorDist) * centerDragDist);
            // Rounding can push the ratio slightly past 1 or -1, and acos of that is NaN, which
            // would spread into degree and every corner.
            if (cosAngle >= 1.0d) {
                cosAngle = 1.0d;
            } else if (cosAngle <= -1.0d) {
                cosAngle = -1.0d;
            }
            float angle = (float) toDegrees(Math.acos(cosAngle));
            PointF va = new PointF(this.anchorPoint.x - this.center.x, this.anchorPoint.y - this.center.y);
            PointF vb = new PointF(this.dragPoint.x - this.center.x, this.dragPoint.y - this.center.y);
            // A negative cross product means the turn goes the other way in screen coordinates, so
            // the angle, and the matrix rotation built from it, are negated.
            if ((va.x * vb.y) - (va.y * vb.x) < 0.0f) {
                angle = -angle;
            }
            this.degree += angle;
            // The three other corners turn about center by the step angle; topRight is then set
            // opposite bottomLeft through center so it lies on the rotated box instead of at the
            // raw drag position.
            float[] topLeft = {this.topLeft.getX(), this.topLeft.getY()};
            float[] bottomLeft = {this.bottomLeft.getX(), this.bottomLeft.getY()};
            float[] bottomRight = {this.bottomRight.getX(), this.bottomRight.getY()};
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(angle, this.center.getX(), this.center.getY());
            rotateMatrix.mapPoints(topLeft);
            rotateMatrix.mapPoints(bottomLeft);
            rotateMatrix.mapPoints(bottomRight);
            this.topLeft.x = this.center.toPageX(topLeft[0]);
            this.topLeft.y = this.center.toPageY(topLeft[1]);
            this.bottomLeft.x = this.center.toPageX(bottomLeft[0]);
            this.bottomLeft.y = this.center.toPageY(bottomLeft[1]);
            this.bottomRight.x = this.center.toPageX(bottomRight[0]);
            this.bottomRight.y = this.center.toPageY(bottomRight[1]);
            this.topRight.x = (this.center.x * 2.0f) - this.bottomLeft.x;
            this.topRight.y = (this.center.y * 2.0f) - this.bottomLeft.y;
            // The refreshed anchorPoint makes the next step measure only the new increment.
            updateOffsets();
            return;
        } else if ((point == this.topLeft) || (point == this.bottomLeft) || (point == this.bottomRight)) {
            Point2 cornerOpposite = oppositeCorner(point);
            if (this.nToMy != 0.0f) {
                this.adjustCorner(point);
                return;
            }
            float width = cornerOpposite.x - point.x;
            float height = cornerOpposite.y - point.y;
            // Each side is pushed out to at least 30 divided by viewScale, keeping its sign.
            // Example: viewScale 1 and width -10 give -30. A side of exactly 0 stays 0, since
            // signum(0) is 0.
            float minSize = 30 / this.viewScale;
            if (((-minSize) <= width) && (width <= minSize)) {
                width = minSize * Math.signum(width);
                cornerOpposite.x = point.x + width;
            }
            if (((-minSize) <= height) && (height <= minSize)) {
                height = minSize * Math.signum(height);
                cornerOpposite.y = point.y + height;
            }
            // boundsF spans from the opposite corner to the moved point, and sort orders it so the
            // four corners can be assigned by side.
            this.boundsF.bottom = cornerOpposite.y;
            this.boundsF.top = cornerOpposite.y - height;
            this.boundsF.left = cornerOpposite.x;
            this.boundsF.right = cornerOpposite.x - width;
            this.boundsF.sort();
            this.bottomRight.y = this.bottomLeft.y = this.boundsF.bottom;
            this.topRight.y = this.topLeft.y = this.boundsF.top;
            this.bottomRight.x = this.topRight.x = this.boundsF.right;
            this.bottomLeft.x = this.topLeft.x = this.boundsF.left;
            this.center.x = this.boundsF.left + ((this.boundsF.right - this.boundsF.left) / 2.0f);
            this.center.y = this.boundsF.bottom + ((this.boundsF.top - this.boundsF.bottom) / 2.0f);
            return;
        } else if (this.dragOrigin != null) {
            textChanged = false;
            float deltaX = point.x - this.dragOrigin.x;
            float deltaY = point.y - this.dragOrigin.y;
            this.topLeft.x += deltaX;
            this.topRight.x += deltaX;
            this.bottomLeft.x += deltaX;
            this.bottomRight.x += deltaX;
            this.topLeft.y += deltaY;
            this.topRight.y += deltaY;
            this.bottomLeft.y += deltaY;
            this.bottomRight.y += deltaY;
            this.center.x += deltaX;
            this.center.y += deltaY;
            this.dragOrigin.x = point.x;
            this.dragOrigin.y = point.y;
            return;
        } else {
            // The first touch of a drag only records where it began; nothing moves.
            this.dragOrigin = new Point2(this.transform, point.getX(), point.getY());
        }
        // Reached only after a center move or the first drag touch, so neither changes the font
        // size on the next draw.
        textChanged = false;
    }

    @Override
    public void writeTo(DataOutputStream dos) throws IOException {
        // Field order must stay in step with the stream constructor: the second int is viewHeight,
        // which that constructor reads into top, zoom is written where it reads initScale, and
        // corners are written minus the adjustOrigin shift.
        dos.writeUTF(this.uuid.toString());
        dos.writeInt(viewHeight);
        dos.writeUTF(this.text);
        dos.writeFloat(this.textSize);
        dos.writeFloat(this.degree);
        dos.writeFloat(this.zoom);
        dos.writeFloat(this.verticalScale);
        dos.writeFloat(topLeft.x-translateX);
        dos.writeFloat(topLeft.y-translateY);
        dos.writeFloat(topRight.x-translateX);
        dos.writeFloat(topRight.y-translateY);
        dos.writeFloat(bottomLeft.x-translateX);
        dos.writeFloat(bottomLeft.y-translateY);
        dos.writeFloat(bottomRight.x-translateX);
        dos.writeFloat(bottomRight.y-translateY);
        // The reader takes lineCount baselines and then lineCount lines, so both lists must hold
        // exactly lineCount entries; draw keeps them that way after each layout.
        dos.writeInt(this.lineCount);


        for (int i = 0; i < baselines.size(); i++) {
            //基线
            dos.writeInt(baselines.get(i));
        }
        for (int i = 0; i < lines.size(); i++) {
            //每一行的文字
            dos.writeUTF(lines.get(i));
        }
    }

    /**
     * Rebuilds the box around the current center, wrapWidth / zoom wide and the measured height /
     * zoom tall, then turns it by degree about that center. Example: wrapWidth 400, zoom 2 and
     * center x 100 give an unrotated span from 0 to 200; textChanged makes the next draw refit the
     * font to this height.
     */
    public void setText(String textString) {
        this.text = textString;
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(textSize);
        textChanged = true;
        StaticLayout smallLayout = new StaticLayout(text, textPaint, wrapWidth, Alignment.ALIGN_NORMAL, 1.0F, 0, false);

        measuredHeight = smallLayout.getHeight();
        lastHeight = measuredHeight;

        bottomRight.x = this.topRight.x = this.center.x + (wrapWidth / this.zoom) / 2;
        bottomLeft.x = this.topLeft.x = this.center.x - (wrapWidth / this.zoom) / 2;
        bottomLeft.y = this.bottomRight.y = this.center.y + (measuredHeight / this.zoom) / 2;
        topRight.y = this.topLeft.y = this.center.y - (measuredHeight / this.zoom) / 2;
        // Recomputing center from the corners leaves it where it was, because the corners were
        // laid symmetrically around it.
        this.center.x = (topLeft.x + bottomRight.x) / 2;
        this.center.y = (topLeft.y + bottomRight.y) / 2;
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, this.center.getX(), this.center.getY());
        float npoints[] = {this.topLeft.getX(), this.topLeft.getY()};
        float lpoints[] = {this.bottomLeft.getX(), this.bottomLeft.getY()};
        float mpoints[] = {this.bottomRight.getX(), this.bottomRight.getY()};
        float opoints[] = {this.topRight.getX(), this.topRight.getY()};
        matrix.mapPoints(npoints);
        matrix.mapPoints(lpoints);
        matrix.mapPoints(mpoints);
        matrix.mapPoints(opoints);
        this.topLeft.x = this.center.toPageX(npoints[0]);
        this.topLeft.y = this.center.toPageY(npoints[1]);
        this.bottomLeft.x = this.center.toPageX(lpoints[0]);
        this.bottomLeft.y = this.center.toPageY(lpoints[1]);
        this.bottomRight.x = this.center.toPageX(mpoints[0]);
        this.bottomRight.y = this.center.toPageY(mpoints[1]);
        this.topRight.x = this.center.toPageX(opoints[0]);
        this.topRight.y = this.center.toPageY(opoints[1]);

        updateOffsets();
        updateBounds();
    }

    /**
     * Sets text, size and wrap width for a given scale and builds the box like setText. Storing
     * scale as both zoom and initScale means draw later multiplies textSize by transform.scale /
     * scale, unless scale is 0 or 1.
     */
    public void setTextLayout(String textString, float textSize, int wrapSize, float scale, boolean scaleCenter) {
        this.text = textString;
        this.textSize = textSize;
        this.baseTextSize = textSize;
        this.wrapWidth = wrapSize;
        this.zoom = scale;
        this.initScale = scale;

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(textSize);

        // With scaleCenter the center first moves up by viewHeight / scale and textChanged keeps
        // its value; otherwise the next draw refits the font to the new box.
        if (scaleCenter) {
            this.center.y = this.center.y - this.viewHeight / scale;
        } else {
            this.textChanged = true;
        }

        StaticLayout smallLayout = new StaticLayout(text, textPaint, wrapSize, Alignment.ALIGN_NORMAL, 1.0F, 0, false);

        measuredHeight = smallLayout.getHeight();
        lastHeight = measuredHeight;

        this.topRight.x = this.bottomRight.x = this.center.x + (wrapSize / this.zoom) / 2;
        this.bottomLeft.x = this.topLeft.x = this.center.x - (wrapSize / this.zoom) / 2;
        this.bottomLeft.y = this.bottomRight.y = this.center.y + (measuredHeight / this.zoom) / 2;
        this.topRight.y = this.topLeft.y = this.center.y - (measuredHeight / this.zoom) / 2;
        this.center.x = (this.topLeft.x + this.bottomRight.x) / 2;
        this.center.y = (this.topLeft.y + this.bottomRight.y) / 2;
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, this.center.getX(), this.center.getY());
        float npoints[] = {this.topLeft.getX(), this.topLeft.getY()};
        float lpoints[] = {this.bottomLeft.getX(), this.bottomLeft.getY()};
        float mpoints[] = {this.bottomRight.getX(), this.bottomRight.getY()};
        float opoints[] = {this.topRight.getX(), this.topRight.getY()};
        matrix.mapPoints(npoints);
        matrix.mapPoints(lpoints);
        matrix.mapPoints(mpoints);
        matrix.mapPoints(opoints);
        this.topLeft.x = this.center.toPageX(npoints[0]);
        this.topLeft.y = this.center.toPageY(npoints[1]);
        this.bottomLeft.x = this.center.toPageX(lpoints[0]);
        this.bottomLeft.y = this.center.toPageY(lpoints[1]);
        this.bottomRight.x = this.center.toPageX(mpoints[0]);
        this.bottomRight.y = this.center.toPageY(mpoints[1]);
        this.topRight.x = this.center.toPageX(opoints[0]);
        this.topRight.y = this.center.toPageY(opoints[1]);

        updateOffsets();
        updateBounds();
    }

    /**
     * Same steps as setTextLayout, except that fixed true keeps draw from rescaling textSize by
     * initScale.
     */
    public void setTextLayoutFixed(String textString, float textSize, int wrapSize, float scale, boolean scaleCenter, boolean fixed) {
        this.fixedSize = fixed;
        this.text = textString;
        this.textSize = textSize;
        this.baseTextSize = textSize;
        this.wrapWidth = wrapSize;
        this.zoom = scale;
        this.initScale = scale;

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(textSize);

        if (scaleCenter) {
            this.center.y = this.center.y - this.viewHeight / scale;
        } else {
            this.textChanged = true;
        }

        StaticLayout smallLayout = new StaticLayout(text, textPaint, wrapSize, Alignment.ALIGN_NORMAL, 1.0F, 0, false);

        measuredHeight = smallLayout.getHeight();
        lastHeight = measuredHeight;

        this.topRight.x = this.bottomRight.x = this.center.x + (wrapSize / this.zoom) / 2;
        this.bottomLeft.x = this.topLeft.x = this.center.x - (wrapSize / this.zoom) / 2;
        this.bottomLeft.y = this.bottomRight.y = this.center.y + (measuredHeight / this.zoom) / 2;
        this.topRight.y = this.topLeft.y = this.center.y - (measuredHeight / this.zoom) / 2;
        this.center.x = (this.topLeft.x + this.bottomRight.x) / 2;
        this.center.y = (this.topLeft.y + this.bottomRight.y) / 2;
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, this.center.getX(), this.center.getY());
        float npoints[] = {this.topLeft.getX(), this.topLeft.getY()};
        float lpoints[] = {this.bottomLeft.getX(), this.bottomLeft.getY()};
        float mpoints[] = {this.bottomRight.getX(), this.bottomRight.getY()};
        float opoints[] = {this.topRight.getX(), this.topRight.getY()};
        matrix.mapPoints(npoints);
        matrix.mapPoints(lpoints);
        matrix.mapPoints(mpoints);
        matrix.mapPoints(opoints);
        this.topLeft.x = this.center.toPageX(npoints[0]);
        this.topLeft.y = this.center.toPageY(npoints[1]);
        this.bottomLeft.x = this.center.toPageX(lpoints[0]);
        this.bottomLeft.y = this.center.toPageY(lpoints[1]);
        this.bottomRight.x = this.center.toPageX(mpoints[0]);
        this.bottomRight.y = this.center.toPageY(mpoints[1]);
        this.topRight.x = this.center.toPageX(opoints[0]);
        this.topRight.y = this.center.toPageY(opoints[1]);

        updateOffsets();
        updateBounds();
    }

    /**
     * Returns the point offset units below topLeft along the box's own downward axis. Example: at
     * degree 0 it is (topLeft.x, topLeft.y + offset); at degree 90 the Matrix rotation turns that
     * downward step to point left, so the result is offset units left of topLeft.
     */
    public float[] mapOffsetPoint(float offset) {
        float[] topLeft = {this.topLeft.getX(), this.topLeft.getY()};
        Matrix matrix = new Matrix();
        matrix.setRotate(-this.degree, this.center.getX(), this.center.getY());
        matrix.mapPoints(topLeft);
        float[] point = {topLeft[0], topLeft[1] + offset};
        matrix.setRotate(this.degree, this.center.getX(), this.center.getY());
        matrix.mapPoints(point);
        return point;
    }

    public void setVerticalScale(float verticalScale){
        this.verticalScale=verticalScale;
    }

    /**
     * Sets the reference for the next rotation step; the next updateOffsets replaces it with a
     * copy of topRight.
     */
    public void setAnchorPoint(float x, float y) {
        this.anchorPoint = new Point2(x, y);
    }

    public void setEditing(boolean flag) {
        this.editing = flag;
    }

    @Override
    protected Point2 getHandlePoint() {
        return this.bottomRight;
    }

    /**
     * Takes min and max over all five points, so a rotated box gives its axis-aligned hull, unlike
     * boundsF. The local named bottom holds the smallest y and top the largest, so the returned
     * RectF has top as the smaller y; points must not be empty or ip.next throws
     * NoSuchElementException, and every constructor adds five.
     */
    @Override
    public RectF getBounds() {
        RectF r = new RectF();
        ListIterator<Point2> ip = this.points.listIterator();
        Point2 p = ip.next();
        float left = p.getX();
        float bottom = p.getY();
        float right = left;
        float top = bottom;
        while (ip.hasNext()) {
            p = ip.next();
            float x = p.getX();
            left = Math.min(left, x);
            right = Math.max(right, x);
            float y = p.getY();
            bottom = Math.min(bottom, y);
            top = Math.max(top, y);
        }
        r.set(left, bottom, right, top);
        return r;
    }

    /**
     * Call between gestures; otherwise the first touch of the next drag moves the box by the gap
     * from the previous gesture's last point.
     */
    @Override
    public void resetDrag() {
        this.dragOrigin = null;
    }

    public boolean isEditing() {
        return this.editing;
    }

    /**
     * Lazily assigns a random UUID, so the id stays the same once read.
     */
    public UUID getUuid() {
        if (this.uuid == null) {
            this.uuid = UUID.randomUUID();
        }
        return this.uuid;
    }

    public String getText() {
        return this.text;
    }

    public float getTextSize() {
        return this.textSize;
    }

    //按排版后的宽高重新计算四个角点
    public void normalizeCorners() {
        // Keeps topLeft's unrotated position and the rotation, and sizes the box to the last
        // layout divided by transform.scale. Example: a 300 by 60 layout at scale 1.5 gives a 200
        // by 40 box. Because the pivot moves to the new center, topLeft itself shifts unless
        // degree is 0.
        float[] npoints = {this.topLeft.x, this.topLeft.y};
        Matrix matrix = new Matrix();
        matrix.setRotate(-this.degree, this.center.x, this.center.y);
        matrix.mapPoints(npoints);
        this.topLeft.x = npoints[0];
        this.topLeft.y = npoints[1];
        float topLeftPoint[] = {this.topLeft.x, this.topLeft.y};
        float topRightPoint[] = {this.topLeft.x + this.layoutWidth / this.transform.scale, this.topLeft.y};
        float bottomLeftPoint[] = {this.topLeft.x, this.topLeft.y + this.layoutHeight / this.transform.scale};
        float bottomRightPoint[] = {this.topLeft.x + this.layoutWidth / this.transform.scale, this.topLeft.y + this.layoutHeight / this.transform.scale};
        this.center.x = (topLeft.x + bottomRightPoint[0]) / 2;
        this.center.y = (topLeft.y + bottomRightPoint[1]) / 2;
        matrix.setRotate(this.degree, this.center.x, this.center.y);
        matrix.mapPoints(topLeftPoint);
        matrix.mapPoints(topRightPoint);
        matrix.mapPoints(bottomLeftPoint);
        matrix.mapPoints(bottomRightPoint);
        this.topLeft.x = topLeftPoint[0];
        this.topLeft.y = topLeftPoint[1];
        this.topRight.x = topRightPoint[0];
        this.topRight.y = topRightPoint[1];
        this.bottomLeft.x = bottomLeftPoint[0];
        this.bottomLeft.y = bottomLeftPoint[1];
        this.bottomRight.x = bottomRightPoint[0];
        this.bottomRight.y = bottomRightPoint[1];
        updateOffsets();
    }


    /**
     * Returns a new array, so changing it does not move the item.
     */
    public float[] getCenter() {
        return new float[]{this.center.getX(), this.center.getY()};
    }

    public int getLineCount() {
        return lineCount;
    }

    /**
     * Returns the live list that draw clears and refills, so a held reference sees each new
     * layout.
     */
    public List<String> getLines() {
        return lines;
    }

    public List<Integer> getBaselines() {
        return baselines;
    }

    public boolean isScalable() {
        return this.scalable;
    }

    /** The rotate handle (top right): moved, then passed to onPointChanged, it turns the text. */
    public Point2 getPosition() {
        return topRight;
    }

    public void setPosition(float x, float y) {
        // Nothing else is recomputed here; the rest of the box catches up only when the point is
        // passed to onPointChanged.
        topRight.x = x;
        topRight.y = y;
    }
}
