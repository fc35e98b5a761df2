/*
 * Caches category records read from JSON in the "pid_category" table and hands them back as a
 * cursor or a single title. One shared instance opens its database through DatabaseHelper on the
 * first getInstance call, and every public method is synchronized on it. addCategories inserts one
 * row per JSON object without looking up existing rows, while clear empties the table.
 */
package com.selbero.azimov.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model2.DatabaseHelper;
import com.selbero.azimov.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTable {

	private static String[] columns = { "_id", "cat_id", "title", "count", "thumb_image"};

	private static CategoryTable instance;
	private SQLiteDatabase database;

	/**
	 * singleton
	 * 
	 * @param c
	 * @return
	 */
	public static synchronized CategoryTable getInstance(final Context c) {
		// Only the first call creates the instance and opens the database; later calls ignore
		// their Context.
		if (instance == null)
			instance = new CategoryTable(c);

		return instance;
	}

	/**
	 * avoid instantiation
	 * 
	 * @param c
	 */
	private CategoryTable(final Context c) {
		final DatabaseHelper dbHelper = new DatabaseHelper();
		dbHelper.open(c);
		database = dbHelper.getDatabase();
	}

	/**
	 * deletes all the data
	 */
	public synchronized void clear() {
		database.delete("pid_category", null, null);
	}

	/**
	 * inserts the given categories
	 * 
	 * @param jsonCategories
	 */
	public synchronized void addCategories(JSONArray jsonCategories) {

		// A null array is a no-op.
		if (jsonCategories == null) {
			return;
		}

		for (int i = 0; i < jsonCategories.length(); i++) {

			// A JSONException is logged and the loop moves on, so a bad element skips only its own
			// row.
			try {
				final JSONObject jsonCategory = jsonCategories.getJSONObject(i);

				ContentValues values = new ContentValues();

				// Each field is put only when present and non-null; otherwise that column is left
				// out of the insert.
				if (jsonCategory.has("id") && !jsonCategory.isNull("id"))
					values.put("cat_id", jsonCategory.getInt("id"));

				if (jsonCategory.has("title") && !jsonCategory.isNull("title"))
					values.put("title", jsonCategory.getString("title"));

				// The count is stored as a string; a JSON number such as 12 becomes "12".
				if (jsonCategory.has("count") && !jsonCategory.isNull("count"))
					values.put("count", jsonCategory.getString("count") );

				if (jsonCategory.has("thumb_image") && !jsonCategory.isNull("thumb_image"))
					values.put("thumb_image", jsonCategory.getString("thumb_image"));
				
				database.insert("pid_category", null, values);

			} catch (JSONException e) {
				Logger.error("com.selbero.azimov.model.baseDb.CachePidCategoryTable", "addCategories", e);
			}
		}
	}

	// list section
	
	/**
	 * returns categories in cache
	 * 
	 * @return
	 */
	public synchronized Cursor getCategories() {
				
		return database.query("pid_category", columns, null, null, null, null, null);
		
	}

	public synchronized String getCategoryTitle(final int categoryId)
	{
		// If several rows share the cat_id, the first row returned supplies the title.
		Cursor cursor = database.query("pid_category", new String[]{"cat_id","title"}, "cat_id = ?", new String[]{String.valueOf(categoryId)}, null, null, null);
		if(cursor != null && cursor.moveToFirst())
		{
			String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			cursor.close();
			return title;
		}
		cursor.close();
		// No matching category yields an empty string, not null.
		return "";
	}
}
