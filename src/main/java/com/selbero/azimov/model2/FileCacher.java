package com.selbero.azimov.model2;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.DownloadCallback;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.RequestQueue;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.resources.ResourceListener;

import java.io.File;

/**
 * An object to cache file resources that are accessed across multiple activities
 * or could be downloaded
 *
 */
public class FileCacher {

    /**
     * This is the cache directory, not a cached file. Every cached file sits directly inside it.
     */
    private File cacheFile;
    private String mimeType;
    private ResourceListener resourceListener;
    private DownloadCallback callback;
    private boolean forceDownload;

    protected String resourceId;

    // File name override
    private String fileSuffix;
    private String fileExtension;
    public static ProgressDialog progressDialog;
    private String authToken;
    private String clientCertificate;

    /**
     * Create a FileCache object using the resourceId as the filename
     *
     * @param resourceId
     *         the resourceId
     */
    public FileCacher(final Context context, String resourceId, boolean forceDownload, String extension,
                      String fileSuffix) {
        this(context, resourceId, forceDownload, extension);
        this.fileSuffix = fileSuffix;
    }

    public FileCacher(final Context context, String resourceId, boolean forceDownload, String extension) {
        this(context, resourceId, forceDownload);
        fileExtension = extension;
    }

    public FileCacher(final Context context, String resourceId, boolean forceDownload) {
        // set the resourceId
        this.resourceId = resourceId;
        this.forceDownload = forceDownload;

        // make sure that the directory exists
        cacheFile = new File(StorageUtils.getStoragePath(context) + "files" + File.separator);
        // The directory is the storage path plus "files/". A failed mkdirs is only logged, and
        // construction continues.
        if (!cacheFile.exists()) {

            if (!cacheFile.mkdirs()) {
                Logger.error("com.selbero.azimov.model.FileCacher", "FileCacher: makedirs failed for: " + cacheFile);
            }
        }
    }

    /**
     * The name depends only on resourceId, fileSuffix and fileExtension, so cachers with the same
     * three values share one file. For example, suffix "guide" with extension "pdf" gives
     * "guide.<hash>.pdf", and no suffix with no extension gives "<hash>.pdf".
     */
    protected String buildFileName() {
        String fileName;
        if (!TextUtils.isEmpty(fileSuffix)) {
            fileName = fileSuffix + "." + Hashing.hash(resourceId);

        } else {
            fileName = "" + Hashing.hash(resourceId);
        }

        // apply the extension
        if (!TextUtils.isEmpty(fileExtension)) {
            fileName += "." + fileExtension;

        } else {
            fileName += ".pdf";
        }

        return fileName;
    }

    /**
     * Sets the mime type
     *
     * @param mimeType
     *         the mime type
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returns the name of the file
     *
     * @return
     */
    private File getCacheFile() {
        return new File(cacheFile + File.separator + buildFileName());
    }

    /**
     * Returns the name temporary cache file
     *
     * @return
     */
    private File getTempFile() {
        // Downloads land here first and are renamed onto the cache name only after success.
        return new File(cacheFile + File.separator + buildFileName() + ".temp");
    }

    /**
     * Check if the file is already cached
     *
     * @return
     */
    public boolean isCached() {
        return this.getCacheFile()
                .exists();
    }

    /**
     * Set the listener
     *
     * @param listener
     */
    public synchronized void setResourceListener(ResourceListener listener) {
        this.resourceListener = listener;
    }

    /**
     * Set the callback
     *
     * @param callback
     */
    public synchronized void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Get the file. If the file doesn't exist, return null and start a download in the background
     * that notifies the listener when the file is available
     *
     * @return the file if availble
     */
    public synchronized File getFile() {
        // build the cache file
        final File filename = getCacheFile();

        // An existing file is returned at once and the listener is told synchronously, even when
        // forceDownload is set. forceDownload only reaches the downloader.
        if (filename != null && filename.exists()) {
            if (resourceListener != null) {
                resourceListener.resourceLoaded(resourceId, filename, "", false);
            }

            // return the file path
            return filename;

        } else {
            // download a temp file
            File temp = getTempFile();
            // A leftover temp from an earlier attempt is removed. If that fails it is only logged,
            // and the download still starts.
            if (temp.exists() && !temp.delete()) {
                Logger.error("com.selbero.azimov.model.FileCacher", "getFile: Could not delete temp: " + filename);
            }

            // download the file using the request queue
            FileDownloader fileAdapter = new FileDownloader(temp, resourceId, callback, forceDownload, mimeType) {

                @Override
                public void onComplete(boolean result) {
                    // The old file is deleted before the rename because File.renameTo does not
                    // reliably replace an existing target on every platform. Delete and rename
                    // failures are only logged, and the listener is notified either way.
                    if (result && filename != null) {
                        // get rid of the old file
                        if (filename.exists() && !filename.delete()) {
                            Logger.error("com.selbero.azimov.model.FileCacher", "getFile: Could not delete old: " + filename);
                        }

                        // rename the temp
                        if (!getTempFile().renameTo(filename)) {
                            Logger.error("com.selbero.azimov.model.FileCacher", "getFile: Could not rename old: " + filename);
                        }

                        // notify
                        if (resourceListener != null) {
                            // This runs after getFile has returned and outside its lock, so the
                            // listener is read at completion, not when the download began.
                            resourceListener.resourceLoaded(getUrl(), filename, "", true);
                        }

                    } else {
                        if (resourceListener != null) {
                            resourceListener.resourceLoaded(getUrl(), null, getError(), true);
                        }
                    }
                }
            };

            fileAdapter.setAuthToken(authToken);
            fileAdapter.setClientCertificate(clientCertificate);

            // add the adapter to the download queue
            RequestQueue.add(fileAdapter);

            // return null as we don't have the file yet and wait for the download with the listener above
            return null;
        }
    }

    /**
     * Download a PDF. All the information is delivered to the listeners
     *
     * @param context
     * @param url
     * @param forceDownload
     * @param filename
     * @param listener
     * @param callback
     */
    public static void downloadPdf(Context context, String url,
                                   boolean forceDownload, String filename,
                                   ResourceListener listener, DownloadCallback callback) {
        // Passes empty strings for auth token and certificate.
        downloadPdf(context, url, forceDownload, filename, listener, callback, "", "");
    }

    public static void downloadPdf(Context context, String url,
                                   boolean forceDownload, String filename,
                                   ResourceListener listener, DownloadCallback callback,
                                   String authToken, String certificate) {

        // The caller's filename becomes the part before the hash, and the extension is fixed to
        // "pdf".
        FileCacher cacher = new FileCacher(context, url, forceDownload, "pdf", filename);
        cacher.setResourceListener(listener);
        cacher.setCallback(callback);
        cacher.setMimeType("application/pdf");
        cacher.setAuthToken(authToken);
        cacher.setClientCertificate(certificate);
        // The result is ignored. A cached file is reported through the listener right away;
        // otherwise the download starts.
        cacher.getFile(); // call this to make it start the download
    }

    private void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    private void setClientCertificate(String certificate) {
        this.clientCertificate = certificate;
    }
}
