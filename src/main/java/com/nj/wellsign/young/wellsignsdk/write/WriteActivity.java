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
        if (initializeSNKey(this, WellSign.getLicense_id(), WellSign.getUnlockCode()).getReturnCode() != 0) {
            finish();
            return;
        }
        String filePath = getIntent().getStringExtra("filepath");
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
