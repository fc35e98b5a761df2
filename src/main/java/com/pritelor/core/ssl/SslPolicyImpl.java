package com.pritelor.core.ssl;

import com.pritelor.core.data.response.DataResponse;
import com.selbero.azimov.services.ApiRequest;

/**
 * The app holds no messages of its own for the server's error codes, so the default message is
 * the one shown; callers fall back to their own text when it is null.
 */
public class SslPolicyImpl implements SslPolicy {

    @Override
    public DataResponse fetch(ApiRequest request, String errorCode, String defaultMessage) {
        return new DataResponse(defaultMessage);
    }
}
