/*
 * Fills a bare ListView with the user's roles from SyncUserPrefs, one plain text row per role,
 * each showing the role's string form.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selbero.azimov.services.SyncUserPrefs;

/**
 * Lists the roles the logged-in user holds at the event.
 */
public class RolesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is filled once when the view is made; roles that change later show only when
        // the view is built again.
        super.onViewCreated(view, savedInstanceState);
        ((ListView) view).setAdapter(new ArrayAdapter<>(view.getContext(),
                android.R.layout.simple_list_item_1, SyncUserPrefs.getUserRoles()));
    }
}
