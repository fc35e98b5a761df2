/*
 * Maps app navigation URIs and route paths onto the screens (fragments) that display them, and
 * carries each screen's parameters as a flat string map. A one-time registry of paths, class
 * names, path aliases and parameter-key aliases is filled by registerRoutes; every constructor
 * that resolves a path depends on that static state, so registration has to run first. The Uri
 * constructor parses the path into a route plus an optional trailing serial, copies the query
 * parameters under their aliased keys, and then applies provider parameters and the tab redirect.
 * buildFragment turns the result into a Fragment, and toUrl or toUri serialise it back into a URL
 * for links and notifications.
 */
package com.selbero.azimov.t;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.pritelor.beacon.debug.BeaconDebugFragment;
import com.pritelor.beacon.debug.BeaconDebugStatusFragment;
import com.pritelor.config.AppSettings;
import com.pritelor.core.fragment.Debug_Fragment;
import com.pritelor.core.fragment.aroundme.AroundMeFragment;
import com.pritelor.core.fragment.tags.TagsFragment;
import com.pritelor.core.location.LocationUtils;
import com.pritelor.screen.barcode.BarcodeFragment;
import com.pritelor.screen.createaccount.CreateAccountFragment;
import com.pritelor.screen.login.LoginFragment;
import com.pritelor.screen.search.SearchTabFragmentFactory;
import com.pritelor.screen.search2.EventSearchFragment;
import com.pritelor.screen.search2.SearchFragmentProvider;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AboutFragment;
import com.selbero.azimov.fragments.ActionLinksFragment;
import com.selbero.azimov.fragments.AddTagsFragment;
import com.selbero.azimov.fragments.AttendeeListFragment2;
import com.selbero.azimov.fragments.AttendeeTabsFragment;
import com.selbero.azimov.fragments.BadgeScannerFragment;
import com.selbero.azimov.fragments.BarcodeScannerFragment2;
import com.selbero.azimov.fragments.ChoosePostSourceFragment;
import com.selbero.azimov.fragments.DirectMessageConversationFragment;
import com.selbero.azimov.fragments.DirectMessageThreadsFragment;
import com.selbero.azimov.fragments.DiscoverFragment;
import com.selbero.azimov.fragments.EventCategoryListFragment;
import com.selbero.azimov.fragments.SessionListFragment;
import com.selbero.azimov.fragments.SerialEventListFragment;
import com.selbero.azimov.fragments.FavoritesTabsFragment;
import com.selbero.azimov.fragments.FeedbackPagerFragment;
import com.selbero.azimov.fragments.PhotoFrameFragment;
import com.selbero.azimov.fragments.FriendsFragment;
import com.selbero.azimov.fragments.TabsFragment;
import com.selbero.azimov.fragments.CategoryListFragment;
import com.selbero.azimov.fragments.MasterListFragment;
import com.selbero.azimov.fragments.InterstitialImageFragment;
import com.selbero.azimov.fragments.InterstitialVideoFragment;
import com.pritelor.screen.intro.IntroPagerFragment;
import com.selbero.azimov.fragments.FriendsFragment2;
import com.selbero.azimov.fragments.LeadGenAddFragment;
import com.selbero.azimov.fragments.LeadListFragment;
import com.selbero.azimov.fragments.MapFragment2;
import com.selbero.azimov.fragments.ServiceStartFragment;
import com.selbero.azimov.fragments.FriendScheduleFragment;
import com.selbero.azimov.fragments.MyProfileFragment;
import com.selbero.azimov.fragments.TabbedPagerFragment;
import com.selbero.azimov.fragments.OverlayPickerFragment;
import com.selbero.azimov.fragments.MapVenueFragment;
import com.selbero.azimov.fragments.PostcardIntroFragment;
import com.selbero.azimov.fragments.PrivateSocialNetworkFragment;
import com.selbero.azimov.fragments.PrivateSocialMessageFragment;
import com.selbero.azimov.fragments.PsnPostFragment;
import com.selbero.azimov.fragments.QuizContainerFragment;
import com.selbero.azimov.fragments.QuizListFragment;
import com.selbero.azimov.fragments.RolesFragment;
import com.selbero.azimov.fragments.ScheduleFragment;
import com.selbero.azimov.fragments.SearchFragment;
import com.selbero.azimov.fragments.LiveStreamComposerFragment;
import com.selbero.azimov.fragments.SettingsFragment;
import com.selbero.azimov.fragments.SharePostcardFragment;
import com.selbero.azimov.fragments.QueryListFragment;
import com.selbero.azimov.fragments.VenueCategoryFragment;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.fragments.VideoFragment;
import com.selbero.azimov.fragments.ImageViewerFragment;
import com.selbero.azimov.fragments.HtmlFragment;
import com.selbero.azimov.fragments.ZoomImageFragment;
import com.selbero.azimov.fragments.dialogs.LogoutDialogFragment;
import com.selbero.azimov.game.GameActionDetailsFragment;
import com.selbero.azimov.game.GameFragment;
import com.selbero.azimov.game.GameLeaderboardFragment;
import com.selbero.azimov.game.GameRulesFragment;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.BundleUtil;
import com.selbero.azimov.util.EntityUtil;
import com.selbero.azimov.util.GeoUtils;
import com.selbero.azimov.util.JsonMatcher;
import com.selbero.azimov.util.Logger;
import com.selbero.social.instagram.InstagramFragment;
import com.selbero.social.instagram.InstagramGalleryFragment;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates the nav parameters on the query
 *
 */
public final class Nav implements Serializable {

    /**
     * Route templates keyed by resolved path; each entry is a Nav that only supplies className and
     * factory to instances built for that path, and later registrations of the same path replace
     * earlier ones.
     */
    private static HashMap<String, Nav> routes = new HashMap<String, Nav>();

    /**
     * Reverse index from class name to its route template; when one class is registered under
     * several paths, the last registration wins, so forClass finds only that path.
     */
    private static HashMap<String, Nav> routesByClass = new HashMap<String, Nav>();

    /**
     * Path aliases, one lookup deep: resolveAlias maps a key to its value once and never follows a
     * chain of aliases.
     */
    private static HashMap<String, String> aliases = new HashMap<String, String>();

    /**
     * Parameter-key aliases applied after any "android_" text is removed from a key; several
     * incoming keys can map onto the same stored key, for example "url", "home_url" and
     * "bundle_filename" all map to "target_url".
     */
    private static HashMap<String, String> paramAliases = new HashMap<String, String>();

    /**
     * Scheme read from the app's string resources in registerRoutes; while it is empty,
     * toUrl(true) writes no scheme or host.
     */
    private static String urlScheme = "";

    /**
     * Resolved route path such as "/events"; it excludes the trailing wildcard serial, which is
     * kept in params instead.
     */
    private String path;

    /**
     * Host of the parsed Uri; toUrl adds it only after the scheme, and copies made through
     * copyFrom do not carry it.
     */
    private String host = "";

    /**
     * Name of the class to instantiate for this route; it is null for unregistered paths and for
     * routes registered without a class.
     */
    private String className;

    /**
     * All navigation parameters stored as strings; booleans are kept as "1", "true" or "false",
     * arrays as comma-joined text, and tab lists as JSON text.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Optional factory that buildFragment tries before falling back to reflection on className.
     */
    private FragmentFactory factory;

    /**
     * Lazily computed result of isActivity; null means it has not been computed yet, so the
     * instantiation check runs at most once per instance.
     */
    private Boolean isActivityCache = null;

    /**
     * Whether this nav came from a Uri that has a scheme; only the Uri constructor and copyFrom
     * set it to anything other than false.
     */
    private boolean isExternal;

    /**
     * Set when the parsed path starts with "/custom"; toUrl puts that prefix back in front of the
     * path.
     */
    private boolean isCustom;

