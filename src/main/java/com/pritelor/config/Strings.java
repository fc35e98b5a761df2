/*
 * Resolves each piece of user-facing text, plus one JSON block, by building a lookup key and
 * handing it to Settings. Every key starts with "SEMANTICS_", except twelve that start with
 * "SEMANITICS_". Most methods also pass a default: an int id from R.string or android.R.string, a
 * literal String, a caller-supplied String, or the String returned by another lookup in this
 * class. Some methods splice caller input into the key, choose the default by comparing an
 * argument, or replace placeholders in the returned text. The class has no fields, so every value
 * is fetched through Settings at the moment of the call.
 */
package com.pritelor.config;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.services.SocialNetwork;

import org.json.JSONObject;

/**
 * Only static methods and no fields, so nothing is cached between calls. Which Settings.getString
 * overload runs is fixed at compile time by the static type of the second argument:
 * getString(String, int) for R.string ids, getString(String, String) for literals or nested
 * lookups, and getString(String) when no default is given.
 */
public class Strings {
    /**
     * The typical shape used throughout: a fixed key plus an R.string id. R.string.categories is
     * also the default for getAllCategoriesHeader, so editing that resource changes the default
     * text of both methods.
     */
    public static String detailEventHeaderCategories() {
        return Settings.getString("SEMANTICS_detail_event_header_categories", R.string.categories);
    }

    /**
     * R.string.all is also the default of multiEventAllHeader; the two keys differ, but they share
     * one resource.
     */
    public static String categoryAllCellText() {
        return Settings.getString("SEMANTICS_category_all_cell_text", R.string.all);
    }

    public static String actionLinksDisabledTitle() {
        return Settings.getString("SEMANTICS_action_links_disabled_title", R.string.action_links_disabled_title);
    }

    public static String actionLinksDisabledMessage() {
        return Settings.getString("SEMANTICS_action_links_disabled_message", R.string.action_links_disabled_message);
    }

    public static String detailVenueActionGetDirections() {
        return Settings.getString("SEMANTICS_detail_venue_action_get_directions", R.string.Directions);
    }

    public static String aroundMeToggle() {
        return Settings.getString("SEMANTICS_around_me_toggle", R.string.around_me_venue_toggle);
    }

    /**
     * The key names a beacon title while the default resource is
     * R.string.around_me_venue_empty_title. Searching the code by either name alone will not find
     * the other, so keep the pairing in mind when renaming.
     */
    public static String beaconInRangeTitle() {
        return Settings.getString("SEMANTICS_beacon_in_range_title", R.string.around_me_venue_empty_title);
    }

    public static String attendeeCategorySelectionMessage() {
        return Settings.getString("SEMANTICS_attendee_category_selection_message", R.string.attendee_profile_select_categories_message);
    }

    /**
     * R.string.login_to_your_account is also the default of myProfileLoginTitle, so a change to
     * that resource affects both keys' defaults.
     */
    public static String loginTitle() {
        return Settings.getString("SEMANTICS_login_title", R.string.login_to_your_account);
    }

    public static String loginHintUsername() {
        return Settings.getString("SEMANTICS_login_hint_username", R.string.attendee_auth_username);
    }

    public static String loginHintPassword() {
        return Settings.getString("SEMANTICS_login_hint_password", R.string.attendee_auth_password);
    }

    /**
     * The default is the literal "Scanner", not a resource id, so it is not drawn from the app's
     * string resources and stays the same whatever the resource configuration.
     */
    public static String loginMethodScanner() {
        return Settings.getString("SEMANTICS_login_method_scanner", "Scanner");
    }

    public static String loginErrorMandatoryUsername() {
        return Settings.getString("SEMANTICS_login_error_mandatory_username", R.string.attendee_signin_mandatory_username);
    }

    public static String loginErrorMandatoryPassword() {
        return Settings.getString("SEMANTICS_login_error_mandatory_password", R.string.attendee_signin_mandatory_password);
    }

    public static String loginDialogFailureDialogMessage() {
        return Settings.getString("SEMANTICS_login_dialog_failure_dialog_message", R.string.login_password_error_message);
    }

    public static String loginErrorGenericMessage() {
        return Settings.getString("SEMANTICS_login_error_generic_message", R.string.login_failed_generic_msg);
    }

    public static String loginInfoInstructions() {
        return Settings.getString("SEMANTICS_login_info_instructions", R.string.empty_view_login_title);
    }

    public static String loginSubtitleInfoInstructions() {
        return Settings.getString("SEMANTICS_login_subtitle_info_instructions", R.string.empty_view_login_subtitle);
    }

    /**
     * The resource id has the same name as the key. They are still separate things: one is the
     * Settings key string, the other a compiled R.string constant.
     */
    public static String attendeeDeepLinkTitle() {
        return Settings.getString("SEMANTICS_attendee_deep_link_title", R.string.SEMANTICS_attendee_deep_link_title);
    }

    public static String attendeeLoginButtonTitle() {
        return Settings.getString("SEMANTICS_attendee_login_button_title", R.string.attendee_list_login);
    }

    public static String noPermissionAttendeeList() {
        return Settings.getString("SEMANTICS_no_permission_attendee_list", R.string.no_permission_attendee_list);
    }

    /**
     * Uses the same default resource as noPermissionAttendeeList but a different key, so the two
     * can be set apart through Settings while sharing the same built-in text.
     */
    public static String attendeesPermissionViewSubtitle() {
        return Settings.getString("SEMANTICS_attendees_permission_view_subtitle", R.string.no_permission_attendee_list);
    }

    public static String attendeeListNoBadge() {
        return Settings.getString("SEMANTICS_attendee_list_no_badge", R.string.attendee_list_no_badge);
    }

    /**
     * Like attendeeDeepLinkTitle, the resource id mirrors the key name.
     */
    public static String optedOutAttendeeName() {
        return Settings.getString("SEMANTICS_opted_out_attendee_name", R.string.SEMANTICS_opted_out_attendee_name);
    }

    public static String loginPromptTitle() {
        return Settings.getString("SEMANTICS_login_prompt_title", R.string.dialog_fav_login_msg);
    }

    public static String loginPromptSubtitle() {
        return Settings.getString("SEMANTICS_login_prompt_subtitle", R.string.dialog_msg_features);
    }

    public static String qrCodeScannerInstructionalTitle() {
        return Settings.getString("SEMANTICS_qr_code_scanner_instructional_title", R.string.qr_code_scanner_instructional_title);
    }

    public static String beaconNotificationTitle() {
        return Settings.getString("SEMANTICS_beacon_notification_title", R.string.beacon_notification_title);
    }

    public static String beaconSessionLiveUserCountFallbackMessage() {
        return Settings.getString("SEMANTICS_beacon_session_live_user_count_fallback_message", R.string.beacon_session_live_user_count_fallback_message);
    }

    public static String detailAttendeeAlertUploadImageAlertTitle() {
        return Settings.getString("SEMANTICS_detail_attendee_alert_upload_image_alert_title", R.string.change_photo_dialog_title);
    }

    /**
     * The caller's type is spliced into the middle of the key. For example, type "venue" gives
     * "SEMANTICS_detail_venue_action_view_facebook", and a null type is concatenated as the text
     * "null". The default resource does not depend on type, so every type shares one default.
     */
    public static String detailActionViewFacebook(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_action_view_facebook", R.string.visit_facebook_page);
    }

    public static String detailActionViewTwitter(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_action_view_twitter", R.string.visit_twitter);
    }

