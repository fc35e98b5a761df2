package com.selbero.azimov.detail.section;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.SessionLiveStreamFragment;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model.CountType;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.services.AttendeeApi;

/**
 * The live message stream of a session, shown in its own tab.
 */
public class LiveStreamSection extends FragmentSection {

    public LiveStreamSection(Cursor cursor, ContentHost host, DataObject object) {
        super(cursor, host, object);
    }

    @Override
    protected int getPictureResId() {
        return R.drawable.placeholder_messages;
    }

    @Override
    protected String getLoginTitle() {
        return Strings.sessionLiveStreamLoginTitle();
    }

    @Override
    protected Fragment createFragment() {
        return new SessionLiveStreamFragment();
    }

    @Override
    protected CountType getCountType() {
        return CountType.messages;
    }

    @Override
    protected int getContainerId() {
        return R.id.live_stream_container;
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
