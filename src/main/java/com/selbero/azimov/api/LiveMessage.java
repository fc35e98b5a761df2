package com.selbero.azimov.api;

import android.database.Cursor;

import com.selbero.azimov.data.favorites.LiveStreamMessages;

/**
 * One live stream message, read from the current row of a SessionLiveStreamMessages cursor.
 */
public class LiveMessage {

    private final String messageId;

    private final long senderId;

    private final String text;

    private final String timestamp;

    private final boolean published;

    private final LiveStreamMessages.ModerationStatus moderationStatus;

    public LiveMessage(Cursor cursor) {
        messageId = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
        senderId = cursor.getLong(cursor.getColumnIndexOrThrow("attendee_serial"));
        text = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
        published = cursor.getInt(cursor.getColumnIndexOrThrow("synchronised")) != 0;
        String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        moderationStatus = status == null ? LiveStreamMessages.ModerationStatus.UNMODERATED
                : LiveStreamMessages.ModerationStatus.valueOf(status.toUpperCase(java.util.Locale.US));
    }

    /**
     * @return the message's uuid, which replies name as their original
     */
    public String getMessageId() {
        return messageId;
    }

    public long getSenderId() {
        return senderId;
    }

    /**
     * @return true for a message that no attendee sent, which the event's staff posted
     */
    public boolean isAdmin() {
        return senderId <= 0;
    }

    public String getText() {
        return text;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * @return false while a message written here has not yet reached the server
     */
    public boolean isPublished() {
        return published;
    }

    public LiveStreamMessages.ModerationStatus getModerationStatus() {
        return moderationStatus;
    }
}
