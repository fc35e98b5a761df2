/*
 * Builds a quoted CSV of the current notes and hands the file to an e-mail helper. export creates
 * the file, writes a header row and then one row per active note through writeCsvLine, resolving
 * each note's object to a display name. An IOException is logged rather than thrown, and the
 * finally block closes the cursor and the writer whether or not writing succeeded.
 */
package com.selbero.azimov.model2.notes;

import android.app.Activity;
import android.database.Cursor;

import com.pritelor.config.Strings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.favorites.NotesStore;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.EntityUtil;
import com.selbero.azimov.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the current pid's active notes to a CSV file in the cache folder and hands it to an
 * e-mail app, the way leads are exported.
 */
public class NotesExporter {

    private static final String TAG = "NotesExporter";

    public static void export(Activity activity) {
        File file;
        BufferedWriter bw = null;
        Cursor notes = null;
        try {
            // A notes subfolder of the app cache holds the export; mkdirs creates it on first use
            // and does nothing once it exists.
            file = new File(activity.getCacheDir().toString() + File.separator + "notes" + File.separator);
            file.mkdirs();
            file = new File(file, "notes.csv");
            // createNewFile leaves an existing file alone, but FileWriter truncates it, so each
            // export replaces the previous contents.
            file.createNewFile();
            bw = new BufferedWriter(new FileWriter(file));

            writeCsvLine(bw, "Type", "Name", "Note", "Date");

            // columns: _id, category, object_id, note, timestamp, active
            notes = NotesStore.getNotesCursor();
            while (notes.moveToNext()) {
                // Inactive notes, for example a row with active 0, are left out of the export.
                if (notes.getInt(5) != 1) {
                    continue;
                }
                // The category text and object id resolve the note's object; when none is found,
                // the Name field is written as an empty string.
                DataObject object = EntityUtil.createEntity(notes.getString(1), notes.getLong(2));
                writeCsvLine(bw, notes.getString(1), object == null ? "" : object.getName(),
                        notes.getString(3), notes.getString(4));
            }
            // Buffered rows are flushed before the file is handed to the mail app, so the
            // attachment holds every row; the writer itself is closed only in finally.
            bw.flush();

            AppUtil.sendEmail(Controller.getAppContext(), new String[]{}, Strings.exportEmailSectionsNotesTitle(),
                    "", file, Strings.notesEditExportButtonTitle());
        } catch (IOException e) {
            Logger.error(TAG, "Error while exporting notes", e);
        } finally {
            // Closing happens here even when a write throws; a failure to close the writer is
            // logged, not rethrown.
            if (notes != null) {
                notes.close();
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    Logger.error(TAG, "Error while closing the notes csv export file", e);
                }
            }
        }
    }

    /**
     * Writes the fields quoted, with quotes doubled, separated by commas.
     */
    private static void writeCsvLine(BufferedWriter w, String... fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                w.append(",");
            }
            // Null columns become empty quoted fields.
            String field = fields[i] == null ? "" : fields[i];
            // Quotes inside a field are doubled, so He said "hi" is written as "He said ""hi""",
            // which keeps commas and quotes in notes from splitting the field.
            w.append("\"").append(field.replace("\"", "\"\"")).append("\"");
        }
        w.append("\n");
    }
}
