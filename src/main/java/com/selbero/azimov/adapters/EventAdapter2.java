/*
 * Renders cursor rows as event list items. bindView reads each column of the current row through
 * the Event2 projection and works out a separator color, a venue line and an availability state.
 * It then calls a chain of protected bind helpers that subclasses can override. Section headers
 * are built by moving the cursor to the previous row to compare with it, then moving it back.
 * bindRegistration hands an icon to bindTopRightIcon through a tag on the registration image view,
 * so the registration step has to run before the top-right icon step.
 */
package com.selbero.azimov.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.ApiConfig;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.factory.TicketCallbackLite;
import com.selbero.azimov.factory.TicketDetailSection;
import com.selbero.azimov.fragments.EventReminderDialog;
import com.selbero.azimov.fragments.MultiEventDetailFragment;
import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.services.RegistrationStates;
import com.selbero.azimov.services.RestrictionManager.RestrictionState;
import com.selbero.azimov.services.ScheduleManager;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.GeoUtils;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ReminderBinder;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TicketStatusView;
import com.selbero.azimov.view.ViewCache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every flag below is read while a row is being bound, so a setter changes only rows bound after
 * the call; rows already on screen keep their look until the list binds them again.
 */
public class EventAdapter2 extends RowAdapter {

    protected String eventFilter;
    /**
     * Worked out once in the constructor and passed to every FavoriteView this adapter binds.
     */
    protected boolean allowFavorites;
    /**
     * Position of the top-right image column in the projection. bindView reads it only when it is
     * greater than 0, so both a missing column (-1) and index 0 count as no column.
     */
    protected int topRightImageColumn;

    /**
     * Told about every getView, newView and bindView call. Thumbnails are loaded under the count
     * value stored in each row's ViewCache.
     */
    private ThumbnailCache thumbnailLoader = new ThumbnailCache();
    protected boolean useAltDateFormat = false;
    /**
     * When both grouping flags are set, bindSectionHeader uses date grouping and ignores name
     * grouping.
     */
    protected boolean groupByDate = false;
    protected boolean groupByName = false;
    protected boolean sortByName = false;
    /**
     * The main header appears only above the row at cursor position 0 or lower.
     */
    protected boolean showHeader = false;

    protected boolean remindersEnabled = false;
    protected boolean showFriendsCount = true;
    protected boolean showFavorite = true;
    /**
     * When this is null or empty, the header uses Strings.getScheduleHeaderTitle() instead.
     */
    protected String headerTitle = null;

    public EventAdapter2(
            FragmentActivity activity,
            Cursor c,
            View.OnClickListener listener,
            String eventFilter)
    {
        super(activity, c, listener);
        // Kept in the inherited field, which the dialogs, link openers and lazily created ticket
        // views below use as their context.
        this.activity = activity;

        this.topRightImageColumn = Event2
                .getProjection()
                .indexOf("event.top_right_image_url");

        this.eventFilter = eventFilter;
        // Favorites are allowed when any one of the three app settings is on, including when only
        // category colors are enabled.
        this.allowFavorites = (AppSettings.isFavoriteEnabled("event")
                ||  AppSettings.isAllFavoritesEnabled()
                || AppSettings.useCategoryColors());
    }

    /**
     * Start reminders
     */
    public void enableReminders() {
        this.remindersEnabled = true;
    }

    public void disableReminders() {
        this.remindersEnabled = false;
    }

    /**
     * Set group by date setting
     *
     * @param enabled set to true to enable
     */
    public void setGroupByDate(boolean enabled) {
        this.groupByDate = enabled;
    }

    /**
     * Set group by first letter setting
     *
     * @param enabled set to true to enable
     */
    public void setGroupByName(boolean enabled) {
        this.groupByName = enabled;
    }

    /**
     * Sort list by name instead of date
     *
     * @param sortByName set to true to sort by name
     */
    public void setSortByName(boolean sortByName) {
        this.sortByName = sortByName;
    }

    /**
     * Show main list header
     *
     * @param showHeader set to true to enable
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Set the title that shows above the list
     *
     * @param title title to set
     */
    public void setHeaderTitle(String title) {
        this.headerTitle = title;
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        // Every row uses the same layout, whatever the cursor holds.
        return R.layout.event_row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Passes the recycled view the list supplied, which is null when the row view is newly
        // created, rather than the view returned by super.getView.
        thumbnailLoader.trackView(convertView);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        thumbnailLoader.onNewView();
        return view;
    }

