package com.selbero.azimov.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Connectivity checks and the network session state.
 */
public class NetworkUtils {

    /**
     * GlobalPreferences key of the last X-Session-Info header received at login.
     */
    private static final String SESSION_INFO_KEY = "X-Session-Info";

    /**
     * @return whether the active network of the application context is connected
     */
    public static boolean isConnected() {
        return isConnected(Controller.getAppContext());
    }

    /**
     * @param context any context, used to reach the ConnectivityManager
     * @return whether the active network is connected
     */
    public static boolean isConnected(final Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    /**
     * @return whether the active network is a connected Wi-Fi network
     */
    public static boolean isWifiConnected(final Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Tells the user that the action needs an internet connection.
     */
    public static void showOfflineMessage() {
        MessageFactory.createToast()
                .setTextResId(R.string.internet_connection_required)
                .show();
    }

    /**
     * Keeps the X-Session-Info header of a login response until the cookies are cleared.
     */
    public static void saveSessionInfo(final String sessionInfo) {
        GlobalPreferences.getInstance().putStringValue(SESSION_INFO_KEY, sessionInfo);
    }

    /**
     * Drops the session: the HTTP cookies, the web view cookies and the saved session info.
     */
    public static void clearCookies() {
        final CookieHandler handler = CookieHandler.getDefault();
        if (handler instanceof CookieManager) {
            ((CookieManager) handler).getCookieStore().removeAll();
        }
        android.webkit.CookieManager.getInstance().removeAllCookies(null);

        GlobalPreferences.getInstance().removeKey(SESSION_INFO_KEY);
    }

    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
