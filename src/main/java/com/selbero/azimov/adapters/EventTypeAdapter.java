/*
 * Binds event type rows from a cursor into the three-line row layout, finding each value by
 * looking up its column name in the EventType column list. bindView reads the row's values, then
 * calls separate overridable steps for the tag, header, favorite button, title, subtitle, event
 * count, thumbnail, highlight and top-right icon. A single ThumbnailCache is notified on getView,
 * newView and bindView so it can follow view reuse. Grouping, header display and the group name
 * are set through setters and read again on every bind.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.data.favorites.FavoritesIndex;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for event type rows.
 */
public class EventTypeAdapter extends RowAdapter {

    /**
     * Enables per-state section headers in bindGroups. These are used only when the adapter is not
     * grouped and has no group name.
     */
    protected boolean showHeaders;
    /**
     * Placeholder created lazily by loadDefaultThumb and then reused for all later rows.
     */
    protected Drawable defaultThumb;
    protected boolean grouped;
    /**
     * Uniform header text. When grouped and empty, it is filled with the default group name on the
     * next bind and stays set.
     */
    protected String groupName;
    /**
     * Columns passed to the grouped header binding. The group-name column is added first at
     * construction, and the category name column is appended only when event type categories are
     * enabled.
     */
    protected List<String> groupColumns;
    /**
     * Read by getSectionColumn to decide whether the name index column is used for sections.
     */
    protected boolean useNameIndex = true;
    /**
     * One cache per adapter, shared by all rows; it receives the view lifecycle notifications and
     * performs the thumbnail loads.
     */
    private ThumbnailCache thumbnailLoader = new ThumbnailCache();
    protected String filterKey;
    /**
     * Position of the top-right image URL column in the EventType column list, computed once in
     * the constructor; bindView reads it only when greater than zero.
     */
    protected int topRightColumn;

    public EventTypeAdapter(androidx.fragment.app.FragmentActivity activity, String filterKey) {
        this(activity, OPEN_CLICKLISTENER, filterKey);

    }

    /**
     * Default click handling builds an EventType from the clicked view's tag and reloads it. The
     * cast expects the tag to be the event type id as a Long.
     */
    private static final View.OnClickListener OPEN_CLICKLISTENER = view -> {
        long id = (Long) view.getTag();

        EventType type = new EventType(id);
        type.reload();
    };

    public EventTypeAdapter(final androidx.fragment.app.FragmentActivity activity, View.OnClickListener onClick, String filterKey) {
        super(activity, null, onClick);
        this.activity = activity;
        this.filterKey = filterKey;
        // Capacity 2 matches the at most two columns the constructor adds.
        this.groupColumns = new ArrayList<>(2);
        this.groupColumns.add("event_type_event_type_category_links__group_name");
        if (AppSettings.eventTypeCategoriesEnabled()) {
            this.groupColumns.add("event_type_category__name");
        }
        // indexOf returns -1 when the column is absent, which the greater-than-zero check in
        // bindView treats as no top-right image.
        this.topRightColumn = EventType.getColumns().indexOf("event_type.top_right_image_url");
    }

    public EventTypeAdapter(final androidx.fragment.app.FragmentActivity activity, boolean grouped, String filterKey) {
        this(activity, filterKey);
        this.activity = activity;
        this.grouped = grouped;
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        return R.layout.row_3lines;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Passes the recycled view the list handed in, which is null when a new row has to be
        // created.
        thumbnailLoader.trackView(convertView);

        return v;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);

        thumbnailLoader.onNewView();

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        thumbnailLoader.onBindView();

        ViewCache holder = getHolder(view);

        // Every index comes from the EventType column list, so the cursor must follow that same
        // projection order.
        long id = cursor.getLong(EventType.columns.indexOf("_id"));
        String name = cursor.getString(EventType.columns.indexOf("event_type.name"));

        String pictureUrl = cursor.getString(EventType.columns.indexOf("event_type.picture_url"));
        boolean displayStyle = cursor.getInt(EventType.columns.indexOf("event_type.display_style")) == 1;
        String detailsDisplayType = cursor.getString(EventType.columns.indexOf("event_type.details_display_type"));

        EventType event = new EventType(id);

        String topRightImagerUrl = null;

        int topRightColumnIndex;
        // Only positive indexes are read; a missing column (-1) leaves the URL null.
        if ((topRightColumnIndex = topRightColumn) > 0) {
            topRightImagerUrl = cursor.getString(topRightColumnIndex);
        }

        String[] topRight = new String[1];
        topRight[0] = topRightImagerUrl;

