/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer to a Graph API request.
 * Facebook's servers can't be reached here, so a response never carries data.
 */
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
