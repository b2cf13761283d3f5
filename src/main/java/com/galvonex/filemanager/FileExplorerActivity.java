/*
 * Lists a directory's entries, sorted by path, with a trailing slash on folders; tapping a folder
 * reloads the list with that folder's contents. In single-select mode a tap on a file closes the
 * screen with that file. In multi-select mode the checked entries are gathered when confirm is
 * pressed, and only files, not folders, are kept. Every result goes to FileExplorer.deliver before
 * the screen finishes.
 */
package com.galvonex.filemanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FileEntity;
import com.tellhow.yzj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件浏览：点文件夹进入，单选时点文件即返回，多选时勾选后确定
 */
public class FileExplorerActivity extends Activity {

    static final String EXTRA_CONFIG = "fe_config";

    /**
     * Holds the entries of the shown directory in list order; list positions index straight into
     * it, so it must always be refilled together with the adapter.
     */
    private final List<File> files = new ArrayList<>();
    private ListView list;
    private boolean selectOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_select);
        FEConfig config = (FEConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        // Starting the screen without the config extra leaves config null, and this line then
        // throws.
        selectOne = config.isSelectOne();
        list = findViewById(R.id.select_list);
        // Single select needs no choice mode because a tap finishes at once; in multi-select, taps
        // toggle check marks.
        list.setChoiceMode(selectOne ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // Folders are entered in both modes; in multi-select a tap on a file only toggles
                // its check.
                if (file.isDirectory()) {
                    show(file);
                } else if (selectOne) {
                    finishWith(Arrays.asList(new FileEntity(file)));
                }
            }
        });
        Button confirm = findViewById(R.id.select_confirm);
        confirm.setVisibility(selectOne ? View.GONE : View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FileEntity> selected = new ArrayList<>();
                // Positions that were never checked read false from the sparse array, so
                // confirming with nothing checked delivers an empty list.
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < files.size(); i++) {
                    // isFile skips any checked folder.
                    if (checked.get(i) && files.get(i).isFile()) {
                        selected.add(new FileEntity(files.get(i)));
                    }
                }
                finishWith(selected);
            }
        });
        // Any feMode other than "selectYzjStorage", null included, opens shared external storage.
        show("selectYzjStorage".equals(config.getFeMode()) ? getExternalFilesDir(null) : Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        setTitle(dir.getName());
        files.clear();
        // listFiles returns null when the path is not a readable directory, and the list is then
        // left empty.
        File[] children = dir.listFiles();
        if (children != null) {
            files.addAll(Arrays.asList(children));
        }
        // File compares whole paths case-sensitively on Android, so folders and files are mixed
        // and "Zoo" sorts before "apple".
        java.util.Collections.sort(files);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            // The slash only marks folders on screen; files still holds the real File objects.
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        // Cleared so that checks made in the previous folder do not carry over to the same
        // positions in the new one.
        list.clearChoices();
        list.setAdapter(new ArrayAdapter<>(this, selectOne ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void finishWith(List<FileEntity> selected) {
        // Hands the list to the pending callback before the screen closes.
        FileExplorer.deliver(selected);
        finish();
    }
}
