/*
 * Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in user's public profile. Facebook
 * sign-in can't be had here: there is no current profile (not signed in) until the app's own code sets
 * one, and no profile is fetched from anywhere.
 */
package com.facebook;

import android.net.Uri;

import com.facebook.internal.ImageRequest;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final Uri linkUri;

    public Profile(String id, String firstName, String lastName, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.linkUri = linkUri;
    }

    /** The signed-in user's profile; null when no one is signed in. */
    public static Profile getCurrentProfile() {
        synchronized (Profile.class) {
            return current;
        }
    }

    /** Makes profile current and tells the ProfileTrackers when it differs from the profile before. */
    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            if (old == profile) {
                return;
            }
            current = profile;
        }
        ProfileTracker.notifyChanged(old, profile);
    }

    /** Nothing to fetch from here: the current profile stays as it is. */
    public static void fetchProfileForCurrentAccessToken() {
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return ImageRequest.getProfilePictureUri(id, width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Profile)) {
            return false;
        }
        Profile other = (Profile) o;
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(firstName, other.firstName)
                && java.util.Objects.equals(lastName, other.lastName)
                && java.util.Objects.equals(linkUri, other.linkUri);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, firstName, lastName, linkUri);
    }
}
