/*
 * Shows the current user's note on the item in an editable field and writes it back to the Notes
 * table as one upserted row keyed by pid, the item's type and its serial. createView must run
 * first, because saveNote returns early while noteField is still null. storedNote is set on load
 * and after each write, and it is the state that lets both focus loss and onPause call saveNote
 * without writing the same text twice.
 */
package com.selbero.azimov.detail.section;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selbero.azimov.R;
import com.selbero.azimov.data.favorites.DbModel;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.AzimovEditText;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The user's note on the item. The note is stored when the field loses focus and when the page
 * pauses, and marked for the next notes sync; an emptied note is stored as inactive.
 */
public class NotesSection extends DetailsSection {

    private EditText noteField;
    // the text last stored, so an unchanged note is not stored again
    private String storedNote;

    public NotesSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    protected View createView(ViewGroup parent) {
        noteField = new AzimovEditText(parent.getContext());
        noteField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        noteField.setHint(R.string.notes_section_hint);
        // Converts 8 density-independent pixels to pixels, so the padding is 16 px at density 2.0
        // and 12 px at density 1.5.
        int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        noteField.setPadding(padding, padding, padding, padding);

        // storedNote is set before the text so that a save with no edits finds the two equal and
        // writes nothing.
        storedNote = loadNote();
        noteField.setText(storedNote);
        noteField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus does nothing; only leaving the field saves.
                if (!hasFocus) {
                    saveNote();
                }
            }
        });
        return noteField;
    }

    @Override
    public void onPause() {
        saveNote();
    }

    private String loadNote() {
        Cursor c = DbModel.getDatabase().rawQuery(
                "SELECT note FROM Notes WHERE pid = ? AND category = ? AND object_id = ? AND active = 1",
                new String[]{StorageUtils.getPid(), item.getType(), Long.toString(item.getSerial())});
        try {
            // Only active rows are read, so a note stored as inactive after being emptied loads as
            // an empty string. A null note column also gives an empty string.
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    private void saveNote() {
        if (noteField == null) {
            return;
        }
        String note = noteField.getText().toString();
        // An unchanged note is not written, so its synchronised flag and timestamp keep their
        // earlier values.
        if (note.equals(storedNote)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("pid", StorageUtils.getPid());
        values.put("category", item.getType());
        values.put("object_id", item.getSerial());
        values.put("note", note);
        // The text is trimmed only for this test, so a note of only spaces is stored as it is,
        // with active set to 0.
        values.put("active", note.trim().isEmpty() ? 0 : 1);
        values.put("synchronised", 0);
        values.put("timestamp", DateUtil.formatDatetime(DateUtil.now()));
        // With CONFLICT_REPLACE, any existing row that clashes with this one under the table's
        // constraints is replaced rather than the insert failing.
        DbModel.getDatabase().insertWithOnConflict("Notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        storedNote = note;
    }
}