    public static String detailActionViewLinkedin(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_action_view_linkedin", R.string.visit_linkedin);
    }

    /**
     * Follows the same splicing pattern as detailActionViewFacebook. The key differs per type,
     * while R.string.email is the default for all of them.
     */
    public static String detailActionExchangeEmail(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_action_exchange_email", R.string.email);
    }

    public static String detailActionCall(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_action_call", R.string.Call);
    }

    public static String detailActionVisitWebsite(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_action_visit_website", R.string.visit_website);
    }

    public static String detailActionPlayMusic(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_action_play_music", R.string.Listen);
    }

    /**
     * Same type-splicing pattern. Here the default resource,
     * R.string.eventdetail_action_google_play, is shared by all types.
     */
    public static String detailActionGooglePlay(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_action_google_play", R.string.eventdetail_action_google_play);
    }

    public static String detailActionWatchVideo(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_action_watch_video", R.string.Play_Video);
    }

    public static String flickrTitle() {
        return Settings.getString("SEMANTICS_flickr_title", R.string.view_flickr);
    }

    public static String attendeeDirectMessageEmpty() {
        return Settings.getString("SEMANTICS_attendee_direct_message_empty", R.string.attendee_direct_message_empty);
    }

    /**
     * The default is an empty String literal and not a resource, as it is for addLeadLastNameHint
     * below.
     */
    public static String addLeadFirstNameHint() {
        return Settings.getString("SEMANTICS_add_lead_first_name_hint", "");
    }

    public static String addLeadLastNameHint() {
        return Settings.getString("SEMANTICS_add_lead_last_name_hint", "");
    }

    /**
     * No default is passed, so the getString(String) overload runs, and whatever it returns for
     * this key goes straight back to the caller with no further handling here.
     */
    public static String exportEmailSectionsTitle() {
        return Settings.getString("SEMANTICS_export_email_sections_title");
    }

    public static String exportEmailSectionsNotesTitle() {
        return Settings.getString("SEMANTICS_export_email_sections_notes_title");
    }

    public static String detailShareNoteEmailSubject() {
        return Settings.getString("SEMANTICS_detail_share_note_email_subject");
    }

    public static String detailEventShareWebsiteLink() {
        return Settings.getString("SEMANTICS_detail_event_share_website_link");
    }

    /**
     * A plain key-plus-resource lookup. Most of the methods that follow share this form and differ
     * only in key and resource.
     */
    public static String favoritesTbaSection() {
        return Settings.getString("SEMANTICS_favorites_tba_section", R.string.tba_section);
    }

    /**
     * The default is the caller's eventTypeTitle rather than a resource. A null argument still
     * binds to getString(String, String), because overloads are chosen by the parameter's declared
     * type, String.
     */
    public static String eventCategoryAllCellText(String eventTypeTitle) {
        return Settings.getString("SEMANTICS_event_category_all_cell_text", eventTypeTitle);
    }

    public static String facebookPermissionPublicProfileDenied() {
        return Settings.getString("SEMANTICS_facebook_permission_public_profile_denied", R.string.facebook_permission_public_profile_denied);
    }

    public static String facebookPermissionUserFriendsDenied() {
        return Settings.getString("SEMANTICS_facebook_permission_user_friends_denied", R.string.facebook_permission_user_friends_denied);
    }

    public static String shareMySchedInviteBody() {
        return Settings.getString("SEMANTICS_share_my_sched_invite_body", R.string.share_my_sched_invite_body);
    }

    public static String shareMySchedInviteSubject() {
        return Settings.getString("SEMANTICS_share_my_sched_invite_subject", R.string.share_my_sched_invite_subject);
    }

    public static String titleListFavoritesAttendee() {
        return Settings.getString("SEMANTICS_title_list_favorites_attendee", R.string.title_list_favorites_attendee);
    }

    /**
     * Java evaluates arguments before the call, so noFavoritesTitle, and its own Settings lookup,
     * runs on every call here. Its result then becomes this key's String default, making a
     * two-level chain.
     */
    public static String favoritesEmptyTitle() {
        return Settings.getString("SEMANTICS_favorites_empty_title", noFavoritesTitle());
    }

    /**
     * Same two-level chain as favoritesEmptyTitle. noFavoritesSubtitle is always evaluated first,
     * and its result is passed as the String default.
     */
    public static String favoritesEmptySubtitle() {
        return Settings.getString("SEMANTICS_favorites_empty_subtitle", noFavoritesSubtitle());
    }

    @Deprecated
    public static String noFavoritesTitle() {
        return Settings.getString("SEMANTICS_no_favorites_title", R.string.no_favorites_title);
    }

    /**
     * Deprecated but still the default source for favoritesEmptySubtitle, so the same dependency
     * applies.
     */
    @Deprecated
    public static String noFavoritesSubtitle() {
        return Settings.getString("SEMANTICS_no_favorites_subtitle", R.string.no_favorites_subtitle);
    }

    public static String favoritesLoginTitle() {
        return Settings.getString("SEMANTICS_favorites_login_title", R.string.favorites_login_title);
    }

    public static String favoritesLoginSubtitle() {
        return Settings.getString("SEMANTICS_favorites_login_subtitle", R.string.favorites_login_subtitle);
    }

    /**
     * No default, like the other single-argument lookups. The trailing "_M" is part of the key
     * exactly as written.
     */
    public static String searchVenueHeaderM() {
        return Settings.getString("SEMANTICS_search_venue_header_M");
    }

    /**
     * Type-splicing pattern again. With type "event" the key becomes
     * "SEMANTICS_detail_event_favorite_add"; detailFavoriteAdded differs only in its suffix and
     * resource.
     */
    public static String detailFavoriteAdd(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_favorite_add", R.string.add_to_my_favorites);
    }

    public static String detailFavoriteAdded(String type) {
        return Settings.getString("SEMANTICS_detail_"+type+"_favorite_added", R.string.added_to_my_favorites);
    }

    public static String feedbacksTabPending() {
        return Settings.getString("SEMANTICS_feedbacks_tab_pending", R.string.feedbacks_tab_pending);
    }

    public static String feedbacksTabCompleted() {
        return Settings.getString("SEMANTICS_feedbacks_tab_completed", R.string.feedbacks_tab_completed);
    }

    public static String titleListFeedback() {
        return Settings.getString("SEMANTICS_title_list_feedback", R.string.title_list_feedback);
    }

    public static String feedbackRequiredLegend() {
        return Settings.getString("SEMANTICS_feedback_required_legend", R.string.feedback_required_legend);
    }

    public static String feedbackSubmitSuccessBody() {
        return Settings.getString("SEMANTICS_feedback_submit_success_body", R.string.feedback_submit_successful);
    }

    public static String feedbackRequiredAlertMessage() {
        return Settings.getString("SEMANTICS_feedback_required_alert_message", R.string.feedback_answer_missing);
    }

    public static String feedbackFavsSyncErrorMessage() {
        return Settings.getString("SEMANTICS_feedback_favs_sync_error_message", R.string.feedback_submit_failed);
    }

    /**
     * R.string.no and R.string.yes are the defaults for the two button texts. Other keys elsewhere
     * may reuse them, so change these generic resources with care.
     */
    public static String feedbackCellNoButton() {
        return Settings.getString("SEMANTICS_feedback_cell_no_button", R.string.no);
    }

    public static String feedbackCellYesButton() {
        return Settings.getString("SEMANTICS_feedback_cell_yes_button", R.string.yes);
    }

