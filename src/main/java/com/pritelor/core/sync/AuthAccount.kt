/*
 * Holds an external provider's account: construction copies user id, token, refresh token and
 * expiry into the base class's properties, and the provider id is the first constructor argument.
 */
package com.pritelor.core.sync

/**
 * Basic implementation for an account of an external provider
 */
class AuthAccount(private val mAccountProvider: String,
                  userId: String,
                  token: String,
                  refreshToken: String,
                  expiresAt: Long) : Account() {

    init {
        this.userId = userId
        this.token = token
        this.refreshToken = refreshToken
        this.expiresAt = expiresAt
    }

    override fun getProviderId(): String {
        return mAccountProvider
    }

}
