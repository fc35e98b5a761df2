package com.selbero.azimov.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.model2.Page;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.view.AzimovWebView;

/**
 * Shows a web page, or a page bundled with the app (a file name in its assets),
 * given as the navigation's url; else the event's page (page=serial) or the html given.
 * Links open within the page.
 */
public class HtmlFragment extends BaseFragment {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new AzimovWebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(AppSettings.isWideViewportEnabled());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            return;
        }
        Nav nav = getNavigation();
        String url = nav == null ? null : toUrl(nav.getTargetUrl());
        if (url != null) {
            webView.loadUrl(url);
        } else if (nav != null) {
            String html = nav.getPage() > 0 ? new Page(nav.getPage()).getContent() : nav.getHtml();
            if (html != null) {
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            }
        }
    }

    /**
     * @return the url as is when it has a scheme, else the bundled page of that name
     */
    static String toUrl(String target) {
        if (target == null || target.isEmpty()) {
            return null;
        }
        return target.contains("://") || target.startsWith("about:") ? target : "file:///android_asset/" + target;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    /**
     * Back goes back within the page's history first.
     */
    @Override
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBackPress();
    }
}
