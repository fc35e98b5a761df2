package com.selbero.azimov.api;

import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.StorageUtils;

import java.util.Locale;

/**
 * Used to keep track of all end points of the api. There is a boolean related to each
 * endpoint that indicates if the endpoint needs and auth token. By default this is true
 */
public enum ApiEndpoint {

  /**
   * Favorites API
   */
  favorite_sync("API_url_favorite_sync", "v1/favorite/sync/", true, false, "CONFIG_has_favorite_sync"),
  /**
   * Two-argument entries need an auth token, are not secure and have no enable key.
   */
  add_identity("API_url_live-add-identity", "v1/live/add-identity/"),
  /**
   * Messaging API
   */
  message_email("API_url_message_email", "v1/message/email/"),
  message_sync("API_url_message_sync", "v1/message/sync/"),

  /**
   * Notes API
   */
  note_sync("API_url_note_sync", "v1/note/sync/", true, false, "CONFIG_has_note_sync"),

  /**
   * Polling API
   */
  poll_sync("API_url_poll_sync", "v1/poll/sync/"),

  /**
   * Profiles API
   */
  profile_update("API_url_profile_update", "v1/profile/update/"),
  profile_get_categories("API_url_profile_get-categories", "v1/profile/get-categories/"),

  /**
   * Radar API
   */
  radar_join("API_url_radar_join", "v1/radar/join/"),
  radar_leave("API_url_radar_leave", "v1/radar/leave/"),
  radar_details("API_url_radar_details", "v1/radar/details/"),

  /**
   * Session info API
   */
  session_info("API_url_session_info", "v1/session/info/", false),

  /**
   * PSN
   */
  stream_sync("API_url_stream_sync", "v1/stream/sync/"),

  /**
   * Custom friend sharing API
   */
  friend_share("API_url_friend_share", "v1/friend/share/", true, false, "CONFIG_enable_share_my_schedule"),

  /**
   * Feedback sync
   */
  feedback_sync("API_url_feedback_sync", "v2/feedback/sync/", true, false, "CONFIG_has_feedback_sync"),

  /**
   * Attendee list sync
   */
  attendee_list_get_updates("API_url_attendee_list_get_updates", "v1/attendee-list/get-updates"),

  /**
   * Auth API
   */
  live_authenticate("API_url_live_authenticate", "v1/live/authenticate/", false, false, "CONFIG_has_live_authenticate"),

  logout("API_url_logout", "v1/live/logout/"),

  create_account("API_url_create_account", "v1/live/create-account/", false),

  /**
   * Action/Gamification API
   */
  action_get_sections("API_url_action_get_sections", "v1/action/get-sections/"),

  action_get_rank("API_url_action_get_rank", "v1/action/get-rank/"),

  action_leaderboard("API_url_action_leaderboard", "v1/action/leaderboard/"),

  action_add_actions("API_url_action_add_actions", "v1s/action/add-actions/", true, true, null),

  /**
   * Leads API
   */
  lead_sync("API_lead_sync", "v1/lead/sync/"),
  lead_data("API_lead_data", "v1s/profile/get-private-data/", true, true, null),

  /**
   * Attendee data API
   */
  attendee_data("API_attendee_data", "v1/profile/get-data/"),

  attendee_matches("API_attendee_matches", "v1/profile/matches/attendee/"),

  /**
   * Shares its override key with attendee_matches, so one setting overrides both URLs.
   */
  matches("API_attendee_matches", "v2/profile/matches/"),

  /**
   * Badge activation
   */
  activate_badge("API_url_activate_badge", "v1/custom/examplefest-link-badge-check/"),
  confirm_badge_activation("API_url_confirm_badge_activation", "v1/custom/examplefest-link-badge/"),

  /**
   * Database content updates
   */
  database_content("API_url_db_content", "v1/admin/product/database/get-updates/"),

  /**
   * PSN part2
   */
  psn_messages("API_psn_message", "v2/streams/{:pid:}/messages/", true),
  /**
   * These four entries share one path and differ only in their override key and any postfix set on
   * them.
   */
  psn_messages_next("API_psn_message_next", "v2/streams/{:pid:}/messages/", true),
  psn_message_detail("API_psn_message_detail", "v2/streams/{:pid:}/messages/", true),
  psn_message_like("API_psn_message_like", "v2/streams/{:pid:}/messages/", true),
  info_cluster_guides("API_info_cluster_guides", "v1/admin/info/cluster/guides/", false),
  sessions_with_polls("API_url_sessions_with_polls", "v1/poll/object/"),
  magic_link("API_url_magic_link", "v3/events/{:pid:}/request-magic-link/", false),
  conversational_bot("API_url_conversational_bot", "v4/conversational-bot/schedule/{:pid:}/query", true);
  private static final String URL_DEV_PREFIX_SECURE = "API_url_dev_prefix_secure";
  private static final String URL_PREFIX_SECURE = "API_url_prefix_secure";
  private static final String LIVE_URL_PREFIX_SECURE = "API_live_url_prefix_secure";
  private final boolean needsAuthToken;
  private final boolean secure;
  /**
   * The settings key getUrl reads an override URL from.
   */
  private String overrideKey;
  private String APIEndpoint;
  // path segment appended to some endpoints
  private String mPostFix = "";
  // enables the endpoint
  private String enableKey;

