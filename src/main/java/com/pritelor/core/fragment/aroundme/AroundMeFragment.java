package com.pritelor.core.fragment.aroundme;

import android.os.Bundle;
import android.view.View;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.EmptyFragment;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * The venues near the beacons in range. The app holds no beacon scanning engine, so no beacon is
 * in range and the screen tells so.
 */
public class AroundMeFragment extends EmptyFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EmptyView emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        EmptyView.Builder.forView(emptyView).setTitle(Strings.beaconInRangeTitle()).build();
        emptyView.setState(0);
    }
}