    public static String detailsFriendScheduleEmptyMessage() {
        return Settings.getString("SEMANTICS_details_friend_schedule_empty_message", R.string.SEMANTICS_details_friend_schedule_empty_message);
    }

    public static String actionsScanMethodPromptManualHint() {
        return Settings.getString("SEMANTICS_actions_scan_method_prompt_manual_hint", R.string.game_add_manual_hint);
    }

    public static String actionsScanMethodPromptManualMessage() {
        return Settings.getString("SEMANTICS_actions_scan_method_prompt_manual_message", R.string.game_add_manual_title);
    }

    public static String gameActionScannerOfflineAlertMessage() {
        return Settings.getString("SEMANTICS_game_action_scanner_offline_alert_message", R.string.game_add_offline);
    }

    /**
     * The empty String literal is the default here, as with the lead name hints.
     */
    public static String gameRewardGeneralShareMsg() {
        return Settings.getString("SEMANTICS_game_reward_general_share_msg", "");
    }

    public static String actionsGameHeaderScoreHeading() {
        return Settings.getString("SEMANTICS_actions_game_header_score_heading", R.string.game_header_stats_my_points);
    }

    /**
     * The only method returning a JSONObject and the only caller of Settings.getJSONObject. It
     * passes no default.
     */
    public static JSONObject gameIntroInstructions() {
        return Settings.getJSONObject("SEMANTICS_game_intro_instructions");
    }

    public static String actionsRules() {
        return Settings.getString("SEMANTICS_actions_rules");
    }

    public static String editProfileDialogTitle() {
        return Settings.getString("SEMANTICS_edit_profile_dialog_title", R.string.edit_profile_dialog_title);
    }

    public static String editButton() {
        return Settings.getString("SEMANTICS_edit_button", R.string.edit);
    }

    /**
     * Like eventCategoryAllCellText, the default is the caller-supplied categoryTitle, passed
     * through the String overload.
     */
    public static String indexCategoryAllCellText(String categoryTitle) {
        return Settings.getString("SEMANTICS_index_category_all_cell_text", categoryTitle);
    }

    /**
     * Both this method and favoriteDegreeTier use English literals ("Sponsors", "Tier") as
     * defaults instead of resources.
     */
    public static String detailEventTypeHeaderSponsor() {
        return Settings.getString("SEMANTICS_detail_event_type_header_sponsor", "Sponsors");
    }

    public static String favoriteDegreeTier() {
        return Settings.getString("SEMANTICS_favorite_degree_tier", "Tier");
    }

    /**
     * The key is "SEMANTICS_button_intro_next" with no default. introButtonNext below uses the
     * different key "SEMANTICS_intro_button_next", whose default is R.string.no_thanks. The two
     * are independent lookups despite the similar names.
     */
    public static String buttonIntroNext() {
        return Settings.getString("SEMANTICS_button_intro_next");
    }

    /**
     * Separate key from buttonIntroNext, with the words in the other order. Its default resource
     * is R.string.no_thanks.
     */
    public static String introButtonNext() {
        return Settings.getString("SEMANTICS_intro_button_next", R.string.no_thanks);
    }

    /**
     * The default is the literal file name "leads.csv", not a resource.
     */
    public static String leadsExportFileTitle() {
        return Settings.getString("SEMANTICS_leads_export_file_title", "leads.csv");
    }

    public static String leadsExportEmailSubject() {
        return Settings.getString("SEMANTICS_leads_export_email_subject", R.string.lead_gen_export_email_subject);
    }

    public static String leadsExportEmailBody() {
        return Settings.getString("SEMANTICS_leads_export_email_body", R.string.lead_gen_export_email_body);
    }

    public static String leadsExportChooserTitle() {
        return Settings.getString("SEMANTICS_leads_export_chooser_title", R.string.lead_gen_export_email_chooser_title);
    }

    public static String leadsSyncButtonTitle() {
        return Settings.getString("SEMANTICS_leads_sync_button_title", R.string.sync);
    }

    public static String leadsExportButtonTitle() {
        return Settings.getString("SEMANTICS_leads_export_button_title", R.string.lead_gen_export_all);
    }

    public static String leadGenAdditional() {
        return Settings.getString("SEMANTICS_lead_gen_additional", R.string.lead_notes_additional);
    }

    /**
     * These three key-plus-resource lookups pair each key with a different list-login resource:
     * polls, radar and messages.
     */
    public static String sessionLivePollsLoginTitle() {
        return Settings.getString("SEMANTICS_session_live_polls_login_title", R.string.list_polls_login);
    }

    public static String sessionLiveRadarLoginTitle() {
        return Settings.getString("SEMANTICS_session_live_radar_login_title", R.string.login_radar_list);
    }

    public static String sessionLiveStreamLoginTitle() {
        return Settings.getString("SEMANTICS_session_live_stream_login_title", R.string.list_messages_login);
    }

    public static String locationUnavailableCheckConnection() {
        return Settings.getString("SEMANTICS_location_unavailable_check_connection", R.string.location_unavailable_check_connection);
    }

    public static String mapsFloorplansList() {
        return Settings.getString("SEMANTICS_maps_floorplans_list", R.string.maps);
    }

    public static String mapOverlayUnavailableToast() {
        return Settings.getString("SEMANTICS_map_overlay_unavailable_toast", R.string.map_overlay_unavailable_toast);
    }

    public static String emptyViewNoResultsTitle() {
        return Settings.getString("SEMANTICS_empty_view_no_results_title", R.string.empty_view_no_results_title);
    }

    public static String multiEventFeaturedHeader() {
        return Settings.getString("SEMANTICS_multi_event_featured_header", R.string.multievent_catalog_header_featured);
    }

    /**
     * Shares R.string.all with categoryAllCellText.
     */
    public static String multiEventAllHeader() {
        return Settings.getString("SEMANTICS_multi_event_all_header", R.string.all);
    }

    /**
     * Shares R.string.login_to_your_account with loginTitle, under a different key.
     */
    public static String myProfileLoginTitle() {
        return Settings.getString("SEMANTICS_my_profile_login_title", R.string.login_to_your_account);
    }

    public static String myProfileLoginSubtitle() {
        return Settings.getString("SEMANTICS_my_profile_login_subtitle", R.string.login_to_your_account_subtitle);
    }

    public static String myProfileLoggedInTitle() {
        return Settings.getString("SEMANTICS_my_profile_logged_in_title", R.string.attendee_my_profile);
    }

    public static String myProfileViewWebprofile() {
        return Settings.getString("SEMANTICS_my_profile_view_webprofile", R.string.attendee_my_profile_view_profile);
    }

    public static String mapDownloadText() {
        return Settings.getString("SEMANTICS_map_download_text", R.string.map_overlay_downloading);
    }

    /**
     * mapregionButtonNameMultipleMaps runs first on every call, and its result, from a lookup with
     * no default, becomes the String default for this key. Renaming or changing that method
     * changes this one's default.
     */
    public static String mapRegionSelectButtonTitle() {
        return Settings.getString("SEMANTICS_map_region_select_button_title", mapregionButtonNameMultipleMaps());
    }

    /**
     * Single-argument lookup that also serves as the default source for
     * mapRegionSelectButtonTitle.
     */
    public static String mapregionButtonNameMultipleMaps() {
        return Settings.getString("SEMANTICS_mapregion_button_name_multiple_maps");
    }

    public static String mapInstallText() {
        return Settings.getString("SEMANTICS_map_install_text", R.string.map_overlay_initialising);
    }

