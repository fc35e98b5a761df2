/*
 * Lists the events of one category through PidTable.getNearbyPids, passing the device's last known
 * location from a Google API client with the fused location API. The fine-location permission
 * gates the client: with it the client is built in onViewCreated and connected in onStart, and
 * without it a permission request is made and an indefinite snackbar offers to ask again.
 * onConnected reloads the list so the location is used once it is available, while earlier loads
 * pass a null location. The client is disconnected in onStop, and request code 5 ties the
 * permission request to its result handler.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.R;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.schedule2.ActionEvent;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.util.CursorUtils;

public class LocationEventsFragment extends CategoryEventsFragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient apiClient;
    private PermissionHelper locationPermission;
    private Snackbar snackbar;

    /**
     * Receives ActionEvent posts through the Otto Subscribe annotation; only a NEGATIVE button
     * press reacts, by showing the permission snackbar again so the user can still enable location
     * from it.
     */
    @com.squareup.otto.Subscribe
    public void onPermissionClicked(ActionEvent action) {

        if (action.button == ActionEvent.ButtonType.NEGATIVE) {
            showPermissionSnackbar(true);
        }
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The helper is rebuilt on each view creation and checked at once; with permission the
        // client is only built here, and onStart, which runs after this, connects it.
        locationPermission = new PermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasPermission = locationPermission.hasPermission();
        if (hasPermission) {
            buildApiClient();
            // Dismisses any permission snackbar left over from an earlier refusal.
            showPermissionSnackbar(false);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Show / dismiss a snack bar for the location permission
     *
     * @param show True to show
     */
    public void showPermissionSnackbar(boolean show) {
        // if showing
        if (show) {

            // get the snack-bar
            if (snackbar == null || !snackbar.isShownOrQueued()) {
                // A new snackbar is made when none exists or snackbar.isShownOrQueued() is false; otherwise the
                // existing one is shown again. It is indefinite, so it stays until
                // showPermissionSnackbar(false) dismisses it.
                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                        R.string.error_message_location_required_distance, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.enable, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestLocationPermission();
                            }
                        });
            }

            // show
            snackbar.show();

        } else {
            // hide the snack-bar if not null
            if (snackbar != null) {
                snackbar.dismiss(); // ensure dismiss
                // Clearing the field makes the next show call build a fresh snackbar instead of
                // reusing this one.
                snackbar = null;
            }
        }
    }

    private void requestLocationPermission() {

        String rationale = getString(R.string.error_message_location_required_distance);

        // Request code 5 must match the check in onRequestPermissionsResult, or a grant would not
        // build and connect the client.
        locationPermission.requestPermissionWithFragment(rationale, this, 5);
    }

    /**
     * Build the api client...
     */
    private void buildApiClient() {
        // Each call replaces any earlier client; this fragment receives both the connection
        // callbacks and connection failures.
        apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a single-permission result for fine location with code 5 is handled here; anything
        // else is left to the superclass call above.
        if (requestCode == 5 && permissions.length == 1 &&
                permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // re-build API
                buildApiClient();
                // Connects directly, because onStart may already have run while apiClient was null
                // and so skipped connecting.
                apiClient.connect();
                showPermissionSnackbar(false);
            } else {
                showPermissionSnackbar(true);
            }

        }
    }

    @Override
    public void onStart() {

        // connect
        if (apiClient != null) {
            // apiClient is null until permission is granted, in which case connecting waits for
            // the grant handler.
            apiClient.connect();
        }

        super.onStart();
    }

    @Override
    public void onStop() {

        // disconnect
        if (apiClient != null) {
            apiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    public void showEventList(Context context) {

        // verify attached
        if (isDetached()) {
            return;
        }

        // Stays null when the client is missing or not yet connected, so getNearbyPids then gets
        // no location.
        Location mLastLocation = null;
        if (apiClient != null && apiClient.isConnected()) {


            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        }

        // get the cursor
        Cursor cursor = PidTable.getInstance(context).getNearbyPids(category, mLastLocation);

        // swap in the new data
        CursorUtils.closeCursor(eventAdapter.swapCursor(cursor));

        // update the load state
        if (cursor == null) {
            // A null cursor is shown as waiting for location; onConnected calls this method again
            // once the client connects.
            loadState = LoadState.LOC_WAIT;
            updateStatusIndicator();
        } else if (cursor.getCount() <= 0) {
            loadState = LoadState.EMPTY;
            updateStatusIndicator();
        } else {
            loadState = LoadState.SUCCESS;
            updateStatusIndicator();
        }

    }

    @Override
    public void onConnected(Bundle savedInstanceState) {

        // reload with the current location
        showEventList(getContext());
    }

    @Override
    public void releaseCursors() {
        super.releaseCursors();

        if (eventAdapter != null) {
            CursorUtils.closeCursor(eventAdapter.getCursor());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