    @Override
    public void bindView(
            View view,
            Context context,
            Cursor cursor)
    {
        super.bindView(view, context, cursor);

        thumbnailLoader.onBindView();

        // Expects the row view to carry its ViewCache under tag_view_holder_id; every bind helper
        // below reads its child views from this holder.
        ViewCache holder = (ViewCache) view.getTag(R.id.tag_view_holder_id);

        final int col_id = cursor.getInt(Event2.getProjection().indexOf("_id"));
        final String col_name = cursor.getString(Event2.getProjection().indexOf("event.name"));
        cursor.getString(Event2.getProjection().indexOf("event.time_start"));
        cursor.getString(Event2.getProjection().indexOf("event.time_stop"));
        final String col_custom = cursor.getString(Event2.getProjection().indexOf("event.time_display"));
        cursor.getInt(Event2.getProjection().indexOf("event.show_whatson"));
        final String col_picture_url = cursor.getString(Event2.getProjection().indexOf("event.picture_url"));
        final String col_subtitle = cursor.getString(Event2.getProjection().indexOf("event.subtitle"));
        // The raw string is parsed with 0 passed as the fallback. bindRegistration treats any
        // value of 0 or less as no registration requirement.
        int intRegReq = Hashing.parseInt(cursor.getString(Event2.getProjection().indexOf("event.registration_requirement")), 0);
        final String col_serial = cursor.getString(Event2.getProjection().indexOf("event.original_serial"));
        int f = Hashing.parseInt(cursor.getString(Event2.getProjection().indexOf("event.display_style")), 0);
        // Only display style 1 highlights the row. Any other value, including the fallback 0,
        // gives the plain background.
        final boolean col_highlighted = (f == 1) ? true : false;

        // These link columns are optional in the projection. When indexOf gives -1 the link stays
        // null and bindQuickPlay hides the overlay.
        int col_nr = Event2.getProjection().indexOf("music_link");
        final String col_music_link = (col_nr > -1) ? cursor.getString(col_nr) : null;

        col_nr = Event2.getProjection().indexOf("video_link");
        final String col_video_link = (col_nr > -1) ? cursor.getString(col_nr) : null;

        final String col_tickets_link = cursor.getString(Event2.getProjection().indexOf("event.tickets_url"));

        // row separator color, may be replaced by the category or left image color
        int defaultColor = ContextCompat.getColor(context, R.color.row_separator_color);

        // Looked up by cursor column name rather than through the projection. When the column is
        // missing, the row counts as enabled.
        col_nr = cursor.getColumnIndex("allowed");
        int allowed_element = (col_nr > -1)
                ? cursor.getInt(col_nr)
                : AvailabilityFlag.enabled.dbColumnValue;

        if (AppSettings.useCategoryColors()) {
            // The color string is read twice below. The second read replaces the first whenever it
            // does not throw, and a read that throws is logged and leaves the earlier value in
            // place.
            String colors[] = { null };

            try {
                colors[0] = cursor.getString(
                        Event2.getProjection().indexOf(
                                "main_event_category__background_color"));
            } catch (Exception ex) {
                Logger.error("com.selbero.azimov.adapter.EventAdapter",
                        "main_event_category__BACKGROUND_COLOR MISSING", ex);
            }
            try {
                colors[0] = cursor.getString(
                        Event2.getProjection().indexOf(
                                "main_event_category.background_color"));
            } catch (Exception ex) {
                Logger.error("com.selbero.azimov.adapter.EventAdapter",
                        "main_event_category.BACKGROUND_COLOR MISSING");
            }

            // The value may hold several comma-separated colors, and the first one
            // ViewUtils.parseHexColor accepts wins. For example, if the first entry fails to parse
            // and the second parses, the second becomes the separator color.
            if (!TextUtils.isEmpty(colors[0])) {
                for (String color : colors[0].split(",")) {
                    Integer icol = ViewUtils.parseHexColor(color);
                    if (icol != null) {
                        defaultColor = icol.intValue();
                        break;
                    }
                }
            }
        }
        else if (DbHelper.fieldExists(
                "event",
                "event.left_image_url"))
        {
            final Integer candidateColor = ViewUtils
                    .parseHexColor(
                            cursor.getString(Event2
                                    .getProjection()
                                    .indexOf("event.left_image_url")));

            if (candidateColor != null) {
                defaultColor = candidateColor.intValue();
            }
        }

        cursor.getLong(Event2.getProjection().indexOf("venue.serial"));
        final String col_venue_street = cursor.getString(Event2.getProjection().indexOf("venue.address_street"));
        final Double col_venue_lat = cursor.getDouble(Event2.getProjection().indexOf("venue.gps_lat"));
        final Double col_venue_long = cursor.getDouble(Event2.getProjection().indexOf("venue.gps_long"));
        String col_venue_name = cursor.getString(Event2.getProjection().indexOf("venue.name"));
        final String col_venue_parent = cursor.getString(Event2.getProjection().indexOf("main_parent.name"));
        final String col_venue_pic_url = cursor.getString(Event2.getProjection().indexOf("venue.picture_url"));

        // An empty venue name gets the fallback text. Otherwise the parent name is added after an
        // en dash, so venue "Hall A" with parent "Expo" reads "Hall A – Expo".
        if (TextUtils.isEmpty(col_venue_name)) {
            col_venue_name = Strings.venueNameFallback();
        }
        else if (!TextUtils.isEmpty(col_venue_parent)) {
            col_venue_name += (" \u2013 " + col_venue_parent);
        }

        String col_left_image = null;
        // A subclass section title takes the place of the top-right image column value. The chosen
        // string is later resolved as a drawable name in bindTopRightIcon.
        String sectionTitle = getSectionTitle(context, col_id);
        if (sectionTitle != null)
            col_left_image = sectionTitle;
        else {
            col_left_image = topRightImageColumn > 0 ? cursor.getString(topRightImageColumn) : null;
        }

        bindTag(view, col_id);

        // grey out disabled items
        RestrictionState restrictionState = applyItemState(view, holder, allowed_element);

        // bind header building
        bindSectionHeader(holder, cursor);

        // retrieve event
        final Event2 event = new Event2(col_id);

        // bind favorites
        bindFavorite(event, holder, defaultColor, restrictionState);

        // Stores the row id in the holder and stops binding if reading it back gives a different
        // value. Past this point the thumbnail loader uses that same count as its key.
        holder.setCount(col_id);
        if (col_id != holder.getCount()) {
            return;
        }

        // thumbnail
        bindThumbnail(context, holder, col_picture_url);

        // date and time, or what's on indicator
        bindDate(event, col_custom, holder);

        // name
        bindName(holder, col_name);

        // subtitle
        bindSubtitle(restrictionState, holder, context,col_subtitle, col_venue_name, col_venue_pic_url);

        // registration requirement
        bindRegistration(holder, intRegReq, context, event);

        // distance indicator
        bindDistance(col_venue_lat, col_venue_long, col_venue_street, context, holder);

        // style
        bindHighlight(holder, col_highlighted);

        // reminder
        bindReminder(holder, col_id, context);

        // ticket integration
        final FrameLayout ticketLayout = (FrameLayout) holder.getView(R.id.fl_ticket);
        if (ticketLayout != null) {
            // The ticket binding is posted to the layout's message queue, so it runs after this
            // bindView returns rather than inside it.
            ticketLayout.post(() -> bindTicket(col_serial, ticketLayout, holder, col_tickets_link, event));
        }

        //quick play
        bindQuickPlay(context, holder, col_music_link, col_video_link, col_name);

        //friends that liked this element
        int likes = Product.getInstance().createTracker().isEnabled()
                ? FriendStore.getInstance().countFavorites(col_id)
                : 0;
        bindFriendsCount(holder, likes);

        // top right icon bind
        bindTopRightIcon(context, holder, col_left_image);
    }

