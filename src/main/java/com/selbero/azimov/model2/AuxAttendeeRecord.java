/*
 * Holds one keyed entry tied to an attendee serial and writes it as a row of aux_attendee_data in
 * the user database. The JSON constructor copies each recognised, non-empty field out of a JSON
 * object. toContentValues maps the fields to columns, and save inserts that row, replacing any row
 * it conflicts with, unless the attendee reference is "-1".
 */
package com.selbero.azimov.model2;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.util.Logger;

public class AuxAttendeeRecord {

    /**
     * Class.toString yields "class " followed by the full class name, so log lines carry that
     * prefix.
     */
    private static final String TAG =
        AuxAttendeeRecord.class.toString();
    private String serial;
    /**
     * Fixed at "a" with no setter, so every saved row stores "a" in its table_name column.
     */
    private String tableName = "a";
    /**
     * Must be non-null before save, because save calls equals on it.
     */
    private String serialRef;

    private String key;
    private String title;
    private String subtitle;
    private String pictureUrl;
    private String link;
    private String value;
    private String grouping;
    /**
     * Stays 0 when the JSON has no sort_order or when it does not parse as an int.
     */
    private int sortOrder;

    public AuxAttendeeRecord(final String attendeeSerial) {
        this.serialRef = attendeeSerial;
    }

    public AuxAttendeeRecord(final String attendeeSerial, String key, JSONObject object) {
        this(attendeeSerial);
        this.key = key;
        readFields(object);
    }

    /**
     * optString also turns non-string values into text, so a numeric sort_order of 3 arrives as
     * "3" and still parses. Empty values are skipped, so the matching fields keep their earlier
     * value, which is null for strings.
     */
    private void readFields(final JSONObject jsonObject) {
        final Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            final String fieldName = iter.next();
            final String fieldValue = jsonObject.optString(fieldName);
            if (!TextUtils.isEmpty(fieldValue)) {
                applyField(fieldName, fieldValue);
            }
        }
    }

    /**
     * Keys not listed here fall into the empty default branch and are ignored. A sort_order such
     * as "2a" is logged and leaves the previous value in place.
     */
    private void applyField(String name, String value) {
        switch (name) {
            case "title":
                this.title = value;
                break;
            case "subtitle":
                this.subtitle = value;
                break;
            case "picture_url":
                this.pictureUrl = value;
                break;
            case "link":
                this.link = value;
                break;
            case "value":
                this.value = value;
                break;
            case "sort_order":
                try {
                    this.sortOrder = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "invalid sort order", e);
                }
                break;
            case "grouping":
                this.grouping = value;
                break;
            default:
        }

    }

    private SQLiteDatabase database() {
        return UserDatabase.getInstance().getWritableDatabase();
    }

    /**
     * serial is only written when non-empty, so a record without one leaves that column out of the
     * insert. Every other column is always put, and null fields are written as NULL.
     */
    private ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(getSerial())) {
            values.put("serial", getSerial());
        }
        values.put("table_name", getTableName());
        values.put("serial_ref", getSerialRef());
        values.put("key", getKey());
        values.put("title", getTitle());
        values.put("subtitle", getSubtitle());
        values.put("picture_url", getPictureUrl());
        values.put("link", getLink());
        values.put("value", getValue());
        values.put("grouping", getGrouping());
        values.put("sort_order", getSortOrder());
        return values;
    }

    public String getSerial() {
        return serial;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSerialRef() {
        return serialRef;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLink() {
        return link;
    }

    public String getValue() {
        return value;
    }

    public String getGrouping() {
        return grouping;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getKey() {
        return key;
    }

    /**
     * CONFLICT_REPLACE deletes any existing row that clashes on a unique constraint and inserts
     * this one in its place.
     */
    public void save() {
        // "-1" marks a record without a valid attendee reference
        if (!serialRef.equals("-1")) {
            database()
                .insertWithOnConflict("aux_attendee_data", null,
                    toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            Logger.error(TAG, "INVALID SERIAL REF");
        }
    }

}
