/*
 * Turns one row of the details display cursor into a detail section, or null when a restriction
 * hides the row. createSection stores the row in the shared cursor field, then isSectionShown
 * filters it. buildSection then sends rows with a link to createDefaultSection and all others to
 * createFromType. Both first try a provider registered for the row's section type and only fall
 * back to the built-in classes when there is none. Every other builder method reads the cursor
 * field, so they only work after createSection has set it, and subclasses change results by
 * overriding the protected hooks.
 */
package com.selbero.azimov.factory;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.util.Logger;
import com.pritelor.core.product.Product;
import com.pritelor.detail.DetailContract;
import com.pritelor.mapregion.MapRegion;
import com.pritelor.screen.map.MapScreen;
import com.pritelor.screen.map.MapSectionProvider;
import com.pritelor.screen.map.RegionMapSectionProvider;
import com.selbero.azimov.Controller;
import com.selbero.azimov.detail.section.ButtonSection;
import com.selbero.azimov.detail.section.CategorySection;
import com.selbero.azimov.detail.section.CombinedSubindexSection;
import com.selbero.azimov.detail.section.DefaultMapSection;
import com.selbero.azimov.detail.section.DirectionsSection;
import com.selbero.azimov.detail.section.EmptySection;
import com.selbero.azimov.detail.section.EventDetailsSection;
import com.selbero.azimov.detail.section.EventOrIndexSection;
import com.selbero.azimov.detail.section.FavoriteSection;
import com.selbero.azimov.detail.section.FavoriteSection2;
import com.selbero.azimov.detail.section.FriendsSection;
import com.selbero.azimov.detail.section.GroupedSubindexSection;
import com.selbero.azimov.detail.section.HeaderSectionImpl;
import com.selbero.azimov.detail.section.LaunchExternalSection;
import com.selbero.azimov.detail.section.LegacyDeepMapSection;
import com.selbero.azimov.detail.section.LinkSection;
import com.selbero.azimov.detail.section.ListSection;
import com.selbero.azimov.detail.section.LivePollsSection;
import com.selbero.azimov.detail.section.LiveRadarSection;
import com.selbero.azimov.detail.section.LiveStreamSection;
import com.selbero.azimov.detail.section.LocationSection;
import com.selbero.azimov.detail.section.LongTitleHeaderSection;
import com.selbero.azimov.detail.section.MeridianMapSection;
import com.selbero.azimov.detail.section.NotesSection;
import com.selbero.azimov.detail.section.ParentObjectsSection;
import com.selbero.azimov.detail.section.ParticipantsSection;
import com.selbero.azimov.detail.section.RelatedSection;
import com.selbero.azimov.detail.section.ReminderSection;
import com.selbero.azimov.detail.section.ScheduleSection;
import com.selbero.azimov.detail.section.SessionDetailsSection;
import com.selbero.azimov.detail.section.ShareSection;
import com.selbero.azimov.detail.section.SubvenuesSection;
import com.selbero.azimov.detail.section.TagsSection;
import com.selbero.azimov.detail.section.TimedLinkSection;
import com.selbero.azimov.detail.section.ZoomImageSection;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries.DetailsStyleType;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.schedule.AnswerCollector;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.util.EntityUtil;
import com.selbero.azimov.util.MapFeatures;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function3;

/**
 * Builds detail sections from rows of the details display cursor.
 */
public class DetailSectionFactory {
    /**
     * Supplies each section type's display style and the per-type section providers that take
     * precedence over built-in sections.
     */
    protected final DetailContract registry;
    protected final ContentHost callbacks;
    protected final DataObject dataObject;

    /**
     * Created on the first feedback row and then handed to every later TimedLinkSection from this
     * factory, so they all share one collector.
     */
    protected AnswerCollector feedbackHelper;
    /**
     * The row currently being built. Each createSection call overwrites it, and every builder
     * method and subclass reads it.
     */
    protected Cursor cursor;

    public DetailSectionFactory(DataObject dataObject, ContentHost callbacks, DetailContract registry) {
        this.dataObject = dataObject;
        this.callbacks = callbacks;
        this.registry = registry;
    }

