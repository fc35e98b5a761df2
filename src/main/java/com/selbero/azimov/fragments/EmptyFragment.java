/*
 * Shows a placeholder screen. newInstance stores the given text in the fragment's arguments. When
 * that key is present, onViewCreated sets the text as the EmptyView's title and puts the view in
 * state 0.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

public class EmptyFragment extends BaseFragment {

    // keys
    private static final String ARG_EMPTY_TEXT = "ARG_EMPTY_TEXT"; // String



    public static androidx.fragment.app.Fragment newInstance(String emptyText) {

        EmptyFragment fragment = new EmptyFragment();

        // set args
        Bundle args = new Bundle();
        args.putString(ARG_EMPTY_TEXT, emptyText);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments or the key, the layout's EmptyView keeps its defaults. A null text
        // passed to newInstance still stores the key, so a null title reaches the builder.
        if(getArguments() != null && getArguments().containsKey(ARG_EMPTY_TEXT)) {
            EmptyView emptyView = (EmptyView) getView().findViewById(R.id.ev_empty);
            String title = getArguments().getString(ARG_EMPTY_TEXT);
            EmptyView.Builder.forView(emptyView).setTitle(title).build();
            emptyView.setState(0);
        }
    }
}
