/*
 * Shows a tabbed pager for the certificate feature. onViewCreated sets the pager's adapter,
 * attaches the PagerSlidingTabStrip to the pager and styles it. createAdapter picks one of three
 * adapters from the feature flag and the user's roles. That choice decides whether the tabs show
 * evaluations plus claim, evaluations only, or a single permission message.
 */
package com.pritelor.screen.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.screen.certificate.fragment.CertificateClaimFragment;
import com.pritelor.screen.certificate.fragment.CertificateEvaluationsFragment;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.fragments.EmptyFragment;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public class FeedbackPagerFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabstrip_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the ViewPager and set its PagerAdapter so that it can display items
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // createAdapter runs each time the view is created, so roles are re-read whenever the view
        // is rebuilt.
        viewPager.setAdapter(createAdapter());

        // Give the PagerSlidingTabStrip the ViewPager
        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // config the tab strip
        tabsStrip.setAllCaps(ThemeManager.ThemeFloatBuilder.of(getAppContext()).withResId(R.integer.sliding_tab_favs_textUppercase).getInt().intValue() == 1);

        // Attach the pager to the tab strip
        tabsStrip.setViewPager(viewPager);

        // style the tabs properly
        TabStripStyler.apply(tabsStrip);
    }

    public PagerAdapter createAdapter() {
        FeedbackHelper certificateHelper = new FeedbackHelper();
        // A certificate viewer or notifier gets both tabs, an evaluations viewer alone gets one
        // tab, and anyone else sees the permission message. For example, a user whose only role is
        // evaluations viewer gets FeedbackOnlyAdapter.
        if (certificateHelper.isFeedbackEnabled()) {
            boolean isCertificateViewer = certificateHelper.isRoleAllowed(AppSettings.getCertificateViewerRoles());
            boolean isCertificateNotifier = certificateHelper.isRoleAllowed(AppSettings.getCertificateNotifierRoles());
            boolean isEvaluationsViewer = certificateHelper.isRoleAllowed(AppSettings.getEvaluationsViewerRoles());

            if (isCertificateViewer || isCertificateNotifier) {
                return new FeedbackAndInfoAdapter(getChildFragmentManager());
            } else if (isEvaluationsViewer) {
                return new FeedbackOnlyAdapter(getChildFragmentManager());
            } else {
                return new InfoOnlyAdapter(getChildFragmentManager());
            }
        }
        else {
            // With the feature off, isRoleAllowed returns true for every role, so this branch
            // matches what the checks above would choose.
            return new FeedbackAndInfoAdapter(getChildFragmentManager());
        }
    }

    /**
     * getItem and getPageTitle map position 0 to evaluations and any other position to claim; getCount returns 2.
     */
    public static class FeedbackAndInfoAdapter extends FragmentPagerAdapter {
        /**
         * The constructor is package-private, so only code in this package, such as createAdapter,
         * creates instances.
         */
        FeedbackAndInfoAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position is held
            // by the manager yet, so each new fragment is created once per position while it is
            // kept.
            return (position == 0) ? new CertificateEvaluationsFragment() : new CertificateClaimFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (position == 0) ? Strings.accreditationCreditsTabTitle() : Strings.accreditationClaimTabTitle();
        }

        @Override
        public int getCount() {
            // Must stay in step with the two cases in getItem and getPageTitle.
            return 2;
        }
    }

    /**
     * getItem and getPageTitle ignore the position and always give evaluations.
     */
    public static class FeedbackOnlyAdapter extends FragmentPagerAdapter {
        FeedbackOnlyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return new CertificateEvaluationsFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Strings.accreditationCreditsTabTitle();
        }

        @Override
        public int getCount() {
            // With a single page, the pager only asks for position 0.
            return 1;
        }
    }

    /**
     * getItem builds a new EmptyFragment with the info message on each call.
     */
    public static class InfoOnlyAdapter extends FragmentPagerAdapter {
        InfoOnlyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the permission subtitle to EmptyFragment.newInstance, while the tab shows the
            // matching permission title.
            return EmptyFragment.newInstance(Strings.accreditationNeedsPermissionStateSubtitle());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Strings.accreditationNeedsPermissionStateTitle();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
