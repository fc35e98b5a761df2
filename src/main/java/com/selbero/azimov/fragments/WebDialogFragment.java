/*
 * Makes a dialog whose content is a web view with JavaScript and DOM storage on, loading the page
 * named by the fragment's arguments.
 */
package com.selbero.azimov.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.BundleUtil;
import com.selbero.azimov.view.AzimovWebView;

/**
 * Shows the web page of its navigation (its url) in a dialog over the current screen.
 */
public class WebDialogFragment extends DialogFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new AzimovWebView(inflater.getContext());
        // A plain WebViewClient makes link taps load inside this web view instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // With no arguments, no parsed navigation or a null converted URL, the web view is
        // returned blank.
        Nav nav = getArguments() == null ? null : BundleUtil.parse(getArguments());
        String url = nav == null ? null : HtmlFragment.toUrl(nav.getTargetUrl());
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
