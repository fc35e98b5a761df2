/*
 * Shows a Twitter search for the session's hashtag in an in-app WebView, or hides the web view and
 * spinner when no hashtag is set. Once the view exists, the WebView is configured before the page
 * is loaded, because the load uses the webView field. The session is found by a cached lookup from
 * the details_session_id argument. A back press steps through the web view's history before the
 * host handles it.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.BackPressHandler;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fragment that shows a web view with a twitter search of the give tag
 *
 */
public class SessionTwitterFragment
    extends Fragment
    implements BackPressHandler {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with a null root, so the layout's root layout parameters are not applied from a
        // parent.
        return inflater.inflate(R.layout.fragment_session_live_twitter, null);
    }

    private WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {

                // The spinner is removed only once the page reports full progress, and the view is
                // checked first because the callback can come after it is destroyed.
                if (progress == 100) {
                    if (getView() == null) {
                        return;
                    }

                    // Remove the progress bar
                    getView().findViewById(R.id.pb_loading).setVisibility(
                            View.GONE
                    );
                }
            }
        };
    }

    private void setupWebView() {

        // getView() is non-null here because it is called from onViewCreated.
        webView = (WebView)getView().findViewById(
                R.id.web_view
        );
        webView.setWebChromeClient(
                createChromeClient()
        );
        // Keep navigation inside this web view
        webView.setWebViewClient(new WebViewClient());

        // Enable JS!
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupWebView();

        loadTwitterSearch();
    }

    private void loadTwitterSearch() {
        try {
            DataObject dataObject = getSession();
            String hashTag = null;
            if (dataObject instanceof Event2) {
                Event2 event2 = (Event2)dataObject;
                hashTag = event2.getHashtag();
            }

            // If the hash tag has been configured
            if (!TextUtils.isEmpty(hashTag)) {
                // The hashtag is URL-encoded, so "#Dev Day" becomes "%23Dev+Day" in the query.
                String twitterUrl = "https://mobile.twitter.com/search?src=hash&q=" + URLEncoder.encode(hashTag, "UTF-8");
                webView.loadUrl(twitterUrl);
            } else {
                // Without a hashtag, both the web view and the spinner are hidden, leaving an
                // empty screen.
                webView.setVisibility(View.GONE);
                getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch only logs.
            Logger.error(this, "loadUrl", e);
        }
    }

    private String sessionId;

    /**
     * Read once from the fragment arguments and cached for later calls.
     */
    private String getSessionId() {
        if (sessionId == null) {
            sessionId = getArguments().getString("details_session_id");
        }
        return sessionId;
    }

    private DataObject session;

    private DataObject getSession() {
        if (session == null) {
            session = SessionLiveApi.fromSerialKey(getSessionId());
        }
        return session;
    }

    private WebView webView;

    @Override
    public boolean handleBackPress() {

        // Consumes the back press while the web view has history; otherwise returns false so the
        // host navigates away.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