  /**
   * A null enableKey leaves the endpoint always enabled.
   */
  private ApiEndpoint(String overrideKey, String APIEndpoint, boolean needsAuthToken, boolean isSecure, String enableKey) {
    this.overrideKey = overrideKey;
    this.APIEndpoint = APIEndpoint;
    this.needsAuthToken = needsAuthToken;
    this.enableKey = enableKey;
    this.secure = isSecure;
  }

  private ApiEndpoint(String overrideKey, String APIEndpoint) {
    this(overrideKey, APIEndpoint, true);
  }

  private ApiEndpoint(String overrideKey, String APIEndpoint, boolean needsAuthToken) {
    this(overrideKey, APIEndpoint, needsAuthToken, false, null);
  }

  /**
   * Check if this enpoint needs an auth token
   *
   * @return true if an auth token is required
   */
  public boolean needsAuthToken() {
    return needsAuthToken;
  }

  /**
   * Get the url based on the current event id
   *
   * @return the url based on the current event id.
   */
  public String getUrl() {
    return getUrl(StorageUtils.getPid());
  }

  /**
   * @param pid the pid to substitute
   * @return the full url of an api point
   */
  public String getUrl(String pid) {
    // A non-empty override is used whole in place of base plus path, but still gets pid
    // substitution, the postfix and the lang parameter.
    String overriddenStr = Settings.getString(overrideKey);

    String url = "";
    if (TextUtils.isEmpty(overriddenStr)) {
      url = getFullUrl();
    } else {
      url = overriddenStr;
    }
    // Every "{:pid:}" is replaced; a null pid throws. Example: "v2/streams/{:pid:}/messages/" with
    // pid "77" gives "v2/streams/77/messages/".
    url = substitutePid(url, pid) + mPostFix;
    if (!TextUtils.isEmpty(url) && AppSettings.isLangParamEnabled()) {
      // Adds '&' when a '?' is already present, otherwise '?'. Example: ".../sync/" becomes
      // ".../sync/?lang=en".
      url = appendQueryMarker(url);
      url += "lang=" + Locale.getDefault().getLanguage();
    }
    return url;
  }

  private String appendQueryMarker(String url) {
    if (url.contains("?")) {
      url += "&";
    } else {
      url += "?";
    }
    return url;
  }

  private String substitutePid(String url, String pid) {
    return url.replace("{:pid:}", pid);
  }

  /**
   * Appends a path segament to the current end point in query string calls
   *
   * @param postFix the path to append to the url
   */
  public void setUrlPostfix(String postFix) {
    // An empty string throws on charAt and null throws too. Each constant is a single shared
    // instance, so the postfix stays on every later getUrl call until it is set again.
    char lastChar = postFix.charAt(postFix.length() - 1);
    if (lastChar != '/') {
      postFix = postFix + "/";
    }
    mPostFix = postFix;
  }

  /**
   * Check if a particual endpoint is enabled. by default all endpoints are enabled
   *
   * @return true if the endpoint is enabled
   */
  public boolean isEnabled() {
    boolean statusValue = true;
    if (!TextUtils.isEmpty(enableKey)) {
      // The endpoint counts as enabled when the setting is missing.
      statusValue = Settings.getBoolean(enableKey, Boolean.TRUE);
    }
    return statusValue;
  }

  /**
   * @return the full url to the endpoint
   */
  private String getFullUrl() {
    // Paths have no leading slash, so the base must end with '/'.
    return getBaseUrl() + APIEndpoint;
  }

  //region Base url methods

  /**
   * @param ignoredParam Parameter has been deprecated.
   * @return the base url of the api
   */
  @Deprecated
  public static String getBaseUrl(boolean ignoredParam) {
    return getBaseUrl();
  }

  /**
   * @return the base url for a prod or dev event, depending on the settings
   */
  public static String getBaseUrl() {
    // Defaults to production when the setting is absent.
    boolean isProd = Settings.getBoolean("is_live_api", true);
    return isProd ? getProdBaseUrl() : getDevBaseUrl();
  }

  /**
   * @return the base url of the live service
   */
  public static String getBaseLiveUrl() {
    String liveUrl = getBaseUrl().replace("webservice", "live");
    return Settings.getString(LIVE_URL_PREFIX_SECURE, liveUrl);
  }

  /**
   * @return the base url for a dev event
   */
  private static String getDevBaseUrl() {
    // Like the prod base, this value is given a trailing slash here.
    String setting = Settings.getString(URL_DEV_PREFIX_SECURE, "https://staging-webservice.vendor.example/");

    if (!TextUtils.isEmpty(setting) && !setting.endsWith("/")) {
      setting += "/";
    }

    return setting;
  }

  /**
   * @return the base url for a prod event
   */
  private static String getProdBaseUrl() {

    String setting = Settings.getString(URL_PREFIX_SECURE, "https://webservice.vendor.example/");

    if (!TextUtils.isEmpty(setting) && !setting.endsWith("/")) {
      setting += "/";
    }

    return setting;
  }
  //endregion

  /**
   * Determines whether the api endpoint is secure or not
   *
   * @return true if the API endpoint is secure
   */
  public boolean isSecure() {
    return secure;
  }

}
