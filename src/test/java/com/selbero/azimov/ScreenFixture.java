package com.selbero.azimov;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SyncLoginRequest;
import com.selbero.azimov.stubserver.SampleContent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * ContentServerFixture with the main screen opened at an in-app link, as a notification tap
 * opens it; the activity is closed after the test.
 */
public class ScreenFixture extends ContentServerFixture {

    private ActivityController<DualPanelActivity> controller;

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

    public DualPanelActivity open(String link) {
        controller = Robolectric.buildActivity(DualPanelActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse(link))).setup();
        return controller.get();
    }

    public DualPanelActivity getActivity() {
        return controller.get();
    }

    /** Waits until the open activity shows the view with this id. */
    public View awaitView(int id) throws InterruptedException {
        DualPanelActivity activity = controller.get();
        await("view " + activity.getResources().getResourceEntryName(id), () -> {
            View view = activity.findViewById(id);
            return view != null && view.isShown();
        });
        return activity.findViewById(id);
    }

    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        super.after();
    }
}
