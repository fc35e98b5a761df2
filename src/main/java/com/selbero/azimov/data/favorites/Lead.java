package com.selbero.azimov.data.favorites;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.model2.FeedbackSet;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lead (aka user created attendee) model
 *
 */
public class Lead extends DbModel {

    /**
     * Table columns for Lead
     */
    public static final String[] columns = {"_id", "first_name", "last_name", "picture_url", "timestamp", "active", "uuid"};
    private String firstName;
    private String lastName;

    public String getFirstName() {
        ensureLoaded();
        return firstName;
    }

    public String getLastName() {
        ensureLoaded();
        return lastName;
    }

    public Date getTimestamp() {
        return DateUtil.parseDatetime(getText("timestamp"));
    }


    /**
     * Shared query
     */
    private static DataObject.CursorQuery hydrateQuery = new DataObject.CursorQuery("SELECT first_name, last_name, picture_url FROM Lead WHERE _id = ?1") {
        @Override
        protected String describe(final DataObject object) {
            return "hydrate( " + object.getSerial() + " )";
        }

        @Override
        public void load(final DataObject object) {
            // Log ID
            String label = describe(object);

            try {
                // Run
                close();
                // hydrateQuery is one static instance shared by every Lead, so the previous cursor
                // is closed before it is reused.
                cursor = getDatabase().rawQuery(sql, getArgs(object));
                if (cursor.moveToFirst()) {
                    readRow(object, cursor);
                }

            } catch (Throwable e) {
                // Failures are only logged. The lead then keeps empty fields instead of throwing.
                Logger.error("com.selbero.azimov.model.userData.Lead", label, e);
            }
        }

        @Override
        protected void readRow(final DataObject object, final Cursor cursor) throws SQLException {

            // Cast to the Lead object
            Lead lead = (Lead) object;
            lead.firstName = DbHelper.getStringOrDefault(cursor, 0, "");
            lead.lastName = DbHelper.getStringOrDefault(cursor, 1, "");
            // The space is added only after a non-empty first name. For example, "" and "Smith"
            // give "Smith", and "Ann" and "" give "Ann ".
            String space = TextUtils.isEmpty(lead.firstName) ? "" : " ";
            lead.name = lead.firstName + space + lead.lastName;


            // Picture URL
            lead.pictureUrl = DbHelper.getStringOrDefault(cursor, 2, null);

            // Close shared
            close();

        }

        @Override
        protected SQLiteDatabase getDatabase() {
            return UserDatabase.getInstance().getWritableDatabase();
        }
    };

    @Override
    protected void loadFields() {
        hydrateQuery.load(this);
    }

    /**
     * Construct using the primary key
     */
    public Lead(long serial) {
        super(serial);
    }

    @Override
    public String getSubtitle() {
        String met_on = Controller.getAppContext().getString(R.string.met_on);
        Date timestamp = getTimestamp();
        // A missing or unparsable timestamp gives an empty subtitle.
        if (timestamp == null) {
            return "";
        }
        return met_on + " " + DateFormat.getDateTimeInstance().format(timestamp);
    }

    public static String joinWithComma(String first, String second) {
        StringBuilder s = new StringBuilder();

        if (!TextUtils.isEmpty(first)) {
            s.append(first);
        }

        if (!TextUtils.isEmpty(second)) {
            // ("Ann", "Smith") gives "Ann, Smith". ("", "Smith") gives "Smith". Both empty gives
            // "".
            if (s.length() > 0) {
                s.append(", ");
            }
            s.append(second);
        }
        return s.toString();
    }

    @Override
    public String getPictureBigUrl() {
        // getDataExtensionByKey returns "" when the key is missing, which is what triggers the
        // fallback to picture_url.
        String pictureBig = getDataExtensionByKey("picture_big_url");
        if (TextUtils.isEmpty(pictureBig)) {
            return getPictureUrl();
        }
        return pictureBig;
    }

