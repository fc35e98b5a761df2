/*
 * Builds the tag set for one attendee from two stores: for the signed-in attendee, the locally
 * queued sync tags are added first; then every tag linked to the attendee in attendee_tag_links is
 * added as active. The result is a HashSet, and HashSet.add keeps an element already present. So
 * if Tag equality matches on serial, the sync tag's active flag wins over the link. Saving writes
 * only to the sync store.
 */
package com.selbero.azimov.model2;

import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.entities.Tag;
import com.selbero.azimov.interfaces.TagItem;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeTagRepository {

	private final static String logTag = AttendeeTagRepository.class.toString();

	private static String attendeeColumn = "attendee";
	private static String tagColumn = "tag";
	private static String linksTable = "attendee_tag_links";

	public Collection<TagItem> loadTags(String attendeeId) {
		String where = attendeeColumn + " = ? ";
		Set<TagItem> tags = new HashSet<>();
		addSyncedTags(attendeeId, tags);
		SQLiteDatabase db = getDatabase();
		// With no open database, only the sync tags are returned.
		if (db != null) {
			Cursor cursor = db.query(linksTable, new String[]{tagColumn}, where, new String[]{attendeeId}, null, null, null);
			while (cursor.moveToNext()) {
				TagItem tag = new Tag(cursor.getString(0));
				tag.setActive(true);
				tags.add(tag);
			}
			CursorUtils.closeQuietly(cursor);
		}
		return tags;
	}

	protected void addSyncedTags(String attendeeId, Set<TagItem> tags) {
		// The current attendee id is turned into text with +"" so it can be compared with the
		// passed id. Any other attendee gets no sync tags.
		boolean isSelfAttendee = attendeeId.equals(AttendeeApi.getInstance().getAttendeeId()+"");
		if(isSelfAttendee) {
			tags.addAll(new SyncTagRepository().loadTags());
		}
	}

	/**
	 * Gives a loader that lists the attendees linked to one tag, matched by the tag's serial as
	 * text.
	 */
	public androidx.loader.content.CursorLoader tagLinkQuery(TagItem tag) {
		SqlStatement statement = new SqlStatement();
		statement.append("SELECT " + attendeeColumn + " FROM " + linksTable + " WHERE " + tagColumn + " = ?");
		statement.addArg(tag.getSerial()+"");
		return new SqlCursorLoader(Controller.getContext(), statement);
	}

	private SQLiteDatabase getDatabase() {
		DbHelper db = Database.getOpenDatabase();
		if (db != null) {
			return db.getDatabase();
		}
		return null;
	}

	public void saveTags(Collection<TagItem> value) {
		SyncTagRepository repository = new SyncTagRepository();
		for(TagItem tag:value) {
			repository.insertTag(tag);
		}
	}
}
