package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.services.AnswerSyncService;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Shows a pager of feedback. It hosts two tabs,
 * one for pending and the other for completed.
 *
 */
public class FeedbackPagerFragment extends BaseFragment {

    /**
     * Defines the tab type to use
     */
    public enum TabType {
        /**
         * Stored in each page's arguments under "FeedbackViewPager_Fragment.KEY_TAB_TYPE" and read
         * back by FeedbackListFragment.
         */
        PENDING,
        COMPLETED
    }

    // variables
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabstrip_pager, container, false);
        // viewPager is set here and used in onViewCreated, which runs after this.
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setup the viewpager
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // setup the tab strip
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        com.selbero.azimov.util.TabStripStyler.apply(tabs);

        tabs.setViewPager(viewPager);
        tabs.setShouldExpand(true);

        // check download state and call the method to set up the banner
        if (AnswerSyncService.getInstance().isSyncing()) {
            // While a download is running, its finish listener is set to null; the banner is set
            // up either way.
            AnswerSyncService.getInstance().setFinishListener(null);
        }
        setupBanner(view);
    }

    /**
     * Sets up the banner for this screen.
     */
    private void setupBanner(View parent) {

        // get the banner view and url
        ImageView iv_banner = (ImageView) parent.findViewById(R.id.iv_banner);
        // A null or empty banner URL leaves the banner view as the layout defines it.
        String bannerUrl = AppSettings.getBannerImageUrl();

        // check
        if (!TextUtils.isEmpty(bannerUrl)) {
            // show the banner view
            iv_banner.setVisibility(View.VISIBLE);

            // load the image
            ImageUtils.ImageLoader.load(iv_banner, bannerUrl).start();

            // add banner click listener
            iv_banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link URL is read at click time, not when the banner is set up.
                    AppUtil.LinkOpener.createForContext(getActivity(), AppSettings.getBannerLinkUrl()).open();
                }
            });
        }
    }

    /**
     * Pager adapter which shows different types of feedback
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 gets the pending title; every other position gets the completed title.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            // return the page title
            if(position == 0) {
                // pending feedback
                return Strings.feedbacksTabPending();
            }

            // completed feedback
            return Strings.feedbacksTabCompleted();
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Position 0 gets PENDING and any other position COMPLETED, matching the titles.
            if(position == 0) {
                // pending feedback
                args.putSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE", TabType.PENDING);
            } else {
                // completed feedback
                args.putSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE", TabType.COMPLETED);
            }

            androidx.fragment.app.Fragment frg = Product.getInstance().createFeedbackListFragment();
            frg.setArguments(args);

            return frg;
        }

        @Override
        public int getCount() {
            // The fixed 2 matches the two TabType values.
            return 2;
        }

    }
}
