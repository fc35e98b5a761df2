package com.selbero.azimov.services;

/**
 * The social networks the app can link an attendee to, or NONE.
 */
public enum SocialNetwork {
    NONE,
    FACEBOOK,
    LINKEDIN
}
