/*
 * Runs a web-based OAuth sign-in inside a dialog. onCreate builds a full-screen WebView that loads
 * the provider URL, and RedirectWebViewClient watches each navigation for the redirect address.
 * When the redirect arrives, handleRedirect reads its query parameters, reports a cancel, an error
 * or a success to the OAuthCallback, and dismisses the dialog. The shared finished flag lets the
 * redirect and load-error paths report only once per dialog. Back press and dialog cancellation
 * report onCancelled instead.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbero.azimov.util.AppUtil;

/**
 * An OAuth handler dialog
 */
public class AuthDialog extends Dialog {

    private OAuthCallback callback;
    private String url;
    private String redirectPrefix;
    private AzimovWebView webView;
    /**
     * Set by the first redirect or load error so that later client callbacks return early; it is
     * never reset, so one dialog serves one flow.
     */
    private boolean finished = false;

    /**
     * Initialize the OAuth dialog
     * @param activity Activity calling it
     * @param url Url of the provider
     * @param redirect Redirect url that ends the flow
     * @param callback Receives the result of the flow
     */
    public AuthDialog(Activity activity, String url, String redirect, final OAuthCallback callback) {
        super(activity);
        this.setOwnerActivity(activity);
        this.callback = callback;
        this.url = url;
        this.redirectPrefix = redirect;
        // Fires when the framework cancels the dialog, for example on a touch outside it;
        // dismiss() does not trigger it, so the success and error paths do not also report a
        // cancel.
        setOnCancelListener(new OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancelled();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.webView = new AzimovWebView(getContext());
        this.webView.setWebViewClient(new RedirectWebViewClient());
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.stopLoading();
        this.webView.clearHistory();
        this.webView.loadUrl(this.url);
        addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Resize mode lets the web view shrink when the keyboard opens, which keeps the provider's
        // form fields reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Replaces the default back handling, which would cancel the dialog, so the cancel listener
     * does not fire as well; this path does not set finished.
     */
    @Override
    public void onBackPressed() {
        webView.stopLoading();
        dismiss();
        this.callback.onCancelled();
    }

    private class RedirectWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matches the prefix anywhere in the URL, not only at its start. Returning true keeps
            // the WebView from loading the redirect, and false lets it load normally.
            if (!url.contains(AuthDialog.this.redirectPrefix)) {
                return false;
            }
            this.handleRedirect(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A second check when a page starts, which matches only URLs that begin with the
            // prefix; loading is stopped so the redirect target is not rendered.
            if (url.startsWith(AuthDialog.this.redirectPrefix)) {
                view.stopLoading();
                handleRedirect(url);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        private void handleRedirect(String url) {
            if (finished) {
                return;
            }
            finished = true;
            Bundle parameter = AppUtil.parseUrlParams(url);
            // A non-empty oauth_problem decides the result: "user_refused" in any letter case
            // counts as a cancel, and any other value is passed to onError.
            String problem = parameter.containsKey("oauth_problem") ? parameter.getString("oauth_problem") : null;
            if (!TextUtils.isEmpty(problem)) {
                if (problem.equalsIgnoreCase("user_refused")) {
                    callback.onCancelled();
                } else {
                    callback.onError(problem);
                }
            } else {
                // With no problem, the token and verifier are read. A redirect ending in
                // ?oauth_token=abc&oauth_verifier=xyz calls onSuccess("abc", "xyz"), and a missing
                // verifier reaches onSuccess as null.
                String token = parameter.containsKey("oauth_token") ? parameter.getString("oauth_token") : null;
                String verifyToken = parameter.containsKey("oauth_verifier") ? parameter.getString("oauth_verifier") : null;
                if (TextUtils.isEmpty(token) && TextUtils.isEmpty(token)) {
                    callback.onError(null);
                } else {
                    callback.onSuccess(token, verifyToken);
                }
            }

            // Runs after the callback on every path that gets past the finished check.
            dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error before the flow has finished ends it with onError(null) and closes the dialog.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (finished) {
                return;
            }
            finished = true;
            callback.onError(null);
            dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    public interface OAuthCallback {
        void onSuccess(String token, String verifier);
        void onError(String error);
        void onCancelled();
    }
}
