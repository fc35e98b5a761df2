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

-- Issue 10: detail pages (session venue and reminder rows, venue address, favourites, share text, a document)
INSERT OR IGNORE INTO settings (serial, key, value) VALUES (1000, 'CONFIG_fav_tabs', '[{"tab_name":"Sessions","type":"e","sql_table":"event","style":"fav"},{"tab_name":"Speakers & Exhibitors","type":"et_speaker,et_exhibitor","sql_table":"event_type","style":"fav","max_degree":1},{"tab_name":"Venues","sql_table":"venue","style":"fav"},{"tab_name":"Attendees","sql_table":"attendee","style":"fav"},{"tab_name":"Agenda","type":"e","sql_table":"event","style":"meeting"},{"tab_name":"Friends","sql_table":"attendee","style":"friend"},{"tab_name":"Notes","style":"note"}]');
INSERT OR IGNORE INTO settings (serial, key, value) VALUES (1001, 'CONFIG_details_subtitle_enabled', '1');
INSERT OR IGNORE INTO settings (serial, key, value) VALUES (1002, 'SEMANTICS_detail_event_share_email_body', '{:name:}, {:time_start:} to {:time_stop:}');
INSERT OR IGNORE INTO settings (serial, key, value) VALUES (1003, 'CONFIG_reminder_section_enabled', '1');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1000, 'e', 6, '', 'add_reminder', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1001, 'e', 7, 'Where', 'action_address', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1003, 'v', 4, 'Address', 'action_address', '', '', '');
INSERT INTO details_display (serial, type, sort_order, header_title, style, data_extension_key, options, access_restriction) VALUES (1004, 'e', 9, 'Documents', 'documents', 'documents', '', '');
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, sort_order) VALUES (1000, 'e', 2, 'documents', '{"name":"Workshop handout","id":"1000","size":"2048","url":"http://127.0.0.1:8765/files/workshop-handout.pdf"}', 1000);
UPDATE venue SET gps_lat = 48.2082, gps_long = 16.3738 WHERE serial IN (1, 2, 3);
-- Issue 15: direct messages, the private social network and photo postcards
INSERT INTO settings (key, value) VALUES ('CONFIG_direct_messages_enabled', '1');
INSERT INTO settings (key, value) VALUES ('CONFIG_show_all_messages', '1');
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (1500, 'Community', 'all', 3, 0);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1500, 1500, '', 'Messages', '/inbox', '', 'all', 1500);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1501, 1500, '', 'Social Wall', '/psn', '', 'all', 1501);
INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device, sort_order) VALUES (1502, 1500, '', 'Photo Postcard', '/photo_frame_creator', '', 'all', 1502);
INSERT INTO settings (key, value) VALUES ('API_instagram_hashtag', 'azimovdemodays');

-- Issue 16: a live session (stream, polls, radar and Twitter sections) and the sessions with polls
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
