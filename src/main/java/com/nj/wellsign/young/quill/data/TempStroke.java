/*
 * Cache entry for a stroke stored under a "temp_" name; the constructor calls mkdir on it. loadAll
 * rebuilds one entry for each matching file in the cache directory, taking its UUID from the text
 * after "temp_". It returns an empty list when the directory cannot be listed.
 */
package com.nj.wellsign.young.quill.data;

import com.nj.wellsign.young.quill.data.cache.AnnotationCache;
import com.nj.wellsign.young.quill.data.cache.CacheEntry;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.UUID;

public class TempStroke extends CacheEntry {

    public TempStroke(AnnotationCache annotationCache, UUID strokeId) {
        super(annotationCache, "temp_", strokeId);
        mkdir();
    }



    // Loads every "temp_" entry found in the cache directory.
    public static LinkedList<TempStroke> loadAll(AnnotationCache cache) {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("temp_");
            }
        };

        File[] files = cache.getDirectory().listFiles(filter);
        LinkedList<TempStroke> result = new LinkedList<TempStroke>();
        if(files == null){
            return result;
        }

        for (File file : files) {
            String name = file.getAbsolutePath();
            // The last "temp_" in the absolute path is used, so parent folders holding that text
            // don't interfere. A remainder that isn't a UUID makes fromString throw, which aborts
            // the whole load.
            UUID id = UUID.fromString(name.substring(name.lastIndexOf("temp_") + "temp_".length()));
            result.add(new TempStroke(cache, id));
        }
        return result;
    }
}
