package com.selbero.azimov.services;

import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model2.AuxAttendeeRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the extra data of an attendee (profile get-data) and keeps each entry as an
 * aux_attendee_data row, from which the attendee's detail page reads it.
 */
public class AttendeeRegistrar {

    private final String attendeeSerial;

    public AttendeeRegistrar(String attendeeSerial) {
        this.attendeeSerial = attendeeSerial;
    }

    /**
     * @return true when the endpoint is on and a user is signed in, as the endpoint needs the
     *         sync token
     */
    public static boolean isAvailable() {
        return ApiEndpoint.attendee_data.isEnabled() && AttendeeApi.getInstance().isLoggedIn();
    }

    /**
     * Requests the data. The response is an object of entries by key, each an object with the
     * entry's title, subtitle, value, link, picture_url, grouping and sort_order.
     */
    public void fetchData() {
        Map<String, Object> params = new HashMap<>();
        params.put("serial", attendeeSerial);

        ApiClient.request(ApiEndpoint.attendee_data)
                .useGet()
                .setParams(params)
                .setObjectCallback((success, request, json) -> {
                    if (success && json != null) {
                        store(json);
                    }
                })
                .execute();
    }

    private void store(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject entry = json.optJSONObject(key);
            if (entry != null) {
                new AuxAttendeeRecord(attendeeSerial, key, entry).save();
            }
        }
    }
}
