package com.pritelor.core.navigation3;

/**
 * A friend of the user on a social network, with whom schedules are shared.
 */
public class Attendee {

    /**
     * The friend's id on the social network.
     */
    public final String id;
    public final String name;
    public final String thumbUrl;
    public final String photoUrl;

    /**
     * A friend known only by id.
     */
    public Attendee(String id) {
        this(id, null, null, null);
    }

    /**
     * @param thumbUrl the small picture
     * @param photoUrl the large picture
     */
    public Attendee(String id, String name, String thumbUrl, String photoUrl) {
        this.id = id;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }
}
