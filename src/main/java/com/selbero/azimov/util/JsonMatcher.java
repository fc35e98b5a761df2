package com.selbero.azimov.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Small checks on JSON arrays of answer values.
 */
public class JsonMatcher {

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    /**
     * @return the first value as text, or null for a null or empty array
     */
    public static String getFirstString(JSONArray array) {
        return isEmpty(array) ? null : array.optString(0, null);
    }

    /**
     * True when a value of the expression (one JSON value such as "1" or 1, or an array of them)
     * equals, as text, one of the values.
     */
    public static boolean matches(String expression, JSONArray values) {
        if (expression == null || isEmpty(values)) {
            return false;
        }
        Object parsed;
        try {
            parsed = new JSONTokener(expression).nextValue();
        } catch (JSONException e) {
            parsed = expression;
        }
        if (parsed instanceof JSONArray) {
            JSONArray expected = (JSONArray) parsed;
            for (int i = 0; i < expected.length(); i++) {
                if (contains(values, expected.optString(i))) {
                    return true;
                }
            }
            return false;
        }
        return contains(values, String.valueOf(parsed));
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
