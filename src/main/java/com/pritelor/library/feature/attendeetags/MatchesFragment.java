package com.pritelor.library.feature.attendeetags;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritelor.core.product.Product;
import com.pritelor.library.feature.recommendations.screen.FeatureComponent;
import com.selbero.azimov.interfaces.MatchesAdapter;
import com.selbero.azimov.fragments.MatchesListFragment;
import com.selbero.azimov.model.LayoutMode;

/**
 * A fragment that shows the recommendations and allows to set tags for
 * those recommendations
 */
public class MatchesFragment extends MatchesListFragment  {

    /**
     * Instance of the component that we want to track per feature
     */
    private FeatureComponent component;

    /**
     * component must be set before any createAdapter call, which dereferences it, so it is
     * assigned before the super call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // obtain the feature component
        component = Product.getInstance().getScreen(FeatureComponent.class);
        // init
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MatchesAdapter createAdapter() {
        return component.createAdapter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the banner
        listView.setBannerScreen(
                getNavigation().getPlacement()
        );

        listView.startAds();
    }

    /**
     * An empty RelativeLayout still gives the adapter and the list a header view.
     */
    @Override
    protected void setupHeader(View parent) {
        // empty header
        RelativeLayout header = new RelativeLayout(getActivity());

        // assign to the view
        adapter.attachView(header);

        // add the header to the list view
        this.listView.addHeader(header);
    }

    @Override
    public void onResume() {
        // The cast requires the adapter from createAdapter to implement AttendeeTagsContract.
        super.onResume();
        // update the list
        ((AttendeeTagsContract) adapter).refresh();
    }

    @Override
    public void setPanelMode(LayoutMode panelMode) {
        super.setPanelMode(panelMode);
        // reattach the refreshed adapter
        if (adapter != null) {
            // The adapter is detached before the refresh and attached again afterwards, so the
            // list is rebuilt from the refreshed data.
            listView.setAdapter(null);
            ((AttendeeTagsContract)adapter).refresh();
            listView.setAdapter(adapter.getAdapter());
        }
    }
}
