package com.pritelor.library.feature.matchloader;

/**
 * The request of a source that cannot do what is asked, such as storing a rating. Run as an
 * action it fails with itself, so the caller can tell this case from a failed request.
 */
public class NoopRequest extends UnsupportedOperationException implements io.reactivex.functions.Action {

    public NoopRequest() {
        super("Not supported by this match source");
    }

    @Override
    public void run() {
        throw this;
    }
}
