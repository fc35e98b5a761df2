/*
 * Builds the main catalog list as a chain of sections in one MergeAdapter: a banner area, featured
 * events, categories and, when the show-all resource flag is set, either a view-all row or
 * all-events and previous-events lists. populateEventData creates the sections once; showEventList
 * later queries PidTable and CategoryTable, gives each section a new cursor, hides or shows the
 * view-all row and sets the load state. Banners come from a file cache keyed by a hash of the
 * banner URL and are fetched again on a background thread when online and the cache record has
 * expired. Category taps go through catalogListener, created in onAttach, and releaseCursors
 * closes the cursors the sections hold.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.EventListActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Banner;
import com.selbero.azimov.model2.BannerUrls;
import com.selbero.azimov.model2.ContentCache;
import com.selbero.azimov.model2.DisplayMetricsHelper;
import com.selbero.azimov.model2.Downloadable;
import com.selbero.azimov.model2.FileStringCache;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.cache.CacheRecordTable;
import com.selbero.azimov.cache.CategoryTable;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.multievent.MultiEventAdapter;
import com.selbero.azimov.multievent.MultiEventClickListener;
import com.selbero.azimov.multievent.MultiEventPickerController;
import com.selbero.azimov.services.BannerFetcher;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.ViewUtils.HeaderBuilder;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.view.BannerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show the main catalog
 */
public class MainCatalogFragment extends AbsMultiEventPicker {

    /**
     * allEventsAdapter and previousEventsAdapter stay null unless the matching configuration
     * branch in populateEventData creates them, so code that uses them either checks for null or
     * runs in that same branch.
     */
    protected androidx.cursoradapter.widget.CursorAdapter
            categoriesAdapter, featuredAdapter,
            previousEventsAdapter, allEventsAdapter;

    /**
     * Created in populateEventData; catalogListener, which it forwards to, is created in onAttach.
     */
    protected OnClickListener categoryClickListener;
    protected MultiEventClickListener catalogListener;
    /**
     * Inflated only in view-all button mode; showEventList toggles its visibility from the
     * all-events count.
     */
    private View viewAllView;

