/*
 * Stand-in for Urban Airship's com.urbanairship.push.TagEditor, which Maven Central does not serve.
 * Collects tag changes and, on apply, makes them to the stand-in PushManager's local tags: first a
 * clear if asked for, then the removals, then the additions.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class TagEditor {

    private final PushManager pushManager;
    private final Set<String> added = new HashSet<>();
    private final Set<String> removed = new HashSet<>();
    private boolean clear;

    TagEditor(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public TagEditor addTag(String tag) {
        removed.remove(tag);
        added.add(tag);
        return this;
    }

    public TagEditor addTags(Set<String> tags) {
        removed.removeAll(tags);
        added.addAll(tags);
        return this;
    }

    public TagEditor removeTag(String tag) {
        added.remove(tag);
        removed.add(tag);
        return this;
    }

    public TagEditor removeTags(Set<String> tags) {
        added.removeAll(tags);
        removed.addAll(tags);
        return this;
    }

    /** Drops every tag the channel had before this editor's other changes. */
    public TagEditor clear() {
        clear = true;
        return this;
    }

    public void apply() {
        pushManager.applyTags(clear, added, removed);
    }
}