    /**
     * The default is the literal "List". actionbarVenueMapText further down uses the literal "Map"
     * in the same way.
     */
    public static String actionbarVenueListText() {
        return Settings.getString("SEMANTICS_actionbar_venue_list_text", "List");
    }

    public static String radarSocialTitle() {
        return Settings.getString("SEMANTICS_radar_social_title", R.string.SEMANTICS_radar_social_title);
    }

    /**
     * Empty String default. The String overload is selected because the literal's type is String.
     */
    public static String attendeeListAttendeesTitle() {
        return Settings.getString("SEMANTICS_attendee_list_attendees_title", "");
    }

    public static String radarFavoritesTitle() {
        return Settings.getString("SEMANTICS_radar_favorites_title", R.string.my_connections);
    }

    public static String radarSpeakersTitle() {
        return Settings.getString("SEMANTICS_radar_speakers_title", R.string.speakers);
    }

    public static String rateThisApp() {
        return Settings.getString("SEMANTICS_rate_this_app", R.string.rate_this_app_question);
    }

    public static String favoriteAlertMessage() {
        return Settings.getString("SEMANTICS_favorite_alert_message", R.string.warning_favorite_alert_message);
    }

    public static String favoriteAlertTitle() {
        return Settings.getString("SEMANTICS_favorite_alert_title", R.string.warning);
    }

    /**
     * The default is a full English sentence given as a literal, so no string resource supplies
     * it.
     */
    public static String registrationRestrictionMessage() {
        return Settings.getString("SEMANTICS_registration_restriction_message", "Please register for this session via the website.");
    }

    public static String registrationCutoffTimeStartAlertMessage() {
        return Settings.getString("SEMANTICS_registration_cutoff_time_start_alert_message", R.string.registration_cutoff);
    }

    public static String registrationUnauthorizedMessage() {
        return Settings.getString("SEMANTICS_registration_unauthorized_message", R.string.registration_unauthorized);
    }

    public static String registrationConflictAlertTitle() {
        return Settings.getString("SEMANTICS_registration_conflict_alert_title", R.string.registration_conflict_title);
    }

    public static String dialogWriteCalendarRequest() {
        return Settings.getString("SEMANTICS_dialog_write_calendar_request", R.string.dialog_write_calendar_request);
    }

    public static String dialogReadCalendarRequest() {
        return Settings.getString("SEMANTICS_dialog_read_calendar_request", R.string.dialog_read_calendar_request);
    }

    public static String detailEventReminderEdit() {
        return Settings.getString("SEMANTICS_detail_event_reminder_edit", R.string.edit_reminder);
    }

    public static String detailEventReminderAdd() {
        return Settings.getString("SEMANTICS_detail_event_reminder_add", R.string.add_reminder);
    }

    public static String myProfileRolesTileTitle() {
        return Settings.getString("SEMANTICS_my_profile_roles_tile_title", R.string.my_profile_roles_tile_title);
    }

    /**
     * The three degree labels map low, medium and high onto resources ending in _1, _3 and _5.
     * Those three points of the rating scale are the only ones named in this class.
     */
    public static String feedbackDegreeLabelLow() {
        return Settings.getString("SEMANTICS_feedback_degree_label_low", R.string.feedback_rating_scale_1);
    }

    public static String feedbackDegreeLabelMedium() {
        return Settings.getString("SEMANTICS_feedback_degree_label_medium", R.string.feedback_rating_scale_3);
    }

    public static String feedbackDegreeLabelHigh() {
        return Settings.getString("SEMANTICS_feedback_degree_label_high", R.string.feedback_rating_scale_5);
    }

    public static String filterScreenFilter() {
        return Settings.getString("SEMANTICS_filter_screen_filter", R.string.filters);
    }

    public static String filterScreenCategories() {
        return Settings.getString("SEMANTICS_filter_screen_categories", R.string.filters_categories);
    }

    /**
     * Empty String default, as for searchIndexHeaderM. searchVenueHeaderM, by contrast, passes no
     * default at all.
     */
    public static String searchEventHeaderM() {
        return Settings.getString("SEMANTICS_search_event_header_M", "");
    }

    public static String searchIndexHeaderM() {
        return Settings.getString("SEMANTICS_search_index_header_M", "");
    }

    public static String searchPlaceholder() {
        return Settings.getString("SEMANTICS_search_placeholder", R.string.search_hint);
    }

    /**
     * Single-argument lookup with no default.
     */
    public static String attendeeSearchHeader() {
        return Settings.getString("SEMANTICS_attendee_search_header");
    }

    public static String sessionLiveStreamPermission() {
        return Settings.getString("SEMANTICS_session_live_stream_permission", R.string.session_live_stream_permission);
    }

    public static String sessionLiveStreamNotOpenedYetTitle() {
        return Settings.getString("SEMANTICS_session_live_stream_not_opened_yet_title", R.string.session_live_stream_not_opened_yet_title);
    }

    public static String sessionLiveStreamComposerPost() {
        return Settings.getString("SEMANTICS_session_live_stream_composer_post", R.string.session_live_stream_composer_post);
    }

    public static String settingsAttendeeSectionTitle() {
        return Settings.getString("SEMANTICS_settings_attendee_section_title", R.string.settings_attendee_section_title);
    }

    public static String settingsAttendeeSectionSubtitle() {
        return Settings.getString("SEMANTICS_settings_attendee_section_subtitle", R.string.settings_attendee_section_subtitle);
    }

    public static String settingsNotificationSectionTitle() {
        return Settings.getString("SEMANTICS_settings_notification_section_title", R.string.settings_notification_section_title);
    }

    public static String settingsNotificationSectionSubtitle() {
        return Settings.getString("SEMANTICS_settings_notification_section_subtitle", R.string.settings_notification_section_subtitle);
    }

    public static String settingsAnalyticsSectionTitle() {
        return Settings.getString("SEMANTICS_settings_analytics_section_title", R.string.settings_analytics_section_title);
    }

    /**
     * From here the settings keys follow an opt-in, opt-in subtitle and opt-out pattern. Each key
     * is paired with a resource of matching name.
     */
    public static String settingsAttendeeOptin() {
        return Settings.getString("SEMANTICS_settings_attendee_optin", R.string.settings_attendee_list_opt_in);
    }

    public static String settingsAttendeeOptinSubtitle() {
        return Settings.getString("SEMANTICS_settings_attendee_optin_subtitle", R.string.settings_attendee_list_opt_in_subtitle);
    }

    public static String settingsAttendeeOptout() {
        return Settings.getString("SEMANTICS_settings_attendee_optout", R.string.settings_attendee_list_opt_out);
    }

    public static String settingsDirectMessageOptin() {
        return Settings.getString("SEMANTICS_settings_direct_message_optin", R.string.settings_direct_message_opt_in);
    }

    public static String settingsDirectMessageOptinSubtitle() {
        return Settings.getString("SEMANTICS_settings_direct_message_optin_subtitle", R.string.settings_direct_message_opt_in_subtitle);
    }

    public static String settingsDirectMessageOptout() {
        return Settings.getString("SEMANTICS_settings_direct_message_optout", R.string.settings_direct_message_opt_out);
    }

    public static String settingsEmailOptin() {
        return Settings.getString("SEMANTICS_settings_email_optin", R.string.settings_email_opt_in);
    }

    public static String settingsEmailOptinSubtitle() {
        return Settings.getString("SEMANTICS_settings_email_optin_subtitle", R.string.settings_email_opt_in_subtitle);
    }

