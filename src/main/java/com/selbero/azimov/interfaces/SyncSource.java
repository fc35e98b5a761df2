package com.selbero.azimov.interfaces;

import com.selbero.azimov.datasource.ResponseParser;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.RemoteDataSync;

/**
 * A remote source of meetings: the request that fetches them and the parser that reads the
 * response.
 */
public interface SyncSource {

    ApiRequest getRequest();

    ResponseParser getParser();

    /**
     * @return whether the response is a JSON object or a JSON array
     */
    RemoteDataSync.ResponseType getResponseType();
}
