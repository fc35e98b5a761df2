package com.pritelor.core.crypto

import javax.crypto.SecretKey

/**
 * Supplies the secret keys for the given platform.
 */
interface SecretKeySource {

    /** Returns the key for the given alias, or null if none is available. */
    fun getKey(alias: String): SecretKey?
}
