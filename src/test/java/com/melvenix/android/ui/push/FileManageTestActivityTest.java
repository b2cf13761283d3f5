package com.melvenix.android.ui.push;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.galvonex.filemanager.FileExplorerActivity;
import com.tellhow.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManageTestActivityTest {

    private final FileManageTestActivity screen = Robolectric.buildActivity(FileManageTestActivity.class).setup().get();

    private FileExplorerActivity open(int button) {
        screen.findViewById(button).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(FileExplorerActivity.class, started).setup().get();
    }

    private static void file(File dir, String name) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), name.getBytes());
    }

    @Test
    public void buttonsPickFilesAndTheSelectionComesBackAsJson() throws Exception {
        File phone = Environment.getExternalStorageDirectory();
        file(phone, "a.txt");
        file(phone, "b.txt");
        file(new File(phone, "sub"), "c.txt");
        file(screen.getExternalFilesDir(null), "app.txt");

        // many from the phone: check the two files and the folder, only files come back
        FileExplorerActivity many = open(R.id.test2);
        ListView list = many.findViewById(R.id.select_list);
        for (int i = 0; i < 3; i++) {
            list.setItemChecked(i, true);
        }
        many.findViewById(R.id.select_confirm).performClick();
        assertTrue(many.isFinishing());
        String json = ShadowToast.getTextOfLatestToast();
        assertTrue(json, json.contains("\"name\":\"a.txt\"") && json.contains("\"name\":\"b.txt\"") && !json.contains("sub"));

        // one from the phone: open the folder, tap its file
        FileExplorerActivity one = open(R.id.test1);
        list = one.findViewById(R.id.select_list);
        shadowOf(list).performItemClick(2);
        assertEquals("sub", one.getActionBar().getTitle().toString());
        shadowOf(list).performItemClick(0);
        assertTrue(one.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"name\":\"c.txt\""));

        // the app's storage
        FileExplorerActivity app = open(R.id.test3);
        list = app.findViewById(R.id.select_list);
        assertEquals(1, list.getCount());
        list.setItemChecked(0, true);
        app.findViewById(R.id.select_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"name\":\"app.txt\""));
    }
}