    /**
     * Shows the live TicketStatusView only when a tickets availability URL is configured and
     * ScheduleManager knows the serial. Otherwise the container holds a ticket-link button, the
     * subevent highlight icon, or nothing.
     */
    private void bindTicket(String col_serial, FrameLayout ticketLayout, ViewCache holder, String col_tickets_link, Event2 event) {
        if (TextUtils.isEmpty(ApiConfig.getTicketsAvailabilityUrl())
                || ScheduleManager.getInstance().getItem(col_serial) == null)
        {
            if (!TextUtils.isEmpty(col_tickets_link)) {
                ticketLayout.post(() -> bindTicketButton(ticketLayout, col_tickets_link));
            }
            else if(AppSettings.isSubeventHighlightEnabled()){
                // without a tickets link, try subevent favorite highlight
                if(event.hasFavoritedSubevent()){
                    ticketLayout.post(() -> bindSubeventIcon(ticketLayout));
                }
                else {
                    setVisible(ticketLayout, false);
                }
            }
            else {
                setVisible(ticketLayout, false);
            }
        } else {
            setVisible(ticketLayout, true);
            TicketStatusView ticketView = (TicketStatusView) holder.getView(R.id.tv_ticket);
            // Created on the first ticket bind for this row view and kept in the holder, so
            // recycled rows reuse it rather than adding another child.
            if (ticketView == null) {
                ticketView = new TicketStatusView(activity);
                holder.putView(R.id.tv_ticket, ticketView);
                ticketLayout.addView(ticketView);
            }

            //inject the logic depending on what view we record
            ticketView.bind(col_serial, detailsStyle ? new TicketDetailSection() : new TicketCallbackLite());
        }
    }

