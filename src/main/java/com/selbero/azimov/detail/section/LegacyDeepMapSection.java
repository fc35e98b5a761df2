/*
 * Placeholder section for an outdated map setup. getAttachState() always returns NOT_ATTACHED, and
 * building its view shows a toast asking for an upgrade.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.util.feedback.MessageFactory;

/**
 * A section implementation for legacy Deep Maps. It is never attached and only reports that it needs an upgrade.
 * <p/>
 */
@Deprecated
public class LegacyDeepMapSection extends DetailsSection {

    public LegacyDeepMapSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public VisibilityState getAttachState() {
        return VisibilityState.NOT_ATTACHED;
    }

    @Override
    protected View createView(ViewGroup parent) {
        Logger.debug("DeepMapSection", "Init Deep Map Section");
        // The inflated layout is returned as is; getView() then applies updateVisibility() with
        // the NOT_ATTACHED state.
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.details_deep_map, parent, false);

        // Shown every time the view is created.
        MessageFactory.createToast().setText("Legacy Deep Maps is configured and needs to be upgraded").show();

        return view;
    }
}
