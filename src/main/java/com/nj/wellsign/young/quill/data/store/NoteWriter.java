package com.nj.wellsign.young.quill.data.store;

/** Writes a note's pages into its storage. */
public class NoteWriter {
    private final NoteStorage storage;

    public NoteWriter(NoteStorage storage) {
        this.storage = storage;
    }

    public void save(PageManager manager) {
        storage.put(manager.getUuid(), manager.getPages());
    }
}
