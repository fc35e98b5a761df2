-- The sample attendee list database that the content server stand-in serves (SampleContent).
-- Every name is made up. Statements end with ";" at the end of a line; "--" lines are comments.
CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);
INSERT INTO info (key, value) VALUES ('version', '1');
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, first_name TEXT, last_name TEXT,
    active INTEGER, picture_url TEXT, picture_big_url TEXT);
INSERT INTO attendee VALUES (1, 'A-1', 'Mira', 'Quellen', 1, '', '');
INSERT INTO attendee VALUES (2, 'A-2', 'Tobin', 'Arkwright', 1, '', '');
-- Issue 17: badges (a lead scan reads badge_id; the server's lead data gives company and position)
ALTER TABLE attendee ADD COLUMN badge_id TEXT;
ALTER TABLE attendee ADD COLUMN company TEXT;
ALTER TABLE attendee ADD COLUMN position TEXT;
UPDATE attendee SET badge_id = 'B-1001', company = 'Quellen Studio', position = 'Designer' WHERE serial = 1;
UPDATE attendee SET badge_id = 'B-1002', company = 'Arkwright Labs', position = 'Engineer' WHERE serial = 2;
