/*
 * Builds the plain-text description that HockeyApp attaches to a crash report. getDescription
 * gathers the OS release, device maker and model, the package name and version code, the active
 * network type and attendee database state from AttendeeApi. It then appends AppUtil debug info
 * and finally the entries of the DebugLogStore passed to the constructor. DebugLogStore creates
 * this listener with itself, so the report shows that store's map as it stands when the
 * description is built.
 */
package com.pritelor.core.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;

import java.util.Date;
import java.util.UUID;

/**
 * Crash report writer plugin that adds key product information to the crash report header.
 */
public class CrashReportDescriber extends net.hockeyapp.android.CrashManagerListener {

    private Context context;
    private DebugLogStore logBuffer;

    public CrashReportDescriber(Context context, DebugLogStore logBuffer) {
        this.context = context;
        this.logBuffer = logBuffer;
    }

    @Override
    public String getDescription() {
        String androidVersion = Build.VERSION.RELEASE;
        String Model = Build.MODEL;
        String Manufacturer = Build.MANUFACTURER;
        PackageManager pm = context.getPackageManager();
        String appName = "";
        String packName = "";
        try {
            // Flag 0 asks for basic PackageInfo only; if the lookup throws, Package and Version
            // stay as empty strings in the report.
            PackageInfo p = pm.getPackageInfo(context.getPackageName(), 0);
            appName = String.valueOf(p.versionCode);
            packName = p.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean isWiFi = false;
        boolean isMobile = false;
        String infPath = context.getFilesDir().getAbsolutePath();

        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conn.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so both flags stay false;
        // on Wi-Fi, TYPE_WIFI gives WiFi: true and MobileData: false.
        if (activeNetwork != null) {
            isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        String path = infPath + "/"
                + UUID.randomUUID().toString() + ".stacktrace";
        Logger.debug(this,"Writing unhandled exception to: " + path);


        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        boolean attendeeAttached = attendeeApi.isDbAttached();
        boolean attendeeTableExist = AttendeeApi.getInstance().hasColumn(context, "attendees", "attendee");
        long attendeeCount = AttendeeApi.getInstance().getDbSize();

        // The header is a run of "Label: value" lines, then a blank line, the AppUtil debug text,
        // and a "NW Log:" section.
        StringBuilder report = new StringBuilder();
        report.append("Package: " + packName + "\n");
        report.append("Version: " + appName + "\n");
        report.append("Android: " + androidVersion + "\n");
        report.append("Manufacturer: " + Manufacturer + "\n");
        report.append("Model: " + Model + "\n");
        report.append("Date: " + new Date() + "\n");
        report.append("WiFi: " + isWiFi + "\n");
        report.append("MobileData: " + isMobile + "\n");
        report.append("AttendeeDbAttached: " + attendeeAttached + "\n");
        report.append("AttendeeTableExist: " + attendeeTableExist + "\n");
        report.append("AttendeeDbSize: " + attendeeCount + "\n");
        report.append("Silent: Yes" + "\n");
        report.append("\n");
        report.append(AppUtil.getDebugInfo(context));
        report.append("\n\n");
        report.append("NW Log:" + "\n");
        // toDebugString iterates a snapshot, so entries put or removed while the report is built
        // cannot disturb the loop.
        report.append(logBuffer.toDebugString() + "\n");

        return report.toString();
    }
}
