package com.selbero.azimov.http;

/**
 * Lets a caller take over the handling of an HTTP response code.
 */
public interface ResponseCodeHandler {

    /**
     * @param code the HTTP response code
     * @return true when the code has been dealt with here and the response may be read as is
     */
    boolean handle(int code);
}
