package com.selbero.azimov.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.beacon.BeaconService;
import com.pritelor.config.AppSettings;
import com.pritelor.core.product.AppInfoProvider;
import com.pritelor.core.product.DeviceInfo;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.SyncManager;
import com.pritelor.core.sync.SyncSnapshot;
import com.pritelor.push.PushManager;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.dialogs.RateAppDialogFragment;
import com.selbero.azimov.fragments.BaseNavigationFragment;
import com.selbero.azimov.fragments.WebDialogFragment;
import com.selbero.azimov.interfaces.DownloadCallback;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.FileCacher;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.events.DownloadIndicatorEvent;
import com.selbero.azimov.multievent.MultiEventModeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    private AppUtil() {
    }

    /**
     * Gets the current version code of the app
     * @return the version code
     */
    public static int getVersionCode() {
        Context context = Controller.getAppContext();
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("UTIL", "getVersionCode " + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Gets the current version name of the app
     * @return the version name
     */
    public static String getVersionName() {
        Context context = Controller.getAppContext();
        // An empty string is returned when the package lookup fails.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("UTIL","getVersionName " + e.getMessage());
        }
        return versionName;
    }

    /**
     * Returns the Android Advertising ID, or null if unavailable or limited.
     */
    public static String getAdvertisingId() {
        Context context = Controller.getAppContext();
        // Without Play Services the id is never queried and null is returned. Only the four caught
        // exception types are turned into null; any other exception propagates.
        if (isPlayServicesAvailable(context)) {
            try {
                com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo
                        = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (!adInfo.isLimitAdTrackingEnabled()) {
                    return adInfo.getId();
                }
            } catch (IOException | IllegalStateException | com.google.android.gms.common.GooglePlayServicesNotAvailableException
                    | com.google.android.gms.common.GooglePlayServicesRepairableException ex) {
                Logger.debug("UTIL",ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Is device supported by this app.
     */
    @Deprecated
    public static boolean isDebuggable() {
        return DeviceSupport.isDebuggable();
    }

    /**
     * Converts dp units to pixels.
     *
     * @param dp Number of density independent pixels.
     * @return Number of pixels, equal to <code>dp</code>
     * at a density of 1.0 for the current device.
     */
    public static int dpToPx(int dp) {
        Context context = Controller.getAppContext();
        // This rounds to the nearest pixel. At density 2.625, 3dp is 7.875 and becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Converts the given dimension to pixels.
     *
     * @param dimens The dimension to be converted
     * @return The px value (number of pixels) corresponding to the dimension.
     */
    public static int dimensToPx(int dimens) {
        Context context = Controller.getAppContext();
        // applyDimension is truncated by the cast, so at density 2.625, 3 becomes 7. dpToPx would
        // give 8 for the same input.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dimens, context.getResources().getDisplayMetrics());
    }

    /**
     * Convert pixel to dp
     *
     * @param px The number of pixels
     * @return The number in dp
     */
    public static float pxToDp(float px) {
        Context context = Controller.getAppContext();
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Convert pixel to sp
     *
     * @param px The number of pixels
     * @return The number in sp
     */
    public static float pxToSp(float px) {
        Context context = Controller.getAppContext();
        // scaledDensity includes the user's font scale. At scaledDensity 2.625, 42px gives 16sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    private static String uniqueId;

    /**
     * Get's a unique identifier for the current device.
     *
     * @param context The context
     * @return The string unique id
     */
    public synchronized static String getUniqueId(Context context) {
        // Holding the class lock means two concurrent first calls cannot each create and store a
        // different UUID. After the first call the cached value is returned without reading
        // preferences again.
        if (uniqueId == null) {
            final String prefId = "PREF_UNIQUE_ID";
            final SharedPreferences sharedPrefs = context.getSharedPreferences(prefId, 0);
            uniqueId = sharedPrefs.getString(prefId, null);
            if (uniqueId == null) {
                // The id lives only in this app's preferences file. A new random id is created
                // whenever that file is missing, for example after the app data is cleared.
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(prefId, uniqueId);
                // apply() writes asynchronously. The static field already holds the id, so later
                // calls in this process do not depend on the write finishing.
                editor.apply();
            }
        }
        return uniqueId;
    }

    /**
     * Open a url, using defined launcher activity class.
     *
     * @param context context to use
     * @param _url url to open
     */
    public static void openUrl(Context context, String _url) {
        openUrlAddingScheme(context, _url, true);
    }

    /**
     * Open a url, using defined launcher activity class.
     *
     * @param context context to use
     * @param _url url to open
     * @param addUrlScheme Whether this method should prefix the url with scheme if it doesn't
     *                     have one
     */
    public static void openUrlAddingScheme(Context context, String _url, boolean addUrlScheme) {
        String url = _url;
        if (addUrlScheme && (url != null) && (url.length() >= 4)) {
            if (!url.substring(0, 4).equalsIgnoreCase("http") && !url.startsWith(context.getString(R.string.app_url_scheme))) {
                url = "http://" + url;
            }
        }

        // The event is logged with the final url, after any prefix was added, and before the view
        // intent is started.
        Product.getInstance().getAnalytics().track(new AnalyticsEvent("Browser" + url));
        viewUrl(context, url);
    }

    /**
     * Show the action bar.
     *
     * @param activity activity containing the action bar
     */
    public static void showActionBar(androidx.fragment.app.FragmentActivity activity) {
        // The activity must be an instance of androidx.appcompat.app.AppCompatActivity or the cast throws
        // ClassCastException. The padding view is optional and only toggled when the layout has
        // one.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity)activity).getSupportActionBar();
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
        }

        View paddingView = activity.findViewById(R.id.view_padding);
        if (paddingView != null) {
            paddingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide the action bar.
     *
     * @param activity activity containing the action bar
     */
    public static void hideActionBar(androidx.fragment.app.FragmentActivity activity) {
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity)activity).getSupportActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            actionBar.hide();
        }

        View paddingView = activity.findViewById(R.id.view_padding);
        if (paddingView != null) {
            paddingView.setVisibility(View.GONE);
        }
    }

    /**
     * creates one or more placeholders string in the form "?,?,?,?"
     * to be used in SQL query
     *
     * @param length number of placeholders wanted
     * @return comma separated placeholders string
     */
    public static String makePlaceholders(int length) {
        if (length < 1) {
            throw new RuntimeException("No placeholders invalid length");
        } else {
            // The capacity is exact. For example, length 3 needs 5 chars for "?,?,?". Lengths
            // below 1 throw instead.
            StringBuilder sb = new StringBuilder(length * 2 - 1);
            sb.append("?");
            for (int i = 1; i < length; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Get the Bluetooth adapter.
     *
     * @return The Bluetooth adapter.
     */
    private static BluetoothAdapter getBluetoothAdapter() {
        Context context = Controller.getAppContext();
        BluetoothManager bluetoothManager
                = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
    }

    /**
     * Is bluetooth enabled.
     *
     * @return true if bluetooth enabled
     */
    @SuppressLint("MissingPermission")
    public static boolean isBluetoothEnabled() {
        try {
            // A SecurityException here or in isEnabled() makes the method return false instead of
            // propagating.
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
            return (bluetoothAdapter != null) && bluetoothAdapter.isEnabled();
        } catch (SecurityException ex) {
            // bluetooth permission not granted
            Logger.debug("UTIL", ex.getMessage());
        }
        return false;
    }

    /**
     * Enable bluetooth
     *
     * @param listener callback that is called when enabling finishes
     */
    @SuppressLint("MissingPermission")
    public static void enableBluetooth(final FinishListener listener) {
        final Context context = Controller.getAppContext();
        // The receiver reports the first terminal state it sees and then unregisters itself, so
        // the listener is called at most once through this path.
        final BroadcastReceiver bluetoothAdapterState = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                    // Both TURNING_OFF and OFF count as failure, so the listener can fire before
                    // the adapter has finished changing state.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if ((listener != null)) {
                            listener.onFinish(false);
                        }
                        context.unregisterReceiver(this);
                        break;

                    case BluetoothAdapter.STATE_ON:
                    // TURNING_ON already counts as success, so callers are told true before the
                    // adapter is fully on.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        if ((listener != null)) {
                            listener.onFinish(true);
                        }
                        context.unregisterReceiver(this);
                        break;
                }
            }
        };
        final IntentFilter intentFilter
                = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver must be registered before enable() is called on the executor below.
        // Otherwise a fast state change could be broadcast before anyone is listening.
        context.registerReceiver(bluetoothAdapterState, intentFilter);
        // enable() runs on the second serial executor, so it stays off the calling thread and is
        // ordered with other tasks queued there.
        TaskExecutor.getSecondSerial().execute(new Runnable() {
            @Override
            public void run() {
                enableBluetoothAdapter(bluetoothAdapterState, listener);
            }
        });
    }

    private static void enableBluetoothAdapter(BroadcastReceiver bluetoothAdapterState,
            final FinishListener listener) {
        Context context = Controller.getAppContext();
        try {
            //BLUETOOTH_ADMIN permission is needed for this call
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.enable();
            } else {
                // No adapter available
                context.unregisterReceiver(bluetoothAdapterState);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyBluetoothFailed(listener);
                    }
                });
            }
        } catch (SecurityException ex) {
            Logger.debug("UTIL", ex.getMessage());
            // The receiver is dropped before the failure is reported, so no later state broadcast
            // can call the listener a second time.
            context.unregisterReceiver(bluetoothAdapterState);
            // The failure callback is posted to the main thread, matching the receiver path, which
            // also calls the listener on the main thread.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyBluetoothFailed(listener);
                }
            });
        }
    }

    private static void notifyBluetoothFailed(final FinishListener listener) {
        if (listener != null) {
            listener.onFinish(false);
        }
    }

    /**
     * Checks whether setup is complete, i.e. event db selected
     *
     * @return if setup is complete
     */
    public static boolean isSetupComplete() {
        // When event selection is not required, setup counts as complete without looking at stored
        // preferences.
        return !AppSettings.isEventSelectionRequired()
                || GlobalPreferences.getInstance().containsKey("currentDbName");
    }

    /**
     * Prefixes the given url with http:// unless it already starts with http:// or https://.
     *
     * @param url Url to check
     * @return Fixed url.
     */
    public static String ensureHttpPrefix(String url) {
        // Unlike openUrlAddingScheme, this prefix test is case-sensitive and has no length limit.
        // A null url is returned unchanged.
        if(url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
        }

        return url;
    }

    /**
     * Checks whatever string parameter is not empty string
     *
     * @param str The string to test
     * @return False if empty or null
     */
    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Checks whatever map parameter is not empty
     *
     * @param map The map to test
     * @return False if empty or null
     */
    public static boolean isNonEmpty(Map map) {
        return map != null && !map.isEmpty();
    }

    /**
     * Checks whatever string parameter is a non-empty http url
     *
     * @param str The string to test
     * @return True if http/https prefixed non-empty string
     */
    public static boolean isHttpUrl(String str) {
        return (TextUtils.isEmpty(str) == false)
                && (str.startsWith("http://") || str.startsWith("https://"));
    }

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        AppUtil.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Downloads pdf from given url and opens it in a pdf viewer app.
     *
     * @param pdfUrl The url for the pdf file
     * @param context The context to download and open pdf with
     */
    public static void openPdfFromUrl(String pdfUrl, final Activity context) {
        com.selbero.azimov.model2.logging.Logger.post(new DownloadIndicatorEvent(true));
        FileCacher.downloadPdf(context, pdfUrl, false, null,
                new com.selbero.azimov.util.resources.ResourceListener() {
                    @Override
                    public void resourceLoaded(String resourceUrl, final File file,
                            String resourceMimeType, boolean isZip) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (file != null) {
                                    AppUtil.openPdf(context, file);
                                }

                                // Stop download indicator
                                com.selbero.azimov.model2.logging.Logger.post(new DownloadIndicatorEvent(false));
                            }
                        });
                    }
                }, new DownloadCallback() {
                    @Override
                    public void onProgressChange(long downloadedBytes, long totalBytes) {
                    }
                }

        );
    }

    /**
     * Revokes uri permission see android docs.
     */
    public static void revokeUriPermission(Intent intent, Uri uri) {
        if(intent == null || uri == null) {
            // Nothing to do.
            return;
        }

        Context context = Controller.getAppContext();
        // Both read and write grants are revoked for the uri. Nothing is done when either argument
        // is null.
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                 | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Creates an intent to capture image.
     *
     * @return The image capture intent and null on failure.
     */
    public static Intent createImageCaptureIntent(Context context, File fileWhereToStore) {
        final Intent intent;

        // The intent is null whenever getFileUri cannot produce a uri, so callers must handle a
        // null return.
        Uri outputUri = AppUtil.getFileUri(context, fileWhereToStore);
        if(outputUri != null) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("return-data", true);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = null;
        }

        return intent;
    }

    public static Uri getFileUri(Context context, File fileWhereToGetUri) {
        Uri fileUri = null;

        // The result is null when the cache dir is null. On Android 7.0 and above it is also null
        // for a file outside the app's data dir, or when the FileProvider call throws.
        final File cacheDir = context.getCacheDir();
        if(cacheDir != null) {
            // Only files inside the app's data dir can be shared through the file provider
            final String cacheDirParent = context.getCacheDir().getParent();

            // This is a plain string prefix test against the parent of the cache dir. Any path
            // textually under that directory qualifies. The authority must be the package name
            // plus ".fileprovider".
            if (fileWhereToGetUri.toString().startsWith(cacheDirParent)) {
                try {
                    fileUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", fileWhereToGetUri);
                } catch (IllegalArgumentException exception) {
                    // that's fine as long the file uri is found below
                }
            }

            // If not a file provider uri and Android <7.0 then try with a file uri
            if (fileUri == null && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                fileUri = Uri.fromFile(fileWhereToGetUri);
            }
        }

        return fileUri;
    }

    /**
     * Open the given PDF file in a PDF viewer app.
     *
     * @param file Path to pdf file to open
     */
    public static void openPdf(Context context, File file) {
        if(context == null || file == null) {
            // Nothing to do
            return;
        }

        final Intent intent;
        final String cacheDirParent = context.getCacheDir().getParent();

        // Files inside the app's data dir are shared through the file provider
        if(file.toString().startsWith(cacheDirParent)) {
            try {
                Uri fileUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", file);

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/pdf");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } catch (Exception exception) {
                // File provider failed, show the reason.
                MessageFactory.createToast()
                        .setText(exception.getLocalizedMessage())
                        .setDuration(ToastBuilder.ToastDuration.LONG)
                        .show();

                return;
            }
        } else {
            // Outside the app's data dir, use a plain file uri
            Uri pdfUri = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType((pdfUri), "application/pdf");
        }

        final PackageManager pm = context.getPackageManager();
        // Checking resolveActivity first keeps startActivity from throwing when no app can view
        // PDFs; the user sees a toast instead.
        if (intent.resolveActivity(pm) == null) {
            MessageFactory.createToast()
                    .setTextResId(R.string.err_missing_pdf_viewer)
                    .setDuration(ToastBuilder.ToastDuration.LONG)
                    .show();
        } else {
            Intent chooser = Intent.createChooser(intent,
                    context.getString(R.string.open_using));

            // The chooser is started with NEW_TASK, so a non-activity context such as the
            // application context also works here.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(chooser);
        }
    }

    /**
     * Open the given Audio uri in an audio compatible app.
     *
     * @param uri The audio uri
     * @param title Title for the chooser
     */
    public static void openAudio(Context context, String uri, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uri), "audio/*");

        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Opens a google maps app with directions to given address
     *
     * @param context The caller's context
     * @param address The latitude and longitude of where the navigation should focus
     * @param postalAddress The address of where to navigate for fall back case
     */
    public static void openDirections(Context context, LatLng address, String postalAddress) {
        String target = "";
        // The point (0,0) counts as no location and falls back to postalAddress. Any other point
        // is sent as "lat,lng".
        if (address != null && (address.latitude != 0 || address.longitude != 0)) {
            target = address.latitude + "," + address.longitude;
        } else {
            target = (postalAddress == null) ? "" : Uri.encode(postalAddress);
        }

        String url = "http://maps.google.com/maps?daddr=" + target;
        viewUrl(context, url);
    }

    /**
     * Dial number
     *
     * @param context The caller's context
     * @param phoneNumber The number to dial
     * @param chooserText Text to show
     */
    public static void dialNumber(Context context, String phoneNumber, String chooserText) {
        startDialer(context, chooserText, Uri.parse("tel:" + phoneNumber));
    }

    /**
     * Start dialer activity
     *
     * @param context The caller's context
     * @param title Title for the picker to use
     * @param uri Uri for the call
     */
    public static void startDialer(Context context, String title, Uri uri) {
        Intent dial = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(Intent.createChooser(dial, title));
    }

    /**
     * View the specified url in whatever app is configured to view the protocol.
     *
     * @param context Context to use
     * @param url Url to open
     */
    public static void viewUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Send an email.
     *
     * @param context Context to use
     * @param to List of emails to send to
     * @param subject Subject of the email
     * @param text Text of the email
     * @param attachment the attachment (may be null if no attachment is needed)
     * @param title Title for the email picker
     */
    public static void sendEmail(Context context, String[] to, String subject, String text,
            File attachment, String title) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // HTML is assumed only when both the opening and the closing html tags appear. The text is
        // then converted with Html.fromHtml before sending.
        if (text != null && text.contains("<html>") && text.contains("</html>")) {
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
        } else {
            emailIntent.setType("plain/text");
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        }

        if (attachment != null) {
            // The attachment goes through getFileUri, so the read grant below covers FileProvider
            // uris.
            emailIntent.putExtra(Intent.EXTRA_STREAM, AppUtil.getFileUri(context, attachment));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        context.startActivity(Intent.createChooser(emailIntent,
                TextUtils.isEmpty(title) ? context.getString(R.string.email) : title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Returns common use debug information.
     *
     * @param context Context to use
     */
    public static String getDebugInfo(Context context) {
        Product product = Product.getInstance();
        PushManager pushManager = product.getComponent(PushManager.class);
        String pushKey = pushManager.getRegistration().getPushId();
        DeviceInfo snapshot
                = product.getComponent(AppInfoProvider.class).getSnapshot();
        SyncSnapshot syncSnapshot
                = product.getComponent(SyncManager.class).getState();

        // The block starts with three newlines and a "---" line, so it stands apart from any text
        // before it. EB is -1 when the sync manager has no snapshot yet.
        return "\n\n\n---"
                + "\nBrand: " + snapshot.getBrand()
                + "\nDevice: " + snapshot.getDevice()
                + "\nModel: " + snapshot.getModel()
                + "\nAndroid Version: " + snapshot.getAndroidVersion()
                + "\nEventbase product version: " + snapshot.getProductVersion()
                + "\nApplication version: " + snapshot.getAppVersion()
                + "\nApp code: " + snapshot.getAppCode()
                + "\nEvent code: " + snapshot.getEventCode()
                + "\nSchedule: "
                + (Settings.getBoolean("is_live_api", true) ? "live" : "dev")
                + "\nSchedule version: " + snapshot.getScheduleVersion()
                + "\nPush ID: " + (TextUtils.isEmpty(pushKey) ? "Not set" : pushKey)
                + "\nUnsynced Sessions: " + SyncDataUtil.getUnsyncedSessionCount()
                + "\nUnsynced External Sessions: " + SyncDataUtil.getUnsyncedExternalSessionCount()
                + "\nFavs Version: " + Preferences.getInstance().getString("PREF_FAVORITES_SYNC_VERSION", "")
                + "\nFavs TimeStamp: " + Preferences.getInstance().getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", "")
                + "\nEB: " + ((syncSnapshot == null) ? String.valueOf(-1L) : syncSnapshot.getUserId())
                + "\nBeacon Opt-in: "
                    + Product.getInstance().getComponent(BeaconService.class).getPreferences().getOptInStatus();
    }

    /**
     * Send email based on mailto information.
     *
     * @param context Context to use
     * @param mailToUrl Mailto url
     */
    public static void openMailto(Context context, String mailToUrl) {
        // Anything that is not a "mailto:" url is ignored silently, as is a null context.
        if (context == null || TextUtils.isEmpty(mailToUrl)
                || !mailToUrl.startsWith("mailto:")) {
            return;
        }

        MailTo mailTo = MailTo.parse(mailToUrl);
        AppUtil.sendEmail(context, new String[]{mailTo.getTo()},
                mailTo.getSubject(),
                mailTo.getBody(),
                null,
                null);
    }

    /**
     * Open SMS app with given parameters
     * @param context The caller's context
     * @param phoneNumber phone number
     * @param body SMS alert body
     */
    public static void sendSms(Context context, String phoneNumber, String body) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));

        intent.putExtra("sms_body", body);

        // The address extra is only set when a number is given, so the SMS app can still open
        // without a recipient.
        if (phoneNumber != null) {
            intent.putExtra("address", phoneNumber);
        }

        context.startActivity(Intent.createChooser(intent, "Send SMS"));
    }

    /**
     * Opens our play store listing.
     *
     * @param activity Activity to use
     * @param chooserTitle Title of the chooser
     */
    public static void openAppInMarket(Activity activity, String chooserTitle) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), chooserTitle));
    }

    /**
     * Open the market page of the given package.
     *
     * @param context Context to use
     * @param url Package name to show
     */
    public static void openMarketPage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));

        // If started from a non-activity context we need to make sure a task
        // is created.
        if(!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Parse url params and return them in a bundle.
     *
     * @param url Url with params
     * @return Bundle with params
     */
    public static Bundle parseUrlParams(String url) {
        String separator = "?";

        // Hack for returning the params also when separated by # instead of ?
        String newUrl = url.replace("#", separator);

        URL u;
        try {
            u = new URL(newUrl);

            String query = u.getQuery();

            return parseQueryParams(query);
        } catch (MalformedURLException e) {
            // parsing failed, return empty bundle.
            return new Bundle();
        }
    }

    /**
     * Parse the given query into a bundle.
     *
     * @param query Query to parse
     * @return Bundle with query params
     */
    public static Bundle parseQueryParams(String query) {
        final Bundle params = new Bundle();

        if (query != null) {
            String array[] = query.split("&");

            for (String parameter : array) {
                // Each parameter is split on "=" and both sides are URL-decoded. A key that
                // appears again overwrites the earlier value in the bundle.
                String v[] = parameter.split("=");
                params.putString(URLDecoder.decode(v[0]), (v.length > 1) ? URLDecoder.decode(v[1]) : "");
            }
        }

        return params;
    }

    @Deprecated
    public static Class<?> getConfiguredClass(String settingsKey, Class defaultClass) {
        final String className = Settings.getString(settingsKey);
        if(!TextUtils.isEmpty(className)) {
            // A non-empty setting whose class cannot be loaded gives null, not defaultClass. The
            // default is used only when the setting is empty.
            return loadClassByName(className);
        }

        // Default to provided class
        return defaultClass;
    }

    @Deprecated
    public static Class<?> loadClassByName(String className) {
        if(TextUtils.isEmpty(className)) {
            return null;
        }

        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.error("UTIL", "Class " + className + " not found");
        }

        return clazz;
    }

    /**
     * Show the keyboard at the given view
     *
     * @param context Context to use
     * @param view The view in focus
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hide keyboard based on the view of a fragment.
     *
     * @param f The fragment
     */
    public static void hideKeyboardForFragment(androidx.fragment.app.Fragment f) {
        hideKeyboard(f.getActivity(), f.getView());
    }

    /**
     * Hides keyboard for given view in a specific context
     *
     * @param activity Context to use
     * @param view The view in focus
     */
    public static void hideKeyboard(Activity activity, View view) {
        // The view must be non-null, since its window token is read directly.
        hideKeyboardFromWindow(activity, view.getWindowToken());
    }

    /**
     * Hide keyboard from the given window token
     *
     * @param activity Context to use
     * @param windowToken The window token to hide
     */
    public static void hideKeyboardFromWindow(Activity activity, IBinder windowToken) {
        if(activity == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Switch to the given class.
     *
     * @param from The context to use
     * @param targetActivity The activity to switch to
     */
    public static void switchActivity(Activity from, Class targetActivity) {
        // Switch activity
        Intent navIntent = new Intent(from, targetActivity);

        // Propagate the data uri and extras.
        navIntent.setData(from.getIntent().getData());
        // The data uri is always copied, even when null, but extras only when there are any.
        final Bundle extras = from.getIntent().getExtras();
        if (extras != null) {
            navIntent.putExtras(extras);
        }

        // finish() is called before startActivity. The activity only finishes after the current
        // call returns, so it can still start the new one.
        from.finish();
        from.startActivity(navIntent);
    }

    /**
     * Checks whatever we are on main thread
     *
     * @return True if main thread
     */
    public static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Runs the task on the UI thread of the fragment's activity while the fragment
     * is still added and not being removed.
     */
    public static boolean runIfFragmentActive(final androidx.fragment.app.Fragment fragment, final Runnable runnable) {
        // The task is refused up front when the fragment is null or fails these state checks. The
        // return value reports only whether the task was posted, not whether it ran.
        if ((fragment == null) || fragment.isDetached() || !fragment.isAdded()) {
            Logger.debug("UTIL", "runOnUiThread:cannot run task!");
            return false;
        }

        return runOnUiThread(fragment.getActivity(), new Runnable() {
            @Override
            public void run() {
                // The state is checked again when the task runs. Posting to the UI thread can
                // delay it, and the fragment may have changed state in between. When this check
                // fails the runnable is silently dropped.
                if (!fragment.isDetached() && fragment.isAdded()) {
                    runnable.run();
                }
            }
        });
    }

    @Deprecated
    public static boolean runOnUiThread(Activity activity, Runnable runnable) {
        if ((activity == null) || activity.isFinishing()) {
            return false;
        }

        // This returns true even when the runnable was only queued. False means only that the
        // activity was null or finishing.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
        return true;
    }

    /**
     * To run code on main thread
     *
     * @param runnable runnable to run
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs immediately, before anything already queued. From
        // other threads it is posted to the main looper and runs later.
        if(isOnMainThread()) {
            runnable.run();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    /**
     * Is the given package installed
     *
     * @param context The context to use
     * @param packageName Name of the package
     * @return If it is installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 only checks that the package exists; a missing package gives false through
            // the exception.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    /**
     * Is Google Maps installed.
     *
     * @param context The context to use
     * @return If it is installed
     */
    public static boolean isGoogleMapsInstalled(Context context) {
        return isPackageInstalled(context, "com.google.android.apps.maps");
    }

    /**
     * Checks whether the device supports OpenGL ES 2 or higher.
     *
     * @param context Context to use
     *
     * @return true if OpenGL ES 2 or higher is supported
     */
    public static boolean supportsOpenGlEs2(Context context) {
        return getOpenGlEsVersion(context) >= 2;
    }

    /**
     * Is google play services installed and available.
     *
     * @return true if it is installed and available
     */
    public static boolean isPlayServicesAvailable(Context context) {
        com.google.android.gms.common.GoogleApiAvailability availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(context);

        // Only a result code of 0 counts as available; every other code gives false.
        return resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    /**
     * True when the screen is 600dp wide or more and tablet layouts are enabled
     *
     * @return true if we are on tablet
     */
    public static boolean isTablet() {
        // Both the sw600 resource flag and the tablet-layout setting must be true. A wide screen
        // alone is not enough.
        return Controller.getAppContext().getResources().getBoolean(R.bool.screen_sw600)
                && AppSettings.isTabletLayoutEnabled();
    }

    /**
     * Tests whether single pane activity should display the master pane instead of the slave pane
     * @see #isDualPaneActive(Activity)
     *
     * @param activity The container activity or null
     * @return true if single pane display and showing the master pane
     */
    public static boolean isTabletMasterPane(Activity activity, LayoutMode layoutMode) {
        // This is true on a tablet whenever isMasterPaneVisible is false, including on phones'
        // dual-pane layouts being inactive.
        return !isMasterPaneVisible(activity, layoutMode) && AppUtil.isTablet();
    }

    /**
     * Test if display is landscape or not.
     *
     * @return True if landscape and false otherwise
     */
    public static boolean isLandscape() {
        return Controller.getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether a single pane display is showing the master pane in landscape
     *
     * @param activity The container activity or null
     * @return True if single pane display and landscape
     */
    public static boolean isLandscapeMasterPane(Activity activity, LayoutMode layoutMode) {
        // Like isTabletMasterPane, but it tests landscape instead of tablet size.
        return !isMasterPaneVisible(activity, layoutMode) && isLandscape();
    }

    /**
     * Determine whether the master pane is visible.
     *
     * @param activity activity to use
     * @param layoutMode layout mode to test
     * @return whether we are set up in both layouts, and not in slave mode.
     */
    public static boolean isMasterPaneVisible(Activity activity, LayoutMode layoutMode) {
        // This is true only when the slave pane is actually on screen and the mode is not SLAVE.
        return isSlavePaneShown(activity) && !LayoutMode.SLAVE.equals(layoutMode);
    }

    /**
     * @return true if tablet and in landscape mode
     */
    public static boolean isTabletLandscape() {
        return isTablet() && isLandscape();
    }

    /**
     * Whether the given activity should use two panes
     *
     * @param activity the activity that might use two panes
     * @return true if dual pane mode should be used
     */
    public static boolean isDualPaneActive(Activity activity) {
        // A null activity gives false before any resource lookup.
        return (activity != null)
                && activity.getResources().getBoolean(R.bool.dual_pane)
                && (activity.findViewById(R.id.frame_slave) != null)
                && AppUtil.isTablet();
    }

    /**
     * Determines whether the slave pane of a dual pane activity is shown
     *
     * @param activity the activity maybe using two panes
     * @return true if dual pane mode is used and the slave pane is shown
     */
    public static boolean isSlavePaneShown(Activity activity) {
        // isDualPaneActive already requires frame_slave to exist, so findViewById here does not
        // return null.
        return  (activity != null)
                && isDualPaneActive(activity)
                && activity.findViewById(R.id.frame_slave).isShown();
    }

    /**
     * Get the OpenGL ES version supported by the device.
     *
     * @param context Context to use
     *
     * @return Major version, 1 if not found
     */
    private static int getOpenGlEsVersion(Context context) {
        // Only the first feature entry with a null name is looked at. It decides the result
        // whether or not it defines a GL ES version. With no such entry, or no features at all,
        // the result is 1.
        FeatureInfo[] infos = context.getPackageManager().getSystemAvailableFeatures();
        if (infos != null && infos.length > 0) {
            for (FeatureInfo info : infos) {
                if (info.name == null) {
                    if (info.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                        // A feature without a name that defines reqGlEsVersion
                        // is the glEsVersion entry.
                        return extractGlEsMajor(info.reqGlEsVersion);
                    } else {
                        return 1;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Extracts the major version of glEsVersion.
     *
     * @param value Value to extract
     *
     * @return Major version of opengl es
     */
    private static int extractGlEsMajor(int value) {
        final int MAJOR_MASK = 0xffff0000;
        // The major version is in the upper 16 bits. For example, 0x00030002 masks to 0x00030000
        // and shifts down to 3.
        return (value & MAJOR_MASK) >> 16;
    }

    /**
     * Get the currently showing fragment dialog (or null if not found..)
     * @param c The container fragment
     * @return dialog
     */
    public static Dialog getFragmentDialog(androidx.fragment.app.Fragment c) {
        if (c == null) {
            return null;
        }

        if ((c instanceof BaseNavigationFragment) && ((BaseNavigationFragment) c).isShownAsDialog()) {
            // The first fragment in the chain that reports a shown dialog wins. Reaching the top
            // without one yields null.
            return ((BaseNavigationFragment) c).getDialog();
        }
        // Walk up to the parent fragment
        return getFragmentDialog(c.getParentFragment());
    }

    /**
     * Parses a string list stored in db as a json array.
     *
     * @param strList The string representation of json array
     */
    @SuppressWarnings("unchecked")
    public static List<String> parseStringList(String strList) {
        if (TextUtils.isEmpty(strList)) {
            return Collections.emptyList();
        }

        try {
            // Malformed JSON is logged and turned into an empty list, the same result as empty
            // input.
            return AppUtil.jsonToStringList(new JSONArray(strList));
        } catch (JSONException exception) {
            Logger.error("Util", "jsonArrayToStringList", exception);
        }

        return Collections.emptyList();
    }

    /**
     * Turns JSONArray into a list of strings.
     *
     * @param arr The JSONArray
     *
     * @return The items in the array as strings
     */
    public static ArrayList<String> jsonToStringList(JSONArray arr) throws JSONException {
        ArrayList<String> row = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            row.add(arr.getString(i));
        }
        return row;
    }

    /**
     * Parses an integer list stored in db as a json array.
     *
     * @param intList The integer representation of json array
     */
    public static List<Integer> parseIntegerList(String intList) {
        if (TextUtils.isEmpty(intList)) {
            return Collections.emptyList();
        }

        try {
            return AppUtil.jsonToIntegerList(new JSONArray(intList));
        } catch (JSONException exception) {
            Logger.error("Util", "jsonArrayToIntegerList", exception);
        }

        return Collections.emptyList();
    }

    /**
     * Turns JSONArray into a list of integer.
     *
     * @param arr The JSONArray
     *
     * @return The items in the array as integer
     */
    public static ArrayList<Integer> jsonToIntegerList(JSONArray arr) {
        ArrayList<Integer> row = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            // optInt turns elements that are not numbers into 0 instead of failing, so the list
            // always has the array's length.
            row.add(arr.optInt(i));
        }
        return row;
    }

    /**
     * Find all the items in the one set that exist in the other.
     *
     * @param one One of the sets.
     * @param other Other of the sets.
     * @return The items that exists in both sets.
     */
    public static <T> Set<T> intersect(Set<T> one, Set<T> other) {
        Set<T> common = new HashSet<>();

        // The result is a new HashSet and neither input is modified. The loop runs over one, so
        // passing the smaller set first costs less.
        for (T item : one) {
            if (other.contains(item)) {
                common.add(item);
            }
        }

        return common;
    }

    /**
     * Converts a list of longs to a list of strings
     *
     * @param longs list of longs
     * @return list of strings
     */
    public static String[] longsToStrings(long[] longs) {
        String[] strings = new String[longs.length];
        for (int i = 0; i < longs.length; i++) {
            strings[i] = Long.toString(longs[i]);
        }
        return strings;
    }

    /**
     * Converts a json map to normal map with string values.
     *
     * @param json Json object
     * @return The map
     */
    public static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<>(json.length());

        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Every value is stored as its optString text, so nested objects and arrays end up as
            // their JSON text.
            map.put(key, json.optString(key));
        }

        return map;
    }

    /**
     * Converts a map to a json map.
     *
     * @param map Map to convert
     * @return json map
     */
    public static JSONObject mapToJson(Map<String, Object> map) {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                // A failing entry is skipped and the others are still added. With org.json, a null
                // value removes the key instead of storing it.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException ex) {
                // may happen when map contains unsupported values, skip and continue
            }
        }

        return json;
    }

    /**
     * Gets the screen size in pixels.
     *
     * @param context Context to use for getting screen size.
     *
     * @return Pair with x as width and y as height.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        return new Pair<>(width, height);
    }

    /**
     * Get the market fragment to show (or null if should not be shown)
     *
     * @return fragment to show (if any)
     */
    public static androidx.fragment.app.DialogFragment getMarketFragment() {
        // Once "market_opened" is true the rate dialog is never offered again, so callers must
        // handle null.
        return Preferences.getInstance().getBoolean("market_opened", false) ? null : new RateAppDialogFragment();
    }

    /**
     * Joins attendees with "and"
     * @param attendees list of attendees
     * @return joined attendee string
     */
    public static String joinWithAnd(List<Attendee2> attendees) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attendees.size(); i++) {
            Attendee2 attendee = attendees.get(i);
            // Only the last of two or more names gets the localized "and" with spaces. The others
            // are joined by a bare comma, for example "A,B and C". One name gives "A" and an empty
            // list gives "".
            if (i != 0 && i == attendees.size() - 1) {
                sb.append(" ");
                sb.append(Controller.getAppContext().getString(R.string.and));
                sb.append(" ");
            } else if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(attendee.getDisplayName());
        }
        return sb.toString();
    }

    /**
     * Simple helper class to handle a link opening
     */
    public static class LinkOpener {
        private Context context;
        private androidx.fragment.app.FragmentActivity activity;
        private String url;
        private String pageId;
        private boolean hideNavigation;
        private boolean hideMenu;
        private boolean hideHeader;

        private boolean openInApp = true;
        private boolean forceInternal;
        private boolean confirmExternal;
        private boolean showAsDialog;
        private String defaultTitle;

        @Deprecated
        public static LinkOpener createForContext(Context context, String url) {
            LinkOpener linkOpener = new LinkOpener();
            // The activity stays null here, so open() treats these links like context-only ones
            // and never uses the pdf or dialog paths.
            linkOpener.context = context;
            linkOpener.url = url;
            return linkOpener;
        }

        public static LinkOpener createForActivity(androidx.fragment.app.FragmentActivity activity, String url) {
            LinkOpener linkOpener = new LinkOpener();
            // The stored context is the application context, not the activity. Only the branches
            // that need a fragment manager, a dialog or the pdf download use the activity field.
            linkOpener.context = activity.getApplicationContext();
            linkOpener.activity = activity;
            linkOpener.url = url;
            return linkOpener;
        }

        public static LinkOpener createForPage(androidx.fragment.app.FragmentActivity activity, String pageId) {
            LinkOpener linkOpener = new LinkOpener();
            linkOpener.context = activity.getApplicationContext();
            linkOpener.activity = activity;
            linkOpener.pageId = pageId;
            return linkOpener;
        }

        /**
         * Open links externally, optionally after confirmation.
         *
         * @param show If true a confirmation dialog is shown before opening the link externally
         */
        public LinkOpener setConfirmExternal(boolean show) {
            // Any call sets forceInternal, even with show false. From then on, every url outside
            // mailto and the app scheme goes to AppUtil.openUrl, i.e. out of the app. The show
            // flag only decides whether a confirmation dialog comes first.
            forceInternal = true;
            confirmExternal = show;
            return this;
        }

        public LinkOpener withHiddenNavigation() {
            hideNavigation = true;
            return this;
        }

        public LinkOpener setHideMenu(boolean hide) {
            hideMenu = hide;
            return this;
        }

        public LinkOpener withHiddenHeader() {
            hideHeader = true;
            return this;
        }

        public LinkOpener asDialog() {
            showAsDialog = true;
            return this;
        }

        public LinkOpener setDefaultTitle(String title) {
            defaultTitle = title;
            return this;
        }

        /**
         * Routing follows a fixed order. An empty url opens the configured web page, which is how
         * createForPage links reach their pageId. Otherwise the url goes to, in turn: mailto, the
         * app's own scheme, an external browser, and then the in-app choices that need an
         * activity. With neither an activity nor a context, nothing happens.
         */
        public void open() {
            if (TextUtils.isEmpty(url)) {
                openWebPage();
                return;
            }

            final String scheme = context.getString(R.string.app_url_scheme);

            // This must run before the scheme test below, so a relative path such as "/web" is
            // routed as an in-app link. If it ran afterwards, the path would fall through to the
            // browser or web branches.
            if(url.startsWith("/")) {
                // Prefix relative paths with the app's URL scheme
                url = scheme + "://" + url;
            }

            // The first matching branch wins. Spotify links and multi-event mode also go out of
            // the app through openUrl, and so does any url once setConfirmExternal was called. The
            // .pdf and dialog handling only apply when the opener was built with an activity, so
            // createForContext never reaches them.
            if (url.startsWith("mailto:")) {
                // Open email app.
                AppUtil.openMailto(context, url);
            } else if (!TextUtils.isEmpty(scheme) && url.startsWith(scheme)) {
                // Use scheme urls from within the app
                URI uri = URI.create(url);
                Nav nav = new Nav(uri);
                // Use the default title when the link has none
                if(defaultTitle != null && TextUtils.isEmpty(nav.getDisplayTitle())) {
                    nav.setTitle(defaultTitle);
                }
                ReplaceInfoUtil.post(nav);
            } else if (forceInternal || MultiEventModeManager.isMultiEventMode()
                    || url.contains("/play.spotify.com/") /* always open Spotify links externally*/) {
                if (confirmExternal) {
                    AlertDialog.Builder alert = new AlertDialog.Builder((activity != null) ? activity : context);
                    alert.setTitle(R.string.open_in_browser_title);
                    alert.setMessage(R.string.open_in_browser_question);
                    alert.create();
                    alert.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtil.openUrl(context, url);
                                }
                            });
                    alert.setNegativeButton(R.string.cancel, null);
                    alert.show();
                } else {
                    AppUtil.openUrl(context, url);
                }
            } else if (activity != null) {
                if (url.endsWith(".pdf")) {
                    AppUtil.openPdfFromUrl(url, activity);
                } else if (showAsDialog) {
                    WebDialogFragment frag = new WebDialogFragment();
                    Nav nav = new Nav("/web");
                    configureWebPage(nav);
                    Bundle bundle = new Bundle();
                    BundleUtil.putNav(nav, bundle);
                    frag.setArguments(bundle);
                    frag.setStyle(1, frag.getTheme());
                    frag.show(activity.getSupportFragmentManager(), "dialog");
                } else {
                    openWebPage();
                }
            } else if (context != null) {
                openWebPage();
            }
        }

        private void openWebPage() {
            Nav nav = new Nav("/web");
            configureWebPage(nav);
            ReplaceInfoUtil.post(nav);
        }

        private void configureWebPage(Nav nav) {
            nav.setTargetUrl(url);
            nav.setTitle(defaultTitle);
            nav.setHtml(pageId);
            // openInApp is initialised to true and no setter changes it, so every web page built
            // here gets true for setCanGoBack.
            nav.setCanGoBack(openInApp);
            nav.setHideActionBar(hideNavigation);
            nav.setForceLandscape(hideMenu);
            nav.setDisableLoginCheck(hideHeader);
        }
    }
}
