/*
 * Turns one section JSON object into its GameTab subclass by its required "type". getString throws
 * when the key is missing, and an unrecognised type returns null, so callers must handle null.
 */
package com.selbero.azimov.game;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEntryParser {

    public static GameTab parse(JSONObject json) throws JSONException {

        String type = json.getString("type");
        switch (type) {
            case "my_code":
                return new CodeEntry(json);
            case "my_network":
                return new NetworkEntry(json);
            case "actions":
                return new ActionGroup(json);
        }

        return null;
    }
}