    /**
     * @return whether this lead is flagged as temporary
     */
    public boolean isTemp(){

        SQLiteDatabase db = getDatabase();
        String[] c = {"temp"};
        String[] a = {Long.toString(serial), StorageUtils.getPid()};
        Cursor result = db.query("Lead", c, "_id = ? AND pid = ?", a, null, null, null);
        boolean temp = false;
        if(result != null) {
            if(result.moveToNext()){
                temp = result.getLong(0) == 1;
            }
            result.close();
        }

        return temp;
    }
    /**
     * Get the data extensions cursor loader
     */
    @Override
    public SqlCursorLoader getDataExtensions(String tag) {
        Context context = Controller.getAppContext();
        return new SqlCursorLoader(context, buildDataExtensionQuery(tag), getDatabase());
    }

    /**
     * (non-Javadoc)
     *
     * @see com.selbero.azimov.model2.DataObject#buildDataExtensionQuery(java.lang.String)
     */
    @Override
    protected SqlStatement buildDataExtensionQuery(String tag) {

        SqlStatement sql = new SqlStatement();
        // The value must stay at index 1, because getDataExtensionByKey reads that column. The
        // literal 'lg' matches getShortType.
        sql.append("SELECT 0 as _id, value, '', '', '', '', 'lg', serial_ref FROM LeadDataExtension WHERE key = ? AND serial_ref = ? AND pid = ?");
        sql.addArg(tag);
        sql.addArg(Long.toString(getSerial()));
        sql.addArg(StorageUtils.getPid());
        return sql;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.selbero.azimov.model2.DataObject#getDataExtensionByKey(java.lang.String)
     */
    @Override
    public String getDataExtensionByKey(String tag) {

        SqlStatement sql = buildDataExtensionQuery(tag);
        Cursor extensions = new DbHelper(getDatabase()).runQuery(sql);
        // A missing extension gives "", not null.
        String result = "";
        if (extensions != null) {
            if (extensions.moveToFirst()) {
                result = extensions.getString(1);
            }
            extensions.close();
        }
        return result;
    }

    /**
     * Create the lead badge, fire up the replace info activity
     */
    public static void printBadge(long serial) {

        // -1 means there is no lead yet. A temp, inactive placeholder is saved first so it can be
        // edited, and deleteTemporary removes such rows.
        if (serial == -1) {
            // Save first and then open for editing
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("active", "0");
            map.put("temp", "1");
            serial = Lead.save(serial, map, 0);
        }

        // Get the lead
        Lead lead = new Lead(serial);

        // Now start the replace info activity - startup the editing sequence
        Nav nav = new Nav(lead);
        nav.setEditing(true);
        String badgeCode = lead.getDataExtensionByKey("badge_code");

        // If the badge code is not empty and is not -1, show the overlay
        if (!TextUtils.isEmpty(badgeCode) && !badgeCode.equals("-1")) {
            // The overlay is shown only for a badge code that is neither empty nor "-1".
            nav.setShowOverlay(true);
        }
        ReplaceInfoUtil.post(nav);
    }

    /**
     * Create a loader over the active leads of the current project, sorted by last name
     */
    public static SqlCursorLoader createLeadListLoader(Context context) {

    	String[] projection = new String[] {
    		"_id",
    		"first_name",
    		"last_name",
    		extensionValueSubquery("picture_url"),
    		extensionValueSubquery("position"),
    		extensionValueSubquery("company")
	    };

    	String pid = StorageUtils.getPid();
		return new SqlCursorLoader(context, getDatabase(), "Lead AS l", projection, 
				"pid = ? AND active = 1",
				new String[] { pid }, 
				"last_name COLLATE NOCASE ASC");
	}

	/**
	 * Return a subquery selecting the lead's data extension value for the given key in the current project.
	 */
	protected static String extensionValueSubquery(String key) {
		// This is meant to be used inside a query that aliases Lead as "l". The pid and key are
		// inlined as quoted literals.
		return "(SELECT lde.value FROM LeadDataExtension lde WHERE lde.pid = '" + StorageUtils.getPid() + "' AND lde.serial_ref = l._id AND lde.key = '" + key + "')";
	}

	/**
	 * Count the active leads of the current project
	 */
	public static int countActive() {
	    String where = "pid = ? AND active = 1";
	    String q = "SELECT COUNT(*) FROM Lead WHERE " + where;
	    String[] a = { StorageUtils.getPid() };

	    long count = DatabaseUtils.longForQuery(getDatabase(), q, a);
	    
	    // The count is cast to int.
	    return (int) count;
	}
	
	/** 
	 * Get the serial for a given badge ID, unless not found!
	 * @param badgeId
	 * @return serial ID or `-1` if unknown badge code
	 */
	public static long findByBadgeId(String badgeId) {
		// -1 is also returned for an empty badgeId. The query is skipped so that empty stored
		// values can't match.
		long serial = -1;
		
		// Since `badgeId` is a method parameter, we need to make sure that we can
		// clearly give it back when empty, otherwise we might find the values where
		// the extension key is `'badge_id'` but where the value of badge ID is also
		// empty
		if(!TextUtils.isEmpty(badgeId)) {
			String table = "Lead JOIN LeadDataExtension ON Lead._id = serial_ref AND key = ? AND value = ?";
			String[] columns = { "Lead._id" };
			String where = "Lead.pid = ? AND Lead.active = 1";
			// Placeholders bind in the order they appear in the final SQL, and the join condition
			// in the table string comes before the WHERE clause, so the key and badge value must
			// come before the pid.
			String[] a = { "badge_id", badgeId, StorageUtils.getPid() };
			
			Cursor result = getDatabase().query(table, columns, where, a, null, null, null);
			if(result != null) {
				if(result.moveToNext()) {
					serial = result.getLong(0);
				}
				result.close();
			}
		}
		
		// Don't return null, -1 is better
		return serial;
	}

	/**
	 * Save a new lead from the attendee's data
	 */
	public static Long saveFromAttendee(Attendee2 attendee, String badgeId) {
		Map<String, String> data = new HashMap<>();
		fillFromAttendee(data, attendee, badgeId);
		return Lead.save(-1, data, 0);
	}

	/**
	 * Take `Attendee2` data and fill `data` with the right values
	 * Then you can use `Lead.save(...)` from there
	 *
	 * MUTATES `data`!!!!
	 *
	 * @param data
	 * @param attendee
	 * @param badgeId
     */
	private static void fillFromAttendee(Map<String, String> data, Attendee2 attendee, String badgeId) {
		// fetch firstName
		String firstName = attendee.getFirstName();

		// fetch lastName
		String lastName = attendee.getLastName();

		String pictureUrl = attendee.getPictureUrl();

		// get the search value
		String search = attendee.getText("search");

		data.put("first_name", firstName);
		data.put("last_name", lastName);
		data.put("picture_url", pictureUrl);
		data.put("search", search);
		data.put("active", "1");
		// we initially set sync to 0 as the new lead has not been synced
		data.put("synchronised", "0");
		// This only has an effect on update, because upsert sets the pid itself on insert.
		data.put("pid", StorageUtils.getPid());

		// fill data with the attendee's extensions
		Lead.fillExtensions(attendee, data);

		// This is put last, so it overrides any extension from the attendee that has the same key.
		data.put("badge_code", badgeId);
		// the key that findByBadgeId and the lead sync look up
		data.put("badge_id", badgeId);
	}

	public static void fillExtensions(Attendee2 attendee, Map<String, String> data) {
		Cursor ext = attendee.queryCursor(Controller.getAppContext());
		if (ext != null) {
			while (ext.moveToNext()) {
				// store the extension key and value
				data.put(ext.getString(1), ext.getString(2));
			}
			ext.close();
		}
	}
    /**
     * Save the lead in a transaction, providing a Map containing information to be saved
     *
     * @param leadId [long] the lead serial, or -1 to create a new lead
     * @param data [Map<String, String>] the data map of the lead to be stored into the database
     * @return [long] the newly created or updated lead serial ID
     */
    public static long save(long leadId, Map<String, String> data, int from_sync) {
        return upsert(leadId, data, from_sync, true);
    }

    /**
     * Upsert the lead in a transaction, providing a Map containing information to be saved
     *
     * @param leadId [long] the lead serial, or -1 to create a new lead
     * @param data [Map<String, String>] the data map of the lead to be stored into the database
     * @param merge when false, differing first and last names are kept and the new ones are added to the notes
     * @return [long] the newly created or updated lead serial ID
     */
    public static long upsert(long leadId, Map<String, String> data, int synchronized_flag, boolean merge) {
        if (!merge) {
        	// This must run before toContentValues. It removes differing names from data, so the
        	// stored first and last names are kept and the new ones only reach the notes
        	// extension.
        	mergeNameChanges(leadId, data);
        }
                
        // Prepare
        ContentValues values = new ContentValues();
        // This moves the Lead column keys out of data and into values. Whatever is left in data is
        // treated as extension keys by saveExtensions. The caller's map is changed.
        toContentValues(data, values);
        SQLiteDatabase db = getDatabase();
        long requestedId = leadId;

        // Save
        try {
            // The Lead row is written only for a new lead or when data held at least one column
            // key. An existing lead with only extension keys keeps its row as is.
            db.beginTransaction();
            
            // Save or update lead
            if (leadId <= -1 || values.size() > 0) {
            	// Make sure we set active (unless overriden)
            	if (!values.containsKey("active")) {
            		// An explicit "active" in data wins. printBadge relies on this to create its
            		// placeholder with active 0.
            		values.put("active", 1);
            	}
            	
            	// Set the synchronisation flag
            	values.put("synchronised", synchronized_flag);

                // An update keeps the existing pid and uuid. An insert gets a random uuid when
                // none was given and is tied to the current pid. Because the insert uses
                // CONFLICT_REPLACE, a conflicting row is replaced, and its returned row id becomes
                // leadId.
                if (leadId > -1) {
                    // Re-use key
                    db.update("Lead", values, "_id = ?", new String[]{Long.toString(leadId)});
                } else {
                    // New record
                    if (TextUtils.isEmpty(values.getAsString("uuid"))) {
                        values.put("uuid", UUID.randomUUID().toString());
                    }

                    // make part of the current project
                    values.put("pid", StorageUtils.getPid());

                    // Perform an upsert
                    leadId = db.insertWithOnConflict("Lead", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            
            // Save extra data fields
            if (!data.isEmpty()) {
                // Extensions are keyed by leadId. If a new insert fails, leadId can still be -1
                // here.
                saveExtensions(db, leadId, data, synchronized_flag);
            }
           db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.error("com.selbero.azimov.model.userData.Lead", "updateOrCreateLead", e);
            leadId = requestedId;
        } finally {
            // Without setTransactionSuccessful this rolls back both the row and the extensions.
            // The exception is only logged, and the caller gets back the serial it passed in.
            db.endTransaction();
        }

        // Finish
        return leadId;
}

	/**
	 * Keep the stored first and last names and add differing new ones to the notes
	 */
	private static void mergeNameChanges(long leadId, Map<String, String> data) {
		
        // Prepare
        String[] columns = {"first_name", "last_name"};
        // Matching on the pid means a lead from another project has nothing merged.
        String[] args = {String.valueOf(leadId), StorageUtils.getPid() };
        Cursor cursor = getDatabase().query("Lead", columns, "_id = ? AND pid=?", args, null, null, null);
        
        // Iterate
        while (cursor.moveToNext()) {
            String dbFirstName = cursor.getString(0);
            // A name is held back only when the stored one is non-empty and data supplies a new
            // one. An equal name is dropped without adding a note.
            if (!TextUtils.isEmpty(dbFirstName) && data.containsKey("first_name")) {
                String firstName = data.get("first_name");
                data.remove("first_name");
                if (!TextUtils.equals(dbFirstName, firstName)) {
                    String notes = "";
                    if (data.containsKey("notes")) {
                        notes = data.get("notes");
                    }
                    // For example, stored "Ann" and incoming "Anna" remove first_name from data
                    // and append "\nAdditional First Name: Anna" to the notes.
                    data.put("notes", notes + "\nAdditional First Name: " + firstName);
                }
            }
            String dbLastName = cursor.getString(1);
            if (!TextUtils.isEmpty(dbLastName) && data.containsKey("last_name")) {
                String lastName = data.get("last_name");
                data.remove("last_name");
                if (!TextUtils.equals(dbLastName, lastName)) {
                    String notes = "";
                    if (data.containsKey("notes")) {
                        notes = data.get("notes");
                    }
                    data.put("notes", notes + "\nAdditional Last Name: " + lastName);
                }
            }
        }
        cursor.close();
	}

	/** Convert the map to a `ContentValues` */
	private static void toContentValues(Map<String, String> data, ContentValues values) {
        // Extract specific values
        if (data.containsKey("first_name")) {
            values.put("first_name", data.get("first_name"));
            data.remove("first_name");
        }
        if (data.containsKey("last_name")) {
            values.put("last_name", data.get("last_name"));
            data.remove("last_name");
        }
        if (data.containsKey("uuid")) {
            values.put("uuid", data.get("uuid"));
            data.remove("uuid");
        }
        if (data.containsKey("active")) {
            values.put("active", data.get("active"));
            data.remove("active");
        }
        if (data.containsKey("additional_info_synced")) {
            values.put("additional_info_synced", data.get("additional_info_synced"));
            data.remove("additional_info_synced");
        }
        if (data.containsKey("timestamp")) {
            // An ISO 8601 value is stored as "yyyy-MM-dd HH:mm:ss". Unlike the other keys,
            // timestamp stays in data.
            values.put("timestamp", DateUtil.formatWithPattern(DateUtil.parseIso8601(data.get("timestamp")), "yyyy-MM-dd HH:mm:ss"));
        }
        
        if (data.containsKey("temp")) {
            values.put("temp", data.get("temp"));
            data.remove("temp");
        }
	}


	/** Upsert all data extensions */
	private static void saveExtensions(SQLiteDatabase db, long leadId, Map<String, String> data, int synchronized_flag) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Prepare
            ContentValues values = new ContentValues();
            String key = entry.getKey();
            String value = entry.getValue();
            
            // Upsert or delete
            if (TextUtils.isEmpty(value)) {
            	// An empty or null value deletes that key for the lead instead of storing an empty
            	// string.
            	String table = "LeadDataExtension";
                    
            	String where = "serial_ref = ? AND key = ? AND pid = ?";
            	String[] a = {
        			Long.toString(leadId), 
        			key, 
        			StorageUtils.getPid()
            	};
            	
            	db.delete(table, where, a);
            } else {
	            values.put("serial_ref", leadId);
	            values.put("key", key);
	            values.put("value", value);
	            values.put("synchronised", synchronized_flag);
	            values.put("pid", StorageUtils.getPid());
	            db.insertWithOnConflict("LeadDataExtension", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
	}

	/**
     * Delete the lead
     */
    public static void deactivate(Context context, long serial) {
        deactivateAll(context, new long[]{serial});
    }

    /**
     * Delete all given leads
     */
    public static void deactivateAll(Context context, long[] serial) {
        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            for (Long s : serial) {
                ContentValues values = new ContentValues();
                values.put("active", 0);
                values.put("synchronised", 0);
                // Leads are soft-deleted. They are hidden from active queries and marked
                // unsynchronised.
                db.update("Lead", values, "_id = ?", new String[]{Long.toString(s)});
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.error("com.selbero.azimov.model.userData.Lead", "deleteLeads", e);
        } finally {
            db.endTransaction();
        }

        // remove the auxiliary attendee data of the deactivated leads
        for(Long sn: serial){
            UserDatabase.getInstance().getWritableDatabase().delete("aux_attendee_data", "serial_ref = ?", new String[]{""+sn});
        }

    }

    public static void exportLeads(Activity context) {
        exportLeads(context, null);
    }

    /**
     * Export all currently available leads (those still active)
     *
     * @param activity [Activity]
     */
    public static void exportLeads(Activity activity, long[] serials) {

        File file = null;

        BufferedWriter bw = null;
        Cursor details = null;
        Cursor c = null;
        try {
            // Create a folder to store CSV files
            file = new File(activity.getCacheDir().toString() + File.separator + "lead" + File.separator);
            file.mkdirs();
            file = new File(file, Strings.leadsExportFileTitle());
            file.createNewFile();
            bw = new BufferedWriter(new FileWriter(file));

            // Every row must match this header: five fixed fields, then one column per field name,
            // or one column per question for a feedback set. Each field ends with a comma, so each
            // line also ends with one.
            writeCsvField(bw, "Id");
            writeCsvField(bw, "First Name");
            writeCsvField(bw, "Last Name");
            writeCsvField(bw, "Picture");
            writeCsvField(bw, "Met On");

            // Loop over list fields. Order is preserved
            details = DetailsDisplayQueries.queryDetailsByType("lg", true);

            // Insertion order is kept so the header pass and every row pass walk the fields in the
            // same order.
            Map<String, String> fieldNames = new LinkedHashMap<String, String>(details.getCount());
            Map<Integer, Collection<FeedbackQuestion>> feedbackSets = new HashMap<Integer, Collection<FeedbackQuestion>>();

            while (details.moveToNext()) {
                // First get the details
                String key = details.getString(3);
                String value = details.getString(4);

                if (!TextUtils.isEmpty(key)) {
                    fieldNames.put(key, value);
                    if (!TextUtils.isEmpty(value)) {
                        JSONObject json;
                        try {
                            json = new JSONObject(value);
                        } catch (JSONException e) {
                            Logger.error("com.selbero.azimov.model.userData.Lead", "exportLeads", e);
                            json = new JSONObject();
                        }
                        if (json.has("feedback_set")) {
                            int feedbackSetId = json.optInt("feedback_set");
                            FeedbackSet feedbackSet = new FeedbackSet(feedbackSetId);
                            Collection<FeedbackQuestion> questions = feedbackSet.getQuestions();
                            // Questions are cached by set id in the header pass. Each row reuses
                            // the same collection, so the answers line up with the question
                            // columns.
                            feedbackSets.put(feedbackSetId, questions);
                            for (FeedbackQuestion q : questions) {
                                writeCsvField(bw, q.getTitle());
                            }
                            // A feedback set has already written its question titles, so the plain
                            // label below is skipped for it.
                            continue;
                        }

                        // The label comes from subtitle_txt, else title_txt, else column 1 of the
                        // details cursor. Invalid JSON falls back to the same chain through an
                        // empty object.
                        writeCsvField(bw, json.optString("subtitle_txt", json.optString("title_txt", details.getString(1))));
                    } else {
                        writeCsvField(bw, key);
                    }
                }
            }
            bw.newLine();

            // Columns to fetch
            String[] leadColumns = {"_id", "first_name", "last_name", "picture_url", "timestamp"};

            StringBuilder where = new StringBuilder();
            where.append("pid = ?");
            where.append(" AND active = 1");
            // A null serials array exports every active lead of the current pid. Otherwise only
            // the listed ids are exported, and they are quoted as strings inside the IN list.
            if (serials != null) {
                where.append(" AND _id IN ('").append(TextUtils.join("','", AppUtil.longsToStrings(serials))).append("')");
            }
            String pid = StorageUtils.getPid();
            String[] leadArgs = {pid};

            // Pull a cursor
            String sort = "_id ASC";
            c = getDatabase().query("Lead", leadColumns, where.toString(), leadArgs, null, null, sort);

            String[] extensionColumns = {"key", "value"};

            // Traverse all leads and export the data
            while (c.moveToNext()) {
                // Metadata
                long serial = c.getLong(0);
                writeCsvField(bw, Long.toString(serial));
                writeCsvField(bw, c.getString(1));
                writeCsvField(bw, c.getString(2));
                writeCsvField(bw, c.getString(3));
                String datetime = c.getString(4);
                // Timestamps are read in the stored datetime form and written in the app's
                // configured date format.
                Date metOn = DateUtil.parseDatetime(datetime);
                writeCsvField(bw, metOn == null ? null : new SimpleDateFormat(AppSettings.getDateFormat()).format(metOn));

                // Now get the data extensions
                String selection = "pid = ? AND serial_ref = ?";
                String[] selectionArgs = {pid, Long.toString(serial)};
                Cursor extensionsCursor = getDatabase().query("LeadDataExtension", extensionColumns, selection, selectionArgs, null, null, null);

                // Traverse and create a more easily indexable collection
                Map<String, String> extensions = new HashMap<String, String>(extensionsCursor.getCount());
                while (extensionsCursor.moveToNext()) {
                    extensions.put(extensionsCursor.getString(0), extensionsCursor.getString(1));
                }
                extensionsCursor.close();

                // Traverse and fetch the field name that is of relevance
                for (Map.Entry<String, String> e : fieldNames.entrySet()) {
                    String key = e.getKey();
                    String extensionKey = e.getValue();
                    String extension = extensions.get(key);
                    if (!TextUtils.isEmpty(extensionKey)) {
                        JSONObject json;
                        try {
                            json = new JSONObject(extensionKey);
                        } catch (JSONException ex) {
                            Logger.error("com.selbero.azimov.model.userData.Lead", "exportLeads", ex);
                            json = new JSONObject();
                        }

                        // This must mirror the header branch above. A feedback field gives one
                        // answer per cached question; any other field gives one value.
                        if (json.has("feedback_set")) {
                            int feedbackSetId = json.optInt("feedback_set");
                            Collection<FeedbackQuestion> questions = feedbackSets.get(feedbackSetId);

                            for (FeedbackQuestion q : questions) {
                                Answer a = new Answer(Long.toString(serial), "lg", feedbackSetId, q.getSerial());
                                writeCsvField(bw, a.getCsvValue());
                            }
                            continue;
                        }
                    }

                    // An extension the lead lacks gives a null value, which is written as an empty
                    // quoted field. This keeps the columns aligned.
                    writeCsvField(bw, extension);
                }
                bw.newLine();
            }

            if (AppSettings.isShareEnabled()) {
                // Obtain the file URI
                Uri uri = AppUtil.getFileUri(Controller.getAppContext(), file);

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/csv");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // setFlags replaces any earlier flags. The read grant lets the receiving app open
                // the cache file through the URI.
                sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(sharingIntent);
            } else {
                AppUtil.sendEmail(Controller.getAppContext(), new String[]{}, Strings.leadsExportEmailSubject(), Strings.leadsExportEmailBody(), file, Strings.leadsExportChooserTitle());
            }
        } catch (IOException e) {
            Logger.error("com.selbero.azimov.model.userData.Lead", "Error while exporting leads", e);
        } finally {
            if (details != null) {
                details.close();
            }
            if (c != null) {
                c.close();
            }
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException e) {
                    Logger.error("com.selbero.azimov.model.userData.Lead", "Error while closing the leads csv export file", e);
                }
            }
        }
    }

    @Override
    public Cursor queryCursor(Context context) {
        SqlStatement sql = buildDataQuery();
        return getDatabase().rawQuery(sql.getSql(), sql.getArgs());
    }

    @Override
    protected SqlStatement buildDataQuery() {
        SqlStatement sql = new SqlStatement();
        sql.append("SELECT key, value, serial_ref FROM LeadDataExtension WHERE pid = ? AND serial_ref = ?");
        sql.addArg(StorageUtils.getPid());
        sql.addArg(Long.toString(getSerial()));
        return sql;
    }

    /**
     * Append argument value with quotation marks '"' then add ","
     *
     * @param w
     *         [BufferedWriter]
     * @param arg
     *         [String]
     * @throws IOException
     */
    private static void writeCsvField(BufferedWriter w, String arg) throws IOException {

        if (arg == null) {
            arg = "";
        }

        // Quotes are doubled inside a quoted field. For example, He said "hi" is written as "He
        // said ""hi""",
        arg = arg.replace("\"", "\"\"");

        w.append("\"").append(arg).append("\"").append(",");
    }

    /**
     * Delete all temporary leads
     */
    public static void deleteTemporary() {
        String clause = "temp = ?";
        String[] whargs = { "1"};
        // This is not limited to the current pid, so temp leads of every project are removed.
        getDatabase().delete("Lead", clause, whargs);
    }

    @Override
    public String getTableName() {
        return "Lead";
    }

    @Override
    public String getTag() {
        return "/lead";
    }

    @Override
    public String getType() {
        return "Lead";
    }

    @Override
    public String getShortType() {
        return "lg";
    }
}
