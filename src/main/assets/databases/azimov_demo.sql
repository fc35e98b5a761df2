-- Build azimov_demo.sqlite from this file: python3 -c "import sqlite3;c=sqlite3.connect('azimov_demo.sqlite');c.executescript(open('azimov_demo.sql').read());c.commit()"

-- Sample schedule database for the pid azimov_demo. Plain SQLite, no encryption.
-- Every name, person, company and place below is made up.
-- Conventions: serial is the INTEGER PRIMARY KEY of every entity table; times are UTC text
-- 'yyyy-MM-dd HH:mm:ss' (DateUtil.parseDatetime); top-level categories and venues use
-- parent_ref = 0 (never NULL: several queries use "x NOT IN (SELECT parent_ref ...)").
-- Link and closure tables have no serial column: some joins compare an unqualified "serial".

------------------------------------------------------------------------------------------------
-- Schema
------------------------------------------------------------------------------------------------

-- Database version (Database.getDbVersion, Database.isValidDatabase)
CREATE TABLE info (
    serial INTEGER PRIMARY KEY,
    db_version INTEGER NOT NULL DEFAULT 0
);

-- Key-value settings (KeyValueTable via Settings.initDefault). Resource strings:
-- settings_db_table = settings, settings_db_field_key = key,
-- settings_db_field_value = value, settings_db_field_default = default_value
CREATE TABLE settings (
    serial INTEGER PRIMARY KEY,
    key TEXT NOT NULL UNIQUE,
    value TEXT,
    default_value BLOB
);

-- Sessions (Event2, EventQueryBuilder, ScheduleDayPager, discover)
CREATE TABLE event (
    serial INTEGER PRIMARY KEY,
    original_serial TEXT,
    name TEXT,
    name_index TEXT,
    subtitle TEXT,
    time_start TEXT,
    time_stop TEXT,
    time_display TEXT,
    show_whatson INTEGER DEFAULT 1,
    picture_url TEXT,
    picture_big_url TEXT,
    top_right_image_url TEXT,
    left_image_url TEXT,
    is_tba INTEGER DEFAULT 0,
    access_restriction TEXT,
    access_effect TEXT,
    registration_requirement INTEGER DEFAULT 0,
    display_style INTEGER DEFAULT 0,
    details_display_type TEXT,
    tickets_url TEXT,
    price TEXT,
    group_event TEXT,
    hashtag TEXT,
    related_events TEXT,
    categories TEXT,
    venue INTEGER,
    event_type INTEGER,
    top_filter_ref INTEGER DEFAULT 0,
    sort_order INTEGER DEFAULT 0,
    favoritable INTEGER DEFAULT 1,
    discover_size INTEGER,
    discover_sort_order INTEGER
);

-- Speakers and exhibitors (EventType, FavoritesIndex, CategoryListFragment)
CREATE TABLE event_type (
    serial INTEGER PRIMARY KEY,
    original_serial TEXT,
    name TEXT,
    name_index TEXT,
    name_first TEXT,
    name_last TEXT,
    subtitle TEXT,
    sort_order INTEGER DEFAULT 0,
    picture_url TEXT,
    picture_big_url TEXT,
    top_right_image_url TEXT,
    display_style INTEGER DEFAULT 0,
    details_display_type TEXT,
    event_count INTEGER DEFAULT 0,
    top_filter_ref INTEGER DEFAULT 0,
    venue_ref INTEGER,
    event_type_category_ref INTEGER,
    favoritable INTEGER DEFAULT 1,
    badge_text TEXT,
    access_restriction TEXT,
    access_effect TEXT,
    discover_size INTEGER,
    discover_sort_order INTEGER
);

