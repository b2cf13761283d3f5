/*
 * Receives the chosen files; after a multi-select confirm with nothing checked, the list is empty.
 */
package com.galvonex.filemanager.callback;

import com.galvonex.filemanager.bean.FileEntity;

import java.util.List;

public interface FileSelectCallback {
    void onFilesSelected(List<FileEntity> resultFiles);
}
