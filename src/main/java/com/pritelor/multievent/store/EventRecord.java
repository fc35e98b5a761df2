/*
 * Holds one event's data in final fields, set only in the constructor from a package-private
 * builder. The constructor throws IllegalArgumentException when the builder's id, start, end or
 * zone is null. Every other field is copied as given and may be null or a default. Times are kept
 * as ZonedDateTime, and deprecated getters convert them to java.util.Date.
 */
package com.pritelor.multievent.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * Immutable Event Record
 * <p>
 * This object represents a single immutable event item. It is constructed via the {@link
 * EventRecordBuilder}.
 */
public class EventRecord {

    /**
     * Never null, because the constructor rejects a builder without it.
     */
    @NonNull
    private final String id;

    @NonNull
    private final String title;

    /**
     * As filled by EventLoader, its zone is the offset parsed from the row and can differ from
     * timeZone.
     */
    @NonNull
    private final ZonedDateTime endTime;

    /**
     * Same origin as endTime: the zone is the parsed offset, not the tz column.
     */
    @NonNull
    private final ZonedDateTime startTime;

    /**
     * Comes from the separate tz column and is required non-null by the constructor.
     */
    @NonNull
    private final ZoneId timeZone;

    @Nullable
    private final String city;

    @Nullable
    private final String country;

    /**
     * A plain double with no unset state; an unassigned coordinate in the builder reads as 0.0
     * here, indistinguishable from a real 0.0.
     */
    private final double latitude;

    private final double longitude;

    @Nullable
    private final String pictureUrl;

    @Nullable
    private final String pictureThumbUrl;

    @Nullable
    private final String description;

    @Nullable
    private final String website;

    @Nullable
    private final String venue;

    private final boolean active;

    @Nullable
    private final String originalId;

    @Nullable
    private final String originalCode;

    @Nullable
    private final String registrationLink;

    @Nullable
    private final String backgroundImageUrl;

    @Nullable
    private final String passwordResetUrl;

    @Nullable
    private final String authUrl;

    @Nullable
    private final String authToken;

    private final boolean loginRequired;

    @Nullable
    private final String extra;

    private final boolean magicLinkEnabled;

    /**
     * Set in EventLoader from DateUtil.parseDatetime and returned as the same reference by its
     * getter.
     */
    @Nullable
    private final Date accessTimestamp;

    private final boolean featured;

    /**
     * Internal constructor. Users should use the {@link EventRecordBuilder}
     * to construct an {@link EventRecord} object.
     */
    EventRecord(@NonNull EventRecordBuilder builder) {
        // Only these four fields are checked; all others are copied as they are.
        if (builder.id == null ||
                builder.startTime == null ||
                builder.endTime == null ||
                builder.timeZone == null) {
            throw new IllegalArgumentException(
                    "Fields object contains null parameters that should be non-null");
        }
        this.id = builder.id;
        this.title = builder.title;
        this.endTime = builder.endTime;
        this.startTime = builder.startTime;
        this.timeZone = builder.timeZone;

        this.city = builder.city;
        this.country = builder.country;

        this.latitude = builder.latitude;
        this.longitude = builder.longitude;

        this.pictureUrl = builder.pictureUrl;
        this.pictureThumbUrl = builder.pictureThumbUrl;
        this.description = builder.description;

        this.website = builder.website;
        this.venue = builder.venue;
        this.active = builder.active;
        this.originalId = builder.originalId;
        this.originalCode = builder.originalCode;
        this.registrationLink = builder.registrationLink;
        this.backgroundImageUrl = builder.backgroundImageUrl;

        this.passwordResetUrl = builder.passwordResetUrl;
        this.authUrl = builder.authUrl;
        this.authToken = builder.authToken;
        this.loginRequired = builder.loginRequired;

        this.extra = builder.extra;
        this.magicLinkEnabled = builder.magicLinkEnabled;
        this.accessTimestamp = builder.accessTimestamp;
        this.featured = builder.featured;
    }

    /**
     * Getters
     */

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    /**
     * Returns the start date.
     * @return start
     * @deprecated use {@link #getStartTime()}
     */
    @Deprecated
    @NonNull
    public Date getStartDate() {
        // Converts through epoch milliseconds, keeping the instant but dropping the zone and any
        // sub-millisecond part. For example, 09:00+02:00 becomes the Date for 07:00 UTC.
        return new Date(startTime.toInstant().toEpochMilli());
    }

    /**
     * Returns the end date.
     * @return end
     * @deprecated use {@link #getEndTime()}
     */
    @Deprecated
    @NonNull
    public Date getEndDate() {
        // Same conversion as getStartDate, applied to endTime.
        return new Date(endTime.toInstant().toEpochMilli());
    }

    @NonNull
    public ZonedDateTime getStartTime() {
        return startTime;
    }

    @NonNull
    public ZonedDateTime getEndTime() {
        return endTime;
    }

    @NonNull
    public ZoneId getZone() {
        return timeZone;
    }

    @Nullable
    public String getCity() {
        return city;
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Nullable
    public String getPictureUrl() {
        return pictureUrl;
    }

    @Nullable
    public String getPictureThumbUrl() {
        return pictureThumbUrl;
    }

    @Nullable
    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public boolean isActive() {
        return active;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getWebsite() {
        return website;
    }

    @Nullable
    public String getVvenue() {
        return venue;
    }

    @Nullable
    public String getOriginalId() {
        return originalId;
    }

    @Nullable
    public String getOriginalCode() {
        return originalCode;
    }

    @Nullable
    public String getRegistrationLink() {
        return registrationLink;
    }

    @Nullable
    public String getPasswordResetUrl() {
        return passwordResetUrl;
    }

    @Nullable
    public String getAuthUrl() {
        return authUrl;
    }

    @Nullable
    public String getAuthToken() {
        return authToken;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    @Nullable
    public String getExtra() {
        return extra;
    }

    public boolean isMagicLinkEnabled() {
        return magicLinkEnabled;
    }

    @Nullable
    public Date getAccessTimestamp() {
        return accessTimestamp;
    }

    public boolean isFeatured() {
        return featured;
    }

    /**
     * Builder
     */
    static class EventRecordBuilder {

        /**
         * Builder fields are package-private and assigned directly, with no setters; EventLoader
         * fills them one by one and then calls the constructor.
         */
        String id;
        String title;
        /**
         * These annotations enforce nothing here: the fields start null until assigned, and the
         * EventRecord constructor performs the real check.
         */
        @NonNull
        ZonedDateTime startTime;
        @NonNull
        ZonedDateTime endTime;
        @NonNull
        ZoneId timeZone;

        String city;
        String country;

        /**
         * Defaults to 0.0 when never assigned.
         */
        double latitude;
        double longitude;

        String pictureUrl;
        String pictureThumbUrl;
        String description;

        String website;
        String venue;

        /**
         * Unassigned boolean flags default to false.
         */
        boolean active;
        String originalId;
        String registrationLink;
        String originalCode;
        String backgroundImageUrl;

        String passwordResetUrl;
        String authUrl;
        String authToken;
        boolean loginRequired;

        String extra;
        boolean magicLinkEnabled;
        Date accessTimestamp;
        boolean featured;
    }
}
