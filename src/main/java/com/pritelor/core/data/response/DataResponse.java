package com.pritelor.core.data.response;

/**
 * A message to show for a server response.
 */
public class DataResponse {

    /**
     * The message, or null when there is none.
     */
    public final String message;

    public DataResponse(String message) {
        this.message = message;
    }
}
