/*
 * Shows action links grouped into sections in one list. initLoader queries the distinct sections
 * for the navigation arguments. For each section it adds an optional themed header view and one
 * ActionLinksAdapter to a MergeAdapter, then starts a cursor loader whose id is that adapter's
 * index in sectionAdapters. The loader callbacks swap each finished cursor into the adapter found
 * at loader.getId(). showAdsTop and showAdsBottom come from the panel mode and are passed to both
 * the section query and every loader. setPanelMode recomputes them and reruns initLoader when a
 * view exists. onStart and onStop lock and unlock portrait orientation while the ad banner setting
 * is on.
 */
package com.selbero.azimov.fragments;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapters.ActionLinksAdapter;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.ActionLink;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.BundleUtil;
import com.selbero.azimov.util.ViewUtils;
import com.pritelor.config.AppSettings;

import java.util.ArrayList;

/**
 * Fragment that displays a list of {@link ActionLink}s
 */
public class ActionLinksFragment extends AdBannerListFragment {

    /**
     * Passed on click events
     */
    public interface ItemClickListener {
        
        /**
         * On click of a item
         */
        public void onClick(View v);
    }
        
    /**
     * An entry's index is the id passed to getLoaderManager().restartLoader() in addSection. The loader callbacks look up
     * entries by loader.getId(), so entries must only be appended, never reordered.
     */
    protected ArrayList<ActionLinksAdapter> sectionAdapters = new ArrayList< >();  
    
    /**
     * Passed unchanged to every section adapter created in addSection.
     */
    protected int adSlot;
    
    /**
     * True only when onStart itself forced portrait, so onStop restores sensor orientation only in
     * that case and leaves an activity that already asked for portrait alone.
     */
    private boolean lockedOrientation;
    
    /**
     * Sticky flag: once any setEmptyState(true) call has been made it stays true for the
     * fragment's life.
     */
    private boolean needsRefresh;

    /**
     * True when AppUtil reports a tablet master pane for the current panel mode; sent to the
     * section query and to every loader.
     */
    private boolean showAdsTop;
    /**
     * True when AppUtil reports a landscape master pane for the current panel mode; used alongside
     * showAdsTop.
     */
    private boolean showAdsBottom;
    
    @Override
    public void onViewCreated(View panel, Bundle savedInstanceState) {
        super.onViewCreated(panel, savedInstanceState);
        
        showAdsTop = AppUtil.isTabletMasterPane(this.getActivity(),this.getPanelMode());
        showAdsBottom = AppUtil.isLandscapeMasterPane(this.getActivity(),this.getPanelMode());
    }
    
    @Override
    protected void initLoader() {
        super.initLoader();
        resetState();
        
        // initialize the listview appropriately
        Nav nav = BundleUtil.parse(getArguments());
        // Without arguments that parse into a Nav, no adapter is set and setListShown(true) is
        // never reached.
        if(nav == null) { return; } // get out

        // Concatenating with an empty string gives the page reference's string form, which is
        // compared against "0" when building theme keys below.
        String parentRef = nav.getParentRef(),
                navRef = nav.getNavigationPageRef()+"";
        
        boolean hideImage = nav.hidesCellImage();
        
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();
        
        // get distinct sections for this link
        Cursor obsCursor = ActionLink.queryActionSections(getAppContext(), parentRef, navRef, showAdsTop, showAdsBottom);
        
        // for each section, set up a section adapter and load
        if(obsCursor.getCount() > 0) {
            while(obsCursor.moveToNext()) {
                String sectionRef = obsCursor.getString(0);
                String sectionTitle = obsCursor.getString(1);
                // add header if defined
                if(sectionRef.equals("0") == false && TextUtils.isEmpty(sectionTitle) == false) {
                    // generate header theme ref
                    adapter.addView(ViewUtils.HeaderBuilder.of(getAppContext(),sectionTitle).setColorKeyPrefix("action_links_").setColorKeySuffix(navRef.equals("0") ? "" : "_" + navRef ).build());
                }
                // Called per row in cursor order, so each header sits directly before its
                // section's rows in the merged list.
                addSection(adapter, parentRef, navRef, hideImage, sectionRef);
            }
        }else {
            // make the adapter and kick off loading
            addSection(adapter, parentRef, navRef, hideImage, "0");
        }
        // The section cursor is only read here; the links themselves arrive through the loaders
        // started in addSection.
        obsCursor.close();
                                        
        getListView().setAdapter(adapter);
        getListView().setDivider(null);
        
        // show any background and style if necessary
        String themeRef = "action_links_background" + (navRef.equals("0") ? "" : "_" + navRef);
        // Theme key example: navRef "7" looks up "action_links_background_7", and navRef "0" looks
        // up "action_links_background".
        Drawable background = ThemeManager.ThemeDrawableBuilder.of(this.getAppContext()).withKey(themeRef).build();
        Boolean hasBackground = background != null;
        if(hasBackground) {
            ResourceUtils.setBackground(getListView(), background);
        }
        // The third argument is true only when no themed background drawable was found.
        ViewUtils.styleListView(this.getActivity(), getListView(), !hasBackground);
        setListShown(true); // we are displaying!
        
    }

    
    private void resetState() {
    }
    
