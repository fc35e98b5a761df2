package com.selbero.azimov.util;

import com.selbero.azimov.interfaces.DownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Writes the stream into the file, replacing its content, and closes the stream.
     */
    public static void copy(final InputStream in, final File out) throws IOException {
        writeStream(in, out);
    }

    public static void copyFile(final File source, final File target) throws IOException {
        writeStream(new FileInputStream(source), target);
    }

    /**
     * Writes the stream into the file, replacing its content, and closes the stream.
     */
    public static void writeStream(final InputStream in, final File out) throws IOException {
        try {
            final OutputStream os = new FileOutputStream(out);
            try {
                pipe(in, os);
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     *
     * @return whether the file or folder is gone
     */
    public static boolean deleteRecursive(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Creates the folder and its parents when missing.
     *
     * @return whether the folder exists
     */
    public static boolean ensureDirectory(final File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Unzips the stream into the folder and closes the stream.
     *
     * @param size     the number of entries, reported as the total; 0 when unknown
     * @param listener told the entries done after each entry, may be null
     */
    public static void extract(final InputStream in, final File folder, final long size,
                               final DownloadCallback listener) throws IOException {
        final ZipInputStream zip = new ZipInputStream(in);
        try {
            long done = 0;
            final String base = folder.getCanonicalPath();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                final File file = new File(folder, entry.getName());
                final String target = file.getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    ensureDirectory(file);
                } else {
                    ensureDirectory(file.getParentFile());
                    final OutputStream os = new FileOutputStream(file);
                    try {
                        pipe(zip, os);
                    } finally {
                        os.close();
                    }
                }
                zip.closeEntry();

                done++;
                if (listener != null) {
                    listener.onProgressChange(done, size);
                }
            }
        } finally {
            zip.close();
        }
    }

    private static void pipe(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
