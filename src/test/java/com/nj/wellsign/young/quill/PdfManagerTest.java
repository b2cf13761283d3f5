package com.nj.wellsign.young.quill;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.young.quill.core.factory.PageFactory;
import com.nj.wellsign.young.quill.data.store.PageManager;
import com.nj.wellsign.young.wellsignsdk.bean.Stroke2Json;
import com.nj.wellsign.young.wellsignsdk.bean.Text2Json;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The PDF engine as the signing screens use it, on PDFs made here with PDFBox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Pages of the given sizes (points); the first gets a black square at (50, 50) from its top left. */
    public static File makePdf(File file, float[]... sizes) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (float[] size : sizes) {
                doc.addPage(new PDPage(new PDRectangle(size[0], size[1])));
            }
            try (PDPageContentStream cs = new PDPageContentStream(doc, doc.getPage(0))) {
                cs.addRect(50, sizes[0][1] - 150, 100, 100);
                cs.fill();
            }
            doc.save(file);
        }
        return file;
    }

    /**
     * The SDK licence check sits in PdfManager's constructor and its stand-in knows no right key, so
     * the tests begin behind it: the shared instance is made without running the constructor.
     */
    public static PdfManager behindLicence(Activity activity) throws Exception {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        PdfManager pm = (PdfManager) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, PdfManager.class);
        set(pm, "context", activity);
        set(pm, "library", PDFLibrary.getInstance());
        set(pm, "cachedBitmaps", new ArrayList<Bitmap>());
        set(pm, "spareBitmaps", new ArrayList<Bitmap>());
        set(null, "sharedInstance", pm);
        return PdfManager.getInstance(activity, "", "");
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = PdfManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @After
    public void release() throws Exception {
        set(null, "sharedInstance", null);
    }

    @Test
    public void theLicenceCheckRefusesKeys() {
        try {
            PdfManager.getInstance(activity, "serial", "key");
            fail("unlocked without a licence");
        } catch (PDFException e) {
            assertEquals(PDFException.ERRCODE_INVALIDLICENSE, e.getLastError());
        }
    }

    @Test
    public void annotateExportFlattenAndReopen() throws Exception {
        File pdf = makePdf(tmp.newFile("doc.pdf"), new float[]{600, 800}, new float[]{500, 700});
        PdfManager pm = behindLicence(activity);
        assertEquals(0, pm.openDocument(pdf.getPath(), null));
        assertEquals(2, pm.getPageCount());

        pm.setDimensions(600, 800);
        Bitmap bitmap = pm.renderPage(0, 0, 1f, 0);
        assertEquals(600, bitmap.getWidth());
        assertEquals(800, bitmap.getHeight());
        assertEquals(Color.BLACK, bitmap.getPixel(100, 100) | 0xFF000000);
        assertEquals(Color.WHITE, bitmap.getPixel(300, 400));

        PageManager pages = new PageManager(new PageFactory(), "doc");
        QuillPage page = pages.getPage(0);
        page.setZoom(600);
        page.setViewTransform(0, 0, 600);
        page.setBackground(bitmap, 600, 800, true, activity);
        page.addStroke(new InkStroke(SignElement.ElementType.FOUNTAINPEN, 8, Color.RED, page.getUuid(),
                Arrays.asList(300f, 400f, 500f), Arrays.asList(600f, 620f, 640f), Arrays.asList(1f, 1f, 1f), false));
        TextItem text = new TextItem(page.getViewTransform(), 300, 300);
        text.setTextLayout("Hello quill", 30, 300, 600, false);
        page.addText(text);
        page.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)));

        pm.exportAnnotations(pages.getPages());
        assertTrue(pm.fitWidth(pages));
        assertTrue(page.isEmpty());

        assertEquals(0, pm.openDocument(pdf.getPath(), null));
        Gson gson = new Gson();
        List<Stroke2Json> strokes = gson.fromJson(pm.getMetadataString("page_stroke_0"),
                new TypeToken<List<Stroke2Json>>() {}.getType());
        assertEquals(1, strokes.size());
        assertEquals(0.5f, new InkStroke(strokes.get(0)).getXs().get(0), 1e-4f);
        List<Text2Json> texts = gson.fromJson(pm.getMetadataString("page_text_0"),
                new TypeToken<List<Text2Json>>() {}.getType());
        assertEquals("Hello quill", new TextItem(texts.get(0)).getText());

        try (PDDocument doc = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setEndPage(1);
            assertTrue(stripper.getText(doc).contains("Hello quill"));
        }
        Bitmap flattened = pm.renderPage(0, 0, 1f, 0);
        int onStroke = flattened.getPixel(400, 620);
        assertTrue(Color.red(onStroke) > 200 && Color.green(onStroke) < 80);
        assertEquals(Color.WHITE, flattened.getPixel(400, 700));
    }

    @Test
    public void addImportAndDeletePages() throws Exception {
        File pdf = makePdf(tmp.newFile("doc.pdf"), new float[]{600, 800}, new float[]{500, 700});
        File template = makePdf(tmp.newFile("template.pdf"), new float[]{300, 300});
        PdfManager pm = behindLicence(activity);
        assertEquals(0, pm.openDocument(pdf.getPath(), null));

        pm.appendPage();
        pm.importPagesFrom(template.getPath());
        assertEquals(4, pm.getPageCount());
        pm.setCurrentPage(0);
        pm.deletePage(0);

        assertEquals(0, pm.openDocument(pdf.getPath(), null));
        assertEquals(3, pm.getPageCount());
        assertEquals(500, pm.getDocument().getPage(0).getSize().getWidth(), 0.01);
        assertEquals(595.44f, pm.getDocument().getPage(1).getSize().getWidth(), 0.01);
        assertEquals(300, pm.getDocument().getPage(2).getSize().getWidth(), 0.01);
    }

    @Test
    public void aWrongPasswordAsksAgain() throws Exception {
        File pdf = makePdf(tmp.newFile("locked.pdf"), new float[]{600, 800});
        try (PDDocument doc = PDDocument.load(pdf)) {
            doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
            doc.save(pdf);
        }
        File notPdf = tmp.newFile("not.pdf");
        PdfManager pm = behindLicence(activity);

        assertEquals(1, pm.openDocument(pdf.getPath(), null));
        assertEquals(1, pm.openDocument(pdf.getPath(), "wrong"));
        assertEquals(0, pm.openDocument(pdf.getPath(), "secret"));
        assertEquals(2, pm.openDocument(notPdf.getPath(), null));
    }

    @Test
    public void aConvertedTemplateRendersItsPage() throws Exception {
        File template = makePdf(tmp.newFile("template.pdf"), new float[]{600, 800}, new float[]{500, 700});
        PdfManager pm = behindLicence(activity);
        pm.setDimensions(600, 800);
        assertTrue(pm.convertAndOpen(template.getPath(), new File(tmp.getRoot(), "converted.pdf").getPath()));
        assertEquals(1, pm.getPageCount());
        assertNotNull(pm.renderPage(0, 0, 1f, 0));
    }

    /** A text box left empty is saved with the page and the items after it read back whole. */
    @Test
    public void anEmptyTextSavesWithThePage() throws Exception {
        QuillPage page = new PageManager(new PageFactory(), "doc").getPage(0);
        page.setZoom(600);
        page.setViewTransform(0, 0, 600);
        for (String s : new String[]{"", "after"}) {
            TextItem text = new TextItem(page.getViewTransform(), 300, 300);
            text.setTextLayout(s, 30, 300, 600, false);
            page.addText(text);
        }
        page.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.save(new DataOutputStream(out));
        QuillPage read = new QuillPage(new DataInputStream(new ByteArrayInputStream(out.toByteArray())),
                new PageFactory(), tmp.getRoot(), 600);
        assertEquals("after", read.texts.get(1).getText());
    }

    /** A picture read back from a saved page without its file is left out; the strokes still flatten. */
    @Test
    public void aMissingPictureLeavesTheRestToFlatten() throws Exception {
        for (int fit = 0; fit < 2; fit++) {
            File pdf = makePdf(tmp.newFile("doc" + fit + ".pdf"), new float[]{600, 800});
            PdfManager pm = behindLicence(activity);
            assertEquals(0, pm.openDocument(pdf.getPath(), null));
            pm.setDimensions(600, 800);
            PageManager pages = new PageManager(new PageFactory(), "doc");
            QuillPage page = pages.getPage(0);
            page.setZoom(600);
            page.setViewTransform(0, 0, 600);
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            new ImageItem2(page.getViewTransform(), 300, 300).writeTo(new DataOutputStream(saved));
            page.addPicture(new ImageItem2(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())), tmp.getRoot()));
            page.addStroke(new InkStroke(SignElement.ElementType.FOUNTAINPEN, 8, Color.RED, page.getUuid(),
                    Arrays.asList(300f, 400f, 500f), Arrays.asList(600f, 620f, 640f), Arrays.asList(1f, 1f, 1f), false));

            assertTrue(fit == 0 ? pm.fitWidth(pages) : pm.fitPage(pages, false));
            assertEquals(0, pm.openDocument(pdf.getPath(), null));
            int onStroke = pm.renderPage(0, 0, 1f, 0).getPixel(400, 620);
            assertTrue(Color.red(onStroke) > 200 && Color.green(onStroke) < 80);
        }
    }
}
