package com.nj.wellsign.young.wellsignsdk.write;

/** The sign screen in note mode: pages can be added and deleted, and new notes start from a template. */
public class NoteActivity extends WriteActivity {

    @Override
    protected void initParam() {
        this.noteMode = true;
    }
}
