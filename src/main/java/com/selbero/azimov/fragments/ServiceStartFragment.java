package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.services.AttendeeApi;

public class ServiceStartFragment extends androidx.fragment.app.Fragment {

    @Override
    public void a_(Bundle savedInstanceState) {
        super.a_(savedInstanceState);

        // logout our attendee
        AttendeeApi.getInstance().logout(s());
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
    }
}
