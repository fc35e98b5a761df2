package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.fragments.FeedbackPagerFragment.TabType;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.data.favorites.AnswerUtils;

import java.util.List;

/**
 * Shows a list of feedback
 *
 */
public class FeedbackListFragment extends CursorListFragment {

    // variables
    private TabType tabType;

    @com.squareup.otto.Subscribe
    public void onRequiredFeedbackChanged(final AnswerUtils.AnswersChangedEvent event) {
        // Any change to the answers reloads this tab's list.
        reloadFeedback();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initLoader() {
        // No loader is started here; loading starts from onResume. The EventAdapter2 casts below
        // rely on createListAdapter's return type.
        super.initLoader();

        // create the adapter
        cursorAdapter = createListAdapter();
        ((EventAdapter2) cursorAdapter).setShowFavorite(AppSettings.isShowFavorites());
        sectionAdapter.addAdapter(cursorAdapter);

        // Group by date
        ((EventAdapter2) cursorAdapter).setGroupByDate(true);

        // hide the list and start the init process
        setListShown(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so answers given on another screen show up.
        reloadFeedback();
    }

    /**
     * Creates and sets up the adapter for this list
     */
    protected EventAdapter2 createListAdapter() {
        return EventAdapter2.createAdapter(getActivity(), null, rowClickListener, null);
    }

    /**
     * A listener for clicks on a event item, this opens the event
     */
    protected View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long id = EventAdapter2.getIdFromTag(view);
            // Rows whose tag id is 0 or less are ignored.
            if (id > 0L) {
                Event2 event = new Event2(id);
                event.reload();
            }
        }
    };

    /**
     * Reloads the feedback lists
     */
    protected void reloadFeedback() {
        // Always uses id 0, the only id onCreateLoader answers.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Creates the feedback loader for the loader id 0
     *
     * @return The feedback loader or null for any other id
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {
            case 0:
                // The completed tab asks AnswerUtils.getAnswerIds for true, the pending tab for
                // false; the events with those ids are queried.
                return createFeedbackLoader();
        }

        // Any other id gets no loader.
        return null;
    }

    /**
     * Creates the loader which queries the feedback and returns the results
     */
    protected androidx.loader.content.Loader<Cursor> createFeedbackLoader() {
        // create the completed filter
        List<Long> eventIds = AnswerUtils.getAnswerIds(getTabType() == TabType.COMPLETED);

        // load feedback
        return Event2.queryEventsBySerials(getAppContext(), eventIds);
    }

    /**
     * Returns the current tab type
     */
    protected TabType getTabType() {
        if (tabType == null) {
            // The tab type is read once and cached; without arguments or the key it is PENDING.
            // The key must match the one FeedbackPagerFragment writes.
            if (getArguments() != null && getArguments().containsKey("FeedbackViewPager_Fragment.KEY_TAB_TYPE")) {
                tabType = (TabType) getArguments().getSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE");
            } else {
                tabType = TabType.PENDING;
            }
        }

        return tabType;
    }

    /**
     * Sets up the empty view with localised data
     *
     * @return The global empty title string
     */
    @Override
    public String getEmptyTitle() {
        // Anything other than COMPLETED, including the PENDING default, uses the pending message.
        return getTabType() == TabType.COMPLETED
                ? getString(R.string.feedbacks_completed_empty)
                : getString(R.string.feedbacks_pending_empty);
    }


    @Override
    public CharSequence getTitle() {
        return Strings.titleListFeedback();
    }

    /**
     * Fetches the empty icon drawable and returns it.
     *
     * @return The empty icon drawable
     */
    @Override
    public Drawable getEmptyIcon() {
        return null;
    }

    /**
     * Sets up the empty view with localised data
     *
     * @return The global empty subtitle string
     */
    @Override
    public String getEmptySubtitle() {
        return null;
    }
}