    /**
     * Leaves the cursor position as given, so the caller must move it to the row first. Returns
     * null when isSectionShown rejects the row.
     */
    public FormItem createSection(Cursor cursor) {
        this.cursor = cursor;

        return isSectionShown() ? buildSection() : null;
    }

    private FormItem buildSection() {
        // A row counts as a link when column 3 holds a URL or its extra JSON has a url or
        // feedback_set key.
        return hasActionLink() ? createDefaultSection() : createFromType();
    }

    protected FormItem createDefaultSection() {
        FormItem section;

        // Column 2 holds the section type token, used both for the provider lookup and for the
        // display style.
        String sectionType = cursor.getString(2);

        // First try and create from the registry:
        if ((section = createFromRegistry(sectionType)) == null) {
            // Only reached when no provider is registered for the type. Rows styled as FEEDBACK
            // become timed link sections, and any other style becomes a plain LinkSection.
            if (registry.getDisplayStyle(sectionType).getStyle() == DetailsStyleType.FEEDBACK) {
                if (feedbackHelper == null) {
                    feedbackHelper = new AnswerCollector();
                }

                section = new TimedLinkSection(cursor, callbacks, dataObject, feedbackHelper);
            } else {
                section = new LinkSection(cursor, callbacks, dataObject);
            }
        }

        return section;
    }

    private FormItem createFromType() {
        FormItem res;

        String sectionType = cursor.getString(2);
        // First try and create from the registry:
        if ((res = createFromRegistry(sectionType)) == null) {
            // Without a provider, the display style decides the class; styles not listed in
            // createForType give an EmptySection.
            res = createForType(registry.getDisplayStyle(sectionType).getStyle());
        }

        return res;
    }

    /**
     * Returns null when no provider is registered for the type, which callers treat as the signal
     * to fall back.
     */
    private FormItem createFromRegistry(String sectionType) {
        FormItem res = null;
        Function3<Cursor, ContentHost, DataObject, FormItem> provider =
                registry.getSectionProviders().getProvider(sectionType);
        if (provider != null) {
            // The provider receives the same row, host and object that a built-in section would
            // get.
            res = provider.invoke(cursor, callbacks, dataObject);
        }
        return res;
    }

