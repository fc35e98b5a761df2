-- The sample attendee list database that the content server stand-in serves (SampleContent).
-- Every name is made up. Statements end with ";" at the end of a line; "--" lines are comments.
CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);
INSERT INTO info (key, value) VALUES ('version', '1');
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, first_name TEXT, last_name TEXT,
    active INTEGER, picture_url TEXT, picture_big_url TEXT);
INSERT INTO attendee VALUES (1, 'A-1', 'Mira', 'Quellen', 1, '', '');
INSERT INTO attendee VALUES (2, 'A-2', 'Tobin', 'Arkwright', 1, '', '');
-- Issue 15: attendees to message, and which attendees accept direct messages (ConsentHelper)
ALTER TABLE attendee ADD COLUMN messaging TEXT;
INSERT INTO attendee (serial, original_serial, first_name, last_name, active, picture_url, picture_big_url, messaging) VALUES (1500, 'A-1500', 'Ines', 'Varga', 1, '', '', '1');
INSERT INTO attendee (serial, original_serial, first_name, last_name, active, picture_url, picture_big_url, messaging) VALUES (1501, 'A-1501', 'Oskar', 'Lindqvist', 1, '', '', '1');
UPDATE attendee SET messaging = '1' WHERE serial IN (1, 2);
-- Issue 16: the attendee list's subtitle (Attendee2's list and radar queries read it)
ALTER TABLE attendee ADD COLUMN subtitle TEXT;
UPDATE attendee SET subtitle = 'Attendee';