-- Venues (Venue, FavoriteVenues, the Event2 projection's venue and main_parent joins)
CREATE TABLE venue (
    serial INTEGER PRIMARY KEY,
    original_serial TEXT,
    name TEXT,
    subtitle TEXT,
    address_street TEXT,
    address_city TEXT,
    address_province TEXT,
    address_zip TEXT,
    address_country TEXT,
    gps_lat REAL,
    gps_long REAL,
    picture_url TEXT,
    picture_big_url TEXT,
    pin_picture_url TEXT,
    parent_ref INTEGER DEFAULT 0,
    venue_main_ref INTEGER DEFAULT 0,
    venue_category_ref INTEGER DEFAULT 0,
    min_zoom TEXT,
    max_zoom TEXT,
    is_floorplan INTEGER DEFAULT 0,
    details_display_type TEXT,
    sort_order INTEGER DEFAULT 0
);

-- Roles of an event_type within an event (event_event_type_links.entity_ref)
CREATE TABLE entity (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    sort_order INTEGER DEFAULT 0
);

-- Categories: the three category tables share one shape (Category, EventCategory,
-- EventTypeCategory, VenueCategory)
CREATE TABLE event_category (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    picture_url TEXT,
    parent_ref INTEGER NOT NULL DEFAULT 0,
    sort_order INTEGER DEFAULT 0,
    top_filter_ref INTEGER DEFAULT 0,
    background_color TEXT,
    text_color TEXT,
    left_image_url TEXT,
    pin_picture_url TEXT,
    show_in_list INTEGER DEFAULT 1,
    show_in_filters INTEGER DEFAULT 1,
    show_on_detail INTEGER DEFAULT 1
);

CREATE TABLE event_type_category (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    picture_url TEXT,
    parent_ref INTEGER NOT NULL DEFAULT 0,
    sort_order INTEGER DEFAULT 0,
    top_filter_ref INTEGER DEFAULT 0,
    background_color TEXT,
    text_color TEXT,
    left_image_url TEXT,
    pin_picture_url TEXT,
    show_in_list INTEGER DEFAULT 1,
    show_in_filters INTEGER DEFAULT 1,
    show_on_detail INTEGER DEFAULT 1
);

CREATE TABLE venue_category (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    picture_url TEXT,
    parent_ref INTEGER NOT NULL DEFAULT 0,
    sort_order INTEGER DEFAULT 0,
    top_filter_ref INTEGER DEFAULT 0,
    background_color TEXT,
    text_color TEXT,
    left_image_url TEXT,
    pin_picture_url TEXT,
    show_in_list INTEGER DEFAULT 1,
    show_in_filters INTEGER DEFAULT 1,
    show_on_detail INTEGER DEFAULT 1
);

-- Closure tables: one row per (ancestor, descendant), including depth-0 self rows
CREATE TABLE event_category_closure (
    parent_ref INTEGER NOT NULL,
    child_ref INTEGER NOT NULL,
    depth INTEGER NOT NULL,
    PRIMARY KEY (parent_ref, child_ref)
);

CREATE TABLE event_type_category_closure (
    parent_ref INTEGER NOT NULL,
    child_ref INTEGER NOT NULL,
    depth INTEGER NOT NULL,
    PRIMARY KEY (parent_ref, child_ref)
);

CREATE TABLE venue_category_closure (
    parent_ref INTEGER NOT NULL,
    child_ref INTEGER NOT NULL,
    depth INTEGER NOT NULL,
    PRIMARY KEY (parent_ref, child_ref)
);

-- Link tables
CREATE TABLE event_event_category_links (
    event INTEGER NOT NULL,
    event_category INTEGER NOT NULL,
    group_name TEXT
);

CREATE TABLE event_type_event_type_category_links (
    event_type INTEGER NOT NULL,
    event_type_category INTEGER NOT NULL,
    group_name TEXT
);

CREATE TABLE venue_venue_category_links (
    venue INTEGER NOT NULL,
    venue_category INTEGER NOT NULL
);

CREATE TABLE event_event_type_links (
    event INTEGER NOT NULL,
    event_type INTEGER NOT NULL,
    entity_ref INTEGER
);

CREATE TABLE event_event_links (
    event_parent INTEGER NOT NULL,
    event_child INTEGER NOT NULL
);

CREATE TABLE event_type_event_type_links (
    event_type_parent INTEGER NOT NULL,
    event_type_child INTEGER NOT NULL
);

CREATE TABLE event_top_filter_links (
    event INTEGER NOT NULL,
    top_filter INTEGER NOT NULL
);

CREATE TABLE event_category_top_filter_links (
    event_category INTEGER NOT NULL,
    top_filter INTEGER NOT NULL
);

CREATE TABLE venue_map_region_links (
    venue INTEGER NOT NULL,
    map_region INTEGER NOT NULL
);

CREATE TABLE venue_related_venue_links (
    venue INTEGER NOT NULL,
    related_venue INTEGER NOT NULL
);

-- Top filters (TopFilter, EventQueryBuilder)
CREATE TABLE top_filter (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    color TEXT,
    picture_url TEXT,
    picture_thumb_url TEXT,
    sort_order INTEGER DEFAULT 0
);

-- Map regions (MapRegion, MapRegionDao, Venue)
CREATE TABLE map_region (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    subtitle TEXT,
    tiles_url TEXT,
    gps_lat REAL,
    gps_long REAL,
    zoom_level INTEGER,
    min_zoom INTEGER,
    max_zoom INTEGER,
    show_main_map INTEGER DEFAULT 1,
    sort_order INTEGER DEFAULT 0,
    ocean_map INTEGER DEFAULT 0,
    is_deep_map INTEGER DEFAULT 0,
    deep_map_centre_id TEXT,
    meridian_map_id TEXT
);

-- Extra per-object fields (DataObject data extensions; table_name is e, et, v or a)
CREATE TABLE data_extensions (
    serial INTEGER PRIMARY KEY,
    table_name TEXT,
    serial_ref INTEGER,
    key TEXT,
    value TEXT,
    title TEXT,
    subtitle TEXT,
    link TEXT,
    picture_url TEXT,
    sort_order INTEGER DEFAULT 0
);

-- Detail screen layout (DetailsDisplayQueries, DetailSectionFactory, DetailsTab)
CREATE TABLE details_display (
    serial INTEGER PRIMARY KEY,
    type TEXT,
    sort_order INTEGER DEFAULT 0,
    header_title TEXT,
    style TEXT,
    data_extension_key TEXT,
    options TEXT,
    access_restriction TEXT,
    editable INTEGER DEFAULT 0,
    hidden INTEGER DEFAULT 0,
    tabs_ref_uid INTEGER
);

CREATE TABLE details_display_tabs (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    sort_order INTEGER DEFAULT 0
);

-- Sponsors (Event2.getSponsorsLoader, EventType.getSponsorsQuery)
CREATE TABLE sponsor (
    serial INTEGER PRIMARY KEY,
    title TEXT,
    logo_url TEXT,
    visit_url TEXT,
    sort_order INTEGER DEFAULT 0
);

CREATE TABLE sponsor_event_links (
    sponsor INTEGER NOT NULL,
    event INTEGER NOT NULL
);

CREATE TABLE sponsor_event_type_links (
    sponsor INTEGER NOT NULL,
    event_type INTEGER NOT NULL
);

-- Action links (ActionLink); action_sections must not repeat action_links' filter columns
CREATE TABLE action_sections (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    sort_order INTEGER DEFAULT 0
);

CREATE TABLE action_links (
    serial INTEGER PRIMARY KEY,
    parent_ref TEXT,
    navigation_page_ref INTEGER,
    action_sections_ref INTEGER,
    title TEXT,
    picture_url_android TEXT,
    picture_size TEXT,
    action_type TEXT,
    action_value TEXT,
    access_restriction TEXT,
    access_effect TEXT,
    platform TEXT,
    tablet TEXT,
    landscape TEXT,
    sort_order INTEGER DEFAULT 0
);

-- Banners (AdBanner, BannerRotator, discover). advertising_banners has no page or sort_order
-- column and advertising_links has no serial or ad_type column: the banner queries join the
-- two with unqualified serial, page, ad_type and sort_order.
CREATE TABLE advertising_banners (
    serial INTEGER PRIMARY KEY,
    text TEXT,
    sponsor TEXT,
    link_url TEXT,
    time_start TEXT,
    time_stop TEXT,
    gps_lat REAL,
    gps_long REAL,
    picture_url TEXT,
    picture_url_landscape_dual TEXT,
    picture_url_landscape_full TEXT,
    picture_ipad_url TEXT,
    picture BLOB,
    picture_landscape_dual BLOB,
    picture_landscape_full BLOB,
    picture_ipad BLOB,
    ad_type TEXT,
    discover_size INTEGER,
    discover_sort_order INTEGER
);

CREATE TABLE advertising_links (
    serial_ref INTEGER NOT NULL,
    page TEXT,
    sort_order INTEGER DEFAULT 0
);

-- Discover screen (DataObject.queryDiscoverLinks); only this table has a "type" column
CREATE TABLE discover_links (
    serial INTEGER PRIMARY KEY,
    group_id TEXT,
    type TEXT,
    serial_ref INTEGER,
    size INTEGER,
    background_url TEXT,
    sort_order INTEGER DEFAULT 0
);

-- Intro pages (Intro); "desc" is quoted because it is an SQL keyword
CREATE TABLE intro (
    serial INTEGER PRIMARY KEY,
    type TEXT,
    title TEXT,
    "desc" TEXT,
    action_text TEXT,
    action_url TEXT,
    picture_url TEXT,
    bg_url TEXT,
    page TEXT,
    platform TEXT,
    time_start TEXT,
    time_stop TEXT,
    mandatory INTEGER DEFAULT 0,
    action_skip TEXT,
    sort_order INTEGER DEFAULT 1
);

-- HTML pages (Page)
CREATE TABLE page (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    content TEXT
);

CREATE TABLE page_image (
    serial INTEGER PRIMARY KEY,
    page_serial INTEGER,
    image TEXT
);

-- Theme overrides (ThemeManager)
CREATE TABLE theme (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    type TEXT,
    value TEXT,
    resolution TEXT,
    os TEXT,
    requirement TEXT
);

-- Quizzes (Quiz, QuizQuestion)
CREATE TABLE quiz (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    description TEXT,
    picture_url TEXT,
    sort_order INTEGER DEFAULT 0,
    button_start_title TEXT,
    button_continue_title TEXT,
    results_description TEXT,
    add_to_mailing_list TEXT,
    add_to_mailing_list2 TEXT,
    show_answer INTEGER DEFAULT 1,
    display_score_throughout INTEGER DEFAULT 1,
    display_score_before_submit INTEGER DEFAULT 1,
    display_score_percent INTEGER DEFAULT 1,
    submit_number_times INTEGER DEFAULT 1,
    review_correct_answers INTEGER DEFAULT 1,
    submission_message_title TEXT,
    submission_message_subtitle TEXT,
    submission_fields TEXT,
    submission_phone_subtitle TEXT,
    submission_terms TEXT,
    submission_url TEXT,
    submission_button_title TEXT,
    score_message TEXT
);

CREATE TABLE quiz_question (
    serial INTEGER PRIMARY KEY,
    quiz_ref INTEGER,
    name TEXT,
    picture_url TEXT,
    media_link TEXT,
    answer_explanation TEXT,
    sort_order INTEGER DEFAULT 0
);

CREATE TABLE quiz_answer (
    serial INTEGER PRIMARY KEY,
    quiz_question_ref INTEGER,
    name TEXT,
    correct INTEGER DEFAULT 0,
    sort_order INTEGER DEFAULT 0
);

-- Feedback questions (FeedbackQuestion, FeedbackHelper)
CREATE TABLE feedback_question (
    serial INTEGER PRIMARY KEY,
    title TEXT,
    type TEXT,
    options TEXT,
    hint TEXT,
    required INTEGER DEFAULT 0,
    parent INTEGER DEFAULT 0,
    sort_order INTEGER DEFAULT 0
);

CREATE TABLE feedback_set (
    serial INTEGER PRIMARY KEY,
    set_id INTEGER,
    feedback_question_ref INTEGER,
    sort_order INTEGER DEFAULT 0
);

-- Launcher shortcuts (ShortcutLoader)
CREATE TABLE application_shortcut (
    serial INTEGER PRIMARY KEY,
    title TEXT,
    subtitle TEXT,
    picture_url TEXT,
    link_url TEXT,
    sort_order INTEGER DEFAULT 0
);

-- Side menu (core/navigation NavigationRepository). navigation_roles is read with the
-- columns id, navigation_id, role_id.
CREATE TABLE navigation_section (
    serial INTEGER PRIMARY KEY,
    name TEXT,
    device TEXT DEFAULT 'all',
    sort_order INTEGER DEFAULT 0,
    pinned INTEGER DEFAULT 0
);

CREATE TABLE navigation_item (
    serial INTEGER PRIMARY KEY,
    navigation_section_ref INTEGER,
    icon TEXT,
    title TEXT,
    link TEXT,
    options TEXT,
    device TEXT DEFAULT 'all',
    sort_order INTEGER DEFAULT 0
);

CREATE TABLE navigation_roles (
    id INTEGER PRIMARY KEY,
    navigation_id INTEGER,
    role_id INTEGER
);

-- Attendee stub in the schedule database (DataObject.lookupSerialByOriginal). The real
-- attendee list lives in the attached attendees database.
CREATE TABLE attendee (
    serial INTEGER PRIMARY KEY,
    original_serial TEXT,
    first_name TEXT,
    last_name TEXT,
    active INTEGER DEFAULT 1,
    picture_url TEXT,
    messaging INTEGER DEFAULT 0
);

-- Tags of attendees (model2.AttendeeTagRepository): attendee serial and tag name.
CREATE TABLE attendee_tag_links (
    attendee TEXT,
    tag TEXT
);

------------------------------------------------------------------------------------------------
-- Rows
------------------------------------------------------------------------------------------------

INSERT INTO info (serial, db_version) VALUES (1, 1);

-- Settings. Keys are matched case-insensitively. The app calls only the local stand-in server.
INSERT INTO settings (key, value) VALUES ('API_url_prefix_secure', 'http://127.0.0.1:8765/');
INSERT INTO settings (key, value) VALUES ('API_url_dev_prefix_secure', 'http://127.0.0.1:8765/');
INSERT INTO settings (key, value) VALUES ('is_live_api', '1');
INSERT INTO settings (key, value) VALUES ('INFO_event_name', 'Azimov Demo Days 2027');
INSERT INTO settings (key, value) VALUES ('info_info_text', 'Azimov Demo Days 2027 is a made-up two-day event. Everything in this app is sample data.');

-- Venues
INSERT INTO venue (serial, original_serial, name, subtitle, address_street, address_city, address_zip, address_country, venue_category_ref, details_display_type, sort_order)
VALUES (1, 'V-1', 'Main Hall', 'Ground floor', '1 Sample Square', 'Demoville', '00000', 'Examplia', 1, 'v', 1);
INSERT INTO venue (serial, original_serial, name, subtitle, address_street, address_city, address_zip, address_country, venue_category_ref, details_display_type, sort_order)
VALUES (2, 'V-2', 'Workshop Room A', 'First floor', '1 Sample Square', 'Demoville', '00000', 'Examplia', 2, 'v', 2);
INSERT INTO venue (serial, original_serial, name, subtitle, address_street, address_city, address_zip, address_country, venue_category_ref, details_display_type, sort_order)
VALUES (3, 'V-3', 'Expo Floor', 'Basement', '1 Sample Square', 'Demoville', '00000', 'Examplia', 1, 'v', 3);

-- Sessions over two days (times in UTC)
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (1, 'E-1', 'Opening Keynote: Building Calm Software', 'O', 'Keynote', '2027-05-12 09:00:00', '2027-05-12 09:45:00', 1, '', '0', 'e', '', '', '', 1, 1);
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (2, 'E-2', 'Workshop: Offline-First Apps', 'W', 'Hands-on workshop', '2027-05-12 10:00:00', '2027-05-12 11:30:00', 1, '', '0', 'e', '', '', '', 2, 2);
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (3, 'E-3', 'Panel: Sensors in Small Towns', 'P', 'Panel discussion', '2027-05-12 13:30:00', '2027-05-12 14:30:00', 1, '', '0', 'e', '', '', '', 1, 3);
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (4, 'E-4', 'Talk: Maps Without a Network', 'T', 'Talk', '2027-05-13 09:30:00', '2027-05-13 10:30:00', 1, '', '0', 'e', '', '', '', 2, 4);
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (5, 'E-5', 'Exhibitor Showcase', 'E', 'Expo', '2027-05-13 11:00:00', '2027-05-13 12:30:00', 1, '', '0', 'e', '', '', '', 3, 5);
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (6, 'E-6', 'Closing Remarks', 'C', 'Keynote', '2027-05-13 16:00:00', '2027-05-13 16:30:00', 1, '', '0', 'e', '', '', '', 1, 6);

-- Speakers and exhibitors
INSERT INTO event_type (serial, original_serial, name, name_index, name_first, name_last, subtitle, sort_order, details_display_type, event_type_category_ref, venue_ref, access_restriction, access_effect)
VALUES (1, 'ET-1', 'Mira Quellen', 'Q', 'Mira', 'Quellen', 'Sample speaker, Quellen Studio (fictional)', 1, 'et_speaker', 1, NULL, '', '0');
INSERT INTO event_type (serial, original_serial, name, name_index, name_first, name_last, subtitle, sort_order, details_display_type, event_type_category_ref, venue_ref, access_restriction, access_effect)
VALUES (2, 'ET-2', 'Tobin Arkwright', 'A', 'Tobin', 'Arkwright', 'Sample speaker, Arkwright Labs (fictional)', 2, 'et_speaker', 1, NULL, '', '0');
INSERT INTO event_type (serial, original_serial, name, name_index, name_first, name_last, subtitle, sort_order, details_display_type, event_type_category_ref, venue_ref, access_restriction, access_effect)
VALUES (3, 'ET-3', 'Lumefield Instruments', 'L', NULL, 'Lumefield Instruments', 'Sample exhibitor, stand 1', 3, 'et_exhibitor', 2, 3, '', '0');
INSERT INTO event_type (serial, original_serial, name, name_index, name_first, name_last, subtitle, sort_order, details_display_type, event_type_category_ref, venue_ref, access_restriction, access_effect)
VALUES (4, 'ET-4', 'Harrowgate Cartography', 'H', NULL, 'Harrowgate Cartography', 'Sample exhibitor, stand 2', 4, 'et_exhibitor', 2, 3, '', '0');

INSERT INTO entity (serial, name, sort_order) VALUES (1, 'Speaker', 1);
INSERT INTO entity (serial, name, sort_order) VALUES (2, 'Exhibitor', 2);

-- Who appears in which session
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (1, 1, 1);
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (2, 2, 1);
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (3, 1, 1);
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (3, 2, 1);
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (4, 2, 1);
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (4, 4, 2);
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (5, 3, 2);
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (5, 4, 2);
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (6, 1, 1);

-- Session categories: Talks (Keynotes, Panels), Workshops, Expo
INSERT INTO event_category (serial, name, parent_ref, sort_order, background_color, text_color) VALUES (1, 'Talks', 0, 1, '#3F51B5', '#FFFFFF');
INSERT INTO event_category (serial, name, parent_ref, sort_order, background_color, text_color) VALUES (2, 'Workshops', 0, 2, '#009688', '#FFFFFF');
INSERT INTO event_category (serial, name, parent_ref, sort_order, background_color, text_color) VALUES (3, 'Expo', 0, 3, '#FF9800', '#000000');
INSERT INTO event_category (serial, name, parent_ref, sort_order, background_color, text_color) VALUES (4, 'Keynotes', 1, 1, '#303F9F', '#FFFFFF');
INSERT INTO event_category (serial, name, parent_ref, sort_order, background_color, text_color) VALUES (5, 'Panels', 1, 2, '#7986CB', '#FFFFFF');

INSERT INTO event_category_closure (parent_ref, child_ref, depth) VALUES (1, 1, 0);
INSERT INTO event_category_closure (parent_ref, child_ref, depth) VALUES (2, 2, 0);
INSERT INTO event_category_closure (parent_ref, child_ref, depth) VALUES (3, 3, 0);
INSERT INTO event_category_closure (parent_ref, child_ref, depth) VALUES (4, 4, 0);
INSERT INTO event_category_closure (parent_ref, child_ref, depth) VALUES (5, 5, 0);
INSERT INTO event_category_closure (parent_ref, child_ref, depth) VALUES (1, 4, 1);
INSERT INTO event_category_closure (parent_ref, child_ref, depth) VALUES (1, 5, 1);

INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (1, 4, 'Talks');
INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (2, 2, 'Workshops');
INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (3, 5, 'Talks');
INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (4, 1, 'Talks');
INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (5, 3, 'Expo');
INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (6, 4, 'Talks');

-- Speaker and exhibitor categories
INSERT INTO event_type_category (serial, name, parent_ref, sort_order) VALUES (1, 'Speakers', 0, 1);
INSERT INTO event_type_category (serial, name, parent_ref, sort_order) VALUES (2, 'Exhibitors', 0, 2);

INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (1, 1, 0);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (2, 2, 0);

INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES (1, 1, 'Speakers');
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES (2, 1, 'Speakers');
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES (3, 2, 'Exhibitors');
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES (4, 2, 'Exhibitors');

-- Venue categories
INSERT INTO venue_category (serial, name, parent_ref, sort_order) VALUES (1, 'Halls', 0, 1);
INSERT INTO venue_category (serial, name, parent_ref, sort_order) VALUES (2, 'Rooms', 0, 2);

INSERT INTO venue_category_closure (parent_ref, child_ref, depth) VALUES (1, 1, 0);
INSERT INTO venue_category_closure (parent_ref, child_ref, depth) VALUES (2, 2, 0);

INSERT INTO venue_venue_category_links (venue, venue_category) VALUES (1, 1);
INSERT INTO venue_venue_category_links (venue, venue_category) VALUES (2, 2);
INSERT INTO venue_venue_category_links (venue, venue_category) VALUES (3, 1);

-- Descriptions shown by the detail screens (details_display rows with data_extension_key)
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (1, 'e', 1, 'description', 'A short welcome and a look at software that stays quiet until it is needed.', 1);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (2, 'e', 2, 'description', 'Bring a laptop. We build a small app that keeps working when the network does not.', 2);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (3, 'e', 3, 'description', 'Two speakers talk about cheap sensors, small budgets and the data they collect.', 3);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (4, 'e', 4, 'description', 'How to draw useful maps from data that is already on the device.', 4);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (5, 'e', 5, 'description', 'Meet the exhibitors on the Expo Floor.', 5);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (6, 'e', 6, 'description', 'Thanks and goodbye until next year.', 6);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (7, 'et', 1, 'description', 'Mira Quellen is a made-up designer who writes about calm interfaces.', 7);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (8, 'et', 2, 'description', 'Tobin Arkwright is a made-up engineer who builds apps for places with poor coverage.', 8);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (9, 'et', 3, 'description', 'Lumefield Instruments is a fictional maker of small light sensors.', 9);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (10, 'et', 4, 'description', 'Harrowgate Cartography is a fictional studio for offline maps.', 10);

-- Detail screen sections per details_display_type (styles are stored in lower case)
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1, 'e', 1, '', 'header', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (2, 'e', 2, '', 'add_favorite', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (3, 'e', 3, 'About this session', 'multiline_text', 'description', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (4, 'e', 4, 'Speakers', 'participants', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (5, 'e', 5, 'Topics', 'categories', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (6, 'et_speaker', 1, '', 'header', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (7, 'et_speaker', 2, '', 'add_favorite', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (8, 'et_speaker', 3, 'Biography', 'multiline_text', 'description', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (9, 'et_speaker', 4, 'Sessions', 'schedule', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (10, 'et_exhibitor', 1, '', 'header', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (11, 'et_exhibitor', 2, '', 'add_favorite', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (12, 'et_exhibitor', 3, 'About', 'multiline_text', 'description', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (13, 'et_exhibitor', 4, 'Sessions', 'schedule', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (14, 'v', 1, '', 'header', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (15, 'v', 2, '', 'add_favorite', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (16, 'v', 3, 'Sessions here', 'schedule', '', '', '');

-- About page
INSERT INTO page (serial, name, content) VALUES (1, 'About Azimov Demo Days',
'<h2>Azimov Demo Days 2027</h2>
<p>A made-up two-day event used as sample data for this app.</p>
<p>Day 1 (12 May 2027): keynote, workshop and panel. Day 2 (13 May 2027): talk, exhibitor showcase and closing remarks.</p>
<p>All people, companies and places in this app are fictional.</p>');

-- Side menu. Links are in-app routes (t.Nav): the path picks the screen, a last path segment is
-- an object serial, query parameters become nav params; default_selection marks the start item.
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (1, 'Azimov Demo Days', 'all', 1, 0);
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (2, 'Information', 'all', 2, 0);

INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1, 1, '', 'Schedule', '/schedule?default_selection=1', '', 'all', 1);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (2, 1, '', 'Speakers & Exhibitors', '/indexes', '', 'all', 2);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (3, 1, '', 'Venues', '/venues', '', 'all', 3);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (4, 1, '', 'My Favorites', '/favorites', '', 'all', 4);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (5, 2, '', 'About the Event', '/html?page=1', '', 'all', 5);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (6, 2, '', 'About this App', '/about', '', 'all', 6);

-- Launcher shortcuts (picture_url empty: ShortcutPublisher uses its default drawable)
INSERT INTO application_shortcut (serial, title, subtitle, picture_url, link_url, sort_order) VALUES (1, 'Schedule', 'All sessions', '', '/schedule', 1);
INSERT INTO application_shortcut (serial, title, subtitle, picture_url, link_url, sort_order) VALUES (2, 'Favorites', 'My saved sessions', '', '/favorites', 2);

-- Left empty on purpose: event_event_links, event_type_event_type_links, event_top_filter_links,
-- event_category_top_filter_links, venue_map_region_links, venue_related_venue_links,
-- top_filter, map_region, details_display_tabs, sponsor, sponsor_event_links,
-- sponsor_event_type_links, action_sections, action_links, advertising_banners,
-- advertising_links, discover_links, intro, page_image, theme, quiz, quiz_question,
-- quiz_answer, feedback_question, feedback_set, navigation_roles, attendee.

-- Lists, schedule filters, search and ad banners
-- Settings: category links list every speaker and exhibitor under "All"; the drawer's search
-- button; the search screen's tabs (/search_results by search_type); the schedule's top filter
-- strip and category filter drawer.
INSERT INTO settings (serial, key, value) VALUES (1100, 'CONFIG_use_category_links', '1');
INSERT INTO settings (serial, key, value) VALUES (1101, 'CONFIG_search_enabled', '1');
INSERT INTO settings (serial, key, value) VALUES (1102, 'CONFIG_search_nav_tabs', '[{"url":"/search_results?search_type=e","title":"Sessions","selected":true},{"url":"/search_results?search_type=et","title":"Speakers & Exhibitors"},{"url":"/search_results?search_type=v","title":"Venues"},{"url":"/search_results?search_type=a","title":"Attendees"}]');
INSERT INTO settings (serial, key, value) VALUES (1103, 'CONFIG_has_top_filters', '1');
INSERT INTO settings (serial, key, value) VALUES (1104, 'CONFIG_category_filter_enabled', '1');

-- Top filters (tracks) of the sessions and of the session categories
INSERT INTO top_filter (serial, name, color, sort_order) VALUES (1100, 'Design', '#3F51B5', 1);
INSERT INTO top_filter (serial, name, color, sort_order) VALUES (1101, 'Engineering', '#009688', 2);
UPDATE event SET top_filter_ref = 1100 WHERE serial IN (1, 6);
UPDATE event SET top_filter_ref = 1101 WHERE serial IN (2, 3, 4);
INSERT INTO event_top_filter_links (event, top_filter) VALUES (1, 1100);
INSERT INTO event_top_filter_links (event, top_filter) VALUES (6, 1100);
INSERT INTO event_top_filter_links (event, top_filter) VALUES (2, 1101);
INSERT INTO event_top_filter_links (event, top_filter) VALUES (3, 1101);
INSERT INTO event_top_filter_links (event, top_filter) VALUES (4, 1101);
INSERT INTO event_category_top_filter_links (event_category, top_filter) VALUES (1, 1100);
INSERT INTO event_category_top_filter_links (event_category, top_filter) VALUES (1, 1101);
INSERT INTO event_category_top_filter_links (event_category, top_filter) VALUES (4, 1100);
INSERT INTO event_category_top_filter_links (event_category, top_filter) VALUES (5, 1101);
INSERT INTO event_category_top_filter_links (event_category, top_filter) VALUES (2, 1101);

-- An online session that runs through the season (not on the day tabs): the "now" list shows it
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (1100, 'E-1100', 'Online Q&A Board', 'O', 'Ask the speakers any time', '2026-01-01 00:00:00', '2027-12-31 23:59:00', 0, '', '0', 'e', '', '', '', 1, 7);
INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (1100, 1, 'Talks');

-- Sub-categories of speakers and exhibitors, and of halls
INSERT INTO event_type_category (serial, name, parent_ref, sort_order) VALUES (1100, 'Keynote speakers', 1, 1);
INSERT INTO event_type_category (serial, name, parent_ref, sort_order) VALUES (1101, 'Workshop hosts', 1, 2);
INSERT INTO event_type_category (serial, name, parent_ref, sort_order) VALUES (1102, 'Sensors', 2, 1);
INSERT INTO event_type_category (serial, name, parent_ref, sort_order) VALUES (1103, 'Maps', 2, 2);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (1100, 1100, 0);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (1101, 1101, 0);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (1102, 1102, 0);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (1103, 1103, 0);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (1, 1100, 1);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (1, 1101, 1);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (2, 1102, 1);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (2, 1103, 1);
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES (1, 1100, 'Speakers');
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES (2, 1101, 'Speakers');
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES (3, 1102, 'Exhibitors');
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES (4, 1103, 'Exhibitors');

INSERT INTO venue_category (serial, name, parent_ref, sort_order) VALUES (1100, 'Exhibition halls', 1, 1);
INSERT INTO venue_category_closure (parent_ref, child_ref, depth) VALUES (1100, 1100, 0);
INSERT INTO venue_category_closure (parent_ref, child_ref, depth) VALUES (1, 1100, 1);
INSERT INTO venue_venue_category_links (venue, venue_category) VALUES (3, 1100);

-- Two ad banners (a solid picture each) with their links, on the list screens (advertising_links.page
-- is the screen's ad page: its path without the slash)
INSERT INTO advertising_banners (serial, text, sponsor, link_url, picture_url, picture, ad_type)
VALUES (1100, 'Lumefield Instruments: find us on the Expo Floor', 'Lumefield Instruments', '/venues', '', X'89504E470D0A1A0A0000000D4948445200000140000000320802000000A26F9583000000854944415478DAEDD3010900000CC3B0F9BD82BB9F8D1F02515068B2037C250118183030606030306060C0C08081C1C080810103838101030306060C0C06060C0C1818303018183030606030306060C0C08081C1C080810103030606030306060C0C06060C0C1818303018183030606030B00A6060C0C08081C1C08081010303060603031714DDB9AD3A26ED5EB90000000049454E44AE426082', 'banner');
INSERT INTO advertising_banners (serial, text, sponsor, link_url, picture_url, picture, ad_type)
VALUES (1101, 'Harrowgate Cartography: about the event', 'Harrowgate Cartography', '/html?page=1', '', X'89504E470D0A1A0A0000000D4948445200000140000000320802000000A26F9583000000864944415478DAEDD3410900000C03B15A9CFFFF74D4C606812838B8EC04784A0230306060C0C06060C0C08081010383810103030606030306060C0C18180C0C18183030606030306060C0C06060C0C080810103838101030306060C0C06060C0C18180C0C18183030606030306060C0C0606015C0C080810103838101030306060C0C06064E285494F1E63F1C8F820000000049454E44AE426082', 'banner');
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1100, 'indexes', 1);
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1101, 'indexes', 2);
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1100, 'events', 1);
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1101, 'events', 2);
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1100, 'events_az', 1);
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1101, 'events_az', 2);
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1100, 'index_category', 1);
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1101, 'index_category', 2);
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1100, 'event_category', 1);
INSERT INTO advertising_links (serial_ref, page, sort_order) VALUES (1101, 'event_category', 2);

-- Side menu: the list, category and search screens
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (1100, 'Browse', 'all', 3, 0);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1100, 1100, '', 'Schedule by Topic', '/schedule_with_categories', '', 'all', 1);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1101, 1100, '', 'Sessions A-Z', '/events_az', '', 'all', 2);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1102, 1100, '', 'Happening Now', '/events?time=now', '', 'all', 3);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1103, 1100, '', 'Up Next', '/events?time=next', '', 'all', 4);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1104, 1100, '', 'Session Topics', '/event_category', '', 'all', 5);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1105, 1100, '', 'People & Companies by Topic', '/index_category', '', 'all', 6);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1106, 1100, '', 'Venues by Type', '/venue_category', '', 'all', 7);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1107, 1100, '', 'Search', '/search', '', 'all', 8);
-- Direct messages, the private social network and photo postcards
INSERT INTO settings (key, value) VALUES ('CONFIG_direct_messages_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_show_all_messages', '1');
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (1500, 'Community', 'all', 3, 0);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1500, 1500, '', 'Messages', '/inbox', '', 'all', 1500);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1501, 1500, '', 'Social Wall', '/psn', '', 'all', 1501);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1502, 1500, '', 'Photo Postcard', '/photo_frame_creator', '', 'all', 1502);
INSERT INTO settings (key, value) VALUES ('API_instagram_hashtag', 'azimovdemodays');

