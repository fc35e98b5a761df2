/*
 * Stand-in for Urban Airship's com.urbanairship.push.NamedUser, which Maven Central does not serve. The
 * push service is not here: the named user's id is kept in memory and sent nowhere.
 */
package com.urbanairship.push;

public class NamedUser {

    private volatile String id;

    public NamedUser() {
    }

    /** Sets the id; null removes it. */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
