/*
 * Shows the game rules in a WebView below an embedded GameHeaderFragment. A background task reads
 * the rules HTML from Strings, rewrites its triple-slash links to the app's URL scheme, and writes
 * the result to a file. The WebView then loads that file on the main thread.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.NavigationFragment;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.ByteArrayInputStream;

public class GameRulesFragment extends NavigationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_rules, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GameHeaderFragment gh = new GameHeaderFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.game_header, gh).commit();
        // The HTML is fetched and written off the main thread, and only the WebView call is
        // returned to it.
        TaskExecutor.getDefault().execute(() -> {
            loadRulesHtml(view);
        });
    }

    private void loadRulesHtml(final View view) {
        String rulesHtml = Strings.actionsRules();
        // A null rules string writes nothing and loads nothing into the WebView.
        if (rulesHtml != null) {
            // save it and load the webview
            final File rulesFile = new File(StorageUtils.getStorageDir(Controller.getContext()), "game_rules.html");
            // The pattern matches a double quote followed by three slashes. An attribute like
            // href="///schedule" becomes href="<scheme>:///schedule", where <scheme> is the
            // app_url_scheme string.
            rulesHtml = rulesHtml.replaceAll("\"\\/\\/\\/", "\"" + Controller.getContext().getString(R.string.app_url_scheme) + ":///");
            try {
                // The rules are written as UTF-8 bytes to game_rules.html in the app storage
                // directory, and the WebView then opens that file's URI.
                FileUtils.writeStream(new ByteArrayInputStream(rulesHtml.getBytes("UTF-8")), rulesFile);
                // WebView calls must run on the main thread, so the load is posted there once the
                // write has succeeded.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final WebView webView = (WebView) view.findViewById(R.id.game_rules);
                        webView.loadUrl(rulesFile.toURI().toString());
                    }
                });
            } catch (IOException e) {
                // A write failure is only logged, and no page is loaded.
                Logger.error("GameLeaderRules_F", "HTML", e);
            }
        }
    }

}
