/*
 * Account for a token that comes with a user object, built either from a JSON response or from
 * values stored in preferences.
 */
package com.pritelor.core.sync;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenAccount extends Account {

    public TokenAccount(JSONObject token, long timeFetched) throws JSONException {
        this.token = token.getString("token");
        // The lifetime arrives in seconds and is added to the fetch time in milliseconds; for
        // example, timeFetched 1,000 with seconds 3,600 gives 3,601,000.
        this.expiresAt = timeFetched + TimeUnit.SECONDS.toMillis(token.getInt("seconds"));
        this.refreshToken = token.getString("refresh");
        this.userId = token.getJSONObject("user").getString("id");
    }

    TokenAccount(long userId, String token, String refreshToken, long tokenExpires) {
        // The numeric id is kept as its decimal string, which saveAccount parses back to a long.
        this.userId = String.valueOf(userId);
        this.token = token;
        this.refreshToken = refreshToken;
        this.expiresAt = tokenExpires;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public long getExpiresAt() {
        return expiresAt;
    }

    @Override
    public String getProviderId() {
        // The fixed provider id makes all TokenAccounts equal under Account.equals, so a snapshot
        // holds at most one.
        return "eb";
    }
}
