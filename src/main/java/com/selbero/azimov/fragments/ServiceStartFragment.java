/*
 * A fragment with no view content of its own that logs the current attendee out through the
 * attendee API as soon as it is created.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.services.AttendeeApi;

public class ServiceStartFragment extends androidx.fragment.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // logout our attendee
        AttendeeApi.getInstance().logout(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
