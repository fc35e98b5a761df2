/*
 * Hosts the search screen as two child fragments: a SearchBarFragment at the top and the results
 * below. onViewCreated adds both in one transaction. When search tabs are enabled, the results are
 * a pager of SearchResultsFragment pages titled by TopFilter names. Otherwise they are a single
 * SearchResultsFragment. The bar's text reaches the results as a posted QueryEvent, not through a
 * direct reference.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.TopFilter;

/**
 * Search
 */
public class SearchHostFragment extends BaseFragment {

	/**
	 * Created once in onCreate and reused whenever the view is rebuilt.
	 */
	private SearchBarFragment searchBar;

	public static class SearchTabsFragment extends TabStripPagerFragment {

		@Override
		protected PagerAdapter createAdapter() {
			// Tab titles come from the "KEY_ARRAY_NAMES" argument that onViewCreated puts in
			// place.
			return new NamesPagerAdapter(getFragmentManager(), getArguments());
		}

		/**
		 * Adapter
		 */
		class NamesPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

			private String[] names;

			NamesPagerAdapter(FragmentManager fm, Bundle intentExtras) {
				super(fm);
				names = intentExtras.getStringArray("KEY_ARRAY_NAMES");
			}

			@Override
			public Fragment getItem(int position) {
				// Tab 0 passes -1, the same as SearchResultsFragment's default; other tabs pass
				// their position, so tab 2 passes 2.
				long parentId = position == 0 ? -1 : position;
				return SearchResultsFragment.newInstance(parentId);
			}

			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return names[position];
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.searchBar = SearchBarFragment.newInstance(Strings.searchPlaceholder());
		// The host's arguments replace the bundle built by newInstance, so the bar reads its hint,
		// navigation and search flag from them.
		this.searchBar.setArguments(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The bar survives view rebuilds, so checking isAdded keeps both children from being added
		// a second time.
		if (!this.searchBar.isAdded()) {
			FragmentTransaction tx = this.getChildFragmentManager()
					.beginTransaction();
			tx.add(R.id.frame_top, searchBar);
			if (AppSettings.isSearchTabsEnabled()) {
				SearchTabsFragment resultsFragment = new SearchTabsFragment();
				Bundle b = new Bundle();
				b.putStringArray("KEY_ARRAY_NAMES", TopFilter
						.getNames(true));
				resultsFragment.setArguments(b);
				tx.add(R.id.frame_layout, resultsFragment);
			} else {
				tx.add(R.id.frame_layout, new SearchResultsFragment());
			}
			tx.commit();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// do nothing
	}

}
