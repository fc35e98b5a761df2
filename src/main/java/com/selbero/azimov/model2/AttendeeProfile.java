/*
 * Holds a name and two photo URLs, fixed by the constructor and returned unchanged by the getters;
 * the constructor checks nothing, so any value may be null.
 */
package com.selbero.azimov.model2;

/**
 * The signed-in user's name and profile photo (full size and thumbnail).
 */
public class AttendeeProfile {

    private final String fullName;
    private final String photoThumbnailUrl;
    private final String photoUrl;

    /**
     * The thumbnail URL comes before the full-size URL, and both are strings, so swapped arguments
     * still compile.
     */
    public AttendeeProfile(String fullName, String photoThumbnailUrl, String photoUrl) {
        this.fullName = fullName;
        this.photoThumbnailUrl = photoThumbnailUrl;
        this.photoUrl = photoUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhotoThumbnailUrl() {
        return photoThumbnailUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
