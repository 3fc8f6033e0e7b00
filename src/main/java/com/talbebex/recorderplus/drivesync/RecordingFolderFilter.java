package com.talbebex.recorderplus.drivesync;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lists the recording folders in baseFolder (each <rec>/<rec>.wav); the .prj files and other
 * plain files beside them are left out.
 */
public class RecordingFolderFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return new File(dir, name).isDirectory();
    }
}
