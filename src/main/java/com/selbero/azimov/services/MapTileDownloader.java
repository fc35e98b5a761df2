/*
 * Downloads zipped map overlay archives through one shared queue, unpacks them into the overlays
 * folder and records each result in Preferences. startDownload checks, in this order, the
 * in-flight URL list, a previously saved path and connectivity, and only then builds a
 * FileDownloader. That downloader's finish listener unzips the file, reports the path to the
 * caller's callback or posts a map refresh event, and then drops the URL from the in-flight list.
 * downloadingUrls is the shared state, changed only inside blocks synchronized on itself, and
 * registered ProgressListeners receive queue counts plus download and unzip percentages.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.pritelor.config.Strings;
import com.selbero.azimov.fragments.MapFragment;
import com.selbero.azimov.interfaces.DatabaseUpdateCallback;
import com.selbero.azimov.interfaces.DownloadCallback;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MapOverlays;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class MapTileDownloader extends DownloadQueue {
    /**
     * Created on the first getInstance() call; the static download and isDownloading helpers go
     * through this instance, so listeners and the in-flight list are shared by every caller.
     */
    private static MapTileDownloader instance;
    private ArrayList<ProgressListener> listeners = new ArrayList<>();
    /**
     * Holds URLs that have been queued and whose finish listener has not yet run. An entry is
     * added in queueDownload and removed at the end of onFinish, and startDownload checks it so
     * the same URL is not queued twice.
     */
    private final ArrayList<String> downloadingUrls = new ArrayList<>();

    private MapTileDownloader() {
        super(0, 1);
    }

    public static MapTileDownloader getInstance() {
        if(instance == null)
            instance = new MapTileDownloader();
        return instance;
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    public void notifyStateChanged() {
        for(ProgressListener listener : listeners)
            listener.onQueueChanged(getTaskCount(), getActiveCount());
    }

    /**
     * Called at the end of each finish listener, and reports getTaskCount() minus one rather than
     * the raw count.
     */
    public void notifyStateDecremented() {
        for(ProgressListener listener : listeners) {
            listener.onQueueChanged(getTaskCount() - 1, getActiveCount());
        }
    }

    public static void download(Context context, String url, DatabaseUpdateCallback callback) {
        MapTileDownloader.getInstance().startDownload(context, url, callback);
    }

    public void startDownload(Context context, String url, DatabaseUpdateCallback callback) {
        // If the download is already in the queue, then just link the callback with it
        synchronized (downloadingUrls) {
            // A URL that is already queued is not queued again; instead the running FileDownloader
            // gets a finish listener built for this callback. If findDownloader returns null or
            // the URL cannot be turned into a file, this method never calls the callback.
            if(downloadingUrls.contains(url)) {
                FileDownloader downloader = FileDownloader.findDownloader(url);
                if(downloader != null) {
                    File file = fileForUrl(context, url);
                    if(file != null)
                        downloader.setFinishListener(createFinishListener(context, file, url, callback, downloader));
                }
                return;
            }
        }

        String savedPath = null;

        // Else - start the download
        final String downloadKey = downloadedKey(url);
        URL downloadUrl = null;
        try {
            downloadUrl = new URL(url);
        } catch (MalformedURLException e) {
            // A URL that java.net.URL rejects fails at once, with success false and a null path.
            if(callback != null)
                callback.onStringReady(false, null, false);
            notifyStateChanged();
            return;
        }

        // The key is the URL with "_tiles_downloaded" appended, and only extractOverlay writes it.
        // A stored path therefore means this URL was unzipped before, so the callback gets that
        // path straight away and no request is made.
        if (Preferences.getInstance().hasKey(downloadKey)) {
            savedPath = Preferences.getInstance().getString(downloadKey, null);
            if (callback != null)
                callback.onStringReady(true, savedPath, false);
            notifyStateChanged();
            return;
        } else if (!NetworkUtils.isOnline()) {
            // With no connection, the toast is shown only when a callback was given and the
            // context is an Activity; the callback still receives a failure.
            if (callback != null) {
                if (context instanceof Activity) {
                    MessageFactory.createToast()
                            .setText(Strings.getNoConnectionMessage())
                            .show();
                }
                callback.onStringReady(false, null, false);
            }
            notifyStateChanged();
            return;
        }

        // Callback for download progress
        final DownloadCallback progressListener = new DownloadCallback() {
            @Override
            public void onProgressChange(long current, long total) {
                for (ProgressListener listener : listeners) {
                    // Integer arithmetic on longs, so for example 512 of 2048 gives 512*100/2048 =
                    // 25.
                    listener.onDownloadProgress(url, (int) (current * 100 / total));
                }
            }
        };

        // Start download
        File tmpLocal = localFileForUrl(context, downloadUrl);
        // The archive is written straight into the overlays folder under the URL's file name. The
        // finish listener is attached before queueing so that it is already in place when the
        // download ends.
        FileDownloader fileDownload = new FileDownloader(tmpLocal, url, progressListener);
        fileDownload.setFinishListener(createFinishListener(context, tmpLocal, url, callback, fileDownload));
        queueDownload(fileDownload);

        notifyStateChanged();
    }

    private File fileForUrl(Context context, String url) {
        URL downloadUrl = null;
        try {
            downloadUrl = new URL(url);
        } catch (MalformedURLException e) {
            // ignore
        }
        File localFile = null;
        if(downloadUrl != null) {
            localFile = localFileForUrl(context, downloadUrl);
        }
        return localFile;
    }

    private File localFileForUrl(Context context, URL url) {
        // url.getFile() keeps any query string, so a path like /tiles/city.zip?v=2 yields the name
        // "city.zip?v=2". The name is appended to the folder string with no separator added.
        String tmpFileName = new File(url.getFile()).getName();
        return new File(MapOverlays.getOverlaysFolder(context) + tmpFileName);
    }

    private FinishListener createFinishListener(final Context context, final File file,
                                                final String url, final DatabaseUpdateCallback callback,
                                                final FileDownloader downloader){
        return new FinishListener() {
            @Override
            public void onFinish(Boolean success) {
                // If the provided listener didn't return a non-null value as success
                // check if the file already exists and the server answered 304, and treat that as a success
                if(success == null)
                    success = false;

                // A failed download still counts as success when the local file already exists and
                // the server answered 304 Not Modified, so the unchanged archive on disk is
                // unzipped again.
                if(!success && file != null && downloader != null) {
                    success = file.exists() && downloader.getResponseCode() == 304;
                }

                // overlayPath stays null when the download failed or when unzipOverlay returned
                // null.
                String overlayPath = null;
                if (success) {
                    overlayPath = unzipOverlay(context, file, new DownloadCallback() {
                        @Override
                        public void onProgressChange(long current, long total) {
                            for (ProgressListener listener : listeners) {
                                listener.onUnzipProgress(url, (int) (current * 100 / total));
                            }
                        }
                    }, url);
                }
                // Here the callback's first argument is true whether or not overlayPath is null.
                // When there is no callback, a MapRefreshEvent for the URL is posted instead.
                if (callback != null)
                    callback.onStringReady(true, overlayPath, true);
                else {
                    com.selbero.azimov.model2.logging.Logger.post(new MapFragment.MapRefreshEvent(url));
                }
                // Removing the URL lets a later startDownload for it queue a fresh download, or
                // return the saved path if the unzip stored one.
                synchronized (downloadingUrls) {
                    downloadingUrls.remove(url);
                }
                notifyStateDecremented();
            }
        };
    }

    /**
     * Matches the full URL as passed to startDownload.
     */
    public static boolean isDownloading(String url) {
        return getInstance().downloadingUrls.contains(url);
    }

    public static String downloadedKey(String folder) {
        return folder + "_tiles_downloaded";
    }

    public static String unzipOverlay(Context context, File file, DownloadCallback downloadListener, String url) {
        try {
            FileInputStream is = new FileInputStream(file);
            try {
                // The ZipFile is opened only to read its entry count, which becomes the progress
                // total for extraction. It is closed before the same file is streamed through the
                // separate FileInputStream.
                ZipFile zipFile = new ZipFile(file);
                long size;
                try {
                    size = zipFile.size();
                } finally {
                    zipFile.close();
                }
                return extractOverlay(context, is, size, downloadListener, url);
            } finally {
                is.close();
            }
        } catch (FileNotFoundException e) {
            Logger.error("com.selbero.azimov.services.MapTileDownloader", "unzipOverlay File: " + url, e);
        } catch (ZipException e) {
            Logger.error("com.selbero.azimov.services.MapTileDownloader", "unzipOverlay Zip:" + url, e);
        } catch (IOException e) {
            Logger.error("com.selbero.azimov.services.MapTileDownloader", "unzipOverlay IO:" + url, e);
        }
        // Any open, zip or read failure is logged and yields null, which the finish listener
        // passes on as the overlay path.
        return null;
    }

    public static String extractOverlay(Context context, InputStream inputStream, long size,
                                      DownloadCallback downloadListener, String url) {
        File overlayFolder = new File(MapOverlays.getOverlaysFolder(context));
        String filename = Uri.parse(url).getLastPathSegment();
        if (null == filename)
            return null;
        // The overlay name is the last path segment cut at its first dot, so "city.tiles.zip"
        // becomes "city".
        filename = filename.substring(0, filename.indexOf('.'));
        File distFile = new File(overlayFolder, filename);
        try {
            Logger.info("UNZIP", "start...");
            long start = System.currentTimeMillis();
            // The whole archive is extracted into the overlays folder itself. distFile is only the
            // path that is returned and stored, so it points at whatever the archive placed under
            // that name.
            FileUtils.extract(inputStream, overlayFolder, size, downloadListener);
            Logger.info("UNZIP", (System.currentTimeMillis() - start) + "ms");
        } catch (MalformedURLException e) {
            Logger.error("com.selbero.azimov.services.MapTileDownloader", "unzipOverlay Wrong url: " + url);
            return null;
        } catch (FileNotFoundException e) {
            Logger.error("com.selbero.azimov.services.MapTileDownloader", "unzipOverlay File not found: " + url);
            return null;
        } catch (IOException e) {
            Logger.error("com.selbero.azimov.services.MapTileDownloader", "unzipOverlay Failed to unzip: " + url);
            return null;
        }
        // Save the overlay path in the preferences
        String savedPath = distFile.getAbsolutePath();
        // Storing the path under downloadedKey(url) makes later startDownload calls for this URL
        // return it without downloading.
        Preferences.getInstance().putString(downloadedKey(url), savedPath);
        return savedPath;
    }

    /**
     * Queues the task and marks the URL as downloading.
     */
    public void queueDownload(FileDownloader fileDownloader) {
        synchronized (downloadingUrls) {
            // The URL is marked before enqueue, so a concurrent startDownload for it, which checks
            // the list under the same lock, will not queue it a second time.
            downloadingUrls.add(fileDownloader.getUrl());
        }
        enqueue(fileDownloader);
        notifyStateChanged();
    }

    /**
     * Both percentage callbacks get current*100/total, and onQueueChanged gets the queue's task
     * and active counts.
     */
    public interface ProgressListener {
        void onQueueChanged(int taskCount, int activeCount);

        void onDownloadProgress(String url, int percent);

        void onUnzipProgress(String url, int percent);
    }
}
