/*
 * Holds a user's names, pictures and email, set directly or read from JSON, where reading derives
 * the display name.
 */
package com.pritelor.core.sync

import org.json.JSONException
import org.json.JSONObject

/**
 * User profile definition. Holds the user information, given directly or read from JSON
 */
open class UserProfile : UserInfo {
    override var name: String? = null
    override var firstName: String? = null
    override var lastName: String? = null
    override var pictureUrl: String? = null
    override var pictureBigUrl: String? = null
    override var email: String? = null

    /**
     * Here name is taken as given, not built from the first and last names.
     */
    constructor(firstName: String?, lastName: String?, name: String? = null,
                pictureUrl: String?, pictureBigUrl: String?, email: String? = null) {
        this.firstName = firstName
        this.lastName = lastName
        this.name = name
        this.pictureUrl = pictureUrl
        this.pictureBigUrl = pictureBigUrl
        this.email = email
    }

    @Throws(JSONException::class)
    constructor(rootJsonObject: JSONObject) {
        // With a user object, email and data come from user.profile, otherwise data comes from the
        // root; a missing profile or data object throws JSONException.
        val user = rootJsonObject.optJSONObject("user")
        val data = if (user != null) {
            user.getJSONObject("profile").let {
                // Without a fallback, optString gives an empty string, not null, when email is
                // absent.
                email = it.optString("email")

                return@let it.getJSONObject("data")
            }
        } else {
            rootJsonObject.getJSONObject("data")
        }

        firstName = data.optString("first_name", null)
        lastName = data.optString("last_name", null)
        pictureUrl = data.optString("picture_url", null)
        pictureBigUrl = data.optString("picture_big_url", null)

        // Joins the parts present: first X with no last gives X, both give X Y, neither gives
        // null.
        name = if (firstName == null && lastName == null) {
            null
        } else if ((firstName == null) && (lastName != null)) {
            lastName
        } else if ((firstName != null) && (lastName == null)) {
            firstName
        } else {
            "$firstName $lastName"
        }
    }
}
