package com.nj.wellsign.young.quill.data.store;

import android.content.Context;

import com.nj.wellsign.young.quill.QuillPage;
import com.nj.wellsign.young.quill.core.factory.PageFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/** Keeps the pages of each note (by its uuid) for the life of the process. */
public class NoteStorage extends PageFactory {
    private static final Map<UUID, LinkedList<QuillPage>> notes = new HashMap<>();

    public NoteStorage(Context context) {
    }

    void put(UUID uuid, LinkedList<QuillPage> pages) {
        notes.put(uuid, pages);
    }

    LinkedList<QuillPage> get(UUID uuid) {
        return notes.get(uuid);
    }
}
