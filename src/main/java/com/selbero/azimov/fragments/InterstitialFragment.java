/*
 * Shows a full-screen interstitial image. On each resume, an image sized to the view, or to the
 * screen, is decoded on an io thread and handed to the main thread. If an image is found, the
 * hidden layout appears and an impression request and an analytics event are sent. If none is
 * found, the host listener is asked to dismiss. Clicking the image logs the click, opens the link,
 * tracks a game event and submits a click request. An optional skip button, styled from the theme,
 * also dismisses. Pausing clears any pending decode, and the host is held only through a weak
 * reference.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;
import com.pritelor.ads.AdsComponent;
import com.pritelor.ads.tracking.AdLoader;
import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.pritelor.config.InfoConfig;
import com.selbero.azimov.util.Logger;
import com.pritelor.core.product.Product;

import java.lang.ref.WeakReference;

/**
 * Full-screen interstitial ad.
 *
 */
public class InterstitialFragment extends BaseFragment {

    private RelativeLayout layout;
    private ImageView imageView;
    private TextView skipButton;
    private Bitmap bitmap;
    /**
     * Starts as an empty weak reference, so get returns null when the host never implemented the
     * listener. The reference does not keep the host alive.
     */
    private WeakReference<InterstitialListener> listenerRef = new WeakReference<>(null);
    private AdLoader adLoader;
    /**
     * Holds the decode subscription. clear is used in onPause, which disposes pending work but
     * keeps the container usable for the next resume.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public interface InterstitialListener {
        void dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host context that implements the listener can receive dismiss calls.
        if (context instanceof InterstitialListener) {
            listenerRef = new WeakReference<>((InterstitialListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adLoader = Product.getInstance().getComponent(AdsComponent.class).get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interstitial, container, false);
    }

    @Override
    protected boolean shouldRegisterScreen() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layout = (RelativeLayout) view.findViewById(R.id.interstitial_layout);
        imageView = (ImageView) layout.findViewById(R.id.interstitial_image);
        skipButton = (TextView) layout.findViewById(R.id.interstitial_skip);
        // The layout stays hidden until showAd receives a drawable.
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment decodes again and, once an image is
        // shown, sends another impression.
        loadAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view's hold on the current image when the view goes away.
        if (imageView != null) imageView.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Starts the background decode first, then styles the skip button. The link is read now and
     * captured by the click handler.
     */
    private void loadAd() {
        fetchAdImage();
        styleSkipButton();

        // get ad link
        final String url = InfoConfig.getInterstitialPictureLink();

        // register click-through action
        imageView.setOnClickListener((v) -> onAdClicked(url, v));
    }

    /**
     * Analytics, opening the link and the game event happen only for a non-empty URL. The click
     * request is submitted in every case, including an empty URL.
     */
    private void onAdClicked(String url, View view) {
        if (AppUtil.isNotEmpty(url)) {
            // log analytics event
            postEvent(new AnalyticsEvent2("Advertising/Interstitials",
                    "Click Through", url));

            // open the link
            AppUtil.openUrl(requireActivity(), url);

            // log game event
            GameApi.getInstance().track(GameEventType.INTERSTITIAL_CLICK);
        }

        // send click request to the backend
        adLoader.submit(new AdClickRequest(url), InterstitialFragment::toClickRequest);
    }

    /**
     * Does nothing when the skip setting is off, which leaves the button in its layout default.
     * Otherwise it restyles the button on each resume.
     */
    private void styleSkipButton() {
        // the skip button is only shown when enabled
        if (AppSettings.showInterstitialSkip()) {
            Context ctx = getAppContext();

            // set background color
            int backgroundColor = ThemeManager.getColor(ctx, R.color.interstitial_skip_bgColor);
            skipButton.setBackgroundColor(backgroundColor);

            String text = ThemeManager.getString("interstitial_skip_text");
            skipButton.setText(text);

            float textSize = ThemeManager.getDimen("interstitial_skip_textSize",
                    R.dimen.interstitial_skip_textSize);
            // TextView.setTextSize with a plain float treats the value as scaled pixels.
            skipButton.setTextSize(textSize);

            int textStyle = ThemeManager.getIntRes("interstitial_skip_textStyle",
                    R.integer.interstitial_skip_textStyle);
            // A null typeface with a style selects the default family in that style.
            skipButton.setTypeface(null, textStyle);

            int textColor = ThemeManager.getColor(ctx, R.color.interstitial_skip_textColor);
            skipButton.setTextColor(textColor);

            // position
            ViewGroup.LayoutParams layoutParams = skipButton.getLayoutParams();
            // The alignment is only applied when the button sits in a RelativeLayout. The theme
            // integer is used directly as a RelativeLayout rule verb.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                int textAlign = ThemeManager.getIntRes("interstitial_skip_textAlign",
                        R.integer.interstitial_skip_textAlign);
                RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                relLayoutParams.addRule(textAlign);
            }

