/*
 * Shows the game screen: a header, a tab-strip pager of the game sections from GameApi, a bottom
 * bar, and a floating add menu for entering codes. Sections are loaded into gameEntries before the
 * pager is built, and createAdapter keeps the adapter so bus events can later swap its entries or
 * rebuild everything through refreshViews. Login state and AppSettings decide which buttons exist.
 * Taps go to the GameJoiner for scanning or manual entry, and camera permission results come back
 * through onRequestPermissionsResult. A code stored under pref_scanner_code is submitted on the
 * next resume.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.beacon.BeaconService;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.util.Logger;
import com.pritelor.core.product.Product;
import com.squareup.otto.Subscribe;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.SettingsFragment;
import com.selbero.azimov.fragments.TabStripPagerFragment;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.permission.SnackbarAction;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.BottomBarView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;

public class GameFragment extends TabStripPagerFragment {

    // The game sections
    private ArrayList<GameTab> gameEntries;

    /**
     * Set in createAdapter. onGameTabsUpdated relies on it being the adapter the pager shows.
     */
    private GamePagerAdapter pagerAdapter;

    // Permission helper
    private PermissionHelper cameraPermission = new PermissionHelper("android.permission.CAMERA");

    // Class that handles game code scanning
    private GameJoiner scanHandler = new GameJoiner();

    /**
     * Called when the attendee logs in
     *
     * @param event the event
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
        refreshViews();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.LeadsSyncEvent event) {
        refreshViews();
    }

    /**
     * Reloads the sections and rebuilds the pager, add menu and bottom bar against the current
     * view, so a login change reaches every part that checks isLoggedIn.
     */
    private void refreshViews() {
        View view = getView();

        gameEntries = GameApi.getInstance().getSections();
        setupPager(view);
        setupAddMenu(view);
        addBottomBarButtons(view);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Subscribe
    public void onGameTabsUpdated(ItemListHolder viewModel) {
        // Only the adapter's list is replaced with the authorised items. This fragment's
        // gameEntries field keeps the sections loaded earlier.
        ArrayList<GameTab> authorisedEntries = viewModel.getItems();

        pagerAdapter.setGameEntries(authorisedEntries);
        // Hide the strip if we have a single page
        tabStrip.setVisibility(authorisedEntries.size() > 1 ? View.VISIBLE : View.GONE);
        // Repopulate the strip
        tabStrip.notifyDataSetChanged();
        // Update the pager adapter
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        return inflater.inflate(R.layout.fragment_game, container, false);
    }


    // SETUP //

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        // Load the items
        gameEntries = GameApi.getInstance().getSections();

        // gameEntries is assigned first because createAdapter passes it to the new adapter.
        super.onViewCreated(v, savedInstanceState);

        // Add header
        GameHeaderFragment headerFragment = new GameHeaderFragment();
        // replace rather than add, so the header container holds a single header each time the
        // view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.game_header, headerFragment).commit();

        // Setup the add menu
        setupAddMenu(v);
        // Setup the bottom bar
        addBottomBarButtons(v);
        // Enable Beacon
        if (isLoggedIn() && Product.getInstance().getComponent(BeaconService.class).getConfig().isEnabled()) {
            // Tracked only when the attendee is logged in and the beacon service's config is
            // enabled.
            GameApi.getInstance().track(GameEventType.ENABLE_BLUETOOTH);
        }
        // Registered after the pager and menus are set up, so bus handlers find them ready; the
        // matching unregister is in onDestroyView().
        com.selbero.azimov.model2.logging.Logger.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanned code handling
        String scannedCode = Preferences.getInstance().getString("pref_scanner_code", "");
        // A missing or blank code skips submission. The pref is removed either way, so a stored
        // code is sent at most once.
        if (AppUtil.isNotEmpty(scannedCode)) {
            new GameCodeSubmitter().submit(scannedCode);
        }
        // Remove the saved preference
        Preferences.getInstance().remove("pref_scanner_code");
    }


    /**
     * Adds the bottom bar buttons
     *
     * @param v the parent view
     */
    private void addBottomBarButtons(View v) {

        // Get the bar view
        BottomBarView bar = ViewUtils.findView(v, R.id.bbv_bottom_bar);
        // The bar is optional in the layout. Without it there is nothing to show or hide.
        if (bar == null) {
            // Give up
            return;
        }
        // Cleared first because refreshViews calls this again, so a repeat call starts from an
        // empty bar.
        bar.clear();
        // Only display if logged in
        if (!isLoggedIn()) {
            // Nothing to display if not logged in
            bar.setVisibility(View.GONE);
            return;
        }

        // Show the bottom bar
        bar.setVisibility(View.VISIBLE);
        bar.init();

        // Add Game Rules (if not configured to be hidden)
        if (AppSettings.isGameRulesVisible()) {
            // Items are built in the order rules, enter, leaderboard, each only when its setting
            // allows.
            new BottomBarItem.Builder(getString(R.string.game_rules), null).setClickListener(GameFragment::openGameRules).setBar(bar).build();
        }

        // Add the enter button (if enabled and input methods exist)
        if (AppSettings.isEnterEnabled() && AppSettings.isInputEnabled()) {
            // Needs both enter and input enabled. setupAddMenu shows the floating menu only when
            // enter is disabled, so these two entry points never appear together.
            new BottomBarItem.Builder(getString(R.string.game_enter_button_title), getResources().getDrawable(R.drawable.game_add_button))
                    .setClickListener(this::onEnterClick).setBar(bar).build();
        }
        // Add the leaderboard button (if enabled)
        if (isLeaderboardVisible()) {
            new BottomBarItem.Builder(getString(R.string.game_leaderboard), null).setClickListener(this::onLeaderboardClick).setBar(bar).build();
        }
    }

    private static void openGameRules(View v) {
        ReplaceInfoUtil.post(new Nav("/game_rules"));
    }

    private void onEnterClick(View v) {
        // Goes through cameraPermission with this fragment as host. The result of a permission
        // request is handled in onRequestPermissionsResult.
        scanHandler.startScanWithPermission(getContext(), cameraPermission, this);
    }

    private void onLeaderboardClick(View v) {
        // A public leaderboard opens for anyone. Otherwise the attendee must be able to sync, or a
        // snackbar offers to opt in to the attendee list.
        if (AppSettings.isLeaderboardPublic() || AttendeeApi.getInstance().canSync()) {
            ReplaceInfoUtil.post(new Nav("/leaderboard"));
        } else {
            showPermissionDialog();
        }
    }

    private boolean isLeaderboardVisible() {
        // Example: enabled but not public shows the button only when the attendee_list restriction
        // type is allowed. Disabled hides it in every case.
        return AppSettings.isLeaderboardEnabled() && (
                AppSettings.isLeaderboardPublic() ||
                        RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.attendee_list));
    }

    private void showPermissionDialog() {
        new SnackbarAction().showActionSnackbar(Strings.actionNoPermissionMessage(), this, GameFragment::optInToAttendeeList);
    }

    private static void optInToAttendeeList(boolean optIn) {
        // The stored opt-out is the inverse of the choice: optIn true stores false. The settings
        // toggle then asks for confirmation.
        SyncUserPrefs.setAttendeeListOptOut(!optIn);
        SettingsFragment.toggleWithConfirm(optIn, GameFragment::openLeaderboard);
    }

    private static void openLeaderboard() {
        // Opens the leaderboard only if the attendee can sync by the time the toggle calls back.
        if (AttendeeApi.getInstance().canSync()) {
            ReplaceInfoUtil.post(Nav.forPath("/leaderboard"));
        }
    }

    /**
     * Checks whether user is logged in
     *
     * @return true or false
     */
    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    /**
     * Styles the FAM
     *
     * @param fab the speed dialler (FAM)
     */
    private void styleAddMenu(FloatingActionsMenu fab) {
        // Background color
        Integer bgColor = ThemeManager.ThemeIntBuilder.of(getActivity()).withResId(R.color.game_add_menu_bgColor).getInt();
        // A null theme colour leaves the menu's own colour in place.
        if (bgColor != null) {
            try {
                // Colours are set by writing the menu's private fields by reflection.
                // getDeclaredField looks only at the runtime class, so a different class or field
                // name throws; the error is logged and the default colour stays.
                Field field = fab.getClass().getDeclaredField("mAddButtonColorNormal");
                field.setAccessible(true);
                field.setInt(fab, bgColor);
            } catch (Exception e) {
                Logger.error(this, Logger.methodName(), e);
            }
        }
        // Background color for pressed state
        bgColor = ThemeManager.ThemeIntBuilder.of(getActivity()).withResId(R.color.game_add_menu_bgColor_pressed).getInt();
        if (bgColor != null) {
            try {
                Field field = fab.getClass().getDeclaredField("mAddButtonColorPressed");
                field.setAccessible(true);
                field.setInt(fab, bgColor);
            } catch (Exception e) {
                Logger.error(this, Logger.methodName(), e);
            }
        }
    }

    private void styleFab(View fab) {
        // Anything other than a FloatingActionButton, including null, is left unstyled.
        if (fab instanceof FloatingActionButton) {
            FloatingActionButton fabButton = (FloatingActionButton) fab;
            Integer bgColor = ThemeManager.ThemeIntBuilder.of(getActivity()).withResId(R.color.game_add_menu_bgColor).getInt();
            if (bgColor != null) {
                fabButton.setColorNormal(bgColor);
            }
            bgColor = ThemeManager.ThemeIntBuilder.of(getActivity()).withResId(R.color.game_add_menu_bgColor_pressed).getInt();
            if (bgColor != null) {
                fabButton.setColorPressed(bgColor);
            }
        }
    }

    /**
     * Set up the FAM
     *
     * @param v the parent view
     */
    private void setupAddMenu(View v) {

        // Example: input enabled, enter disabled and logged in gives VISIBLE; if any of these
        // fails the menu is GONE. The buttons below are still styled and wired either way.
        boolean showMenu = AppSettings.isInputEnabled() && !AppSettings.isEnterEnabled() && isLoggedIn();
        FloatingActionsMenu fab = v.findViewById(R.id.game_add_menu_btn);
        fab.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        styleAddMenu(fab);
        // The menu's own expand button. With exactly one input method it becomes a direct shortcut
        // to that flow.
        View single = fab.findViewById(R.id.fab_expand_menu_button);
        styleFab(single);

        JSONArray inputMethods = AppSettings.getInputMethods();
        // Example: ["scan"] makes the expand button start a scan, while ["scan","manual"] keeps
        // the two menu buttons. Null, empty or longer arrays also fall through to the two-button
        // menu.
        if (inputMethods != null && inputMethods.length() == 1) {
            // Use a single button that opens an input flow directly
            String inputMethod = inputMethods.optString(0);
            if ("manual".equals(inputMethod)) {
                single.setOnClickListener(this::onManualClick);
            } else if ("scan".equals(inputMethod)) {
                single.setOnClickListener(this::onScanClick);
            } else {
                // An unrecognised single method shows a toast instead of starting a flow.
                single.setOnClickListener(GameFragment::onNoInputClick);
            }
        } else {
            // Use FAM menu with these two input methods
            View btnScan = v.findViewById(R.id.game_add_scan_btn);
            styleFab(btnScan);
            btnScan.setOnClickListener((View _v) -> onScanMenuClick(fab, _v));
            FloatingActionButton btnManual = v.findViewById(R.id.game_add_manual_btn);
            styleFab(btnManual);
            btnManual.setOnClickListener((View _v) -> onManualMenuClick(fab, _v));
        }
    }

    private void onManualClick(View _v) {
        scanHandler.startManualEntry(getContext());
    }

    private void onScanClick(View _v) {
        scanHandler.startScan();
    }

    private static void onNoInputClick(View _v) {
        MessageFactory.createToast().setTextResId(R.string.game_no_input_methods).show();
    }

    private void onScanMenuClick(FloatingActionsMenu _fab, View _v) {
        // The expanded menu is collapsed before its flow starts. The single-button path has no
        // open menu to close.
        _fab.collapse();
        scanHandler.startScan();
    }

    private void onManualMenuClick(FloatingActionsMenu _fab, View _v) {
        _fab.collapse();
        scanHandler.startManualEntry(getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 8:

                // If the grant succeeds, the scan starts at once. Otherwise the app settings
                // screen is opened with the same request code.
                if (cameraPermission.allGranted(grantResults)) {
                    scanHandler.startScan();
                } else {
                    // Ask to navigate to the settings
                    cameraPermission.openAppSettingsWithRequest(getActivity(), requestCode);
                }

                break;

            default:

                break;
        }
    }

    @Override
    protected PagerAdapter createAdapter() {
        // Kept in pagerAdapter so onGameTabsUpdated can replace the entries later.
        pagerAdapter = new GamePagerAdapter(getChildFragmentManager(), gameEntries);
        return pagerAdapter;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView(), mirroring the registration in onViewCreated.
        com.selbero.azimov.model2.logging.Logger.unregister(this);
        super.onDestroyView();
    }
}
