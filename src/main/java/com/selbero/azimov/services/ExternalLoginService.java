package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.model2.StorageUtils;

/**
 * Subclass for any login system that can be linked to an account
 */
public abstract class ExternalLoginService extends SyncLoginService {

  /**
   * Interface for a login callback
   */
  public interface ExternalLoginCallback {
    void onLoginResult(Boolean success, String external_user_id, String external_token);
  }

  /**
   * @return true if there is an external user id, and username/password have been
   * set
   */
  @Override
  public boolean isLoggedIn() {
    return super.isLoggedIn() && SyncUserPrefs.hasExternalUserId();
  }

  /**
   * @return true if there is an external user id
   */
  public boolean hasExternalUserId() {
    return SyncUserPrefs.hasExternalUserId();
  }

  /**
   * Attempt a login
   *
   * @param activity     the current activity, if there is one
   * @param username     the username
   * @param password     the password
   * @param listener     the finish listener
   */
  @Override
  protected void performSync(final Context activity, final String username, final String password, final FinishListener listener) {
    performLogin(activity, username, password, new ExternalLoginCallback() {
      @Override
      public void onLoginResult(Boolean success, String external_user_id, String external_token) {

        // did we succeeded?
        if (null != success && success) {

          // store
          final PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();
          prefs.putString("external_username", username);
          prefs.putString("external_password", password);
          prefs.putString("external_user_id", external_user_id);
          prefs.putString("external_token", external_token);

          if (TextUtils.isEmpty(StorageUtils.getAccountId())) {
            // we aren't linked, so call the listener
            listener.onFinish(true);
          } else {
            // we are linked, so verify the account
            verifyAccount(listener);
          }
        } else {

          // notify failed login
          listener.onFinish(success);
        }
      }
    });
  }

  /**
   * Login with cached details
   *
   * @param listener the finish listener
   * @return true if there are cached details
   */
  @Override
  public boolean loginWithCachedCredentials(final FinishListener listener, boolean reportFailure) {
    final PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();

    if (prefs.contains("external_username") && prefs.contains("external_password")) {
      performSync(Controller.getAppContext(), prefs.getString("external_username", ""), prefs.getString("external_password", ""), listener);
      return true;
    } else {
      if (null != listener && reportFailure)
        listener.onFinish(false);
    }

    return false;
  }

  /**
   * Clear the stored external credentials
   */
  @Override
  public void onPreLogout() {
    final PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();
    prefs.remove("external_password");
    prefs.remove("external_username");
  }

  /**
   * Verify the account with the provider from getSsoProvider()
   */
  public void verifyAccount(final FinishListener listener) {
    SsoAuthRequest.loginWithProvider(getSsoProvider(), new SyncLoginRequest.LoginCallback() {

      @Override
      public void onResult(final boolean result, int responseCode) {
        boolean failResult = result;

        // a failed result with response code 0 still counts when there is a social link
        if (!result && responseCode == 0 && hasSocialLink()) {
          failResult = true;
        }

        listener.onFinish(failResult);
      }

      @Override
      public void onFailure() {
        listener.onFinish(hasSocialLink());
      }
    });
  }

  /**
   * @return the single sign-on provider that the account is verified with
   */
  protected abstract String getSsoProvider();

  /**
   * Perform the actual login
   *
   * @param activity     the current activity
   * @param username     the username
   * @param password     the password
   * @param callback     the callback
   */
  protected abstract void performLogin(final Context activity, final String username, final String password, final ExternalLoginCallback callback);

}
