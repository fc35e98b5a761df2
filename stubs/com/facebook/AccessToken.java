/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken. Facebook sign-in can't be had here: there
 * is no current token (not signed in) until the app's own code sets one, and setting one tells the
 * AccessTokenTrackers, as the SDK does.
 */
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;

    public AccessToken(String token, Set<String> permissions, Set<String> declinedPermissions, Date expires) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(new HashSet<>(declinedPermissions));
        this.expires = new Date(expires.getTime());
    }

    /** The signed-in user's token; null when no one is signed in. */
    public static AccessToken getCurrentAccessToken() {
        synchronized (AccessToken.class) {
            return current;
        }
    }

    /** Makes token current and tells the trackers when it differs from the token before. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            if (old == token) {
                return;
            }
            current = token;
        }
        AccessTokenTracker.notifyChanged(old, token);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
