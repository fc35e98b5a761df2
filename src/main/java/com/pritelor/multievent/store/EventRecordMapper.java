/*
 * Rebuilds an Event by packing a record's fields into a one-row MatrixCursor whose column names
 * are the ones Event's cursor constructor reads, then handing that cursor to Event. Plain dates go
 * through DateUtil.formatDatetime, zoned times become ISO offset strings, the zone is stored by
 * id, and booleans become 1 or 0.
 */
package com.pritelor.multievent.store;

import android.database.MatrixCursor;

import androidx.annotation.NonNull;

import com.selbero.azimov.model2.Event;
import com.selbero.azimov.util.DateUtil;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * Turns an event record back into the app's event, which is read from a row of the pid table.
 * The row is rebuilt from the record in the formats EventLoader reads it in.
 */
public final class EventRecordMapper {

    /**
     * These names must match the order of the values in toEvent's addRow, because MatrixCursor
     * pairs them by position. A length mismatch makes addRow throw, but two swapped entries put
     * values under the wrong columns without any error.
     */
    private static final String[] COLUMNS = {"pid", "title", "time_start", "time_stop",
            "start_date_tz", "end_date_tz", "tz", "city", "country", "gps_lat", "gps_lng",
            "picture_url", "picture_thumb", "background_image_url", "description", "website",
            "venue", "active", "original_id", "original_code", "registration_link",
            "password_reset_page_url", "auth_url", "auth_token", "login_required", "extra",
            "magic_link_enabled", "access_timestamp", "featured"};

    private EventRecordMapper() {
    }

    @NonNull
    public static Event toEvent(@NonNull EventRecord record) {
        // Initial capacity 1, since exactly one row is added.
        final MatrixCursor cursor = new MatrixCursor(COLUMNS, 1);
        // getStartTime, getEndTime and getZone are dereferenced directly, so a record without them
        // throws here. Of these values only access_timestamp is checked for null, and it is passed
        // on as null.
        cursor.addRow(new Object[]{
                record.getId(),
                record.getTitle(),
                DateUtil.formatDatetime(record.getStartDate()),
                DateUtil.formatDatetime(record.getEndDate()),
                record.getStartTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                record.getEndTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                record.getZone().getId(),
                record.getCity(),
                record.getCountry(),
                record.getLatitude(),
                record.getLongitude(),
                record.getPictureUrl(),
                record.getPictureThumbUrl(),
                record.getBackgroundImageUrl(),
                record.getDescription(),
                record.getWebsite(),
                record.getVvenue(),
                record.isActive() ? 1 : 0,
                record.getOriginalId(),
                record.getOriginalCode(),
                record.getRegistrationLink(),
                record.getPasswordResetUrl(),
                record.getAuthUrl(),
                record.getAuthToken(),
                record.isLoginRequired() ? 1 : 0,
                record.getExtra(),
                record.isMagicLinkEnabled() ? 1 : 0,
                record.getAccessTimestamp() != null ? DateUtil.formatDatetime(record.getAccessTimestamp()) : null,
                record.isFeatured() ? 1 : 0});
        try {
            // moveToFirst places the cursor on the single row before Event reads it. The finally
            // block closes the cursor even when the Event constructor throws.
            cursor.moveToFirst();
            return new Event(cursor);
        } finally {
            cursor.close();
        }
    }
}
