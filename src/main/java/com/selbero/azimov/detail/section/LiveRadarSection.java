package com.selbero.azimov.detail.section;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.RadarLiveFragment;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model.CountType;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.services.AttendeeApi;

/**
 * The attendees present at a session (its radar), shown in its own tab.
 */
public class LiveRadarSection extends FragmentSection {

    public LiveRadarSection(Cursor cursor, ContentHost host, DataObject object) {
        super(cursor, host, object);
    }

    @Override
    protected int getPictureResId() {
        return R.drawable.attendee_list_login;
    }

    @Override
    protected String getLoginTitle() {
        return Strings.sessionLiveRadarLoginTitle();
    }

    @Override
    protected Fragment createFragment() {
        return new RadarLiveFragment();
    }

    @Override
    protected CountType getCountType() {
        return CountType.users;
    }

    @Override
    protected int getContainerId() {
        return R.id.live_radar_container;
    }

    // The event bus calls only public subscribers that the section's own class declares, so the
    // login and attendee list events that swap the gate for the section are subscribed here.
    @com.squareup.otto.Subscribe
    @Override
    public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
        super.onAttendeeLogin(event);
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onAttendeeDbDownload(AttendeeApi.DbChangedEvent event) {
        super.onAttendeeDbDownload(event);
    }
}
