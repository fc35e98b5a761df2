package com.pritelor.core.text;

/**
 * Reads a flag stored as text.
 */
public final class BooleanParser {

    private BooleanParser() {
    }

    /**
     * "1", "true" and "yes" give true, "0", "false" and "no" give false, ignoring case and
     * surrounding spaces; null and any other text give defaultValue.
     */
    public static boolean parse(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        final String text = value.trim();
        if (text.equals("1") || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes")) {
            return true;
        }
        if (text.equals("0") || text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no")) {
            return false;
        }
        return defaultValue;
    }
}
