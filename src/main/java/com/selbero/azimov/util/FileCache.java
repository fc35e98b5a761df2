package com.selbero.azimov.util;

import com.selbero.azimov.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files downloaded from URLs (such as theme images), kept on disk under a hash of their URL.
 */
public class FileCache {

    private static final String TAG = "FileCache";

    private static FileCache instance;

    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    private File fileFor(String url) {
        File dir = new File(Controller.getAppContext().getCacheDir(), "file_cache");
        FileUtils.ensureDirectory(dir);
        return new File(dir, Hashing.hash(url));
    }

    /**
     * @return the cached file of the URL, or null when it has not been fetched
     */
    public File getCachedFile(String url) {
        if (url == null) {
            return null;
        }
        File file = fileFor(url);
        return file.exists() ? file : null;
    }

    /**
     * Downloads the URL into the cache unless it is there already; blocks, so call it off the main
     * thread.
     *
     * @return the cached file, or null when the download failed
     */
    public File fetch(String url) {
        File cached = getCachedFile(url);
        if (cached != null || url == null) {
            return cached;
        }
        File file = fileFor(url);
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(file) ? file : null;
        } catch (IOException e) {
            Logger.warn(TAG, "fetch " + url, e);
            part.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
