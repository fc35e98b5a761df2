package com.selbero.azimov.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.analytics.event.EventTemplate;
import com.pritelor.core.product.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.callbacks.BusSubscriber;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.navigation.requests.ShowAction;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;
import com.selbero.azimov.util.feedback.ToastBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for signaling Alert app message events
 */
public class AlertPresenter implements BusSubscriber {

  // reference to our Activity
  private final Activity activity;

  /**
   * Constructs a new {@code AlertPresenter} instance
   */
  public AlertPresenter(Activity activity) {
    this.activity = activity;
  }

  /**
   * Handler to show an In-App Notification to the user
   */
  @Subscribe
  public void onAlertInfo(ShowAction action) {

    final Nav actionMsg = action.getNav();

    // create and show the Snackbar
    SnackbarBuilder showMessage = MessageFactory.createSnackbar(activity.findViewById(R.id.cl_app))
        .applyDuration(ToastBuilder.ToastDuration.INDEFINITE)
        .setSnackText(actionMsg.getAlertMessage());

    // set the color theme
    Integer normTextColor = ThemeManager.ThemeIntBuilder.of(Controller.getContext()).withResId(
        R.color.in_app_notif_interactive_btn_textColor).getInt();
    // A missing color resource leaves the default action color.
    if (normTextColor != null) {
      showMessage.setActionColor(normTextColor);
    }

    List<String> info = new ArrayList<>();

    // beacon data used for tracking
    Nav alertNav = actionMsg.getAlertNav();
    final String beaconMajor = actionMsg.getBeaconMajor();
    final String actionId = actionMsg.getBeaconActionId();

    // Without an alert nav, the listener is null but the action button is still added.
    View.OnClickListener clickListener = buildClickListener(alertNav, actionMsg);
    if (!TextUtils.isEmpty(actionMsg.getAlertOk())) {
      showMessage.setAction(actionMsg.getAlertOk(), clickListener);
    } else {
      showMessage.setActionResId(R.string.view, clickListener);
    }

    // Callback when the Snackbar is dismissed
    final String cancelUrl = actionMsg.getAlertCancelUrl();
    // The dismiss callback exists only when there is a cancel URL. The URL does not open
    // when the dismissal follows a tap on the action button.
    if (!TextUtils.isEmpty(cancelUrl)) {
      final EventTemplate dismissEvent = new EventTemplate(
          "Beacons", "Dismiss", null, null);
      showMessage.setCallback(new SnackbarBuilder.SnackbarCallback() {
        @Override
        public void onDismissed(SnackbarBuilder.DismissReason reason) {
          if (SnackbarBuilder.DismissReason.Action.equals(reason)) {
            return;
          }
          final Nav nav = new Nav(cancelUrl);
          ReplaceInfoUtil.post(nav);
          // Track the dismiss action
          if (!TextUtils.isEmpty(beaconMajor)) {
            Product.getInstance().getAnalytics().track(
                dismissEvent.create(
                    dismissEvent.getLabel(), actionId, actionMsg.getAlertMessage()));
          }
        }
      });
    }

    // The message is shown before the "Message Shown" event is tracked.
    showMessage.show();

    // Track the message shown action
    if (!TextUtils.isEmpty(beaconMajor)) {
      EventTemplate shownEvent =
          new EventTemplate(
              "Beacons", "Message Shown", null, null);
      sendEvent(shownEvent.create(
          shownEvent.getLabel(), actionId, actionMsg.getAlertMessage()));
    }
  }

  private void sendEvent(AnalyticsEvent e) {
    Product.getInstance().getAnalytics().track(e);
  }

  /**
   * Builds a click listener for for an in-app notification
   *
   * @param alertNav the alert nav
   * @return the on click listener
   */
  private View.OnClickListener buildClickListener(Nav alertNav, Nav actionMsg) {
    if (alertNav == null) {
      return null;
    }

    return new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Trigger the navigation
        ReplaceInfoUtil.post(alertNav);

        // Track the 'View' click if there's a beacon attached
        if (AppUtil.isNotEmpty(actionMsg.getBeaconMajor())) {
          EventTemplate event = new EventTemplate(
              "Beacons", "Click Throughs", null, null);
          sendEvent(event.create(
              event.getLabel(), actionMsg.getBeaconActionId(), actionMsg.getAlertMessage()));
        }
      }
    };
  }

  @Override
  public void registerBus() {
    // Otto delivers ShowAction events only between this call and unregisterBus.
    com.selbero.azimov.model2.logging.Logger.register(this);
  }

  @Override
  public void unregisterBus() {
    unregisterQuietly();
  }

  private void unregisterQuietly() {

    try {
      // Otto throws IllegalArgumentException when the object is not registered. It is logged so
      // that a repeated unregister does not crash.
      com.selbero.azimov.model2.logging.Logger.unregister(this);
    } catch (IllegalArgumentException ignore) {
      Logger.error("AlertControllerImpl",
          "unregisterBus(). Error while unregistering from the bus", ignore);
    }

  }

  @Override
  public void onRestart() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

}
