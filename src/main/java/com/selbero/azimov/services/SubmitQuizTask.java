/*
 * Holds a participant's quiz answers and contact details and, through the buildJson override of
 * SuccessJsonRequest, turns them into one JSON object; the context, URL and listener go unchanged
 * to the parent constructor.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits the answers of a quiz with the participant's name, email and phone and mailing list choices; the
 * listener gets the server's "success".
 */
public class SubmitQuizTask extends SuccessJsonRequest {

    private final String name;
    private final String email;
    private final String phone;
    private final int[] answers;
    private final long quizSerial;
    private final boolean onMailingList;
    private final boolean onMailingList2;

    public SubmitQuizTask(Context context, String url, FinishListener listener, String name,
                          String email, String phone, int[] answers, long quizSerial,
                          boolean onMailingList, boolean onMailingList2) {
        super(context, url, listener);
        this.name = name;
        this.email = email;
        this.phone = phone;
        // The array is stored by reference, so changes the caller makes to it before buildJson
        // runs appear in the submitted answers.
        this.answers = answers;
        this.quizSerial = quizSerial;
        this.onMailingList = onMailingList;
        this.onMailingList2 = onMailingList2;
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray answerIds = new JSONArray();
            // Each answer id becomes one element, in order: answers {3, 7} give [3, 7], and an
            // empty array sends [].
            for (int answer : answers) {
                answerIds.put(answer);
            }
            json.put("quiz_id", quizSerial);
            json.put("name", name);
            json.put("email", email);
            json.put("phone", phone);
            json.put("answers", answerIds);
            json.put("add_to_mailing_list", onMailingList);
            json.put("add_to_mailing_list2", onMailingList2);
        } catch (JSONException e) {
            // On a JSONException the error is logged and the object is still returned, holding
            // only the keys put before the failure.
            Logger.error("SubmitQuizTask", "buildJson", e);
        }
        return json;
    }
}
