package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.fragments.AttendeeScanFragment;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class that an app can use to login to this service with a username and password.
 */
public class SyncLoginService extends AttendeeApi {

  // set when the login button was pressed, so dismissing the dialog does not report a cancel
  protected static boolean signInTriggered = false;

  protected FinishListener pendingCallback;

  /**
   * Create a login dialog
   */
  @Override
  public void login(FragmentActivity activity, final FinishListener callback) {
    if (!loginWithCachedCredentials(callback, false)) {
      pendingCallback = callback;

      AppUtil.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          showLoginDialog(activity);
        }
      });
    }
  }

  private static void showLoginDialog(FragmentActivity activity) {
    signInTriggered = false;
    SyncLoginDialog dialogFragment = new SyncLoginDialog();
    dialogFragment.showDialog(activity.getSupportFragmentManager(), "login");
  }

  /**
   * When logging in from cached credentials
   *
   * @param callback the callback
   * @return true if cached credentials were found
   */
  @Override
  public boolean loginWithCachedCredentials(FinishListener callback, boolean reportFailure) {
    final PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();

    if (prefs.contains("Sync_username") && prefs.contains("Sync_password")) {
      performSync(Controller.getAppContext(), prefs.getString("Sync_username", ""), prefs.getString("Sync_password", ""), callback);
      return true;
    } else {
      if (null != callback && reportFailure)
        callback.onFinish(false);
    }

    return false;
  }

  /**
   * Skip the UI
   */
  @Override
  public void loginWithDefaults(Activity activity, FinishListener callback) {
    Map<String, String> parameters = Collections.emptyMap();
    // perform sync with defaults
    createLoginHandler(activity, callback).onSuccess(parameters);
  }

  /**
   * Create the login view to return as part of the dialog
   */
  public View createLoginView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_attendee_authentication, container, false);
  }

  /**
   * Pre-fill any scanned code that is available
   */
  protected void prefillScannedCode(View view) {
    if (!AppSettings.isScanLoginEnabled() && !AppSettings.isScanPasswordEnabled()) {
      return;
    }

    // get the scanned code
    String scanned_code = Preferences.getInstance().getString("pref_scanner_code", "");
    if (TextUtils.isEmpty(scanned_code)) {
      return;
    }

    // get target fields
    TextInputLayout password_layout = (TextInputLayout) view.findViewById(R.id.til_password);
    TextInputLayout username_layout = (TextInputLayout) view.findViewById(R.id.til_username);
    EditText password_edit_text = password_layout.getEditText();
    EditText username_edit_text = username_layout.getEditText();

    // handle passing the value to one of the fields
    if (null != password_edit_text && AppSettings.isScanPasswordEnabled()) {
      password_edit_text.setText(scanned_code);
    } else if (null != username_edit_text) {
      username_edit_text.setText(scanned_code);
    }
  }

  /**
   * Bind the login view
   *
   * @param view    the view to bind to
   */
  public void bindLoginView(final FragmentActivity activity, final View view, final FinishListener callback) {
    TextView sign_in_textview = (TextView) view.findViewById(R.id.sign_in);
    sign_in_textview.setText(Strings.loginTitle());

    // get references to the fields
    final TextInputLayout inputLayoutEmail = (TextInputLayout) view.findViewById(R.id.til_username);
    final TextInputLayout inputLayoutPassword = (TextInputLayout) view.findViewById(R.id.til_password);
    EditText inputEmail = inputLayoutEmail.getEditText();
    EditText inputPassword = inputLayoutPassword.getEditText();

    // check for debug login
    if (AppUtil.isDebuggable()) {
      String username = Controller.getAppContext().getString(R.string.debug_login_username);
      String password = Controller.getAppContext().getString(R.string.debug_login_password);
      if (null != inputEmail && AppUtil.isNotEmpty(username)) {
        inputEmail.setText(username);
      }
      if (null != inputPassword && AppUtil.isNotEmpty(password)) {
        inputPassword.setText(password);
      }
    }

    // set the input type for password
    if (null != inputPassword) {
      if (AppSettings.isPasswordVisible()) {
        inputPassword.setInputType(InputType.TYPE_CLASS_TEXT);
      } else {
        inputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
      }
      inputPassword.setOnEditorActionListener((textView, actionId, keyEvent) -> onEditorAction(activity, view, inputLayoutEmail, inputLayoutPassword, callback, textView, actionId, keyEvent));
    }

    // set the hints
    inputLayoutEmail.setHint(Strings.loginHintUsername());
    inputLayoutPassword.setHint(Strings.loginHintPassword());

    // get references to the buttons
    Button account_help_button = (Button) view.findViewById(R.id.account_help);

    // get the list of account help options
    List<SyncLoginOption> helpOptions = getAccountHelpOptions();

    // check if there is more than one
    if (helpOptions.size() > 1) {
      // show a help dialog to display the reset options
      account_help_button.setText(Strings.loginDialogAccountHelpText().toUpperCase());
      account_help_button.setOnClickListener(v -> onHelpClicked(activity, helpOptions, v));
    } else if (helpOptions.size() == 1) {
      SyncLoginOption option = helpOptions.get(0);
      account_help_button.setText(option.getTitle().toUpperCase());
      account_help_button.setOnClickListener(v -> onHelpOptionClicked(activity, option, v));
    } else {
      // no options, so hide this button
      account_help_button.setVisibility(View.GONE);
    }

    Button login_btn = (Button) view.findViewById(R.id.login);
    login_btn.setOnClickListener(v -> onLoginButtonClicked(activity, view, inputLayoutEmail, inputLayoutPassword, callback, v));

    // check for a scanned code
    prefillScannedCode(view);

    // get references to the buttons
    Button scan_btn = (Button) view.findViewById(R.id.scan);

    if (!AppSettings.isScanLoginEnabled() && !AppSettings.isScanPasswordEnabled()) {
      scan_btn.setVisibility(View.GONE);
    } else {
      scan_btn.setText(Strings.loginMethodScanner());
      scan_btn.setVisibility(View.VISIBLE);
      scan_btn.setOnClickListener(v -> showSyncDialog(activity, v));
    }

    // change the layout when the account help button is hidden
    if (account_help_button.getVisibility() == View.GONE) {

      LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.login_buttons_layout);

      // wrap the width and fill the height
      ViewGroup.LayoutParams scan_layout_param = scan_btn.getLayoutParams();
      scan_layout_param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      scan_layout_param.height = ViewGroup.LayoutParams.MATCH_PARENT;
      scan_btn.setLayoutParams(scan_layout_param);

      // wrap the width and fill the height, change orientation
      ViewGroup.LayoutParams login_layout_param = login_btn.getLayoutParams();
      login_layout_param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      login_layout_param.height = ViewGroup.LayoutParams.MATCH_PARENT;
      login_btn.setLayoutParams(login_layout_param);
      buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
    }
  }

  private boolean onEditorAction(FragmentActivity activity, View view, TextInputLayout usernameLayout, TextInputLayout passwordLayout, FinishListener finishListener, TextView textView, int actionId, KeyEvent keyEvent) {
    if (actionId == EditorInfo.IME_ACTION_GO || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      signInTriggered = true;
      // attempt to login
      attemptLogin(activity, view, usernameLayout, passwordLayout, finishListener);
    }

    return false;
  }

  private void onHelpClicked(FragmentActivity activity, List<SyncLoginOption> helpOptions, View v) {
    showHelpDialog(activity, helpOptions);
  }

  private void onHelpOptionClicked(FragmentActivity activity, SyncLoginOption option, View v) {
    runHelpOption(activity, option);
  }

  private void onLoginButtonClicked(FragmentActivity activity, View view, TextInputLayout inputLayoutEmail, TextInputLayout inputLayoutPassword, FinishListener callback, View v) {
    signInTriggered = true;
    // attempt to login
    attemptLogin(activity, view, inputLayoutEmail, inputLayoutPassword, callback);
  }

  private static void showSyncDialog(FragmentActivity activity, View v) {
    // Create and show the dialog.
    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

    // Remove any previous fragment with the same name
    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("login");
    if (prev != null) {
      ft.remove(prev);
    }

    // Add the transaction to the back stack
    ft.addToBackStack(null);

    // Create the scan dialog
    AttendeeScanFragment dialogFragment = new AttendeeScanFragment();
    dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    dialogFragment.show(ft, "login");
  }

  /**
   * Provide the account help options
   *
   * @return the account help options to show
   */
  protected List<SyncLoginOption> getAccountHelpOptions() {
    List<SyncLoginOption> reset_urls = new ArrayList<>();

    LoginOptions loginOptions = new LoginOptions();

    // check if we are advanced sync
    if (loginOptions.isLiveApi()) {
      final SyncLoginOption entry = new SyncLoginOption(Strings.loginDialogForgotPasswordText(), loginOptions.getResetUrl(attendeeKey));
      entry.setForceRefresh(AppSettings.isResetLinkDirect());
      reset_urls.add(entry);
    }

    // add a override
    if (loginOptions.hasResetUrl()) {
      reset_urls.add(new WebLoginOption(Strings.loginDialogSupportText(), loginOptions.getResetUrlOverride()));
    }

    // add the generic help link option
    if (loginOptions.hasResetUrlText()) {
      final SyncLoginOption entry = new SyncLoginOption(Strings.loginDialogAccountHelpText(), loginOptions.getResetUrlText());
      entry.setForceRefresh(AppSettings.isHelpLinkDirect());
      reset_urls.add(entry);
    }

    if (loginOptions.isResetEnabled()) {
      reset_urls.add(new PasswordlessOption(Strings.accountHelpActionPasswordlessLoginButton(), null));
    }

    return reset_urls;
  }

  /**
   * Action for a type of reset option
   */
  static protected class SyncLoginOption {

    private boolean forceRefresh;

    /**
     * The name of this option
     */
    protected final String title;

    /**
     * The target, such as a url
     */
    protected final String target;

    public SyncLoginOption(String title, String target) {
      this.title = title;
      this.target = target;
    }

    /**
     * Method that returns the title
     */
    public String getTitle() {
      return title;
    }

    /**
     * Set to true to open the link without a dialog
     */
    public void setForceRefresh(boolean refresh) {
      forceRefresh = refresh;
    }

    /**
     * Perform the action to require the login details
     *
     * @param activity the current activity
     */
    public void executeAction(FragmentActivity activity) {
      AppUtil.LinkOpener linkOpener = AppUtil.LinkOpener.createForActivity(activity, target);
      if (forceRefresh) {
        linkOpener.setConfirmExternal(false);
      } else {
        linkOpener.asDialog();
      }
      linkOpener.withHiddenHeader().open();
    }
  }

  /**
   * Specific action for an e-mail address
   */
  static protected class WebLoginOption extends SyncLoginOption {

    public WebLoginOption(String title, String target) {
      super(title, target);
    }

    @Override
    public void executeAction(FragmentActivity activity) {
      AppUtil.sendEmail(activity, new String[]{target}, null, null, null, null);
    }
  }

  /**
   * Specific action for a passwordless login
   */
  static protected class PasswordlessOption extends SyncLoginOption {

    public PasswordlessOption(String title, String target) {
      super(title, target);
    }

    @Override
    public void executeAction(FragmentActivity activity) {

      // create the layout
      final View view = LayoutInflater.from(activity).inflate(R.layout.fragment_passwordless_request, null);
      final WeakReference<View> contentView = new WeakReference<>(view);

      DialogInterface.OnClickListener listener = (dialog, which) -> onEmailDialogClick(contentView, dialog, which);

      // create the dialog
      new AlertDialog.Builder(activity)
        .setTitle(R.string.enter_email)
        .setView(view)
        .setNegativeButton(R.string.cancel, listener)
        .setPositiveButton(R.string.send, listener)
        .show();
    }

    private void onEmailDialogClick(WeakReference<View> contentView, DialogInterface dialog, int which) {
      View content = contentView.get();
      if (DialogInterface.BUTTON_POSITIVE == which && content != null) {
        // get the EditText at the view
        EditText emailView = (EditText) content.findViewById(R.id.et_email);
        if (emailView != null) {
          String email = emailView.getText().toString();
          requestMagicLink(email);
        }
      }
      dialog.dismiss();
    }

    private void requestMagicLink(final String email) {
      // store it
      final PreferenceStore prefs = SyncUserPrefs.getSyncPrefs();
      prefs.putString("Sync_passwordless_email", email);

      Map<String, String> params = new HashMap<>();
      params.put("email", email);

      final DialogFragment loadingProgress = DialogHelper.showLoadingDialog();

      ApiClient.request(ApiEndpoint.magic_link)
        .setParams(params)
        .setJsonContentType()
        .setObjectCallback((success, apiRequest, jsonObject) -> onMagicLinkResponse(loadingProgress, success, apiRequest, jsonObject))
        .execute();
    }

    private static void onMagicLinkResponse(DialogFragment loadingProgress, boolean success, ApiRequest apiRequest, JSONObject jsonObject) {
      loadingProgress.dismissAllowingStateLoss();

      ToastBuilder toastBuilder = MessageFactory.createToast().setDuration(ToastBuilder.ToastDuration.LONG);
      if (success) {
        toastBuilder.setText(Strings.accountHelpActionPasswordlessLoginSent());
      } else {
        toastBuilder.setTextResId(R.string.api_generic_failure_message);
      }

      toastBuilder.show();
    }
  }

  private void onHelpItemSelected(List<SyncLoginOption> helpOptions, FragmentActivity activity, DialogInterface dialog, int which) {
    runHelpOption(activity, helpOptions.get(which));
  }

  /**
   * Show a help action
   *
   * @param activity the current activity
   * @param option   the option to run
   */
  protected void runHelpOption(FragmentActivity activity, SyncLoginOption option) {
    option.executeAction(activity);
  }

  /**
   * Show a help dialog with the different account options
   */
  private void showHelpDialog(FragmentActivity activity, List<SyncLoginOption> helpOptions) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.sync_account_help);

    // get the options
    List<String> optionsList = new ArrayList<>(3);
    for (SyncLoginOption option : helpOptions) {
      optionsList.add(option.getTitle());
    }

    DialogInterface.OnClickListener listener = (dialog, which) -> onHelpItemSelected(helpOptions, activity, dialog, which);
    final String[] optionArray = optionsList.toArray(new String[optionsList.size()]);
    builder.setItems(optionArray, listener);
    builder.setNegativeButton(R.string.cancel, null);
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Attempt to login with the details entered on screen
   */
  protected void attemptLogin(FragmentActivity activity, View view, TextInputLayout inputLayoutEmail, TextInputLayout inputLayoutPassword, FinishListener callback) {
    // get the network status
    if (!NetworkUtils.isNetworkAvailable()) {
      return;
    }

    // get the content
    String emailInput = readInput(view, inputLayoutEmail.getEditText());
    String passwordInput = readInputText(inputLayoutPassword.getEditText());

    // validate
    if (!validateInputs(view, inputLayoutEmail, inputLayoutPassword, emailInput, passwordInput)) {
      return;
    }

    // show a progress dialog
    final DialogFragment loginProgress = DialogHelper.createLoadingDialog(activity.getString(R.string.loading), 0);
    loginProgress.show(activity.getSupportFragmentManager(), null);

    // perform the log in
    performSync(activity, emailInput, passwordInput, loginResult -> onLoginComplete(loginProgress, activity, callback, loginResult));
  }

  private static void onLoginComplete(DialogFragment loginProgress, FragmentActivity activity, FinishListener callback, Boolean result) {
    AppUtil.runOnMainThread(() -> dismissProgress(loginProgress, activity));
    callback.onFinish(result);
  }

  private static void dismissProgress(DialogFragment loginProgress, FragmentActivity activity) {
    if (loginProgress.isAdded() && !activity.isFinishing())
      loginProgress.dismissAllowingStateLoss();
  }

  /**
   * Read input from a edit text object
   *
   * @param inputEmail the EditText object to read, can be null
   * @return the string input
   */
  protected String readInput(View view, EditText inputEmail) {
    return inputEmail == null ? "" : inputEmail.getText().toString().trim();
  }

  /**
   * Read input from a edit text object
   *
   * @param inputPassword the EditText object to read, can be null
   * @return the string input
   */
  protected String readInputText(EditText inputPassword) {
    return inputPassword == null ? "" : inputPassword.getText().toString().trim();
  }

  /**
   * Checks the login input fields
   *
   * @param inputLayoutEmail    the user input for email
   * @param inputLayoutPassword the user input for password
   * @param emailInput          the email input
   * @param passwordInput       the password input
   * @return false if there is an error
   */
  protected boolean validateInputs(View view, TextInputLayout inputLayoutEmail, TextInputLayout inputLayoutPassword, String emailInput, String passwordInput) {
    boolean isValidInput = true;

    inputLayoutEmail.setErrorEnabled(false);
    inputLayoutPassword.setErrorEnabled(false);

    if (TextUtils.isEmpty(emailInput)) {
      inputLayoutEmail.setError(Strings.loginErrorMandatoryUsername());
      isValidInput = false;
    }
    if (TextUtils.isEmpty(passwordInput)) {
      inputLayoutPassword.setError(Strings.loginErrorMandatoryPassword());
      isValidInput = false;
    }

    return isValidInput;
  }

  @Override
  public void onPreLogout() {
    final PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();
    prefs.remove("Sync_username");
    prefs.remove("Sync_password");
  }

  /**
   * Create and execute a sync login request
   *
   * @param activity      the current activity
   * @param username      the username
   * @param password      the password
   * @param finishListener the finish listener
   */
  protected void performSync(final Context activity, final String username, final String password, final FinishListener finishListener) {
    // create the API
    SyncLoginRequest.login(activity, new SyncLoginRequest.LoginCallback() {

      @Override
      public void onResult(boolean loggedIn, int statusCode) {
        if (loggedIn) {
          saveCredentials(username, password);
        }
        finishListener.onFinish(loggedIn);
      }

      @Override
      public void onFailure() {
        ToastBuilder toastBuilder = MessageFactory.createToast().setText(Strings.loginErrorGenericMessage()).setDuration(ToastBuilder.ToastDuration.LONG);
        toastBuilder.show();
        finishListener.onFinish(false);
      }
    }, username, password, false);
  }

  private void saveCredentials(String username, String password) {
    // store the credentials for later
    final PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();
    prefs.putString("Sync_username", username);
    prefs.putString("Sync_password", password);
  }

  public FinishListener getPendingCallback() {
    return pendingCallback;
  }

  /**
   * Dialog fragment that shows the login form
   */
  public static class SyncLoginDialog extends DialogFragment {

    // the current dialog view
    View dialogView;

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);

      Preferences.getInstance().remove("pref_scanner_code");

      if (!signInTriggered) {
        FinishListener listener = ((SyncLoginService) getInstance()).getPendingCallback();
        if (listener != null) {
          listener.onFinish(null);
        }
      }
    }

    @Override
    public void onResume() {
      super.onResume();

      // handle a result when resuming to complete the flow
      SyncLoginService loginService = (SyncLoginService) getInstance();
      loginService.prefillScannedCode(dialogView);

      // dismiss the dialog if we are already logged in
      if (loginService.isLoggedIn()) {
        dismissAllowingStateLoss();
      }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      FragmentActivity activity = getActivity();
      if (activity == null) {
        return super.onCreateDialog(savedInstanceState);
      }

      // create the login view
      SyncLoginService loginService = (SyncLoginService) getInstance();
      LayoutInflater inflater = LayoutInflater.from(activity);
      dialogView = loginService.createLoginView(inflater, null);

      // use the themed context of the action bar if there is one
      Context dialogContext = activity;
      if (activity instanceof AppCompatActivity) {
        ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (supportActionBar != null) {
          dialogContext = supportActionBar.getThemedContext();
        }
      }

      // the login callback
      final FinishListener listener = new FinishListener() {

        @Override
        public void onFinish(Boolean result) {
          if (result != null && result) {
            dismissAllowingStateLoss();
          }

          FinishListener callback = loginService.getPendingCallback();
          if (null != callback) {
            callback.onFinish(result);
          }
        }
      };

      loginService.bindLoginView(activity, dialogView, listener);

      // create the actual dialog
      AlertDialog dialog = new AlertDialog.Builder(dialogContext)
        .setCancelable(true)
        .setView(dialogView)
        .create();
      dialog.setOnCancelListener((dialogInterface) -> onDialogCancelled(loginService, dialogInterface));

      return dialog;
    }

    private static void onDialogCancelled(SyncLoginService loginService, DialogInterface dialogInterface) {
      FinishListener finishListener = loginService.getPendingCallback();
      if (finishListener != null) {
        finishListener.onFinish(null);
      }
    }

    public void showDialog(FragmentManager fm, String tag) {
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(this, tag);
      ft.commitAllowingStateLoss();
    }
  }
}
