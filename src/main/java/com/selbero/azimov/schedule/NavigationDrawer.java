/*
 * Manages the activity's DrawerLayout. The left drawer holds the navigation menu, which
 * NavMenuPresenter fills into a NavMenuView. The right drawer hosts a fragment supplied by the
 * current NavigableScreen and is otherwise kept locked closed. The constructor finds the views,
 * attaches the presenter, registers on the bus and styles the PID row, background, action bar,
 * search, ad and GIF animation. Back-stack changes and onFragmentSwitch both lead to
 * showRightDrawer, which swaps the right-drawer fragment and unlocks the drawer. Toggle callbacks
 * restyle the action bar and rewind the GIF, and onPause/onResume detach and reattach the
 * listeners and the menu view.
 */
package com.selbero.azimov.schedule;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pritelor.config.AppSettings;
import com.pritelor.config.InfoConfig;
import com.pritelor.core.menu.BaseMenuItem;
import com.pritelor.core.navmenu.NavMenuPresenter;
import com.pritelor.core.navmenu.NavMenuView;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.events.DrawerRequestEvent;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.interfaces.PanelController;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.multievent.ActivityNavigator;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.navigation.requests.NavigationRequest;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

/**
 * The {@link PanelController} interface implementation for the left/right panel navigation
 */
@SuppressLint("RtlHardcoded")
public class NavigationDrawer implements PanelController {

    /**
     * The {@link DrawerLayout} containing the main page content and the navigation drawers
     */
    private DrawerLayout drawerLayout;
    /**
     * The left panel/drawer view
     */
    private ViewGroup leftDrawer;
    /**
     * The main parent activity
     */
    private DualPanelActivity activity;
    /**
     * The drawer toggle
     */
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * The menu view
     */
    private NavMenuView menuView;
    /**
     * The menu controller responsible for populating the {@link #menuView}
     */
    private final NavMenuPresenter menuController;
    /**
     * The callback for the {@link PanelController} instance
     */
    private NavigationListener navigationListener;
    /**
     * The animated sliding menu animation view, only if {@link AppSettings#isSideMenuAnimationEnabled()}
     */
    private GifImageView animationView;
    /**
     * The back stack callback, kept so the same instance can be removed again
     */
    private final androidx.fragment.app.FragmentManager.OnBackStackChangedListener backStackListener = this::openAppropriateDrawer;

    /**
     * The order matters. drawerLayout and leftDrawer must be looked up before the menu view,
     * scheduleClose and setupBackground use them. The activity's content view must already be set
     * for any of these lookups to succeed.
     */
    public NavigationDrawer(final DualPanelActivity activity) {
        this.activity = activity;

        this.drawerLayout = (DrawerLayout) this.activity.findViewById(R.id.drawer_layout);

        // Set up the action bar
        androidx.appcompat.app.ActionBar actionBar = this.activity.getSupportActionBar();
        // A null action bar skips these settings, and setupActionBarCustomView also ignores null.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        drawerLayout.addDrawerListener(drawerToggle);

        leftDrawer = (ViewGroup) this.activity.findViewById(R.id.left_drawer);

        // Re-evaluate the right drawer when the fragments change
        this.activity.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // The presenter receives the navigation stack's current entry as its starting point.
        Nav nav = activity.getNavigationStack().getCurrent();
        BaseMenuItem menu = Product.getInstance().getComponent(BaseMenuItem.class);

        menuView = new NavMenuView(menu, this.activity, leftDrawer);
        menuController = new NavMenuPresenter(menu, nav);
        menuController.attachView(menuView);

        // Posted, so the right drawer is locked closed after the pending layout, until some screen
        // supplies a fragment for it.
        scheduleClose();

        Logger.register(this);

        setupDrawerToggle();
        setupPidRow();
        setupBackground();

        setupActionBarCustomView(actionBar);
        setupSearch();

        // Deferred until after layout. If the left drawer is already open at that point,
        // onDrawerClosed sees the left open, targets the right drawer and applies the closed-state
        // action bar styling.
        drawerLayout.post(() -> restoreDrawerState());

        setupAd();
        setupAnimation();
    }

