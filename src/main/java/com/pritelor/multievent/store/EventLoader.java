/*
 * Reads event rows from the pid table into EventRecord objects and exposes them as Flowables. Both
 * public methods wrap Flowable.create in Flowable.defer, so no query runs until something
 * subscribes, and each subscription runs its own query. Both paths pass their cursor to one shared
 * routine. That routine maps each row column by column. It emits only the rows that have an id, a
 * parsable start and end, and a valid zone.
 */
package com.pritelor.multievent.store;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.util.concurrent.Callable;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * Loads events from the pid table.
 */
class EventLoader {

    /**
     * Used only by the current-events query; the recently accessed query does not take it.
     */
    @NonNull
    private final Context context;

    @NonNull
    private final PidTable database;

    EventLoader(@NonNull Context context, @NonNull PidTable database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Gets cached events.
     * @return cached events.
     */
    @NonNull
    Flowable<EventRecord> getCachedEvents() {
        // defer postpones both Flowable.create and the database query to subscription time, so
        // each subscriber sees the table as it is then.
        return Flowable.defer((Callable<org.reactivestreams.Publisher<? extends EventRecord>>) this::createCachedFlowable);
    }

    /**
     * Gets the event flowable with all current events.
     * @return flowable.
     */
    @NonNull
    private org.reactivestreams.Publisher createCachedFlowable() throws Exception {
        // BUFFER keeps every emitted record until the downstream requests it, so the cursor loop
        // never waits for demand; memory grows with the row count when the consumer is slow.
        return Flowable.create(this::emitCachedEvents, io.reactivex.BackpressureStrategy.BUFFER);
    }


    /**
     * Emits cached events as they become available.
     * @param emitter emitter.
     * @throws Exception exception if something happens.
     */
    private void emitCachedEvents(@NonNull FlowableEmitter emitter) throws Exception {
        // The query runs inside the create callback, on whichever thread performs the
        // subscription.
        emitEventsFromCursor(emitter, database.getCurrentPids(context));
    }

    /**
     * Gets recently accessed events.
     * @return recently accessed events.
     */
    @NonNull
    Flowable<EventRecord> getRecentlyAccessedEvents() {
        // Same deferred pattern as getCachedEvents, over the recently accessed query.
        return Flowable.defer((Callable<org.reactivestreams.Publisher<? extends EventRecord>>) this::createRecentlyAccessedFlowable);
    }

    /**
     * Gets the event flowable with the recently accessed events.
     * @return flowable.
     */
    @NonNull
    private org.reactivestreams.Publisher createRecentlyAccessedFlowable() throws Exception {
        return Flowable.create(this::emitRecentlyAccessedEvents, io.reactivex.BackpressureStrategy.BUFFER);
    }


    /**
     * Emits recently accessed events as they become available.
     * @param emitter emitter.
     * @throws Exception exception if something happens.
     */
    private void emitRecentlyAccessedEvents(@NonNull FlowableEmitter emitter) throws Exception {
        // Shares the row mapping with the cached path, so both streams apply identical column and
        // validity rules.
        emitEventsFromCursor(emitter, database.getRecentlyAccessedPids());
    }

    /**
     * Emits events from the given cursor, then closes it and completes the emitter.
     *
     * @param emitter emitter.
     */
    private void emitEventsFromCursor(@NonNull FlowableEmitter<EventRecord> emitter,
                                      @Nullable Cursor cursor) {
        // Every path ends in the finally below. The cursor is closed and emitter.onComplete() is called
        // once, even with a null cursor, zero rows or a missing column.
        try {
            // getCount() is checked before any column lookup, so an empty result never reaches the
            // getColumnIndexOrThrow calls.
            if (cursor != null && cursor.getCount() > 0) {
                // Indexes are resolved once per cursor, not per row. A missing column throws
                // IllegalArgumentException before the loop starts, so that cursor yields no
                // records at all.
                final int colId = cursor.getColumnIndexOrThrow("pid");
                final int colTitle = cursor.getColumnIndexOrThrow("title");
                final int colStartDate = cursor.getColumnIndexOrThrow("start_date_tz");
                final int colEndDate = cursor.getColumnIndexOrThrow("end_date_tz");
                final int colTz = cursor.getColumnIndexOrThrow("tz");

                final int colCity = cursor.getColumnIndexOrThrow("city");
                final int colCountry = cursor.getColumnIndexOrThrow("country");
                final int colLatitude = cursor.getColumnIndexOrThrow("gps_lat");
                final int colLongitude = cursor.getColumnIndexOrThrow("gps_lng");

                final int colPictureUrl = cursor.getColumnIndexOrThrow("picture_url");
                final int colPictureThumbUrl = cursor.getColumnIndexOrThrow("picture_thumb");
                final int colBackgroundImageUrl = cursor.getColumnIndexOrThrow("background_image_url");

                final int colDescription = cursor.getColumnIndexOrThrow("description");
                final int colWeb = cursor.getColumnIndexOrThrow("website");
                final int colVenue = cursor.getColumnIndexOrThrow("venue");
                final int colActive = cursor.getColumnIndexOrThrow("active");
                final int colOriginalId = cursor.getColumnIndexOrThrow("original_id");
                final int colRegistrationLink = cursor.getColumnIndexOrThrow("registration_link");
                final int colPasswordResetPageUrl = cursor.getColumnIndexOrThrow("password_reset_page_url");
                final int colAuthUrl = cursor.getColumnIndexOrThrow("auth_url");
                final int colAuthToken = cursor.getColumnIndexOrThrow("auth_token");
                final int colOriginalCode = cursor.getColumnIndexOrThrow("original_code");

                final int colLoginRequired = cursor.getColumnIndexOrThrow("login_required");
                final int colExtra = cursor.getColumnIndexOrThrow("extra");
                final int colMagicLinkEnabled = cursor.getColumnIndexOrThrow("magic_link_enabled");
                final int colAccessTimestamp = cursor.getColumnIndexOrThrow("access_timestamp");
                final int colFeatured = cursor.getColumnIndexOrThrow("featured");

                // emitter.isCancelled() is checked before each row, so reading stops between rows as soon as
                // it returns true.
                while (!emitter.isCancelled() && cursor.moveToNext()) {
                    // Build the record
                    EventRecord.EventRecordBuilder builder = new EventRecord.EventRecordBuilder();

                    // getString gives null for a NULL column. That null is carried into the
                    // builder, and for the id it makes the row fail the check below.
                    builder.id = cursor.getString(colId);
                    builder.title = cursor.getString(colTitle);

                    builder.city = cursor.getString(colCity);
                    builder.country = cursor.getString(colCountry);

                    builder.latitude = cursor.getDouble(colLatitude);
                    builder.longitude = cursor.getDouble(colLongitude);

                    builder.pictureUrl = cursor.getString(colPictureUrl);
                    builder.pictureThumbUrl = cursor.getString(colPictureThumbUrl);
                    builder.backgroundImageUrl = cursor.getString(colBackgroundImageUrl);
                    builder.description = cursor.getString(colDescription);
                    builder.website = cursor.getString(colWeb);
                    builder.venue = cursor.getString(colVenue);

                    // Any value above zero counts as true; 0 or a negative value gives false. The
                    // same rule applies to the other flag columns.
                    builder.active = cursor.getInt(colActive) > 0;
                    builder.originalId = cursor.getString(colOriginalId);
                    builder.registrationLink = cursor.getString(colRegistrationLink);
                    builder.passwordResetUrl = cursor.getString(colPasswordResetPageUrl);
                    builder.authUrl = cursor.getString(colAuthUrl);
                    builder.authToken = cursor.getString(colAuthToken);
                    builder.originalCode = cursor.getString(colOriginalCode);

                    builder.loginRequired = cursor.getInt(colLoginRequired) > 0;
                    builder.extra = cursor.getString(colExtra);
                    builder.magicLinkEnabled = cursor.getInt(colMagicLinkEnabled) > 0;
                    builder.accessTimestamp = DateUtil.parseDatetime(cursor.getString(colAccessTimestamp));
                    builder.featured = cursor.getInt(colFeatured) > 0;

                    // The zone, start and end each have their own try, so one bad value leaves
                    // only that field null; the row is then dropped by the check below instead of
                    // ending the stream.
                    try {
                        String zone = cursor.getString(colTz);
                        if (AppUtil.isNotEmpty(zone)) {
                            // ZoneId.of throws a DateTimeException for a malformed or unknown
                            // region id, which is caught and logged.
                            builder.timeZone = ZoneId.of(zone);
                        }
                    } catch (org.threeten.bp.DateTimeException e) {
                        Logger.debug("EventStore", "Event " + builder.id +
                                " has an invalid time zone: " + e.getMessage());
                    }
                    try {
                        // ISO_OFFSET_DATE_TIME needs an explicit offset such as +02:00, and the
                        // parsed value carries that offset as its zone, independent of the tz
                        // column. A NULL column passes null to parse, causing the
                        // NullPointerException caught here.
                        builder.startTime = ZonedDateTime.parse(
                                cursor.getString(colStartDate),
                                org.threeten.bp.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME);
                    } catch (org.threeten.bp.format.DateTimeParseException | NullPointerException e) {
                        Logger.debug("EventStore", "Event " + builder.id +
                                " has an invalid start date: " + e.getMessage());
                    }
                    try {
                        // Parsed the same way as the start, with the same offset-as-zone result.
                        builder.endTime = ZonedDateTime.parse(
                                cursor.getString(colEndDate),
                                org.threeten.bp.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME);
                    } catch (org.threeten.bp.format.DateTimeParseException | NullPointerException e) {
                        Logger.debug("EventStore", "Event " + builder.id +
                                " has an invalid end date: " + e.getMessage());
                    }
                    // These cover the fields the EventRecord constructor requires, so incomplete
                    // rows are skipped quietly and the stream continues with the next row.
                    if (AppUtil.isNotEmpty(builder.id)
                            && builder.startTime != null
                            && builder.endTime != null
                            && builder.timeZone != null) {
                        emitter.onNext(new EventRecord(builder));
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Reached when a column lookup fails; the exception is logged and not passed to
            // onError, so subscribers see a normal completion with whatever rows were emitted
            // before it.
            Logger.debug("EventStore", e.toString());
        } finally {
            // The cursor is released before onComplete, so completion handlers downstream run
            // after the database resource is closed.
            CursorUtils.close(cursor);
            emitter.onComplete();
        }
    }

}
