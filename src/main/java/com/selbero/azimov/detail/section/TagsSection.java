/*
 * Shows an attendee's selected tags and links to the tag pages. Only attendee items get a tag
 * provider, a TagManager built from the item serial. createView inflates the section, wires the
 * clicks, adds a TagView for each selected tag and sets the edit and add buttons. The current
 * attendee always sees the section and gets the editing controls; other viewers see it only when
 * tags are selected. refresh rebuilds the tags from a new provider before the base refresh.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.interfaces.TagItem;
import com.selbero.azimov.interfaces.TagSelection;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.schedule.TagManager;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.VisibilityUtil;
import com.selbero.azimov.view.FlowLayout;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

public class TagsSection extends DetailsSection {

    /**
     * The last tags read from the provider, replaced on every loadTags.
     */
    private Collection<TagItem> tags;

    /**
     * Container for the TagViews. It stays null until createView runs, which refresh checks.
     */
    private ViewGroup tagsHolder;

    private View addButton;

    private View editButton;

    private TextView descriptionView;

    /**
     * Null for non-attendee items, and every use checks for that.
     */
    private TagSelection tagProvider;

    public TagsSection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);
        // Built in the constructor so that getAttachState can use it before any view exists.
        initTagProvider();
    }

    /**
     * Only attendee items get a tag provider. For any other item no tags load, and visibility
     * depends only on isCurrentAttendee.
     */
    private void initTagProvider() {
        if ("attendee".equals(this.item.getType())) {
            tagProvider = new TagManager(String.valueOf(item.getSerial()));
        }
    }

    @Override
    protected View createView(ViewGroup parent) {

        // Views come from the section_tags layout. The button and description references kept here
        // are used later by updateButtons.
        View sectionView = LayoutInflater.from(this.context).inflate(
                R.layout.section_tags, parent, false);

        tagsHolder = (FlowLayout) sectionView.findViewById(
                R.id.layout_tags_holder);

        TextView titleTagsView = sectionView.findViewById(
                R.id.txt_edit_tag);

        TextView titleAddView = sectionView.findViewById(
                R.id.txt_add_tag);

        descriptionView = sectionView.findViewById(
                R.id.txt_description);

        descriptionView.setText(
                LocalizedStrings.tagsDescription()
        );

        editButton = sectionView.findViewById(
                R.id.btn_edit);

        addButton = sectionView.findViewById(R.id.btn_add);

        //only load the buttons for the logged in
        //attendee
        if (VisibilityUtil.isCurrentAttendee(item)) {

            titleTagsView.setText(LocalizedStrings.editTagsTitle());
            titleAddView.setText(LocalizedStrings.addTagsTitle());

            // Both buttons get listeners only for the current attendee. For other viewers they
            // have none, and updateButtons hides them.
            editButton.setOnClickListener(v -> onEditTagsClick(v));
            addButton.setOnClickListener(v -> onAddTagClick(v));
        }

        // Tapping the tags area opens the read-only tags page, whoever is viewing.
        sectionView.findViewById(R.id.layout_tags)
                .setOnClickListener(v -> onTagsClick(v));

        // Tags load before the buttons update, so both reflect the provider's state when the view
        // is created.
        loadTags();

        updateButtons();

        return sectionView;
    }

    /**
     * Edit and add both open the same editing page.
     */
    private void onEditTagsClick(View v) {
        openTags(true);
    }

    private void onAddTagClick(View v) {
        openTags(true);
    }

    private void onTagsClick(View v) {
        openTags(false);
    }

    /**
     * Open the tags page, either for editing or for viewing
     */
    private void openTags(boolean edit) {
        // The analytics action and the route both follow the edit flag. true gives "Edit Tags
        // Opened" and "/tags_selection"; false gives "Show Attendee Tags" and "/tags".
        String action = edit ? "Edit Tags Opened" : "Show Attendee Tags";
        String route = edit ? "/tags_selection" : "/tags";
        trackEvent(new AnalyticsEvent2(host, action, null));

        Nav nav = new Nav(route);
        nav.setSerial(String.valueOf(item.getSerial()));
        ReplaceInfoUtil.post(nav);

    }

    private void updateButtons() {
        //only for logged in users
        if (VisibilityUtil.isCurrentAttendee(item)) {
            // With selected tags the edit button shows and add hides; with none it is the reverse.
            // For example, zero tags show the add button and the description.
            boolean isEditing = tagProvider != null && tagProvider.hasSelectedTags();
            editButton.setVisibility(isEditing ? View.VISIBLE : View.GONE);
            addButton.setVisibility(isEditing ? View.GONE : View.VISIBLE);
            // The description follows the add button, so it appears only while no tags are
            // selected.
            descriptionView.setVisibility(addButton.getVisibility());
        } else {
            editButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {

        // Rebuilds only once the holder exists and the section is visible. The old views are
        // removed first so that tags are not duplicated.
        if (tagsHolder != null && this.getAttachState() == FormItem.VisibilityState.VISIBLE) {
            tagsHolder.removeAllViews();
            // A new TagManager replaces the one built in the constructor before the tags are read
            // again.
            initTagProvider();
            loadTags();

        }

        // The buttons exist only after createView, so view is checked before updating them.
        if (view != null) {
            updateButtons();
        }

        super.refresh();
    }

    private void loadTags() {
        if (tagProvider != null) {
            this.tags = tagProvider.getSelectedTags();
            addTagViews();
        }
    }

    @Override
    public FormItem.VisibilityState getAttachState() {

        // The current attendee always sees the section, even with no tags, so the add button stays
        // reachable.
        if (VisibilityUtil.isCurrentAttendee(item)) {
            return FormItem.VisibilityState.VISIBLE;
        }

        // Other viewers see the section only when the provider has selected tags.
        if (tagProvider != null && tagProvider.hasSelectedTags()) {
            return FormItem.VisibilityState.VISIBLE;
        }

        return FormItem.VisibilityState.HIDDEN;
    }

    /**
     * Add a view for each tag
     */
    private void addTagViews() {
        // One TagView for each selected tag, appended in the order the collection returns them.
        for (TagItem tagItem : tags) {
            TagView tagView = new TagView(tagItem, host, tagsHolder);
            tagView.setClickable(false); //so clicks are handled by the enclosing layout
            this.tagsHolder.addView(tagView);
        }
    }
}