    /**
     * The order of the addView and addAdapter calls sets the order of sections on screen: banner
     * area first, then featured, categories and the optional all-events part.
     */
    @Override
    public void populateEventData(Context context, com.commonsware.cwac.merge.MergeAdapter adapter) {

        // check for banner url
        addBannerLayout(context, adapter);

        // create a click listener for items
        categoryClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before onAttach has set catalogListener are ignored.
                if (catalogListener != null) {
                    // The row's tag is cast to DisplayMetricsHelper and its id is passed on as the
                    // selected category; a row without a tag does nothing.
                    DisplayMetricsHelper h = (DisplayMetricsHelper) v.getTag();
                    if (h != null) {
                        catalogListener.onCategorySelected(h.getId());
                    }
                }
            }
        };

        // featured adapter
        featuredAdapter = createHeader(context, R.string.multievent_catalog_header_featured, itemClickListener);
        // Featured rows use itemClickListener; category rows use categoryClickListener, which routes
        // the click to catalogListener.
        adapter.addAdapter(featuredAdapter);

        // categories adapter
        categoriesAdapter = new ItemCursorAdapter(context, R.layout.row_1line,
                getString(R.string.multievent_catalog_header_categories), null, categoryClickListener);
        adapter.addAdapter(categoriesAdapter);

        // check to see if showing all events list
        if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_all)) {
            // if we are using the button instead
            if (getResources().getBoolean(R.bool.CONFIG_multievent_main_use_all_button)) {
                // add the view all button
                viewAllView = LayoutInflater.from(context).inflate(R.layout.row_1line, null);

                // build it out
                ((TextView) viewAllView.findViewById(R.id.title)).setText(R.string.multievent_picker_main_view_all_events_button_text);
                ((LinearLayout) viewAllView.findViewById(R.id.header_layout))
                        .addView(HeaderBuilder
                                        .of(context, getString(R.string.multievent_picker_main_view_all_events_header))
                                        .setColorKeyPrefix("multievent_")
                                        .build(),
                                new LinearLayout.LayoutParams(-1, -2));

                // The thumbnail is made visible and loaded from the server root plus a fixed image
                // path, showing the generic placeholder until the image arrives.
                ImageView thumb = (ImageView) viewAllView.findViewById(R.id.thumbnail);
                thumb.setVisibility(View.VISIBLE);

                Drawable placeholder = ResourceUtils.getDrawable(context, R.drawable.placeholder_generic);
                ImageLoader.load(thumb, getString(R.string.server_root) + "/images/icon_all_small.png")
                        .placeholder(placeholder)
                        .start();

                // add and hide
                adapter.addView(viewAllView);
                // Starts hidden; showEventList shows it only when the all-events cursor has rows.
                viewAllView.setVisibility(View.GONE);

                // open listing on click
                viewAllView.setOnClickListener(new OnClickListener() {
                    @SuppressWarnings("boxing")
                    @Override
                    public void onClick(View v) {

                        // The display names of the three sort orders, in date, distance, name
                        // order, are passed to the list screen under KEY_ARRAY_NAMES.
                        String[] cNames = new String[]{
                                PidTable.SortOrder.DATE.getDisplayName(),
                                PidTable.SortOrder.DISTANCE.getDisplayName(),
                                PidTable.SortOrder.NAME.getDisplayName()
                        };

                        Bundle bundle = new Bundle();
                        // -1 is also the default category of CategoryEventsFragment, which reads
                        // this same EXTRA_CATEGORY key.
                        bundle.putInt("EXTRA_CATEGORY", -1);
                        bundle.putStringArray("KEY_ARRAY_NAMES", cNames);

                        // start the event list
                        Intent intent = new Intent(getActivity(), EventListActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                });

            } else {
                // add the three adapters for normal classic view
                allEventsAdapter = createHeader(context, R.string.multievent_picker_main_view_all_events_header, itemClickListener);
                // Classic mode adds a full all-events section, plus a previous-events section only
                // when AppSettings allows it; otherwise previousEventsAdapter stays null, which
                // showEventList checks.
                adapter.addAdapter(allEventsAdapter);

                // previous adapter
                if (AppSettings.showPreviousEvents()) {
                    previousEventsAdapter = createHeader(context, R.string.multievent_picker_main_view_previous_events_header, itemClickListener);
                    adapter.addAdapter(previousEventsAdapter);
                }
            }
        }
    }

    /**
     * Every event section is a MultiEventAdapter on the two-line row, with its header text
     * resolved from the string resource and no starting cursor; cursors arrive later through
     * changeCursor in showEventList.
     */
    @SuppressWarnings("WeakerAccess")
    protected androidx.cursoradapter.widget.CursorAdapter createHeader(Context context, int header, OnClickListener l) {
        return new MultiEventAdapter(context, R.layout.row_2lines,
                getString(header), null, l);
    }

    protected void addBannerLayout(Context context, com.commonsware.cwac.merge.MergeAdapter adapter) {
        // The empty RelativeLayout is added to the merge adapter before any section, so the banner
        // area sits at the top of the list, and showBanners fills it later.
        RelativeLayout bannerLayout = new RelativeLayout(getActivity());

        adapter.addView(bannerLayout);

        // The banner URL is built from the cid string; its hash is the file-cache key, while the
        // raw URL is the key checked for expiry in CacheRecordTable.
        String url = BannerUrls.bannersUrl(context, getResources().getString(R.string.cid));
        String hash = Hashing.hash(url);

        // Cached text is shown at once; with no cached text the parse yields an empty list and the
        // banner area stays empty.
        String bannerString = FileStringCache.readString(context, hash, false);
        ArrayList<Downloadable> banners = parseBanners(context, bannerString);

        showBanners(context, bannerLayout, banners,
                getBannerInterval(bannerString), getBannerDuration(bannerString));

        // if we are online and the record in the db has expired
        if (NetworkUtils.isOnline() && CacheRecordTable.getInstance(context).isExpired(url)) {
            // A fetch starts only when both conditions hold; otherwise the cached banners are all
            // that is shown.
            loadBanners(context, bannerLayout);
        }
    }

    @Override
    public void showEventList(Context context) {

        // verify attached
        if (isDetached() || !isAdded()) {
            return;
        }

        // query the db for lists
        Cursor all = PidTable.getInstance(context)
                .getFeaturedPids(context, 0);

        // The all-events list is queried with argument 0 and the featured list with argument 1;
        // both run on every call, even when the all-events list is not shown.
        Cursor featured = PidTable.getInstance(context)
                .getFeaturedPids(context, 1);

        Cursor categories = CategoryTable.getInstance(context)
                .getCategories();

        // Stays null unless the previous-events section exists, which the empty check below allows
        // for.
        Cursor previous = null;

        // add to the others based on list view
        if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_all)) {

            // In classic mode the all-events adapter takes the all cursor; in button mode the
            // cursor only decides whether the view-all row is visible.
            if (!getResources().getBoolean(R.bool.CONFIG_multievent_main_use_all_button)) {

                // normal adapters
                allEventsAdapter.changeCursor(all);

                // previous events
                if (previousEventsAdapter != null) {
                    // Past events are queried only when their section was created.
                    previous = PidTable.getInstance(context).getPastPids();
                    previousEventsAdapter.changeCursor(previous);
                }

            } else {

                // control the visibility
                if (all.getCount() <= 0) {
                    viewAllView.setVisibility(View.GONE);
                } else {
                    viewAllView.setVisibility(View.VISIBLE);
                }

                // close it as we don't need to check it again
                CursorUtils.closeCursor(all);
            }

        }

        // set the new data for each adapter
        featuredAdapter.changeCursor(featured);
        // CursorAdapter.changeCursor closes the adapter's old cursor, so calling this method again
        // does not leave earlier query cursors open.
        categoriesAdapter.changeCursor(categories);

        // update the load state
        if (featured.getCount() <= 0 && categories.getCount() <= 0 &&
                all.getCount() <= 0 && (previous == null || previous.getCount() <= 0)) {
            // The list counts as empty only when every queried section is empty; a single featured
            // row or one category is enough for SUCCESS.
            loadState = LoadState.EMPTY;
            updateStatusIndicator();
        } else {
            loadState = LoadState.SUCCESS;
            updateStatusIndicator();
        }

        // no adapter holds the all-events cursor when the all list is not shown
        if (!getResources().getBoolean(R.bool.CONFIG_multievent_main_show_all)) {
            CursorUtils.closeCursor(all);
        }
    }

    @Override
    public void storeEventCid(Context context, String eventCid) {

        // invalidate cache for server event cid
        ContentCache.invalidate(context, eventCid);
        // Drops the cached content for this event cid and then asks for it to be refreshed.
        ContentCache.refresh(context, eventCid);

    }

    @Override
    public void onAttach(Activity activity) {
        // Each attach replaces catalogListener with one that wraps the new host activity.
        super.onAttach(activity);

        // create catalog listener - allows us to interact with the host
        // activity (or fragment!) as long as it provides a listener
        catalogListener = new MultiEventPickerController(activity);
    }

    /**
     * Manually loads banners in separate thread
     */
    private void loadBanners(final Context context, final RelativeLayout bannerLayout) {
        // BannerFetcher runs on a plain new thread, so the callbacks check isDetached and
        // getActivity before touching the fragment, and view work is posted with runOnUiThread.
        new Thread(new BannerFetcher(BannerUrls.bannersUrl(context,
                getResources().getString(R.string.cid)),
                new BannerFetcher.BannerFetchCallback() {
                    @Override
                    public void onFetchStarted(String key) {
                        // verify attached
                        if (isDetached()) {
                            return;
                        }

                        Activity activity = getActivity();
                        if(activity == null) {
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onFetchComplete(String key, String bannerString) {

                        // write to cache
                        FileStringCache.writeString(context, key,
                                Hashing.hash(bannerString), false);

                        // store record
                        CacheRecordTable.getInstance(context).storeInterval(bannerString,
                                AppSettings.getBannerCacheMinutes()*60);

                        // verify attached
                        if (isDetached()) {
                            // The cache writes above happen before this check, so fetched data is
                            // stored even when the fragment has since been detached.
                            return;
                        }

                        // do work
                        Activity activity = getActivity();
                        if(activity == null) {
                            return;
                        }

                        // parse banners
                        final ArrayList<Downloadable> banners =
                                parseBanners(activity, key);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The banner view is built on the UI thread, replacing whatever
                                // banners the cached data had shown.
                                showBanners(context, bannerLayout, banners,
                                        getBannerInterval(key),
                                        getBannerDuration(key));
                            }
                        });
                    }
                })).start();
    }

    /**
     * Expects a JSON object with a banners array whose items each carry img_url and action_link;
     * empty or null input yields an empty list. On a JSON error the error is logged and the
     * banners read before it are still returned.
     */
    private ArrayList<Downloadable> parseBanners(Context context, String bannersString) {
        ArrayList<Downloadable> banners = new ArrayList<>();

        if (TextUtils.isEmpty(bannersString)) {
            return banners;
        }

        try {
            JSONObject json = new JSONObject(bannersString);
            JSONArray ar = json.getJSONArray("banners");
            for (int i = 0; i < ar.length(); i++) {
                banners.add(new Banner(
                        ar.getJSONObject(i).getString("img_url"),
                        ar.getJSONObject(i).getString("action_link")));
            }
        } catch (JSONException e) {
            Logger.error(this, "parseBanners", e);
        }
        return banners;
    }

    /**
     * Reads settings.duration_sec and converts seconds to milliseconds, so 5 becomes 5000; empty
     * input or any JSON error gives 0.
     */
    private long getBannerInterval(String bannerString) {
        if (TextUtils.isEmpty(bannerString)) {
            return 0;
        }

        int interval;
        try {
            JSONObject json = new JSONObject(bannerString);
            interval = json.getJSONObject("settings").getInt("duration_sec");
        } catch (JSONException e) {
            Logger.error(this, "getBannerInterval", e);
            return 0;
        }
        // The long literal makes the multiplication long, so a large seconds value cannot overflow
        // int.
        return 1000l * interval;
    }

    /**
     * Works like getBannerInterval but reads settings.animation_sec, so 2 becomes 2000
     * milliseconds; empty input or a JSON error gives 0.
     */
    private long getBannerDuration(String bannerString) {
        if (TextUtils.isEmpty(bannerString)) {
            return 0;
        }

        int duration;
        try {
            JSONObject json = new JSONObject(bannerString);
            duration = json.getJSONObject("settings").getInt("animation_sec");
        } catch (JSONException e) {
            Logger.error(this, "getBannerDuration", e);
            return 0;
        }
        return 1000l * duration;
    }

    private void showBanners(Context context,
                             RelativeLayout bannerLayout,
                             ArrayList<Downloadable> banners,
                             long bannerInterval,
                             long bannerDuration) {

        // Old banners are removed first, so a refresh replaces rather than stacks them, and an
        // empty list leaves the area blank.
        bannerLayout.removeAllViews();

        if (banners.size() <= 0) {
            return;
        }

        BannerView bannerView = new BannerView(this, banners,
                bannerInterval, bannerDuration);

        RelativeLayout.LayoutParams bannerParams;

        // In landscape the banner gets a fixed size from the screen size: the first value divided
        // by 1.5 is the width and the second divided by 2.5 the height, so 1920 by 1080 gives 1280
        // by 432; portrait wraps the content.
        if (AppUtil.isLandscape()) {
            // Set banners width in LandscapeMode
            Pair<Integer, Integer> splashSize = AppUtil.getScreenSize(getAppContext());

            int width = (int) (splashSize.first / 1.5);
            int height = (int) (splashSize.second / 2.5);
            bannerParams = new RelativeLayout.LayoutParams(width, height);
        } else {
            bannerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        // Centering in both directions keeps a fixed-size landscape banner in the middle of its
        // layout.
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bannerLayout.addView(bannerView, bannerParams);
    }

    @Override
    public void releaseCursors() {
        // Any of the adapters may be null when its configuration branch did not create it, hence
        // each check; the cursors closed are the ones last given by showEventList.
        super.releaseCursors();

        // release the cursors
        if (allEventsAdapter != null) {
            CursorUtils.closeCursor(allEventsAdapter.getCursor());
        }

        if (previousEventsAdapter != null) {
            CursorUtils.closeCursor(previousEventsAdapter.getCursor());
        }

        if (categoriesAdapter != null) {
            CursorUtils.closeCursor(categoriesAdapter.getCursor());
        }

        if (featuredAdapter != null) {
            CursorUtils.closeCursor(featuredAdapter.getCursor());
        }

    }

}
