/*
 * Shows the PDF templates in a per-account note folder as a thumbnail grid and lets the user pick
 * one to copy into a target file. onCreate reads the target path and license values and binds
 * views. Every onResume then runs loadTemplates, which scans the folder on a worker thread,
 * rebuilds thumbnails when needed and posts a fresh adapter to the main thread. Taps set
 * selectedIndex, and the right button converts the chosen template through PdfManager. It then
 * either returns the paths to the caller or opens NoteActivity.
 */
package com.nj.wellsign.young.wellsignsdk.template;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltero.gsdk.PDFException;
import com.nj.wellsign.young.quill.PdfManager;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.util.BitmapUtils;
import com.nj.wellsign.young.wellsignsdk.util.DeviceUtils;
import com.nj.wellsign.young.wellsignsdk.util.FileUtil;
import com.nj.wellsign.young.wellsignsdk.adapter.TemplateAdapter;
import com.nj.wellsign.young.wellsignsdk.bean.TemplateFile;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;
import com.nj.wellsign.young.wellsignsdk.write.NoteActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TemplateManageActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView backButton;
    private TextView rightButton;
    private GridView templateGrid;
    private LinearLayout initNoteLayout;
    private Handler handler;
    private List<TemplateFile> templates;
    private PdfManager pdfManager;
    private TemplateAdapter adapter;
    private String templateDir;
    /**
     * Position of the chosen template in the name-sorted list, or -1 when nothing is chosen; it
     * outlives the adapter, which each resume rebuilds.
     */
    private int selectedIndex = -1;
    private String licenseId;
    private String unlockCode;
    private String filePath;
    private boolean waitResult;
    private Activity activity;
    private boolean selectable = true;
    private String userFolder;
    private RelativeLayout titleLayout;
    private GridView templateList;
    private int loadedWhat = 1;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may swap the
     * loading note for the grid.
     */
    private Handler hideNoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == loadedWhat) {
                initNoteLayout.setVisibility(View.GONE);
                templateList.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Opens the PDF in the shared PdfManager and writes the rendered thumbnail to destFile's path.
     */
    private void saveThumbnail(File destFile, String pdfPath) {
        pdfManager.openPdf(pdfPath);
        BitmapUtils.saveBitmap(pdfManager.renderThumbnail(0, 0, 1.0f, 0), destFile.getAbsolutePath());
    }

    /**
     * Every .png in the folder is deleted first, so each template's thumbnail is rendered anew;
     * listFiles returns null when the folder can't be read, hence the check.
     */
    private void regenerateThumbnails(List<TemplateFile> templates) {
        File[] pngs = new File(templateDir).listFiles(new PngFileFilter());
        if (pngs != null) {
            for (int j = 0; j < pngs.length; j++) {
                pngs[j].delete();
            }
        }
        // After the purge, the existence check fails only when two templates share an image path,
        // and then the first rendering is kept.
        for (TemplateFile template : templates) {
            File destFile = new File(template.getImagePath());
            if (!destFile.exists()) {
                saveThumbnail(destFile, template.getFilePath());
            }
        }
    }

    class PngFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            String filename = pathname.getName();
            return filename.endsWith(".png") || filename.endsWith(".png");
        }
    }

    private void bindViews() {
        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setOnClickListener(this);

        templateGrid = (GridView) findViewById(R.id.gv_template);

        initNoteLayout = (LinearLayout) findViewById(R.id.ll_init_note);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        templateList = (GridView) findViewById(R.id.gv_template);
    }

    /**
     * Must be called on the main thread, because the Handler created here posts the adapter back
     * to the calling thread; onResume meets this.
     */
    private void loadTemplates() {
        handler = new Handler();
        // The folder is created when absent, so the scan lists an existing directory.
        templateDir = AppPaths.root() + "/" + userFolder + "/" + "note";
        File dir = new File(templateDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            // Without a PdfManager no thumbnail or conversion can run, so the activity closes
            // before any scan starts.
            pdfManager = PdfManager.getInstance(activity, licenseId, unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
            finish();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                templates = scanTemplateFiles();
                // An empty folder skips the preference check and the sort and goes straight to an
                // empty adapter.
                if (templates.size() > 0) {
                    // Thumbnails are rebuilt when the newest template's modification time changed
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    // The key includes the template count, and element 0 is the newest file. A
                    // change in count reads a different key, and editing the newest file changes
                    // the compared time. For example, three templates whose newest time is 1000
                    // read key ..._3, find the default 0, store 1000 and regenerate.
                    long lastModifiedTime = preferences.getLong("template_file_lastModifiedTime_" + templates.size(), 0);
                    if (templates.get(0).getLastModifiedTime() != lastModifiedTime) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("template_file_lastModifiedTime_" + templates.size(), templates.get(0).getLastModifiedTime());
                        editor.commit();
                        regenerateThumbnails(templates);
                    }
                    // Re-sorts by file name for display, so grid positions, selectedIndex and
                    // templates.get(selectedIndex) in onClick all use this order, not the
                    // newest-first scan order.
                    Collections.sort(templates, new Comparator() {
                        public int compareByName(TemplateFile templateFile1, TemplateFile templateFile2) {
                            return templateFile1.getFileName().compareTo(templateFile2.getFileName());
                        }

                        @Override
                        public int compare(Object first, Object second) {
                            return compareByName((TemplateFile) first, (TemplateFile) second);
                        }
                    });
                }

                // The adapter is built off the main thread but attached only inside the posted
                // runnable, since views may be touched only on the main thread.
                adapter = new TemplateAdapter(activity, templates);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A selection made before a resume goes to the new adapter.
                        adapter.selectPosition(selectedIndex);
                        templateGrid.setAdapter(adapter);
                        templateGrid.setOnItemClickListener(TemplateManageActivity.this);
                    }
                });

                // Both handlers use the main looper, so this message is handled after the adapter
                // runnable above, and the grid shows with its adapter already set.
                Message msg = new Message();
                msg.what = loadedWhat;
                hideNoteHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Returns an empty list when there are no PDFs or the folder can't be listed; otherwise it
     * returns one TemplateFile per PDF.
     */
    private List<TemplateFile> scanTemplateFiles() {
        File[] files = new File(templateDir).listFiles(new PdfFileFilter());
        List<TemplateFile> templates = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                TemplateFile model = new TemplateFile();
                model.setFilePath(files[i].getAbsolutePath());
                model.setFileName(FileUtil.getFileName(files[i].getAbsolutePath()));
                // Thumbnails sit beside the PDFs with a .png suffix, which is what
                // regenerateThumbnails deletes and rebuilds.
                model.setImagePath(templateDir + "/" + model.getFileName() + ".png");
                model.setLastModifiedTime(FileUtil.getLastModified(files[i]));
                templates.add(model);
            }
            // Sorts by modification time, newest first: times 300, 100 and 200 come out as 300,
            // 200, 100, which loadTemplates relies on when it reads element 0.
            Collections.sort(templates, new Comparator() {
                public int compareByTime(TemplateFile templateFile1, TemplateFile templateFile2) {
                    long time1 = templateFile1.getLastModifiedTime();
                    long time2 = templateFile2.getLastModifiedTime();
                    if (time1 > time2) {
                        return -1;
                    } else if (time1 < time2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareByTime((TemplateFile) first, (TemplateFile) second);
                }
            });
        }
        return templates;
    }

    /**
     * Matches only all-lower or all-upper .pdf endings, so a name such as x.Pdf is skipped.
     */
    class PdfFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            String filename = pathname.getName();
            return filename.endsWith(".pdf") || filename.endsWith(".PDF");
        }
    }

    /**
     * Tapping the chosen item again clears the choice: with selection 2, a tap on 2 gives -1 and a
     * tap on 5 gives 5.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!selectable) return;
        if (adapter.getSelectedPosition() == position) {
            selectedIndex = -1;
        } else {
            selectedIndex = position;
        }
        // Image loading stays off while the grid redraws the highlight, and
        // resumeImageLoadingLater turns it back on after 100 ms.
        adapter.setImageLoadDisabled(true);
        adapter.selectPosition(selectedIndex);
        adapter.notifyDataSetChanged();
        resumeImageLoadingLater();
        // The right button reacts and turns red only while a template is chosen.
        if (selectedIndex == -1) {
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.gray_white));
        } else {
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.red_selected));
        }
    }

    public void resumeImageLoadingLater() {
        templateGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setImageLoadDisabled(false);
            }
        }, 100L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4 with RESULT_OK is handled. The returned data goes unchanged to this
        // activity's caller, then the Glide bitmap pool is cleared and the activity closes.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);

            Glide.get(activity).getBitmapPool().clearMemory();
            finish();
        }
    }

    /**
     * Closes without calling setResult, whereas the back button in onClick sets RESULT_CANCELED
     * when waitResult is set.
     */
    @Override
    public void onBackPressed() {
        Glide.get(activity).getBitmapPool().clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_back) {
            Glide.get(activity).getBitmapPool().clearMemory();
            if (waitResult) {
                setResult(RESULT_CANCELED, new Intent());
            }
        } else if (viewId == R.id.tv_right) {
            if (!selectable || selectedIndex == -1) return;
            // Disabled before the conversion, so a second tap can't start another one.
            rightButton.setEnabled(false);
            TemplateFile template = templates.get(selectedIndex);
            Glide.get(activity).getBitmapPool().clearMemory();
            // Runs on the main thread before the result or the NoteActivity intent is built.
            pdfManager.convertAndOpen(template.getFilePath(), filePath);
            // In waitResult mode, copyFlag, templateFilePath and filepath go back as the result;
            // otherwise the same extras launch NoteActivity directly.
            if (waitResult) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("copyFlag", true);
                returnIntent.putExtra("templateFilePath", template.getFilePath());
                returnIntent.putExtra("filepath", filePath);
                setResult(RESULT_OK, returnIntent);
            } else {
                Intent intent = new Intent(activity, NoteActivity.class);
                intent.putExtra("copyFlag", true);
                intent.putExtra("templateFilePath", template.getFilePath());
                intent.putExtra("filepath", filePath);
                activity.startActivity(intent);
            }
        } else {
            // Clicks on any other view end here and never reach finish().
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        userFolder = DeviceUtils.getAccountDir(this);
        // Tablets get a separate layout, and both layouts must contain the ids that bindViews
        // looks up.
        setContentView(DeviceUtils.isTablet(activity) ? R.layout.activity_template_manage_pad : R.layout.activity_template_manage);
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filepath");
        waitResult = intent.getBooleanExtra("waitResult", false);
        // With waitResult, the caller supplies licenseId and unlockCode in the intent; otherwise
        // they come from WellSign.
        if (waitResult) {
            unlockCode = intent.getStringExtra("unlockCode");
            licenseId = intent.getStringExtra("licenseId");
        } else {
            unlockCode = WellSign.getUnlockCode();
            licenseId = WellSign.getLicense_id();
        }
        bindViews();
    }

    /**
     * Each resume rescans the folder and replaces the adapter, so files that changed while the
     * activity was away appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTemplates();
        // On the first resume selectedIndex is -1, so this is skipped. Later it marks the adapter
        // from the previous load, while the runnable posted in loadTemplates marks the new one.
        if (selectedIndex != -1) {
            adapter.selectPosition(selectedIndex);
        }
    }
}