    public static String settingsEmailOptout() {
        return Settings.getString("SEMANTICS_settings_email_optout", R.string.settings_email_opt_out);
    }

    public static String settingsPushOptin() {
        return Settings.getString("SEMANTICS_settings_push_optin", R.string.settings_push_opt_in);
    }

    public static String settingsPushOptinSubtitle() {
        return Settings.getString("SEMANTICS_settings_push_optin_subtitle", R.string.settings_push_opt_in_subtitle);
    }

    public static String settingsAnalyticsOptinTitle() {
        return Settings.getString("SEMANTICS_settings_analytics_optin_title", R.string.settings_analytics_optin_title);
    }

    public static String settingsAnalyticsUserTrackingOptinTitle() {
        return Settings.getString("SEMANTICS_settings_analytics_user_tracking_optin_title", R.string.settings_analytics_user_tracking_optin_title);
    }

    public static String settingsPushLocation() {
        return Settings.getString("SEMANTICS_settings_push_location", R.string.settings_push_location);
    }

    public static String settingsPushLocationSubtitle() {
        return Settings.getString("SEMANTICS_settings_push_location_subtitle", R.string.settings_push_location_subtitle);
    }

    public static String settingsBeacons() {
        return Settings.getString("SEMANTICS_settings_beacons", R.string.settings_beacons);
    }

    public static String settingsBeaconsSubtitle() {
        return Settings.getString("SEMANTICS_settings_beacons_subtitle", R.string.settings_beacons_subtitle);
    }

    /**
     * The inner getString runs first on every call. It looks up
     * "SEMANTICS_share_my_schedule_intro_title", with the LinkedIn title resource as its default
     * when socialNetwork equals SocialNetwork.LINKEDIN.toString(), and the Facebook title resource
     * for any other value. Its String result is the default for the outer key,
     * "SEMANTICS_share_my_schedule_intro_connect_text_" plus socialNetwork. A null socialNetwork
     * throws NullPointerException at equals.
     */
    public static String shareMyScheduleIntroConnectText(String socialNetwork) {
        return Settings.getString("SEMANTICS_share_my_schedule_intro_connect_text_"+socialNetwork, Settings.getString("SEMANTICS_share_my_schedule_intro_title", (socialNetwork.equals(SocialNetwork.LINKEDIN.toString())) ? R.string.share_my_sched_activate_title_linkedin : R.string.share_my_sched_activate_title_facebook));
    }

    /**
     * Same two-level shape as shareMyScheduleIntroConnectText. The inner key is
     * "SEMANTICS_share_my_schedule_intro_desc", with a LinkedIn or Facebook subtitle resource as
     * default. Any value other than SocialNetwork.LINKEDIN.toString(), including unknown names,
     * selects the Facebook resource.
     */
    public static String shareMyScheduleIntroSeeWhosHereText(String socialNetwork) {
        return Settings.getString("SEMANTICS_share_my_schedule_intro_see_whos_here_text_" + socialNetwork, Settings.getString("SEMANTICS_share_my_schedule_intro_desc", (socialNetwork.equals(SocialNetwork.LINKEDIN.toString())) ? R.string.share_my_sched_activate_subtitle_linkedin : R.string.share_my_sched_activate_subtitle_facebook));
    }

    /**
     * A single lookup. The key ends with socialNetwork, and the default resource is chosen by the
     * same LinkedIn comparison, so a null argument also fails at equals.
     */
    public static String shareMyScheduleConnectButtonTitle(String socialNetwork) {
        return Settings.getString("SEMANTICS_share_my_schedule_connect_button_title_"+socialNetwork, (socialNetwork.equals(SocialNetwork.LINKEDIN.toString())) ? R.string.share_my_sched_linkedin : R.string.share_my_sched_facebook);
    }

    public static String shareMyScheduleActivatedTitle() {
        return Settings.getString("SEMANTICS_share_my_schedule_activated_title");
    }

    /**
     * The caller chooses the default resource id. The key itself is fixed.
     */
    public static String shareMyScheduleActivatedPost(int defaultId) {
        return Settings.getString("SEMANTICS_share_my_schedule_activated_post", defaultId);
    }

    /**
     * Generic form of the fixed methods. For example, stringOrResource("login_title",
     * R.string.login_to_your_account) builds the same key and default as loginTitle. It always
     * prepends "SEMANTICS_", so it cannot build any of the "SEMANITICS_" keys used further down.
     */
    public static String stringOrResource(String semantic, int defaultId) {
        return Settings.getString("SEMANTICS_"+semantic, defaultId);
    }

    /**
     * Like stringOrResource, but with a String default, which may be null or a result from another
     * lookup. It adds the same "SEMANTICS_" prefix.
     */
    public static String stringOrDefault(String semantic, String defaultString) {
        return Settings.getString("SEMANTICS_"+semantic, defaultString);
    }

    public static String dialogWriteExternalStorageRequest() {
        return Settings.getString("SEMANTICS_dialog_write_external_storage_request", R.string.dialog_write_external_storage_request);
    }

    /**
     * No default, unlike livexpSharePostcard just below, whose default is the literal "My Photo
     * Frame".
     */
    public static String livexpSharePostcardFacebook() {
        return Settings.getString("SEMANTICS_livexp_share_postcard_facebook");
    }

    public static String livexpSharePostcard() {
        return Settings.getString("SEMANTICS_livexp_share_postcard", "My Photo Frame");
    }

    /**
     * Builds "SEMANTICS_detail_" + tablePrefix + "_" + lowercased title + "_title". For example,
     * ("venue", "Map") gives "SEMANTICS_detail_venue_map_title". toLowerCase() follows the default
     * locale. A null title throws NullPointerException, while a null tablePrefix becomes the text
     * "null". No default is passed.
     */
    public static String detailTitle(String tablePrefix, String title) {
        return Settings.getString("SEMANTICS_detail_"+tablePrefix+"_"+title.toLowerCase()+"_title");
    }

    /**
     * Equivalent to detailTitle("event", title). It builds the identical key string.
     */
    public static String eventTitle(String title) {
        return Settings.getString("SEMANTICS_detail_event_"+title.toLowerCase()+"_title");
    }

    /**
     * Same construction as detailTitle, with the suffix "_subtitle". For example, ("venue", "Map")
     * gives "SEMANTICS_detail_venue_map_subtitle".
     */
    public static String detailSubtitle(String tablePrefix, String title) {
        return Settings.getString("SEMANTICS_detail_"+tablePrefix+"_"+title.toLowerCase()+"_subtitle");
    }

    /**
     * Equivalent to detailSubtitle("event", title).
     */
    public static String eventSubtitle(String title) {
        return Settings.getString("SEMANTICS_detail_event_"+title.toLowerCase()+"_subtitle");
    }

    public static String sectionEditTags() {
        return Settings.getString("SEMANTICS_section_edit_tags", R.string.section_edit_tags);
    }

    /**
     * The stream name defaults here pair keys with session_live_stream resources. getAdminName
     * further down completes the set with the admin name.
     */
    public static String streamAnonymousName() {
        return Settings.getString("SEMANTICS_stream_anonymous_name", R.string.session_live_stream_anonymous);
    }

    public static String streamModeratorName() {
        return Settings.getString("SEMANTICS_stream_moderator_name", R.string.session_live_stream_message_moderator);
    }

    public static String syncFavoritableAlertMessage() {
        return Settings.getString("SEMANTICS_sync_favoritable_alert_message", R.string.error_favorite_unfavoritable);
    }

