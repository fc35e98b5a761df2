package com.selbero.azimov.datasource;

import com.selbero.azimov.model2.MeetingObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Turns a meetings API response into meetings; null when the response cannot be read.
 */
public interface ResponseParser {

    List<MeetingObject> parseObject(JSONObject json);

    List<MeetingObject> parseArray(JSONArray array);
}
