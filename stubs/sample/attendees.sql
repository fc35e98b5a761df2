-- The sample attendee list database that the content server stand-in serves (SampleContent).
-- Every name is made up. Statements end with ";" at the end of a line; "--" lines are comments.
CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);
INSERT INTO info (key, value) VALUES ('version', '1');
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, first_name TEXT, last_name TEXT,
    active INTEGER, picture_url TEXT, picture_big_url TEXT);
INSERT INTO attendee VALUES (1, 'A-1', 'Mira', 'Quellen', 1, '', '');
INSERT INTO attendee VALUES (2, 'A-2', 'Tobin', 'Arkwright', 1, '', '');
-- Issue 11: the columns that the attendee rows and the attendee search read (Attendee2): a subtitle
-- and a search text
ALTER TABLE attendee ADD COLUMN subtitle TEXT;
ALTER TABLE attendee ADD COLUMN search TEXT;
UPDATE attendee SET subtitle = 'Quellen Studio', search = 'designer calm interfaces' WHERE serial = 1;
UPDATE attendee SET subtitle = 'Arkwright Labs', search = 'engineer offline apps' WHERE serial = 2;
