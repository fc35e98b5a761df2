/*
 * Keeps a local queue of tag changes in the sync_tags table of the user database. insertTag writes
 * a row marked unsynced, loadTags reads back every row with its active flag, and markSynced flags
 * rows by serial once they are sent.
 */
package com.selbero.azimov.model2;

import android.content.ContentValues;

import com.selbero.azimov.entities.Tag;
import com.selbero.azimov.interfaces.TagItem;
import com.selbero.azimov.data.favorites.UserDatabase;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SyncTagRepository {

	public void insertTag(TagItem tag) {
		ContentValues values = new ContentValues();
		values.put("active", tag.isActive());
		values.put("serial", tag.getSerial());
		values.put("synced", 0);
		// A row that clashes on a unique constraint is replaced. That also resets synced to 0,
		// and the tag is sent again.
		getDatabase().insertWithOnConflict("sync_tags", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void markSynced(String inSerials) {
		ContentValues values = new ContentValues();
		values.put("synced", 1);
		// inSerials goes into the SQL text as it is, so the caller must pass a ready
		// comma-separated list of serials.
		getDatabase().update("sync_tags", values, "serial in (" + inSerials + ")", null);
	}

	private SQLiteDatabase getDatabase() {
		return UserDatabase.getInstance().getWritableDatabase();
	}


	public Collection<TagItem> loadTags() {
		Cursor cursor = getDatabase().query("sync_tags", new String[]{"active", "serial"}, null, null, null, null, null);
		Collection<TagItem> tags = new ArrayList<>();
		while (cursor.moveToNext()) {
			TagItem tag = new Tag(cursor.getString(1));
			// Only a stored 1 counts as active; the boolean that insertTag puts is stored as 1 or
			// 0.
			tag.setActive(cursor.getInt(0) == 1);
			tags.add(tag);
		}
		cursor.close();
		return tags;
	}
}
