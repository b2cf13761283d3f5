/*
 * Robolectric tests for the folders that several screens share: the saved-signature folder and the
 * account's template folder. One test checks that a signature drawn on the pad shows up in the
 * list the sign screen opens. Another checks that a picked template becomes a note whose added
 * pages take the template's size. A third checks that both the SDK entrance and a note screen send
 * the user to the template screen, or make a blank note when there is no template. Helpers come
 * from SignScreensTest. Its teardown runs after each test here too, because the statics it resets
 * live for the whole run.
 */
package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.quill.PdfManagerTest;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SignManageActivity;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;
import com.nj.wellsign.young.wellsignsdk.template.TemplateManageActivity;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.UUID;

import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.get;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.idleUntil;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.opened;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.setStatic;
import static com.nj.wellsign.young.wellsignsdk.write.SignScreensTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's folders: saved signatures and templates, each one folder for every screen that uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignFoldersTest {
    /**
     * Files made under this rule are deleted after each test. The signature and template folders
     * lie outside it and need their own clearing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void release() throws Exception {
        // release is an instance method, so a throwaway instance is made just to run it. It clears
        // the PDF engine's shared instance, the AppPaths statics and the entrance flags.
        new SignScreensTest().release();
        // Leaves no saved signature behind for the next test, whose list counts depend on how many
        // files are in that folder.
        clearSignatures();
    }

    /** The saved signatures' folder is the same for every test of a run. */
    private static void clearSignatures() {
        // listFiles gives null when the folder does not exist yet, and the loop guard turns that
        // into zero passes.
        File[] saved = new File(AppPaths.SIGN_DIR).listFiles();
        // Only direct children are deleted, and the return of delete is ignored, so a file that
        // cannot be removed stays without failing the test.
        for (int i = 0; saved != null && i < saved.length; i++) saved[i].delete();
    }

    /** The account's template folder, the one the template screen lists, with one 300 x 400 template. */
    private static File templateFolder() throws Exception {
        // Path is AppPaths.root(), then the account folder for this application, then "/note". The
        // template screen in the later tests finds exactly one template here.
        File dir = new File(AppPaths.root() + "/" + DeviceUtils.getAccountDir(RuntimeEnvironment.getApplication()) + "/note");
        // mkdirs returns false when the folder already exists, which is fine here, so the result
        // is not checked.
        dir.mkdirs();
        // The 300 x 400 page size is what the note test later checks every page's media box
        // against.
        PdfManagerTest.makePdf(new File(dir, "lined.pdf"), new float[]{300, 400});
        return dir;
    }

    @Test
    public void aSavedSignatureMakesSignOpenTheSavedList() throws Exception {
        // Clearing first leaves exactly one saved signature after this pad saves, so the list
        // count below is 1 + 1 = 2.
        clearSignatures();
        Intent draw = new Intent(RuntimeEnvironment.getApplication(), AddSignActivity.class)
                .putExtra("extra_uuid", UUID.randomUUID().toString());
        Activity pad = Robolectric.buildActivity(AddSignActivity.class, draw).setup().visible().get();
        com.nj.wellsign.young.quill.HandWriterView padView = pad.findViewById(R.id.addsign_handwriteview);
        // Stroking before the pad's page and background exist could lose the touch events, so the
        // test waits for both.
        idleUntil(() -> padView.getPage() != null && padView.getPage().getBackground() != null);
        // Four points: a down at (100,150), two moves, and an up at (160,180).
        stroke(padView, 100, 150, 120, 160, 140, 170, 160, 180);
        pad.findViewById(R.id.img_addsign_save).performClick();
        // Saving completes asynchronously, and the pad finishes itself once the signature is
        // written.
        idleUntil(pad::isFinishing);

        WriteActivity screen = opened(WriteActivity.class, PdfManagerTest.makePdf(tmp.newFile("a.pdf"), new float[]{595, 842}));
        com.nj.wellsign.young.quill.HandWriterView view = (com.nj.wellsign.young.quill.HandWriterView) get(screen, "handWriterView");
        idleUntil(() -> view.getPage() != null && view.getPage().getBackground() != null && !view.isRendering());
        screen.findViewById(R.id.ll_sign_hq).performClick();
        // Robolectric records the started intent instead of launching it, so the list screen is
        // built by hand from that intent.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SignManageActivity.class.getName(), pick.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(SignManageActivity.class, pick).setup().get();
        // The add cell, then the saved signature.
        assertEquals(2, ((GridView) list.findViewById(R.id.gv_sign)).getAdapter().getCount());
    }

    @Test
    public void aNoteFromATemplateStartsWithItsPageAndAddsItsPages() throws Exception {
        templateFolder();
        // The note file does not exist yet. The template screen creates it from the chosen
        // template.
        File note = new File(tmp.getRoot(), "note.pdf");
        PdfManagerTest.behindLicence(Robolectric.buildActivity(Activity.class).setup().get());
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), TemplateManageActivity.class).putExtra("filepath", note.getPath());
        Activity templates = Robolectric.buildActivity(TemplateManageActivity.class, pick).setup().get();
        GridView grid = templates.findViewById(R.id.gv_template);
        // The template grid is filled in the background, so the test waits until its adapter holds
        // the single template.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Selects cell 0. The clicked view is null because the grid only needs the position.
        grid.performItemClick(null, 0, 0);
        templates.findViewById(R.id.tv_right).performClick();
        Intent started = shadowOf(templates).getNextStartedActivity();

        // Without this flag the note screen would close at creation, as the licence test in
        // SignScreensTest shows for the write screen.
        setStatic("permissionAccessFlag", true);
        NoteActivity screen = Robolectric.buildActivity(NoteActivity.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // get reads a field declared on SignViewActivity, which works here because NoteActivity is
        // one of its subclasses.
        PdfManager pages = (PdfManager) get(screen, "pageManager");
        assertEquals(1, pages.getPageCount());
        screen.findViewById(R.id.ll_note_add_page_hq).performClick();
        idleUntil(() -> pages.getPageCount() == 2);
        // Reloads the note from disk: both the template's page and the added page must be 300 x
        // 400, not a default size.
        try (PDDocument doc = PDDocument.load(note)) {
            assertEquals(2, doc.getNumberOfPages());
            for (int i = 0; i < 2; i++) {
                assertEquals(300, doc.getPage(i).getMediaBox().getWidth(), 0.01);
                assertEquals(400, doc.getPage(i).getMediaBox().getHeight(), 0.01);
            }
        }
    }

    @Test
    public void theSdkAndTheSignScreenTakeTemplatesFromTheTemplateScreensFolder() throws Exception {
        templateFolder();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PdfManagerTest.behindLicence(host);
        setStatic("permissionAccessFlag", true);
        // Clearing the singleton makes getInstance build a new entrance bound to this host, so
        // started intents are recorded on host.
        setStatic("wellSign", null);
        String note = new File(tmp.getRoot(), "new.pdf").getPath();
        WellSign.getInstance(host).createNoteFile(note, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TemplateManageActivity.class.getName(), started.getComponent().getClassName());

        NoteActivity screen = opened(NoteActivity.class, PdfManagerTest.makePdf(tmp.newFile("n.pdf"), new float[]{595, 842}));
        // A screen with a file open sends the user to the template screen for a result rather than
        // making the note itself.
        screen.createHQFromTemplateFile(note);
        Intent picked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TemplateManageActivity.class.getName(), picked.getComponent().getClassName());

        // With no template, a screen that has opened no file yet makes the new note blank.
        org.apache.commons.io.FileUtils.deleteDirectory(templateFolder());
        // templateFolder() recreated the folder with its template, so deleting the whole returned
        // folder leaves none. The filepath points at a file that does not exist, so this screen
        // has opened nothing yet.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("filepath", note + ".none");
        WriteActivity blank = Robolectric.buildActivity(WriteActivity.class, none).setup().visible().get();
        blank.createHQFromTemplateFile(note);
        shadowOf(Looper.getMainLooper()).idle();
        // One blank page, and the note now exists on disk.
        assertEquals(1, ((PdfManager) get(blank, "pageManager")).getPageCount());
        assertTrue(new File(note).isFile());
    }
}
