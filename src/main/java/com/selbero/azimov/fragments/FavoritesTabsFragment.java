/*
 * Hosts the favorites tabs: a ViewPager fed by TabsPagerAdapter, which shows only the FavConfig
 * tabs matching the navigation's object types, under a tab strip and above a bottom bar. The bar's
 * buttons for sync, logout, exporting favorites and exporting notes depend on the style of the tab
 * in view, and updateBottomBar rebuilds them on page changes and on Otto events for login sync,
 * logout and successful favorite sync. setupPager must run before any bar update because
 * updateBottomBar reads the pager's adapter. Syncing with the remote services starts on view
 * creation when the attendee is logged in and syncOnOpen is set, and from the sync button.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppSettings;
import com.pritelor.core.export.FavoritesExporter;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.format.RelativeTimeFormatter;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.model2.json.FavConfig;
import com.selbero.azimov.model2.json.TabConfig;
import com.selbero.azimov.model2.notes.NotesExporter;
import com.selbero.azimov.model2.ThemeManager.ThemeFloatBuilder;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSync;
import com.selbero.azimov.services.RemoteDataSync;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FavoritesTabsFragment extends BaseFragment {

    /**
     * Read once when the fragment is constructed; when it is null the pager is never set up.
     */
    private final FavConfig tabRepository = FavConfig.getInstance();
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    boolean needsRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTracking();
    }

    @Override
    public LayoutMode getPanelMode() {
        return LayoutMode.MASTER;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        if (tabRepository != null) {
            setupPager();
            AttendeeApi services = AttendeeApi.getInstance();

            // Sync on open needs both an attendee login and the syncOnOpen setting.
            if (services.isLoggedIn() && AppSettings.syncOnOpen()) {
                refreshServices();
            }
        }
    }

    /**
     * Starts favorite sync, note sync and a remote data sync one after another, without waiting
     * for any of them.
     */
    private void refreshServices() {
        Product.getInstance().getFavoriteSyncApi().sync(null);
        Product.getInstance().getNoteSync().sync();
        new RemoteDataSync().sync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabstrip_pager, container, false);
    }

    /**
     * Rebuilding after the login sync lets the sync and logout buttons appear.
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
        updateBottomBar();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogout(AttendeeApi.LogoutCompletedEvent event) {
        updateBottomBar();
    }

    /**
     * A failed favorite sync leaves the bar untouched, so the old last-synced text stays.
     */
    @com.squareup.otto.Subscribe
    public void onFavoriteSyncFinished(FavoriteSync.SyncFinishedEvent event) {
        if (event.isSuccessful()) {
            updateBottomBar();
        }
    }

    /**
     * Checks the FavoriteSync account; the logout and sync buttons also check the AttendeeApi
     * login separately.
     */
    protected boolean isLoggedIn() {
        return FavoriteSync.getInstance().hasAccount();
    }

    /**
     * Clears the bar, then adds buttons for the current tab: "fav", "meeting" and "friend" tabs
     * get sync, logout and export favorites, "note" tabs get export notes, and any other style
     * leaves the bar empty.
     */
    protected void updateBottomBar() {
        BottomBarView bbv = ViewUtils.findView(getView(), R.id.bbv_bottom_bar);
        if (bbv != null) {
            bbv.clear();
        }

        int index = viewPager.getCurrentItem();
        TabConfig.Tab tab = ((TabsPagerAdapter) viewPager.getAdapter()).getTabItem(index);
        if (TextUtils.equals(tab.getStyle(), "fav") ||
                TextUtils.equals(tab.getStyle(), "meeting") ||
                TextUtils.equals(tab.getStyle(), "friend")) {
            addSyncButton(bbv, tab);
            addLogoutButton(bbv);
            addExportFavesButton(bbv);
        } else if (TextUtils.equals(tab.getStyle(), "note")) {
            addExportNotesButton(bbv);
        }
    }

    private void addExportFavesButton(final BottomBarView bbv) {
        if (!AppSettings.isExportFavoritesEnabled()) return;
        // Removing the tagged item first keeps a rebuilt bar from holding two copies of the
        // button.
        bbv.removeItem("BtnExportFaves");
        bbv.setVisibility(View.VISIBLE);
        String item = getString(R.string.export_all_favorites);

        new BottomBarItem.Builder(item, null)
                .setClickAction(new Runnable() {
                    @Override
                    public void run() {
                        // Collects every tab except "friend" and "note" styles, with names in a
                        // parallel list so dialog index k maps to favorites.get(k).
                        final ArrayList<TabConfig.Tab> favorites = new ArrayList();
                        final ArrayList<String> names = new ArrayList<>();
                        TabsPagerAdapter adapter = (TabsPagerAdapter)viewPager.getAdapter();
                        int jmax = adapter.getCount();
                        for (int j = 0; j < jmax; j++){
                            TabConfig.Tab tab = adapter.getTabItem(j);
                            String type = tab.getStyle();
                            if(type.equals("friend") || type.equals("note")) continue;
                            favorites.add(tab);
                            names.add(tab.getName());
                        }

                        int itemsCount = names.size();
                        // With two or more candidate tabs the user picks which to export; with one
                        // or none, everything collected is exported at once, which may be an empty
                        // list.
                        if (itemsCount > 1){
                            // All boxes start unchecked and the listener updates this array in
                            // place; ticking the first and third of three tabs gives {true, false,
                            // true}, so OK exports tabs 0 and 2.
                            final boolean[] checks = new boolean[itemsCount];

                            for(int i = 0; i < itemsCount; i++){
                                checks[i] = false;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.export_favorites_choose_title).setMultiChoiceItems(names.toArray(new CharSequence[itemsCount]), checks
                                    , new DialogInterface.OnMultiChoiceClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which,
                                                            boolean isChecked) {
                                            checks[which] = isChecked;
                                        }
                                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ArrayList<TabConfig.Tab> faves = new ArrayList<>();
                                    for (int k = 0; k < checks.length; k++){
                                        if (checks[k]) {
                                            faves.add(favorites.get(k));
                                        }
                                    }
                                    // If no box is ticked, the exporter receives an empty list.
                                    FavoritesExporter.export(getContext(), faves);
                                }

                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            });
                            builder.create().show();
                        } else {
                            FavoritesExporter.export(getContext(), favorites);
                        }
                    }
                })
                .setTag("BtnExportFaves")
                .setBar(bbv)
                .build();
    }

    private void addExportNotesButton(BottomBarView bbv) {
        // Notes export is shown unless explicitly hidden, while favorites export above must be
        // explicitly enabled.
        if (AppSettings.isExportNotesHidden()) return;
        bbv.removeItem("BtnExportNotes");
        bbv.setVisibility(View.VISIBLE);
        String item = getString(R.string.export_all_notes);

        new BottomBarItem.Builder(item, null)
                .setClickAction(new Runnable() {
                    @Override
                    public void run() {
                        NotesExporter.export(getActivity());
                    }
                })
                .setTag("BtnExportNotes")
                .setBar(bbv)
                .build();
    }

    private void addLogoutButton(BottomBarView bbv) {
        AttendeeApi services = AttendeeApi.getInstance();

        // Logout needs an attendee login and the logout setting, and below also a FavoriteSync
        // account.
        if (!services.isLoggedIn() || !AppSettings.isLogoutEnabled()) return;

        if (isLoggedIn()) {
            bbv.removeItem("BtnLogout");
            bbv.setVisibility(View.VISIBLE);
            String item = getString(R.string.logout);
            new BottomBarItem.Builder(item, null)
                    .setClickAction(new Runnable() {
                        @Override
                        public void run() {
                            // Logging out is refused with a toast while a favorite sync is
                            // running.
                            if (!FavoriteSync.getInstance().syncing) {
                                AttendeeApi.getInstance().logout(getActivity());
                            } else {
                                MessageFactory.createToast()
                                        .setTextResId(R.string.logout_while_sync)
                                        .show();
                            }
                        }
                    })
                    .setTag("BtnLogout")
                    .setBar(bbv)
                    .build();
        }

    }

    private void addSyncButton(BottomBarView bbv, TabConfig.Tab tab) {
        AttendeeApi services = AttendeeApi.getInstance();
        bbv.removeItem("BtnSync");
        // The bar becomes visible even when the checks below add no sync button.
        bbv.setVisibility(View.VISIBLE);

        // A sync button needs a FavoriteSync account, sync enabled, an attendee login when the
        // setting requires one, and a tab whose style is not "friend".
        if (isLoggedIn() && AppSettings.isSyncEnabled() && (!AppSettings.isSyncRequiresLogin() || services.isLoggedIn()) && !TextUtils.equals(tab.getStyle(), "friend")) {

            if (!FavoriteSync.getInstance().canSync()) {
                return;
            }

            CharSequence item = getString(R.string.sync);
            SpannableStringBuilder ssb = new SpannableStringBuilder(item);

            // The last sync time is kept per SQL table, so each tab can show a different date.
            Date date = FavoriteSync.getInstance().getLastSyncDate(tab.getSqlTable());
            if (date != null) {
                // The absolute pattern yields text such as "March 05 at 3:07 PM" in an English
                // locale.
                String formattedDate = new RelativeTimeFormatter.Builder()
                        .setDateFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.getDefault()))
                        .setCutoffUnit(RelativeTimeFormatter.RelativeTimeUnit.DAYS)
                        .setReferenceTime(date.getTime())
                        .build()
                        .format(System.currentTimeMillis());

                ssb.append("\n");
                ssb.append(getString(R.string.favorites_last_synced, formattedDate));
                // The span starts after the label and the newline, so only the last-synced line is
                // shrunk to 75%: with a four-letter label it covers index 5 to the end.
                ssb.setSpan(new RelativeSizeSpan(0.75f), item.length() + 1, ssb.length(), 33);
            }

            new BottomBarItem.Builder(ssb, null)
                    .setClickAction(new Runnable() {
                        @Override
                        public void run() {
                            // Without a network connection the tap does nothing and shows no
                            // message.
                            if (!NetworkUtils.isConnected()) return;
                            AttendeeApi services = AttendeeApi.getInstance();
                            if (services.isLoggedIn()) {
                                refreshServices();
                            } else {
                                // A logged-out tap asks for login instead of syncing.
                                services.requireLogin(getActivity(),
                                        null);
                            }
                        }
                    })
                    .setTag("BtnSync")
                    .setBar(bbv)
                    .build();
        }
    }

    /**
     * Needs a non-null navigation, since the adapter reads its object types and the start tab
     * comes from it.
     */
    protected void setupPager() {
        Nav nav = getNavigation();

        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), tabRepository, nav));

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBottomBar();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Tab titles are upper-cased only when the theme integer equals 1.
        tabStrip.setAllCaps(ThemeFloatBuilder.of(getAppContext())
                .withResId(R.integer.sliding_tab_favs_textUppercase).getInt() == 1);
        tabStrip.setViewPager(viewPager);
        TabStripStyler.apply(tabStrip);
        needsRefresh = false;
        tabStrip.setShouldExpand(true);

        // The navigation's stored position is the default start tab.
        int tabPos = nav.getSelectedTab();
        String tabName = nav.getTab();
        int n = tabRepository.indexOfTab(tabName);
        // A named tab found in the list overrides the stored position with its filtered position.
        // The name is then cleared on the navigation.
        if (n >= 0) {
            TabsPagerAdapter adapter = (TabsPagerAdapter) viewPager.getAdapter();
            for (int j = 0; j < adapter.getCount(); j++) {
                // Matches by name because the full-list index and the filtered pager index differ
                // when types exclude tabs: with tabs A, B, C and A filtered out, C is index 2 in
                // FavConfig but page 1 here.
                if (TextUtils.equals(adapter.getTabItem(j).getName(), tabRepository.getTab(n).getName())) {
                    tabPos = j;
                    break;
                }
            }
            nav.setTab("");
        }

        // A negative position falls back to the first tab.
        if (tabPos < 0) tabPos=0;
        viewPager.setCurrentItem(tabPos);
        updateBottomBar();
    }


    /**
     * Event-table tabs and unknown tables both get the list fragment created by Product.
     */
    public static Fragment getFavoritesFragment(){
        return Product.getInstance().createItemListFragment();
    }

    /**
     * Pages are the FavConfig tabs filtered by the navigation's object types; every position here,
     * for title, count and item, is a filtered position.
     */
    public static class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        String[] types;// filter
        Nav profile;

        private FavConfig tabRepository;

        public TabsPagerAdapter(FragmentManager fm, FavConfig tabRepository, Nav profile) {
            super(fm);
            this.tabRepository = tabRepository;
            this.types = profile.getObjTypes();
            this.profile = profile;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabRepository.getFilteredTabName(position, types);
        }

        @Override
        public int getCount() {
            return tabRepository.countMatchingTabs(types);
        }

        public TabConfig.Tab getTabItem(int position) {
            return tabRepository.getFilteredTab(position, types);
        }

        @Override
        public Fragment getItem(int position) {
            // The "meeting" style or a type list containing "m" wins first, then the "friend" and
            // "note" styles, then the SQL table name compared case-insensitively, with unknown
            // tables falling back to the favorites list fragment.
            TabConfig.Tab tab = tabRepository.getFilteredTab(position, types);
            String table = tab.getSqlTable();
            List type = Arrays.asList(tab.getTypes());
            Fragment fragment;
            if (tab.getStyle().equals("meeting") || type.contains("m")) {
                fragment = new AgendaFragment();
            } else {
                if(tab.getStyle().equals("friend")) {
                    fragment = new FriendsFragment();
                } else if(tab.getStyle().equals("note")) {
                    fragment = new NotesFragment();
                } else if (table.equalsIgnoreCase("event")) {
                    fragment = getFavoritesFragment();
                } else if (table.equalsIgnoreCase("venue")) {

                    fragment = new TypeListFragment();

                } else if (table.equalsIgnoreCase("event_type")) {

                    fragment = new FilteredListFragment();

                } else if (table.equalsIgnoreCase("attendee")) {
                    fragment = new AttendeeListFragment();
                } else {
                    fragment = getFavoritesFragment();
                }
            }

            // Every page gets the same set of arguments; AttendeeListFragment, for example, reads
            // "type" from here to filter its loader.
            Bundle args = new Bundle();
            String[] typeV = tab.getTypes();
            int degree = tab.getMaxDegree();
            boolean forceLogin = tab.isForceLogin();
            String emptyTitle = tab.getEmptyViewTitle();
            String emptySubtitle = tab.getEmptyViewSubtitle();

            args.putStringArray("type", typeV);
            args.putInt("max_degree", degree);
            args.putBoolean("force_login", forceLogin);
            args.putParcelable("navigation", profile.toUri());
            args.putString("empty_view_title", emptyTitle);
            args.putString("empty_view_subtitle", emptySubtitle);
            fragment.setArguments(args);

            return fragment;
        }

    }

    @Override
    public void setPanelMode(LayoutMode panelMode) {
        super.setPanelMode(panelMode);

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            // Passes the new panel mode to each child that implements NavigableScreen, so the
            // pager's pages follow the host.
            for (Fragment fragment : fragments) {

                if (fragment instanceof NavigableScreen) {
                    ((NavigableScreen) fragment).setPanelMode(panelMode);
                }

            }
        }
    }

}
