package com.pritelor.tracking.request;

/**
 * A tracking request: what happened, to be recorded by the request queue.
 */
public interface Request {

    /**
     * @return a description of what happened
     */
    String describe();
}
