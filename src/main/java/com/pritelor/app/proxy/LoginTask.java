/*
 * Performs a username and password login against the authentication endpoint and reports the SSO
 * id and token to an ExternalLoginCallback. attemptLogin reads and validates the form, shows a
 * loading dialog and starts performSync. performLogin builds and executes the request through
 * createAuthCall, whose callback hands the reply to a background executor for handleAuthResponse.
 * Results, toasts and dialog dismissal are posted to the main thread, and the loading dialog is
 * shared between the start and failure paths through dialogRef.
 */
package com.pritelor.app.proxy;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.app.AlertLauncher;
import com.pritelor.app.R;
import com.pritelor.proxy.ApiEndpoint;
import com.pritelor.proxy.ProxyException;
import com.pritelor.proxy.ProxyRequestBuilder;
import com.pritelor.proxy.config.AppSettings;
import com.pritelor.config.AuthConfig;
import com.pritelor.config.Strings;
import com.pritelor.core.data.response.DataResponse;
import com.pritelor.core.product.DeviceInfo2;
import com.pritelor.core.product.Product;
import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.ExternalLoginService;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginTask extends ExternalLoginService {

    private final AuthJsonMapper requestFactory;
    /**
     * Held weakly so this task does not keep the loading dialog alive. It starts as an empty
     * reference so that get() yields null before any dialog has been shown.
     */
    private WeakReference<DialogFragment> dialogRef;

    public LoginTask() {
        requestFactory = new AuthJsonMapper();
        dialogRef = new WeakReference<>(null);
    }

    @Override
    protected void performLogin(final Context context, String username, String password,
                                final ExternalLoginCallback callback) {
        try {
            ApiRequest request = createAuthCall(username, password, callback);
            request.execute();
        } catch (ProxyException e) {
            // A request that cannot be built never reaches handleAuthResponse, so this path
            // dismisses the dialog itself, shows an alert and reports failure with a null id and
            // token.
            AppUtil.runOnMainThread(this::dismissDialogAndShowAlert);
            notifyCallback(callback, false, null, null);
        }
    }

    private void dismissDialogAndShowAlert() {
        DialogFragment df = dialogRef.get();
        if (df != null) {
            df.dismiss();
        }
        new AlertLauncher().showAlert();
    }

    protected ApiRequest createAuthCall(String username, String password,
                                        final ExternalLoginCallback callback) throws ProxyException {
        ProxyRequestBuilder requestBuilder = new ProxyRequestBuilder(
                new AppSettings(),
                new DeviceInfo2());
        final ApiRequest request = requestBuilder.createRequest(
                ApiEndpoint.AUTH
        );

        return request.setJsonBody(requestFactory.createAuthRequest(username, password))
                .setDeprecatedObjectCallback(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(final boolean success, final JSONObject object) {
                        // The reply is processed on the default executor instead of the thread
                        // that delivered it, and handleAuthResponse posts its UI work back to the
                        // main thread.
                        TaskExecutor.getDefault()
                                .execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleAuthResponse(request, success, object, callback);
                                    }
                                });
                    }
                });
    }

    protected void handleAuthResponse(ApiRequest request, boolean success, JSONObject result,
                                      final ExternalLoginCallback callback) {
        String ssoId = null;
        String ssoToken = null;
        boolean resultOk = false;

        AuthResponse authResponse = requestFactory.parseAuthResponse(result);
        // Stays 0 when the body could not be parsed, so a failed parse looks up the message for
        // code "0".
        int code = 0;
        if (authResponse != null) {
            AuthResponse.AuthData authData = authResponse.getData();
            code = authResponse.getErrorCode();
            // Success needs error_code 0 and a data object. For example, error_code 0 with no
            // data, or error_code 7 with data, both fail and leave ssoId and ssoToken null.
            if (code == 0 && authData != null) {
                resultOk = true;
                ssoId = authData.getSsoId();
                ssoToken = authData.getSsoToken();
            }

        }

        if (!resultOk) {
            // Prefer a server-provided message for the error code, else the generic login error.
            DataResponse response = Product.getInstance()
                    .createSslPolicy()
                    .fetch(request, String.valueOf(code), null);
            if (response != null && !TextUtils.isEmpty(response.message)) {
                showErrorToast(response.message);
            } else {
                showErrorToast(Strings.loginErrorGenericMessage());
            }
        }

        // The callback runs on every path, success or failure, after any error toast has been
        // queued.
        notifyCallback(callback, resultOk, ssoId, ssoToken);
    }

    @Override
    protected String getSsoProvider() {
        return AuthConfig.getSsoPrefix();
    }

    private void notifyCallback(final ExternalLoginCallback callback, final boolean result,
                                final String ssoId,
                                final String ssoToken) {
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult(result, ssoId, ssoToken);
            }
        });
    }

    private void showErrorToast(final String message) {
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MessageFactory.createToast()
                        .setText(message)
                        .show();
            }
        });
    }

    @Override
    protected void attemptLogin(FragmentActivity activity, View view, TextInputLayout userField,
                                TextInputLayout passField,
                                FinishListener finishListener) {
        // With no network the method returns without showing a dialog or calling finishListener.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        String username = readInput(view, userField.getEditText());
        String password = readInputText(passField.getEditText());
        if (validateInputs(view, userField, passField, username, password)) {
            DialogFragment df = DialogHelper.createLoadingDialog(activity.getString(R.string.loading), 0);
            df.show(activity.getSupportFragmentManager(), null);
            // Stored before performSync so that dismissDialogAndShowAlert and dismissLoginDialog
            // can find this same dialog.
            dialogRef = new WeakReference<>(df);
            performSync(activity, username, password,
                    (result) -> finishLogin(activity, finishListener, result));
        }
    }

    private void finishLogin(FragmentActivity activity, FinishListener finishListener, Boolean result) {
        // Only the dismissal is posted; onFinish is called right away on the current thread, so it
        // may run before the dialog closes.
        AppUtil.runOnMainThread(() -> dismissLoginDialog(activity));
        finishListener.onFinish(result);
    }

    private void dismissLoginDialog(FragmentActivity activity) {
        DialogFragment df = dialogRef.get();
        // The reference can outlive the dialog, for instance after dismissDialogAndShowAlert has
        // already dismissed it, so the fragment's state is checked before dismissing.
        if (df != null && df.isAdded() && !activity.isFinishing()) {
            df.dismiss();
        }
    }
}
