/*
 * Shows a tabbed pager of notes lists whose tabs come from the notes-tab configuration, with a
 * bottom bar that can hold an export-all-notes action. onCreate builds the tab model, onCreateView
 * inflates the layout, fills the bottom bar and keeps the pager, and onViewCreated attaches the
 * adapter and the tab strip. The adapter reads the tab model, so the model must exist before the
 * view is created, as the fragment lifecycle order ensures. When the attendee is logged in,
 * creating the view also starts a note sync.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.model2.notes.NotesExporter;
import com.selbero.azimov.model2.json.TabConfig;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import org.json.JSONArray;

/**
 * Fragment that displays tabs based off of configuration
 */
public class TabbedPagerFragment extends BaseFragment {

    /**
     * Built once in onCreate; the adapter takes the tab count, tab names and per-tab settings from
     * it.
     */
    private TabConfig tabsModel;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabstrip_pager, null);
        setupBottomBar(view);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        return view;
    }

    protected void setupBottomBar(View rootView) {
        BottomBarView bottomBar = ViewUtils.findView(rootView, R.id.bbv_bottom_bar);
        // The export item is added only when the export-all-notes setting is on; otherwise the bar
        // is left empty after this clear.
        bottomBar.clear();

        if (AppSettings.isExportAllNotesEnabled()) {
            final String text = getString(R.string.export_all_notes);
            new BottomBarItem.Builder(text, null).setClickAction(new Runnable() {
                @Override
                public void run() {
                    NotesExporter.export(getActivity());
                }
            }).setBar(bottomBar)
                    .build();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONArray array = AppSettings.getNotesTabs();
        tabsModel = new TabConfig(array);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager nests the tab fragments inside this fragment, so they follow
        // its lifecycle rather than the activity's.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // bind the pager tab strip
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        TabStripStyler.apply(tabs);
        tabs.setViewPager(viewPager);
        tabs.setShouldExpand(true);

        // Trigger a sync (if possible)
        if (AttendeeApi.getInstance().isLoggedIn()) {
            Product.getInstance().getNoteSync().sync();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsModel.getTabName(position);
        }

        @Override
        public int getCount() {
            return tabsModel.getTabCount();
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position. Each
         * call builds a new NotesFragment and tells it which SQL table and which types to show for
         * that tab.
         */
        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            Bundle args = new Bundle();

            TabConfig.Tab tab = tabsModel.getTab(position);

            args.putString("sql_table", tab.getSqlTable());
            args.putStringArray("type", tab.getTypes());
            androidx.fragment.app.Fragment fragment = new NotesFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
