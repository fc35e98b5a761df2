/*
 * Builds the profile screen: a grid of tiles from the product's tile provider and a bottom bar
 * that holds a logout item when signed in. Otto events for login, logout and profile changes
 * rebuild the bar and reload tiles, badge activation and database events only reload tiles, and
 * message and badge updates only redraw the current tiles. loggedIn caches the login state that
 * onStart compares against. loginPopupPending and a stored preference decide whether updateView
 * shows the login prompt. loadTiles posts to tilesView, so it depends on onViewCreated having run.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.ProfileTilesAdapter;
import com.selbero.azimov.badges.BadgeUpdateEvent;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.model2.tiles.ProfileTile;
import com.selbero.azimov.recycler.GridSpacingDecoration;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ConsentHelper;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.BottomBarView;

import java.util.List;

public class MyProfileFragment extends BaseFragment {

    private BottomBarView bottomBar;
    private RecyclerView tilesView;
    private ProfileTilesAdapter tilesAdapter;
    /**
     * loggedIn holds the last seen login state, so onStart() rebuilds the bar only when it changes.
     */
    private boolean loginPopupPending = true;
    private boolean loggedIn = false;

    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(final AttendeeApi.SyncCompletedEvent event) {
        // Reads the login state from AttendeeApi rather than from the event, then rebuilds the bar
        // and reloads the tiles.
        loggedIn = AttendeeApi.getInstance().isLoggedIn();
        updateView();
        loadTiles();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogout(final AttendeeApi.LogoutEvent event) {
        // After a logout, this fragment no longer shows the login prompt, even though the user is
        // now signed out.
        loginPopupPending = false;
        loggedIn = AttendeeApi.getInstance().isLoggedIn();
        updateView();
        loadTiles();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeProfileUpdated(final AttendeeApi.LeadsSyncEvent event) {
        updateView();
        loadTiles();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeBadgeActivated(final AttendeeApi.BadgeActivatedEvent event) {
        loadTiles();
    }

    @com.squareup.otto.Subscribe
    public void onOnAttendeeDbReady(final AttendeeApi.DbChangedEvent event) {
        loadTiles();
    }

    @com.squareup.otto.Subscribe
    public void onNewDirectMessageReceived(final ConsentHelper.NewMessageEvent event) {
        // Only unread messages redraw the tiles; the tile list itself is not reloaded.
        if (event.unread) {
            refreshTiles();
        }
    }

    @com.squareup.otto.Subscribe
    public void onBadgeUpdate(final BadgeUpdateEvent event) {
        refreshTiles();
    }

    private void refreshTiles() {
        // Reads the field once, so the null check and the call use the same adapter.
        ProfileTilesAdapter tilesAdapter = this.tilesAdapter;
        if (tilesAdapter != null) {
            tilesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTracking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myprofile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the cached state before updateView, so its prompt check uses the current login
        // state.
        loggedIn = AttendeeApi.getInstance().isLoggedIn();
        updateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        final boolean isLoggedIn = AttendeeApi.getInstance().isLoggedIn();
        // The bar is rebuilt only when the login state changed, but the tiles are reloaded on
        // every start.
        if (isLoggedIn != loggedIn) {
            loggedIn = isLoggedIn;
            updateView();
        }
        loadTiles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bar may be absent from the layout; this code and updateView both check for null.
        bottomBar = ViewUtils.findView(view, R.id.bbv_bottom_bar);
        if (bottomBar != null) {
            bottomBar.init();
            bottomBar.clear();
        }

        // Column count and spacing come from the theme, defaulting to 2 columns and a padding of 4
        // that is converted with AppUtil.dimensToPx below.
        final int numCol = ThemeManager.getInt("my_profile_tile_column_span", 2);
        final int columnPadding = ThemeManager.getInt("my_profile_tile_padding", 4);

        tilesAdapter = new ProfileTilesAdapter(getActivity(), numCol);

        // Init grid layout
        final GridLayoutManager tilesLayoutManager = new GridLayoutManager(Controller.getAppContext(), numCol);
        // The adapter was built with the same numCol and supplies each tile's span.
        tilesLayoutManager.setSpanSizeLookup(tilesAdapter.getSpanSizeLookup());

        // Init tiles view
        tilesView = (RecyclerView) view.findViewById(R.id.tiles_layout);
        tilesView.setLayoutManager(tilesLayoutManager);
        tilesView.addItemDecoration(new GridSpacingDecoration(numCol, AppUtil.dimensToPx(
                columnPadding), true));

        tilesView.setAdapter(tilesAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first makes the inflated menu replace any existing items; the settings item is
        // then removed if settings are disabled.
        menu.clear();
        inflater.inflate(R.menu.menu_my_profile, menu);
        if (!AppSettings.isSettingsEnabled()) {
            menu.removeItem(R.id.menu_item_settings);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (R.id.menu_item_settings == item.getItemId()) {
            ReplaceInfoUtil.post(Nav.forPath("/settings"));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears the bar, then adds a logout item only when signed in and logout is enabled. The bar
     * is made visible when signed in, but this method never hides it. The bar check asks
     * AttendeeApi directly, while the prompt check uses the cached loggedIn.
     */
    private void updateView() {
        if (bottomBar != null) {
            bottomBar.clear();
        }

        if (AttendeeApi.getInstance().isLoggedIn()) {
            if (AppSettings.isLogoutEnabled()) {
                // add log out button
                final String logoutText = getString(R.string.logout);
                new BottomBarItem.Builder(logoutText, null)
                        .setClickAction(new Runnable() {
                            @Override
                            public void run() {
                                // fire up the logout dialog
                                DialogHelper.showLogoutDialog(false);
                            }
                        })
                        .setBar(bottomBar)
                        .build();
            }
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        final Preferences pref = Preferences.getInstance();

        // Needs all three: signed out by the cached state, the stored flag unset, and no logout
        // seen by this fragment. The flag is saved before the prompt opens, so a later call finds
        // it set.
        if (!loggedIn && !pref.getBoolean("PREF_LOGIN_POPUP_SHOWED", false) && loginPopupPending) {
            pref.putBoolean("PREF_LOGIN_POPUP_SHOWED", true);
            showLoginPopup();
        }
    }

    /**
     * Fetches the tiles inside the posted runnable, so the list reflects the state at run time
     * rather than at the call.
     */
    private void loadTiles() {
        // load the tiles on the next UI cycle
        tilesView.post(new Runnable() {
            @Override
            public void run() {
                final List<ProfileTile> rawTiles = Product.getInstance()
                        .getProfileTileProvider().getProfileTiles();
                tilesAdapter.setTiles(rawTiles);
            }
        });
    }

    /* Login popup */

    private void showLoginPopup() {
        // Every outcome, whether signed in, signed out, cancelled or failed, ends by rebuilding
        // the bar and reloading the tiles; isGuest is not read.
        AttendeeApi.getInstance().syncThenPrompt(getActivity(),
                new AttendeeApi.LoginResultListener() {
                    private void refreshAll() {
                        updateView();
                        loadTiles();
                    }

                    @Override
                    public void onResult(boolean isGuest) {
                        if (AttendeeApi.getInstance().isLoggedIn()) {
                            updateView();
                            loadTiles();
                        } else {
                            refreshAll();
                        }
                    }

                    @Override
                    public void onCancelled() {
                        refreshAll();
                    }

                    @Override
                    public void onError() {
                        refreshAll();
                    }
                });
    }

}
