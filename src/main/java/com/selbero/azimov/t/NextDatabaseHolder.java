package com.selbero.azimov.t;

import java.io.File;

/**
 * Holds the database file to switch to next (a downloaded or copied candidate), or null.
 */
public class NextDatabaseHolder {

    private volatile File file;

    public File get() {
        return file;
    }

    public void set(File file) {
        this.file = file;
    }

    /**
     * @return true when a file is held and it exists on disk
     */
    public boolean hasFile() {
        File current = file;
        return current != null && current.exists();
    }
}
