/*
 * Handles the main button of one intro page, doing what the page's type calls for: import a social
 * profile, log in, make the attendee profile visible, enable beacon scanning, activate a badge,
 * ask for location permission, or simply go on. It never changes pages itself; it posts a
 * NextPageEvent through Logger, and IntroPresenter's onNextIntroPage handles it. Permission
 * requests started in performAction come back through the fragment into onPermissionResult,
 * matched by request codes 1 and 2. Most actions are also sent as analytics events when a route is
 * present, and while attached the presenter is registered with Logger so onAttendeeLogin receives
 * sync-completed events.
 */
package com.pritelor.screen.intro;

import android.Manifest;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.beacon.BeaconService;
import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.core.product.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.model2.Intro;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.feedback.MessageFactory;

class IntroActionPresenter extends BasePresenter<IntroPageView> {
  private final Nav route;

  private Intro page;
  /**
   * One fine-location helper serves both the IBEACON and LOCATION cases; only the request code
   * tells their results apart.
   */
  private PermissionHelper permissionRequester = new PermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);

  IntroActionPresenter(Nav route, Intro intro) {
    this.route = route;
    this.page = intro;

    // Bluetooth state is recorded once, when the presenter is built, and only for beacon pages; a
    // null intro skips it.
    if (intro != null && Intro.IntroType.IBEACON.equals(intro.getIntroType())) {
      trackBluetoothState();
    }
  }

  public Intro getPage() {
    return page;
  }

  @Override
  public void attachView(IntroPageView introPageView) {
    super.attachView(introPageView);
    // Registering here means the @Subscribe handler below only receives events between attachView
    // and detachView.
    Logger.register(this);
  }

  @Override
  public void detachView() {
    super.detachView();
    Logger.unregister(this);
  }

  void performAction(final Fragment fragment, final Intro intro) {
    switch (intro.getIntroType()) {
      case IMPORT_FACEBOOK:
      case IMPORT_LINKEDIN:
        SocialNetwork network = null;

        // The outer case admits only the two import types, so the default branch is never reached
        // and network is always set.
        switch (intro.getIntroType()) {
          case IMPORT_FACEBOOK:
            network = SocialNetwork.FACEBOOK;
            break;
          case IMPORT_LINKEDIN:
            network = SocialNetwork.LINKEDIN;
            break;
          default:
        }

        final DialogFragment loadingDialog = DialogHelper.showLoadingDialog();

        AttendeeApi.getInstance().shareToSocial(fragment.getActivity(), network, new FinishListener() {
          @Override
          public void onFinish(final Boolean success) {
            // Dismissing the dialog and paging both touch the UI, so they are moved onto the main
            // thread.
            AppUtil.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                // The dialog may already be detached if the screen went away while the request was
                // running.
                if (loadingDialog != null && loadingDialog.isAdded()) {
                  loadingDialog.dismiss();
                }

                // A null or false result leaves the user on this page with no message, unlike the
                // opt-in case below.
                if (success != null && success) {
                  requestNextPage();
                }
              }
            });
          }
        });

        // Tracking happens as soon as the request starts, so it counts taps rather than successful
        // imports.
        trackAction("Import Profile", intro);
        break;
      case LOGIN:
        // Login does not advance here; onAttendeeLogin advances when a sync-completed event
        // arrives while this page is a LOGIN page.
        AttendeeApi.getInstance().ensureLoggedIn(fragment.getActivity(), null, false);
        trackAction("Login", intro);
        break;
      case ATTENDEES_OPTIN:
        final DialogFragment dialog = DialogHelper.showLoadingDialog();

        AttendeeApi.getInstance().makeProfileVisible(new FinishListener() {
          @Override
          public void onFinish(final Boolean success) {
            AppUtil.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                if (dialog != null && dialog.isAdded()) {
                  dialog.dismiss();
                }

                // A null result neither advances nor shows a toast; only an explicit false shows
                // the generic error.
                if (success != null) {
                  if (success) {
                    requestNextPage();
                  } else {
                    MessageFactory.createToast().setTextResId(R.string.generic_error_msg).show();
                  }
                }
              }
            });
          }
        });

        trackAction("Attendee Optin", intro);
        break;
      case IBEACON:
        // beacons need the location permission, request it if it is not granted
        if (permissionRequester.hasPermission()) {
          enableBeacons();
        } else {
          // Request code 1 makes onPermissionResult call enableBeacons once the permission is
          // granted.
          permissionRequester.requestPermissionForResource(R.string.error_message_location_required_bluetooth, fragment, 1);
        }

        trackAction("Enable beacons", intro);
        break;
      case ACTIVATE_BADGE:
        // prompt for badge activation
        // skip forward when dialog is activated
        AttendeeApi.getInstance().onLoginPrompt(fragment.getActivity(), new FinishListener() {
          @Override
          public void onFinish(Boolean success) {
            if (success != null && success) {
              requestNextPage();
            }
          }
        });

        trackAction("Activate Badge", intro);
        break;
      case LOCATION:
        // move on once the location permission is granted
        if (permissionRequester.hasPermission()) {
          requestNextPage();
        } else {
          // Request code 2 makes onPermissionResult only advance once the permission is granted;
          // this case sends no analytics event.
          permissionRequester.requestPermissionForResource(R.string.error_message_location_require_push, fragment, 2);
        }
        break;
      default:
        // Covers PLAIN and any other type with no special action.
        trackAction("Plain Intro", intro);
        requestNextPage();
        break;
    }
  }

  private void trackAction(final String category, final Intro intro) {
    // With no route there is no breadcrumb, so nothing is tracked.
    if (route != null) {
      TaskExecutor.getSecondSerial().execute(new Runnable() {
        @Override
        public void run() {
          trackEvent(new AnalyticsEvent2(route.getBreadcrumb(), category, intro.getActionText()));
        }
      });
    }
  }

  private void trackBluetoothState() {
    // The label is taken now rather than inside the task, so it reflects the Bluetooth state at
    // construction time.
    final String label = AppUtil.isBluetoothEnabled() ? "Enabled" : "Disabled";

    if (route != null) {
      TaskExecutor.getSecondSerial().execute(new Runnable() {
        @Override
        public void run() {
          trackEvent(new AnalyticsEvent2(route.getBreadcrumb(), "Bluetooth", label));
        }
      });
    }
  }

  private void enableBeacons() {
    // Scanning is enabled and the intro advances at once, without waiting for any result from the
    // scanner.
    Product.getInstance().getComponent(BeaconService.class).getScanner().enable(true, null);
    requestNextPage();
  }

  void requestSkip() {
    // With skip set to true, IntroPresenter records a Skip event and moves past the current page;
    // with false, it first re-filters all pages.
    Logger.post(new NextPageEvent(true));
  }

  private void requestNextPage() {
    Logger.post(new NextPageEvent(false));
  }

  public void onPermissionResult(int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 1:
        // A denial leaves the user on this page; tapping the button again repeats the request.
        if (permissionRequester.allGranted(grantResults)) {
          enableBeacons();
        }
        break;
      case 2:
        if (permissionRequester.allGranted(grantResults)) {
          requestNextPage();
        }
        break;
      // Other request codes are ignored.
      default:
    }
  }

  /**
   * Move on from a login page on login, else refresh the user's name
   *
   * @param event the login event
   */
  @Subscribe
  public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
    // A LOGIN page moves on once login completes; other pages only refresh their title's name
    // placeholder.
    if (page != null && page.getIntroType() == Intro.IntroType.LOGIN) {
      requestNextPage();
    } else {
      // update the user name override
      IntroPageView view = getView();

      if (view != null) {
        view.refreshUserName();
      }
    }
  }

  private void trackEvent(AnalyticsEvent event) {
    Product.getInstance().getAnalytics().track(event);
  }
}