    /**
     * Lets a route build its fragment directly from the nav instead of through reflection on the
     * class name.
     */
    public static interface FragmentFactory {
        Fragment createFragment(Nav nav);
    }

    /**
     * Fills the static registry and must run before any nav is built from a path or Uri, or
     * className and factory stay null. Aliases are resolved when a nav is created, not when they
     * are added, so an alias may point at a path that is registered later, as "/attendee_message"
     * does with "/inbox".
     */
    public static void registerRoutes(Context context) {
        urlScheme = context.getResources().getString(R.string.app_url_scheme);

        register("/about", AboutFragment.class.getName());
        addAlias("/info", "/about");

        // Registered with no class: routes has an entry for it but routesByClass does not, so
        // forClassName cannot return it and buildFragment finds no class for it.
        register("/action_link", null);

        register("/action_links", ActionLinksFragment.class.getName());
        addAlias("/action_tiles", "/action_links");

        register("/around_me", AroundMeFragment.class.getName());
        addAlias("/attendee_around_me", "/around_me");

        register("/attendee_list", AttendeeListFragment2.class.getName());
        addAlias("/attendee_table", "/attendee_list");

        // AttendeeTabsFragment is registered again for "/attendees" below, which replaces this
        // entry in routesByClass, so forClass on that class yields "/attendees".
        register("/attendee_category", AttendeeTabsFragment.class.getName());

        addAlias("/attendee_message", "/inbox");

        register("/attendees", AttendeeTabsFragment.class.getName());

        register("/barcode_viewer", BarcodeFragment.class.getName());
        register("/barcode_scanner", BarcodeScannerFragment2.class.getName());

        // debug
        register("/beacon_debug", BeaconDebugFragment.class.getName());
        register("/beacon_debug_status", BeaconDebugStatusFragment.class.getName());

        // Uses a different FeedbackPagerFragment from the one imported and used for "/feedback",
        // so the two routes build different classes.
        register("/certification", com.pritelor.screen.feedback.FeedbackPagerFragment.class.getName());

        register("/choose_post_source", ChoosePostSourceFragment.class.getName());
        register("/create_account", CreateAccountFragment.class.getName());
        register("/data_sets", com.selbero.azimov.multievent.MultiEventPickerFragment.class.getName());
        addAlias("/data_set_categories", "/data_sets");
        register("/debug", Debug_Fragment.class.getName());
        addAlias("/xomo_debug", "/debug");
        register("/discover", DiscoverFragment.class.getName());

        register("/event_category", EventCategoryListFragment.class.getName());
        addAlias("/event_categories", "/event_category");
        register("/events", SessionListFragment.class.getName());
        addAlias("/events_az", "/events");
        addAlias("/events_list", "/events");
        register("/sessions_with_polls", SerialEventListFragment.class.getName());

        register("/favorites", FavoritesTabsFragment.class.getName());

        register("/feedback", FeedbackPagerFragment.class.getName());
        addAlias("/incomplete_feedback", "/feedback");
        addAlias("/feedback_favorites", "/feedback");
        addAlias("/session_evaluation", "/feedback");

        register("/friend", FriendScheduleFragment.class.getName());

        register("/friends", FriendsFragment.class.getName());
        addAlias("/attendee_share_schedule", "/friends");

        register("/friends_invite", FriendsFragment2.class.getName());

        // gallery feeds...
        register("/gallery_instagram", InstagramGalleryFragment.class.getName());
        register("/instagram", InstagramFragment.class.getName());

        register("/game", GameFragment.class.getName());
        register("/game_action", GameActionDetailsFragment.class.getName());
        register("/game_rules", GameRulesFragment.class.getName());
        register("/leaderboard", GameLeaderboardFragment.class.getName());

        register("/psn_message", PrivateSocialMessageFragment.class.getName());

        register("/html", HtmlFragment.class.getName());
        addAlias("/web", "/html");

        register("/inbox", DirectMessageThreadsFragment.class.getName());

        addAlias("/event_type", "/index");

        register("/index_category", CategoryListFragment.class.getName());
        addAlias("/event_type_category", "/index_category");
        addAlias("/event_type_categories", "/index_category");
        addAlias("/index_categories", "/index_category");

        register("/indexes", MasterListFragment.class.getName());
        addAlias("/event_types", "/indexes");


        register("/gallery_instagram", InstagramGalleryFragment.class.getName());
        register("/interstitial_video", InterstitialVideoFragment.class.getName());
        register("/interstitial_image", InterstitialImageFragment.class.getName());

        register("/intro", IntroPagerFragment.class.getName());
        register("/lead_scanner", LeadGenAddFragment.class.getName());
        register("/leads", LeadListFragment.class.getName());

        register("/login", LoginFragment.class.getName());
        register("/logout", ServiceStartFragment.class.getName());
        register("/logout_dialog", LogoutDialogFragment.class.getName());

        register("/map", MapVenueFragment.class.getName());

        register("/internal_map_detail", MapFragment2.class.getName());
        // Registered by class name as a plain string, so the class is only looked up by name when
        // a fragment is built; if AppUtil.loadClassByName finds nothing, buildFragment returns
        // null.
        register("/meridian_map", "com.pritelor.arubabeacons.map.MeridianMapFragment");

        register("/messages", DirectMessageConversationFragment.class.getName());

        register("/my_profile", MyProfileFragment.class.getName());
        addAlias("/my_attendee", "/my_profile");
        register("/notes", TabbedPagerFragment.class.getName());

        addAlias("/passwordless_login", "/login");
        addAlias("/magic-link", "/login");

        register("/photo_frame", PhotoFrameFragment.class.getName());
        // Class name given as a bare string with no package, so it is stored and later loaded by
        // name exactly as written.
        register("/photo_frame_chooser", "PhotoFrameChooser");
        register("/photo_frame_creator", PostcardIntroFragment.class.getName());
        register("/photo_pick", OverlayPickerFragment.class.getName());

        register("/psn_post", PsnPostFragment.class.getName());

        register("/psn", PrivateSocialNetworkFragment.class.getName());


        register("/quiz", QuizContainerFragment.class.getName());

        register("/quizzes", QuizListFragment.class.getName());
        addAlias("/quizes", "/quizzes");

        register("/roles", RolesFragment.class.getName());

        register("/scanner", BadgeScannerFragment.class.getName());


        // Both schedule paths share one class; the second registration replaces the first in
        // routesByClass, so forClass on ScheduleFragment returns "/schedule_with_categories".
        register("/schedule", ScheduleFragment.class.getName());
        register("/schedule_with_categories", ScheduleFragment.class.getName());

        // These two routes carry factories, so buildFragment asks the factory first and uses
        // reflection only when the factory returns null.
        registerRoute("/search", SearchFragment.class.getName(), new SearchTabFragmentFactory());
        registerRoute("/search_results", EventSearchFragment.class.getName(), new SearchFragmentProvider());

        register("/session_live_stream_compose", LiveStreamComposerFragment.class.getName());
        register("/settings", SettingsFragment.class.getName());
        addAlias("/preferences", "/settings");
        register("/shared_post_card", SharePostcardFragment.class.getName());

        register("/tabs", TabsFragment.class.getName());
        register("/tags", TagsFragment.class.getName());
        register("/tags_list", QueryListFragment.class.getName());
        register("/tags_selection", AddTagsFragment.class.getName());

        register("/venue_category", VenueCategoryFragment.class.getName());
        addAlias("/venue_categories", "/venue_category");

        register("/venues", VenueListFragment.class.getName());

        register("/video", VideoFragment.class.getName());
        register("/view_image", ImageViewerFragment.class.getName());

        register("/zoom_image", ZoomImageFragment.class.getName());

        // register app/class specific routes
        registerCustomRoutes(context);

        // register some aliases
        paramAliases.put("default_search_term", "search_query");
        // These aliases are applied to query, JSON and bundle keys; because "obj_type" and "type"
        // both become "obj_types", whichever of them is written last replaces the other.
        paramAliases.put("obj_type", "obj_types");
        paramAliases.put("type", "obj_types");
        paramAliases.put("url", "target_url");
        paramAliases.put("home_url", "target_url");
        paramAliases.put("bundle_filename", "target_url");
        paramAliases.put("nav_title", "title");
        paramAliases.put("show_browser_controls", "web_custom_buttons");
    }

