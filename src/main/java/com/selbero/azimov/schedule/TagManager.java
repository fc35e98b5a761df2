/*
 * Holds an ordered set of tags loaded under a storage key and flips their selected flag by name,
 * telling every registered listener after each select or deselect. Listeners receive the live set
 * itself, not a copy. Saving writes all tags back to the repository, then sends the selected names
 * as a profile update and marks them synced only when that update reports success. Tag search
 * builds a ranked SQL query over attendee tags.
 */
package com.selbero.azimov.schedule;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.AttendeeTagRepository;
import com.selbero.azimov.model2.SyncTagRepository;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.TagChangeListener;
import com.selbero.azimov.interfaces.TagItem;
import com.selbero.azimov.interfaces.TagSelection;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagManager implements TagSelection {

    // the tags
    private Set<TagItem> tags = new LinkedHashSet<>();

    /**
     * The listeners
     */
    private List<TagChangeListener> listeners = new ArrayList<>();

    // private the storage key
    private String storageKey;

    public TagManager(String storageKey) {
        this.storageKey = storageKey;
        loadTags();
    }

    private void loadTags() {

        // get tags for this storage tag
        AttendeeTagRepository attendeeTagRepository = new AttendeeTagRepository();
        // The linked set keeps the repository's order and drops any tag equal to one already held.
        tags.addAll(attendeeTagRepository.loadTags(storageKey));
    }

    @Override
    public boolean hasSelectedTags() {
        return !getSelectedTags().isEmpty();
    }

    @Override
    public void selectTag(TagItem tag) {
        // A newly added tag keeps whatever selected flag it already carries; only when an equal
        // tag is already present are all same-named tags marked selected.
        if (!tags.add(tag)) {
            // attempt to change the tag state
            for (TagItem existingTag : tags) {
                if (existingTag.getName().equals(tag.getName())) {
                    existingTag.setSelected(true);
                }
            }
        }

        notifyListeners();
    }

    private void notifyListeners() {
        for (TagChangeListener listener : listeners) {
            listener.onTagsChanged(tags);
        }
    }

    @Override
    public void addListener(TagChangeListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListener(TagChangeListener l) {
        listeners.remove(l);
    }

    @Override
    public void deselectTag(TagItem tag) {

        // An unknown name changes nothing, but listeners are still notified.
        for (TagItem existingTag : tags) {
            if (existingTag.getName().equals(tag.getName())) {
                existingTag.setSelected(false);
            }
        }

        notifyListeners();
    }

    @Override
    public void save() {

        // persist the tags
        AttendeeTagRepository attendeeTagRepository = new AttendeeTagRepository();
        attendeeTagRepository.saveTags(tags);

        // get a joined list
        String joinedTags = "";

        // This local array shadows the tags field for the rest of the method, so the field is only
        // used above, for persisting.
        JSONArray tags = new JSONArray();

        for (TagItem item : getSelectedTags()) {

            if (joinedTags.length() > 0) {
                joinedTags += ",";
            }

            tags.put(item.getName());
            joinedTags += item.getName();
        }

        JSONObject props = new JSONObject();
        try {

            props.put("tags", tags);

            // Selecting "ai" and "ml" gives names "ai,ml" and the JSON array ["ai","ml"].
            final String names = joinedTags;

            // The update is sent only if the put above succeeded, since the call sits inside the
            // same try.
            AttendeeApi.getInstance().sendProfileUpdate(true, new FinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    if (success) {
                        SyncTagRepository repo = new SyncTagRepository();
                        repo.markSynced(names);
                    }

                }
            }, null, props);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Collection<TagItem> getSelectedTags() {
        // The list is rebuilt on each call, in the set's insertion order.
        List<TagItem> selected = new ArrayList<>();

        for (TagItem item : tags) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }

        return selected;
    }

    @Override
    public androidx.loader.content.CursorLoader searchTags(String query) {

        // exact and word matches score higher than partial matches
        SqlStatement stmt = new SqlStatement();
        // Each SQLite LIKE yields 1 or 0, so the weights add up: for query "ai", tag "ai" scores
        // 300+75+50+25=450, while "ai lab" scores 140+75+25=240.
        stmt.append("SELECT serial as _id, LIKE(?, tag) * 300 + LIKE(?, tag) * 140 + LIKE(?, tag) * 120 + LIKE(?, tag) * 80 + LIKE(?, tag) * 75 + LIKE(?, tag) * 50 + LIKE(?, tag) * 25 + 0 AS bonus FROM attendees.tag WHERE ((tag LIKE ?)) ORDER BY bonus DESC, tag ASC, serial ASC LIMIT ?");

        /* bind the search argument */
        stmt.addArg(query);
        stmt.addArg(query + " %");
        stmt.addArg("% " + query + " %");
        stmt.addArg("% " + query);
        stmt.addArg(query + "%");
        stmt.addArg("%" + query);
        stmt.addArg("%" + query + "%");

        // The WHERE filter only keeps tags containing the query, so every row scores at least 25;
        // arguments bind in placeholder order, with the limit last.
        stmt.addArg("%" + query + "%");

        /* limit the number of results */
        stmt.addArg(AppSettings.getTagSearchResultLimit());

        return new SqlCursorLoader(Controller.getContext(), stmt);
    }
}
