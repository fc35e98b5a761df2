/*
 * Shows a grid of the attendees in the player's network. The NetworkEntry from the arguments
 * supplies attendee ids, and a loader queries Attendee2 for them. The result is swapped into
 * NetworkAttendeeAdapter, with a hidden footer row appended when it is non-empty. An empty result
 * shows an empty view whose icon and text depend on sync permission. A tab update with the same
 * key replaces the entry and restarts the query.
 */
package com.selbero.azimov.game;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.NavigationFragment;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtils;

public class GameMyNetworkFragment extends NavigationFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Supplies the attendee ids for the query; it is replaced when a matching tab update arrives.
     */
    private NetworkEntry tab;
    private NetworkAttendeeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_my_network, container, false);
    }

    public static GameMyNetworkFragment newInstance(final NetworkEntry tab) {
        GameMyNetworkFragment fragment = new GameMyNetworkFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_MY_NETWORK", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tab = (NetworkEntry) getArguments().getParcelable("ARG_GAME_TAB_MY_NETWORK");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GridView grid = (GridView) view.findViewById(R.id.game_my_network_attendee_grid);
        adapter = new NetworkAttendeeAdapter(this);
        grid.setAdapter(adapter);

        final View emptyView = view.findViewById(R.id.game_my_network_empty);

        bindEmptyView(emptyView);

        // The grid shows emptyView whenever the adapter has no rows, which is why empty results
        // are passed on without the footer.
        grid.setEmptyView(emptyView);
        loadAttendees();

    }

    private void bindEmptyView(View emptyView) {

        // Without sync permission, the empty state shows the attendee placeholder and a
        // no-permission message instead of the network-empty icon and title. The subtitle is
        // hidden in both cases.
        boolean canViewAttendees = AttendeeApi.getInstance().canSync();

        Drawable drawable = canViewAttendees ? ThemeManager.ThemeDrawableBuilder.of(getActivity()).withResId(R.drawable.game_my_network_empty_icon).build() :
                ViewUtils.getPlaceholderDrawable(getActivity(), ViewUtils.PlaceholderType.ATTENDEE);

        final ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_picture);
        emptyImageView.setImageDrawable(drawable);

        int emptyTextResId = canViewAttendees ? R.string.game_my_network_empty_title : R.string.no_permission_attendee_list;

        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_title);
        emptyTextView.setText(emptyTextResId);

        View emptySubtitleView = emptyView.findViewById(R.id.empty_subtitle);
        emptySubtitleView.setVisibility(View.GONE);

    }

    private void loadAttendees() {
        // restartLoader is used rather than initLoader, so a changed tab discards the previous
        // query and onCreateLoader reads the new ids.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids are joined with commas, so ids 12, 40 and 7 become "12,40,7".
        final String attendeeIds = TextUtils.join(",", tab.getAttendeeIds());
        return Attendee2.queryAttendees(getAppContext(), attendeeIds);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // Only a non-empty result gets the footer.
        if (data != null && data.getCount() > 0) {
            // append an empty footer row, which the adapter hides
            final String[] cursorColumns = new String[]{"_id", "first_name", "last_name", "picture_url", "subtitle"};
            // The column order must match the indexes NetworkAttendeeAdapter reads: 0 id, 1 first
            // name, 2 last name, 3 picture URL. For example, 5 attendees become 6 rows, and the
            // adapter hides row index 5.
            final MatrixCursor footerCursor = new MatrixCursor(cursorColumns);
            footerCursor.addRow(new Object[]{-1, "", "", "", ""});
            final MergeCursor mergeCursor = new MergeCursor(new Cursor[]{data, footerCursor});
            adapter.swapCursor(mergeCursor);
        } else {
            // A null or empty cursor is passed on unchanged, so the count stays 0 and the empty
            // view appears.
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // The adapter is set only in onViewCreated; this check covers a reset that happens before
        // then.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @com.squareup.otto.Subscribe
    public void onGameTabUpdated(ItemHolder tabHolder) {
        if (getView() == null) {
            return;
        }
        // Uses the same key matching as the code tab, and the matching item is cast to
        // NetworkEntry.
        if (tab.getKey().equals(tabHolder.getItem().getKey())) {
            tab = (NetworkEntry) tabHolder.getItem();
            loadAttendees();
        }
    }

    @Override
    public boolean shouldRegisterEvents() {
        return true;
    }
}
