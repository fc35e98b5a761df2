-- The sample attendee list database that the content server stand-in serves (SampleContent).
-- Every name is made up. Statements end with ";" at the end of a line; "--" lines are comments.
CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);
INSERT INTO info (key, value) VALUES ('version', '1');
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, first_name TEXT, last_name TEXT,
    active INTEGER, picture_url TEXT, picture_big_url TEXT);
INSERT INTO attendee VALUES (1, 'A-1', 'Mira', 'Quellen', 1, '', '');
INSERT INTO attendee VALUES (2, 'A-2', 'Tobin', 'Arkwright', 1, '', '');
-- The columns that the attendee rows and the attendee search read (Attendee2): a subtitle
-- and a search text
ALTER TABLE attendee ADD COLUMN subtitle TEXT;
ALTER TABLE attendee ADD COLUMN search TEXT;
UPDATE attendee SET subtitle = 'Quellen Studio', search = 'designer calm interfaces' WHERE serial = 1;
UPDATE attendee SET subtitle = 'Arkwright Labs', search = 'engineer offline apps' WHERE serial = 2;
-- Attendees to message, and which attendees accept direct messages (ConsentHelper)
ALTER TABLE attendee ADD COLUMN messaging TEXT;
INSERT INTO attendee (serial, original_serial, first_name, last_name, active, picture_url, picture_big_url, messaging) VALUES (1500, 'A-1500', 'Ines', 'Varga', 1, '', '', '1');
INSERT INTO attendee (serial, original_serial, first_name, last_name, active, picture_url, picture_big_url, messaging) VALUES (1501, 'A-1501', 'Oskar', 'Lindqvist', 1, '', '', '1');
UPDATE attendee SET messaging = '1' WHERE serial IN (1, 2);
-- A subtitle for each attendee (Attendee2's list and radar queries read it)
UPDATE attendee SET subtitle = 'Attendee' WHERE subtitle IS NULL;
-- What the attendee directory lists and shows: a subtitle, a category, search text, the
-- attendee categories, tags and permissions.
ALTER TABLE attendee ADD COLUMN category INTEGER;
ALTER TABLE attendee ADD COLUMN top_filter_ref INTEGER;
ALTER TABLE attendee ADD COLUMN details_display_type TEXT;
CREATE TABLE attendee_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT, sort_order INTEGER,
    top_filter_ref INTEGER);
-- a tag's serial is its name (the app's Tag is made from it)
CREATE TABLE tag (serial TEXT PRIMARY KEY, tag TEXT);
CREATE TABLE permission (serial INTEGER PRIMARY KEY, permission TEXT);
CREATE TABLE attendee_permission_links (attendee INTEGER, permission INTEGER);
INSERT INTO attendee_category (serial, name, picture_url, sort_order) VALUES (1301, 'Speakers', '', 1);
INSERT INTO attendee_category (serial, name, picture_url, sort_order) VALUES (1302, 'Visitors', '', 2);
UPDATE attendee SET subtitle = 'Harbour pilot, Quellen Shipping', category = 1302, search = search || ' harbour shipping' WHERE serial = 1;
UPDATE attendee SET subtitle = 'Lighthouse keeper', category = 1301, search = search || ' lighthouse lamps' WHERE serial = 2;
INSERT INTO attendee (serial, original_serial, first_name, last_name, active, picture_url, picture_big_url, subtitle, category, search)
    VALUES (1301, 'A-1301', 'Odile', 'Fenwarren', 1, '', '', 'Tide tables, Fenwarren Charts', 1301, 'charts tides');
INSERT INTO attendee (serial, original_serial, first_name, last_name, active, picture_url, picture_big_url, subtitle, category, search)
    VALUES (1302, 'A-1302', 'Pascoe', 'Lindqvist', 1, '', '', 'Rope maker', 1302, 'ropes knots');
INSERT INTO tag (serial, tag) VALUES ('Sailing', 'Sailing');
INSERT INTO tag (serial, tag) VALUES ('Lighthouses', 'Lighthouses');
INSERT INTO tag (serial, tag) VALUES ('Navigation', 'Navigation');
INSERT INTO permission (serial, permission) VALUES (1301, 'attendee.list');
-- The sample login's email, which the app reads back from the list (certificate claims send it)
ALTER TABLE attendee ADD COLUMN has_email TEXT;
ALTER TABLE attendee ADD COLUMN email TEXT;
UPDATE attendee SET has_email = '1', email = 'mira.quellen@example.org' WHERE serial = 1;
-- Badges (a lead scan reads badge_id; the server's lead data gives company and position)
ALTER TABLE attendee ADD COLUMN badge_id TEXT;
ALTER TABLE attendee ADD COLUMN company TEXT;
ALTER TABLE attendee ADD COLUMN position TEXT;
UPDATE attendee SET badge_id = 'B-1001', company = 'Quellen Studio', position = 'Designer' WHERE serial = 1;
UPDATE attendee SET badge_id = 'B-1002', company = 'Arkwright Labs', position = 'Engineer' WHERE serial = 2;
-- An attendee who takes e-mails from other attendees (ConsentHelper: email, email_opt_in)
ALTER TABLE attendee ADD COLUMN email_opt_in TEXT;
UPDATE attendee SET has_email = '1', email = 'ines.varga@example.org', email_opt_in = '1' WHERE serial = 1500;
-- Attendee matches: the attendees' tags (v2/profile/matches/ matches on shared tags and category)
CREATE TABLE attendee_tag_links (attendee INTEGER, tag TEXT);
INSERT INTO attendee (serial, original_serial, first_name, last_name, active, picture_url, picture_big_url, subtitle, category, search)
    VALUES (1800, 'A-1800', 'Wren', 'Halloway', 1, '', '', 'Sailmaker', 1302, 'sails canvas');
INSERT INTO attendee (serial, original_serial, first_name, last_name, active, picture_url, picture_big_url, subtitle, category, search)
    VALUES (1801, 'A-1801', 'Bram', 'Ostrander', 1, '', '', 'Chart plotters, Ostrander Marine', 1301, 'charts sailing');
INSERT INTO attendee (serial, original_serial, first_name, last_name, active, picture_url, picture_big_url, subtitle, category, search)
    VALUES (1802, 'A-1802', 'Sela', 'Mirren', 1, '', '', 'Harbour master', 1302, 'harbour navigation');
INSERT INTO attendee_tag_links (attendee, tag) VALUES (1, 'Sailing');
INSERT INTO attendee_tag_links (attendee, tag) VALUES (1, 'Navigation');
INSERT INTO attendee_tag_links (attendee, tag) VALUES (2, 'Lighthouses');
INSERT INTO attendee_tag_links (attendee, tag) VALUES (1301, 'Navigation');
INSERT INTO attendee_tag_links (attendee, tag) VALUES (1302, 'Sailing');
INSERT INTO attendee_tag_links (attendee, tag) VALUES (1801, 'Sailing');
INSERT INTO attendee_tag_links (attendee, tag) VALUES (1801, 'Navigation');
INSERT INTO attendee_tag_links (attendee, tag) VALUES (1802, 'Navigation');
