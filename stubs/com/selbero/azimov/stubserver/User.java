/*
 * A user account held by ContentServer (added with ContentServer.addUser): the login name and the
 * password that the server checks, and what its login answer tells the app about the user. Change
 * the fields before the user logs in; each login and token refresh reads them afresh.
 */
package com.selbero.azimov.stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class User {

    /** The user id of the login answer (user.id). */
    public final long id;

    /** The name the app sends as "user". */
    public final String login;

    final String password;

    /** Profile fields (user.profile.data.first_name, last_name, and user.profile.email); null leaves one out. */
    public String firstName;
    public String lastName;
    public String email;

    /** More fields of user.profile.data, such as "messaging" = "1" (accepts direct messages). */
    public final Map<String, String> profileData = new LinkedHashMap<>();

    /** Granted permissions, such as "attendee.list", which the app's attendee list needs. */
    public final Set<String> permissions = new LinkedHashSet<>();

    /** Roles, role id to role name. */
    public final Map<String, String> roles = new LinkedHashMap<>();

    User(long id, String login, String password) {
        this.id = id;
        this.login = login;
        this.password = password;
    }
}
