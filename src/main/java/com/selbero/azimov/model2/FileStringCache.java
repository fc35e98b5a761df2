/*
 * Stores and reads one string per file. The file is named either by the key itself, used as a
 * path, or by the hash of the key inside the app cache directory. writeString replaces the whole
 * content, and readString joins the lines back together.
 */
package com.selbero.azimov.model2;

import android.content.Context;

import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileStringCache {

    /**
     * Returns "" for a null key and null for a missing file. Lines are joined without separators,
     * so a file holding "a\nb\n" reads back as "ab". A read error partway through is logged, and
     * the text read so far is returned.
     */
    public static String readString(final Context context,
                                    final String cacheKey, final boolean rawFile) {
        String rv = "";
        if (cacheKey != null) {
            String cacheFileName = rawFile ? cacheKey :
                (StorageUtils.getCachePath(context) + Hashing
                     .hash(cacheKey));
            File cacheFile = new File(cacheFileName);
            if (cacheFile.exists()) {
                try {
                    BufferedReader reader = new BufferedReader(new FileReader
                                                                   (cacheFile));
                    try {
                        String currentLine = reader.readLine();
                        while (currentLine != null) {
                            rv += currentLine;
                            currentLine = reader.readLine();
                        }
                    } catch (IOException e) {
                        Logger.error("com.selbero.azimov.model.Cache", "getString", e);
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Logger.error("com.selbero.azimov.model.Cache", "getString:close", e);
                        }
                    }
                } catch (FileNotFoundException e) {
                    Logger.error("com.selbero.azimov.model.Cache", "getString", e);
                    rv = null; // not found, return null
                }
            } else {
                rv = null;
            }
        }

        return rv;
    }

    /**
     * With rawFile true, cacheKey is used as the full path. The file is created first if needed,
     * and false is returned when that fails.
     */
    public static boolean writeString(final Context context, String value,
                                      String cacheKey, boolean rawFile) {
        String cacheFileName = rawFile ? cacheKey : (StorageUtils.getCachePath(context) + Hashing.hash
            (cacheKey));
        File cacheFile = new File(cacheFileName);
        if (!cacheFile.exists()) {
            try {
                if (!cacheFile.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                Logger.error("com.selbero.azimov.model.Cache", "saveString:createNewFile", e);
                return false;
            }
        }
        try {
            // Opening with append false truncates the file, so the new value replaces the old one.
            FileWriter writer = new FileWriter(cacheFile, false);
            try {
                writer.write(value);
                writer.flush();
            } finally {
                // Closing in finally releases the file even when the write throws. The IOException
                // then reaches the catch below and yields false.
                writer.close();
            }
            return true;
        } catch (IOException e) {
            Logger.error("com.selbero.azimov.model.Cache", "saveString:FileWriter", e);
            return false;
        }
    }
}
