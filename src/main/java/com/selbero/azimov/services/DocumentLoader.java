/*
 * Opens documents, first checking a live-auth token when live authentication is on, then handing
 * the download to FileCacher. openDocument is the entry point: with live auth off it goes straight
 * to fetchDocument; with it on it needs a stored sync token, refreshes an expired one while
 * online, and reports failure to the listener with a null resource. fetchDocument and
 * isDocumentCached both get the location from buildDocumentPath, so overriding it changes
 * downloading and the cache check together. parseDocument turns a JSON string into a Resource with
 * a readable size.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.LoginActivity;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model2.FileCacher;
import com.selbero.azimov.model2.Resource;
import com.selbero.azimov.listeners.AuthFinishListener;
import com.selbero.azimov.interfaces.DownloadCallback;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.resources.ResourceListener;
import com.pritelor.config.AppSettings;
import com.selbero.azimov.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentLoader {

    /**
     * Opens a document, verifying internet connection and fetching auth
     *
     * @param activity - Activity attached
     * @param path   - Path to document
     * @param docId    - id of document to open
     * @param listener - listener to callback
     */
    public void openDocument(final Activity activity, final String path, final String docId, final Resource resource, final ResourceListener listener, final DownloadCallback downloadCallback) {
        // Both the endpoint flag and isLiveAuthEnabled must be on for the token path; if either is
        // off the document is fetched with no token check.
        if (!ApiEndpoint.live_authenticate.isEnabled() || !isLiveAuthEnabled()) {
            fetchDocument(activity, path, docId, resource, listener, downloadCallback);
            return;
        } else {
            final String token = SyncUserPrefs.getDefaultSyncToken();
            // An empty or missing token means there is no session, so no fetch is attempted.
            if (!TextUtils.isEmpty(token)) {
                // Offline, the expiry is not checked, no refresh is tried, and fetchDocument runs
                // directly.
                if (NetworkUtils.isOnline()) {
                    long expires = SyncUserPrefs.getSyncTokenExpires(activity);
                    // expires is compared with the wall clock in milliseconds; a token whose
                    // expiry equals the current time still counts as valid.
                    if (System.currentTimeMillis() > expires) {
                        // refresh the expired token before fetching
                        SyncRefreshTokenRequest.start(activity, new AuthFinishListener() {
                            @Override
                            public void onFinish(final boolean success, final int responseCode) {
                                // The refresh finishes asynchronously, so the activity may have
                                // closed in the meantime; then neither the listener nor the login
                                // screen is touched.
                                if (activity == null || activity.isFinishing()) return;
                                // Both outcomes start an activity or call the listener, so they
                                // run on the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success) {
                                            fetchDocument(activity, path, docId, resource, listener, downloadCallback);
                                        } else {
                                            // Only a 401 from the refresh opens the login screen,
                                            // and only with login redirect on; other failures just
                                            // report.
                                            if (responseCode == 401 && AppSettings.isLoginRedirectEnabled()) {
                                                Intent login = new Intent(activity, LoginActivity.class);
                                                activity.startActivity(login);
                                            }
                                            // A null resource with false tells the listener the
                                            // document could not be opened; this runs even after
                                            // the login screen is started.
                                            listener.resourceLoaded(null, null, "", false);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        fetchDocument(activity, path, docId, resource, listener, downloadCallback);
                    }
                } else {
                    fetchDocument(activity, path, docId, resource, listener, downloadCallback);
                }
            } else {
                // The login screen is only shown when a network is available; the listener is told
                // of the failure either way.
                if (AppSettings.isLoginRedirectEnabled() && NetworkUtils.isNetworkAvailable()) {
                    Intent login = new Intent(activity, LoginActivity.class);
                    activity.startActivity(login);
                }
                listener.resourceLoaded(null, null, "", false);
            }
        }
    }

    /**
     * Also sets the auth flag passed to FileCacher in fetchDocument and isDocumentCached, so
     * overriding it affects both those calls and the gate in openDocument.
     */
    protected Boolean isLiveAuthEnabled() {
        return AppSettings.isDocumentAuthEnabled();
    }

    public void requestPermission(final Activity activity, final String url) {
        showPermissionDialog(activity, url);
    }

    /**
     * The dialog only informs: its OK button has no action, and nothing is shown without a
     * network.
     */
    public void showPermissionDialog(final Activity activity, final String url) {
        if (NetworkUtils.isNetworkAvailable()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.eventdetail_doc_permission_required_title)
                    .setMessage(R.string.eventdetail_doc_permission_required)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * path and docId are ignored here; the base version always uses the resource's own URL, so
     * resource must be non-null.
     */
    protected String buildDocumentPath(final String path, final String docId, final Resource resource) {
        return resource.getUrl();
    }

    protected void fetchDocument(Context context, final String path, final String docId, final Resource resource, final ResourceListener listener, final DownloadCallback downloadCallback) {
        String buildPath = buildDocumentPath(path, docId, resource);

        // getDocumentType receives the built path so a subclass can choose a type from it; the
        // base class passes empty strings for type and extra.
        FileCacher.downloadPdf(context, buildPath, isLiveAuthEnabled(), resource.getId(), listener, downloadCallback, getDocumentType(buildPath), getDocumentExtra());
    }

    public boolean isDocumentCached(Context activity, final String path, final String docId, final Resource resource) {
        String buildPath = buildDocumentPath(path, docId, resource);
        // Builds a FileCacher with the same path, auth flag and resource id used for downloading,
        // with "pdf" as the type, and asks whether the file is stored.
        FileCacher fileCacher = new FileCacher(activity, buildPath, isLiveAuthEnabled(), "pdf", resource.getId());
        return fileCacher.isCached();
    }

    /**
     * Returns null for empty input or malformed JSON; the parse error is logged, not thrown.
     */
    public Resource parseDocument(String extra) {
        Resource doc = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject json = new JSONObject(extra);
                // Each field tries the lower-case key first and falls back to the capitalised one,
                // so both key styles work; optString yields an empty string for absent keys.
                String name = json.optString("name");
                if (TextUtils.isEmpty(name)) name = json.optString("FileName");

                String id = json.optString("id");
                if (TextUtils.isEmpty(id)) id = json.optString("Id");

                String size = json.optString("size");
                if (TextUtils.isEmpty(size)) size = json.optString("Size");
                doc = new Resource(name, id, formatFileSize(size));
                // url has no capitalised fallback, so a missing url leaves an empty string.
                doc.setUrl(json.optString("url"));

            } catch (JSONException e) {
                Logger.error("GetDocumentsRequest", "getDoc", e);
            }
        }
        return doc;
    }

    /**
     * Integer division truncates: "500" gives "500 B", "1536" gives "1 KB", "5242880" gives "5
     * MB".
     */
    private String formatFileSize(String fileSize) {
        // The literal text "null", which optString returns for a JSON null, is treated like an
        // empty value.
        if (!TextUtils.isEmpty(fileSize) && !fileSize.equals("null")) {
            Long fileSizeLong = Hashing.parseOrDefault(fileSize, (Long) null);
            // Text that parseOrDefault cannot turn into a number comes back as null and yields an
            // empty size rather than an error.
            if (fileSizeLong == null) {
                return "";
            }
            // if less than 1kb
            if (fileSizeLong < 1024) return fileSizeLong + " B";
            // if greater than 1KB but less than 1MB
            else if (1024 <= fileSizeLong && fileSizeLong < 1024 * 1024)
                return (fileSizeLong / 1024) + " KB";
            // if great than 1 MB
            else return (fileSizeLong / 1024 / 1024) + " MB";
        } else {
            return "";
        }
    }

    /**
     * Hooks for subclasses; the base loader supplies empty strings for both.
     */
    protected String getDocumentType(String buildPath) {
        return "";
    }

    protected String getDocumentExtra() {
        return "";
    }
}
