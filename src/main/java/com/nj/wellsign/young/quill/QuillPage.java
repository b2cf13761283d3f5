/*
 * Holds the annotation items of one page (pictures, ink strokes, texts, pick areas and lines)
 * together with a background tile and a paper renderer, and draws, exports and serializes them.
 * Adding an item applies the page's current ViewTransform to it, and setViewTransform,
 * copyViewTransformFrom and apply push a changed transform to every item and to the background.
 * drawPage paints paper, then the background tile, then pick areas, then the other items in
 * timestamp order. exportToPdf appends texts and pictures in timestamp order, then lines grouped
 * by colour, then strokes, to a PDFPage, and empties the item lists. save writes a version-1
 * stream that the DataInputStream constructor reads back field by field in the same order.
 */
package com.nj.wellsign.young.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.Font;
import com.zaltero.gsdk.pdf.FontManager;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFPath;
import com.zaltero.gsdk.pdf.pageobjects.ImageObject;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;
import com.zaltero.gsdk.pdf.pageobjects.PathObject;
import com.zaltero.gsdk.pdf.pageobjects.TextObject;
import com.zaltero.gsdk.pdf.pageobjects.TextState;
import com.zaltero.gsdk.utils.FileHandler;
import com.nj.wellsign.young.quill.SignElement.ElementType;
import com.nj.wellsign.young.quill.data.PageTile;
import com.nj.wellsign.young.quill.core.factory.PageFactory;
import com.nj.wellsign.young.quill.core.paper.PaperRenderer;
import com.nj.wellsign.young.quill.core.paper.PenWidthPreset;
import com.nj.wellsign.young.quill.core.paper.style.PaperStyle;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Mutable data + drawing for a single page.
 */
public class QuillPage {
    /**
     * Set only by the setBackground overloads that take a Context, and passed to the PageTile when
     * it is first created; it stays null until one of those is called.
     */
    Context context;

    // --- Renderers & Model Data ---
    private final PaperRenderer renderer = new PaperRenderer();
    /**
     * Item lists are public and changed in place; shapes are neither saved, exported, cleared by
     * an export nor counted by isEmpty.
     */
    public final LinkedList<ImageItem2> pictures = new LinkedList<>();
    public final LinkedList<InkStroke> strokes = new LinkedList<>();
    public final LinkedList<TextItem> texts = new LinkedList<>();
    public final LinkedList<PickArea> shapes = new LinkedList<>();
    public final LinkedList<LineItem> lines = new LinkedList<>();
    /**
     * Null until the first setBackground call; drawing, clamping and applyTransform each check for
     * null before using it.
     */
    private PageTile background;
    /**
     * Starts at the first preset width and is pushed to the renderer by setLineWidth and by the
     * stream constructor.
     */
    public float lineWidth = PenWidthPreset.PRESETS[0].width;

    // --- Session/UI State ---
    protected boolean frozen = false;
    /**
     * New pages keep RULED, while copyFrom replaces it with NARROWRULED and the stream constructor
     * with the saved ordinal.
     */
    protected PaperStyle paperStyle = PaperStyle.RULED;
    /**
     * One instance that is changed in place; getViewTransform hands out this live object, and
     * items receive it through applyTransform.
     */
    public ViewTransform viewTransform = new ViewTransform();
    /**
     * Set by every mutator and by markDirty, and cleared only by clearDirty.
     */
    protected boolean dirty;
    /**
     * Reused by draw(Canvas, boolean) on each call to hold the full canvas rectangle; getBounds
     * returns the same object.
     */
    private final RectF bounds = new RectF();

    // --- Shared Contexts ---
    //这页的选择默认只能一个
    private LinkedList<Annotation> selected = new LinkedList<>();
    private PageFactory factory;
    /**
     * Final, so each constructor must assign it: from the factory for a new page, from the stream
     * when loading, or as a copy of the template's resources.
     */
    public final PageFactory.PageResources resources;

    // 页面坐标偏移
    private int offsetX = 0;
    /**
     * In both exports offsetX is added to vertical coordinates (baseline y, rect top and bottom,
     * shiftY) and offsetY to horizontal ones (baseline x, rect left and right, shiftX).
     */
    private int offsetY = 0;

    // --- State Flags ---
    private boolean flipped = false;
    private boolean visible = false;
    /**
     * Width over height of the last image given to the five-argument setBackground; it stays 0
     * until then and divides the zoom range in the horizontal clamp branch.
     */
    private float aspectRatio = 0f;
    /**
     * Random for new and copied pages, read from the stream when loading.
     */
    protected UUID uuid;
    /**
     * Base scale of the page: clampViewTransform treats any scale at or below it as fully zoomed
     * out, and drawPage hands it to items as their zoom.
     */
    private float zoom;
    //判断是横着还是竖着的画板
    private boolean vertical;

    /**
     * A new page gets a random uuid and fresh resources from the factory, and pushes its default
     * paper style and line width into the renderer.
     */
    public QuillPage(PageFactory factory) {
        super();
        uuid = UUID.randomUUID();
        Log.e("新建", uuid.toString());
        this.factory = factory;
        resources = this.factory.createResources();
        setPaperStyle(paperStyle);
        setLineWidth(lineWidth);
        // Copying viewTransform onto itself leaves its values unchanged; the call only runs
        // applyTransform, which on a new page has no items and no background to update.
        copyViewTransformFrom(viewTransform);
        dirty = true;
    }