-- A live session (stream, polls, radar and Twitter sections) and the sessions with polls
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, hashtag, venue, sort_order)
VALUES (1600, 'E-1600', 'Live Q&A: Shipping Quietly', 'L', 'Ask the panel', '2027-05-12 14:00:00', '2027-05-12 15:00:00', 1, '', '0', 'e_live', '', '', '', 'shippingquietly', 2, 1600);
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1600, 'e_live', 1, '', 'header', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1601, 'e_live', 2, 'Stream', 'session_live_stream', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1602, 'e_live', 3, 'Polls', 'session_live_polls', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1603, 'e_live', 4, 'Radar', 'session_live_radar', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1604, 'e_live', 5, 'Twitter', 'session_live_twitter', '', '', '');
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1600, 1500, '', 'Live Polls', '/sessions_with_polls', '', 'all', 1600);
INSERT INTO settings (key, value) VALUES ('CONFIG_live_voting_allowed', '1');
INSERT INTO details_display_tabs (serial, name, sort_order) VALUES (1600, 'Session', 1), (1601, 'Stream', 2), (1602, 'Polls', 3), (1603, 'Radar', 4), (1604, 'Twitter', 5);
UPDATE details_display SET tabs_ref_uid = serial WHERE serial BETWEEN 1600 AND 1604;

