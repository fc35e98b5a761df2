/*
 * Hosts a day-by-day schedule made of a ViewPager, a TabLayout, a month label and a filter strip.
 * onCreate builds a ScheduleDayPager, or its DayScheduleFragment subclass for the
 * "/schedule_with_categories" path. onActivityCreated then binds the views, themes them and asks
 * the pager to refresh. The fragment implements ScheduleViewPager, so the pager reaches the bound
 * views, the loader manager and options-menu invalidation through its getters. The view getters
 * return null until bindViews has run in onActivityCreated. Filter menu creation and selection are
 * both handed to the pager.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.R;
import com.selbero.azimov.factory.DateViewFactory;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.schedule.DayScheduleFragment;
import com.selbero.azimov.schedule.ScheduleDayPager;
import com.selbero.azimov.ui.ScheduleViewPager;
import com.selbero.azimov.util.FontManager;
import com.selbero.azimov.view.FilterTabStrip;

public class ScheduleFragment extends BaseFragment implements ScheduleViewPager {

	/**
	 * Created in onCreate and cleared in onDestroy, so every menu and panel callback checks it for
	 * null.
	 */
	private ScheduleDayPager dayPager;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * Written only by applyMonthTheme, so it stays false when the short date format is off; the
	 * pager reads it through isUppercase.
	 */
	private boolean uppercaseMonth;
	private TextView monthText;
	private FilterTabStrip filterStrip;
	private View topBar;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Clearing the pager here is why onOptionsItemSelected, onCreateOptionsMenu and
		// setPanelMode test it before use.
		dayPager = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_schedule_pager, container,
				false);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the pager never gets to add its
		// filter item.
		setHasOptionsMenu(true);

		// onActivityCreated() calls refresh() on dayPager without a null check, so it relies on the pager having
		// been created here.
		dayPager = createDayPager();

		// register
		register(dayPager, savedInstanceState);
	}

	/**
	 * The path must match exactly: "/schedule_with_categories" gives a DayScheduleFragment, and
	 * any other path, such as "/schedule", gives the plain pager.
	 */
	private ScheduleDayPager createDayPager() {
		if (getNavigation().getPath().equals("/schedule_with_categories")) {
			return new DayScheduleFragment(this, getNavigation());
		} else {
			return new ScheduleDayPager(this, getNavigation());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// bindViews must come before applyTheme, which writes to topBar, monthText and the tab
		// layout. refresh comes last so the pager finds the bound views through the getters.
		this.bindViews(getView());

		this.applyTheme();

		super.onActivityCreated(savedInstanceState);

		dayPager.refresh();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// dayPager is null after onDestroy(). In that case the item goes straight to the superclass.
		if (dayPager != null) {
			dayPager.onFilterMenuItem(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean isUppercase() {
		return uppercaseMonth;
	}

	private void applyTheme() {
		// A null colour from the theme leaves the background the layout already set; the same rule
		// holds for every colour lookup below.
		Integer col = ThemeManager.ThemeIntBuilder.of(getAppContext())
				.withResId(R.color.tabpageindicator_bg)
				.getInt();
		if (col != null) {
			topBar.setBackgroundColor(col);
		}

		// apply theme to Month text tab if needed
		if (new DateViewFactory().isShortFormat()) {
			applyMonthTheme();
		} else {
			monthText.setVisibility(View.GONE);
		}

		// apply theme to TabStrip
		applyTabTheme();
	}

	private void applyTabTheme() {
		Integer col = ThemeManager.ThemeIntBuilder.of(getAppContext())
				.withResId(R.color.sliding_tab_bg)
				.getInt();
		if (col != null) {
			getTabLayout().setBackgroundColor(col);
		}
		Integer underlineColor = ThemeManager.ThemeIntBuilder.of(getAppContext())
				.withResId(R.color.sliding_tab_item_underlineColor)
				.getInt();
		if (underlineColor != null) {
			getTabLayout().setSelectedTabIndicatorColor(underlineColor);
		}
	}

	private void applyMonthTheme() {
		// Only a resource value of exactly 1 turns uppercase on; 0 or any other value leaves it
		// off.
		uppercaseMonth = ThemeManager.ThemeFloatBuilder.of(getAppContext())
				.withResId(R.integer.calendar_month_text_textUppercase)
				.getInt() == 1;

		// The value is used as a Typeface style with the current font family, so it must be one of
		// the Typeface style constants.
		int style = ThemeManager
				.getIntForResource(R.integer.calendar_short_month_text_style);
		monthText.setTypeface(null, style);

		FontManager.getInstance(getAppContext()).applyFont(monthText);

		int padding = ThemeManager.ThemeFloatBuilder.of(getAppContext())
				.withResId(
						R.dimen.sliding_tab_day_selector_short_month_side_padding_dp)
				.getIntValue();

		monthText.setPadding(padding, 0, padding, 0);
		// TextView.setTextSize(float) reads its argument as scaled pixels.
		monthText.setTextSize(ThemeManager.ThemeFloatBuilder.of(getAppContext())
				.withResId(R.dimen.sliding_tab_group_textSize)
				.getDimen().floatValue());

		monthText.setTextColor(createMonthTextColors());
		ResourceUtils.setBackground(monthText, createMonthBackground());
	}

	/**
	 * StateListDrawable picks the first state set that matches. The pressed entry therefore goes
	 * first, and the empty set, which matches any state, goes last as the default. A missing
	 * colour drops just that entry.
	 */
	private Drawable createMonthBackground() {
		StateListDrawable stateList = new StateListDrawable();
		Integer col = ThemeManager.ThemeIntBuilder.of(getAppContext())
				.withResId(R.color.sliding_tab_group_bg_color_pressed)
				.getInt();
		if (col != null) {
			stateList.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(col));
		}
		col = ThemeManager.ThemeIntBuilder.of(getAppContext())
				.withResId(R.color.sliding_tab_group_bg_color_normal)
				.getInt();
		if (col != null) {
			stateList.addState(new int[] {}, new ColorDrawable(col));
		}
		return stateList;
	}

	private ColorStateList createMonthTextColors() {
		// States are tried in order, so checked wins over pressed and the empty set is the
		// fallback; each colour pairs by index with the state at the same position.
		int[][] states = { { android.R.attr.state_checked },
				{ android.R.attr.state_pressed }, {} };

		int[] colors = {

		ThemeManager.ThemeIntBuilder.of(getAppContext())
				.withResId(R.color.sliding_tab_group_font_color_checked)
				.getInt(),

		ThemeManager.ThemeIntBuilder.of(getAppContext())
				.withResId(R.color.sliding_tab_group_font_color_pressed)
				.getInt(),

		ThemeManager.ThemeIntBuilder.of(getAppContext())
				.withResId(R.color.sliding_tab_group_font_color_normal)
				.getInt() };

		return new ColorStateList(states, colors);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// When isVisible() is false, neither the filter item nor the superclass menu is added.
		if (isVisible()) {
			if (dayPager != null) {
				menu = dayPager.addFilterMenuItem(menu);
			}
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void bindViews(View fragView) {
		// The casts rely on the ids in fragment_schedule_pager having these widget types.
		this.viewPager = (ViewPager) fragView.findViewById(R.id.pager_days);
		this.tabLayout = (TabLayout) fragView.findViewById(R.id.tabs);
		this.monthText = (TextView) fragView.findViewById(R.id.txt_month);
		filterStrip = (FilterTabStrip) fragView
				.findViewById(R.id.layout_top_filter);
		topBar = fragView.findViewById(R.id.top_bar);
	}

	@Override
	public LayoutMode getPanelMode() {
		return LayoutMode.MASTER;
	}

	@Override
	public LoaderManager getLoaderManager() {
		// Returns the host activity's loader manager rather than this fragment's own, so loaders
		// the pager starts are tied to the activity.
		return getActivity().getSupportLoaderManager();
	}

	@Override
	public TabLayout getTabLayout() {
		return tabLayout;
	}

	@Override
	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public TextView getMonthText() {
		return monthText;
	}

	@Override
	public void refreshOptionsMenu() {
		// Rebuilding the menu runs onCreateOptionsMenu again, which gives the pager a fresh chance
		// to add its filter item.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public FilterTabStrip getFilterStrip() {
		return this.filterStrip;
	}

	@Override
	public Fragment getHostFragment() {
		// Each call builds a new filter fragment that carries this screen's navigation as a Uri
		// under the "navigation" key.
		ScheduleFilterFragment filters = new ScheduleFilterFragment();

		// set arguments
		Bundle arg = new Bundle();
		arg.putParcelable("navigation", this.getNavigation().toUri());
		filters.setArguments(arg);

		return filters;
	}

	@Override
	public void setPanelMode(LayoutMode mode) {
		super.setPanelMode(mode);

		// make the tabs scrollable and set them up once they are laid out
		if (dayPager != null && tabLayout != null) {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

			tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// The listener removes itself on the first layout pass, so setupTabs runs once
					// per setPanelMode call, after the tabs have a size.
					tabLayout.removeOnLayoutChangeListener(this);
					dayPager.setupTabs();
				}
			});
		}
	}

}
