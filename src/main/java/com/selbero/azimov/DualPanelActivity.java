package com.selbero.azimov;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pritelor.config.Strings;
import com.pritelor.core.menu.BaseMenuItem;
import com.pritelor.core.navigation2.NavigationPresenter;
import com.pritelor.core.product.Product;
import com.selbero.azimov.dialogs.ConfirmUrlDialogFragment;
import com.selbero.azimov.interfaces.PanelController;
import com.selbero.azimov.interfaces.PanelHost;
import com.selbero.azimov.interfaces.ProgressListener;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.fragments.BaseNavigationFragment;
import com.selbero.azimov.navigation.requests.NavigationRequest;
import com.selbero.azimov.schedule.DatabaseDownloadPresenter;
import com.selbero.azimov.schedule.LifecycleListener;
import com.selbero.azimov.schedule.NavigationDrawer;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The first activity after the Loader: it shows the screen of the "navigation" extra (or else the
 * first menu item's), with the navigation drawer beside it, and the screens that navigation
 * requests on the bus ask for. On a phone one panel (the master) is shown. A screen opened from
 * another screen runs in a DualPanelActivity of its own, started over this one, so that finishing
 * it, or Back, returns to the screen under it; a side-menu item replaces the screen in place.
 */
public class DualPanelActivity extends BaseActivity implements PanelHost {

    public static final String EXTRA_NAVIGATION = "navigation";

    /** The main activities not yet destroyed, newest last: the newest one takes the navigation requests. */
    private static final Deque<DualPanelActivity> opened = new ArrayDeque<>();

    /** Whether a screen was placed in the master panel. */
    private boolean screenShown;

    private final NavigationStack navigationStack = new NavigationStack();

    private PanelController drawer;

    private DatabaseDownloadPresenter downloadPresenter;

    /**
     * Shows the dialogs that the app posts on the bus (alerts, loading, logout) while this activity
     * is not stopped: a stopped one, under another, can't show them.
     */
    private DialogHelper dialogHelper;

    /**
     * The login check, pending favourites and ticket availability on each resume. Its onCreate,
     * onStart and onStop only register it on the bus for DeferredAction, which nothing posts.
     */
    private final LifecycleListener lifecycleListener = new LifecycleListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_panel);

        if (savedInstanceState == null) {
            navigationStack.push(getNavigation(getIntent()));
        }
        drawer = new NavigationDrawer(this);
        // an opened drawer takes the keyboard away from the screen under it
        drawer.setNavigationListener(() -> com.selbero.azimov.util.ActivityUtils.hideKeyboard(this));
        drawer.onCreate(savedInstanceState);
        downloadPresenter = new DatabaseDownloadPresenter(new WeakReference<>(this), savedInstanceState);
        downloadPresenter.onCreate(savedInstanceState);

        opened.addLast(this);
        Logger.register(this);
        dialogHelper = new DialogHelper(this);
        dialogHelper.registerBus();
        if (savedInstanceState == null && navigationStack.getCurrent() != null
                && navigationStack.getCurrent().hasClassName()) {
            // the link given at start (a notification's) takes the same path as one opened in the app
            ReplaceInfoUtil.dispatch(navigationStack.getCurrent(), true);
        }
        if (savedInstanceState == null && !screenShown) {
            // no screen asked for (or one without a screen, as the Loader's /first-screen): the
            // first menu item's screen is shown
            Product.getInstance().getComponent(BaseMenuItem.class).observeNavigation().firstElement()
                    .flatMap(NavigationPresenter::firstItem)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(item -> ReplaceInfoUtil.post(new Nav(item.getUri())),
                            error -> com.selbero.azimov.util.Logger.error("DualPanelActivity", "No first menu item", error));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Nav nav = getNavigation(intent);
        if (nav != null) {
            ReplaceInfoUtil.dispatch(nav, true);
        }
    }

    private static Nav getNavigation(Intent intent) {
        Uri uri = intent.getParcelableExtra(EXTRA_NAVIGATION);
        return uri == null ? null : new Nav(uri);
    }

    /**
     * Shows the screen that a navigation request asks for: in the master panel when the panel is
     * empty or the request comes from the side menu, else in an activity of its own over this one
     * (as also when this activity is finishing: the screen then stands in its place).
     */
    @Subscribe
    public void onNavigationRequest(NavigationRequest request) {
        if (opened.peekLast() != this) {
            return;
        }
        Nav nav = request.getNav();
        boolean fromMenu = drawer.isDrawerOpen(Gravity.LEFT);
        if (nav != null && (isFinishing() || isMasterBusy() && !fromMenu) && !isDialog(request.getFragment())) {
            startActivity(new Intent(this, DualPanelActivity.class).putExtra(EXTRA_NAVIGATION, nav.toUri()));
            return;
        }
        if (nav != null && nav != navigationStack.getCurrent()) {
            navigationStack.push(nav);
        }
        if (fromMenu) {
            drawer.toggleDrawer();
        }
        show(request);
    }

    /** A dialog screen (as /logout_dialog) shows over the screen that is there; the navigation screens are dialog fragments too, but show in the panel. */
    private static boolean isDialog(Fragment fragment) {
        return fragment instanceof DialogFragment && !(fragment instanceof BaseNavigationFragment);
    }

    private void show(NavigationRequest request) {
        Fragment fragment = request.getFragment();
        if (fragment == null || isFinishing()) {
            return;
        }
        if (isDialog(fragment)) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), null);
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_master, fragment, PanelSide.left.name());
        if (getPanelFragment(PanelSide.left) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        screenShown = true;
        drawer.onFragmentSwitch(request);
    }

    public NavigationStack getNavigationStack() {
        return navigationStack;
    }

    /**
     * @return the fragment shown in the panel, or null
     */
    public Fragment getPanelFragment(PanelSide side) {
        return getSupportFragmentManager().findFragmentByTag(side.name());
    }

    /**
     * @return whether two panels are shown side by side
     */
    public boolean isDualPanel() {
        return getPanelFragment(PanelSide.right) != null;
    }

    /**
     * @return whether the master panel holds a screen
     */
    public boolean isMasterBusy() {
        return getPanelFragment(PanelSide.left) != null;
    }

    /**
     * Shows the given drawable as the logo of the action bar.
     */
    public void setActionBarLogoRes(int drawableRes) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setLogo(drawableRes);
        }
    }

    /**
     * Lays the panels out again and rebuilds the action bar's menu for the screens shown in them.
     * The screens themselves stay: a detail screen calls this from its own onStart.
     */
    public void refreshPanels() {
        findViewById(R.id.frame_master).requestLayout();
        invalidateOptionsMenu();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawer.onPostCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        downloadPresenter.onStart();
        downloadPresenter.onRegisterBus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dialogHelper.registerBus();
        lifecycleListener.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        drawer.onResume();
        downloadPresenter.onResume();
        lifecycleListener.onResume();
    }

    @Override
    protected void onPause() {
        drawer.onPause();
        downloadPresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        dialogHelper.unregisterBus();
        drawer.onStop();
        downloadPresenter.onUnregisterBus();
        downloadPresenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        opened.remove(this);
        Logger.unregister(this);
        dialogHelper.unregisterBus();
        drawer.unregisterBus();
        drawer.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        drawer.onSaveInstanceState(outState);
        downloadPresenter.onSaveState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawer.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawer.onBackPressed()) {
            return;
        }
        navigationStack.pop();
        super.onBackPressed();
    }

    // PanelHost: the database update presenter reports here

    @Override
    public ProgressListener getProgressListener() {
        return null;
    }

    @Override
    public void showUrlPrompt(String url) {
        if (getSupportFragmentManager().findFragmentByTag("network_download_dialog") == null) {
            ConfirmUrlDialogFragment.newInstance(url).show(getSupportFragmentManager(), "network_download_dialog");
        }
    }

    @Override
    public void showAuthError() {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(Strings.getDownloadAuthErrorMessage())
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onStopped() {
        setProgress(0);
    }

    /**
     * The screens shown, newest last.
     */
    public static class NavigationStack {

        private final Deque<Nav> stack = new ArrayDeque<>();

        void push(Nav nav) {
            if (nav != null) {
                stack.addLast(nav);
            }
        }

        void pop() {
            stack.pollLast();
        }

        /**
         * @return the screen shown now, or null
         */
        public Nav getCurrent() {
            return stack.peekLast();
        }
    }
}
