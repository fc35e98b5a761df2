package com.selbero.azimov.services;

import android.text.TextUtils;

import com.selbero.azimov.model.ItemState;
import com.selbero.azimov.interfaces.DownloadCallback;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.Logger;
import com.pritelor.core.ssl.SSLTrustFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader extends BaseDownloader {

    private final String url;
    /**
     * Final destination; its absolute path is also the prefix of the .header and .gzip sibling
     * files.
     */
    private File file;
    private DownloadCallback callback;
    private FinishListener finishListener;
    /**
     * Created anew for each accepted response in handleResponse.
     */
    private DownloadWriter downloadTask;
    /**
     * Value such as "bytes=4000-", set in prepareDownload when a partial file can be resumed; null
     * means a normal request.
     */
    private String rangeHeader;
    /**
     * True after every constructor; when false, a non-range request carries no conditional
     * headers.
     */
    private boolean sendConditionalHeaders;
    /**
     * When true, prepareConnection adds an Authorization header from authToken or the stored sync
     * token.
     */
    private boolean requiresAuth;
    /**
     * Must appear in the lower-cased Content-Type, so it should be lower case itself; null or
     * empty accepts any type.
     */
    private String expectedContentType;
    /**
     * Handed to SSLTrustFactory when the connection is HTTPS.
     */
    private String clientCertificate;
    /**
     * Used for Authorization instead of the stored sync token when non-empty.
     */
    private String authToken;

    public FileDownloader(File file, String url, DownloadCallback callback) {
        this(file, url, callback, ItemState.NONE);
    }

    /**
     * Every other constructor chains here, so each download starts with auth off and conditional
     * headers on.
     */
    public FileDownloader(File file, String url, DownloadCallback callback, ItemState state) {
        super(state);
        this.file = file;
        this.url = url;
        this.callback = callback;
        this.requiresAuth = false;
        this.sendConditionalHeaders = true;
    }

    public FileDownloader(File file, String url, DownloadCallback callback, FinishListener finishListener) {
        this(file, url, callback);
        this.finishListener = finishListener;
    }

    /**
     * Attempt to download a file from the given URL.
     *
     * @param target  File object to store file downloaded
     * @param url     URL for file to download
     * @param updater Updater interface that accepts updates of progress and completion status
     */
    public FileDownloader(File target, String url, DownloadCallback updater, boolean requiresAuth, String expectedContentType) {
        this(target, url, updater);
        this.requiresAuth = requiresAuth;
        this.expectedContentType = expectedContentType;
    }

    public void setFinishListener(FinishListener listener)
    {
        this.finishListener = listener;
    }

    public void setClientCertificate(String certificate)
    {
        this.clientCertificate = certificate;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    protected boolean prepareDownload() {
        // These headers come from the earlier response saved on disk, not from the server, so the
        // length here is that of the earlier download.
        Map<String, List<String>> headers = loadHeaders();
        if (headers != null) {
            String eTag = getHeaderValue(headers, "ETag");
            Integer totalSize = Hashing.parseOrDefault(getHeaderValue(headers, "Content-Length"), (Integer) null);
            // Without a stored ETag or a positive stored length there is nothing to resume
            // against, and the base preparation runs unchanged.
            if (!TextUtils.isEmpty(eTag) && totalSize != null && totalSize > 0) {
                File targetFile;
                // A gzip response was stored in the .gzip sibling, so that file's length is the
                // one compared.
                if (isGzipEncoded(headers)) targetFile = new File(file.getAbsolutePath() + ".gzip");
                else targetFile = file;

                if (targetFile.exists()) {
                    long existingSize = targetFile.length();
                    // A file at or above the stored length is treated as complete and left to
                    // conditional revalidation. Example: stored length 10000 and a 4000-byte file
                    // give rangeHeader "bytes=4000-" when the ETags match.
                    if (totalSize > existingSize) {
                        // the existing file may not be complete
                        EndpointRegistry.CachedEndpoint endpoint = EndpointRegistry.findEndpoint(getUrl());
                        // Resuming needs the registry's ETag for this URL to equal the stored one;
                        // otherwise the partial bytes may belong to another version of the
                        // resource.
                        if (endpoint != null && endpoint.etag != null && eTag.equalsIgnoreCase(endpoint.etag)) {
                            rangeHeader = "bytes=" + existingSize + "-";
                        } else {
                            // needs to download file from the beginning
                            targetFile.delete();
                            return false;
                        }
                    }
                }
            }
        }

        return super.prepareDownload();
    }

    private boolean isGzipEncoded(Map<String, List<String>> headers) {
        String contentEncoding = getHeaderValue(headers, "Content-Encoding");
        // A missing header counts as not gzip; the comparison ignores case.
        return contentEncoding != null ? contentEncoding.equalsIgnoreCase("gzip") : false;
    }

    /**
     * Only the first value is used; maps from loadHeaders are plain HashMaps, so the name must
     * match in case.
     */
    private String getHeaderValue(Map<String, List<String>> headers, String name) {
        if (headers != null) {
            List<String> values = headers.get(name);
            if (values != null && values.size() > 0)
                return values.get(0);
        }
        return null;
    }

    @Override
    protected boolean prepareConnection(HttpURLConnection conn) throws IOException {
        // gzip is always offered, which is why both prepareDownload and handleResponse look for a
        // .gzip sibling.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        // A resumed request sends only Range; conditional headers go out only when no range is set
        // and sendConditionalHeaders is true.
        if (rangeHeader == null) {
            if (sendConditionalHeaders) addConditionalHeaders(conn);
        } else {
            conn.setRequestProperty("Range", rangeHeader);
        }
        if (requiresAuth) {
            // A non-empty authToken wins; otherwise the sync token for the inherited syncKey is
            // used.
            conn.setRequestProperty("Authorization",
                    TextUtils.isEmpty(authToken) ? SyncUserPrefs.getSyncToken(syncKey) : authToken);
        }
        return super.prepareConnection(conn);
    }

    /**
     * If-Modified-Since is sent only when the file exists. It uses the stored Last-Modified, or
     * else the file's own modification time in GMT. If-None-Match, from the stored ETag, is sent
     * only then too, so an absent file is downloaded again.
     */
    protected void addConditionalHeaders(HttpURLConnection conn) {
        // headers is null when no .header file exists; getHeaderValue returns null in that case.
        Map<String, List<String>> headers = loadHeaders();
        if (file.exists()) {
            String modifiedDate = headers != null ? getHeaderValue(headers, "Last-Modified") : null;
            // Without a stored Last-Modified, the file's timestamp formatted by Date.toGMTString
            // is sent instead.
            if (modifiedDate == null) modifiedDate = new Date(file.lastModified()).toGMTString();
            conn.setRequestProperty("If-Modified-Since", modifiedDate);

            String eTag = getHeaderValue(headers, "ETag");
            if (eTag != null) conn.setRequestProperty("If-None-Match", eTag);
        }
    }

    @Override
    protected boolean handleResponseCode(int responseCode, HttpURLConnection conn) throws IOException {
        return super.handleResponseCode(responseCode, conn);
    }

    @Override
    public void handleResponse(HttpURLConnection conn) throws IOException {
        // A non-empty error from the base class stops the body from being read.
        if (!TextUtils.isEmpty(getError())) return;

        InputStream inputStream = null;
        FileOutputStream writer = null;
        try {
            // opens input stream from the HTTP connection
            inputStream = conn.getInputStream();
            // getContentLength gives -1 when the length is unknown; the value goes to
            // DownloadWriter as is.
            int totalSize = conn.getContentLength();
            String contentEncoding = conn.getHeaderField("Content-Encoding");
            String md5 = conn.getHeaderField("Content-MD5");
            String etag = conn.getHeaderField("ETag");

            // 206 means the server honoured the Range request, so the body is appended to the
            // bytes already on disk.
            boolean isPartialContent = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (isPartialContent) {
                // make sure the etag matches
                if (etag != null) {
                    Map<String, List<String>> headers = loadHeaders();
                    String oldEtag = headers != null ? getHeaderValue(headers, "ETag") : null;
                    // ETag query logic: only continue to download if both ETag values are available and are equal
                    if (oldEtag == null || !oldEtag.equalsIgnoreCase(etag)) return;
                } else return;
            }

            // Headers are saved before writing so a later attempt can resume or revalidate against
            // this response.
            saveHeaders(conn.getHeaderFields());

            File targetFile = file;
            boolean gziped = "gzip".equalsIgnoreCase(contentEncoding);
            if (gziped) {
                // The compressed body goes to the .gzip sibling; file is still passed to
                // DownloadWriter and the sibling is given through setOutputFile.
                targetFile = new File(file.getAbsolutePath() + ".gzip");
            }
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }

            // 0 for a new file; for a resumed one it is the offset already on disk, passed with
            // totalSize to DownloadWriter.
            long existingSize = targetFile.length();
            // opens an output stream to save into file
            writer = new FileOutputStream(targetFile, isPartialContent);

            downloadTask = new DownloadWriter(writer, inputStream, callback, existingSize, totalSize, file);
            if (gziped) downloadTask.setOutputFile(targetFile);
            downloadTask.setMd5(md5);
            downloadTask.start();
        } finally {
            // Both streams are closed once start returns or throws; close failures are only
            // logged.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioe) {
                    Logger.debug("FileDownloader", "onRead could not close output: " + ioe.getMessage());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    Logger.debug("FileDownloader", "onRead could not close input: " + ioe.getMessage());
                }
            }
        }
    }

    private void saveHeaders(Map<String, List<String>> headers) {
        // Copying into a HashMap gives ObjectOutputStream a serializable map type; the status
        // line's null key is kept, which HashMap permits.
        Map<String, List<String>> toStore = new HashMap<>();
        toStore.putAll(headers);

        FileOutputStream writer = null;
        try {
            // Overwrites the previous .header file; if it cannot be opened, the headers are simply
            // not stored.
            writer = new FileOutputStream(file.getAbsolutePath() + ".header");
        } catch (FileNotFoundException e) {
            Logger.debug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
        }
        if (writer != null) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(writer);
                oos.writeObject(toStore);

            } catch (IOException e) {
                Logger.debug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        Logger.debug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Logger.debug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns null when no header file exists or it cannot be read or deserialised; callers treat
     * null as no earlier download.
     */
    private Map<String, List<String>> loadHeaders() {
        String headerFile = file.getAbsolutePath() + ".header";
        HashMap<String, List<String>> map = null;
        if (new File(headerFile).exists()) {
            FileInputStream reader = null;
            try {
                reader = new FileInputStream(headerFile);
            } catch (FileNotFoundException e) {
                Logger.debug("FileDownloader", "loadHeadersFromFile: " + e.getMessage());
            }

            ObjectInputStream ois = null;
            if (reader != null) {
                try {
                    ois = new ObjectInputStream(reader);
                    //noinspection unchecked
                    map = (HashMap<String, List<String>>) ois.readObject();
                } catch (IOException e) {
                    Logger.debug("FileDownloader", "loadHeadersFromFile: " + e.getMessage());
                } catch (ClassNotFoundException e) {
                    Logger.debug("FileDownloader", "loadHeadersFromFile: " + e.getMessage());
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                            Logger.debug("FileDownloader", "loadHeadersFromFile: " + e.getMessage());
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Logger.debug("FileDownloader", "loadHeadersFromFile: " + e.getMessage());
                        }
                    }
                }
            }
        }
        if (map != null) {
            Map<String, List<String>> headers = new HashMap<>();
            headers.putAll(map);
            return headers;
        }
        return null;
    }

    /**
     * Deletes the file at the given path together with its stored headers.
     *
     * @param url path of the downloaded file
     * @return True if the file or its headers were deleted
     */
    public static boolean deleteDownload(String url) {
        File targetFile = new File(url);
        boolean deleted = targetFile.delete();
        File headerFile = new File(url + ".header");
        // |= makes the result true if either delete succeeded, so a missing file with a present
        // header still returns true.
        deleted |= headerFile.delete();
        return deleted;
    }

    @Override
    protected void onComplete(boolean success) {
        // finishListener is optional; without one the outcome is not reported here.
        if (finishListener != null)
            finishListener.onFinish(success);
    }

    @Override
    protected boolean validateContentType(HttpURLConnection conn) throws IOException {
        // A substring test on the lower-cased header, so "pdf" accepts "application/pdf"; a
        // missing Content-Type fails.
        if (TextUtils.isEmpty(expectedContentType)) return true;
        else if (conn.getHeaderField("Content-Type") != null
                && conn.getHeaderField("Content-Type").toLowerCase().contains(expectedContentType))
            return true;
        else {
            // Reports the mismatch through the base class's fail before returning false.
            fail("incompatible file content");
            return false;
        }
    }

    public static FileDownloader findDownloader(String url) {
        // Looks up a queued task by URL; null when no task, or a task of another kind, has that
        // URL.
        PrioritizedTask task = RequestQueue.getInstance().findTask(url);
        return task != null && task instanceof FileDownloader ? (FileDownloader) task : null;
    }

    @Override
    protected void configureConnection(HttpURLConnection conn) {
        // Base settings apply first; HTTPS connections then get a socket factory built with
        // clientCertificate.
        super.configureConnection(conn);

        // Apply any certificate overrides.
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            try {
                httpsConn.setSSLSocketFactory(SSLTrustFactory.INSTANCE.createSocketFactory(clientCertificate));
            } catch (KeyManagementException kme) {
                Logger.error("FileDownloader", "Key error creating TlsSocketFactory", kme);
                // A key error aborts with IllegalStateException; a missing algorithm is only
                // logged and no factory is set.
                throw new IllegalStateException("Key error creating TlsSocketFactory", kme);
            } catch (NoSuchAlgorithmException nsae) {
                Logger.error("FileDownloader", "Algorithm error creating TlsSocketFactory", nsae);
            }
        }
    }

    public File getFile() {
        return file;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
