package com.selbero.azimov.interfaces;

import com.pritelor.core.navigation3.Attendee;

import java.util.List;

/**
 * Receives the friends fetched from a social network.
 */
public interface FriendsCallback {

    void onSuccess(List<Attendee> friends);

    /**
     * @param errorMsg the error message, may be null
     */
    void onFailure(String errorMsg);
}