    public static String loginDialogSupportText() {
        return Settings.getString("SEMANTICS_login_dialog_support_text", R.string.sync_email_support);
    }

    public static String loginDialogForgotPasswordText() {
        return Settings.getString("SEMANTICS_login_dialog_forgot_password_text", R.string.sync_forgot_password);
    }

    public static String loginDialogSignUpText() {
        return Settings.getString("SEMANTICS_login_dialog_sign_up_text", R.string.sync_new_user_sign_up);
    }

    public static String loginDialogAccountHelpText() {
        return Settings.getString("SEMANTICS_login_dialog_account_help_text", R.string.sync_account_help);
    }

    public static String venueNameFallback() {
        return Settings.getString("SEMANTICS_venue_name_fallback", R.string.VenueTBA);
    }

    public static String actionbarVenueMapText() {
        return Settings.getString("SEMANTICS_actionbar_venue_map_text", "Map");
    }

    /**
     * The default is a literal English sentence, like registrationRestrictionMessage.
     */
    public static String votingAlreadyVoted() {
        return Settings.getString("SEMANTICS_voting_already_voted", "You already voted in this category, please unselect your vote before.");
    }

    /**
     * This key and the eleven lookups after it begin with "SEMANITICS_", not "SEMANTICS_". The
     * lookup key must keep exactly this spelling, and the generic stringOrResource and
     * stringOrDefault helpers cannot produce it.
     */
    public static String sectionAddTagDescription() {
        return Settings.getString("SEMANITICS_section_add_tag_description", R.string.section_add_tag_description);
    }

    public static String sectionAddTagButton() {
        return Settings.getString("SEMANITICS_section_add_tag_button", R.string.section_add_tag_button);
    }

    public static String upgradeApp() {
        return Settings.getString("SEMANITICS_upgrade_app", R.string.error_upgrade_app);
    }

    /**
     * The R.string ids for the close-app and network-download texts also carry the "SEMANITICS_"
     * spelling in their names, so renaming one side does not rename the other.
     */
    public static String closeAppMessage() {
        return Settings.getString("SEMANITICS_close_app_message", R.string.SEMANITICS_close_app_message);
    }

    public static String closeAppPositive() {
        return Settings.getString("SEMANITICS_close_app_positive", R.string.SEMANITICS_close_app_positive);
    }

    public static String closeAppNegative() {
        return Settings.getString("SEMANITICS_close_app_negative", R.string.SEMANITICS_close_app_negative);
    }

    public static String dialogNetworkDownloadPositive() {
        return Settings.getString("SEMANITICS_dialog_network_download_positive", R.string.SEMANITICS_dialog_network_download_positive);
    }

    public static String dialogNetworkDownloadTitle() {
        return Settings.getString("SEMANITICS_dialog_network_download_title", R.string.SEMANITICS_dialog_network_download_title);
    }

    public static String dialogNetworkDownloadNegative() {
        return Settings.getString("SEMANITICS_dialog_network_download_negative", R.string.SEMANITICS_dialog_network_download_negative);
    }

    public static String dialogNetworkDownloadMessage() {
        return Settings.getString("SEMANITICS_dialog_network_download_message", R.string.SEMANITICS_dialog_network_download_message);
    }

    /**
     * The last two "SEMANITICS_" lookups. createAccountNumberShortMessage below returns to the
     * "SEMANTICS_" prefix.
     */
    public static String snackbarNetworkDownloadButton() {
        return Settings.getString("SEMANITICS_snackbar_network_download_button", R.string.SEMANITICS_snackbar_network_download_button);
    }

    public static String snackbarNetworkDownloadMessage() {
        return Settings.getString("SEMANITICS_snackbar_network_download_message", R.string.SEMANITICS_snackbar_network_download_message);
    }

    /**
     * Every occurrence of "{:minLength:}" in the looked-up text is replaced with the decimal
     * length. For example, "At least {:minLength:} digits" with length 6 becomes "At least 6
     * digits", and a negative length appears with its minus sign. Text without the placeholder
     * comes back unchanged.
     */
    public static String createAccountNumberShortMessage(int length) {
        return Settings.getString("SEMANTICS_create_account_number_short_message", R.string.create_account_number_short_message).replace("{:minLength:}", Integer.toString(length));
    }

    /**
     * Same placeholder substitution as createAccountNumberShortMessage, applied to a different key
     * and resource.
     */
    public static String createAccountTextShortMessage(int length) {
        return Settings.getString("SEMANTICS_create_account_text_short_message", R.string.create_account_text_short_message).replace("{:minLength:}", Integer.toString(length));
    }

    /**
     * Same "{:minLength:}" substitution, here for the password key.
     */
    public static String createAccountPasswordShortMessage(int length) {
        return Settings.getString("SEMANTICS_create_account_password_short_message", R.string.create_account_password_short_message).replace("{:minLength:}", Integer.toString(length));
    }

    public static String createAccountPasswordsMismatchMessage() {
        return Settings.getString("SEMANTICS_create_account_passwords_mismatch_message", R.string.create_account_passwords_mismatch_message);
    }

    /**
     * Null names become "" because String.replace throws NullPointerException on a null
     * replacement. For example, "Email" and "Confirm Email" turn "{:fieldTitle:} must match
     * {:matchingFieldTitle:}" into "Email must match Confirm Email". The replacements run in
     * order, so if primaryField contains "{:matchingFieldTitle:}", the second replace also
     * replaces that text.
     */
    public static String createAccountConfirmFieldsMismatchMessage(String primaryField, String confirmField) {
        primaryField = (primaryField == null) ? "" : primaryField;
        confirmField = (confirmField == null) ? "" : confirmField;

        return Settings.getString("SEMANTICS_create_account_confirm_fields_mismatch_message", R.string.create_account_field_mismatch_message).replace("{:fieldTitle:}", primaryField)
                .replace("{:matchingFieldTitle:}", confirmField);
    }

    /**
     * Same "{:minLength:}" substitution as the other short-message methods.
     */
    public static String createAccountEmailShortMessage(int length) {
        return Settings.getString("SEMANTICS_create_account_email_short_message", R.string.create_account_email_short_message).replace("{:minLength:}", Integer.toString(length));
    }

    public static String createAccountEmailInvalidFormatMessage() {
        return Settings.getString("SEMANTICS_create_account_email_invalid_format_message", R.string.create_account_email_invalid_format_message);
    }

    public static String createAccountSubmitButtonTitle() {
        return Settings.getString("SEMANTICS_create_account_submit_button_title", R.string.create_account_btn);
    }

    public static String createAccountFieldConfirmPasswordDefaultHintText() {
        return Settings.getString("SEMANTICS_create_account_field_confirm_password_default_hint_text", R.string.create_account_field_confirm_password_default_hint_text);
    }

    public static String createAccountNumberInvalidMessage() {
        return Settings.getString("SEMANTICS_create_account_number_invalid_message", R.string.create_account_number_invalid_message);
    }

    public static String accountHelpActionPasswordlessLoginButton() {
        return Settings.getString("SEMANTICS_account_help_action_passwordless_login_button", R.string.account_help_action_passwordless_login_button);
    }

    public static String accountHelpActionPasswordlessLoginSent() {
        return Settings.getString("SEMANTICS_account_help_action_passwordless_login_sent", R.string.account_help_action_passwordless_login_sent);
    }

    public static String actionNoPermissionMessage() {
        return Settings.getString("SEMANTICS_action_no_permission_message", R.string.action_no_permission_message);
    }

