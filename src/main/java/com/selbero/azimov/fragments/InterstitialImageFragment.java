/*
 * Shows a full-screen interstitial image for a category and records an impression. A skip label is
 * styled from theme values and opens the category when tapped, unless navigation config hides it.
 * A timer also opens the category after the configured delay, as long as the fragment is still
 * visible then.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fragment showing a full image screen
 */
public class InterstitialImageFragment extends CategoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_interstital_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logged on every view creation, including when the view is recreated.
        trackImpression();

        TextView tvSkip = (TextView) view.findViewById(R.id.tv_skip);
        tvSkip.setBackgroundColor(ThemeManager.getColor(
                getAppContext(),
                R.color.interstitial_skip_bgColor)
        );
        tvSkip.setText(ThemeManager.getString("interstitial_skip_text"));
        tvSkip.setTextSize(ThemeManager.getDimen(
                "interstitial_skip_textSize",
                R.dimen.interstitial_skip_textSize)
        );

        tvSkip.setTypeface(null, ThemeManager.getIntRes(
                "interstitial_skip_textStyle",
                R.integer.interstitial_skip_textStyle)
        );

        tvSkip.setTextColor(ThemeManager.getColor(
                getAppContext(),
                R.color.interstitial_skip_textColor)
        );

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategory();
            }
        });

        if(getNavigation().isInterstitialHideSkip()) {
            tvSkip.setVisibility(View.GONE);
        }

        ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
        // With no category the image stays empty, but skipping and the timer still run.
        if(category != null) {
            ivPicture.setImageDrawable(ThemeManager.resolveDrawable(category.getInterstitialFgUrl(), true));
        }

        scheduleAutoSkip();
    }

    private void trackImpression() {
        postEvent(new AnalyticsEvent2("Advertising/Interstitials", "Impression", ""));
    }

    // skips automatically once the configured delay has passed
    private void scheduleAutoSkip() {
        int skipDelay = getNavigation().getInterstitialDuration();

        // A zero or negative configured duration falls back to 3 seconds; e.g. 0 becomes 3.
        if(skipDelay <= 0) {
            skipDelay = 3;
        }

        // A new single-thread scheduler is created on each view creation, so recreating the view
        // schedules another skip.
        ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                // The timer fires on a background thread, so the fragment check and navigation
                // move to the main thread.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Does nothing once the fragment is hidden or being removed.
                        if(isVisible() && !isRemoving()) {
                            openCategory();
                        }
                    }
                });
            }
        }, skipDelay, TimeUnit.SECONDS);
        // the scheduled skip still runs, and the thread ends after it
        executorService.shutdown();
    }

    @Override
    protected boolean shouldRegisterScreen() {
        return false;
    }
}
