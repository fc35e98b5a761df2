/*
 * Builds push tag strings of the form prefix/value for the device, venues, indexes and roles, and
 * hands them to the abstract tag operations that a concrete subclass supplies. Each concrete
 * method except addDeviceTags and clearTags returns early when isEnabled() is false. The PID and
 * role updates read the full tag set, edit it and write it back through setTags, logging and
 * swallowing any Throwable.
 */
package com.selbero.azimov.services;

import android.util.Log;

import com.pritelor.config.AppSettings;
import com.pritelor.core.AppInfoSource;
import com.selbero.azimov.model2.EventCategory;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.TopFilter;
import com.selbero.azimov.model2.Venue;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class TagManager implements AppInfoSource {
    public abstract Set<String> getTags();
    protected abstract void setTags(Set<String> set);
    public abstract boolean isEnabled();
    public abstract void addTag(String tag);
    public abstract void addTags(Set<String> tag);
    public abstract void removeTag(String tag);
    public abstract void removeTags(Set<String> tags);
    public abstract void setAlias(String alias);

    /**
     * Adds the device tags.
     */
    public void addDeviceTags()
    {
        // Add the tags.
        Set<String> tags = new HashSet<>();
        tags.add("timezone/" + java.util.TimeZone.getDefault().getID());
        // Gives tags like "locale/en_US"; when the default locale has no country, the tag ends in
        // an underscore, as in "locale/en_".
        tags.add("locale/" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        tags.add("xomo_pid/" + StorageUtils.getPid());
        tags.add("device/android");
        tags.add("manufacturer/" + android.os.Build.MANUFACTURER);
        tags.add("model/" + android.os.Build.MODEL);

        // Add tags.
        addTags(tags);
    }

    /**
     * Update AirShip with this device's latest PID.
     */
    public void updatePidTag(String pid)
    {
        if(!isEnabled())
            return;
        // Any error from reading or writing tags is logged as a warning and not rethrown.
        try {
            Set<String> tags = getTags();
            for (String tag: tags) {
                // Only the first tag with the xomo_pid/ prefix is replaced, and the loop breaks
                // right after the set is edited. If no such tag exists, no PID tag is added.
                if (tag.startsWith("xomo_pid/")) {
                    String newTag = "xomo_pid/" + pid;
                    if (!tag.equals(newTag)) {
                        tags.remove(tag);
                        tags.add(newTag);
                        setTags(tags);
                    }
                    break;
                }
            }
        }
        catch (Throwable t) {
            Log.w("UrbanAirship", t);
        }
    }

    public void setVenueTags(Venue venue)
    {
        if(!isEnabled())
            return;
        Set<String> set = new HashSet<>(2);
        set.add("venues/" + venue.getSerial());
        set.add("venues/" + venue.getName());
        // The original-serial tag is added only when that app setting is on; the serial and name
        // tags are always added.
        if(AppSettings.isOriginalSerialEnabled()) {
            set.add("venues/original/" + venue.getOriginalSerial());
        }
        addTags(set);
    }

    public void setIndexTags(EventType index)
    {
        if(!isEnabled())
            return;
        Set<String> set = new HashSet<>(4);
        set.add("indexes/" + index.getSerial());
        set.add("indexes/" + index.getName());
        set.add("index_cat/" + EventCategory.cacheKeyFor(index.getCategoryRef()));

        if(AppSettings.isOriginalSerialEnabled()) {
            set.add("indexes/original/" + index.getOriginalSerial());
        }
        if(AppSettings.isTopFilterEnabled()) {
            set.add("indexes/top_filter/" + TopFilter.getNameForSerial(index.getTopFilterRef()));
        }
        addTags(set);
    }

    public void setRoleTag(String role)
    {
        if(!isEnabled())
            return;
        addTag("role/" + role);
    }

    public void clearRoleTags()
    {
        if(!isEnabled())
            return;
        try {
            Set<String> allTags = getTags();
            // Iterates the original set while removing from a copy, then writes the copy back even
            // when it held no role/ tag.
            Set<String> removedTags = new HashSet<>(allTags);
            for (String tag : allTags) {
                if (tag.startsWith("role/")) {
                    removedTags.remove(tag);
                }
            }
            setTags(removedTags);
        }
        catch (Throwable t) {
            Log.w("UrbanAirship", t);
        }
    }

    /**
     * Clears the alias.
     */
    public void clearTags()
    {
        // Only resets the alias to null; the tag set is left as it is.
        setAlias(null);
    }
}
