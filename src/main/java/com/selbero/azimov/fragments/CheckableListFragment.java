package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtils;

/**
 * Abstract fragment class for displaying a list of checkable list entries.
 */
abstract public class CheckableListFragment extends BaseNavigationFragment {

	/**
	 * Both views are looked up in onViewCreated(view, ...) and stay null until then.
	 */
	private View emptyProgressView;
	private View listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.dialog_listview_checkable, container, false);
	}

	/**
	 * Get the listview
	 * @return the list view of the fragment
	 */
	public ListView getListView() { return ((ListView)getView().findViewById(android.R.id.list)); }

	/**
	 * Apply a list adapter
	 *
	 * @param adapter the adapter to apply
	 */
	protected void setListAdapter(ListAdapter adapter) { getListView().setAdapter(adapter); }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Styling runs only when a list view exists; a custom layout without android.R.id.list
		// skips it.
		if (getListView() != null) {
			ViewUtils.styleListView(getActivity(), getListView(), true);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		emptyProgressView = view.findViewById(R.id.empty_progress);
		listView = view.findViewById(android.R.id.list);
	}
	
	@Override
	public void onDestroyView() {
	
		super.onDestroyView();
		// The adapter is detached after super.onDestroyView(), so the list no longer holds it once the view is
		// gone.
		if (getListView() != null) { setListAdapter(null); }
	}

	/**
	 * Switch between the list and the empty progress view
	 *
	 * @param show true to show the list, false to show the progress view
	 */
	public void setContentShown(boolean show) {

		// Does nothing before onViewCreated(view, ...) has run, or when the layout lacks either id.
		if (emptyProgressView != null && listView != null) {
			if (!show) {

				listView.setVisibility(View.GONE);
				emptyProgressView.setVisibility(View.VISIBLE);
			} else {

				emptyProgressView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

	}	
}
