package com.selbero.azimov.schedule;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.adapters.AttendeeAdapter;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.AttendeeTagRepository;
import com.selbero.azimov.interfaces.ListScreenController;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.interfaces.TagItem;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.TagView;

/**
 * Chains two loaders. Loader 1232 reads the serials tagged with tagSource. Its result starts
 * loader 122, which loads those attendees into the adapter.
 */
public class TagListController implements LoaderManager.LoaderCallbacks<Cursor>, ListScreenController {

    // the loader manager
    private final LoaderManager loaderManager;

    // the model that is handles reading of tag items
    private AttendeeTagRepository tagLoaderFactory;

    // the tag source
    private TagItem tagSource;

    // the context
    private final Context context;

    // the data source
    private final Nav dataSource;

    // the attendee adapter
    private final AttendeeAdapter adapter;

    /**
     * Create a new tag list handler
     * @param loaderManager the loader manager
     * @param tagSource the tag source that is displayed
     * @param screen the application screen
     */
    public TagListController(LoaderManager loaderManager, TagItem tagSource, NavigableScreen screen) {

        // set the context var
        this.context = screen.getContext();

        // set the data source
        this.dataSource = screen.getNavigation();

        // create the adapter
        adapter = new AttendeeAdapter(screen.getActivity());

        // create a new tag loader factory
        tagLoaderFactory = new AttendeeTagRepository();

        // set the tag source
        this.tagSource = tagSource;

        // store the loader manager
        this.loaderManager = loaderManager;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void createHeader(ViewGroup listParent) {

        // get the dimension of 10 dp
        int dimen = AppUtil.dimensToPx(10);

        // set padding for the list parent
        listParent.setPadding(dimen, dimen, dimen, dimen);

        // inflate the tag header layout
        View root = LayoutInflater.from(context).inflate(R.layout.header_tag_list, listParent, true);

        // get the tag view holder
        ViewGroup tagHolder = (ViewGroup) root.findViewById(R.id.layout_tag_holder);

        TagView tagView = new TagView(tagSource, dataSource, null);
        tagView.setOnClickListener(null);
        tagHolder.addView(tagView);
    }

    @Override
    public void setupBottomBar(BottomBarView bar) {

    }

    @Override
    public void onResume() {
        // Each resume starts the chain again with the tag link query, id 1232.
        loaderManager.restartLoader(1232, null, this);
    }

    @Override
    public View getEmptyView() {
        return null;
    }

    @Override
    public void onRestart() {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {

            // load the attendees with the tagged serials
            case 122:
                // Id 122 needs a bundle carrying "extra_serials", as built in startSerialLoad.
                return Attendee2.createLoader(context, args.getString("extra_serials"));

            // load the serials for the speakers who are tagged with this tag
            case 1232:
                return tagLoaderFactory.tagLinkQuery(tagSource);

        }

        // Any other id returns null.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {

            case 122:

                if (adapter != null) {
                    adapter.swapCursor(cursor);
                }
                break;

            case 1232:
                startSerialLoad(cursor);
                break;
        }

    }

    /**
     * Handles the cursor result from a serial query
     *
     * @param cursor the cursor holding the tagged serials
     */
    protected void startSerialLoad(Cursor cursor) {

        // get a joined list of all serials
        String joinedSerials = "";
        // Joins column 0 of every row with commas. For example, rows "12" and "34" give "12,34",
        // and no rows give an empty string.
        while (cursor.moveToNext()) {

            if (joinedSerials.length() != 0) {
                joinedSerials += ",";
            }

            joinedSerials += cursor.getString(0);
        }

        // set the serials as part of the args
        Bundle bundle = new Bundle();
        bundle.putString("extra_serials", joinedSerials);

        // start the attendee loader
        loaderManager.restartLoader(122, bundle, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        switch (loader.getId()) {
            case 122:

                // Only the attendee loader feeds the adapter, so only its reset clears the
                // adapter's cursor. The serial cursor is read once in startSerialLoad.
                if (adapter != null) {
                    adapter.swapCursor(null);
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedState) {

    }

    @Override
    public void onRestoreState(Bundle state) {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
