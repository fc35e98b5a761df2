/*
 * Shows the selected tags of this screen's attendee as a vertical list of tag views inside a
 * scroll view built in code. The holder is created in onCreateView and filled in
 * onActivityCreated, so it must exist before any tag is added.
 */
package com.pritelor.core.fragment.tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.interfaces.TagItem;
import com.selbero.azimov.schedule.TagManager;
import com.selbero.azimov.view.TagView;

/**
 * The tags of an attendee, to look at: a tap on a tag lists the attendees who have it.
 */
public class TagsFragment extends BaseFragment {

    private LinearLayout tagsHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ScrollView scroll = new ScrollView(inflater.getContext());
        tagsHolder = new LinearLayout(inflater.getContext());
        tagsHolder.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(tagsHolder);
        return scroll;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The tag manager is built for the serial of this screen's navigation, and each selected
        // tag becomes its own view in the holder.
        final TagManager tags = new TagManager(getNavigation().getSerial());
        for (TagItem item : tags.getSelectedTags()) {
            tagsHolder.addView(new TagView(item, getNavigation(), tagsHolder));
        }
    }
}
