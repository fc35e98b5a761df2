package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbero.azimov.schedule.BannerRotator;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with a place for ad banners and an empty view. The banners of a screen rotate above the
 * list, or as the list's first row. Child views given in a layout (e.g. the empty view) stay on
 * top of the list.
 *
 * @param <T> the type of the list's adapter
 */
public class AzimovAdListView<T extends ListAdapter> extends FrameLayout {

    private final LinearLayout content;
    private final ListView listView;
    private final ImageSwitcher bannerSwitcher;

    private final List<View> headers = new ArrayList<>();
    private View emptyView;
    private BannerRotator bannerRotator;
    private boolean adsEnabled = true;
    private boolean useHeader;
    private boolean adsStarted;

    public AzimovAdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        bannerSwitcher = new ImageSwitcher(context);
        bannerSwitcher.setVisibility(GONE);
        content.addView(bannerSwitcher, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // first, so the children from the layout lie on top of it
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @SuppressWarnings("unchecked")
    public T getAdapter() {
        return (T) listView.getAdapter();
    }

    public void setAdapter(T adapter) {
        listView.setAdapter(adapter);
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    protected ListView getListView() {
        return listView;
    }

    /**
     * The view shown instead of the list while the adapter is empty. A view not yet in this
     * layout is added on top of the list.
     */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() != this) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        this.emptyView = emptyView;
        listView.setEmptyView(emptyView);
    }

    /**
     * @param state the state of an {@link EmptyView}: 1 while loading, 0 when there is nothing
     */
    public void setEmptyState(int state) {
        if (emptyView instanceof EmptyView) {
            ((EmptyView) emptyView).setState(state);
        }
    }

    /**
     * Adds a header row to the list, unless it is there already.
     */
    public void addHeader(View header) {
        if (!headers.contains(header)) {
            headers.add(header);
            listView.addHeaderView(header);
        }
    }

    public void removeHeader(View header) {
        if (headers.remove(header)) {
            listView.removeHeaderView(header);
        }
    }

    /**
     * @param adsEnabled false hides the banners
     */
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
        updateBannerVisibility();
    }

    /**
     * @param useHeader true to show the banners as the list's first row, which scrolls away with
     *                  the list; false to keep them above the list
     */
    public void setUseHeader(boolean useHeader) {
        if (this.useHeader == useHeader) {
            return;
        }
        this.useHeader = useHeader;
        if (useHeader) {
            content.removeView(bannerSwitcher);
            bannerSwitcher.setLayoutParams(new ListView.LayoutParams(
                    ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
            listView.addHeaderView(bannerSwitcher, null, false);
        } else {
            listView.removeHeaderView(bannerSwitcher);
            if (bannerSwitcher.getParent() != null) {
                // the list keeps a removed header as a child until its rows are laid out again
                ListAdapter adapter = listView.getAdapter();
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                listView.setAdapter(adapter);
            }
            content.addView(bannerSwitcher, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows the banners placed on the given screen (e.g. "events").
     */
    public void setBannerScreen(String screenName) {
        boolean started = adsStarted;
        stopAds();
        bannerRotator = new BannerRotator(screenName, bannerSwitcher, null);
        updateBannerVisibility();
        if (started) {
            startAds();
        }
    }

    /**
     * Starts or resumes the banner rotation.
     */
    public void startAds() {
        adsStarted = true;
        if (bannerRotator != null && adsEnabled) {
            bannerRotator.start();
        }
    }

    /**
     * Stops the banner rotation.
     */
    public void stopAds() {
        adsStarted = false;
        if (bannerRotator != null) {
            bannerRotator.stop();
        }
    }

    private void updateBannerVisibility() {
        bannerSwitcher.setVisibility(adsEnabled && bannerRotator != null ? VISIBLE : GONE);
    }
}
