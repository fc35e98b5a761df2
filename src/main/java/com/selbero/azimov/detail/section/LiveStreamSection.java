package com.selbero.azimov.detail.section;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.Strings;
import com.selbero.azimov.AppResources;
import com.selbero.azimov.fragments.SessionLiveStreamFragment;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model.CountType;
import com.selbero.azimov.model2.DataObject;

/**
 * The live message stream of a session, shown in its own tab.
 */
public class LiveStreamSection extends FragmentSection {

    public LiveStreamSection(Cursor cursor, ContentHost host, DataObject object) {
        super(cursor, host, object);
    }

    @Override
    protected int getPictureResId() {
        return AppResources.DrawableIds.placeholder_messages;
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
        return AppResources.IdRes.live_stream_container;
    }
}
