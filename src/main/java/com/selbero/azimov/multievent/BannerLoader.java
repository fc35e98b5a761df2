package com.selbero.azimov.multievent;

import android.content.Context;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.cache.CacheRecordTable;
import com.selbero.azimov.model2.Banner;
import com.selbero.azimov.model2.BannerUrls;
import com.selbero.azimov.model2.Downloadable;
import com.selbero.azimov.model2.FileStringCache;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads banners and options from the cache or the network
 * <p/>
 */
public class BannerLoader {

    /* the log tag */
    private static final String LOG_TAG = BannerLoader.class.getCanonicalName();

    /* the callback for completion with the loaded banners */
    interface BannerCallback {
        void onBannersLoaded(BannerLoader.BannerConfig config);

        void onNoBanners();
    }

    private Context context;

    /**
     * Constructor
     *
     * @param context the context to use
     */
    public BannerLoader(Context context) {
        this.context = context;
    }

    /**
     * Loads banner image info
     * <p/>
     * Calls back with the loaded banner configuration, or with onNoBanners when nothing could be parsed
     *
     * @param cid      the cid the banners URL is built from
     * @param callback the callback
     */
    public void loadBanners(String cid, final BannerCallback callback) {
        // The URL doubles as the key for both the file cache and the expiry record. Changing how
        // it is built leaves old entries unreachable.
        final String url = BannerUrls.bannersUrl(context, cid);

        // First, try from the cache, if in the cache and not expired, then return immediately
        String data = FileStringCache.readString(context, url, false);
        // Both the stored text and an unexpired record are needed. Stored text past its interval
        // goes to the network instead.
        if (data != null && !CacheRecordTable.getInstance(context).isExpired(url)) {
            // have url/json in the cache and not expired yet
            try {
                JSONObject json = new JSONObject(data);
                // Cached data is not written back, so a cache hit does not extend the expiry.
                BannerConfig config = BannerConfig.fromJson(json);

                // from cache, do not cache
                if (config != null) {
                    callback.onBannersLoaded(config);
                } else {
                    callback.onNoBanners();
                }

            } catch (JSONException e) {
                // Corrupt cached text reports no banners, and the cache entry is left as it is.
                Logger.warn(LOG_TAG, e.getMessage());
                callback.onNoBanners();
            }

        } else {
            // not in cache or expired, make a network request

            // API request
            ApiRequest
                    .create(context, url)
                    .useGet()
                    .setDeprecatedObjectCallback(new ApiRequest.JsonObjectCallback() {
                        @Override
                        public void onJsonObjectReady(boolean success, JSONObject json) {
                            if (success) {
                                BannerConfig config = BannerConfig.fromJson(json);
                                // Only payloads that parse are written, so an unparsable response
                                // never overwrites cached text.
                                if (config != null) {
                                    // cache the json
                                    FileStringCache.writeString(context, json.toString(), url, false);
                                    // The setting is in minutes and is converted to seconds, e.g.
                                    // 30 minutes gives 1800.
                                    CacheRecordTable.getInstance(context).storeInterval(url, AppSettings.getBannerCacheMinutes() * 60);

                                    // banners!
                                    callback.onBannersLoaded(config);

                                } else {
                                    // nothing loaded
                                    callback.onNoBanners();
                                }
                            } else {
                                // request failed
                                callback.onNoBanners();
                            }
                        }
                    })
                    .execute();
        }
    }

    /* hold configuration info */
    public static class BannerConfig {
        /* log tag */
        private static final String LOG_TAG = BannerConfig.class.getCanonicalName();

        // banners
        private List<Downloadable> banners = new ArrayList<>();

        // durations
        private double durationSec, animationSec, slideBackSec;

        /**
         * Constructor
         *
         * @param banners   the banners from the network payload
         * @param duration  the duration of the images
         * @param animate   the animation across
         * @param slideBack the slide back duration
         */
        public BannerConfig(List<Downloadable> banners, double duration, double animate, double slideBack) {
            this.banners = banners;
            this.durationSec = duration;
            this.animationSec = animate;
            this.slideBackSec = slideBack;
        }

        public List<Downloadable> getBanners() {
            return banners;
        }

        public double getDurationSec() {
            return durationSec;
        }

        public double getAnimationSec() {
            return animationSec;
        }

        /**
         * Static from JSON
         *
         * @param json the json
         * @return the object, or null if it could not be parsed
         */
        public static BannerConfig fromJson(JSONObject json) {
            // Any missing key or wrong type, in any banner or in settings, makes the whole result
            // null. An empty banners array still yields a config with no banners.
            try {
                List<Downloadable> banners = new ArrayList<>();
                JSONArray list = json.getJSONArray("banners");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject one = list.getJSONObject(i);
                    banners.add(new Banner(one.getString("img_url"), one.getString("action_link")));
                }

                // settings
                JSONObject settings = json.getJSONObject("settings");
                double duration = settings.getDouble("duration_sec");
                double animate = settings.getDouble("animation_sec");
                double slide = settings.getDouble("slide_back_sec");
                return new BannerConfig(banners, duration, animate, slide);

            } catch (JSONException e) {
                Logger.warn(LOG_TAG, e.getMessage());
                return null;
            }
        }
    }
}