    /**
     * Maps each display style to a section class. Subclasses override this to replace or hide
     * single styles and call super for the rest.
     */
    protected FormItem createForType(final DetailsStyleType detailsDisplayType) {
        FormItem displayItem = null;

        switch (detailsDisplayType) {
            case HEADER:
            case HEADER_CENTERED_TITLE:
                // Both header styles go through the overridable createHeaderSection hook.
                displayItem = createHeaderSection();

                break;

            case HEADER_LONGBREATHED_TITLE_AND_CATEGORY:
                displayItem = new LongTitleHeaderSection(cursor, callbacks, dataObject);

                break;

            case ADD_FAVORITE:
                displayItem = new FavoriteSection2(cursor, callbacks, dataObject);

                break;

            case SCHEDULE:
                displayItem = new ScheduleSection(cursor, callbacks, dataObject);

                break;

            case NOTES:
                displayItem = new NotesSection(cursor, callbacks, dataObject);

                break;

            case PARENT_OBJS:
                displayItem = new ParentObjectsSection(cursor, callbacks, dataObject);

                break;

            case VENUE_MAP:
                // Venue maps choose among several map back ends; see createVenueMapSection.
                displayItem = createVenueMapSection();

                break;

            case PARTICIPANTS:
                displayItem = new ParticipantsSection(cursor, callbacks, dataObject);
                break;

            case SESSION_LIVE_STREAM:
                displayItem = new LiveStreamSection(cursor, callbacks, dataObject);
                break;

            case SESSION_LIVE_RADAR:
                displayItem = new LiveRadarSection(cursor, callbacks, dataObject);
                break;

            case SESSION_LIVE_POLLS:
                displayItem = new LivePollsSection(cursor, callbacks, dataObject);
                break;

            case SESSION_LIVE_TWITTER:
                displayItem = new SessionDetailsSection(cursor, callbacks, dataObject);
                break;

            case ACTION_ADDRESS:
                displayItem = new DirectionsSection(cursor, callbacks, dataObject);

                break;

            case ACTION_TICKETS:
                displayItem = new EventDetailsSection(cursor, callbacks, dataObject);

                break;

            case SHARE:
                displayItem = new ShareSection(cursor, callbacks, dataObject);

                break;

            case CATEGORIES:
                displayItem = new CategorySection(cursor, callbacks, dataObject);

                break;

            case SUBEVENTS:
                displayItem = new LocationSection(cursor, callbacks, dataObject);

                break;

            case SUBVENUES:
                displayItem = new SubvenuesSection(cursor, callbacks, dataObject);
                break;

            case SHARE_MY_SCHEDULE:
                displayItem = new FriendsSection(cursor, callbacks, dataObject);

                break;

            case ADD_REMINDER:
                displayItem = new ReminderSection(cursor, callbacks, dataObject);

                break;

            case SUBINDEX_COMBINED:
                displayItem = new CombinedSubindexSection(cursor, callbacks, dataObject);
                break;

            case SUBINDEX_BY_GROUP:
                displayItem = new GroupedSubindexSection(cursor, callbacks, dataObject);
                break;

            case TAGS:
                displayItem = new TagsSection(cursor, callbacks, dataObject);
                break;

            case SPONSORS:
                displayItem = new EventOrIndexSection(cursor, callbacks, dataObject);
                break;

            case ACTION_LAUNCH_EXTERNAL:
                displayItem = new LaunchExternalSection(cursor, callbacks, dataObject);
                break;

            case FRIEND_COMMON_FAVORITES:
                displayItem = new FavoriteSection(cursor, callbacks, dataObject);
                break;

            case FRIEND_SCHEDULE:
                displayItem = new ButtonSection(cursor, callbacks, dataObject);
                break;

            case RELATED:
                displayItem = new RelatedSection(cursor, callbacks, dataObject);
                break;

            case SUBVENUES_MAP:
                displayItem = createSubvenuesMap();

                break;
            default:
                displayItem = new EmptySection();

                break;
        }

        return displayItem;
    }

    /**
     * Hook used for both header styles; subclasses return their own header section.
     */
    protected HeaderSectionImpl createHeaderSection() {
        return new HeaderSectionImpl(cursor, callbacks, dataObject);
    }

    /**
     * Chooses the map section in order of precedence. First comes a region provider from the map
     * screen that supports this object's region, then Meridian, then the deep map, then a zoomable
     * image, and finally DefaultMapSection.
     */
    protected FormItem createVenueMapSection() {
        final MapScreen screens = Product.getInstance().getScreen(MapScreen.class);
        for (MapSectionProvider entry : screens.getSectionProviders().getAll()) {
            if (entry instanceof RegionMapSectionProvider) {
                MapRegion region = null;
                try {
                    // The region is looked up by object type and serial, once for each region
                    // provider in the list.
                    region = screens.getRegionLookup().find(dataObject.getType(), dataObject.getSerial()).getValue();
                } catch (IllegalArgumentException e) {
                    // A lookup that throws IllegalArgumentException is only logged. The region
                    // stays null, so this provider is skipped and the loop and the fallbacks carry
                    // on.
                    Logger.error("DetailsSectionFactory", "Map Region not found for given serial", e);
                }

                if (region != null && entry.supports(region)) {
                    return entry.createSection(cursor, callbacks, dataObject);
                }
            }
        }
        // Meridian needs both the feature switch and a venue whose region is in the Meridian map.
        // Each later branch is tried only when the earlier ones fail.
        if (MapFeatures.getInstance().isMeridianEnabled() && hasVenueMapFlag()) {
            return new MeridianMapSection(cursor, callbacks, dataObject);
        } else if (MapFeatures.getInstance().isDeepMapEnabled() && isVenueMapEnabled()) {
            return new LegacyDeepMapSection(cursor, callbacks, dataObject);
        } else {
            Venue venue = EntityUtil.toVenue(dataObject);
            // This needs a resolvable venue whose map region has an image URL.
            if (venue != null && !TextUtils.isEmpty(com.selbero.azimov.model2.MapRegion.getTilesUrlForVenue(venue.getSerial()))) {
                return new ZoomImageSection(cursor, callbacks, dataObject);
            }
        }

        // Reached when no earlier branch returned, including for a venue with no tiles URL.
        return new DefaultMapSection(cursor, callbacks, dataObject);
    }

