/*
 * Decides whether a feature is allowed by comparing a restriction against the current user's
 * permission names from SyncUserPrefs. A restriction is either a JSON object whose keys are
 * permission names, matched when any key with value 1 is held, or a plain permission name when the
 * text is not valid JSON. getState turns a refused restriction and a state word into DISABLED or
 * HIDDEN. RestrictionBuilder builds the JSON form from a RestrictionType for isAllowedType.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.util.Logger;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RestrictionManager {

	private static RestrictionManager instance;
	
	public static RestrictionManager getInstance() {
		// The single instance is created on the first call.
		if (instance == null) {
			instance = new RestrictionManager();
		}
		return instance;
	}
	
	/**
	 * Forces the instance to be fetched.
	 */
	protected RestrictionManager() { }
	
	/**
	 * An enum describing the states.
	 */
	public static enum RestrictionState { HIDDEN, DISABLED, NORMAL }
	
	/**
	 * Returns the state of a given function.
	 */
	public RestrictionState getState(Context context, String restriction, String state) {
		
		RestrictionState result = RestrictionState.NORMAL;
		
		// An empty restriction or state, an allowed restriction, or an unknown state word all
		// leave the result NORMAL.
		if (!TextUtils.isEmpty(restriction)
				&& !TextUtils.isEmpty(state)
				&& !isAllowed(context, restriction)) {

			// "enabled" maps to DISABLED, while "visible" and "hidden" both map to HIDDEN.
			if (state.equals("enabled")) {
				result = RestrictionState.DISABLED;
			} else if (state.equals("visible")) {
				result = RestrictionState.HIDDEN;
			} else if (state.equals("hidden")) {
				result = RestrictionState.HIDDEN;
			}
		}
		
		return result;
	}
	
	/**
	 * Checks if a restriction is allowed.
	 */
	public boolean isAllowed(Context context, String restriction) {

		// defaults to true
		boolean result = true;

		if (!TextUtils.isEmpty(restriction)) {

            try {
                // Text that is not a JSON object, such as a bare permission name, throws here and
                // falls back to a direct lookup in the permission list.
                JSONObject obj = new JSONObject(restriction);
                result = matchesRestrictions(obj);
            } catch (JSONException e) {
                List<String> restrictions = SyncUserPrefs.getUserPermissions();
                result = restrictions.contains(restriction);
            }

		}

		return result;
	}

    /**
     * Returns true if the specified restrictions match the current users.
     */
    public boolean matchesRestrictions(JSONObject json) {

        List<String> restrictions = SyncUserPrefs.getUserPermissions();

        // A null or empty object gives false, since no key can match.
        boolean result = false;

        if (json != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // optInt reads the string "1" that RestrictionBuilder stores as the number 1;
                // missing or non-numeric values read as 0 and never match.
                int value = json.optInt(key);
                if (value == 1 && restrictions.contains(key)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns a boolean based on if this restriction type is allowed.
     */
    public boolean isAllowedType(RestrictionType restrictionType) {

        // The built object has one key, so the type is allowed only when the user holds that
        // permission.
        RestrictionBuilder builder = RestrictionBuilder.forType(restrictionType);
        JSONObject json = builder.toJson();

        return matchesRestrictions(json);
    }

    /**
     * Used to build restrictions in JSON format
     */
    public static class RestrictionBuilder {

        JSONObject json;

        public RestrictionBuilder() {
            json = new JSONObject();
        }

        /**
         * Returns a new restriction builder with type set.
         */
        public static RestrictionBuilder forType(RestrictionType restrictionType) {
            RestrictionBuilder builder = new RestrictionBuilder();
            builder.setType(restrictionType);

            return builder;
        }

        public RestrictionBuilder setType(RestrictionType restrictionType) {
            // Underscores become dots, so attendee_messaging_instant becomes the key
            // attendee.messaging.instant.
            String label = restrictionType.toString().replaceAll("_", ".");
            addKey(label);
            return this;
        }

        public RestrictionBuilder addKey(String key) {
            try {
                json.put(key, "1");
            } catch (JSONException e) {
                Logger.error("Restriction", "add", e);
            }

            return this;
        }

        public JSONObject toJson() {
            return json;
        }

    }

    /**
     * An enum listing the default restriction types
     */
    public enum RestrictionType {
        attendee_list,
        attendee_messaging_instant,
        exhibitor_leadgen,
        attendee_messaging_email,
        attendee_stream,
        attendee_polls,
        custom_p1,
        custom_p2,
        custom_p3,
        custom_p4,
        custom_p5,
        custom_p6,
        custom_p7,
        custom_p8,
        media_video,
        action_connections
    }

}
