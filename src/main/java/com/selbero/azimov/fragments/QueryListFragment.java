/*
 * Builds a tag list controller in onCreate when the navigation carries a serial, then only wires
 * it in: the controller's header, empty view and adapter go into the inflated list, it gets the
 * bottom bar, and each lifecycle step and back press is forwarded to it. Without a serial every
 * step is skipped and the inflated layout stays as it is.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.R;
import com.selbero.azimov.entities.Tag;
import com.selbero.azimov.interfaces.ListScreenController;
import com.selbero.azimov.schedule.TagListController;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.view.BottomBarView;

/**
 * A list screen whose content comes from a list controller: for "/tags_list", the attendees who
 * carry the tag given as the navigation's serial, under that tag.
 */
public class QueryListFragment extends BaseFragment {

    /**
     * Null when the navigation has no serial; every use checks for that.
     */
    private ListScreenController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Nav nav = getNavigation();
        if (nav != null && nav.getSerial() != null) {
            controller = new TagListController(LoaderManager.getInstance(this), new Tag(nav.getSerial()), this);
            controller.onCreate(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_bar_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (controller == null) {
            return;
        }
        ListView listView = (ListView) view.findViewById(android.R.id.list);

        LinearLayout header = new LinearLayout(view.getContext());
        header.setOrientation(LinearLayout.VERTICAL);
        controller.createHeader(header);
        // Added before setAdapter, as ListView on older platforms requires; the false makes the
        // header not selectable, so taps on it do not count as list items.
        listView.addHeaderView(header, null, false);

        // An empty view is added beside the list in the same parent, since setEmptyView only
        // toggles its visibility and does not put it into the layout.
        View emptyView = controller.getEmptyView();
        if (emptyView != null) {
            ((ViewGroup) listView.getParent()).addView(emptyView);
            listView.setEmptyView(emptyView);
        }
        listView.setAdapter(controller.getAdapter());

        BottomBarView bar = (BottomBarView) view.findViewById(R.id.bbv_bottom_bar);
        // Hidden first, leaving any showing of the bar to the controller.
        bar.setVisibility(View.GONE);
        controller.setupBottomBar(bar);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (controller != null) {
            controller.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onResume();
        }
    }

    @Override
    public void onPause() {
        // Teardown goes to the controller before the fragment's own, the reverse of the order in
        // onStart and onResume.
        if (controller != null) {
            controller.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (controller != null) {
            controller.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (controller != null) {
            controller.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean handleBackPress() {
        // The controller gets the first chance to consume back; only when it returns false does
        // the base handling run.
        return (controller != null && controller.onBackPressed()) || super.handleBackPress();
    }
}
