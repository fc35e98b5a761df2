package com.selbero.azimov;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SyncLoginRequest;
import com.selbero.azimov.stubserver.SampleContent;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * ContentServerFixture with the main screen opened at an in-app link, as a notification tap
 * opens it (Screens); the activities are closed after the test.
 */
public class ScreenFixture extends ContentServerFixture {

    /** Gives the server its sample content and logs in as the sample attendee, as the login screen does. */
    public void login() throws Exception {
        SampleContent.load(server);
        SyncLoginRequest.login(context, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean loggedIn, int responseCode) {
            }

            @Override
            public void onFailure() {
            }
        }, SampleContent.LOGIN, SampleContent.PASSWORD, false);
        await("the login", () -> AttendeeApi.getInstance().isLoggedIn());
    }

    /** The device as a phone with OpenGL ES 2 and the Google Maps app, which the map screens ask for. */
    public static void installGoogleMaps(Context context) {
        ShadowPackageManager packages = Shadows.shadowOf(context.getPackageManager());
        FeatureInfo openGl = new FeatureInfo();
        openGl.reqGlEsVersion = 0x20000;
        packages.addSystemAvailableFeature(openGl);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        packages.installPackage(maps);
    }

    /** Points the sample database's links to the stand-in's files at this test's server. */
    public void serveSampleFiles(String table, String column) {
        Database.getOpenDatabase().getDatabase().execSQL("UPDATE " + table + " SET " + column + " = replace("
                + column + ", 'http://127.0.0.1:8765/', ?)", new Object[]{server.getBaseUrl()});
    }

    public DualPanelActivity open(String link) {
        return Screens.open(link);
    }

    public DualPanelActivity getActivity() {
        return Screens.top();
    }

    /** Waits until the activity on top shows the view with this id. */
    public View awaitView(int id) throws InterruptedException {
        DualPanelActivity activity = Screens.top();
        await("view " + activity.getResources().getResourceEntryName(id), () -> {
            View view = activity.findViewById(id);
            return view != null && view.isShown();
        });
        return activity.findViewById(id);
    }
}