-- Home and start screens (pages, tiles, discover, intro, terms of use, interstitial)
INSERT INTO settings (serial, key, value) VALUES (1201, 'INFO_interstitial_picture_local', 'interstitial_picture');
INSERT INTO page (serial, name, content) VALUES (1200, 'Getting There',
'<h2>Getting there</h2>
<p>The Main Hall is a short walk from the Sample Square tram stop.</p>');
INSERT INTO action_sections (serial, name, sort_order) VALUES (1200, 'Explore', 1);
INSERT INTO action_sections (serial, name, sort_order) VALUES (1201, 'Watch', 2);
INSERT INTO action_links (serial, parent_ref, navigation_page_ref, action_sections_ref, title, picture_url_android, action_type, action_value, sort_order) VALUES (1200, '0', 0, 1200, 'Venues', '', 'website', '/venues', 1);
INSERT INTO action_links (serial, parent_ref, navigation_page_ref, action_sections_ref, title, picture_url_android, action_type, action_value, sort_order) VALUES (1201, '0', 0, 1200, 'Getting There', '', 'website', '/html?page=1200', 2);
INSERT INTO action_links (serial, parent_ref, navigation_page_ref, action_sections_ref, title, picture_url_android, action_type, action_value, sort_order) VALUES (1202, '0', 0, 1200, 'House Rules', '', 'html', '<h2>House rules</h2><p>Badges are worn at all times.</p>', 3);
INSERT INTO action_links (serial, parent_ref, navigation_page_ref, action_sections_ref, title, picture_url_android, action_type, action_value, sort_order) VALUES (1203, '0', 0, 1201, 'Opening Keynote Video', '', 'youtube', 'azimovDemo1', 4);
INSERT INTO action_links (serial, parent_ref, navigation_page_ref, action_sections_ref, title, picture_url_android, action_type, action_value, sort_order) VALUES (1204, '0', 0, 1201, NULL, '', 'row', '', 5);
INSERT INTO action_links (serial, parent_ref, navigation_page_ref, action_sections_ref, title, picture_url_android, action_type, action_value, sort_order) VALUES (1205, '1204', 0, NULL, 'Schedule', '', 'website', '/schedule', 1);
INSERT INTO action_links (serial, parent_ref, navigation_page_ref, action_sections_ref, title, picture_url_android, action_type, action_value, sort_order) VALUES (1206, '1204', 0, NULL, 'About', '', 'aboutus', '', 2);
INSERT INTO discover_links (serial, group_id, type, serial_ref, size, background_url, sort_order) VALUES (1200, 'home', 'e', 1, 2, '', 1);
INSERT INTO discover_links (serial, group_id, type, serial_ref, size, background_url, sort_order) VALUES (1201, 'home', 'e', 2, 1, '', 2);
INSERT INTO discover_links (serial, group_id, type, serial_ref, size, background_url, sort_order) VALUES (1202, 'home', 'et', 1, 1, '', 3);
INSERT INTO discover_links (serial, group_id, type, serial_ref, size, background_url, sort_order) VALUES (1203, 'home', 'v', 1, 2, '', 4);
INSERT INTO intro (serial, type, title, "desc", action_text, action_url, picture_url, bg_url, page, platform, mandatory, action_skip, sort_order) VALUES (1200, 'plain', 'Welcome to Azimov Demo Days', 'Two made-up days of talks, workshops and an expo.', 'Next', '', '', '', 'startup', 'android', 0, '', 1);
INSERT INTO intro (serial, type, title, "desc", action_text, action_url, picture_url, bg_url, page, platform, mandatory, action_skip, sort_order) VALUES (1201, 'login', 'Log in', 'Log in to see the attendee list and keep your notes.', 'Log in', '', '', '', 'startup', 'android', 0, 'Not now', 2);
INSERT INTO intro (serial, type, title, "desc", action_text, action_url, picture_url, bg_url, page, platform, mandatory, action_skip, sort_order) VALUES (1202, 'location', 'Find your way', 'Allow location to see the venues around you.', 'Allow location', '', '', '', 'startup', 'android', 0, 'Skip', 3);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1200, 2, '', 'Explore', '/action_links', '', 'all', 7);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1201, 2, '', 'Discover', '/discover?group_id=home', '', 'all', 8);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1202, 2, '', 'Around the Event', '/tabs?tabs=%5B%7B%22url%22%3A%22%2Fvenues%22%2C%22title%22%3A%22Venues%22%7D%2C%7B%22url%22%3A%22%2Fhtml%3Fpage%3D1200%22%2C%22title%22%3A%22Getting%20There%22%7D%5D', '', 'all', 9);

