-- The sample attendee list database that the content server stand-in serves (SampleContent).
-- Every name is made up. Statements end with ";" at the end of a line; "--" lines are comments.
CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);
INSERT INTO info (key, value) VALUES ('version', '1');
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, first_name TEXT, last_name TEXT,
    active INTEGER, picture_url TEXT, picture_big_url TEXT);
INSERT INTO attendee VALUES (1, 'A-1', 'Mira', 'Quellen', 1, '', '');
INSERT INTO attendee VALUES (2, 'A-2', 'Tobin', 'Arkwright', 1, '', '');
-- Issue 22: the sample login's email, which the app reads back from the list (certificate claims send it)
ALTER TABLE attendee ADD COLUMN has_email TEXT;
ALTER TABLE attendee ADD COLUMN email TEXT;
UPDATE attendee SET has_email = '1', email = 'mira.quellen@example.org' WHERE serial = 1;
