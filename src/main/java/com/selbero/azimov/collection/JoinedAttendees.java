package com.selbero.azimov.collection;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.data.favorites.AttendeeFavoriteStore;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles parsing a list of joined attendees. It makes joined attendees or all serials, allowed
 * serials, blocked serials. Allowed serials are the attendees from the set of joined attendees who
 * are in the list of favorite attendees. Blocked serials are the attendees from the set of joined
 * attendees who are in this device's list of linked attendees.
 */
public class JoinedAttendees {

  private static final long initialSerial = AppSettings.getInitialSerial();

  //
  // Variables
  //

  /** Variables for blocked attendees. */
  private final List<String> blockedSerials;

  /** Variables for allowed serials. */
  private final List<String> allowedSerials;

  /** JSON array of attendees in the session. */
  private JSONArray attendees;

  //
  // Constructor(s)
  //

  /**
   * Constructs an object of joined attendees.
   */
  public JoinedAttendees(JSONArray attendees) {
    this.attendees = attendees;
    // Both lists are read once here, so later changes to friends or favorites are not seen by this
    // instance.
    blockedSerials = FriendStore.getInstance().getLinkedAttendeeIds();
    // An empty schema still splits into one empty string. This list is fixed-size and is only
    // read, never modified.
    allowedSerials = Arrays.asList(AttendeeFavoriteStore.getActiveSerials().split(","));
  }

  //
  // Public API
  //

  /**
   * Makes a list of serial numbers of attendees who have joined the stream.
   *
   * @return the list of serial numbers of joined attendees
   */
  public ArrayList<String> getSerials() {
    JSONObject jsonAttendee;
    // A new mutable list is built on every call, so callers may remove from it without affecting
    // other calls.
    ArrayList<String> allJoinedSerials = new ArrayList<>();
    if (attendees == null) return allJoinedSerials;
    // Entries keep the order of the JSON array, and duplicates are kept.
    for (int i = 0; i < attendees.length(); i++) {
      try {
        jsonAttendee = attendees.getJSONObject(i);
        // An element without a numeric user id throws here and is skipped.
        jsonAttendee.getLong("user_id");
        JoinedAttendee joinedAttendee = new JoinedAttendee(jsonAttendee);
        // Do not include our own serial number
        if (joinedAttendee.getUserId() != AttendeeApi.getInstance().getAttendeeId()) {
          // The id is turned into its decimal string so it can match the string serials in the
          // blocked and allowed lists.
          allJoinedSerials.add(joinedAttendee.getUserId() + "");
        }
      } catch (JSONException e) {
        // Only an element that is not a JSON object or has no numeric user id reaches this catch.
        // It is skipped and the remaining elements are still read.
        Logger.error("com.selbero.azimov.collection.AttendeesInSessionLive",
            "getSerialsOfJoinedAttendees", e);
      }

    }
    return allJoinedSerials;
  }

  /**
   * Makes a list of serial numbers of attendees who have joined the stream but not blocked nor
   * allowed by the user.
   *
   * @return the list of unblocked and unallowed serial numbers of joined attendees
   */
  public String getUnblockedSerials() {
    List<String> joinedSerials = getSerials();
    // Order matters only for readability. After both removals, a serial that is both blocked and
    // allowed is excluded either way.
    joinedSerials.removeAll(blockedSerials);
    joinedSerials.removeAll(allowedSerials);
    // Add commas between serials
    StringBuilder blockedAttendeeSerials = new StringBuilder();
    for (String attendee : joinedSerials) {
      // A comma is written before every serial but the first. An empty list gives "".
      if (!blockedAttendeeSerials.toString().equals("")) {
        blockedAttendeeSerials.append(",");
      }
      blockedAttendeeSerials.append(attendee);
    }
    return blockedAttendeeSerials.toString();
  }

  /**
   * Makes a list of serial numbers of attendees who have joined the stream, are allowed and are
   * not blocked
   *
   * @return the list of serial numbers of allowed and unblocked attendees from the joined attendees
   */
  public String getAllowedSerials() {
    List<String> joinedSerials = getSerials();
    // Add commas between serials
    StringBuilder allowedAttendeeSerials = new StringBuilder();
    for (String attendee : joinedSerials) {
      // Blocking wins: a serial that is both allowed and blocked is left out.
      if (allowedSerials.contains(attendee) && !blockedSerials.contains(attendee)) {
        if (!allowedAttendeeSerials.toString().equals("")) {
          allowedAttendeeSerials.append(",");
        }
        allowedAttendeeSerials.append(attendee);
      }
    }

    return allowedAttendeeSerials.toString();
  }

  /**
   * Makes a list of serial numbers of attendees who have joined the stream and who this device has
   * blocked
   *
   * @return the list of serial numbers of the attendees from the joined attendees who have been
   *         blocked
   */
  public String getBlockedSerials() {
    List<String> joinedSerials = getSerials();
    // Add commas between serials
    StringBuilder blockedAttendeeSerials = new StringBuilder();
    for (String attendee : joinedSerials) {
      if (blockedSerials.contains(attendee)) {
        if (!blockedAttendeeSerials.toString().equals("")) {
          blockedAttendeeSerials.append(",");
        }
        blockedAttendeeSerials.append(attendee);
      }
    }

    return blockedAttendeeSerials.toString();
  }

  //
  // Wrappers
  //

  /** Attendee who has joined the stream. */
  private class JoinedAttendee {

    /** The serial number or user ID associated with the attendee. */
    private long userId;

    /** the attendee's modification time. */
    private long modifiedTime;

    /** boolean for whether the attendee is active. */
    private boolean active;

    /**
     * Constructs an object of joined attendee from its JSON form
     */
    JoinedAttendee(JSONObject jsonAttendee) {
      try {
        // Field errors are caught below, so any field not yet read keeps its default of 0 or
        // false.
        userId = jsonAttendee.getLong("user_id");
        modifiedTime = DateUtil.parseIso8601(jsonAttendee.getString("modified")).getTime();
        // The attendee is active when the value of active is 1
        active = jsonAttendee.getInt("active") == 1;
      } catch (JSONException e) {
        Logger.error("com.selbero.azimov.collection.AttendeesInSessionLive", "JoinedAttendee",
            e);
      }
    }

    /**
     * Getter for the userId.
     *
     * @return the user id
     */
    public long getUserId() {
      return userId;
    }

  }

}
