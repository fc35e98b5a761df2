package com.pritelor.screen.search2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.fragments.SearchFragment2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Base class for search fragments. This sets up the empty view and list, and sends analytics events.
 */
public abstract class BaseSearchFragment extends SearchFragment2 implements SearchScreen {

    protected String query;
    protected boolean initialSearchDisabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initLoader casts the view with id android.R.id.empty to EmptyView, so this layout must
        // provide one.
        return inflater.inflate(R.layout.listview_with_emptyview, container, false);
    }

    /**
     * Sets up the empty view, then the adapter, then the initial query. The list must have its
     * adapter before any query runs. Without a view, nothing is done.
     */
    @Override
    protected void initLoader() {
        // don't do anything if view is not yet created
        if (getView() == null)
            return;

        // setup the empty view
        EmptyView emptyView = (EmptyView) getView().findViewById(android.R.id.empty);
        EmptyView.Builder.forView(emptyView)
                .setTitle(getEmptyTitle())
                .setSubtitle(getEmptyMessage())
                .setIcon(getEmptyImage())
                .build();
        emptyView.setState(0);

        // create an adapter
        RowAdapter adapter = createAdapter();

        // set the adapter
        ListView listView = getListView();
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(false);

        // set the initial query if allowed and there is one
        if (!initialSearchDisabled) {
            String initialQuery = getNavigation().getSearchTerm();
            if (AppUtil.isNotEmpty(initialQuery)) {
                handleQuery(new QueryEvent(initialQuery));
            }
        }
    }

    protected abstract RowAdapter createAdapter();

    /**
     * These three are read each time initLoader runs, to fill the empty view.
     */
    public abstract String getEmptyTitle();
    public abstract String getEmptyMessage();
    public abstract Drawable getEmptyImage();

    @Override
    protected void configureAdapter(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // do nothing
    }

    @Override
    protected int getMinQueryLength() {
        return AppSettings.getSearchMinLength();
    }

    @Override
    public void setInitialSearchDisabled(boolean disabled) {
        initialSearchDisabled = disabled;
    }

    @Override
    public void search(String query) {
        // Kept so onResultSelected can log the term with the chosen result.
        this.query = query;
        super.search(query);
    }

    /**
     * Track when a search result is selected
     */
    public void onResultSelected(DataObject selectedObject) {
        // A null selection tracks nothing. Before search2 has been called, query is null, so the
        // label reads "null --> " followed by the result's name.
        if (selectedObject != null) {
            Product
                    .getInstance()
                    .getAnalytics()
                    .track(new AnalyticsEvent2(
                            "Search",
                            "Search_selected_result",
                            query + " --> " + selectedObject.getName()));
        }
    }
}
