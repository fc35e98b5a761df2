/*
 * Hosts the startup intro. On first creation it places an IntroPagerFragment for the STARTUP
 * trigger in the content frame, and a theme flag decides whether the action bar is shown with the
 * /intro URL as its title or hidden along with a padding view. While resumed it listens on Logger:
 * a NavigationRequest adds a login fragment tagged "login" over the pager, and a sync-completed
 * event removes it. Back relaunches the activity while login is shown, is swallowed when the
 * current screen blocks, and otherwise leaves with result code 342.
 */
package com.pritelor.screen.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.BaseActivity;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.model2.Intro;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.routing.Router;
import com.selbero.azimov.navigation.requests.NavigationRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;

public class LoaderIntroActivity extends BaseActivity {
  private DialogHelper lifecycleHelper;
  private boolean loginShown;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.intro_activity);
    lifecycleHelper = new DialogHelper(this);

    // After recreation the fragment manager restores the existing pager, so adding another would
    // stack a second one.
    if (savedInstanceState == null) {
      showIntroFragment();
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (ThemeManager.resolveBoolean("intro_show_action_bar", false)) {
        actionBar.show();
        showIntroUrl();
      } else {
        View paddingView = findViewById(R.id.view_padding);
        paddingView.setVisibility(View.GONE);
        actionBar.hide();
      }
    }
  }

  private void showIntroFragment() {
    Fragment fragment = IntroPagerFragment.newInstance(Intro.IntroTrigger.STARTUP);

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, fragment)
        .commit();
  }

  private void showIntroUrl() {
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      // The title is replaced only when one is already set and Router builds a non-empty URL.
      if (actionBar.getTitle() != null) {
        String url = Router.getInstance().buildUrl(new Nav("/intro"));
        if (AppUtil.isNotEmpty(url)) {
          actionBar.setTitle(url);
        }
      }
    }
  }

  //
  // Lifecycle methods.
  //

  @Override
  protected void onResume() {
    // Events are received only between onResume and onPause.
    Logger.register(this);
    super.onResume();
    lifecycleHelper.registerBus();
  }

  @Override
  protected void onPause() {
    Logger.unregister(this);
    super.onPause();
    lifecycleHelper.unregisterBus();
  }

  @Override
  public void onBackPressed() {
    // While a login fragment is shown, back relaunches this activity rather than returning to
    // the pager underneath.
    if (loginShown) {
      startActivity(new Intent(this, LoaderIntroActivity.class));
      finish();
    } else {
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

      // Only a NavigableScreen whose handleBackPress returns true keeps the user here; the pager
      // returns true on a mandatory page.
      if (fragment == null || !(fragment instanceof NavigableScreen) || !((NavigableScreen) fragment).handleBackPress()) {
        // Every other exit sets the same result code 342 before the default back handling runs.
        setResult(342);
      } else {
        // has fragment that needs to block back
        return;
      }
    }
    super.onBackPressed();
  }

  @Subscribe
  public void replaceInfo(NavigationRequest navigationRequest) {
    // The login fragment is added rather than replacing the pager, so the pager stays underneath,
    // and the back stack entry lets it be popped.
    loginShown = true;
    getSupportFragmentManager().beginTransaction()
        .add(R.id.content_frame, navigationRequest.getFragment(), "login")
        .addToBackStack(null)
        .commit();
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment login = fragmentManager.findFragmentByTag("login");

    // With no login fragment present, loginShown is left as it is.
    if (login != null) {
      loginShown = false;
      fragmentManager.beginTransaction().remove(login).commit();
    }
  }
}
