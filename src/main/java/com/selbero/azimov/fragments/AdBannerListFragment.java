/*
 * A list screen base class that puts a rotating banner above a merged list adapter and shows an
 * empty or loading placeholder in place of the list. onViewCreated finds the banner container,
 * empty view and list, then builds the placeholder from overridable getters. initLoader creates
 * the MergeAdapter, sets up the banner, and only then attaches the adapter. A blank header row is
 * sized to the banner's height so it reserves room at the top of the list. Scrolling down slides
 * the banner out and pauses it, scrolling up brings it back and resumes it, and onStart and onStop
 * do the same for the fragment's lifecycle.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.AdBanner;
import com.selbero.azimov.model2.Downloadable;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.BannerView;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.ArrayList;

public abstract class AdBannerListFragment extends CursorListFragment2 {

    /**
     * Index of the first visible row at the previous scroll callback; the next callback compares
     * against it to tell the scroll direction.
     */
    private double lastScrollY;
    private FrameLayout adBannerContainer;
    private BannerView adBannerView;
    /**
     * Replaced with a new adapter on every initLoader call, so subclasses must add their sections
     * after that call.
     */
    protected com.commonsware.cwac.merge.MergeAdapter sectionAdapter;

    /**
     * Spacer row that stays null until banners are set up; onDestroyView clears it so a new view
     * gets its own header, and updateBannerHeight checks it before resizing.
     */
    private View headerView;

    private EmptyView emptyView;
    private View listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_with_ad_banners, container, false);
    }

    /**
     * Subclasses return true to add a button to the placeholder, built from getEmptyActionLabel
     * and getEmptyActionListener.
     */
    protected boolean hasEmptyAction() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adBannerContainer = (FrameLayout) view.findViewById(R.id.banner_ad);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        listView = view.findViewById(android.R.id.list);

        // Must come after the fields are assigned, because setupEmptyView reads emptyView.
        setupEmptyView(view);
    }

    /**
     * Does nothing if the layout has no empty view; otherwise the placeholder starts hidden and is
     * built once here, so later changes to the getters' results don't show until the view is
     * rebuilt.
     */
    protected void setupEmptyView(View view) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);

            EmptyView.Builder builder = EmptyView.Builder.forView(emptyView)
                    .setTitle(getEmptyTitle())
                    .setSubtitle(getEmptySubtitle())
                    .setIcon(getEmptyIcon());

            if (hasEmptyAction()) {
                builder.setButton(getEmptyActionListener(), getEmptyActionLabel());
            }

            builder.build();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Null when the page had no banners or showAdBanners returned false.
        if (adBannerView != null) {
            adBannerView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (adBannerView != null) {
            adBannerView.pause();
        }
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    protected String getEmptyActionLabel() {
        return getString(R.string.login);
    }

    protected View.OnClickListener getEmptyActionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default button action passes the hosting activity to the attendee API's
                // sync-then-prompt call.
                AttendeeApi.getInstance().syncThenPrompt(getActivity(), null);
            }
        };
    }

    public String getEmptyTitle() {
        return getString(R.string.tba_title);
    }

    public String getEmptySubtitle() {
        return getString(R.string.tba_subtitle);
    }

    public Drawable getEmptyIcon() {
        return ThemeManager.ThemeDrawableBuilder.of(getAppContext())
                .withResId(R.drawable.megaphone)
                .build();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // The argument is true when there are rows, which hides the placeholder; a null cursor or
        // a cursor with zero rows passes false and shows it.
        setEmptyState(cursor != null && cursor.getCount() > 0);
    }

    protected void setEmptyState(boolean show) {
        if (emptyView != null) {
            if (show) {
                emptyView.setVisibility(View.GONE);
            } else {
                // The no-data case uses state 0, while setListShown(false) uses state 1.
                emptyView.setState(0);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the placeholder in state 0 and leaves the list's own visibility unchanged.
     */
    protected void hideContent() {
        setEmptyState(false);
    }

    @Override
    public void setListShown(boolean show) {
        // Silently does nothing if the layout lacks either view.
        if (emptyView == null || listView == null) {
            return;
        }

        if (!show) {
            listView.setVisibility(View.GONE);
            emptyView.setState(1);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListShownNoAnimation(boolean show) {
        setListShown(show);
    }

    @Override
    protected void initLoader() {
        // Banner setup runs before setAdapter so the spacer header is added before an adapter is
        // attached, which older ListView versions require.
        this.sectionAdapter = new com.commonsware.cwac.merge.MergeAdapter();
        setupAdBanner();
        this.getListView().setAdapter(sectionAdapter);
    }

    /**
     * @return false to show no ad banners on this screen
     */
    protected boolean showAdBanners() {
        return true;
    }

    private void setupAdBanner() {

        // do setup concerning the ad banners
        ArrayList<Downloadable> banners = AdBanner.getBannersForPage(getAppContext(), this);

        // Rotation time is converted from seconds to milliseconds and truncated, e.g. 7.5 s gives
        // 7500 ms.
        if (showAdBanners() && banners.size() > 0) {
            this.adBannerView = new BannerView(this, banners, (int) (AppSettings.getBannerRotationSeconds() * 1000.0),
                    new BannerView.BannerListener() {
                        @Override
                        public void onBannerUpdated(View newBanner) {
                            updateBannerHeight();
                        }
                    });

            // add a header view to add space
            if (this.headerView == null) {
                // Added only once per view, so calling initLoader again doesn't stack extra spacer
                // rows.
                this.headerView = new View(getActivity());
                getListView().addHeaderView(this.headerView);
            }

            adBannerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a change in size resizes the spacer, not a plain move; e.g. a height
                    // going from 0 to 120 triggers it, while a shift with the same size does not.
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        updateBannerHeight();
                    }
                }
            });

            // add the adbanner view
            adBannerView.setVisibility(View.VISIBLE);
            adBannerContainer.addView(adBannerView);
            adBannerContainer.setVisibility(View.VISIBLE);

            // Loaded once and reused for every hide; when it ends the container becomes INVISIBLE,
            // while slide-in sets it VISIBLE immediately.
            final Animation slideOut = AnimationUtils.loadAnimation(getAppContext(), R.anim.ad_slide_out_top);

            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adBannerContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Takes over the list's scroll listener, so a subclass that sets its own listener
            // afterwards disables the banner hiding.
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                // Starts true because the banner is visible when it is added.
                boolean bannerShown = true;

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Direction comes from the first visible index: going from 5 to 3 gives a
                    // negative difference and shows the banner, 5 to 7 hides it, and an equal
                    // index changes nothing.
                    if (firstVisibleItem - lastScrollY < 0) {
                        if (!bannerShown) {
                            Animation slideIn = AnimationUtils.loadAnimation(getAppContext(), R.anim.ad_slide_in_top);
                            adBannerContainer.startAnimation(slideIn);
                            adBannerContainer.setVisibility(View.VISIBLE);
                            adBannerView.resume();
                            bannerShown = true;
                        }
                    } else if (firstVisibleItem - lastScrollY > 0) {
                        if (bannerShown) {
                            bannerShown = false;
                            adBannerContainer.startAnimation(slideOut);
                            adBannerView.pause();
                        }
                    }

                    // Updated on every callback, so each comparison is against the previous event
                    // only.
                    lastScrollY = firstVisibleItem;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the view is torn down.
        getListView().setAdapter(null);
        super.onDestroyView();

        headerView = null;
    }

    protected void updateBannerHeight() {
        if (adBannerView == null) {
            return;
        }

        // need to do post since view may not be entirely laid out yet
        adBannerView.post(new Runnable() {
            @Override
            public void run() {
                if (headerView == null) {
                    return;
                }
                final int height = adBannerView.getHeight();
                // A height of 0 means the banner hasn't been measured yet; the spacer keeps its
                // previous size.
                if (height > 0) {
                    // update header view with new height
                    headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
            }
        });
    }
}