    private void bindTicketButton(FrameLayout ticketLayout, String col_tickets_link) {
        setVisible(ticketLayout, true);
        // The same ImageButton is shared with the subevent icon, so both the image and the
        // listener are set on each bind.
        ImageButton buyTicket = getTicketButton(ticketLayout);
        buyTicket.setImageResource(R.drawable.ticket_icon);
        buyTicket.setOnClickListener((v) -> openTicket(col_tickets_link, v));
    }

    private void openTicket(String col_tickets_link, View v) {
        AppUtil.LinkOpener.createForContext(activity, col_tickets_link).open();
    }

    private void bindSubeventIcon(FrameLayout ticketLayout) {
        setVisible(ticketLayout, true);
        ImageButton subevent = getTicketButton(ticketLayout);
        subevent.setImageResource(R.drawable.subevent_favorite_highlight);
        // Clears any ticket-link listener left from an earlier bind, because the button is shared
        // with bindTicketButton.
        subevent.setOnClickListener(null);
    }

    /**
     * Lazy creating and configuring a ticket button starting with the container
     * @param ticketLayout container that holds the button
     * @return the existing or newly added button
     */
    private ImageButton getTicketButton(ViewGroup ticketLayout) {
        // Looked up by id inside the container, so only one button is created per container and
        // later binds reuse it. Its size is AppUtil.dimensToPx(35) on both sides.
        ImageButton button = (ImageButton) ticketLayout.findViewById(R.id.ib_ticket);
        if(button== null) {
            button = new ImageButton(activity);
            int squareDimen = AppUtil.dimensToPx(35);
            button.setBackgroundResource(android.R.drawable.list_selector_background);
            button.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(squareDimen, squareDimen);
            button.setLayoutParams(params);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.setId(R.id.ib_ticket);
            ticketLayout.addView(button);
        }
        return button;
    }

    /**
     * Apply default layout to disable item
     *
     * @param view      view that will be disabled
     * @param holder    view cache that holds component views
     * @param available availability
     */
    protected RestrictionState applyItemState(View view, ViewCache holder, int available) {
        // When the row has no content_layout, nothing changes and NORMAL is returned, even for a
        // disabled row.
        RestrictionState restrictionState = RestrictionState.NORMAL;
        // disabled rows should look grey and show a new click listener
        View contentLayout = holder.getView(R.id.content_layout);
        if (contentLayout != null) {
            // A disabled row is drawn at half opacity and its clicks go to scheduleClickListener
            // instead of the row listener, which is put back for enabled rows.
            if (available == AvailabilityFlag.disabled.dbColumnValue) {
                contentLayout.setAlpha(0.5f);
                bindClickListener(view, scheduleClickListener);
                restrictionState = RestrictionState.DISABLED;
            }
            else {
                contentLayout.setAlpha(1f);
                bindClickListener(view, clickListener);
            }
        }
        return restrictionState;
    }


    /**
     * Disabled events schedule click listener
     */
    public View.OnClickListener scheduleClickListener = this::onScheduleClick;

    private void onScheduleClick(View v) {
        Context context = activity;
        if (MultiEventDetailFragment.isRegisteredFor(context)) {
            AlertDialog.Builder bldr = new AlertDialog.Builder(context);
            bldr.setTitle(R.string.schedule_event_disabled_alert_title);
            bldr.setMessage(R.string.schedule_event_disabled_alert_message);
            bldr.setPositiveButton(R.string.close, (dialogInterface, i) -> onDialogPositive(dialogInterface, i));
            bldr.create().show();
        }
        else {
            AlertDialog.Builder bldr = new AlertDialog.Builder(context);
            bldr.setTitle(R.string.schedule_event_disabled_unregistered_alert_title);
            // The message resource is formatted with an empty string as its single argument.
            bldr.setMessage(context.getString(R.string.schedule_event_disabled_unregistered_alert_message_x, ""));
            bldr.setNegativeButton(R.string.schedule_event_disabled_unregistered_negative_button, (dialogInterface, i) -> onDialogNegative(dialogInterface, i));
            bldr.setPositiveButton(
                    R.string.schedule_event_disabled_unregistered_positive_button,
                    (dialogInterface, i) -> openRegistrationPage(context, dialogInterface, i));
            bldr.create().show();
        }
    }

    /**
     * Both dialog handlers are empty. AlertDialog closes itself when one of its buttons is
     * pressed, so nothing else is needed.
     */
    private static void onDialogPositive(DialogInterface dialogInterface, int i) {
    }

    private static void onDialogNegative(DialogInterface dialogInterface, int i) {
    }

    /**
     * Looks up the registration link for the current pid from StorageUtils. When there is no link,
     * the button only closes the dialog.
     */
    private static void openRegistrationPage(Context context, DialogInterface dialog, int i) {
        String regLink = PidTable.getInstance(context).getRegistrationLink(StorageUtils.getPid());
        if (!TextUtils.isEmpty(regLink)) {
            AppUtil.openUrlAddingScheme(context, regLink, false);
        }
    }


