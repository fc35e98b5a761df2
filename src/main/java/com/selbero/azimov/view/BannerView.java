/*
 * Rotates a list of downloadable banners inside an ImageSwitcher. A runnable on a main-looper
 * handler shows the next banner and reposts itself every interval, while attaching and detaching
 * start and stop it through resume and pause. Each banner's bitmap is fetched asynchronously and,
 * once loaded, posted back to the view. The view then swaps the image, tags the new view with its
 * banner for clicks, logs an impression and tells the optional listener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Downloadable;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.resources.ResourceCallback;

import java.util.ArrayList;

/**
 * Shows the given ad banners one after another. A tap on a banner opens its link (the banner's
 * name). The rotation runs while the view is attached and not paused.
 */
public class BannerView extends ImageSwitcher {

    public interface BannerListener {
        /**
         * @param newBanner the view now showing a banner
         */
        void onBannerUpdated(View newBanner);
    }

    private final ArrayList<Downloadable> banners;
    // how long each banner is shown, in milliseconds
    private final long interval;
    private final BannerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts at -1 so that the first step of showNextBanner lands on index 0.
     */
    private int currentIndex = -1;
    /**
     * Keeps resume from posting the rotation twice, and tells the runnable whether to post itself
     * again.
     */
    private boolean running;

    private final Runnable rotation = new Runnable() {
        @Override
        public void run() {
            showNextBanner();
            // a single banner stays on screen
            if (running && banners.size() > 1) {
                handler.postDelayed(this, interval);
            }
        }
    };

    /**
     * Passes an animation duration of 0, so these banners change without a fade.
     */
    public BannerView(Fragment host, ArrayList<Downloadable> banners, int rotationMillis, BannerListener listener) {
        this(host, banners, rotationMillis, 0, listener);
    }

    /**
     * @param bannerInterval how long each banner is shown, in milliseconds
     * @param bannerDuration how long the change from one banner to the next takes, in milliseconds
     */
    public BannerView(Fragment host, ArrayList<Downloadable> banners, long bannerInterval, long bannerDuration) {
        this(host, banners, bannerInterval, bannerDuration, null);
    }

    private BannerView(Fragment host, ArrayList<Downloadable> banners, long interval, long animationDuration,
                       BannerListener listener) {
        super(host.requireActivity());
        this.banners = banners;
        // A zero or negative interval falls back to 5000 ms, five seconds per banner.
        this.interval = interval > 0 ? interval : 5000;
        this.listener = listener;

        final Context context = getContext();
        // Each view the switcher makes spans the width, caps its height at AppUtil.dimensToPx(100)
        // and, when tapped, reads its banner back from its tag.
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView image = new ResizableImageView(context, null);
                image.setMaxHeight(AppUtil.dimensToPx(100));
                image.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the shown banner is kept in the view's tag
                        Object tag = view.getTag();
                        if (tag instanceof Downloadable) {
                            onBannerClick((Downloadable) tag);
                        }
                    }
                });
                return image;
            }
        });
        // Fades are set only for a positive duration; otherwise the switcher changes images with
        // no animation set.
        if (animationDuration > 0) {
            Animation in = new AlphaAnimation(0f, 1f);
            in.setDuration(animationDuration);
            Animation out = new AlphaAnimation(1f, 0f);
            out.setDuration(animationDuration);
            setInAnimation(in);
            setOutAnimation(out);
        }
    }

    /**
     * Starts (again) the rotation.
     */
    public void resume() {
        // An empty list is never started, which also keeps showNextBanner from taking the index
        // modulo zero.
        if (running || banners.isEmpty()) {
            return;
        }
        running = true;
        // Posted with no delay, so the first banner is requested at once; the runnable then
        // schedules the later ones.
        handler.post(rotation);
    }

    /**
     * Stops the rotation; the shown banner stays.
     */
    public void pause() {
        running = false;
        handler.removeCallbacks(rotation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pausing on detach drops the pending rotation; currentIndex is kept, so the next attach
        // goes on with the following banner.
        pause();
        super.onDetachedFromWindow();
    }

    private void showNextBanner() {
        // Wraps around the list: with 3 banners the index runs 0, 1, 2, 0, and it advances even if
        // the download later yields no bitmap.
        currentIndex = (currentIndex + 1) % banners.size();
        final Downloadable banner = banners.get(currentIndex);
        Context context = getContext();
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean tablet = context.getResources().getBoolean(R.bool.is_dual);
        // The orientation and the is_dual resource flag go to the download with a callback; a null
        // bitmap leaves the current banner on screen.
        banner.download(context, landscape, tablet, new ResourceCallback() {
            @Override
            public void resourceLoaded(String name, Bitmap bmp, boolean isCached) {
                if (bmp != null) {
                    // View.post queues showBanner on the UI thread, where the switcher's image may
                    // be changed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showBanner(banner, bmp);
                        }
                    });
                }
            }
        });
    }

    private void showBanner(Downloadable banner, Bitmap bitmap) {
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        // setImageDrawable has already switched to the other child, so the tag lands on the view
        // now showing this banner, where the click listener reads it.
        getCurrentView().setTag(banner);
        Product.getInstance().getAnalytics().track(new AnalyticsEvent2("Advertising/Banners", "Impression", banner.getUrl()));
        if (listener != null) {
            listener.onBannerUpdated(getCurrentView());
        }
    }

    private void onBannerClick(Downloadable banner) {
        String link = banner.getName();
        // The banner's name serves as the link and is opened only when it is not empty, while the
        // click is tracked in either case.
        if (AppUtil.isNotEmpty(link)) {
            AppUtil.LinkOpener.createForContext(getContext(), link).open();
        }
        Product.getInstance().getAnalytics().track(new AnalyticsEvent2("Advertising/Banners", "Click Through", banner.getUrl()));
    }
}