    /**
     * From here most conflict and accreditation keys use resources named like the key, except
     * where a method pairs a key with a differently named resource.
     */
    public static String favoriteConflictAlertMessageUnfavorite() {
        return Settings.getString("SEMANTICS_favorite_conflict_alert_message_unfavorite", R.string.SEMANTICS_favorite_conflict_alert_message_unfavorite);
    }

    public static String favoriteConflictAlertMessageFavorite() {
        return Settings.getString("SEMANTICS_favorite_conflict_alert_message_favorite", R.string.SEMANTICS_favorite_conflict_alert_message_favorite);
    }

    public static String registrationConflictAlertMessageUnregister() {
        return Settings.getString("SEMANTICS_registration_conflict_alert_message_unregister", R.string.SEMANTICS_registration_conflict_alert_message_unregister);
    }

    public static String registrationConflictAlertMessageRegister() {
        return Settings.getString("SEMANTICS_registration_conflict_alert_message_register", R.string.SEMANTICS_registration_conflict_alert_message_register);
    }

    /**
     * The key mentions "registration_in_progress" but the default is
     * R.string.SEMANTICS_registration_pending_message, so the key and resource names do not match.
     */
    public static String registrationConflictRegistrationInProgressAlertMessage() {
        return Settings.getString("SEMANTICS_registration_conflict_registration_in_progress_alert_message", R.string.SEMANTICS_registration_pending_message);
    }

    public static String registrationConflictMultipleAlertTitle() {
        return Settings.getString("SEMANTICS_registration_conflict_multiple_alert_title", R.string.SEMANTICS_registration_conflict_multiple_alert_title);
    }

    public static String registrationConflictMultipleAlertMessage() {
        return Settings.getString("SEMANTICS_registration_conflict_multiple_alert_message", R.string.SEMANTICS_registration_conflict_multiple_alert_message);
    }

    public static String registrationConflictRemovalError() {
        return Settings.getString("SEMANTICS_registration_conflict_removal_error", R.string.SEMANTICS_registration_conflict_removal_error);
    }

    /**
     * The default is the platform's android.R.string.cancel, not an app resource, so its text
     * comes from the system. The multiple-alert negative button below does the same.
     */
    public static String registrationConflictNegativeButtonTitle() {
        return Settings.getString("SEMANTICS_registration_conflict_negative_button_title", android.R.string.cancel);
    }

    /**
     * R.string.proceed is also the default for
     * registrationConflictMultipleAlertAffirmativeButtonTitle.
     */
    public static String registrationConflictAffirmativeButtonTitle() {
        return Settings.getString("SEMANTICS_registration_conflict_affirmative_button_title", R.string.proceed);
    }

    public static String registrationConflictMultipleAlertNegativeButtonTitle() {
        return Settings.getString("SEMANTICS_registration_conflict_multiple_alert_negative_button_title", android.R.string.cancel);
    }

    public static String registrationConflictMultipleAlertAffirmativeButtonTitle() {
        return Settings.getString("SEMANTICS_registration_conflict_multiple_alert_affirmative_button_title", R.string.proceed);
    }

    public static String qrAlertViewControllerInstructions() {
        return Settings.getString("SEMANTICS_qr_alert_view_controller_instructions", R.string.qr_alert_view_controller_instructions);
    }

    public static String mediaPlayerError() {
        return Settings.getString("SEMANTICS_media_player_error", R.string.media_player_error);
    }

    public static String notesEditExportButtonTitle() {
        return Settings.getString("SEMANTICS_notes_edit_export_button_title", R.string.export_notes);
    }

    public static String tagSelectionSearchPlaceholderText() {
        return Settings.getString("SEMANTICS_tag_selection_search_placeholder_text", R.string.hint_search_tags);
    }

    /**
     * Accreditation keys start here. Each is paired with a resource id that has the same name as
     * its key.
     */
    public static String accreditationCreditsTabTitle() {
        return Settings.getString("SEMANTICS_accreditation_credits_tab_title", R.string.SEMANTICS_accreditation_credits_tab_title);
    }

    public static String accreditationClaimTabTitle() {
        return Settings.getString("SEMANTICS_accreditation_claim_tab_title", R.string.SEMANTICS_accreditation_claim_tab_title);
    }

    public static String accreditationNeedsPermissionStateTitle() {
        return Settings.getString("SEMANTICS_accreditation_needs_permission_state_title", R.string.SEMANTICS_accreditation_needs_permission_state_title);
    }

    public static String accreditationNeedsPermissionStateSubtitle() {
        return Settings.getString("SEMANTICS_accreditation_needs_permission_state_subtitle", R.string.SEMANTICS_accreditation_needs_permission_state_subtitle);
    }

    public static String accreditationNeedsLoginStateTitle() {
        return Settings.getString("SEMANTICS_accreditation_needs_login_state_title", R.string.SEMANTICS_accreditation_needs_login_state_title);
    }

    public static String accreditationNeedsLoginStateSubtitle() {
        return Settings.getString("SEMANTICS_accreditation_needs_login_state_subtitle", R.string.SEMANTICS_accreditation_needs_login_state_subtitle);
    }

    public static String accreditationNeedsFavoritingStateTitle() {
        return Settings.getString("SEMANTICS_accreditation_needs_favoriting_state_title", R.string.SEMANTICS_accreditation_needs_favoriting_state_title);
    }

    public static String accreditationNeedsFavoritingStateSubtitle() {
        return Settings.getString("SEMANTICS_accreditation_needs_favoriting_state_subtitle", R.string.SEMANTICS_accreditation_needs_favoriting_state_subtitle);
    }

    public static String accreditationFeedbackHeaderTitle() {
        return Settings.getString("SEMANTICS_accreditation_feedback_header_title", R.string.SEMANTICS_accreditation_feedback_header_title);
    }

    public static String accreditationCertificatesHeaderTitle() {
        return Settings.getString("SEMANTICS_accreditation_certificates_header_title", R.string.SEMANTICS_accreditation_certificates_header_title);
    }

    public static String accreditationRequestHeaderTitle() {
        return Settings.getString("SEMANTICS_accreditation_request_header_title", R.string.SEMANTICS_accreditation_request_header_title);
    }

    public static String accreditationOverallFeedbackTitle() {
        return Settings.getString("SEMANTICS_accreditation_overall_feedback_title", R.string.SEMANTICS_accreditation_overall_feedback_title);
    }

    public static String accreditationOverallFeedbackSubtitle() {
        return Settings.getString("SEMANTICS_accreditation_overall_feedback_subtitle", R.string.SEMANTICS_accreditation_overall_feedback_subtitle);
    }

    public static String accreditationTotalCreditTitle() {
        return Settings.getString("SEMANTICS_accreditation_total_credit_title", R.string.SEMANTICS_accreditation_total_credit_title);
    }

    public static String accreditationCertificateTypeOneRequestTitle() {
        return Settings.getString("SEMANTICS_accreditation_certificate_type_one_request_title", R.string.SEMANTICS_accreditation_certificate_type_one_request_title);
    }

    public static String accreditationCertificateTypeTwoRequestTitle() {
        return Settings.getString("SEMANTICS_accreditation_certificate_type_two_request_title", R.string.SEMANTICS_accreditation_certificate_type_two_request_title);
    }

    public static String accreditationCertificateTypeAttendanceRequestTitle() {
        return Settings.getString("SEMANTICS_accreditation_certificate_type_attendance_request_title", R.string.SEMANTICS_accreditation_certificate_type_attendance_request_title);
    }

