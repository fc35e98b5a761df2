/*
 * Base for list screens of matches, with subclasses supplying the MatchesAdapter through
 * createAdapter. The adapter is built in onCreate. In onActivityCreated it is registered, given
 * the header and bottom bar views, bound to the list through its inner adapter and asked for the
 * empty view. The list's ads start in onStart and stop in onStop, and the panel mode is always
 * MASTER.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.MatchesAdapter;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.BottomBarView;

/**
 * Generalization of lists that contain somebody's 
 * matches
 */
public abstract class MatchesListFragment extends BaseFragment {
 
    protected MatchesAdapter adapter;
    protected AzimovAdListView<BaseAdapter> listView;
    
    @Override
    public LayoutMode getPanelMode() {
        // Fixed regardless of the actual layout, so subclasses always see the master pane mode.
        return LayoutMode.MASTER;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tag_matches, container, false);
    }
    
    /**
     * The adapter is created here, before any view exists, so it is ready when onActivityCreated() binds it.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        adapter = createAdapter();
    }
    
    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);       
        // Stored here so onActivityCreated and the start and stop hooks can reach the list.
        listView = (AzimovAdListView<BaseAdapter>) view.findViewById(R.id.lv_matches);
    }
    
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        View panel = getView();
        // With no view, the adapter is never registered or bound.
        if(panel == null) {
            return;
        }
        
        AttendeeApi.getInstance().attachDb();

        register(adapter);
        setupHeader(panel);
        setupBottomBar(panel);

        // The list shows the adapter's inner BaseAdapter, not the MatchesAdapter itself.
        listView.setAdapter(adapter.getAdapter());
        setupEmptyView();
    }
    
    protected void setupHeader(View panel) {
        if (panel!=null) {
            ViewGroup header = (ViewGroup) panel.findViewById(R.id.layout_header);     
            adapter.attachView(header);
        }
    }
    
    protected void setupBottomBar(View panel) {
        if (panel!=null) {
            BottomBarView bbview = ViewUtils.findView(panel, R.id.bbv_bottom_bar);
            adapter.setBottomBar(bbview);
        }
    }
    
    protected void setupEmptyView(){
        // The adapter supplies the view shown while the list is empty.
        View emptyView = adapter.getView(); 
        listView.setEmptyView(emptyView);       
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Null when no view was created, so the ad calls are skipped.
        if (listView!=null) {
            listView.stopAds();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if (listView!=null) {
            listView.startAds();
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        // Dropped on destroy; a new instance is built again in onCreate.
        adapter = null;
        super.onDestroy();
    }
    
    /**
     * Creates the wanted Matches adapter to display the matches
     */
    protected abstract MatchesAdapter createAdapter();
      
}
