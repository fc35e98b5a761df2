package com.selbero.azimov.model2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category an attendee can choose for their profile; shown by its name.
 */
public class AttendeeCategory {

    private final int id;
    private String name;

    public AttendeeCategory(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The category as the profile update sends it: {"id": id, "category": name}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("category", name);
        return json;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