            // register button click
            skipButton.setOnClickListener((v) -> onSkipClicked(v));

            // show skip button
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    private void onSkipClicked(View view) {
        // dismiss
        InterstitialListener listener = listenerRef.get();
        if (listener != null) listener.dismiss();
    }

    /**
     * Declared to throw so it fits the RxJava error callback. Only the throwable's message is
     * logged.
     */
    private static void logError(Throwable throwable) throws Exception {
        Logger.warn("Interstitial_F", throwable.getMessage());
    }

    /**
     * Decodes the ad image off the main thread and shows it.
     *
     */
    private void fetchAdImage() {
        // Before layout the view reports 0 for width or height, so the screen size is used
        // instead.
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        // fall back to the screen size before the view is laid out
        if (width == 0 || height == 0) {
            width = ImageUtils.getWidth(Controller.getContext());
            height = ImageUtils.getHeight(Controller.getContext());
        }

        // target dim
        ImageUtils.Size size = new ImageUtils.Size(width, height);

        // A null result from the callable makes the Maybe complete empty, which calls showAd(null)
        // and so dismisses. A decode error is only logged and does not dismiss.
        disposables.add(io.reactivex.Maybe.fromCallable(() -> decodeAdDrawable(size))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(drawable -> showAd(drawable), throwable -> logError(throwable), () -> showAd(null)));
    }

    /**
     * Runs on the io thread. In landscape it tries the iPad image first. Otherwise, or if that
     * fails, it tries the tall image, then a local resource by name. For example, in portrait with
     * no tall image, the local resource is returned.
     */
    private Drawable decodeAdDrawable(ImageUtils.Size size) {
        Context context = Controller.getContext();
        Resources resources = context.getResources();

        // current app orientation
        int orientation = resources.getConfiguration().orientation;

        Bitmap drawable = null;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // attempt to get ipad bitmap
            drawable = InfoConfig.getInterstitialPictureIpad(size.getWidth(), size.getHeight());
        }

        // fallback
        if (drawable == null) {
            drawable = InfoConfig.getInterstitialPictureTall(size.getWidth(), size.getHeight());
        }

        // fallback
        if (drawable == null) {
            return ResourceUtils.getDrawableByName(context, InfoConfig.getInterstitialPictureLocal());
        } else {
            return new BitmapDrawable(resources, drawable);
        }
    }

    private void showAd(Drawable drawable) {
        // A missing drawable, or a view already torn down, dismisses instead of showing the ad.
        if (imageView != null && drawable != null) {
            // set the image
            imageView.setImageDrawable(drawable);

            // show UI
            layout.setVisibility(View.VISIBLE);

            // log event in backend for service
            adLoader.submit(new AdImpressionRequest(), InterstitialFragment::toImpressionRequest);

            // log analytics event
            postEvent(new AnalyticsEvent2("Advertising/Interstitials",
                    "Impression", ""));
        } else {
            // fire dismiss event
            InterstitialListener listener = listenerRef.get();
            if (listener != null) listener.dismiss();
        }
    }

    /**
     * Identity mappers handed to submit alongside each request.
     */
    private static AdClickRequest toClickRequest(AdClickRequest clickRequest) {
        return clickRequest;
    }

    private static AdImpressionRequest toImpressionRequest(AdImpressionRequest impressionRequest) {
        return impressionRequest;
    }
}