    /**
     * The copy shares the factory and takes the line width and view transform, but gets a new
     * uuid, NARROWRULED paper and none of the template's items or background.
     */
    public static QuillPage copy(QuillPage toCopy) {
        return new QuillPage(toCopy, false);
    }

    /**
     * Create a copy of a template page
     *
     * @param toCopy the page to copy
     */
    private QuillPage(QuillPage toCopy, boolean noLoad) {
        super();

        // Resources are copied here because the field is final; copyFrom then copies only the page
        // settings.
        resources = toCopy.resources.copy();

        copyFrom(toCopy);
    }


    /**
     * Reads the version-1 layout written by save, in exactly that order; any other version number
     * throws IOException, and the background, offsets, zoom and shapes are not restored.
     */
    public QuillPage(DataInputStream dis, PageFactory factory, File tempDir, int pageWidth) throws IOException {
        System.out.println("page第二个页面构造方法");
        this.factory = factory;
        int version = dis.readInt();
        if (version == 1) {
            uuid = UUID.fromString(dis.readUTF());
            // The factory must read back exactly what resources.write produced in save, or every
            // later field is read from the wrong position.
            resources = this.factory.readResources(dis);

            // Stored as an enum ordinal, so reordering PaperStyle constants changes what old files
            // load as; an ordinal out of range throws ArrayIndexOutOfBoundsException.
            paperStyle = PaperStyle.values()[dis.readInt()];

            // Pictures
            int numPictures = dis.readInt();
            for (int i = 0; i < numPictures; ++i) {
                pictures.add(new ImageItem2(dis, tempDir));
            }

            // Unused stroke count
            dis.readInt();

            Log.e("uuid", uuid.toString());
            // Read after the placeholder int that save writes as 0.
            frozen = dis.readBoolean();
            lineWidth = dis.readFloat();

            // Texts
            int numTexts = dis.readInt();
            for (int i = 0; i < numTexts; ++i) {
                // zoom has not been set in this constructor, so each text is built with 0 as its
                // zoom.
                texts.add(new TextItem(dis, getZoom()));
            }

            //笔迹
            int num = dis.readInt();
            for (int i = 0; i < num; ++i) {
                strokes.add(new InkStroke(dis));
            }

            // Lines
            int numLine = dis.readInt();
            for (int i = 0; i < numLine; ++i) {
                lines.add(new LineItem(dis));
            }

            // These two ints match the two zeros that save writes last; their values are
            // discarded.
            dis.readInt();
            dis.readInt();
        } else {
            throw new IOException("Unknown page version!");
        }


        // Set on the renderer directly instead of through setLineWidth and setPaperStyle, so a
        // loaded page does not start dirty.
        renderer.setLineWidth(lineWidth);
        renderer.setPaper(paperStyle);
    }

    /**
     * Stores the value only; items pick it up during the next drawPage, and the page is not marked
     * dirty.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Overwrites the shared transform in place and then pushes it to every item list and the
     * background.
     */
    public void setViewTransform(float offsetX, float offsetY, float scale) {
        viewTransform.offsetX = offsetX;
        viewTransform.offsetY = offsetY;
        viewTransform.scale = scale;
        applyTransform();
    }

    /**
     * Clamps a requested pan and zoom and applies the result through setViewTransform. Without a
     * canvas or background it returns and nothing changes. For each axis it works out an allowed
     * offset range [min, max], 0 at most, and moves the requested offset into that range.
     */
    public void clampViewTransform(float offsetX, float offsetY, float scale, Canvas canvas) {
        if (canvas == null) return;
        if (background == null) return;
        float dx = 0, dy = 0;
        float xmin = 0, xmax = 0, ymin = 0, ymax = 0;
        // At or below the base zoom the requested offsets are discarded and the page snaps back to
        // offset (0, 0) at scale zoom.
        if (scale <= zoom) {
            setViewTransform(0, 0, zoom);
        } else {
            // Vertical boards bound y by the canvas height; the x range here is zoom minus scale,
            // e.g. zoom 1 and scale 2 give xmin -1.
            if (vertical) {

                xmax = 0;
                xmin = zoom - scale;
                ymax = 0;
                // Example: canvas height 1000, zoom 1, scale 2 gives ymin = 1000 - 2 * 1000 =
                // -1000, with ymax 0.
                ymin = canvas.getHeight() - (scale / zoom) * canvas.getHeight();
                if (background != null && background.getBitmapHeight() * (scale / zoom) > canvas.getHeight()) {
                    if (!background.isCleared()) {
                        // Example: bitmap height 800 scaled by 2 is 1600, more than 1000, so ymax
                        // = -((1000 - 800) / 2) = -100 and ymin = -1000 - (-100) = -900; a
                        // requested offsetY of 50 becomes -100.
                        ymax = -((canvas.getHeight() - background.getBitmapHeight()) / 2);
                        dy = ymax;
                        ymin = ymin - dy;
                    } else {
                        if (background.isCleared()) {
                            // For a cleared tile ymax stays 0 and ymin is minus the overflow of
                            // the scaled bitmap, e.g. 800 * 2 - 1000 gives ymin -600.
                            ymin = -(background.getBitmapHeight() * (scale / zoom) - canvas.getHeight());
                        }
                    }

                }
                // Each nested ternary clamps: above max gives max, below min gives min, otherwise
                // the requested value is kept.
                setViewTransform(offsetX > xmax ? xmax : (offsetX < xmin ? xmin : offsetX), offsetY > ymax ? ymax : (offsetY < ymin ? ymin : offsetY), scale);
            } else {
                xmax = 0;
                // Example: canvas width 1000, zoom 1, scale 2 gives xmin = 1000 - 2000 = -1000.
                xmin = canvas.getWidth() - (scale / zoom) * canvas.getWidth();
                ymax = 0;
                // The y range comes from the zoom difference over the aspect ratio, e.g. zoom 1,
                // scale 2 and ratio 0.5 give ymin -2.
                ymin = zoom / aspectRatio - scale / aspectRatio;
                if (background != null && background.getBitmapWidth() * (scale / zoom) > canvas.getWidth()) {
                    // Example: bitmap width 600 scaled by 2 is 1200, more than 1000, so xmax =
                    // -((1000 - 600) / 2) = -200 and xmin = -1000 + 200 = -800.
                    xmax = -((canvas.getWidth() - background.getBitmapWidth()) / 2);
                    dx = xmax;
                    xmin = xmin - dx;
                }
                setViewTransform(offsetX > xmax ? xmax : (offsetX < xmin ? xmin : offsetX), offsetY > ymax ? ymax : (offsetY < ymin ? ymin : offsetY), scale);

            }
        }
    }

