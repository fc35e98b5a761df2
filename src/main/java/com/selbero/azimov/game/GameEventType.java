/*
 * Lists the game events that can be tracked. Each constant's name, given by toString, is the event
 * type string that the tracking calls send.
 */
package com.selbero.azimov.game;

public enum GameEventType {
    NAV_ITEM,
    BANNER_CLICK,
    INTERSTITIAL_CLICK,
    APP_OPEN,
    SHARE_TWITTER,
    SHARE_FACEBOOK,
    SHARE_LINKEDIN,
    SHARE_SMS,
    SHARE_EMAIL,
    ENABLE_BLUETOOTH,

    DETAIL_AUDIO,
    DETAIL_VIDEO,
    DETAIL_DOCUMENT,
    DETAIL_WEBSITE,
    DETAIL_TICKET,
    DETAIL_EMAIL,
    DETAIL_PHONE,
    DETAIL_DIRECTIONS,
    ABOUT_RATE,
    ABOUT_SEND_FEEDBACK,
    BEACON_TRIGGERED,
    PICTURE_POST,
    PHOTO_FRAME,
    QUIZ_COMPLETE,
    CODE,
    ACTION_LINK,
    ADD_FEEDBACK,
}