    @Override
    protected void applyLayout() {
        // does nothing
    }
        
    @Override
    public void onStart() {
        super.onStart();        
        // lock the orientation to portrait if the banner is to be displayed
        if(isAdBannerEnabled() && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.lockedOrientation = true;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    private Boolean isAdBannerEnabled() {
        return AppSettings.isAdBannerEnabled();
    }
    
    
    @Override
    public void onStop() {
        super.onStop();        
        // unlock orientation when we no longer need a banner
        if(isAdBannerEnabled() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && this.lockedOrientation == true) {
            this.lockedOrientation = false;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
        
    /*
     * Section adding, loading and event callbacks
     */    
    
    protected void addSection(com.commonsware.cwac.merge.MergeAdapter adapter, String parentRef, String navRef, boolean hideImage, String sectionRef) {
        // The click listener switches the whole list to single choice and checks the clicked row;
        // getPositionForView gives the row's position in the merged list, headers included.
        final ActionLinksAdapter linkAdapter = ActionLinksAdapter.create(this,
                null,
                null,
                adSlot,
                hideImage,
                new ItemClickListener() {

                    @Override
                    public void onClick(View v) {
                        // set check
                        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                        getListView().setItemChecked(getListView().getPositionForView(v), true);                        
                    }
                }
        );
        adapter.addAdapter(linkAdapter);
        // The index is read before the add, so it equals the new entry's index and becomes the
        // loader id. For example, the third section gets id 2. restartLoader replaces any earlier
        // loader with that id.
        int position = sectionAdapters.size();
        sectionAdapters.add(position, linkAdapter);        
        Bundle args = new Bundle();
        // These three keys are read back in onCreateLoader.
        args.putString("sectionRef", sectionRef);
        args.putString("parentRef", parentRef);
        args.putString("navigationPageRef", navRef);
        getLoaderManager().restartLoader(position, args, this);        
    }
      
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sectionRef = args.getString("sectionRef");
        String parentRef = args.getString("parentRef");
        String navRef = args.getString("navigationPageRef");
        // The ad flags come from the current fields, not from the loader arguments.
        return ActionLink.newActionLinkLoader(this.getAppContext(),sectionRef,parentRef,navRef,this.showAdsTop,this.showAdsBottom);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // get section adapter        
        sectionAdapters.get(loader.getId()).swapCursor(data);
        super.onLoadFinished(loader, data);
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ActionLinksAdapter sectionAdapter = sectionAdapters.get(loader.getId());
        if(sectionAdapter != null) {
            // Passing null detaches the section's cursor when its loader is reset.
            sectionAdapter.swapCursor(null);
        }
    }  
    
    @Override
    protected void setEmptyState(boolean status) {
        // OR-ing keeps an earlier true: calling with true and then false still passes true to the
        // superclass.
        this.needsRefresh |= status;
        super.setEmptyState(needsRefresh);
    }
    
    @Override
    public void setPanelMode(LayoutMode mode) {
        super.setPanelMode(mode);
        // Uses the mode argument directly and rebuilds sections only when a view exists, because
        // initLoader needs the list view.
        this.showAdsTop = AppUtil.isTabletMasterPane(getActivity(),mode);
        this.showAdsBottom = AppUtil.isLandscapeMasterPane(getActivity(),mode);
        if(getView() != null) {
            initLoader();
        }
    }
      
}
