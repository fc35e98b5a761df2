/*
 * Holds the user id, tokens and expiry common to every synced account kind, while subclasses
 * supply the provider id.
 */
package com.pritelor.core.sync;

/**
 * Abstract super-class that represents an account to be synced
 */
public abstract class Account {

    protected String userId;
    protected String token;
    protected String refreshToken;
    protected long expiresAt;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public abstract String getProviderId();

    /**
     * Equality looks only at runtime class and provider id, so two accounts of one kind and
     * provider are equal even with different users or tokens; SyncManager relies on this when
     * merging account sets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;

        Account account = (Account) o;

        return getProviderId().equals(account.getProviderId());
    }

    @Override
    public int hashCode() {
        return (getProviderId() != null ? getProviderId().hashCode() : 0) * 31;
    }
}
