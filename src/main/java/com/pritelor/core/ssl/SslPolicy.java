package com.pritelor.core.ssl;

import com.pritelor.core.data.response.DataResponse;
import com.selbero.azimov.services.ApiRequest;

/**
 * Finds the message to show for an error a request got from the server.
 */
public interface SslPolicy {

    /**
     * @param request the request
     * @param errorCode the error code the server answered with
     * @param defaultMessage the message to use when no other is known, or null
     * @return the response holding the message
     */
    DataResponse fetch(ApiRequest request, String errorCode, String defaultMessage);
}