    /**
     * Every entry of the configured string array serves as both the class name and the path
     * suffix; for example an entry "Foo" is registered as path "/Foo" with class name "Foo".
     */
    private static void registerCustomRoutes(Context context) {
        final String[] customRouteClasses = context.getResources()
                .getStringArray(R.array.CONFIG_nav_custom_reg);
        for (String customRoute : customRouteClasses) {
            register("/" + customRoute, customRoute);
        }
    }

    public String getBundleFilename() {
        return params.get("bundle_filename");
    }

    public long getPage() {
        return parseLongParam(params.get("page"));
    }

    /**
     * Returns -1 for a null, empty or non-numeric value; a non-numeric value is also logged as an
     * error.
     */
    private long parseLongParam(String value) {
        long result = -1;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException e) {
                Logger.error("com.selbero.azimov.Nav", "invalid param to long", e);
            }
        }
        return result;
    }

    public boolean isForceLogin() {
        return isTrue("force_login");
    }

    public void setForceLogin(boolean value) {
        putBoolean("force_login", value);
    }

    public void putParams(JSONObject jsonObject) {
        putParamsKeepExisting(jsonObject, false);
    }

    /**
     * Copies each JSON value as a string under its aliased key, replacing existing values unless
     * keep is true. The keep check looks up the key as written in the JSON, before alias
     * resolution, so with keep set a JSON "url" is skipped only when "url" itself is already
     * present. A value that cannot be read is logged and skipped.
     */
    public void putParamsKeepExisting(JSONObject jsonObject, boolean keep) {
        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            try {
                final String aKey = keys.next();
                if (keep && params.get(aKey) != null) {
                    continue;
                }
                // JSONObject.getString turns numbers and booleans into their text form, so
                // non-string JSON values are stored as text.
                final String value = jsonObject.getString(aKey);
                final String key = resolveParamAlias(aKey);
                params.put(key, value);
            } catch (JSONException e) {
                Logger.debug("com.selbero.azimov.Nav", e.getMessage());
            }
        }
    }

    /**
     * Two navs are equal when their paths and parameter maps are equal; className, factory, host,
     * isCustom and isExternal are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        Nav nav = (Nav) o;

        if (path != null ? !path.equals(nav.path) : nav.path != null)
            return false;
        if (params != null ? !params.equals(nav.params) : nav.params != null)
            return false;

        return true;
    }

    /**
     * Built from the same two fields as equals, so equal navs always produce the same hash.
     */
    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }

    /**
     * Returns the search term for the search keyword, if this was specified as
     * a nav parameter
     *
     * @return A String of the search term
     */
    public String getSearchTerm() {
        return getString("search_query");
    }

    /**
     * Sets the search term on this query
     */
    public void setSearchTerm(String term) {
        putString("search_query", term);
    }

    /**
     * Get the index (0-based) of the selected tab, if any.
     *
     * @return The index, -1 otherwise.
     */
    public int getSelectedTab() {
        return getIntParam("selected_tab");
    }

    /**
     * Get the index (0-based) of the menu item to activate, if any.
     *
     * @return The index, -1 otherwise.
     */
    public int getMenuId() {
        return getIntParam("menu_id");
    }

    /**
     * Sets the index (0-based) of the tab that will be activated given that
     * we're in tab navigation mode.
     *
     * @param value The index of the tab that needs to be activated
     */
    public void setSelectedTab(int value) {
        putInt("selected_tab", value);
    }

    /**
     * Sets whether we will filter just the leaf objects of the relationship
     * when retrieving data
     */
    public void setAllLeaves(boolean value) {
        putBoolean("all_leaves", value);
    }

    public boolean isAllLeaves() {
        return isTrue("all_leaves");
    }

    /**
     * Return whether the view's action bar should be hidden.
     */
    public boolean isHideActionBar() {
        return isTrue("hide_actionbar");
    }

    public void setHideActionBar(boolean value) {
        putBoolean("hide_actionbar", value);
    }

    public boolean isForceLandscape() {
        return isTrue("force_landscape");
    }

    public void setForceLandscape(boolean landscape) {
        putBoolean("force_landscape", landscape);
    }

    public void setCanGoBack(boolean canGoBack) {
        putBoolean("can_go_back", canGoBack);
    }

    public boolean canGoBack() {
        return getBoolean("can_go_back", true);
    }

    /**
     * Sets whether the login check is disabled for this nav.
     */
    public void setDisableLoginCheck(boolean value) {
        putBoolean("disable_login_check", value);
    }

    public String getPostData() {
        return getString("post_data");
    }

    public void setSomeFilters(String filters) {
        putString("some_filters", filters);
    }

    public String getSomeFilters() {
        return getString("some_filters");
    }

    /**
     * Counts the keys of data whose values match this nav's parameter of the same key. A key the
     * nav lacks never counts, "*" matches any value the nav has, and otherwise both values are
     * split on commas and the key counts when ArrayUtils.isSubset accepts the two arrays. Example:
     * data {"obj_types":"*","tabs":"x"} against a nav with obj_types only gives 1.
     */
    public int countMatches(JSONObject data) {
        final Iterator<String> keys = data.keys();
        int count = 0;
        while (keys.hasNext()) {
            try {
                final String key = keys.next();

                // we do a comparison of params for which the key is in the JObj
                String jsonObjValue = data.getString(key);
                String navValue = params.get(key);

                if (jsonObjValue != null && navValue != null) {
                    // A wildcard only matches when the nav actually has a value for the key,
                    // because the null check above comes first.
                    if ("*".equals(jsonObjValue)) {
                        count += 1;
                        continue;
                    }
                    String[] splitJsonObjValues = jsonObjValue.split(",");
                    String[] splitNavValue = navValue.split(",");
                    if (ArrayUtils.isSubset(splitJsonObjValues, splitNavValue)) {
                        count += 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public void setShowOverlay(boolean overlay) {
        putBoolean("show_overlay", overlay);
    }

    public void setMenuId(int menuId) {
        putInt("menu_id", menuId);
    }

    public void setMenuText(String menuText) {
        putString("menu_text", menuText);
    }

    public String getMenuText() {
        return getString("menu_text");
    }

    public void setImageUrl(String url) {
        putString("image_url", url);
    }

    public String getImageUrl() {
        return getString("image_url");
    }

    /**
     * Return the venue item from the nav, if any
     */
    public Venue getItem() {
        // Returns null when the resolved item is some other DataObject, or when nothing resolves
        // at all.
        DataObject dataObject = getResourceItem();
        if (dataObject instanceof Venue) {
            return (Venue) dataObject;
        }
        return null;
    }

    public Nav(Uri uri) {
        if (uri == null)
            return;

        String scheme = uri.getScheme();
        // A null scheme or one containing "/" means the string had no real scheme, so the current
        // pid followed by "://" is put in front and the Uri is parsed again before the host and
        // path are read.
        if (scheme == null || scheme.contains("/")) {
            // prepend pid if there is no scheme (no pid before /)
            uri = Uri.parse(StorageUtils.getPid() + "://" + uri.toString());
        }

        host = uri.getHost();

        String path = uri.getPath();

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The path starts with "/", so index 0 is always an empty string and the first route
        // segment sits at index 1; splitting "/" alone yields an empty array, which parsePinFormat
        // treats as a pin carried in the host.
        String[] paths = path.split("/");

        // Removes only index 0, so "custom" takes the unused slot: "/custom/events/5" becomes
        // ["custom", "events", "5"] and parses like "/events/5", with isCustom remembering the
        // prefix for toUrl.
        if (paths.length > 1 && paths[1].equals("custom")) {
            isCustom = true;

            String[] filteredPaths = new String[paths.length - 1];
            System.arraycopy(paths, 1, filteredPaths, 0, filteredPaths.length);

            paths = filteredPaths;
        }

        // Check for different URL forms, and parse params accordingly
        if (!parsePinFormat(paths, uri)) {

            // Build the path upto the second level, ignore any parent path
            StringBuilder pathBuffer = new StringBuilder();
            // Only index 1 is always kept; the middle segments are added below, so any parent path
            // in front of the route is not skipped.
            if (paths.length > 1) {
                pathBuffer.append("/");
                pathBuffer.append(paths[1]);
            }

            // Copy out the categories and serial if available
            if (paths.length > 2) {
                // Middle segments stay in the path and the last one is treated as the serial, so
                // "/a/b/c/7" yields path "/a/b/c" and wildcard_serial "7", while "/a/7" yields
                // path "/a" and serial "7".
                for (int i = 2; i < (paths.length - 1); i++) {
                    pathBuffer.append("/");
                    pathBuffer.append(paths[i]);
                }

                // setWildcardSerial removes the key when the last segment is empty, so a trailing
                // empty segment leaves no serial.
                this.setWildcardSerial(paths[paths.length - 1]);
            }

            // Resolve the name based on registered pages
            this.path = pathBuffer.toString();

            if (this.path != null && this.path.length() == 0 && "xomo_debug".equals(uri.getHost())) {
                this.path = "/xomo_debug";
            }

            // Must run before the route lookup, because routes is keyed only by registered paths
            // and not by their aliases.
            this.path = resolveAlias(this.path);

            // Find the matching nav entry
            Nav nav = routes.get(this.path);
            // Unknown paths keep a null className and factory, so buildFragment returns null for
            // them unless a tab redirect later replaces the path.
            if (nav != null) {
                className = nav.className;
                factory = nav.factory;
            }
        }

        // Copy the query parameters, using any aliases known
        Set<String> queryNamesForPath = new HashSet<String>();

        // call might throw IllegalArgumentException for some Uris
        try {
            // getQueryParameterNames throws IllegalArgumentException for non-hierarchical Uris;
            // that is logged and the nav is kept with no query parameters.
            queryNamesForPath = uri.getQueryParameterNames();
        } catch (IllegalArgumentException e) {
            Logger.debug("com.selbero.azimov.Nav", e.getMessage());
        }

        for (String aKey : queryNamesForPath) {
            String value = uri.getQueryParameter(aKey);
            // resolve key for a param alias
            String key = resolveParamAlias(aKey);
            // Empty values are dropped instead of stored, so "?title=" leaves title unset and its
            // getter returns "".
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                // something got nulled. don't put it
                continue;
            }

            // intercept nav resource specific params
            value = applyInterstitial(key, value);

            // put key/value
            params.put(key, value);
        }

        // check for a path redirect
        // only setup the redirect when we haven't been redirected yet
        if (!"/tabs".equals(this.path) && params.containsKey("tabs")) {
            // Only the path changes here; className and factory for "/tabs" are set later by
            // applyTabRedirect, which sees the tabs parameter through hasTabs.
            this.path = "/tabs";
        }

        // Set the tab view model
        if ("/tabs".equals(this.path)) {
            // Set on every nav whose path is "/tabs", including ones that already arrived as
            // "/tabs", so isDontTrackScreen reports true for all of them.
            params.put("dont_track_screen", "1");
        }

        // set whether this is external
        this.isExternal = uri.getScheme() != null;

        // allow providers to put/modify values
        applyProviderParams();

        // check for tab redirect
        applyTabRedirect();

    }

    /**
     * Used by forClassName, forPath and applyInterstitial to hand out independent instances, so
     * changes to a copy's parameters never reach the shared route templates.
     */
    private Nav(Nav nav) {
        // Strict copy of another nav
        copyFrom(nav);
    }

    /**
     * Builds a nav for a path such as "/events" or an alias of it; it does not parse query strings
     * or trailing serials, which only the Uri constructor does.
     */
    public Nav(String path) {
        this.path = resolveAlias(path);

        className = getClassNameFor(this.path);
        factory = getFactoryFor(this.path);
        isExternal = false;

        // allow providers to put/modify values
        applyProviderParams();

        applyTabRedirect();
    }

    /**
     * Used by registerRoute to build route templates; it skips providers and tab redirects, and it
     * stores the given params map itself without copying it.
     */
    private Nav(String path, String className, HashMap<String, String> params, FragmentFactory factory,
                boolean isExternal) {
        this.path = resolveAlias(path);
        this.className = className;
        this.factory = factory;
        if (params != null) {
            this.params = params;
        }
        this.isExternal = isExternal;
    }

    /**
     * Returns the path unchanged when it has no alias, including null; for example "/events_az"
     * becomes "/events".
     */
    private static String resolveAlias(String path) {
        if (path != null) {
            final String alias = aliases.get(path);
            if (alias != null) {
                return alias;
            } else {
                return path;
            }
        } else {
            return path;
        }
    }

    /**
     * Returns null for unregistered paths and for routes registered without a factory.
     */
    private static FragmentFactory getFactoryFor(String path) {
        final Nav nav = routes.get(path);
        return nav == null ? null : nav.factory;
    }

    /**
     * Removes every occurrence of "android_" and then applies the alias table; for example
     * "android_url" becomes "url", then "target_url", and "nav_title" becomes "title". A null key
     * stays null and is skipped by the Uri constructor.
     */
    private static String resolveParamAlias(final String key) {
        String val = null;
        if (key == null) {
            val = null;
        } else {
            // parse key of android_
            val = key.replace("android_", "");
        }
        if (val != null) {
            final String alias = paramAliases.get(val);
            if (alias != null) {
                val = alias;
            }
        }
        return val;
    }

    /**
     * Looks up the path exactly as given, so callers must pass a resolved path rather than an
     * alias.
     */
    public static String getClassNameFor(final String path) {
        final Nav nav = routes.get(path);

        return nav == null ? null : nav.className;
    }

    /**
     * Converts through the string form so that all parsing is done by the android Uri constructor.
     */
    @Deprecated
    public Nav(java.net.URI uri) {
        this(Uri.parse(uri.toString()));
    }

    /**
     * Provider values are written with putAll, so they overwrite parameters already taken from the
     * Uri or path.
     */
    private void applyProviderParams() {
        Map<String, String> v = NavProviders.getInstance().getParams(this);
        if (v != null) {
            params.putAll(v);
        }
    }

    /**
     * For "/search" it only fills search_tabs, and only when search tabs are enabled and none are
     * set. For every other path it asks providers for tabs when none are set; if tabs then exist,
     * the nav is sent to "/tabs" and takes that route's class and factory. setTabs ignores empty
     * arrays, so an empty provider result causes no redirect.
     */
    private void applyTabRedirect() {
        if ("/search".equals(path)) {
            if (!AppSettings.isSearchTabsDisabled()) {
                if (!hasSearchTabs()) {
                    // check search tabs. don't overwrite provided tabs
                    setSearchTabs(NavProviders.getInstance().getTabs(this));
                }
            }
        } else {
            if (!hasTabs()) {
                // check tabs. don't overwrite provided tabs
                setTabs(NavProviders.getInstance().getTabs(this));
            }

            // check for tabs and redirect
            if (hasTabs()) {
                // just update the containers to redirect
                path = "/tabs";
                final Nav nav = routes.get(path);
                if (nav != null) {
                    className = nav.className;
                    factory = nav.factory;
                }
            }
        }
    }

    /**
     * Called for each query parameter. It replaces the "{:user.top_filter:}" token with the user's
     * top filter, and turns a foreground-interstitial key into a redirect to the interstitial
     * screen, unless the nav is already on one of the two interstitial paths.
     */
    private String applyInterstitial(String key, String value) {
        // top_filter replacement
        if ("{:user.top_filter:}".equals(value)) {
            // replace with real value
            value = SyncUserPrefs.getTopFilter() + "";
        }
        // check for a foreground url and redirect
        if ("interstitial_fg_url".equals(key) &&
                !"/interstitial_image".equals(this.path) &&
                !"/interstitial_video".equals(this.path)) {

            // save the original nav
            final Nav original = new Nav(this);

            // intercept the url
            String realUrl = null;

            // check whether this is an http url
            if (!AppUtil.isHttpUrl(value)) {
                // assume a theme asset
                realUrl = ThemeManager.getString(value);
            }

            // keep the passed in url as the foreground url
            setInterstitialFgUrl(value);

            // redirect
            setRedirect(original.toJavaUri());

            // check for a file path and redirect accordingly
            if (value.toLowerCase().endsWith(".mp4") ||
                (realUrl != null && realUrl.toLowerCase().endsWith(".mp4"))) {
                // The path is chosen through a temporary nav only to get it through alias
                // resolution; the class and factory are read from routes directly below.
                final Nav bgNav = new Nav("/interstitial_video");
                this.path = bgNav.getPath();
            } else {
                final Nav bgNav = new Nav("/interstitial_image");
                this.path = bgNav.getPath();
            }
            // The original nav saved in "redirect" holds only the parameters copied before this
            // key, so query parameters processed later are in the interstitial nav but not in the
            // redirect target.
            className = routes.get(this.path).className;
            factory = routes.get(this.path).factory;

            // intercept the action bar
            setHideActionBar(true);
        }
        return value;
    }

    /**
     * Stores each non-null bundle value as its toString text under the aliased key, replacing any
     * existing value; null values are skipped rather than removing keys.
     */
    public void putBundle(Bundle bundle) {
        // Assume bundle is sanitised
        for (String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            key = resolveParamAlias(key);
            if (value != null) {
                params.put(key, value.toString());
            }
        }
    }

    /**
     * The object's tag is used as the path, and its type becomes the only obj_types entry. The
     * wildcard serial takes the object's serial and falls back to the original serial when the
     * serial is missing or empty. The pid is always set from the current storage pid.
     */
    public Nav(DataObject dataObject) {
        this(resolveAlias(dataObject.getTag()));

        setObjTypes(new String[]{dataObject.getType()});

        String serial = "";

        // Add the serial if it is available
        String dataObjectSerial = dataObject.getSerialString();
        if (dataObjectSerial != null) {
            setSerial(dataObjectSerial);
            serial = dataObjectSerial;
        }

        // Add the original serial if it is available
        String dataObjectOriginalSerial = dataObject.getOriginalSerial();
        if (dataObjectOriginalSerial != null) {
            setOriginalSerial(dataObjectOriginalSerial);

            if (TextUtils.isEmpty(serial)) {
                serial = dataObjectOriginalSerial;
            }
        }

        // the wildcard serial prefers the serial over the original serial
        setWildcardSerial(serial);

        // always keep object pid
        setPid(StorageUtils.getPid());
    }

    /**
     * Copies path, className, factory, isExternal and a new parameter map; host, isCustom and the
     * isActivity cache are not copied, so a copy's toUrl has no host and no "/custom" prefix.
     */
    private void copyFrom(Nav nav) {
        path = nav.path;
        className = nav.className;
        params = new HashMap<String, String>(nav.params);
        factory = nav.factory;
        isExternal = nav.isExternal;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Gives the path and query without scheme or host.
     */
    @Override
    public String toString() {
        return toUrl(false);
    }

    /**
     * Adds a route with no factory; registering the same path again replaces the earlier route.
     */
    public static void register(String path, String className) {
        registerRoute(path, className, null);
    }

    /**
     * The template's path goes through resolveAlias, so a path that is already an alias is stored
     * under its alias target.
     */
    private static void registerRoute(String path, String className, FragmentFactory factory) {
        Nav nav = new Nav(path, className, null, factory, false);
        routes.put(nav.getPath(), nav);

        if (className != null) {
            routesByClass.put(className, nav);
        }
    }

    /**
     * Later calls with the same source path replace the earlier target.
     */
    public static void addAlias(String from, String to) {
        aliases.put(from, to);
    }

    public static Nav forClass(Class<?> className) {
        return forClassName(className.getName());
    }

    /**
     * Returns null and logs when the class was never registered; otherwise it returns a fresh copy
     * of the route template, with no providers or tab redirect applied.
     */
    public static Nav forClassName(String className) {
        Logger.debug("com.selbero.azimov.Nav", "Getting Nav for " + className);

        Nav nav = routesByClass.get(className);
        if (nav == null) {
            Logger.error("com.selbero.azimov.Nav", "MAJOR: className " + className + " is not recognized as a valid Nav class");
            return null;
        }

        return new Nav(nav);
    }

    /**
     * Matches only exact registered paths; aliases are not resolved here, so forPath("/info")
     * returns null while new Nav("/info") resolves to "/about".
     */
    public static Nav forPath(String path) {
        Nav nav = routes.get(path);
        return nav == null ? null : new Nav(nav);
    }

    public static String getUrlScheme() {
        return urlScheme;
    }

    /**
     * A factory result wins; only when it is null is className loaded and created through its
     * no-argument constructor. Only fragments created by reflection receive this nav as arguments
     * through BundleUtil.putNav; factories handle arguments themselves. The result is null when
     * the class is missing, is not a Fragment, or cannot be created.
     */
    public Fragment buildFragment() {
        // use a provider first. this gives us the ability to create the fragments
        // without going through reflection
        Fragment fragment = factory == null ? null : factory.createFragment(this);

        // legacy. build fragments based on reference
        if (fragment == null) {
            Class<?> fragmentClass = AppUtil.loadClassByName(className);
            if (fragmentClass != null) {
                try {
                    final Object object = fragmentClass.newInstance();
                    if (object instanceof Fragment) {
                        fragment = (Fragment) object;

                        // Init with arguments built from this nav
                        final Bundle args = new Bundle();
                        BundleUtil.putNav(this, args);
                        fragment.setArguments(args);
                    }
                } catch (IllegalAccessException e) {
                    Logger.debug("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
                } catch (InstantiationException e) {
                    Logger.debug("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
                }
            }
        }

        return fragment;
    }

    /**
     * A null or empty pid removes the key; toUrl never writes pid into the query string.
     */
    public void setPid(String pid) {
        if (pid == null || pid.length() == 0) {
            params.remove("pid");
        } else {
            params.put("pid", pid);
        }
    }

    public Location getLocation() {
        return LocationUtils.parseLocation(params.get("lat"), params.get("lng"));
    }

    /**
     * Stores both coordinates as decimal strings, or removes both for null, so lat and lng are
     * always present or absent together.
     */
    public void setLocation(Location location) {
        if (location == null) {
            params.remove("lat");
            params.remove("lng");
        } else {
            params.put("lat", Double.toString(location.getLatitude()));
            params.put("lng", Double.toString(location.getLongitude()));
        }
    }

    private boolean hasFlag(String key) {
        return isTrue(key);
    }

    public boolean isTrue(final String key) {
        return getBoolean(key, false);
    }

    /**
     * Returns def only when the value is missing or empty; "1" and any casing of "true" read as
     * true, and every other value reads as false. For example canGoBack is true until
     * "can_go_back" is set.
     */
    public boolean getBoolean(final String key, final boolean def) {
        final String value = params.get(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        } else {
            return "1".equals(value) || Boolean.parseBoolean(value);
        }
    }


    /**
     * Writes "1" for true and removes the key for false, so a false flag is stored the same as a
     * missing one.
     */
    private void setFlag(String key, boolean value) {
        if (value) {
            params.put(key, "1");
        } else {
            params.remove(key);
        }
    }

    public int getIntParam(String key) {
        return getInt(key, -1);
    }

    /**
     * Returns def for a missing or empty value, and logs and returns def for non-numeric text such
     * as "2.5".
     */
    public int getInt(String key, int def) {
        final String value = params.get(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                Logger.error("com.selbero.azimov.Nav", "getQueryInt", nfe);
            }
        }
        return def;
    }

    /**
     * Unlike setFlag, writes "true" or "false", so false stays stored; this matters for keys with
     * a true default such as can_go_back.
     */
    private void putBoolean(String key, boolean value) {
        params.put(key, String.valueOf(value));
    }

    private void putInt(String key, int val) {
        params.put(key, Integer.toString(val));
    }

    /**
     * An empty or null value removes the key, so getters built on getString then return "".
     */
    private void putString(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /**
     * Returns null, not an empty array, when the key is missing or empty; "a,b" gives ["a", "b"].
     */
    private String[] getArray(String key) {
        final String value = params.get(key);
        if (value == null || value.length() == 0) {
            return null;
        }
        return value.split(",");
    }

    /**
     * Null or empty arrays remove the key, which keeps getArray's null-for-missing rule.
     */
    private void putArray(String key, String[] value) {
        if (value == null || value.length == 0) {
            params.remove(key);
        } else {
            params.put(key, TextUtils.join(",", value));
        }
    }

    public String getAction() {
        return params.get("action");
    }

    /**
     * An explicit ad_page wins; three paths have fixed defaults, and any other path gives its name
     * without the leading slash, for example "/events" gives "events". Needs a non-null path when
     * ad_page is missing.
     */
    public String getAdPage() {
        String adPage = params.get("ad_page");

        // specific startup routes
        if (adPage == null && "/schedule".equals(path)) {
            adPage = "event";
        }

        if (adPage == null && "/attendee_categories".equals(path)) {
            adPage = "attendee_categories";
        }

        if (adPage == null && "/attendees".equals(path)) {
            adPage = "attendees";
        }

        if (adPage == null) {
            adPage = path.substring(1);
        }

        return adPage;
    }

    public boolean isAudioCancel() {
        return hasFlag("audio_cancel");
    }

    public String getCategory() {
        return params.get("category");
    }

    public void setCategory(String category) {
        putString("category", category);
    }

    /**
     * The category param as a serial, -1 when missing or not a number.
     */
    public long getCategoryId() {
        return parseLongParam(params.get("category"));
    }

    public void setDirectionsVenue(long venueSerial) {
        putString("directions_venue", String.valueOf(venueSerial));
    }

    public boolean isEditing() {
        return hasFlag("editing");
    }

    public void setEditing(boolean value) {
        setFlag("editing", value);
    }

    public String getEmailBody() {
        return params.get("email_body");
    }

    public String getEmailRecipient() {
        return params.get("email_recipient");
    }

    public String getEmailSubject() {
        return params.get("email_subject");
    }

    public void setFullscreen(boolean fullscreen) {
        setFlag("fullscreen", fullscreen);
    }

    public boolean isGalleryThumbnails() {
        return hasFlag("gallery_thumbnails");
    }

    public void setGalleryThumbnails(boolean thumbnails) {
        setFlag("gallery_thumbnails", thumbnails);
    }

    public String getGroupId() {
        return params.get("group_id");
    }

    public boolean hidesCellImage() {
        return isTrue("hide_cell_image");
    }

    public String getHtml() {
        return params.get("html");
    }

    public void setHtml(String html) {
        putString("html", html);
    }

    public boolean isInternetRequired() {
        return isTrue("internet_required");
    }

    /**
     * Loads className and creates one instance to test whether it is an Activity; the answer is
     * cached. A class that cannot be created counts as not an activity.
     */
    public boolean isActivity() {
        if (isActivityCache == null) {
            Class<?> fragmentClass = AppUtil.loadClassByName(this.getClassName());
            if (fragmentClass != null) {
                Object fragment = null;
                try {
                    fragment = fragmentClass.newInstance();
                } catch (InstantiationException e) {
                    Logger.debug("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
                } catch (IllegalAccessException e) {
                    Logger.debug("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
                }
                isActivityCache = fragment instanceof Activity;
            } else {
                isActivityCache = false;
            }
        }
        return isActivityCache;
    }

    public String getLevel() {
        return getString("level");
    }

    public String getMessage() {
        return params.get("message");
    }

    public void setMessage(String message) {
        putString("message", message);
    }

    /**
     * Get the page index, if any.
     */
    public int getNavigationPageRef() {
        return getIntParam("navigation_page_ref");
    }

    /**
     * Uses only the first obj_types entry. It tries the path-based lookup first, then the entity
     * lookup by type, then the short-type lookup, and returns null when no type is set and the
     * path lookup finds nothing.
     */
    private DataObject resolveItem(long serial) {
        String[] objTypes = this.getObjTypes();
        String type = null;
        if (objTypes != null && objTypes.length != 0) {
            type = objTypes[0];
        }

        DataObject dataObject = null;
        // first try with strict path matching
        dataObject = DataObject.createFromPath(path, serial);

        // otherwise proceed
        if (dataObject == null && !TextUtils.isEmpty(type)) {
            dataObject = EntityUtil.createEntity(type, serial);
            if (dataObject == null) {
                dataObject = DataObject.createFromShortType(type, serial);
            }
        }
        return dataObject;
    }

    /**
     * Resolves the displayed object in this order: a numeric wildcard serial; then the cross-ref
     * of original_serial; then serial, category, or the original_serial cross-ref. A non-numeric
     * wildcard serial is ignored and the search continues.
     */
    public DataObject getResourceItem() {
        String wildcardSerial = getWildcardSerial();

        if (wildcardSerial != null) {
            DataObject dataObject = null;
            try {
                long wilcardRealSerial = Long.parseLong(wildcardSerial);
                dataObject = resolveItem(wilcardRealSerial);
            } catch (NumberFormatException nfe) {
            }

            // try with a cross ref serial if we have no object yet
            if (dataObject == null) {
                String originalSerial = getOriginalSerial();
                if (!TextUtils.isEmpty(originalSerial)) {
                    // Turns the original serial into a local serial for this path before resolving
                    // it.
                    long crossRefSerial = DataObject.getSerialForPath(path, originalSerial);
                    dataObject = resolveItem(crossRefSerial);
                }
            }

            if (dataObject != null) {
                return dataObject;
            }
        }

        long serial = -1;
        String serialString = getSerial();
        if (TextUtils.isEmpty(serialString)) {
            // Maybe we're using the category as the serial?
            serialString = getCategory();
            if (TextUtils.isEmpty(serialString)) {
                // try using a cross ref serial if available
                String originalSerial = getOriginalSerial();
                if (!TextUtils.isEmpty(originalSerial)) {
                    // serialString is still empty on this branch, so the parse below throws, is
                    // logged, and the cross-ref serial set here is the one that gets resolved.
                    serial = DataObject.getSerialForPath(path, originalSerial);
                } else {
                    return null;
                }
            }
        }

        try {
            // A non-numeric serial or category leaves serial at -1, which is then passed to
            // resolveItem.
            serial = Long.parseLong(serialString);
        } catch (NumberFormatException nfe) {
            Logger.error("com.selbero.azimov.Nav", "invalid serial " + serialString, nfe);
        }

        DataObject dataObject = resolveItem(serial);

        // With current_event set, a venue resolves to its current event, but only when the venue
        // reports a serial of 0 or more.
        if (dataObject instanceof Venue && isCurrentEvent()) {
            long currentEventSerial = ((Venue) dataObject).getCurrentEventSerial();
            if (currentEventSerial > -1) {
                dataObject = new Event2(currentEventSerial);
            }
        }

        return dataObject;
    }

    public String[] getObjTypes() {
        return getArray("obj_types");
    }

    public void setObjTypes(final String[] value) {
        putArray("obj_types", value);
    }

    public boolean isOpenExternally() {
        return isTrue("open_externally");
    }

    public void setOpenExternally(boolean value) {
        setFlag("open_externally", value);
    }

    public String getOriginalSerial() {
        return params.get("original_serial");
    }

    public void setOriginalSerial(String originalSerial) {
        putString("original_serial", originalSerial);
    }

    public long getRegion() {
        return parseLongParam(params.get("region"));
    }

    public String getSection() {
        return params.get("section");
    }

    public String getSerial() {
        return params.get("serial");
    }

    public void setSerial(String serial) {
        putString("serial", serial);
    }

    /**
     * Throws NumberFormatException when serial is missing or not an int.
     */
    public int getSerialInt() {
        return Integer.parseInt(getSerial());
    }

    /**
     * Returns "" instead of null for a missing key; callers that must tell missing from empty read
     * params directly.
     */
    public String getString(String key) {
        final String value = params.get(key);
        return value == null ? "" : value;
    }

    public boolean showsChildEvents() {
        return hasFlag("show_child_events");
    }

    public String getBreadcrumb() {
        return NavProviders.getInstance().getBreadcrumb(this);
    }

    public void setParentRef(String value) {
        putString("parent_ref", value);
    }

    /**
     * A missing or empty parent ref reads as "0".
     */
    public String getParentRef() {
        String parentRef = params.get("parent_ref");
        if (TextUtils.isEmpty(parentRef)) {
            parentRef = "0";
        }
        return parentRef;
    }

    public String getTab() {
        return params.get("tab");
    }

    public void setTab(String value) {
        putString("tab", value);
    }

    public String getTargetUrl() {
        return getString("target_url");
    }

    public void setTargetUrl(String targetUrl) {
        putString("target_url", targetUrl);
    }

    public String getFallbackUrl() {
        return getString("fallback_url");
    }

    /**
     * An explicit title wins; otherwise the providers are asked for one.
     */
    public String getDisplayTitle() {
        String title = getString("title");
        if (TextUtils.isEmpty(title)) {
            title = NavProviders.getInstance().getTitle(this);
        }

        return title;
    }

    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String title) {
        putString("title", title);
    }

    public int getTopFilter() {
        return getIntParam("top_filter");
    }

    public String getWildcardSerial() {
        return params.get("wildcard_serial");
    }

    public void setWildcardSerial(String serial) {
        putString("wildcard_serial", serial);
    }

    public String getPath() {
        return path;
    }

    /**
     * Writes path, then "/" and the wildcard serial, then the remaining parameters as a query
     * string, leaving out pid and wildcard_serial. Values are UTF-8 URL-encoded but keys are not,
     * and parameter order follows HashMap iteration. Example: path "/events", wildcard "34", title
     * "A B" gives "/events/34?title=A+B".
     */
    public String toUrl(boolean hostPidRequired) {
        String scheme = "";

        if (hostPidRequired && !getUrlScheme().equals("")) {
            scheme = getUrlScheme() + "://" + (host == null ? "" : host);
        }

        StringBuilder buffer = new StringBuilder(scheme);

        // Restores the prefix removed during Uri parsing, so parsing this URL again sets isCustom
        // again.
        if (isCustom) {
            buffer.append("/custom");
        }

        buffer.append(this.path);
        String wildcardSerial = getWildcardSerial();
        // Putting the serial back as the last path segment means the Uri constructor reads it as
        // wildcard_serial again when the URL is parsed.
        if (wildcardSerial != null) {
            buffer.append("/");
            buffer.append(wildcardSerial);
        }

        boolean first = true;
        // Parameters other than pid and wildcard_serial are written, including ones added by
        // providers and redirects.
        for (String key : params.keySet()) {
            if ("pid".equals(key) || "wildcard_serial".equals(key)) {
                continue;
            }

            buffer.append(first ? "?" : "&");
            first = false;

            buffer.append(key);
            buffer.append("=");

            String p = params.get(key);
            try {
                p = URLEncoder.encode(p, "utf-8");
            } catch (final UnsupportedEncodingException e) {
                Logger.error("com.selbero.azimov.Nav", "urlString", e);
            }
            buffer.append(p);
        }

        return buffer.toString();
    }

    public String getSessionId() {
        return getString("session_id");
    }

    public void setSessionId(String value) {
        putString("session_id", value);
    }

    public String getUaTags() {
        return getString("ua_tags");
    }

    public boolean isCurrentEvent() {
        return isTrue("current_event");
    }

    /**
     * Converts this nav object to a URI
     */
    public Uri toUri() {
        return Uri.parse(toUrl(true));
    }

    /**
     * Convert this to a java URI.
     */
    public java.net.URI toJavaUri() {
        return java.net.URI.create(toUrl(true));
    }

    /**
     * Accepts "/pin/<lat>_<lng>_<message>" or a Uri whose path is "/" with the pin in the host. It
     * needs at least three parts separated by underscores; for example "12.5_45.2_Hi" gives a
     * fullscreen "/share_pin" with location 12.5, 45.2 and message "Hi". Two parts, or coordinates
     * that are not numbers, return false so normal path parsing runs.
     */
    private boolean parsePinFormat(String[] paths, Uri uri) {
        // Check for old-style pin sharing format
        // /<pin>
        // <scheme>:///<pin>
        String pins = null;
        // With "pin" as the route segment, the last segment holds the pin, whatever comes between
        // them.
        if (paths.length > 1 && "pin".equals(paths[1])) {
            pins = paths[paths.length - 1];
        } else if (paths.length == 0) {
            pins = uri.getHost();
        }

        if (pins != null) {
            String[] sub = pins.split("_");
            // The route lookup below only sets className; the factory for "/share_pin" is not
            // copied.
            if (sub.length > 2) {
                try {
                    double lat = Double.parseDouble(sub[0]);
                    double lng = Double.parseDouble(sub[1]);
                    path = "/share_pin";
                    Nav pinLink = routes.get(path);
                    if (pinLink != null) {
                        className = pinLink.className;
                    }
                    setFullscreen(true);
                    setLocation(GeoUtils.toLocation(lat, lng));
                    if (sub.length > 2) {
                        try {
                            setMessage(URLDecoder.decode(sub[2], "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            Logger.error("com.selbero.azimov.Nav", "parseOldPinSharingFormat", e);
                        }
                    }
                    return true;
                } catch (NumberFormatException nfe) {
                    // Wasn't a valid double - ignore
                }
            }
        }
        return false;
    }

    /**
     * Generate a pending intent for this Nav. Used to generate pending intents for push notifications
     *
     * @param requestCode An ID for local notifications.
     */
    public PendingIntent createPendingIntent(int requestCode) {
        // Notifications don't have pid.
        Nav navWithoutPid = new Nav(Uri.parse(toUrl(false)));
        // Remove the alert message so we don't show a popup after pending intent
        navWithoutPid.setAlertMessage(null);

        // The nav is rebuilt from its URL without scheme or host, so the Uri constructor puts the
        // current pid in front again.
        Context context = Controller.getContext();

        // The main activity receives the nav as a Uri extra under "navigation" together with the
        // request code.
        final Intent notificationIntent = new Intent(context, Loader.getMainActivityClass());
        notificationIntent.putExtra("navigation", navWithoutPid.toUri());
        notificationIntent.putExtra("com.selbero.azimov.constants.NOTIFICATION_ID", requestCode);

        // FLAG_UPDATE_CURRENT lets a later call with the same request code replace the extras of
        // an existing pending intent instead of creating a second one.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // They should resume on dual panel activity
        stackBuilder.addParentStack(DualPanelActivity.class);
        // Then add the action's dispatcher
        stackBuilder.addNextIntent(notificationIntent);
        // Get the PendingIntent containing the entire back stack

        return stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public String getAlertMessage() {
        return getString("alert_message");
    }

    public void setAlertMessage(String value) {
        putString("alert_message", value);
    }

    /**
     * Set the message title when showing a dialog Message.
     *
     * @param value The title of the dialog message.
     */
    public void setAlertTitle(String value) {
        putString("alert_title", value);
    }

    /**
     * Set the nav, as a url, to be associated with the alert.
     *
     * @param value The nav url
     */
    public void setAlertNav(String value) {
        putString("alert_nav", value);
    }

    /**
     * Get the nav, if any, to be associated with alert.
     *
     * @return The Nav
     */
    public Nav getAlertNav() {
        String navStr = getString("alert_nav");
        // Parses the stored URL as a full nav, so providers and redirects apply to it as well.
        return TextUtils.isEmpty(navStr) ? null : new Nav(Uri.parse(navStr));
    }

    public void setAlertChannelId(String value) {
        putString("alert_channel_id", value);
    }

    public String getAlertChannelId() {
        return getString("alert_channel_id");
    }


    /**
     * Get the label on the ok button, empty if not set
     */
    public String getAlertOk() {
        return getString("alert_ok");
    }

    public String getAlertOkUrl() {
        return getString("alert_ok_url");
    }

    public String getAlertCancel() {
        return getString("alert_cancel");
    }

    public String getAlertCancelUrl() {
        return getString("alert_cancel_url");
    }

    public String getAlertPictureUrl() {
        return getString("alert_picture_url");
    }

    public boolean isStartSearch() {
        return isTrue("start_search");
    }

    public boolean isAnalyticsEnabled() {
        return getBoolean("analytics_enabled", true);
    }

    public void setAlertBackground(boolean value) {
        setFlag("alert_background", value);
    }

    public void setInterstitialFgUrl(String value) {
        putString("interstitial_fg_url", value);
    }

    public String getInterstitialBgUrl() {
        return getString("interstitial_bg_url");
    }

    public String getInterstitialFgUrl() {
        return getString("interstitial_fg_url");
    }

    public String getInterstitialForegroundUrl() {
        return getString("interstitial_fg_url");
    }

    /**
     * Stores the text form; getRedirect parses it back with java.net.URI.create, which throws
     * IllegalArgumentException for malformed text.
     */
    public void setRedirect(java.net.URI value) {
        putString("redirect", value.toString());
    }

    public java.net.URI getRedirect() {
        return parseUri("redirect");
    }

    /**
     * A missing key becomes "" before parsing, so the result is never null.
     */
    private java.net.URI parseUri(String key) {
        return java.net.URI.create(getString(key));
    }

    /**
     * @return true if this has a class name
     */
    public boolean hasClassName() {
        return !TextUtils.isEmpty(className);
    }

    public boolean isInterstitialHideSkip() {
        return isTrue("interstitial_hide_skip_button");
    }

    public int getInterstitialDuration() {
        return getIntParam("interstitial_duration");
    }

    public boolean isSmartNotification() {
        return isTrue("smart_notification");
    }

    public int getWidth() {
        return getIntParam("width");
    }

    public int getHeight() {
        return getIntParam("height");
    }

    /**
     * Returns the barcode format type string, if it was specified in this object.
     *
     * @return The barcode format type.
     */
    public String getBarcodeFormat() {
        return getString("barcode_format");
    }

    public void setBeaconActionId(String beaconActionId) {
        putString("beacon_action_id", beaconActionId);
    }

    public String getBeaconActionId() {
        return getString("beacon_action_id");
    }

    public void setBeaconMajor(String beaconMajor) {
        putString("beacon_major", beaconMajor);
    }

    public String getBeaconMajor() {
        return getString("beacon_major");
    }

    /**
     * Returns an empty list when unset; Arrays.asList gives a fixed-size list, so callers cannot
     * add or remove entries.
     */
    public List<String> getDetailDisplayTypes() {
        String[] empty = new String[0];
        final String value = getString("detail_display_types");
        return Arrays.asList(TextUtils.isEmpty(value) ? empty : value.split(","));
    }

    /**
     * Null or empty arrays are ignored, so existing tabs are kept and hasTabs does not become
     * true.
     */
    public void setTabs(JSONArray tabs) {
        if (JsonMatcher.isEmpty(tabs)) {
            return;
        }

        putString("tabs", tabs.toString());
    }

    /**
     * Simple accessor to help with login payload
     */
    public boolean isLoginWithTokens() {
        // True only on the "/login" path with both token and refresh present.
        final String token = getToken();
        final String refresh = getRefreshToken();

        return "/login".equals(getPath()) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refresh);
    }

    public String getToken() {
        return getString("token");
    }

    public String getRefreshToken() {
        return getString("refresh");
    }

    public boolean hasTabs() {
        return params.containsKey("tabs");
    }

    /**
     * Decodes the stored text before parsing it as JSON; missing or malformed tabs give an empty
     * array and a debug log entry.
     */
    public JSONArray getTabs() {
        final String tabs = getString("tabs");
        JSONArray result = new JSONArray();
        try {
            final String decoded = Uri.decode(tabs); // decode the encoded version
            result = new JSONArray(decoded);
        } catch (JSONException e) {
            Logger.debug("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
        }
        return result;
    }

    /**
     * Puts in a JSONArray of search tabs. The assumed table layout is the same
     * is another table that uses tabs (like the dynamic menu)
     */
    public void setSearchTabs(JSONArray array) {
        // Empty arrays are ignored, so hasSearchTabs stays false and applyTabRedirect may try
        // providers again on a later nav.
        if (JsonMatcher.isEmpty(array)) {
            return;
        }

        putString("search_tabs", array.toString());
    }

    public boolean hasSearchTabs() {
        return params.containsKey("search_tabs");
    }

    /**
     * Returns a JSONArray of search tabs. The assumed table layout is the same is another table that uses tabs (like the dynamic menu)
     */
    public JSONArray getSearchTabs() {
        final String tabs = getString("search_tabs");
        JSONArray result = new JSONArray();
        try {
            final String decoded = Uri.decode(tabs); // decode the encoded version
            result = new JSONArray(decoded);
        } catch (JSONException e) {
            Logger.debug("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the type of search
     */
    public String getSearchType() {
        return getString("search_type");
    }

    /**
     * Dont track out analytics trails on this
     */
    public boolean isDontTrackScreen() {
        return isTrue("dont_track_screen");
    }

    /**
     * The triggered source
     */
    public String getSource() {
        return getString("source");
    }

    /**
     * What the screen is asked to do on launch, e.g. "send_feedback"; "" when not set
     */
    public String getTarget() {
        return getString("target");
    }

    /**
     * The placement param, e.g. "bottom"; "" when not set
     */
    public String getPlacement() {
        return getString("placement");
    }

    /**
     * The time filter of an event list, "now" or "next"; null when not set
     */
    public String getTime() {
        return params.get("time");
    }

    /**
     * Use the serial as an event serial filter rather than as a string id filter
     */
    public boolean isFilterByEvent() {
        return isTrue("filter_by_event");
    }

    public boolean isReverseOrder() {
        return isTrue("reverse_order");
    }

    /**
     * The serial of the attendee this navigation shows, -1 when missing or not a number.
     */
    public long getAttendeeId() {
        return parseLongParam(getSerial());
    }
}
