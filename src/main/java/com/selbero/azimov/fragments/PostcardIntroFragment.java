/*
 * Shows the postcard intro overlay and, when its get-started button is pressed, posts a navigation
 * request for /photo_pick through ReplaceInfoUtil; shouldApplyBackground returning true asks
 * NavigationFragment for a background.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

public class PostcardIntroFragment extends NavigationFragment {

    /**
     * Kept in a field so the same listener instance is attached each time onCreateView inflates a
     * new view.
     */
    private View.OnClickListener photoPickListener = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReplaceInfoUtil.post(new Nav("/photo_pick"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_postcard_intro_overlay, container, false);
        ((Button) view.findViewById(R.id.get_started)).setOnClickListener(photoPickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean shouldApplyBackground() {
        return true;
    }


}
