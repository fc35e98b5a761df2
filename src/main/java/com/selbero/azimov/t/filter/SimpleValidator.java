/*
 * Decides whether a payload's data string names at least one permission from the user's permission
 * set, which is copied into a HashSet once when the validator is built. accepts tries JSON first,
 * handing objects and arrays to their own checks, and falls back to a comma-separated list when
 * parsing throws or yields another kind of value. Empty data, an empty JSON object and an empty
 * JSON array all pass.
 */
package com.selbero.azimov.t.filter;

import android.text.TextUtils;

import com.selbero.azimov.t.Payload;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.validation.Validator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Simple user validator that enforces a user permission check
 */
public class SimpleValidator extends Validator {

	private final Set<String> allowed = new HashSet<String>(SyncUserPrefs.getUserPermissions());

    @Override
    protected boolean accepts(final Payload payload) {
    	final String data = payload.getData();
		if (TextUtils.isEmpty(data)) {
    		return true;
    	}
		
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof JSONObject) {
				return acceptsObject((JSONObject) value);
			} else if (value instanceof JSONArray) {
				return acceptsArray((JSONArray) value);
			}
        } catch (JSONException e) {        
            Logger.debug("SimpleValidator", e.toString());
        }

        // Reached when the text is not a JSON object or array; for example "Admin, Editor" passes
        // when the set holds "editor", because each part is trimmed and compared ignoring case.
        String[] split = data.split(",");
        for (String str : split) {
        	for (String s: allowed) {
        		if (s.equalsIgnoreCase(str.trim())) return true;
        	}
        }
        // Last resort: the whole untrimmed string must match one permission exactly, with case
        // mattering.
        return allowed.contains(data);
    }

	private boolean acceptsObject(JSONObject jsonObject) {
		if (jsonObject.length() == 0) return true;
		
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			final String next = keys.next();
			// optInt yields 0 for missing or non-numeric values, so only keys mapped to 1 count:
			// {"editor":1} passes when "editor" is allowed, {"editor":0} does not.
			final int code = jsonObject.optInt(next);
			if (1 == code && allowed.contains(next)) return true; 
		}
		return false;
	}

	private boolean acceptsArray(JSONArray jsonArray) throws JSONException {
		final int length = jsonArray.length();
		if (length == 0) return true;
		
		for (int i =0; i < length; i++) {
			final String key = jsonArray.getString(i);
			if (allowed.contains(key)) return true;
		}
		
		return false;
	}

}
