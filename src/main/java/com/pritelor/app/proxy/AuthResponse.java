/*
 * Gson target for the authentication reply, with field names mapped to JSON keys through
 * @SerializedName; only the error code and the nested data are exposed.
 */
package com.pritelor.app.proxy;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    @SerializedName("request_id")
    private String requestId;

    @SerializedName("msg")
    private String message;

    /**
     * A missing key leaves this at 0, which LoginTask treats as success when data is also present.
     */
    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("data")
    private AuthData data;

    public AuthData getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static class AuthData {

        @SerializedName("sso_token")
        private String ssoToken;

        @SerializedName("sso_id")
        private String ssoId;

        public String getSsoToken() {
            return ssoToken;
        }

        public String getSsoId() {
            return ssoId;
        }
    }
}