    public static String accreditationCertificateRequestFailedAlertTitle() {
        return Settings.getString("SEMANTICS_accreditation_certificate_request_failed_alert_title", R.string.SEMANTICS_accreditation_certificate_request_failed_alert_title);
    }

    public static String accreditationCertificateRequestSubmittedAlertTitle() {
        return Settings.getString("SEMANTICS_accreditation_certificate_request_submitted_alert_title", R.string.SEMANTICS_accreditation_certificate_request_submitted_alert_title);
    }

    public static String accreditationCertificateRequestSubmittedAlertMessage() {
        return Settings.getString("SEMANTICS_accreditation_certificate_request_submitted_alert_message", R.string.SEMANTICS_accreditation_certificate_request_submitted_alert_message);
    }

    public static String accreditationOverallFeedbackIncompleteTitle() {
        return Settings.getString("SEMANTICS_accreditation_overall_feedback_incomplete_title", R.string.SEMANTICS_accreditation_overall_feedback_incomplete_title);
    }

    public static String accreditationOverallFeedbackIncompleteMessage() {
        return Settings.getString("SEMANTICS_accreditation_overall_feedback_incomplete_message", R.string.SEMANTICS_accreditation_overall_feedback_incomplete_message);
    }

    /**
     * The four search-empty pairs (event, event type, venue, attendee) all share
     * R.string.search_empty_title and R.string.search_empty_subtitle. They differ only by key, so
     * editing either resource changes all four defaults.
     */
    public static String searchEmptyEventTitle() {
        return Settings.getString("SEMANTICS_search_empty_event_title", R.string.search_empty_title);
    }

    public static String searchEmptyEventSubtitle() {
        return Settings.getString("SEMANTICS_search_empty_event_subtitle", R.string.search_empty_subtitle);
    }

    public static String searchEmptyEventTypeTitle() {
        return Settings.getString("SEMANTICS_search_empty_event_type_title", R.string.search_empty_title);
    }

    public static String searchEmptyEventTypeSubtitle() {
        return Settings.getString("SEMANTICS_search_empty_event_type_subtitle", R.string.search_empty_subtitle);
    }

    public static String searchEmptyVenueTitle() {
        return Settings.getString("SEMANTICS_search_empty_venue_title", R.string.search_empty_title);
    }

    public static String searchEmptyVenueSubtitle() {
        return Settings.getString("SEMANTICS_search_empty_venue_subtitle", R.string.search_empty_subtitle);
    }

    public static String searchEmptyAttendeeTitle() {
        return Settings.getString("SEMANTICS_search_empty_attendee_title", R.string.search_empty_title);
    }

    public static String searchEmptyAttendeeSubtitle() {
        return Settings.getString("SEMANTICS_search_empty_attendee_subtitle", R.string.search_empty_subtitle);
    }

    public static String logoutSwitchEvents() {
        return Settings.getString("SEMANTICS_logout_switch_events", R.string.logout_switch_events);
    }

    public static String gameAddScanMessage() {
        return Settings.getString("SEMANTICS_game_add_scan_message", R.string.game_add_scan_message);
    }

    public static String actionsScanMethodPromptQrTitle() {
        return Settings.getString("SEMANTICS_actions_scan_method_prompt_qr_title", R.string.game_code_qr_scan_method);
    }

    /**
     * The method name says login scanner, but the default resource is
     * R.string.game_code_manual_method, shared in naming with the game scan prompts above it.
     */
    public static String loginScannerManual() {
        return Settings.getString("SEMANTICS_login_scanner_manual", R.string.game_code_manual_method);
    }

    /**
     * From here several methods are named differently from their keys. For example, this one drops
     * "get" and looks up "SEMANTICS_download_auth_error_message".
     */
    public static String getDownloadAuthErrorMessage() {
        return Settings.getString("SEMANTICS_download_auth_error_message", R.string.download_auth_error_message);
    }

    public static String getScheduleHeaderTitle() {
        return Settings.getString("SEMANTICS_schedule_header_title", R.string.schedule_header_title);
    }

    public static String defaultGroupName() {
        return Settings.getString("SEMANTICS_default_group_name", R.string.default_group_name);
    }

    /**
     * The key is "SEMANTICS_stream_admin_name", not one built from the method name.
     */
    public static String getAdminName() {
        return Settings.getString("SEMANTICS_stream_admin_name", R.string.session_live_stream_message_admin);
    }

    /**
     * The key is "SEMANTICS_category_all_header", and the default R.string.categories is shared
     * with detailEventHeaderCategories.
     */
    public static String getAllCategoriesHeader() {
        return Settings.getString("SEMANTICS_category_all_header", R.string.categories);
    }

    public static String getCategoryHeader() {
        return Settings.getString("SEMANTICS_category_header", R.string.category_header);
    }

    public static String defaultName() {
        return Settings.getString("SEMANTICS_default_name", R.string.default_name);
    }

    public static String getVenueKey() {
        return Settings.getString("SEMANTICS_venue_key", R.string.venue);
    }

    /**
     * Despite the method name, this reads the key "SEMANTICS_notes_index_section_title" and its
     * matching resource. It is unrelated to defaultGroupName.
     */
    public static String getGroupName() {
        return Settings.getString("SEMANTICS_notes_index_section_title", R.string.notes_index_section_title);
    }

    public static String getVenueSectionTitle() {
        return Settings.getString("SEMANTICS_notes_venue_section_title", R.string.notes_venue_section_title);
    }

    public static String getAttendeeSectionTitle() {
        return Settings.getString("SEMANTICS_notes_attendee_section_title", R.string.notes_attendee_section_title);
    }

    /**
     * The key is "SEMANTICS_map_download_no_connection_message", with
     * R.string.internet_connection_required as its default.
     */
    public static String getNoConnectionMessage() {
        return Settings.getString("SEMANTICS_map_download_no_connection_message", R.string.internet_connection_required);
    }

    public static String getNoRolesText() {
        return Settings.getString("SEMANTICS_my_profile_roles_tile_no_roles", R.string.my_profile_roles_tile_no_roles);
    }

    /**
     * The key is "SEMANTICS_empty_view_no_results_subtitle", the subtitle partner of
     * emptyViewNoResultsTitle.
     */
    public static String getDefaultEmptySubtitle() {
        return Settings.getString("SEMANTICS_empty_view_no_results_subtitle", R.string.empty_view_no_results_subtitle);
    }

    public static String getLiveStreamDisabledTitle() {
        return Settings.getString("SEMANTICS_session_live_stream_disabled_title", R.string.session_live_stream_disabled_title);
    }

    /**
     * The three schedule methods read keys under "SEMANTICS_settings_schedule_", even though their
     * names omit "settings".
     */
    public static String scheduleSectionTitle() {
        return Settings.getString("SEMANTICS_settings_schedule_section_title", R.string.settings_schedule_section_title);
    }

    public static String scheduleSyncTitle() {
        return Settings.getString("SEMANTICS_settings_schedule_sync_title", R.string.settings_schedule_sync_title);
    }

    public static String scheduleOptInTitle() {
        return Settings.getString("SEMANTICS_settings_schedule_optin_title", R.string.settings_schedule_optin_title);
    }

    /**
     * The key is "SEMANTICS_attendee_list_empty_title", paired with a resource of the same base
     * name.
     */
    public static String getAttendeeEmptyTitle() {
        return Settings.getString("SEMANTICS_attendee_list_empty_title", R.string.attendee_list_empty_title);
    }
}
