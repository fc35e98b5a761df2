package com.pritelor.core.crypto

import javax.crypto.SecretKey

/** Implements a key generator for the given platform. */
interface KeyProvider {

    /** Generates and returns a key for given provider. */
    fun generateKey(alias: String): SecretKey
}