    /**
     * Creates a new adapter through the product and returns it.
     *
     * @param activity Activity to use as context
     * @param c        Cursor to pass to adapter
     * @param listener Handler for row clicks
     * @return the instance created
     */
    public static EventAdapter2 createAdapter(
            FragmentActivity activity,
            Cursor c,
            View.OnClickListener listener,
            String eventFilter)
    {
        // The product decides which adapter to build, so the returned instance can be a subclass
        // that overrides the bind hooks.
        return Product.getInstance().createEventAdapter(activity, c, listener, eventFilter);
    }

    /**
     * Binds section header view
     *
     * @param holder cache to pull header from
     */
    protected void bindSectionHeader(ViewCache holder, Cursor c) {
        // The container is hidden and emptied on every bind, because a recycled row may still hold
        // a header from the row it showed before.
        final LinearLayout headerContainer = (LinearLayout) holder.getView(R.id.header_layout);
        if (headerContainer != null) {
            headerContainer.setVisibility(View.GONE);
            headerContainer.removeAllViews();

            if (showHeader && c.getPosition() <= 0) {
                String title = TextUtils.isEmpty(headerTitle) ? Strings.getScheduleHeaderTitle() : headerTitle;
                ViewUtils.HeaderBuilder builderHeader = ViewUtils.HeaderBuilder
                        .of(context, title).setSidePadding(rowMargin);
                // In details style the header uses color keys starting with "details_".
                if(this.detailsStyle){
                    builderHeader.setColorKeyPrefix("details_");
                }

                headerContainer.addView(
                        builderHeader.build(),
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                headerContainer.setVisibility(View.VISIBLE);
            }

            // Date grouping reads the previous row and moves the cursor back afterwards. Callers
            // such as the superclass bind loop expect the cursor to be on the current row once
            // this returns.
            if (groupByDate) {
                int pos = c.getPosition();
                final String oldStartDate = c.getString(Event2
                        .getProjection()
                        .indexOf("event.time_start"));
                // The TBA flag is read only when the table has that field. Without the field,
                // every row is grouped by its start date.
                boolean isTba = false;
                if(DbHelper.fieldExists("event", "event.is_tba")) {
                    isTba = c.getInt(Event2
                            .getProjection()
                            .indexOf("event.is_tba")) != 0;
                }
                if(isTba){
                    // When pos is 0 this moves before the first row. The pos check in the next
                    // condition comes first, so no column is read from that invalid position.
                    c.moveToPosition(pos - 1);
                    if (pos <= 0 || c.getInt(Event2.getProjection().indexOf("event.is_tba")) == 0) {
                        headerContainer.addView(
                                ViewUtils.HeaderBuilder
                                        .of(context, Strings.favoritesTbaSection())
                                        .setSidePadding(rowMargin).build(),
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));

                        headerContainer.setOnClickListener(null);
                        headerContainer.setVisibility(View.VISIBLE);
                    }
                    // make sure to reset the cursor position
                    c.moveToPosition(pos);
                }
                else if (oldStartDate != null) {
                    // A start time that does not parse leaves the calendar at the current time.
                    // Such a row still gets no header when its start string is empty.
                    Date d = DateUtil.parseDatetime(oldStartDate);

                    Calendar thisC = Calendar.getInstance(DateUtil.currentZone());
                    if(d!= null) {
                        thisC.setTime(d);
                    }
                    // Hours before the calendar setting belong to the previous day. For example,
                    // with a setting of 5, an event at 02:30 on the 11th is grouped under the
                    // 10th.
                    if (thisC.get(Calendar.HOUR_OF_DAY) < DateUtil.getCalendarSetting()) {
                        thisC.add(Calendar.DAY_OF_YEAR, -1);
                    }

                    boolean makeNewHeader = true;

                    if (pos > 0) {
                        c.moveToPosition(pos - 1);
                        String date = c.getString(Event2.getProjection().indexOf("event.time_start"));

                        Date parsedDate = DateUtil.parseDatetime(date);
                        Calendar prevC = Calendar.getInstance(DateUtil.currentZone());
                        if(parsedDate!= null) {
                            prevC.setTime(parsedDate);
                        }
                        if (prevC.get(Calendar.HOUR_OF_DAY) < DateUtil.getCalendarSetting()) {
                            prevC.add(Calendar.DAY_OF_YEAR, -1);
                        }


                        // The previous row's time is shifted the same way, and the two days are
                        // compared through formatDayKey, not by exact timestamps.
                        makeNewHeader = !formatDayKey(prevC.getTime()).equalsIgnoreCase(formatDayKey(thisC.getTime()));

                        c.moveToPosition(pos); // make sure to reset the cursor position
                    }

                    if (makeNewHeader && !TextUtils.isEmpty(oldStartDate)) {
                        String headerText = formatDate(thisC.getTime());
                        headerContainer.addView(
                                ViewUtils.HeaderBuilder.of(context, headerText).setSidePadding(rowMargin).build(),
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));

                        headerContainer.setOnClickListener(null);
                        headerContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (groupByName) {
                int pos = c.getPosition();
                String curTitle = c.getString(Event2
                        .getProjection()
                        .indexOf("event.name_index"));

                boolean makeNewHeader = true;
                if (pos > 0) {
                    c.moveToPosition(pos - 1);
                    String date = c.getString(Event2
                            .getProjection()
                            .indexOf("event.name_index"));

                    // A new letter header appears only when both index values are non-empty and
                    // differ regardless of case. Previous "a" and current "A" share a header,
                    // while previous "A" and current "B" start a new one. At position 0 any
                    // non-empty index starts a header.
                    makeNewHeader = (!TextUtils.isEmpty(date)
                            && !TextUtils.isEmpty(curTitle)
                            && !date.equalsIgnoreCase(curTitle));

                    c.moveToPosition(pos); // make sure to reset the cursor position
                }

                if (makeNewHeader && !TextUtils.isEmpty(curTitle)) {
                    headerContainer.addView(
                            ViewUtils.HeaderBuilder.of(context, curTitle).setSidePadding(rowMargin).build(),
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));

                    headerContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Text formatter
     *
     * @param date date to format
     * @return formatted text
     */
    protected String formatDate(Date date) {
        // Uses the section date pattern from settings, the default locale and DateUtil's current
        // zone, the same zone used to build the day keys.
        SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.getSectionDateFormat(), Locale.getDefault());
        sdf.setTimeZone(DateUtil.currentZone());
        return sdf.format(date);
    }

    @Override
    protected Drawable getRowBackground(Context context) {
        // Rows get no background here. bindHighlight sets the content layout background instead,
        // using the superclass background for plain rows.
        return null;
    }

    protected void bindThumbnail(Context context, ViewCache holder, String path) {
        ImageView thumbnail = (ImageView) holder.getView(R.id.thumbnail);
        if (thumbnail != null) {
            // download the thumbnail
            if (AppSettings.showThumbnails()) {
                Drawable defaultIcon = ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.EVENT);
                // Loads under the holder count set in bindView, with the event placeholder
                // drawable given as the default icon.
                thumbnailLoader.load(holder.getCount(), thumbnail, path, defaultIcon);
            }
            else {
                // remove the thumbnail
                setVisible(thumbnail, false);
            }
        }
    }

    protected void bindQuickPlay(Context context, ViewCache holder, String musicLink, String videoLink, String descriptionForIcon){
        View thumbnail = holder.getView(R.id.thumbnail);
        if(thumbnail!= null) {
            // The play overlay shows when either link is present. Clicks are wired only when quick
            // play is enabled, and a click opens only the video link.
            if(TextUtils.isEmpty(musicLink) && TextUtils.isEmpty(videoLink)){
                setVisible(holder.getView(R.id.thumbnail_quick_play), false);
                thumbnail.setOnClickListener(null);
            }
            else {
                // adjust the quick play
                setVisible(holder.getView(R.id.thumbnail_quick_play), true);
                if(AppSettings.isQuickPlayEnabled()) {
                    thumbnail.setOnClickListener((view) -> openLink(videoLink, view));
                }
            }
        }
    }

    private void openLink(String videoLink, View view) {
        // A row that has only a music link shows the overlay, but a click on it does nothing
        // because the video link is empty.
        if(!TextUtils.isEmpty(videoLink)) {
            EventType.playVideoUrl(activity, videoLink);
        }
    }

    protected void bindDate(Event2 event, String col_custom, ViewCache holder) {
        // The alternate format uses formatDateRange. Otherwise formatTimeRange is used.
        final String formattedDate = useAltDateFormat
                ? Event2.formatDateRange(event.getStartDate(), event.getStopDate(), col_custom)
                : Event2.formatTimeRange(event.getStartDate(), event.getStopDate(), col_custom);

        setText((TextView) holder.getView(R.id.date), formattedDate);
    }

    protected void bindName(ViewCache holder, String col_name) {
        setText((TextView) holder.getView(R.id.name), col_name);
    }

    protected void bindSubtitle(RestrictionState restrictionState, ViewCache holder, Context context, String col_subtitle, String col_venue_name, String col_venue_pic_url) {
        String subtitle = null;
        // Priority order: the access restriction message for disabled rows, then the row subtitle,
        // then the venue name, which was already given its fallback or parent name in bindView.
        if (restrictionState == RestrictionState.DISABLED) {
            subtitle = context.getString(R.string.access_restriction_msg);
        }
        else if (TextUtils.isEmpty(col_subtitle)) {
            subtitle = col_venue_name;
        }
        else {
            subtitle = col_subtitle;
        }
        setText((TextView) holder.getView(R.id.subtitle), subtitle);
    }

    protected void bindRegistration(ViewCache holder, int intRegReq, Context context, Event2 event) {
        TextView regTextView = (TextView) holder.getView(R.id.event_registration);
        ImageView regImageView = (ImageView) holder.getView(R.id.img_registration);
        // Rows whose layout has no registration image skip this step completely, including the
        // text view.
        if (regImageView == null) {
            return;
        }

        if (intRegReq > 0) {
            RegistrationStates.ActionStatus status = Product
                    .getInstance()
                    .createActionStatus(context, event);

            if(status== null) {
                // Without a status from the product, a default ActionStatus is used, so the fields
                // below are read from that default rather than from null.
                status = new RegistrationStates.ActionStatus();
            }

            String text = status.label;
            Integer textColor = status.iconRes;
            Drawable enabledIcon = status.icon;
            Drawable inactiveIcon = status.disabledIcon;

            // With the theme value set to 1, the disabled icon is not shown here. It is left in a
            // tag for bindTopRightIcon, which shows it in the top-right slot.
            boolean hideTopRightImage = ThemeManager.getInt("registration_required_hide_top_right_image", 0) == 1;
            if (hideTopRightImage) {
                // hand the icon over to the top right icon
                regImageView.setTag(R.id.top_right_icon, status.disabledIcon);
            }
            else {
                regImageView.setImageDrawable(inactiveIcon);
            }

            // The label view is visible only when there is label text or an enabled icon.
            setVisible(regTextView, AppUtil.isNotEmpty(text) || enabledIcon != null);
            setTextWithStyle(regTextView, text, textColor, enabledIcon);
        }
        else {
            setVisible(regTextView, false);
            regImageView.setImageDrawable(null);
        }
    }

    protected void bindFavorite(Event2 event, ViewCache holder, int defaultColor, RestrictionState restrictionState) {
        FavoriteView favoriteView = (FavoriteView) holder.getView(R.id.favorite);
        if (favoriteView != null) {
            if(showFavorite) {
                favoriteView.bind(event, "btn_favorite", activity);
                favoriteView.setSeparatorColor(defaultColor);
                favoriteView.setAllowFavorite(allowFavorites);
                // Disabled rows keep the favorite view visible but make it unclickable.
                if (restrictionState == RestrictionState.DISABLED) {
                    favoriteView.setClickable(false);
                }
            } else {
                favoriteView.setVisibility(View.GONE);
            }
        }
    }

    protected void bindDistance(Double col_venue_lat, Double col_venue_long, String col_venue_street, Context context, ViewCache holder) {
        // Distance shows only when the setting is on, the venue has a location, and GeoUtils
        // returns non-empty text. Otherwise the view is hidden.
        if (AppSettings.showDistance()
                && Venue.hasLocation(col_venue_lat, col_venue_long, col_venue_street))
        {
            String location = GeoUtils.describeLocation(context, GeoUtils.toLocation(col_venue_lat, col_venue_long));
            if (!TextUtils.isEmpty(location)) {
                setVisible(holder.getView(R.id.event_distance), true);
                setText((TextView) holder.getView(R.id.event_distance), location);
            }
            else {
                setVisible(holder.getView(R.id.event_distance), false);
            }
        }
        else {
            setVisible(holder.getView(R.id.event_distance), false);
        }
    }

    protected void bindHighlight(ViewCache holder, boolean col_highlighted) {
        View v = holder.getView(R.id.content_layout);
        if (col_highlighted) {
            // Highlighted rows use the themed highlight color as the background of content_layout.
            Drawable drawable = ThemeManager.ThemeDrawableBuilder
                    .of(context)
                    .withResId(R.color.event_row_highlight)
                    .build();
            setBackground(v, drawable);
        }
        else {
            Drawable drawable = super.getRowBackground(context);
            setBackground(v, drawable);
        }
    }

    protected void bindReminder(ViewCache holder, final long eventId, final Context context) {
        ImageButton btnReminder = (ImageButton) holder.getView(R.id.reminder);
        if (btnReminder != null) {
            View separator = holder.getView(R.id.reminder_separator);
            // Builds a new Event2 from the id on every bind to check whether the event can be
            // added to the calendar.
            Event2 event = new Event2(eventId);
            Event2.ReminderOptions reminders = new Event2.ReminderOptions(event);

            // All three must hold: the adapter flag (set through enableReminders), the app
            // setting, and the event's reminder availability.
            if (remindersEnabled && AppSettings.areRemindersEnabled() && reminders.canAddToCalendar()) {
                setVisible(btnReminder, true);
                setVisible(separator, true);
                btnReminder.setOnClickListener(v -> onReminderClick(eventId, v));
                ReminderBinder.bind(reminders, btnReminder);
            }
            else {
                setVisible(btnReminder, false);
                setVisible(separator, false);
            }
        }
    }

    private void onReminderClick(long eventId, View v) {
        showReminderDialog(activity, eventId);
    }

    /**
     * The event id is passed to the dialog under the "event_serial" key. Nothing is shown while
     * the activity is finishing.
     */
    public static void showReminderDialog(FragmentActivity activity, long eventId) {
        // show reminder dialog
        EventReminderDialog dialog = new EventReminderDialog();
        Bundle args = new Bundle();
        args.putLong("event_serial", eventId);
        dialog.setArguments(args);
        if (!activity.isFinishing()) {
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    protected void bindFriendsCount(ViewCache holder, int likes) {
        // Both the icon and the number are hidden unless the setting is on and likes is above 0.
        // For example, 3 likes shows "3".
        boolean visible = showFriendsCount && likes > 0;
        setVisible(holder.getView(R.id.event_friends_count_icon), visible);
        final TextView textView = ((TextView) holder.getView(R.id.event_friends_count_number));
        setVisible(textView, visible);
        if (visible) {
            setText(textView, Integer.toString(likes));
        }
    }

    /**
     * Returns no title here. A subclass can return a drawable name for the row id, which bindView
     * then uses instead of the top-right image column.
     */
    protected String getSectionTitle(Context context, long pos) {
        return null;
    }

    @Override
    protected long readItemId(View view) {
        // The event id comes from the view tag, while getItemId gives back positions.
        return getIdFromTag(view);
    }

    /**
     * Read the id from the event holder
     *
     * @param v view to use as origin for id
     * @return id or -1
     */
    public static long getIdFromTag(View v) {
        // Reads the view's plain tag, which can be an Integer, a Long or an Event2. Any other tag,
        // or no tag, gives -1.
        Object objTag = v.getTag();
        if (objTag != null) {
            if (objTag instanceof Integer) {
                return ((Integer) objTag).intValue();
            }
            else if (objTag instanceof Long) {
                return ((Long) objTag);
            }
            else if (objTag instanceof Event2) {
                return ((Event2) objTag).getSerial();
            }
        }
        return -1;
    }



    /**
     * Set whether to use the alternate (short) date format
     *
     * @param set set to true to use the alternate format
     */
    public void setUseAltDateFormat(boolean set) {
        useAltDateFormat = set;
    }

    protected String formatDayKey(Date date) {
        // returns a key identifying the day, used to compare rows when grouping by date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        sdf.setTimeZone(DateUtil.currentZone());
        return sdf.format(date);
    }

    /**
     * Set to whether to show the star (icon) next to event
     *
     * @param showFavorite set to true to show it
     */
    public void setShowFavorite(boolean showFavorite) {
        this.showFavorite = showFavorite;
    }

    @Override
    protected int getSectionColumn(Cursor cursor){
        // When sorting by name, sections come from the name column. Otherwise the superclass
        // column is used.
        if(sortByName){
            return Event2.getProjection().indexOf("event.name");
        }

        return super.getSectionColumn(cursor);
    }

    protected void bindTopRightIcon(Context context, ViewCache holder, String col_left_image) {
        // apply top right image
        ImageView tagImageView = ((ImageView) holder.getView(R.id.img_registration));
        Drawable rightIcon;
        // Without a tagged icon, the row's string is resolved as a drawable name. A name that
        // resolves to no drawable hides the icon.
        if (tagImageView == null || tagImageView.getTag(R.id.top_right_icon) == null) {
            // the regular situation is that we resolve this icon from the row value
            rightIcon = ResourceUtils.getDrawableByName(context, col_left_image);
        }
        else {
            // but the registration binding may override it by tagging the tag view [img_registration]
            rightIcon = (Drawable) tagImageView.getTag(R.id.top_right_icon);
            // to avoid this from sticking we need to reset it back
            tagImageView.setTag(R.id.top_right_icon, null);
        }

        ImageView iconView = (ImageView) holder.getView(R.id.top_right_icon);
        if (rightIcon != null) {
            setVisible(iconView, true);
            setImage(null, iconView, rightIcon);
        }
        else {
            setVisible(iconView, false);
        }
    }

    @Override
    public long getItemId(int position) {
        // The list receives positions as item ids, not event ids.
        return position;
    }

}
