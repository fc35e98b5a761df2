/*
 * Forwards tag and alias changes to the Urban Airship SDK. Each write passes a callback to
 * UAirship.shared and then applies one tag edit, and setTags clears all tags before adding the new
 * set. getTags uses the synchronous UAirship.shared() and returns an empty set while push is
 * turned off in the push preferences.
 */
package com.selbero.azimov.services;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.pritelor.push.PushManager;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;

public class PushTagManager extends TagManager {


    /**
     * After start, the device's tags.
     */
    @Override
    public void init() {
        addDeviceTags();
    }

    @Override
    public boolean isEnabled() {
        return Product.getInstance().getComponent(PushManager.class).getPreferences().isPushEnabled();
    }

    @Override
    public void addTag(String tag) {
        // Tag writes are not gated by isEnabled, unlike getTags and setAlias.
        UAirship.shared((airship)-> addTagTo(tag, airship));
    }

    private static void addTagTo(final String tag, final UAirship airship) {
        airship.getPushManager()
                .editTags()
                .addTag(tag)
                .apply();
    }

    @Override
    public void addTags(Set<String> tags) {
        UAirship.shared((airship)-> addTagsTo(tags, airship));
    }

    private static void addTagsTo(final Set tags, final UAirship airship) {
        airship.getPushManager()
                .editTags()
                .addTags(tags)
                .apply();
    }

    @Override
    public void removeTag(String tag) {
        UAirship.shared((airship)-> removeTagFrom(tag, airship));
    }

    private static void removeTagFrom(final String tag, final UAirship airship) {
        airship.getPushManager()
                .editTags()
                .removeTag(tag)
                .apply();
    }

    @Override
    public void removeTags(Set<String> tags) {
        UAirship.shared((airship)-> removeTagsFrom(tags, airship));
    }

    private static void removeTagsFrom(final Set tags, final UAirship airship) {
        airship.getPushManager()
                .editTags()
                .removeTags(tags)
                .apply();
    }

    @Override
    protected void setTags(Set<String> push_tags) {
        UAirship.shared((airship)-> setTagsOn(push_tags, airship));
    }

    /**
     * Clearing and adding in one editor replaces the full tag set with a single apply.
     */
    private static void setTagsOn(final Set push_tags, final UAirship airship) {
        airship
                .getPushManager()
                .editTags()
                .clear()
                .addTags(push_tags)
                .apply();
    }

    @Override
    public void reset() {
        // Nothing to do here
    }

    @Override
    public Set<String> getTags() {
        Set<String> tags = new HashSet<>();
        // With push off, an empty set is returned instead of the SDK's tags.
        if (isEnabled()) {
            tags = UAirship
                    .shared()
                    .getPushManager()
                    .getTags();
        }

        return tags;
    }

    @Override
    public void setAlias(String registrationId) {
        // Needs both push enabled and the alias setting on; otherwise the call does nothing. The
        // given id becomes the named user id.
        if (isEnabled()) {
            if (AppSettings.isPushAliasEnabled()) {
                UAirship.shared((airship) -> setAliasOn(registrationId, airship));
            }
        }
    }

    private static void setAliasOn(final String registrationId, final UAirship airship) {
        airship
                .getNamedUser()
                .setId(registrationId);
    }
}
