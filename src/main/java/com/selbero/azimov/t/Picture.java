package com.selbero.azimov.t;

import org.json.JSONObject;

/**
 * An image of a social message, as the server describes it: a JSON object with its "url". The
 * message store keeps the same JSON.
 */
public class Picture {

    private final JSONObject json;

    public Picture(JSONObject json) {
        this.json = json;
    }

    /**
     * @return the image URL, "" when none is given
     */
    public String getUrl() {
        return json.optString("url");
    }

    public JSONObject toJson() {
        return json;
    }
}