    /**
     * 页面的偏移距离
     *
     * @param offsetX 页面的偏移距离
     */
    public void setOffsetX(int offsetX) {
        // Changes only offsetX; offsetY keeps its earlier value.
        this.offsetX = offsetX;
    }

    /**
     * Read only by the exports: texts and pictures are shifted only when an offset is positive,
     * lines and strokes for any nonzero offset.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Records the image's aspect ratio and picks the tile width: pageWidth in row mode, otherwise
     * pageHeight times the ratio, e.g. height 1200 and a 600x800 image give 1200 * 0.75 = 900.
     */
    public void setBackground(Bitmap image, int pageWidth, int pageHeight, boolean rowMode, Context context) {
        this.context = context;
        aspectRatio = (float) image.getWidth() / image.getHeight();
        setBackground(image, rowMode ? pageWidth : (int) (pageHeight * aspectRatio), false, true, rowMode);
    }

    /**
     * Delegates with force false and keepNumbers true, and leaves vertical unchanged.
     */
    public void setBackground(Bitmap image, int pageWidth, Context context) {
        this.context = context;
        setBackground(image, pageWidth, false, true);
    }

    /**
     * Leaves context as it is and passes keepNumbers false.
     */
    public void setBackground(Bitmap image, int pageWidth, boolean force) {
        setBackground(image, pageWidth, force, false);
    }

    /**
     * The first call creates the tile with the current transform and pageWidth; later calls only
     * swap its bitmap, so pageWidth then has no effect.
     */
    public void setBackground(Bitmap image, int pageWidth, boolean force, boolean keepNumbers) {
        if (background == null) {
            background = new PageTile(image, getViewTransform(), pageWidth, context);
        } else {
            background.setBitmap(image, getViewTransform(), force, keepNumbers);
        }
        dirty = true;
    }

    /**
     * vertical is updated on every call, but the tile's own row mode is fixed when it is first
     * created.
     */
    public void setBackground(Bitmap image, int pageWidth, boolean force, boolean keepNumbers, boolean rowMode) {
        this.vertical = rowMode;
        if (background == null) {
            background = new PageTile(image, getViewTransform(), pageWidth, rowMode, context);
        } else {
            background.setBitmap(image, getViewTransform(), force, keepNumbers);
        }
        dirty = true;
    }

    /**
     * Draws over the whole canvas with bitmapOnly true.
     */
    public void draw(Canvas canvas) {
        draw(canvas, true);
    }

    public void draw(Canvas canvas, RectF viewport) {
        // Draws with the paper bitmap and passes false to the tile as its background flag.
        drawPage(canvas, viewport, true, false);
    }

