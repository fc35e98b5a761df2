/*
 * Pairs a provider id with that network's user id; the token, refresh token and expiry fields stay
 * unset.
 */
package com.pritelor.core.sync;

public class SocialAccount extends Account {

    /** The provider id. */
    private final String providerId;

    public SocialAccount(String providerId, String userId) {
        this.providerId = providerId;
        this.userId = userId;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }
}
