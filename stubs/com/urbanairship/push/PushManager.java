/*
 * Stand-in for Urban Airship's com.urbanairship.push.PushManager, which Maven Central does not serve.
 * The push service is not here: the channel's tags are kept in memory and sent nowhere.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private final Set<String> tags = new HashSet<>();

    public PushManager() {
    }

    /** An editor whose changes replace the tags when it is applied. */
    public TagEditor editTags() {
        return new TagEditor(this);
    }

    /** A copy of the channel's tags. */
    public Set<String> getTags() {
        synchronized (tags) {
            return new HashSet<>(tags);
        }
    }

    void applyTags(boolean clear, Set<String> added, Set<String> removed) {
        synchronized (tags) {
            if (clear) {
                tags.clear();
            }
            tags.removeAll(removed);
            tags.addAll(added);
        }
    }
}
