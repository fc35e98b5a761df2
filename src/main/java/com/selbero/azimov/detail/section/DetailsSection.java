package com.selbero.azimov.detail.section;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.selbero.azimov.util.Logger;
import com.pritelor.core.product.Product;
import com.pritelor.detail.DetailContract;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries;
import com.selbero.azimov.util.EntityUtil;
import com.selbero.azimov.util.StyleUtil;
import com.selbero.azimov.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for sections in the details view page. These can either be static information, or controlled via
 * loaders.
 * <p/>
 */
public abstract class DetailsSection implements com.selbero.azimov.interfaces.FormItem {

    // A section ID unique within the lifetime of execution
    private static AtomicInteger idCounter = new AtomicInteger(999);

    // A cursor that represents the tuple from the database for this attachable item
    protected final Cursor cursor;

    // The item for this detail section
    protected final DataObject item;

    // The title for this section
    protected final String title;

    // Host we've been added to
    protected final Nav host;

    // An activity ref
    protected final WeakReference<androidx.fragment.app.FragmentActivity> activityRef;

    // Display style action for this section
    protected final DetailsDisplayQueries.DetailsStyleType action;

    // The kind of item this section belongs to
    protected com.selbero.azimov.model.ResultType type;

    // Options for style
    protected JSONObject styleOptions = new JSONObject();
    // Listener we notify when the section changes
    protected com.selbero.azimov.listeners.VisibilityListener listener = new com.selbero.azimov.listeners.VisibilityListener() {

        @Override
        public void onVisibilityChanged(FormItem section) {
            // Do nothing. By default nobody listens
        }
    };

    protected long serialRef;
    // Application context for this object
    protected Context context;

    // The root view for this object
    protected View view;

    // Titles to paint color for
    private List<TextView> titleViews = new ArrayList<TextView>();

    // Subtitles to paint color for
    private List<TextView> subtitleViews = new ArrayList<TextView>();

    // ID for this section
    private int sectionId = idCounter.getAndIncrement();

    /**
     * Create a new DetailsSection from a cursor and a data row corresponding to the page
     * <p/>
     * The cursor columns used are:
     * <p/>
     * [1]       title         String
     * [2]       action        String
     * [3]       data          String
     * [4]       options       JSONObject
     * [6]       refSerial     Long
     */
    public DetailsSection(Cursor cursor, ContentHost host, DataObject item) {

        // Columns are read by index: 1 title, 2 action, 4 options and 6 serial here; LinkSection
        // reads 3.
        this.cursor = cursor;

        Activity activity = host.getActivity();
        // A weak reference, so holding a section never keeps the activity reachable.
        activityRef = new WeakReference<>(host.getActivity());
        // With no activity, context stays null and getContext() returns null for the whole life of
        // the section.
        if (activity != null) {
            this.context = activity.getApplicationContext();
        }

        this.item = item;
        this.host = host.getNavigation();

        String title = cursor.getString(1);
        // A null or empty title falls back to getDefaultText(), so title is never null.
        this.title = TextUtils.isEmpty(title) ? getDefaultText() : title;

        String actionString = cursor.getString(2);
        action = Product.getInstance().getScreen(DetailContract.class).getDisplayStyle(actionString).getStyle();

        // An empty string or invalid JSON leaves styleOptions as the empty object, so it is never
        // null.
        parseStyleOptions(cursor.getString(4));

        serialRef = cursor.getLong(6);
        // This runs inside the base constructor, so an override runs before subclass fields and
        // constructor bodies are set.
        resolveSectionType();
    }

    protected boolean shouldApplyStyle() {
        return true;
    }

    protected final String getDefaultText() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        // Before getView() has run there is no view to update, so refresh is a no-op.
        if (view == null) {
            return;
        }
        updateVisibility();
    }

    @Override
    public View getView(ViewGroup parent) {
        // Each call builds a new view and replaces the stored one.
        view = createView(parent);
        updateVisibility();
        // Colors go only to text views that createView() registered through addTextView(), so
        // registration has to happen inside createView().
        if (shouldApplyStyle()) {
            StyleUtil.applyTextColors(view, titleViews, subtitleViews);
        }
        return view;
    }

    protected abstract View createView(ViewGroup parent);

    protected androidx.fragment.app.FragmentActivity getActivity() {
        return activityRef.get();
    }

    @Override
    public String getSectionTitle() {
        return "";
    }

    @Override
    public String getTitle() {
        return title;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public JSONObject getParams() {
        return styleOptions;
    }

    public DataObject getItem() {
        return item;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean needsSideMargins() {
        return true;
    }

    @Override
    public FormItem.VisibilityState getAttachState() {
        return FormItem.VisibilityState.VISIBLE;
    }

    @Override
    public boolean isSectionStart() {
        return true;
    }

    @Override
    public void onPause() {
    }

    private void parseStyleOptions(String optionsString) {
        if (!TextUtils.isEmpty(optionsString)) {
            try {
                styleOptions = new JSONObject(optionsString);
            } catch (JSONException e) {
                Logger.error("DetailsSectionImpl", "createStyleOptions", e);
            }
        }
    }

    @Override
    public void destroy() {
        // Uses the same sectionId that startLoader() passed; without an activity nothing is done.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportLoaderManager().destroyLoader(sectionId);
        }
    }

    protected void resolveSectionType() {
        // The first matching check wins. If none matches, type stays null.
        if (EntityUtil.isEvent(item)) {
            type = com.selbero.azimov.model.ResultType.EVENT;
        } else if (EntityUtil.isEventType(item)) {
            type = com.selbero.azimov.model.ResultType.INDEX;
        } else if (EntityUtil.isVenue(item)) {
            type = com.selbero.azimov.model.ResultType.VENUE;
        } else if (EntityUtil.isAttendee(item)) {
            type = com.selbero.azimov.model.ResultType.ATTENDEE;
        } else if (EntityUtil.isLead(item)) {
            type = com.selbero.azimov.model.ResultType.LEAD;
        } else if (EntityUtil.isMeeting(item)) {
            type = com.selbero.azimov.model.ResultType.LEAD;
        }
    }

    protected final boolean isSectionType(com.selbero.azimov.model.ResultType sectionType) {
        // Throws NullPointerException when resolveSectionType() matched nothing and type is null.
        return type.equals(sectionType);
    }

    /* Loader framework suport */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Sections that load nothing keep this null default; loading subclasses override it.
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cursorLoader) {
    }

    protected void startLoader() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            // Failures are logged at debug level and swallowed, so the section just shows no
            // loaded rows.
            try {
                activity.getSupportLoaderManager().restartLoader(sectionId, null, this);
            } catch (Exception e) {
                Logger.debug("DetailsSectionImpl", "Error: " + e.getMessage());
            }
        }
    }

    @Override
    public final long getSectionKey() {
        return serialRef;
    }

    protected final void addTextView(TextView v) {
        // Views added here go only into titleViews.
        titleViews.add(v);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisibilityListener(com.selbero.azimov.listeners.VisibilityListener newListener) {
        this.listener = newListener;
    }

    protected void notifyListener() {
        // Never null unless setVisibilityListener(null) was called, because the default listener
        // ignores changes.
        listener.onVisibilityChanged(this);
    }

    protected void trackEvent(AnalyticsEvent event) {
        Product.getInstance().getAnalytics().track(event);
    }

    protected void updateVisibility() {
        // Only VISIBLE shows the view; every other state hides it. Needs view to be set.
        int currentVisibility = ViewUtils.toVisibility(getAttachState() == FormItem.VisibilityState.VISIBLE);
        view.setVisibility(currentVisibility);
    }
}