-- The event's theme (ThemeManager): pre-main values, the picture served by the content server stand-in
INSERT INTO theme (serial, name, type, value, resolution, os, requirement) VALUES (2100, 'action_links_tile_textColor', 'color', '#1E4A8C', '', 'all', 'pre-main');
INSERT INTO theme (serial, name, type, value, resolution, os, requirement) VALUES (2101, 'intro_bg', 'image', 'http://127.0.0.1:8765/files/intro_bg.png', '', 'android', 'pre-main');
-- Detail pages (session venue and reminder rows, venue address, favourites, share text, a document, attendee page)
INSERT OR IGNORE INTO settings (serial, key, value) VALUES (1001, 'CONFIG_details_subtitle_enabled', '1');
INSERT OR IGNORE INTO settings (serial, key, value) VALUES (1002, 'SEMANTICS_detail_event_share_email_body', '{:name:}, {:time_start:} to {:time_stop:}');
INSERT OR IGNORE INTO settings (serial, key, value) VALUES (1003, 'CONFIG_reminder_section_enabled', '1');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1000, 'e', 6, '', 'add_reminder', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1001, 'e', 7, 'Where', 'action_address', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1003, 'v', 4, 'Address', 'action_address', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1004, 'e', 9, 'Documents', 'documents', 'documents', '', '');
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (1000, 'e', 2, 'documents', '{"name":"Workshop handout","id":"1000","size":"2048","url":"http://127.0.0.1:8765/files/workshop-handout.pdf"}', 1000);
UPDATE venue SET gps_lat = 48.2082, gps_long = 16.3738 WHERE serial IN (1, 2, 3);
-- Account and people: a menu section for the attendee directory, the user's profile,
-- friends, settings, log in and log out.
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (1301, 'My Account', 'all', 3, 0);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1301, 1301, '', 'Attendees', '/attendees?force_login=1', '', 'all', 1301);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1302, 1301, '', 'My Profile', '/my_profile?force_login=1', '', 'all', 1302);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1303, 1301, '', 'Friends', '/friends', '', 'all', 1303);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1304, 1301, '', 'Settings', '/settings', '', 'all', 1304);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1305, 1301, '', 'Log in', '/login', '', 'all', 1305);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1306, 1301, '', 'Log out', '/logout_dialog', '', 'all', 1306);
-- the settings screen's rows: attendee list visibility and the schedule sync
INSERT INTO settings (key, value) VALUES ('CONFIG_attendee_list_setting_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_schedule_sync_setting_enabled', '1');
INSERT INTO attendee_tag_links (attendee, tag) VALUES ('2', 'Lighthouses');
-- the my profile screen's tiles
INSERT INTO settings (key, value) VALUES ('CONFIG_profile_tiles', '[{"title":"Notes","url":"/notes"},{"title":"Settings","url":"/settings"},{"title":"My roles","type":"roles"}]');
-- the create account form's fields
INSERT INTO settings (key, value) VALUES ('CONFIG_create_account_fields', '[{"type":"email","key":"email","hint_text":"Email","required":true,"empty_error_text":"Please enter your email"},{"type":"text","key":"first_name","hint_text":"First name","required":true,"empty_error_text":"Please enter your first name"},{"type":"password","key":"password","hint_text":"Password","confirm_hint_text":"Repeat password","required":true,"min_length":8,"empty_error_text":"Please choose a password"}]');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1005, 'a', 1, '', 'header', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1006, 'a', 2, '', 'add_favorite', '', '', '');
-- the settings screen's consent (direct messages, e-mails between attendees), push, location push and Bluetooth rows
INSERT INTO settings (key, value) VALUES ('CONFIG_attendee_email_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_primary_consent_setting_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_secondary_consent_setting_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_push_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_push_setting_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_location_push_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_location_push_setting_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_bluetooth_setting_enabled', '1');
-- Favourites and notes tabs, their syncs, notes on detail pages
INSERT INTO settings (serial, key, value) VALUES (1400, 'CONFIG_fav_tabs', '[{"tab_name":"Sessions","type":"e","sql_table":"event","style":"fav"},{"tab_name":"Speakers & Exhibitors","type":"et_speaker,et_exhibitor","sql_table":"event_type","style":"fav","max_degree":1},{"tab_name":"Venues","sql_table":"venue","style":"fav"},{"tab_name":"Attendees","sql_table":"attendee","style":"fav"},{"tab_name":"Agenda","type":"e","sql_table":"event","style":"meeting"},{"tab_name":"Friends","sql_table":"attendee","style":"friend"},{"tab_name":"Notes","style":"note"}]');
INSERT INTO settings (serial, key, value) VALUES (1401, 'CONFIG_notes_tabs', '[{"tab_name":"All notes"},{"tab_name":"Sessions","type":"e"}]');
INSERT INTO settings (serial, key, value) VALUES (1402, 'CONFIG_sync_enabled', '1');
INSERT INTO settings (serial, key, value) VALUES (1403, 'CONFIG_export_favorites_enabled', '1');
INSERT INTO settings (serial, key, value) VALUES (1404, 'CONFIG_export_all_notes_enabled', '1');
INSERT INTO settings (serial, key, value) VALUES (1405, 'CONFIG_sync_on_open', '1');

INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1400, 'e', 6, 'My notes', 'notes', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1401, 'et_speaker', 5, 'My notes', 'notes', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1402, 'et_exhibitor', 5, 'My notes', 'notes', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1403, 'v', 4, 'My notes', 'notes', '', '', '');

INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1400, 1, '', 'My Notes', '/notes', '', 'all', 5);

-- A session feedback set with a question of each answer type, on every session's page
INSERT INTO settings (serial, key, value) VALUES (2200, 'CONFIG_feedback_enabled', '1');
INSERT INTO settings (serial, key, value) VALUES (2201, 'CONFIG_use_star_rating', '1');

INSERT INTO feedback_question (serial, title, type, options, hint, required, parent, sort_order) VALUES (2200, 'How would you rate this session?', 'number', '{"max":5}', '', 1, 0, 1);
INSERT INTO feedback_question (serial, title, type, options, hint, required, parent, sort_order) VALUES (2201, 'How many minutes did you stay?', 'slider', '{"min":0,"max":90}', '', 0, 0, 2);
INSERT INTO feedback_question (serial, title, type, options, hint, required, parent, sort_order) VALUES (2202, 'Was the level right for you?', 'single', '{"answers":["Too basic","Just right","Too advanced"]}', '', 0, 0, 3);
INSERT INTO feedback_question (serial, title, type, options, hint, required, parent, sort_order) VALUES (2203, 'What did you like?', 'multi', '{"answers":["Speakers","Slides","Examples","Questions"]}', '', 0, 0, 4);
INSERT INTO feedback_question (serial, title, type, options, hint, required, parent, sort_order) VALUES (2204, 'How did you hear about it?', 'dropdown', '{"answers":["Schedule","A friend","Social media"]}', '', 0, 0, 5);
INSERT INTO feedback_question (serial, title, type, options, hint, required, parent, sort_order) VALUES (2205, 'Any comments?', 'description', '{}', 'Your comments', 0, 0, 6);
INSERT INTO feedback_question (serial, title, type, options, hint, required, parent, sort_order) VALUES (2206, 'Would you come again?', 'button', '{"answers":["Yes","No"]}', '', 0, 0, 7);
INSERT INTO feedback_question (serial, title, type, options, hint, required, parent, sort_order) VALUES (2207, 'Which part did you attend?', 'event_type_link', '{}', '', 0, 0, 8);

