package com.quavilix.test.loadrunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the plain files directly inside a directory (subdirectories are skipped).
 */
public class DriectoryFileFilter {

    /**
     * Files are sorted by name. A missing or unreadable directory gives an empty list.
     */
    public List<File> read(File dir) {
        List<File> files = new ArrayList<File>();
        File[] list = dir.listFiles(File::isFile);
        if (list != null) {
            Arrays.sort(list);
            files.addAll(Arrays.asList(list));
        }
        return files;
    }
}