    private void restoreDrawerState() {
        if (isDrawerOpen(Gravity.LEFT)) {
            onDrawerClosed();
        }
    }

    private void setupSearch() {

        // Show search only if enabled in config
        if (AppSettings.isSearchEnabled()) {
            ImageView imageView = (ImageView) activity.findViewById(R.id.iv_search);
            if (imageView != null) {
                // If the theme has no drawable for the key, the image from the layout is kept, but
                // the icon is still shown and made clickable.
                Drawable searchDrawable = ThemeManager.resolveDrawable("side_menu_search", true);
                if (searchDrawable != null) {
                    imageView.setImageDrawable(searchDrawable);
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(v -> onSearchClicked(v));
            }
        }
    }

    private static void onSearchClicked(View v) {
        // Show search screen.
        ReplaceInfoUtil.post(new Nav("/search"));
    }

    private void setupAd() {
        // The ad image only appears when the setting is on and the layout contains img_ad.
        if (AppSettings.isSideMenuAdEnabled()) {

            ImageView imageView = (ImageView) activity.findViewById(R.id.img_ad);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.side_menu_ad);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * load sliding menu animation and move to the first frame
     */
    private void setupAnimation() {
        if (AppSettings.isSideMenuAnimationEnabled()) {
            animationView = (GifImageView) activity.findViewById(R.id.giv_animation);

            if (animationView != null) {
                try {
                    // Decoding can throw IOException. The drawable is left stopped on frame 0, so
                    // nothing plays until onDrawerClosed resets it.
                    pl.droidsonroids.gif.GifDrawable gifDrawable = new pl.droidsonroids.gif.GifDrawable(
                            activity.getResources(), R.drawable.side_menu_animation);
                    gifDrawable.setLoopCount(0);
                    gifDrawable.seekTo(0);
                    gifDrawable.stop();

                    animationView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    // Falls back to setting the resource as a plain image, so the view is still
                    // made visible below.
                    animationView.setImageResource(R.drawable.side_menu_animation);
                }
                animationView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupActionBarCustomView(androidx.appcompat.app.ActionBar actionBar) {

        if (actionBar != null) {
            // The custom view fills the action bar and is anchored left. It is inflated with a
            // null parent so these layout params decide its size.
            androidx.appcompat.app.ActionBar.LayoutParams lp = new androidx.appcompat.app.ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT);
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            // The inflated layout must contain img_open, which onDrawerClosed looks up to set the
            // logo.
            View logoDrawableView = layoutInflater.inflate(R.layout.actionbar_open, null);
            actionBar.setCustomView(logoDrawableView, lp);
        }
    }

    /**
     * Updates the right drawer for the current panel fragment
     */
    public void openAppropriateDrawer() {

        // Lock the right drawer until it is needed
        scheduleClose();

        // Check for a right menu drawer
        androidx.fragment.app.Fragment leftFragment = activity.getPanelFragment(PanelSide.left);
        // In dual-panel mode the left panel's fragment decides the right drawer. Otherwise the
        // right panel's fragment does, and a missing right fragment leaves the drawer locked.
        if (leftFragment != null && activity.isDualPanel()) {
            showRightDrawer(leftFragment);
        } else {
            androidx.fragment.app.Fragment fragment = activity.getPanelFragment(PanelSide.right);
            if (fragment != null) {
                showRightDrawer(fragment);
            }
        }

    }

    /**
     * Closes the left drawer if it is open, otherwise notifies the navigation listener.
     */
    @Override
    public void toggleDrawer() {
        // Opening is never done here: when the left drawer is closed, the decision goes to
        // navigationListener, which must be set by then.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            navigationListener.onNavigationToggled();
        }
    }

    @Override
    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }


    @Override
    public void onFragmentSwitch(NavigationRequest request) {
        // A null request or a request without a fragment leaves the right drawer as it is.
        if (request == null) {
            return;
        }
        androidx.fragment.app.Fragment fragment = request.getFragment();
        if (fragment != null) {
            showRightDrawer(fragment);
        }
    }

    /**
     * Set up the right drawer for the given fragment if the fragment is {@link NavigableScreen}
     *
     * @param fragment the {@link NavigableScreen} fragment to set up the right drawer for
     */
    private void showRightDrawer(androidx.fragment.app.Fragment fragment) {
        // Fragments that are not NavigableScreen change nothing. Called from
        // openAppropriateDrawer, the drawer then stays locked by the posted lock.
        if (fragment instanceof NavigableScreen) {
            androidx.fragment.app.Fragment navMenuFragment = ((NavigableScreen) fragment).getHostFragment();

            if (navMenuFragment != null) {
                androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The "right_drawer" tag lets the else branch find and remove this fragment later.
                transaction.replace(R.id.right_drawer, navMenuFragment, "right_drawer");
                transaction.commit();

                // Unlock the right drawer once the transaction is applied
                drawerLayout.post(() -> openRightDrawer());
            } else {
                // Remove a right drawer if it was attached
                androidx.fragment.app.Fragment rightFragment = activity.getSupportFragmentManager().findFragmentByTag("right_drawer");
                if (rightFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(rightFragment).commit();
                }
            }
        }
    }

    /**
     * Unlock the right drawer
     */
    private void openRightDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }


    /**
     * Handle bus posts to open, close or toggle a drawer
     */
    @com.squareup.otto.Subscribe
    public void onDrawerOpenRequest(DrawerRequestEvent event) {
        // Tracing the cases: open sets false, so the drawer opens. Toggle reads the current state,
        // closing an open drawer and opening a closed one. Any other action keeps true and closes
        // the drawer.
        boolean isOpen = true;
        switch (event.action) {
            case open:
                isOpen = false;
                break;
            case toggle:
                isOpen = drawerLayout.isDrawerOpen(event.gravity);
                break;
            default:
                break;
        }

        if (isOpen) {
            drawerLayout.closeDrawer(event.gravity);
        } else {
            drawerLayout.openDrawer(event.gravity);
        }

        // The lock mode is applied after the open or close call, in a post: locked gives
        // LOCKED_CLOSED for that gravity, otherwise UNLOCKED.
        drawerLayout.post(() -> animateDrawer(event));
    }

    private void animateDrawer(DrawerRequestEvent event) {
        if (event.locked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, event.gravity);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, event.gravity);
        }
    }

    /**
     * Setup the drawer background colour
     */
    private void setupBackground() {
        // The left drawer's background comes from the themed menudrawer_bg colour, built with the
        // application context from Controller.
        Drawable drawable = ThemeManager.ThemeDrawableBuilder.of(Controller.getContext())
                .withResId(R.color.menudrawer_bg)
                .build();
        ResourceUtils.setBackground(leftDrawer, drawable);
    }

    /**
     * Setup the PID row
     */
    private void setupPidRow() {
        // The colour is read again on each call. onResume calls this method too, which refreshes
        // the row and resubscribes the presenter.
        int pidTextColor = ThemeManager.getColor(activity, R.color.menudrawer_pid_textColor);
        setupPidRowColors(pidTextColor);
        menuController.subscribe();
    }

    private void setupPidRowColors(int pidTextColor) {
        View row = activity.findViewById(R.id.row_menudrawer_pid);

        // When the row is disabled, its visibility and contents stay as the layout defines them.
        if (AppSettings.isPidRowEnabled()) {
            row.setVisibility(View.VISIBLE);
            row.setOnClickListener(v -> onPidClicked(v));

            Drawable homeIconDrawable = ThemeManager.getDrawable(activity, R.drawable.menudrawer_home_icon);
            ImageView homeIcon = (ImageView) row.findViewById(R.id.menudrawer_home_icon);
            homeIcon.setImageDrawable(homeIconDrawable);

            TextView pidTextView = (TextView) row.findViewById(R.id.menudrawer_pid);
            pidTextView.setTextColor(pidTextColor);

            Drawable dividerDrawable = ThemeManager.ThemeDrawableBuilder.of(activity).withResId(R.color.menudrawer_divider).build();
            ResourceUtils.setBackground(row.findViewById(R.id.divider), dividerDrawable);

            Drawable placeHolder = ThemeManager.ThemeDrawableBuilder.of(activity).withResId(R.drawable.placeholder_generic).build();

            ImageView imageView = row.findViewById(R.id.menudrawer_pid_icon);

            if (AppSettings.isPidIconEnabled()) {
                // The thumbnail comes from the "picture_thumb" column of the current pid's entry,
                // with the generic placeholder shown while it loads.
                ImageUtils.ImageLoader.load(imageView, PidTable.getInstance(activity).getPidColumn(StorageUtils.getPid(), "picture_thumb")).placeholder(placeHolder).start();
            } else {
                imageView.setVisibility(View.GONE);
            }

            // The row shows the event name, not the pid.
            pidTextView.setText(InfoConfig.getEventName());

            // The background is built from the "menudrawer_pid_bg" theme key together with the
            // matching colour resource.
            Drawable bgDrawable = ThemeManager.ThemeDrawableBuilder.of(activity)
                    .withKey("menudrawer_pid_bg")
                    .withResId(R.color.menudrawer_pid_bg)
                    .build();
            ResourceUtils.setBackground(row, bgDrawable);
        }
    }

    private void onPidClicked(View v) {
        // Tapping the row leaves the current screen for the home screen.
        new ActivityNavigator(activity).navigateToHome();
    }

    /**
     * Setup the {@link androidx.appcompat.app.ActionBarDrawerToggle} for the drawer layout
     */
    private void setupDrawerToggle() {
        // The two string ids are the accessibility descriptions for the open and closed states.
        // The overridden callbacks forward to this class's private handlers.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                activity,                    /* host Activity */
                drawerLayout,                    /* DrawerLayout object */
                R.string.open,
                R.string.close
        ) {
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                boolean result = super.onOptionsItemSelected(item);
                // The keyboard is hidden only when the toggle consumed the item, meaning the
                // drawer was opened or closed by the home button.
                if (result) {
                    AppUtil.hideKeyboard(activity, leftDrawer);
                }
                return result;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                NavigationDrawer.this.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View view) {
                NavigationDrawer.this.onDrawerClosed();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);
    }

    private void onDrawerOpened() {
        androidx.appcompat.app.ActionBar actionBar = getActionBarSafe();
        // Without an action bar the method returns before notifying navigationListener or
        // rewinding the animation.
        if (actionBar == null) {
            return;
        }

        actionBar.setBackgroundDrawable(ThemeManager.ThemeDrawableBuilder.of(activity.getApplicationContext()).withResId(R.drawable.actionbar_bg).build());
        activity.setActionBarLogoRes(R.drawable.action_bar_icon);
        activity.supportInvalidateOptionsMenu();
        actionBar.setDisplayShowTitleEnabled(true);
        // While open, the action bar shows its title instead of the custom logo view.
        // onDrawerClosed swaps these back.
        actionBar.setDisplayShowCustomEnabled(false);

        navigationListener.onNavigationToggled();

        // stop animation and seek to the first frame
        if (AppSettings.isSideMenuAnimationEnabled() && animationView != null) {
            Drawable drawable = animationView.getDrawable();

            if (drawable instanceof pl.droidsonroids.gif.GifDrawable) {
                pl.droidsonroids.gif.GifDrawable gifDrawable = (pl.droidsonroids.gif.GifDrawable) drawable;
                gifDrawable.setLoopCount(0);
                gifDrawable.seekTo(0);
                gifDrawable.stop();
            }
        }
    }

    private void onDrawerClosed() {
        // If the left drawer is still open, the right drawer is the one that just closed, so the
        // target is the right one. Otherwise the target is the left one. Either way the target is
        // closed only if it is open.
        int whichDrawer = isDrawerOpen(Gravity.LEFT) ? Gravity.RIGHT
                : Gravity.LEFT;

        if (isDrawerOpen(whichDrawer)) {
            drawerLayout.closeDrawer(whichDrawer);
        }

        if (AppSettings.isSideMenuAnimationEnabled() && animationView != null) {
            Drawable drawable = animationView.getDrawable();

            if (drawable instanceof pl.droidsonroids.gif.GifDrawable) {
                pl.droidsonroids.gif.GifDrawable gifDrawable = (pl.droidsonroids.gif.GifDrawable) drawable;
                // Calling reset() on the GIF lets the animation run again from the start while the
                // drawer is closed.
                gifDrawable.reset();
            }
        }

        androidx.appcompat.app.ActionBar actionBar = getActionBarSafe();
        if (actionBar != null) {
            // The background changes only when the theme defines "actionbar_open_bg". Otherwise
            // the current background stays.
            Drawable drawable = ThemeManager.ThemeDrawableBuilder.ofKey("actionbar_open_bg").build();
            if (drawable != null) {
                actionBar.setBackgroundDrawable(drawable);
            }

            Drawable iconDrawable = ThemeManager.resolveDrawable("actionbar_open_logo", true);

            if (iconDrawable == null) {
                // Without a themed logo, the bundled action_bar_icon is used.
                iconDrawable = androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.action_bar_icon);
            }

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Search for the custom view logo image view. If not found, setup the custom action bar
            android.widget.ImageView imageView = actionBar.getCustomView().findViewById(R.id.img_open);
            if (imageView == null) {
                setupActionBarCustomView(actionBar);
                imageView = actionBar.getCustomView().findViewById(R.id.img_open);
            }
            imageView.setImageDrawable(iconDrawable);
        }

        // The options menu is rebuilt for the closed state, as onDrawerOpened does for the open
        // state.
        activity.supportInvalidateOptionsMenu();
    }

    private androidx.appcompat.app.ActionBar getActionBarSafe() {
        return activity.getSupportActionBar();
    }

    /**
     * Schedule locking the right drawer closed
     */
    private void scheduleClose() {
        // Posting queues the lock behind any pending layout and ahead of later posts, such as the
        // unlock in showRightDrawer.
        drawerLayout.post(() -> closeDrawers());
    }

    /**
     * Lock the right drawer closed
     */
    private void closeDrawers() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the toggle handles the home item while the right drawer is visible, both drawers
        // are closed.
        if (drawerToggle.onOptionsItemSelected(item)) {
            if (drawerLayout.isDrawerVisible(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                drawerLayout.closeDrawer(Gravity.LEFT);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean isDrawerOpen(int gravity) {
        return drawerLayout.isDrawerOpen(gravity);
    }

    @Override
    public void onPostCreate() {
        // Brings the toggle's indicator in line with the drawer's state after the activity's state
        // has been restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        // onPause closes the left drawer, detaches the presenter and drops both listeners.
        // onResume reverses each step.
        drawerLayout.closeDrawer(Gravity.LEFT);
        menuController.detachView();

        drawerLayout.removeDrawerListener(drawerToggle);
        activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onResume() {
        // Removing before adding keeps a single registration even when onResume follows the
        // constructor without an onPause in between, since the constructor already added
        // backStackListener.
        drawerLayout.removeDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(drawerToggle);
        activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        activity.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        menuController.attachView(menuView);

        setupPidRow();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The menu view is only cleared here. Detaching the presenter happens in onPause.
        menuView.clear();
    }

    @Override
    public void registerBus() {
        // Pairs with unregisterBus so the @Subscribe handler receives drawer requests only while
        // registered.
        Logger.register(this);
    }

    @Override
    public void unregisterBus() {
        Logger.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onBackPressed() {
        // The left drawer is checked before the right, so one back press closes at most one
        // drawer. True tells the caller the press was consumed.
        if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        }

        if (drawerLayout.isDrawerVisible(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            return true;
        }

        return false;
    }
}