    @Deprecated
    protected boolean hasVenueMapFlag() {
        boolean enabled = false;

        Venue venue = EntityUtil.toVenue(dataObject);
        if (venue != null) {
            enabled = venue.isRegionInMeridianMap();
        }

        return enabled;
    }

    @Deprecated
    protected boolean isVenueMapEnabled() {
        // Finds the venue by type. A venue checks itself, an event uses its venue id and an event
        // type uses its resolved venue reference; any other type gives false. The casts rely on
        // isType matching the object's class.
        boolean res = false;

        if (dataObject.isType("venue")) {
            res = ((Venue) dataObject).isRegionInDeepMap();
        } else if (dataObject.isType("event")) {
            long id = ((Event2) dataObject).getVenueId();
            res = new Venue(id).isRegionInDeepMap();
        } else if (dataObject.isType("event_type")) {
            long id = ((EventType) dataObject).resolveVenueRef();
            res = new Venue(id).isRegionInDeepMap();
        }

        return res;
    }

    protected FormItem createSubvenuesMap() {
        // The list needs both the Meridian feature switch and a subvenue region on the resolved
        // venue; otherwise the row renders as an EmptySection.
        if (MapFeatures.getInstance().isMeridianEnabled()) {
            if (hasSubvenuesMap()) {
                return new ListSection(cursor, callbacks, dataObject);
            }
        }

        return new EmptySection();
    }

    /**
     * Resolves the venue the same way as hasVenueMapFlag, but checks for a subvenue region in the
     * Meridian map.
     */
    protected boolean hasSubvenuesMap() {
        boolean res = false;

        Venue venue = EntityUtil.toVenue(dataObject);
        if (venue != null) {
            res = venue.isSubVenueRegionInMeridianMap();
        }

        return res;
    }

    /**
     * Column 5 holds the restriction token, which is checked first. Reminder rows are also hidden
     * for any object that is not an Event2, so a venue with an ADD_REMINDER row returns false.
     */
    protected boolean isSectionShown() {
        boolean show = isSectionEnabled(cursor.getString(5));

        if (show && !(dataObject instanceof Event2)) {
            String sectionType = cursor.getString(2);
            if (registry.getDisplayStyle(sectionType).getStyle() == DetailsStyleType.ADD_REMINDER) {
                show = false;
            }
        }

        return show;
    }

    protected boolean isSectionEnabled(String restrictionToken) {
        // The check receives the activity that is current at build time along with the token.
        return RestrictionManager.getInstance().isAllowed(Controller.getCurrentActivity(), restrictionToken);
    }

    /**
     * Never returns null. An empty string or unparseable text yields an empty JSONObject, so
     * callers can call has() directly.
     */
    private static JSONObject parseJson(String extraJson) {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                json = new JSONObject(extraJson);
            } catch (JSONException ex) {
                // invalid JSON falls back to an empty object
            }
        }
        return json;
    }

    private boolean hasActionLink() {
        String url = cursor.getString(3);
        JSONObject json = getExtraJson();

        // Example: an empty column 3 and a column 4 of {"feedback_set":1} give true. The row then
        // goes to createDefaultSection, and if its style is FEEDBACK and no provider exists, it
        // becomes a TimedLinkSection.
        return !TextUtils.isEmpty(url) || json.has("url") || json.has("feedback_set");
    }

    private JSONObject getExtraJson() {
        // Column 4 holds the row's optional extra JSON.
        String extra = cursor.getString(4);

        return parseJson(extra);
    }
}