INSERT INTO feedback_set (serial, set_id, feedback_question_ref, sort_order) VALUES (2200, 2200, 2200, 1);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref, sort_order) VALUES (2201, 2200, 2201, 2);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref, sort_order) VALUES (2202, 2200, 2202, 3);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref, sort_order) VALUES (2203, 2200, 2203, 4);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref, sort_order) VALUES (2204, 2200, 2204, 5);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref, sort_order) VALUES (2205, 2200, 2205, 6);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref, sort_order) VALUES (2206, 2200, 2206, 7);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref, sort_order) VALUES (2207, 2200, 2207, 8);

INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (2200, 'e', 7, 'Your feedback', 'feedback', 'feedback', '{"feedback_set":"2200"}', '');
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (2200, 'e', 1, 'feedback', '2200', 2200);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (2201, 'e', 2, 'feedback', '2200', 2201);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (2202, 'e', 3, 'feedback', '2200', 2202);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (2203, 'e', 4, 'feedback', '2200', 2203);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (2204, 'e', 5, 'feedback', '2200', 2204);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (2205, 'e', 6, 'feedback', '2200', 2205);

-- Certificates: the evaluations read the rating question of a session's feedback set; one certificate to claim, sent at once
INSERT INTO settings (serial, key, value) VALUES (2202, 'CONFIG_certificate_viewer_set_key', 'feedback');
INSERT INTO settings (serial, key, value) VALUES (2203, 'CONFIG_certificate_viewer_question', '2200');
INSERT INTO settings (serial, key, value) VALUES (2204, 'CONFIG_role_key_1', 'attendee');
INSERT INTO settings (serial, key, value) VALUES (2205, 'CONFIG_cert_name_1', 'credits');
INSERT INTO settings (serial, key, value) VALUES (2206, 'CONFIG_direct_claim', '1');
-- A quiz, the game's settings, QR code, scanners and lead capture
INSERT INTO quiz (serial, name, description, sort_order, results_description, show_answer, submission_message_title, submission_message_subtitle, submission_fields, submission_url, score_message)
VALUES (1700, 'Demo Days Warm-up Quiz', 'Three quick questions about the sample event.', 1, 'Thanks for playing.', 1, 'Send your answers', 'Enter your name and email to take part in the draw.', 'name*,email*', 'http://127.0.0.1:8765/v1/quiz/submit/', '{"0-49":"Keep exploring the schedule!","50-100":"Well done!"}');
INSERT INTO quiz_question (serial, quiz_ref, name, answer_explanation, sort_order) VALUES (1701, 1700, 'Where is the Opening Keynote held?', 'The keynote is in the Main Hall.', 1);
INSERT INTO quiz_question (serial, quiz_ref, name, answer_explanation, sort_order) VALUES (1702, 1700, 'On which day is the Exhibitor Showcase?', 'The showcase is on day 2, 13 May.', 2);
INSERT INTO quiz_question (serial, quiz_ref, name, answer_explanation, sort_order) VALUES (1703, 1700, 'Who gives the workshop on offline-first apps?', 'Tobin Arkwright runs the workshop.', 3);
INSERT INTO quiz_answer (serial, quiz_question_ref, name, correct, sort_order) VALUES (1710, 1701, 'Main Hall', 1, 1);
INSERT INTO quiz_answer (serial, quiz_question_ref, name, correct, sort_order) VALUES (1711, 1701, 'Workshop Room A', 0, 2);
INSERT INTO quiz_answer (serial, quiz_question_ref, name, correct, sort_order) VALUES (1712, 1701, 'Expo Floor', 0, 3);
INSERT INTO quiz_answer (serial, quiz_question_ref, name, correct, sort_order) VALUES (1713, 1702, '12 May', 0, 1);
INSERT INTO quiz_answer (serial, quiz_question_ref, name, correct, sort_order) VALUES (1714, 1702, '13 May', 1, 2);
INSERT INTO quiz_answer (serial, quiz_question_ref, name, correct, sort_order) VALUES (1715, 1703, 'Mira Quellen', 0, 1);
INSERT INTO quiz_answer (serial, quiz_question_ref, name, correct, sort_order) VALUES (1716, 1703, 'Tobin Arkwright', 1, 2);
INSERT INTO quiz (serial, name, description, sort_order, submission_fields, submission_url)
VALUES (1704, 'Expo Floor Challenge', 'One question for the exhibitors'' fans.', 2, 'email*', 'http://127.0.0.1:8765/v1/quiz/submit/');
INSERT INTO quiz_question (serial, quiz_ref, name, sort_order) VALUES (1705, 1704, 'Which exhibitor makes light sensors?', 1);
INSERT INTO quiz_answer (serial, quiz_question_ref, name, correct, sort_order) VALUES (1717, 1705, 'Lumefield Instruments', 1, 1);
INSERT INTO quiz_answer (serial, quiz_question_ref, name, correct, sort_order) VALUES (1718, 1705, 'Harrowgate Cartography', 0, 2);

INSERT INTO settings (serial, key, value) VALUES (1720, 'CONFIG_game_enabled', '1');
INSERT INTO settings (serial, key, value) VALUES (1721, 'CONFIG_game_input_methods', '["manual","scan"]');
INSERT INTO settings (serial, key, value) VALUES (1722, 'CONFIG_game_leaderboard_enabled', '1');
INSERT INTO settings (serial, key, value) VALUES (1723, 'CONFIG_game_leaderboard_public', '1');
INSERT INTO settings (serial, key, value) VALUES (1724, 'SEMANTICS_actions_rules', '<h2>How to play</h2><p>Find the codes hidden around the venue and enter or scan them. Each code scores once; the leaderboard shows the top players.</p>');
INSERT INTO settings (serial, key, value) VALUES (1725, 'CONFIG_barcode_scan_enabled', '1');
INSERT INTO settings (serial, key, value) VALUES (1726, 'CONFIG_manual_add_enabled', '1');
INSERT INTO settings (serial, key, value) VALUES (1727, 'CONFIG_scan_config', '{"delimiter":"^","keys":["badge_id","name"]}');
INSERT INTO settings (serial, key, value) VALUES (1728, 'CONFIG_lead_export_enabled', '1');

-- A lead's page and the lead export's columns (details_display type lg)
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable) VALUES (1730, 'lg', 1, '', 'header', '', '', '', 0);
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable) VALUES (1731, 'lg', 2, 'Company', 'multiline_text', 'company', '', '', 1);
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable) VALUES (1732, 'lg', 3, 'Notes', 'multiline_text', 'notes', '', '', 1);

INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (1700, 'Play & Connect', 'all', 3, 0);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1701, 1700, '', 'Quiz', '/quizzes', '', 'all', 1);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1702, 1700, '', 'Game', '/game', '', 'all', 2);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1703, 1700, '', 'My QR Code', '/barcode_viewer?barcode_format=qr_code&width=512&height=512', '', 'all', 3);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1704, 1700, '', 'My Leads', '/leads', '', 'all', 4);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1705, 1700, '', 'Scan a Badge', '/lead_scanner', '', 'all', 5);

-- A map region with tiles, venue coordinates and pictures, a video and an audio link
INSERT INTO map_region (serial, name, subtitle, tiles_url, gps_lat, gps_long, zoom_level, min_zoom, max_zoom, show_main_map, sort_order)
VALUES (2000, 'Sample Square', 'All venues', 'http://127.0.0.1:8765/files/maps/demo-tiles.zip', 45.0, 7.0, 17, 16, 19, 1, 1);
UPDATE venue SET gps_lat = 45.0004, gps_long = 6.9996, picture_url = 'http://127.0.0.1:8765/files/pictures/main-hall.png', picture_big_url = 'http://127.0.0.1:8765/files/pictures/main-hall.png' WHERE serial = 1;
UPDATE venue SET gps_lat = 45.0003, gps_long = 7.0005, picture_url = 'http://127.0.0.1:8765/files/pictures/workshop-room-a.png', picture_big_url = 'http://127.0.0.1:8765/files/pictures/workshop-room-a.png' WHERE serial = 2;
UPDATE venue SET gps_lat = 44.9995, gps_long = 7.0001, picture_url = 'http://127.0.0.1:8765/files/pictures/expo-floor.png', picture_big_url = 'http://127.0.0.1:8765/files/pictures/expo-floor.png' WHERE serial = 3;
INSERT INTO venue_map_region_links (venue, map_region) VALUES (1, 2000);
INSERT INTO venue_map_region_links (venue, map_region) VALUES (2, 2000);
INSERT INTO venue_map_region_links (venue, map_region) VALUES (3, 2000);

INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (2000, 'Around the Venue', 'all', 4, 0);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (2001, 2000, '', 'Map', '/map', '', 'all', 1);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (2002, 2000, '', 'Floor Plan', '/zoom_image?image_url=http%3A%2F%2F127.0.0.1%3A8765%2Ffiles%2Fpictures%2Ffloor-plan.png', '', 'all', 2);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (2003, 2000, '', 'Main Hall Photo', '/view_image?url=http%3A%2F%2F127.0.0.1%3A8765%2Ffiles%2Fpictures%2Fmain-hall.png', '', 'all', 3);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (2004, 2000, '', 'Expo Tour Video', '/video?url=http%3A%2F%2F127.0.0.1%3A8765%2Ffiles%2Fmedia%2Fexpo-tour.mp4', '', 'all', 4);
-- The change photo button on the user's own attendee page, its upload to the content server stand-in
INSERT INTO settings (key, value) VALUES ('CONFIG_social_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_image_upload_enabled', '1');
INSERT INTO settings (key, value) VALUES ('API_url_upload_image', 'http://127.0.0.1:8765/v1/profile/upload-image/');
-- the friends screen's share my schedule goes through Facebook
INSERT INTO settings (key, value) VALUES ('CONFIG_social_tracker_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_social_tracker_network', 'facebook');
-- the Edit button on the user's own attendee page (names edited and sent as a profile update)
INSERT INTO settings (key, value) VALUES ('CONFIG_edit_profile_enabled', '1');

-- The audio player (the keynote's recording; its detail page's play button starts the audio service)
INSERT INTO settings (key, value) VALUES ('CONFIG_quick_play_enabled', '1');
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, title, sort_order) VALUES (2000, 'e', 1, 'music', 'http://127.0.0.1:8765/files/media/keynote.mp3', 'Keynote recording', 2000);

-- The barcode dialog (My profile's QR code tile)
UPDATE settings SET value = '[{"title":"Notes","url":"/notes"},{"title":"Settings","url":"/settings"},{"title":"My roles","type":"roles"},{"title":"My QR Code","url":"/barcode_viewer?barcode_format=qr_code&width=512&height=512"}]' WHERE key = 'CONFIG_profile_tiles';
-- Attendee matches: the attendee directory's Matches tab (its matches are of attendees, obj_types=a,
-- whose cells offer the "want to meet" rating) and the attendees' tags, as the attendee list has them
INSERT INTO settings (serial, key, value) VALUES (1800, 'CONFIG_attendee_tabs', '[{"name":"Attendees","type":"attendees"},{"name":"Matches","type":"matches"}]');
UPDATE navigation_item SET link = '/attendees?force_login=1&obj_types=a&sub_type=a' WHERE serial = 1301;
INSERT INTO settings (serial, key, value) VALUES (1801, 'CONFIG_matches_rating_subtypes', '["a"]');
-- Contact-me: the attendee page's contact section (Send my details, opens /contact_request)
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1802, 'a', 3, '', 'contact_request', '', '', '');
INSERT INTO attendee_tag_links (attendee, tag) VALUES ('1', 'Sailing');
INSERT INTO attendee_tag_links (attendee, tag) VALUES ('1', 'Navigation');
INSERT INTO attendee_tag_links (attendee, tag) VALUES ('1301', 'Navigation');
INSERT INTO attendee_tag_links (attendee, tag) VALUES ('1302', 'Sailing');
INSERT INTO attendee_tag_links (attendee, tag) VALUES ('1801', 'Sailing');
INSERT INTO attendee_tag_links (attendee, tag) VALUES ('1801', 'Navigation');
INSERT INTO attendee_tag_links (attendee, tag) VALUES ('1802', 'Navigation');
-- Meetings: the remote meetings sync on (its source is the event proxy's, where an event's settings switch the proxy on)
INSERT INTO settings (serial, key, value) VALUES (1406, 'CONFIG_remote_sync_enabled', '1');
-- a meeting's page (/meeting): its header and its description (status, organizer, participants)
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1404, 'meeting', 1, '', 'header', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1405, 'meeting', 2, 'About this meeting', 'description_show_more', '', '', '');
-- Surveys: a surveys row (the "survey" section of SurveysFeature) on the pages of sessions, speakers and exhibitors
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (2210, 'e', 8, '', 'survey', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (2211, 'et_speaker', 5, '', 'survey', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (2212, 'et_exhibitor', 5, '', 'survey', '', '', '');
-- The two parts of the opening keynote (child events of session 1), which its feedback's linked-event question offers
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (2220, 'E-2220', 'Keynote part 1: Quiet Defaults', 'K', 'Keynote', '2027-05-12 09:00:00', '2027-05-12 09:20:00', 0, '', '0', 'e', '', '', '', 1, 2220);
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (2221, 'E-2221', 'Keynote part 2: Calm Notifications', 'K', 'Keynote', '2027-05-12 09:20:00', '2027-05-12 09:45:00', 0, '', '0', 'e', '', '', '', 1, 2221);
INSERT INTO event_event_links (event_parent, event_child) VALUES (1, 2220);
INSERT INTO event_event_links (event_parent, event_child) VALUES (1, 2221);
-- A session's time and place (its schedule row) and tickets, a session with registration and a ticket
-- (its seats on the event proxy and the ticket page, served by the content server stand-in; the proxy event registers for it)
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1010, 'e', 8, 'Time and place', 'schedule', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1011, 'e', 10, 'Tickets', 'action_tickets', '', '', '');
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, show_whatson, access_restriction, access_effect, registration_requirement, details_display_type, tickets_url, price, group_event, venue, sort_order)
VALUES (1000, 'S-1000', 'Masterclass: Small Teams, Big Maps', 'M', 'Registration required, two seats', '2027-05-13 14:00:00', '2027-05-13 15:30:00', 1, '', '', 1, 'e', 'http://127.0.0.1:8765/tickets/S-1000', '25 EUR', 'G-1000', 2, 1000);
-- the tickets availability of the schedule rows (a status picture per session with registration, from the stand-in)
INSERT INTO settings (serial, key, value) VALUES (1008, 'API_url_tickets_availability', 'http://127.0.0.1:8765/tickets-availability');
