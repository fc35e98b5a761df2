package com.pritelor.config;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.ResourceUtils;

/**
 * User-facing text looked up by name: the event's SEMANTICS_ setting of that name wins, else the
 * app's string resource of that name, else an empty string.
 */
public class LocalizedStrings {

    public static String get(String name) {
        final String resource = ResourceUtils.lookupString(name);
        return Settings.getString("SEMANTICS_" + name, resource == null ? "" : resource);
    }

    public static String directionsTitle() {
        return get("Directions");
    }

    public static String tagsDescription() {
        return get("section_add_tag_description");
    }

    public static String editTagsTitle() {
        return get("section_edit_tags");
    }

    public static String addTagsTitle() {
        return get("ADD_TAGS");
    }

    public static String invalidNumberMessage() {
        return get("create_account_number_invalid_message");
    }

    public static String confirmPasswordHint() {
        return get("create_account_field_confirm_password_default_hint_text");
    }
}
