/*
 * Bundles a user id, an optional profile, the role list and the accounts indexed by provider id,
 * as built and replaced by SyncManager.
 */
package com.pritelor.core.sync;

import com.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a snapshot of the local state of objects to sync.
 */

public class SyncSnapshot {

    private long userId;
    private Optional<UserInfo> profile;
    private List<Role> items = new ArrayList<Role>();
    private Map<String, Account> accountsById = new HashMap<>();

    /**
     * Accounts are keyed by provider id, so duplicates collapse to the last one iterated; the
     * items list is kept by reference, not copied, and a null profile becomes an empty Optional.
     */
    public SyncSnapshot(long userId, UserInfo profile, List<Role> items, Collection<Account> accounts) {

        this.userId = userId;
        this.profile = Optional.ofNullable(profile);
        this.items = items;

        for (Account account : accounts) {
            accountsById.put(account.getProviderId(), account);
        }
    }

    public long getUserId() {
        return userId;
    }

    public Optional<UserInfo> getProfile() {
        return profile;
    }

    public List<Role> getItems() {
        return items;
    }

    /**
     * Returns a new set on each call, so callers may change it without touching this snapshot's
     * map.
     */
    public Set<Account> getAccounts() {
        return new HashSet<>(accountsById.values());
    }
}
