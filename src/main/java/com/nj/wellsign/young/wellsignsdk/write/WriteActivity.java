package com.nj.wellsign.young.wellsignsdk.write;

import android.os.Bundle;

import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;

import java.io.File;

/**
 * The sign screen that WellSign opens on a PDF (extra "filepath"), behind the licence that
 * WellSign.initialize registered.
 */
public class WriteActivity extends SignViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The licence is the one WellSign.initialize checked; after it the two credentials are the
        // PDF engine's serial and key.
        if (!WellSign.isPermissionAccess()) {
            finish();
            return;
        }
        passLicence(WellSign.getLicense_id(), WellSign.getUnlockCode());
        // The caller's sign-out callback hears the result, and the screen closes as it does without one.
        final WellSign.SignCallback callback = WellSign.getInstance(getApplicationContext()).callback;
        if (callback != null) {
            setHQCallBack((code, message) -> {
                callback.signOut(code, message);
                closeActivity();
            });
        }
        String filePath = getIntent().getStringExtra("filepath");
        // A note made from a template adds the template's pages.
        copyTemplateFlag = getIntent().getBooleanExtra("copyFlag", false);
        this.filePath = getIntent().getStringExtra("templateFilePath");
        openHQFile(filePath, new File(filePath).getName());
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
    }

    @Override
    protected void initParam() {
    }

    @Override
    protected void closeActivity() {
        finish();
    }
}
