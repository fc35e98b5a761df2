/*
 * Shows one friend's favorited events as a list under a header that carries the friend's name and
 * photo. onCreate looks the friend up in FriendStore by the serial from the navigation argument.
 * If there is no argument or no match, it uses an Attendee built from an empty string, so
 * friendInfo is set before the header and the query read it. setListAdapter builds the header from
 * friendInfo, and createLoader turns the friend's favorite serials into an event query. A favorite
 * change reloads the data, and refreshing is switched off.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.core.navigation3.Attendee;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.model.HeaderType;
import com.selbero.azimov.model2.EventQueryBuilder;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtils;

public class FriendScheduleFragment extends ItemListFragment {

    /**
     * Never null once onCreate has run: either the stored friend or an Attendee built from an
     * empty string.
     */
    private Attendee friendInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Nav nav = readNavigationArg();
        if (nav != null) {
            // A null result means the store has no friend for this serial, which the fallback
            // below handles.
            friendInfo = FriendStore.getInstance().getFriend(nav.getSerial());

            // fallback
            if(friendInfo == null) {
                friendInfo = new Attendee("");
            }
        } else {
            friendInfo = new Attendee("");
        }

        // never refresh
        this.refreshEnabled = false;
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onStatusChange(FavoriteChangeEvent event) {
        // Every favorite change reloads the list; the event's contents are not inspected.
        onDataChanged();
    }

    @Override
    public void initLoader() {
        super.initLoader();
        onPrepareLoader();

        // disable reminders
        if (cursorAdapter instanceof EventAdapter2) {
            ((EventAdapter2) cursorAdapter).disableReminders();
        }
    }

    @Override
    protected void setListAdapter(com.commonsware.cwac.merge.MergeAdapter adapter) {
        View header = ViewUtils.createDetailsHeaderStyled(getActivity(), HeaderType.CENTERED);

        // set the name of the attendee at the top
        ((TextView) header.findViewById(R.id.header_name)).setText(friendInfo.name);

        // hide the subtitle
        header.findViewById(R.id.subtitle).setVisibility(View.GONE);

        // set the image
        ImageUtils.ImageLoader.load((ImageView) header.findViewById(R.id.thumb), friendInfo.photoUrl).placeholder(ViewUtils.PlaceholderType.ATTENDEE).start();

        // Passes empty strings for both text arguments, because the name is set directly above and
        // the subtitle is hidden. Both text colors use the same color resource.
        ViewUtils.styleDetailsHeader(getActivity(), header, "", "", R.color.my_friend_schedule_header_textColor, R.color.my_friend_schedule_header_textColor);

        ResourceUtils.setBackground(header,
            ThemeManager.ThemeDrawableBuilder.of(getActivity()).withResId(R.color.my_friend_schedule_header_bgColor)
            .build());

        // The header is the only view this method adds to the merge adapter.
        adapter.addView(header);
    }

    /**
     * Builds an event query restricted to the friend's favorite serials, ordered by start time
     * then name and narrowed by the app's default time filter. A null or empty serial list becomes
     * the single id -1. For example, a friend with no favorites gets a query for event -1, which
     * matches no rows.
     */
    @Override
    protected SqlCursorLoader createLoader() {
        // create the base query and events adapter
        Long[] serials = FriendStore.getInstance().getFavoriteSerials(friendInfo.id);

        // check for no serials
        if (serials == null || serials.length == 0) {
            // -1 does not exist in the table so used as a no results flag
            serials = new Long[] { -1L };
        }

        // apply the default time filter from the app settings
        return new EventQueryBuilder()
                .setEventIds(serials)
                .setTimeFilter(AppSettings.getDefaultTimeFilter())
                .setOrderBy("event.time_start, event.name")
                .build();
    }

    /**
     * Localized title for the empty list; the icon and subtitle getters below both return null.
     */
    @Override
    public String getEmptyTitle() {
        return LocalizedStrings.get("share_my_sched_no_fav");
    }

    @Override
    public Drawable getEmptyIcon() {
        return null;
    }

    @Override
    public String getEmptySubtitle() {
        return null;
    }
}