        bindTag(view, id);
        bindGroups(context, view, cursor, id);
        bindFavorite(view, event);
        setText((TextView) holder.getView(R.id.title), name);
        bindSubtitle(holder, cursor);
        bindSubtitleCount(context, holder, cursor);
        bindThumbnail(context, holder, event, pictureUrl, detailsDisplayType);
        bindHighlight(holder, displayStyle);
        bindTopRightIcon(context, holder, topRight[0]);
    }

    /**
     * Override to remove or change the favorite button logic
     */
    protected void bindFavorite(final View view, final EventType event) {
        FavoriteView swapBtn = (FavoriteView) view.findViewById(R.id.favorite);

        // The favorite mode is looked up under the "index" key on every bind.
        swapBtn.bind(event, "", activity, AppSettings.getFavoriteMode("index"));
    }

    /**
     * Bind groups
     */
    protected void bindGroups(final Context context, View view, final Cursor cursor, long id) {
        // Priority is grouped mode first, then a fixed group name, then per-state section headers.
        // With none of these set, no header is bound here.
        if (grouped) {
            if (TextUtils.isEmpty(groupName)) {
                // Written back into the field, so later binds reuse the default name.
                groupName = Strings.defaultGroupName();
            }
            bindHeaderWithDefault(context, view, cursor, groupColumns, groupName);
        } else if (!TextUtils.isEmpty(groupName)) {
            bindSimpleHeader(context, view, cursor, groupName);
        } else if (showHeaders) {
            bindSectionHeader(view, cursor, id);
        }
    }

    /**
     * Bind the thumbnail image
     */
    protected void bindThumbnail(Context context, ViewCache viewCache, EventType event, String pictureUrl, String detailsDisplayType) {
        //thumbnail not always shown
        ImageView thumbnailView = (ImageView) viewCache.getView(R.id.thumbnail);
        // The row layout may lack a thumbnail view, in which case nothing is bound.
        if (thumbnailView != null) {
            if (AppSettings.showThumbnailFor(detailsDisplayType)) {
                setVisible(thumbnailView, true);

                // The event serial is passed along with the shared placeholder from
                // loadDefaultThumb.
                thumbnailLoader.load(event.getSerial(), thumbnailView, pictureUrl, loadDefaultThumb(context, event));
            } else {
                setVisible(thumbnailView, false);
            }
        }
    }

    /**
     * bind the number of events child of this EventType
     */
    protected void bindSubtitleCount(Context context, ViewCache holder, Cursor cursor) {
        TextView subtitleCountView = (TextView) holder.getView(R.id.subtitle2);

        // The count shows only when subtitle counts and event counts are both enabled and the row
        // has at least one child event. For example, a count of 3 yields the plural string for 3
        // events, while 0 hides the view.
        if (AppSettings.subtitleCountEnabled()) {

            int numChildEvents = 0;
            if(AppSettings.subtitleCountEnabled() && AppSettings.eventCountEnabled()) {
                // The looked-up name includes single quotes, so it must match that quoted entry in
                // the EventType column list exactly.
                numChildEvents = cursor.getInt(EventType.columns.indexOf("'event_type.event_count'"));
            }

            if (numChildEvents > 0 && AppSettings.eventCountEnabled()) {
                setText(subtitleCountView, context.getResources().getQuantityString(R.plurals.x_events, numChildEvents, numChildEvents));
                setVisible(subtitleCountView, true);
            } else {
                setVisible(subtitleCountView, false);
            }
        } else {
            setVisible(subtitleCountView, false);
        }
    }

    /**
     * Bind the categories as subtitle
     */
    protected void bindSubtitle(ViewCache holder, Cursor cursor) {
        String categoryNames = null;
        int index;
        // Categories are read only when the column is in the EventType list and categories are
        // enabled; otherwise categoryNames stays null.
        if (-1 != (index = EventType.columns.indexOf("event_type_category__name")) && AppSettings.eventTypeCategoriesEnabled()) {
            categoryNames = cursor.getString(index);
        }

        TextView subtitleView = (TextView) holder.getView(R.id.subtitle);
        if (AppSettings.subtitleEnabled()) {

            String subtitle = "";

            String entityName = null;
            // entity_name is optional in the cursor; getColumnIndex returns -1 when it is missing,
            // leaving entityName null.
            int columnIndex = cursor.getColumnIndex("entity_name");

            if (columnIndex > -1) {
                entityName = cursor.getString(columnIndex);
            }

            String eventTypeSubtitle = cursor.getString(EventType.columns.indexOf("event_type.subtitle"));

            // Precedence is the event type's own subtitle, then the entity name, then the
            // de-duplicated category list.
            if (TextUtils.isEmpty(eventTypeSubtitle)) {
                if (!TextUtils.isEmpty(entityName)) {
                    subtitle = entityName;
                } else if (!TextUtils.isEmpty(categoryNames)) {
                    String[] categories = categoryNames.split(",");
                    for (String category : categories) {
                        // Each category is checked against the parts already joined, so a comma
                        // list such as A,B,A becomes "A, B". When the list starts empty, its split
                        // yields a single empty string, so the first category is always added.
                        if (!ArrayUtils.containsString(subtitle.split(","), category.trim(), true)) {
                            if (!TextUtils.isEmpty(subtitle)) {
                                subtitle += ", ";
                            }
                            subtitle += category;
                        }
                    }
                }
            } else {
                subtitle = eventTypeSubtitle;
            }

            // An empty result hides the subtitle view instead of showing a blank line.
            if (!TextUtils.isEmpty(subtitle)) {
                setText(subtitleView, subtitle);
                setVisible(subtitleView, true);
            } else {
                setVisible(subtitleView, false);
            }
        } else {
            setVisible(subtitleView, false);
        }
    }

    protected Drawable loadDefaultThumb(Context context, EventType event) {
        // Cached after the first call, so the display group of the first event bound decides the
        // placeholder for every row.
        if (defaultThumb == null) {
            defaultThumb = ViewUtils.getPlaceholderDrawable(context, event.getDisplayGroup());
        }

        return defaultThumb;
    }

    /**
     * Bind section headers, shown when the state differs from the previous row
     */
    protected void bindSectionHeader(View view, Cursor cursor, long id) {
        ViewCache holder = getHolder(view);
        LinearLayout headerContainer = (LinearLayout) holder.getView(R.id.header_layout);

        if (headerContainer != null) {
            // The cursor is moved to the previous row to compare favorite states and then put
            // back, because bindView's remaining steps keep reading the current row.
            int position = cursor.getPosition();
            int active = FavoritesIndex.getActiveState(id);

            boolean showHeader;
            // The first row always gets a header; later rows get one only when their active state
            // differs from the row above.
            if (position <= 0) {
                showHeader = true;
            } else {
                cursor.moveToPrevious();

                int previousActive = FavoritesIndex.getActiveState(
                        cursor.getLong(
                                EventType.columns.indexOf("_id")
                        )
                );
                showHeader = previousActive != active;

                cursor.moveToPosition(position);
            }

            if (showHeader) {
                // Cleared first because a recycled row may still hold a header from an earlier
                // bind.
                headerContainer.removeAllViews();
                // The header text is the tier label, a space and the active state number.
                String sectionHeader = Strings.favoriteDegreeTier() + " " + active;
                ViewUtils.HeaderBuilder headerBuilder =
                        ViewUtils.HeaderBuilder.of(context, sectionHeader)
                                .setSidePadding(rowMargin);
                View header = headerBuilder.build();
                headerContainer.addView(header, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));

                setVisible(headerContainer, true);
            } else {
                setVisible(headerContainer, false);
            }
        }
    }

    /**
     * Bind the row highlight
     *
     * @param holder      the view cache
     * @param highlighted whether to show the highlight
     */
    protected void bindHighlight(final ViewCache holder, final boolean highlighted) {
        View contentView = holder.getView(R.id.content_layout);

        // Highlighting comes from display_style being 1 in bindView; other rows get the normal row
        // background, which resets recycled views.
        if (highlighted) {
            setBackground(contentView, ThemeManager
                    .ThemeDrawableBuilder
                    .of(context)
                    .withResId(R.color.index_row_highlight)
                    .build());
        } else {
            setBackground(contentView, getRowBackground(context));
        }

    }

    /**
     * Whether rows are grouped by the group columns
     *
     * @param grouped defaults to false
     */
    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    /**
     * Whether to show section headers
     *
     * @param show defaults to false
     */
    public void setShowHeaders(boolean show) {
        this.showHeaders = show;
    }

    /**
     * The uniform group name
     *
     * @param groupName the name for the group (default: null)
     */
    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    /**
     * True to use the EventType name index column; otherwise the default section column is used.
     *
     * @param useNameIndex defaults to true.
     */
    public void setUseNameIndex(boolean useNameIndex) {
        this.useNameIndex = useNameIndex;
    }

    /**
     * Adds a group column at the front of the group columns
     */
    public void addGroupColumn(String groupColumn) {
        // Inserting at index 0 means the most recently added column comes first.
        groupColumns.add(0, groupColumn);
    }

    /**
     * Returns the name index column unless the cursor is sorted by sort_order or the name
     * index is disabled.
     */
    @Override
    protected int getSectionColumn(Cursor cursor) {

        // Only the first row's sort_order is checked. A non-empty value there means custom
        // ordering, and the superclass section column is used instead.
        boolean sortByCustomOrder = false;
        if (cursor != null) {
            int position = cursor.getPosition();
            if (cursor.moveToFirst()) {
                sortByCustomOrder = !TextUtils.isEmpty(
                        cursor.getString(EventType.columns.indexOf("event_type.sort_order")));
            }
            // After moveToFirst the cursor sits at 0, so moving by the saved position returns it
            // to where it was, e.g. to 5 from a saved 5, or before the first row from -1.
            cursor.move(position);
        }

        if (!sortByCustomOrder && useNameIndex) {
            return EventType.columns.indexOf("event_type.name_index");
        } else {
            return super.getSectionColumn(cursor);
        }
    }


    /**
     * Loads the top right icon from the given url
     */
    protected void bindTopRightIcon(Context context, ViewCache viewCache, String topRightImagerUrl) {

        // The URL string is used as a drawable resource name; when no drawable is returned, the
        // icon view is hidden.
        Drawable resrc = ResourceUtils.getDrawableByName(context, topRightImagerUrl);

        View viewById = viewCache.getView(R.id.top_right_icon);

        if(resrc == null) {
            setVisible(viewById,false);
        } else {
            setVisible(viewById,true);
            setImage(null,(ImageView) viewById,resrc);
        }
    }
}
