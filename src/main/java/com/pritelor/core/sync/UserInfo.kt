package com.pritelor.core.sync

/**
 * Store information about the user
 */
interface UserInfo {
    /**
     * Every field may be null, and implementations need not fill any of them.
     */
    var name: String?
    var firstName: String?
    var lastName: String?

    var pictureUrl: String?
    var pictureBigUrl: String?

    var email: String?
}
