/*
 * Lets the user choose tags for the item named by the navigation serial. A TagManager built in
 * onActivityCreated holds the selection, and a row of TagViews mirrors it. A search box restarts a
 * cursor loader that fills the suggestion list. Picking a suggestion selects that tag, and tapping
 * a tag view deselects it. onTagsChanged, received while the fragment is registered between
 * onResume and onPause, rebuilds the row from the current selection. Save runs tagsManager.save()
 * on a background thread and finishes the activity back on the main thread. Cancel finishes
 * without saving.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.TagCompletionAdapter;
import com.selbero.azimov.interfaces.TagItem;
import com.selbero.azimov.interfaces.TagChangeListener;
import com.selbero.azimov.interfaces.TagSelection;
import com.selbero.azimov.schedule.TagManager;
import com.selbero.azimov.util.ActivityUtils;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.MaxHeightScrollView;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

/**
 * Fragment that allows you to add tags
 * 
 */
public class AddTagsFragment extends BaseFragment 
        implements LoaderManager.LoaderCallbacks<Cursor>, TagChangeListener {
        
    /**
     * Built in onActivityCreated and null before it; onResume, onPause and the loader callbacks
     * depend on it.
     */
    private TagSelection tagsManager;    
    private ViewGroup tagsHolder;   
    private EditText searchInput;    
    /**
     * Set on the main thread when a save starts and never cleared here, so each fragment instance
     * saves at most once.
     */
    private volatile boolean isSaving;
    private CursorAdapter suggestionAdapter;
    private ListView suggestionsList;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_tags, container, false);         
    }
    
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);               
        // The navigation serial selects which item's tags the manager reads and saves.
        String serial = getNavigation().getSerial();
        tagsManager = new TagManager(serial);  
        // Must run first, since the three setup steps after it use the views it stores in fields.
        findViews();        
        setupMaxHeight();
        addTagViews();
        setupSearch();
    }

    private void setupMaxHeight() {
        View v = getView();
        if(v == null) { return; } // get out
        
        final MaxHeightScrollView scroll = (MaxHeightScrollView) v.findViewById(R.id.layout_scroll);
        scroll.setMaxHeight(80);
        
        // Tag views are appended at the end, so scrolling down on every layout pass keeps the
        // newest tags visible inside the height-limited scroll view.
        tagsHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
    
    private void setupSearch() {
        // add text watcher to fire searches
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change restarts the loader with the full current text.
                runSearch(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        
        searchInput.setHint(Strings.tagSelectionSearchPlaceholderText());
        
        // Starts with no cursor; the empty search just below supplies the first suggestions
        // through onLoadFinished.
        suggestionAdapter = new TagCompletionAdapter(getAppContext(), null);        
        // initialize search
        runSearch("");
                
        // add to list and setup selection
        suggestionsList.setAdapter(suggestionAdapter);
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {              
                // The item is marked checked before selection. Tag views are redrawn through
                // onTagsChanged while the listener added in onResume() is registered.
                TagItem item = (TagItem) parent.getItemAtPosition(position);
                item.setSelected(true);
                tagsManager.selectTag(item);                
            }
        });        
    }
    
    private void runSearch(String search) {
        Bundle args = new Bundle();
        args.putString("args_search", search);
        // The fixed loader id makes each search replace the previous one rather than run beside
        // it; "args_search" is read back in onCreateLoader.
        getLoaderManager().restartLoader(123542, args, this);
    }
        
    private void addTagViews() {
        // Builds one view per selected tag in the manager's order; onTagsChanged calls this after
        // clearing the holder.
        for(final TagItem item : tagsManager.getSelectedTags()) {
            TagView view = createTagView(item);            
            tagsHolder.addView(view);
        }
    }

    private TagView createTagView(final TagItem item) {
        TagView view = new TagView(item,getNavigation(),tagsHolder);
        view.addDeleteIcon();
        // A tap anywhere on the tag view deselects its item, not only on the delete icon.
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                tagsManager.deselectTag(item);                
            }
        });
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // tagsManager is null until onActivityCreated() has run, so listener registration is guarded.
        if(tagsManager != null) {
            tagsManager.addListener(this);        
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if(tagsManager != null) {
            tagsManager.removeListener(this);
        }
    }
    
    private void findViews() {
        View panel = getView();
        if(panel != null) {
            tagsHolder = (ViewGroup) panel.findViewById(R.id.layout_tags_holder);
            suggestionsList = (ListView) panel.findViewById(R.id.list_auto_complete);
            searchInput = (EditText) panel.findViewById(R.id.txt_search_tags);
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both action labels are upper-cased copies of the string resources.
        ViewUtils.addActionMenuItem(menu,getString(R.string.cancel).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(getActivity());
            }
        });
        ViewUtils.addActionMenuItem(menu,getString(R.string.save).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {                
                ((TextView)v).setText(getString(R.string.saving).toUpperCase());
                // check if we've got a save ongoing already
                if(isSaving) { return; } // get out
                postEvent(new AnalyticsEvent2(getNavigation().getPath(), "Tags Saved", null));
                // Set on the UI thread before the worker starts, so a tap arriving while the save
                // runs is ignored.
                isSaving = true;
                
                // run save in another thread to avoid UI blocking if necessary
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The save runs off the main thread; the label reset and activity finish
                        // are posted back to the main thread because they touch views.
                        tagsManager.save();
                        
                        // back on main thread, finish up
                        AppUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView)v).setText(R.string.save);
                                ActivityUtils.finishActivity(getActivity());
                            }
                        });
                    }
                }).start();                
            }
        });
    }
    
    @Override
    public void onStop() {
        // The keyboard is hidden before the superclass stop.
        AppUtil.hideKeyboardForFragment(AddTagsFragment.this);
        super.onStop();
    }

    @Override
    public void onTagsChanged(Collection<TagItem> tags) {
        // Every change rebuilds all tag views from tagsManager.getSelectedTags().
        tagsHolder.removeAllViews();
        addTagViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An absent key becomes an empty search.
        String search = args.getString("args_search", "");
        return tagsManager.searchTags(search);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // simply swap cursor
        suggestionAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Guarded because the adapter exists only after setupSearch has run.
        if(suggestionAdapter != null) {
            suggestionAdapter.swapCursor(null);
        }
    }    
        
}
