package com.selbero.azimov.model2;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.interfaces.DatabaseUpdateCallback;
import com.selbero.azimov.interfaces.DownloadCallback;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.services.ApiClient;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.RequestQueue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * All URLs for banner endpoints
 *
 */
public final class BannerUrls {

    public static String cacheKey, appendParam;

    /**
     * Build the page query
     *
     * @param pid  the page id
     * @param page the page version
     * @return the query component of the URL
     */
    public static String buildPageQuery(String pid, int page) {

        // check whether to use legacy format
        boolean legacyFormat = Controller.getCtx().getResources().getBoolean(R.bool.CONFIG_legacy_database_endpoint_enable);

        String params;
        // The legacy flag is a boolean resource, so the format is fixed per build. The legacy form
        // sends the cid resource and the raw pid; the other form sends the pid with a language
        // suffix and legacy=0.
        if(legacyFormat) {
            params =
                    "method=db_with_version&" +
                    "cid=" + Controller.getCtx().getString(R.string.cid) + "&" +
                    "v=" + page + "&pid=" + pid;

        } else {
            // For example, pid "home", version 3 and default language "fr" give
            // "version=3&pid=home_fr&legacy=0".
            params =
                    "version=" + page + "&" +
                            "pid=" + withLanguage(pid) + "&" +
                            "legacy=0";
        }

        return appendQueryParam(params);
    }

    /**
     * Request a new page
     * @param pid the page id
     * @param page the page version
     * @param callback the callback to send the request to
     */
    public static void requestPage(String pid, int page, DatabaseUpdateCallback callback) {
        String query = buildPageQuery(pid, page);
        ApiRequest.create(Controller.getCtx(), query).setListener(callback).useGet().execute();
    }

    /**
     * Append the current language to the given value
     * @param value the input value
     * @return the value with language appended
     */
    private  static  String withLanguage(String value) {

        // ignore if empty, or already defines a language
        if(TextUtils.isEmpty(value) || value.contains("_")) {
            // A pid that already contains "_" is taken to carry its language and is not suffixed a
            // second time.
            return value;
        }

        // Uses only the language code, so "de_AT" and "de_DE" both add "_de".
        return value + "_" + Locale.getDefault().getLanguage();
    }

    /**
     * Download the provided banner URL
     *
     * @param ctx      the app context
     * @param fileName the file to save it to
     * @param url      the url to download
     * @param callback the download callback
     * @param listener the finish listener
     */
    public static void downloadFile(Context ctx, File fileName, String url, DownloadCallback callback, FinishListener listener) {
        // This override adds no conditional headers.
        FileDownloader fileDownloader = new FileDownloader(fileName, url, callback, listener) {
            @Override
            protected void addConditionalHeaders(HttpURLConnection conn) {
                // no op
            }
        };

        // set a long timeout
        fileDownloader.setTimeout((int)TimeUnit.MINUTES.toMillis(20));

        // The download runs through the shared queue with a 20 minute (1,200,000 ms) timeout set
        // just before.
        RequestQueue.add(fileDownloader);
    }

    /**
     * Append query parameters to the end of the database content URL
     *
     * @param append the parameter(s) to append
     * @return the generated URL string
     */
    public static String appendQueryParam(String append) {
        String url = ApiEndpoint.database_content.getUrl();

        // The endpoint URL must be non-empty, or charAt throws.
        char lastChar = url.charAt(url.length() - 1);

        // Only one trailing separator is removed. For example, ".../db/" plus "v=1" becomes
        // ".../db?v=1".
        if (File.separatorChar == lastChar) {
            url = url.substring(0, url.length() - 1);
        }

        // A URL that already has a query string gets "&" instead of a second "?".
        url += url.contains("?") ? "&" : "?";
        url += append;

        return url;
    }

    /**
	 * Generates the request for the featured category banner
	 *
	 * @param cid the cluster ID
	 * @return the request
	 */
	public static ApiRequest featuredCategoryRequest(String cid) {
		HashMap<String, Object> param = new HashMap<>();
		
		Locale locale = Locale.getDefault();
		// Simplified and traditional Chinese need their own codes; zh_HK shares the traditional
		// one. Other locales, including other zh variants, send only the language code.
		if (locale.toString().equals("zh_CN")) {
			param.put("lang", "zhhans");
		} else if (locale.toString().equals("zh_TW")){
			param.put("lang", "zhhant");
		} else if (locale.toString().equals("zh_HK")){
			param.put("lang", "zhhant");
		} else {
			param.put("lang", locale.getLanguage());
		}
		// A null cid makes URLEncoder throw.
		param.put("cid", URLEncoder.encode(cid));
		param.put("legacy", 0);
		
		param.put("method", "pid_featured_category_json");

		return ApiClient.request(ApiEndpoint.info_cluster_guides).useGet().setParams(param);

	}

    /**
     * Generate the banner URL for a page for the currently active event
     *
     * @param ctx       the context
     * @param cid the cluster to retrieve the banners for
     * @return the banner URL
     */
    public static String bannersUrl( Context ctx, String cid) {
        // The base URL is joined directly to "v1/...", so it must end with "/". The ctx argument
        // is not used.
        return ApiEndpoint.getBaseUrl() + "v1/static/banners_cid_" + URLEncoder.encode(cid) + ".json";
    }
}
