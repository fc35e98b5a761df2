package com.selbero.azimov.schedule;

import android.app.Activity;
import android.os.Bundle;

import com.selbero.azimov.callbacks.ActivityCallbacks;
import com.selbero.azimov.util.Logger;

/**
 * Class to manage the progress indicator while loading.
 */
public class ProgressIndicator implements ActivityCallbacks {

  private static final String TAG = ActivityCallbacks.class.toString();

  /** The last token handed out for progress requests */
  private static int tokenCounter = 0;

  /** The last token that was completed */
  private static int completedToken = 0;

  /** The token that is specific to this request */
  private int requestToken;

  /** {@code Activity} that we associate with. */
  private Activity activity;

  /** The currently resumed indicator, there is only ever one of these */
  private static ProgressIndicator current;

  public ProgressIndicator(Activity activity) {
    this.activity = activity;
  }

  /**
   * Get the next available token for progress requests.
   */
  public static int nextToken() {
    // Tokens are static and shared by all instances. Only the currently resumed indicator shows
    // the spinner.
    tokenCounter++;
    if (current != null) {
      current.showProgress(tokenCounter);
    }
    return tokenCounter;
  }

  /**
   * Complete a given token, only call this when complete or the UI status could be wrong. We use
   * tokens so as to not wipe out progress UIs based on actual tasks.
   */
  public static void completeToken(int token) {

    if (current != null) {
      // Only a token at least as new as the last one issued hides the spinner. Completing an older
      // token while a newer request is outstanding leaves it visible.
      if (tokenCounter <= token) {
        applyToken(token);

        // if we are at max, overflow at this point, not a huge deal, just squelch any issues.
      } else if (tokenCounter == Integer.MAX_VALUE) {
        applyToken(token);
      } else {
        // Cheaters
        Logger.debug(TAG, "Cheating of the token system will not be tolerated");
      }
    }
  }

  private static void applyToken(int token) {
    current.hideProgress();
    // Remembered so that an indicator resumed later can tell whether its own request has finished.
    completedToken = token;
  }

  private void hideProgress() {
    activity.setProgressBarIndeterminateVisibility(false);
  }

  private void showProgress(int token) {
    requestToken = token;
    activity.setProgressBarIndeterminateVisibility(true);
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() {
    if (current == this) {
      current = null;
    }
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
  public void onPause() {
  }

  @Override
  public void onResume() {
    // The most recently resumed instance becomes the target of static show and hide calls.
    current = this;

    applyProgress();
  }

  /**
   * Apply the progress setting based on if we are complete or loading
   */
  private void applyProgress() {
    // Hides the spinner only if this instance's last request has completed; otherwise visibility
    // is left unchanged.
    if (requestToken <= completedToken) {
      activity.setProgressBarIndeterminateVisibility(false);
    }
  }

  @Override
  public void onRestart() {
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

}
