package com.selbero.azimov.model2;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.product.AppInfoProvider;
import com.pritelor.core.product.Product;
import com.selbero.azimov.cache.CategoryTable;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the multi-event catalog that the cluster's guide list sends (BannerUrls.featuredCategoryRequest)
 * in the pid and pid_category tables. The list is a JSON object with three arrays, each complete:
 * "pids" (the events not featured), "featured" (the featured events) and "categories". An event's keys are the
 * pid table's column names (see Event); a category has id, title, count and thumb_image. A missing
 * array counts as empty.
 */
public class ContentCache {

    private static final String TAG = "ContentCache";

    /**
     * Replaces the stored catalog with the given list.
     */
    public static void save(Context context, String json) {
        invalidate(context, json);
        refresh(context, json);
    }

    /**
     * Drops the stored categories that the given list replaces. Events need no dropping, as
     * refresh updates them in place. Nothing is dropped when the list can't be read.
     */
    public static void invalidate(Context context, String json) {
        if (parse(json) != null) {
            CategoryTable.getInstance(context).clear();
        }
    }

    /**
     * Stores the events and categories of the given list. Events are matched by pid, and events
     * the list no longer holds are removed.
     */
    public static void refresh(Context context, String json) {
        final JSONObject catalog = parse(json);
        if (catalog == null) {
            return;
        }

        final PidTable pidTable = PidTable.getInstance(context);
        pidTable.updatePids(readEvents(catalog.optJSONArray("pids")), 0);
        pidTable.updatePids(readEvents(catalog.optJSONArray("featured")), 1);

        CategoryTable.getInstance(context).addCategories(catalog.optJSONArray("categories"));

        // the cluster group that the event proxy's requests name (ProxyRequestBuilder)
        String clusterGroup = catalog.optString("cluster_group");
        if (!clusterGroup.isEmpty()) {
            Product.getInstance().getComponent(AppInfoProvider.class).setClusterGroup(clusterGroup);
        }
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger.debug(TAG, "Not an event list: " + e.getMessage());
            return null;
        }
    }

    /**
     * Entries that aren't objects or have no pid are skipped.
     */
    private static ArrayList<Event> readEvents(JSONArray array) {
        final ArrayList<Event> events = new ArrayList<>();
        if (array == null) {
            return events;
        }
        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            final Event event = new Event(item);
            if (event.getPid() != null) {
                events.add(event);
            }
        }
        return events;
    }
}