    /**
     * Paints paper, the background tile, pick areas, then all other items ordered by timestamp, so
     * later items cover earlier ones whatever their type. The background parameter is only a flag
     * for the tile; the tile itself is the field, read as this.background.
     */
    public void drawPage(Canvas canvas, RectF viewport, boolean bitmapOnly, boolean background) {
        canvas.save();
        // The save, clip and the restore at the end keep the clip to this call, so later drawing
        // on the same canvas is not clipped.
        canvas.clipRect(viewport);
        if (bitmapOnly) {
            // bitmapOnly chooses between the renderer's bitmap paper path and its direct paper
            // path.
            renderer.drawPaperBitmap(canvas, viewport, viewTransform);
        } else {
            renderer.drawPaper(canvas, viewport, viewTransform);
        }
        final PageTile pageTile = this.background;
        if (pageTile != null) {
            pageTile.draw(canvas, viewport, background);
        }

        //drawAt the pen register marks first.
        for (PickArea shape : shapes) {
            // A shape gets the page zoom only when the tile has a top offset, but it always gets
            // the tile's top offset.
            if (this.background != null) {
                int topOffset = this.background.getTopOffset();
                if (topOffset != 0) {
                    shape.setZoom(zoom);
                }
                shape.setOffset(topOffset);
            }
            // Shapes whose bounds lie wholly outside the current clip are skipped.
            if (!canvas.quickReject(shape.getBounds(), Canvas.EdgeType.AA)) {
                shape.renderScale = zoom;
                shape.draw(canvas, viewport);
            }
        }

        // Shapes are left out of this list because they are already drawn beneath everything else.
        List<SignElement> listall = new ArrayList();
        listall.addAll(pictures);
        listall.addAll(strokes);
        listall.addAll(texts);
        listall.addAll(lines);
        // Collections.sort is stable, so items with equal timestamps keep this merge order:
        // pictures, strokes, texts, lines; each element needs a non-null timestamp.
        Collections.sort(listall, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((SignElement) o1, (SignElement) o2);
            }

            public int compareByTime(SignElement o1, SignElement o2) {
                //按添加时间升序
                Date d1 = o1.getTimestamp();
                Date d2 = o2.getTimestamp();
                if (d1.getTime() > d2.getTime()) {
                    return 1;
                } else if (d1.getTime() < d2.getTime()) {
                    return -1;
                }
                return 0;
            }
        });
        // Tile offsets are read once and applied to every picture, stroke and text below.
        int topOffset = 0;
        int leftOffset = 0;
        if (this.background != null) {
            topOffset = this.background.getTopOffset();
            leftOffset = this.background.getLeftOffset();
        }

        for (SignElement element : listall) {
            if (element.type == ElementType.IMAGE) {
                ImageItem2 picture = (ImageItem2) element;
                // Zoom is handed over only when the tile is offset, while the offset itself is
                // always set.
                if (topOffset != 0 || leftOffset != 0) {
                    picture.setZoom(zoom);
                }
                picture.setOffset(topOffset, leftOffset);
                if (!canvas.quickReject(picture.getBounds(), Canvas.EdgeType.AA)) {
                    // Pictures are drawn at the base zoom, whereas texts use the live view scale.
                    picture.renderScale = zoom;
                    picture.draw(canvas, viewport);
                }
            } else if (element.type == ElementType.FOUNTAINPEN) {
                InkStroke stroke = (InkStroke) element;
                if (topOffset != 0 || leftOffset != 0) {
                    stroke.setZoom(zoom);
                }
                stroke.setOffset(topOffset, leftOffset);
                // Strokes outside the clip are skipped; no render scale is set for them.
                if (!canvas.quickReject(stroke.getBounds(), Canvas.EdgeType.AA)) {
                    stroke.draw(canvas, viewport);
                }
            } else if (element.type == ElementType.TEXT) {
                TextItem ti = (TextItem) element;
                if (topOffset != 0 || leftOffset != 0) {
                    ti.setZoom(zoom);
                }
                ti.setOffset(topOffset, leftOffset);
                // Texts are not culled by bounds; only scalable texts are drawn. A text's size is
                // fitted to its box at the scale it is drawn at, which the flatten scales back from.
                if (ti.isScalable()) {
                    ti.renderScale = viewTransform.scale;
                    ti.draw(canvas, viewport);
                }
            } else if (element.type == ElementType.LINE) {
                LineItem line = (LineItem) element;
                // Lines are tested against the viewport instead of their own bounds, and get no
                // zoom or offset here.
                if (!canvas.quickReject(viewport, Canvas.EdgeType.AA)) {
                    line.draw(canvas, viewport);
                }
            }
        }
        // Undoes the clip set at the start of this method.
        canvas.restore();
    }

    public void draw(Canvas canvas, boolean bitmapOnly) {
        // bounds becomes the full canvas, so the whole surface is the viewport.
        bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        drawPage(canvas, bounds, bitmapOnly, true);
    }

    /**
     * Writes texts and pictures in timestamp order, then lines, then strokes, each appended after
     * the existing page objects. All four lists are cleared afterwards; shapes are kept. A picture
     * whose file is missing is left out. If a picture file decodes to no bitmap, the method returns
     * early, skipping later items and leaving the lists intact.
     */
    public void exportToPdf(PDFPage page, Matrix matrix) throws PDFException {

        // Only texts and pictures are ordered by timestamp; lines and strokes are written after
        // them in list order.
        List<SignElement> listall = new ArrayList();
        listall.addAll(texts);
        listall.addAll(pictures);
        Collections.sort(listall, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((SignElement) o1, (SignElement) o2);
            }

            public int compareByTime(SignElement o1, SignElement o2) {
                //按添加时间升序
                Date d1 = o1.getTimestamp();
                Date d2 = o2.getTimestamp();
                if (d1.getTime() > d2.getTime()) {
                    return 1;
                } else if (d1.getTime() < d2.getTime()) {
                    return -1;
                }
                return 0;
            }
        });

        float scale;
        for (SignElement element : listall) {
            if (element.type == ElementType.TEXT) {
                TextItem tm = (TextItem) element;
                List<String> lineTexts = tm.getLines();
                List<Integer> baselines = tm.getBaselines();
                // A font is built once per text item: the built-in family when no font path is
                // configured, otherwise loaded from that file with the same flags.
                Font font = StringUtils.isEmpty(AppPaths.fontPath) ? FontManager.create("NotoSansSC", 2, 5, 0b10000110)
                        : FontManager.createFromFile(FileHandler.create(AppPaths.fontPath, FileHandler.FILEMODE_READONLY), 0, 0b10000110);

                // Each text line becomes its own TextObject with its own baseline.
                for (int i = 0; i < tm.getLineCount(); i++) {
                    TextObject textObject = TextObject.create(page);
                    TextState textState = new TextState();
                    textState.font = font;
                    textState.charSpace = 0; // default value is 0
                    // Example: drawn at renderScale 2 while the view scale is 3, the size is
                    // multiplied by 1.5; at renderScale 1 it stays 1.
                    if (tm.renderScale != 1.0f) {
                        scale = viewTransform.scale / tm.renderScale;
                    } else {
                        scale = 1.0f;
                    }
                    System.out.println();
                    if (tm.getInitScale() != 0.0f && tm.getInitScale() != 1.0f) {//说明缩放过
                        // A set initial scale other than 0 or 1 overrides this, e.g. zoom 1 and
                        // initial scale 0.5 give 2.
                        scale = zoom / tm.getInitScale();
                    }
                    textState.fontSize = tm.getTextSize() * scale;
                    // Each line works on a copy, so postRotate and postScale do not change the
                    // caller's matrix.
                    Matrix tempMatrix = new Matrix(matrix);

                    float[] center = tm.getCenter();
                    // The centre is mapped into page space first, so the offsets below are added
                    // to it after mapping, while the baseline gets them before mapping.
                    tempMatrix.mapPoints(center);
                    // Baselines are kept at the item's zoom, whatever scale the text was drawn at.
                    float[] baselinePoint = tm.mapOffsetPoint(baselines.get(i) * viewTransform.scale / tm.zoom);
                    // Example: baseline 40, view scale 2 and item zoom 1 give 80; unmodified texts
                    // then get offsetX added to y and offsetY added to x.
                    if (offsetX > 0 && !tm.modified) {
                        baselinePoint[1] += offsetX;
                        center[1] += offsetX;
                    }
                    if (offsetY > 0 && !tm.modified) {
                        baselinePoint[0] += offsetY;
                        center[0] += offsetY;
                    }
                    tempMatrix.mapPoints(baselinePoint);
                    // Rotates the text about its mapped centre, then mirrors y, the last step of
                    // the text matrix.
                    tempMatrix.postRotate(tm.getDegree(), center[0], center[1]);
                    tempMatrix.postScale(1, -1);
                    textState.textMatrix = tempMatrix;
                    textState.textMode = 0;//正常显示，也就是完整显示并填充
                    textState.wordSpace = 0;
                    textState.x = baselinePoint[0];
                    textState.y = baselinePoint[1];
                    textObject.setTextState(textState, false, 0);
                    textObject.setFillColor(-16777216L);
                    textObject.setString(new String(lineTexts.get(i)));
                    PageObjects pageObjects = page.getPageObjects();
                    // Inserting at the current object count appends after existing content, and
                    // contents are regenerated after each object.
                    pageObjects.insertObject(0, pageObjects.countObjects(0), textObject);
                    pageObjects.generateContents();
                }
            } else if (element.type == ElementType.IMAGE) {
                System.out.println("图片固化for循环开始");
                ImageObject imageObject = ImageObject.create(page);
                ImageItem2 image = (ImageItem2) element;
                Bitmap bitmap = image.getBitmap();
                if (image.getBitmap() == null) {
                    try {
                        image.loadBitmap();
                        bitmap = image.getBitmap();
                        if (bitmap == null) {
                            // This return ends the whole export. A picture whose file is missing
                            // (IOException from loadBitmap) is left out and the export goes on.
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                RectF imageRect = image.getRect();
                // Only positive offsets shift a picture, and only if its offset was not applied
                // already: offsetY moves left and right, offsetX moves top and bottom.
                if ((offsetX > 0 || offsetY > 0) && !image.offsetApplied) {
                    imageRect = new RectF(imageRect.left + offsetY, imageRect.top + offsetX, imageRect.right + offsetY, imageRect.bottom + offsetX);
                }
                Image.load(FileHandler.create(image.getImageFile().getAbsolutePath(), FileHandler.FILEMODE_READONLY)).loadFrame(0);

                Matrix rotation = new Matrix();
                rotation.setRotate(image.getRotation());
                // The bitmap is baked at the picture's rotation; the page object gets the rotated
                // copy.
                imageObject.setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true), null);

                // Maps the rect into the page's coordinate space in place.
                matrix.mapRect(imageRect);
                Matrix placement = new Matrix();
                // Scales the image to the rect and places it at its left and top, e.g. left 100,
                // top 200, width 50, height 80 gives values {50, 0, 100, 0, 80, 200, ...}.
                placement.setValues(new float[]{imageRect.width(), 0, imageRect.left, 0, imageRect.height(), (imageRect.top), 0, 0, 0});
                imageObject.setMatrix(placement);
                PageObjects pageObjects = page.getPageObjects();
                pageObjects.insertObject(0, pageObjects.countObjects(0), imageObject);
                pageObjects.generateContents();
            }
        }


        // Consecutive lines of one colour share a path object; a new object starts at each colour
        // change, so colours red, red, blue, red give three objects.
        if (lines != null && lines.size() > 0) {
            PathObject path_object = PathObject.create(page);
            path_object.setFillMode(2);
            PDFPath path = PDFPath.create();
            // Overwritten by the first line's colour when i is 0.
            int color = 0;
            LineItem line;
            for (int i = 0; i < lines.size(); i++) {
                line = lines.get(i);
                if (i == 0) {
                    color = line.getColor();
                }
                if (line.getColor() != color) {
                    path_object.setPathData(path);
                    path_object.setStrokeState(false);
                    PageObjects pageObjects = page.getPageObjects();
                    pageObjects.insertObject(0, pageObjects.countObjects(0), path_object);
                    pageObjects.generateContents();
                    //证明换颜色了
                    path_object = PathObject.create(page);
                    path_object.setFillMode(2);
                    path = PDFPath.create();
                    color = line.getColor();
                }
                if (offsetX != 0 && !line.offsetApplied) {
                    // offsetX becomes the vertical shift and offsetY the horizontal one, matching
                    // the text and picture handling.
                    line.shiftY = offsetX;
                }
                if (offsetY != 0 && !line.offsetApplied) {
                    line.shiftX = offsetY;
                }
                line.appendToPath(path_object, path, matrix);

            }
            // Writes the last colour group, which the loop never flushes.
            path_object.setPathData(path);
            path_object.setStrokeState(false);
            PageObjects pageObjects = page.getPageObjects();
            pageObjects.insertObject(0, pageObjects.countObjects(0), path_object);
            pageObjects.generateContents();
        }
        if (strokes != null && strokes.size() > 0) {
            // Each stroke gets its own path object, unlike lines.
            for (InkStroke stroke : strokes) {
                PathObject path_object = PathObject.create(page);
                path_object.setFillMode(2);
                PDFPath path = PDFPath.create();
                if (offsetX != 0 && !stroke.offsetApplied) {
                    stroke.shiftY = offsetX;
                }
                if (offsetY != 0 && !stroke.offsetApplied) {
                    stroke.shiftX = offsetY;
                }
                stroke.appendToPath(path_object, path, matrix);
                path_object.setPathData(path);
                path_object.setStrokeState(false);
                PageObjects pageObjects = page.getPageObjects();
                pageObjects.insertObject(0, pageObjects.countObjects(0), path_object);
                pageObjects.generateContents();
            }
        }

        //清数据
        strokes.clear();
        // After export the page holds no items except shapes, so a second export writes nothing
        // new.
        lines.clear();
        texts.clear();
        pictures.clear();
    }

    /**
     * @param degree 旋转角度
     */
    public void exportToPdf(PDFPage page, Matrix matrix, int degree) throws PDFException {
        // Same as the two-argument export, except text rotation and each picture bitmap gain
        // degree.
        List<SignElement> listall = new ArrayList();
        listall.addAll(texts);
        listall.addAll(pictures);
        // Same ordering as the two-argument export: texts and pictures by timestamp, lines and
        // strokes afterwards.
        Collections.sort(listall, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((SignElement) o1, (SignElement) o2);
            }

            public int compareByTime(SignElement o1, SignElement o2) {
                //按添加时间升序
                Date d1 = o1.getTimestamp();
                Date d2 = o2.getTimestamp();
                if (d1.getTime() > d2.getTime()) {
                    return 1;
                } else if (d1.getTime() < d2.getTime()) {
                    return -1;
                }
                return 0;
            }
        });


        float scale;
        for (SignElement element : listall) {
            if (element.type == ElementType.TEXT) {
                TextItem tm = (TextItem) element;
                List<String> lineTexts = tm.getLines();
                List<Integer> baselines = tm.getBaselines();
                Font font = StringUtils.isEmpty(AppPaths.fontPath) ? FontManager.create("NotoSansSC", 2, 5, 0b10000110)
                        : FontManager.createFromFile(FileHandler.create(AppPaths.fontPath, FileHandler.FILEMODE_READONLY), 0, 0b10000110);
                for (int i = 0; i < tm.getLineCount(); i++) {
                    TextObject textObject = TextObject.create(page);
                    TextState textState = new TextState();
                    textState.font = font;
                    textState.charSpace = 0; // default value is 0
                    if (tm.renderScale != 1.0f) {
                        scale = viewTransform.scale / tm.renderScale;
                    } else {
                        scale = 1.0f;
                    }
                    System.out.println();
                    if (tm.getInitScale() != 0.0f && tm.getInitScale() != 1.0f) {//说明缩放过
                        scale = zoom / tm.getInitScale();
                    }
                    textState.fontSize = tm.getTextSize() * scale;
                    Matrix tempMatrix = new Matrix(matrix);

                    float[] center = tm.getCenter();
                    tempMatrix.mapPoints(center);

                    // Baselines are scaled from the item's zoom to the view scale, as in the
                    // two-argument export.
                    float[] baselinePoint = tm.mapOffsetPoint(baselines.get(i) * viewTransform.scale / tm.zoom);
                    if (offsetX > 0 && !tm.modified) {
                        baselinePoint[1] += offsetX;
                        center[1] += offsetX;
                    }
                    if (offsetY > 0 && !tm.modified) {
                        baselinePoint[0] += offsetY;
                        center[0] += offsetY;
                    }
                    tempMatrix.mapPoints(baselinePoint);

                    // The extra degree adds to the text's own rotation, e.g. 30 plus 90 gives 120
                    // about the mapped centre.
                    tempMatrix.postRotate(tm.getDegree() + degree, center[0], center[1]);
                    tempMatrix.postScale(1, -1);
                    textState.textMatrix = tempMatrix;
                    textState.textMode = 0;//正常显示，也就是完整显示并填充
                    textState.wordSpace = 0;
                    textState.x = baselinePoint[0];
                    textState.y = baselinePoint[1];
                    textObject.setTextState(textState, false, 0);
                    textObject.setFillColor(-16777216L);
                    textObject.setString(new String(lineTexts.get(i)));
                    PageObjects pageObjects = page.getPageObjects();
                    pageObjects.insertObject(0, pageObjects.countObjects(0), textObject);
                    pageObjects.generateContents();
                }
            } else if (element.type == ElementType.IMAGE) {
                System.out.println("图片固化for循环开始");
                ImageObject imageObject = ImageObject.create(page);
                ImageItem2 image = (ImageItem2) element;
                Bitmap bitmap = image.getBitmap();
                if (image.getBitmap() == null) {
                    try {
                        image.loadBitmap();
                        bitmap = image.getBitmap();
                        if (bitmap == null) {
                            // As in the two-argument export, a bitmap that stays null ends the
                            // whole export and leaves the lists uncleared.
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                RectF imageRect = image.getRect();
                if ((offsetX > 0 || offsetY > 0) && !image.offsetApplied) {
                    imageRect = new RectF(imageRect.left + offsetY, imageRect.top + offsetX, imageRect.right + offsetY, imageRect.bottom + offsetX);
                }
                Image.load(FileHandler.create(image.getImageFile().getAbsolutePath(), FileHandler.FILEMODE_READONLY)).loadFrame(0);

                Matrix rotation = new Matrix();
                // The picture's own rotation and the extra degree are combined into one rotation
                // before baking.
                rotation.setRotate(image.getRotation() + degree);
                imageObject.setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true), null);

                matrix.mapRect(imageRect);
                Matrix placement = new Matrix();
                placement.setValues(new float[]{imageRect.width(), 0, imageRect.left, 0, imageRect.height(), (imageRect.top), 0, 0, 0});
                imageObject.setMatrix(placement);
                PageObjects pageObjects = page.getPageObjects();
                pageObjects.insertObject(0, pageObjects.countObjects(0), imageObject);
                pageObjects.generateContents();
            }
        }


        if (lines != null && lines.size() > 0) {
            PathObject path_object = PathObject.create(page);
            path_object.setFillMode(2);
            PDFPath path = PDFPath.create();
            int color = 0;
            LineItem line;
            for (int i = 0; i < lines.size(); i++) {
                line = lines.get(i);
                if (i == 0) {
                    color = line.getColor();
                }
                if (line.getColor() != color) {
                    path_object.setPathData(path);
                    path_object.setStrokeState(false);
                    PageObjects pageObjects = page.getPageObjects();
                    pageObjects.insertObject(0, pageObjects.countObjects(0), path_object);
                    pageObjects.generateContents();
                    //证明换颜色了
                    path_object = PathObject.create(page);
                    path_object.setFillMode(2);
                    path = PDFPath.create();
                    color = line.getColor();
                }
                if (offsetX != 0 && !line.offsetApplied) {
                    line.shiftY = offsetX;
                }
                if (offsetY != 0 && !line.offsetApplied) {
                    line.shiftX = offsetY;
                }
                line.appendToPath(path_object, path, matrix);

            }
            path_object.setPathData(path);
            path_object.setStrokeState(false);
            PageObjects pageObjects = page.getPageObjects();
            pageObjects.insertObject(0, pageObjects.countObjects(0), path_object);
            pageObjects.generateContents();
        }
        if (strokes != null && strokes.size() > 0) {
            for (InkStroke stroke : strokes) {
                PathObject path_object = PathObject.create(page);
                path_object.setFillMode(2);
                PDFPath path = PDFPath.create();
                if (offsetX != 0 && !stroke.offsetApplied) {
                    stroke.shiftY = offsetX;
                }
                if (offsetY != 0 && !stroke.offsetApplied) {
                    stroke.shiftX = offsetY;
                }
                stroke.appendToPath(path_object, path, matrix);
                path_object.setPathData(path);
                path_object.setStrokeState(false);
                PageObjects pageObjects = page.getPageObjects();
                pageObjects.insertObject(0, pageObjects.countObjects(0), path_object);
                pageObjects.generateContents();
            }
        }

        //清数据
        strokes.clear();
        lines.clear();
        texts.clear();
        pictures.clear();
    }

    /**
     * Marks dirty so the page is repainted with the new paper.
     */
    public void setPaperStyle(PaperStyle paper) {
        paperStyle = paper;
        //使之再次渲染
        dirty = true;
        renderer.setPaper(paperStyle);
    }

    /**
     * Keeps at most one selection: the previous first item is deselected before the list is
     * cleared; a null item throws NullPointerException after the old selection is cleared.
     */
    public void selectItem(Annotation item) {
        if (selected != null && selected.size() > 0) {
            selected.get(0).setSelected(false);
        }
        System.out.println("设置选中点了");
        selected.clear();
        item.setSelected(true);
        selected.add(item);
    }

    /**
     * Each add method applies the current view transform so the new item lines up with existing
     * ones, then marks the page dirty.
     */
    public void addText(TextItem item) {
        texts.add(item);
        item.applyTransform(getViewTransform());
        dirty = true;
    }

    public void addPicture(ImageItem2 item) {
        System.out.println("走page里面添加图片了");
        pictures.add(item);
        item.applyTransform(getViewTransform());
        dirty = true;
    }

    public void addLine(LineItem item) {
        lines.add(item);
        item.applyTransform(getViewTransform());
        dirty = true;
    }

    /**
     * Shapes get the transform like other items but are only drawn, never saved or exported.
     */
    public void addShape(PickArea item) {
        shapes.add(item);
        item.applyTransform(getViewTransform());
        dirty = true;
    }

    public void addStroke(InkStroke item) {
        strokes.add(item);
        item.applyTransform(getViewTransform());
        dirty = true;
    }

    /**
     * Copies only settings: factory, line width and view transform; items, background, context and
     * zoom are not copied.
     */
    private void copyFrom(QuillPage from) {
        uuid = UUID.randomUUID();
        factory = from.factory;
        // Paper is forced to NARROWRULED rather than taken from the template.
        setPaperStyle(PaperStyle.NARROWRULED);

        setLineWidth(from.lineWidth);
        // applyTransform runs here on empty lists and a null background.
        copyViewTransformFrom(from.viewTransform);

        dirty = true;

    }

    /**
     * Apply the current scale and translation to the page items.
     */
    private void applyTransform() {

        // Items share the page's ViewTransform instance; the background is updated last through
        // updateTransform.
        for (InkStroke stroke : strokes) {
            stroke.applyTransform(viewTransform);
        }
        for (Annotation line : lines) {
            line.applyTransform(viewTransform);
        }

        for (ImageItem2 pi : pictures) {
            pi.applyTransform(viewTransform);
        }

        for (TextItem ti : texts) {
            ti.applyTransform(viewTransform);
        }

        for (PickArea pa : shapes) {
            pa.applyTransform(viewTransform);
        }

        if (background != null) {
            background.updateTransform(viewTransform);
        }
    }

    /**
     * Updates the renderer along with the field so the next paint uses the new width.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
        //使之再次渲染
        dirty = true;
        renderer.setLineWidth(this.lineWidth);
    }

    /**
     * Copies values rather than the reference, so later changes to the argument do not reach this
     * page.
     */
    protected void copyViewTransformFrom(ViewTransform from) {
        viewTransform.offsetX = from.offsetX;
        viewTransform.offsetY = from.offsetY;
        viewTransform.scale = from.scale;
        applyTransform();
    }

    /**
     * Save state to a stream
     *
     * @throws IOException
     */
    public void save(final DataOutputStream dos) throws IOException {
        // version
        dos.writeInt(1);
        // Layout: version 1, uuid, resources, style ordinal, pictures, a 0 placeholder, frozen,
        // width, texts, strokes, lines, two zeros; the stream constructor must read in this order.
        dos.writeUTF(uuid.toString());

        // shared
        resources.write(dos);

        // page-specific
        dos.writeInt(paperStyle.ordinal());

        // Pictures
        dos.writeInt(pictures.size());
        for (Annotation picture : pictures) {
            picture.save(dos);
        }

        // Strokes
        dos.writeInt(0);
        // Written after the placeholder 0 where the stream constructor expects it.
        dos.writeBoolean(frozen);

        dos.writeFloat(lineWidth);

        // Texts
        dos.writeInt(texts.size());
        for (TextItem text : texts) {
            text.save(dos);
        }

        // Strokes follow texts, after the earlier zero placeholder.
        dos.writeInt(strokes.size());
        for (InkStroke stroke : strokes) {
            stroke.save(dos);
        }

        dos.writeInt(lines.size());
        for (Annotation line : lines) {
            line.save(dos);
        }
        // Two trailing zeros that the loader reads and discards; shapes, background, offsets and
        // zoom are not saved.
        dos.writeInt(0);
        dos.writeInt(0);
    }

    /** Applies the view's pan and zoom to the page and its items. */
    public void apply(ViewTransform state) {
        // Copies the state's values onto the page's own transform.
        copyViewTransformFrom(state);
    }

    /**
     * Reflects the rowMode last passed to the five-argument setBackground.
     */
    public boolean isVertical() {
        return vertical;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * Each remove method drops the item by list equality and marks the page dirty even if nothing
     * was removed; the selection is left as it is.
     */
    public void removeText(TextItem item) {
        System.out.println("走page里面的删除了");
        texts.remove(item);
        dirty = true;
    }

    public void removePicture(ImageItem2 item) {
        pictures.remove(item);
        dirty = true;
    }

    public void removeLine(LineItem item) {
        lines.remove(item);
        dirty = true;
    }

    public void removeStroke(InkStroke item) {
        strokes.remove(item);
        dirty = true;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Ids are listed in the order of the pictures list.
     */
    public LinkedList<UUID> getPictureIds() {
        LinkedList<UUID> pids = new LinkedList<>();
        for (ImageItem2 pi : pictures) {
            pids.add(pi.getId());
        }
        return pids;
    }

    public boolean isEmpty() {
        // Shapes do not count, so a page holding only shapes is empty.
        return strokes.isEmpty() && lines.isEmpty() && pictures.isEmpty() && texts.isEmpty();

    }

    public LinkedList<InkStroke> getStrokes() {
        // Returns the live list, so callers' changes affect drawing and export.
        return strokes;
    }

    public void clearStrokes() {
        // Does not mark the page dirty.
        if (strokes != null) {
            strokes.clear();
        }
    }

    public PageTile getBackground() {
        return background;
    }

    protected void drawAt(final ViewTransform transform, final Canvas canvas) {
        // Clamp the translation and zoom transform so the page can't be moved
        // out of the view or zoomed out smaller than the view.
        clampViewTransform(transform.offsetX, transform.offsetY, transform.scale, canvas);
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public ViewTransform getViewTransform() {
        return viewTransform;
    }

    public float getScaleFactor() {
        return viewTransform.scale;
    }

    /**
     * Holds the rectangle last set by draw(Canvas, boolean), and is empty before that.
     */
    public RectF getBounds() {
        return bounds;
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * Live list holding at most one item when changed only through selectItem and clearSelection.
     */
    public LinkedList<Annotation> getSelected() {
        return selected;
    }

    public void clearSelection() {
        if (selected != null && selected.size() > 0) {
            selected.get(0).setSelected(false);
        }
        selected.clear();
    }

    /** Hands the view's zoom to every item, so they are drawn at it. */
    public void applyZoom(float zoom) {
        // Only texts and pictures are updated; the zoom field is not changed, and strokes and
        // shapes receive zoom in drawPage only when the tile is offset.
        for (TextItem item : texts) {
            item.setZoom(zoom);
        }
        for (ImageItem2 item : pictures) {
            item.setZoom(zoom);
        }
        dirty = true;
    }

    public PaperRenderer getRenderer() {
        return renderer;
    }
}
