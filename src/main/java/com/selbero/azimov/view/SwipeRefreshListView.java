package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selbero.azimov.R;

/**
 * An extension of {@link SwipeRefreshLayout} that contains a {@link ListView}
 * and displays a progress bar if the {@link Adapter} is not set.
 */
public class SwipeRefreshListView extends SwipeRefreshLayout {

	private ListView listView;
	private RelativeLayout container;
	private FrameLayout emptyContainer;
	private ProgressBar progressBar;
	private boolean disabled = false;

	private Context context = null;
	private AttributeSet attributes = null;

	public SwipeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attributes = attrs;

		setup();
	}

	/**
	 * Initialize views of this case
	 */
	private void initViews() {
		// Inflated without a parent and attached by addView below, so the layout's root is the
		// only direct child of this layout.
		container = (RelativeLayout) View.inflate(getContext(),
				R.layout.refreshable_list_view, null);
		listView = (ListView) container
				.findViewById(R.id.refresh_list_view);
		emptyContainer = (FrameLayout) container
				.findViewById(R.id.empty_view);
		progressBar = (ProgressBar) container
				.findViewById(R.id.pb_refresh_list);

		// The list shows emptyContainer whenever its adapter reports no items; views passed to
		// setEmptyView are added inside it.
		getListView().setEmptyView(emptyContainer);
		addView(container);
	}

	/**
	 * Initializes the views and sets the color scheme
	 */
	private void setup() {
		// initialize views
		initViews();

		// Four color resource ids for the refresh indicator.
		setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * Sets the adapter.
	 * 
	 * @param adapter
	 *            The adapter.
	 */
	public void setAdapter(ListAdapter adapter) {

		try {
			// The progress bar is hidden before the adapter is set, so it stays hidden even if
			// setAdapter throws.
			setProgressVisible(false);
			listView.setAdapter(adapter);
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Sets the progress bar as visible or gone
	 * 
	 * @param visible
	 *            whether to show or not
	 */
	private void setProgressVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		progressBar.setVisibility(visibility);
	}

	/**
	 * Sets the on item click listener of the list
	 * 
	 * @param onItemClickListener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.listView.setOnItemClickListener(onItemClickListener);

	}

	/*
	 * (non-Javadoc)
	 * @see androidx.swiperefreshlayout.widget.SwipeRefreshLayout#canChildScrollUp()
	 */
	@Override
	public boolean canChildScrollUp() {
		// Reporting that the child can scroll makes the layout ignore the pull gesture, which is
		// how setDisabled blocks refreshing.
		if (disabled) {
			return true;
		}

		// With no child views, this returns false, so an empty list can still be pulled. The list
		// counts as scrolled when the first row is below position 0, or when row 0 is partly
		// hidden. For example, with a top padding of 8 and row 0's top at 3, the list still
		// scrolls up.
		return listView.getChildCount() > 0
				&& (listView.getFirstVisiblePosition() > 0 || listView
						.getChildAt(0).getTop() < listView.getPaddingTop());
	}

	/**
	 * Disables the ability to perform a pull to refresh
	 * 
	 * @param disabled
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Scrolls to position
	 * 
	 * @param position
	 */
	public void setSelection(int position) {
		this.listView.setSelection(position);
	}

	/**
	 * Returns the current scroll position
	 * 
	 * @return
	 */
	public int getFirstVisiblePosition() {
		return this.listView.getFirstVisiblePosition();
	}

	/**
	 * Gets the current adapter
	 * 
	 * @return
	 */
	public Adapter getAdapter() {
		return this.listView.getAdapter();
	}
	
	/**
	 * Gets the current item count
	 * 
	 * @return
	 */
	public int getCount() {
		return this.listView.getCount();
	}
	
	
	/**
	 * Return the list view
	 * 
	 * @return
	 */
	public ListView getListView() {
		return listView;
	}

	/**
	 * Sets the empty view of the list
	 * 
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView) {
		// Each call adds another child, so repeated calls stack empty views rather than replacing
		// them.
		this.emptyContainer.addView(emptyView);
	}
}
