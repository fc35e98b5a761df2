/*
 * Stand-in for the Instagram gallery module's thumbnail provider (com.selbero.gallery), which is not
 * in this repository and not served by any registry. Instagram is an outside service that can't be
 * reached here, so the provider finds no pictures.
 */
package com.selbero.gallery.provider;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class InstagramThumbsProvider {

    /** Told the thumbnail addresses once they are known. */
    public interface Callback {
        void onThumbnails(List<String> urls);
    }

    private final ExecutorService executor;

    private InstagramThumbsProvider(ExecutorService executor) {
        this.executor = executor;
    }

    public static InstagramThumbsProvider create(Context context, ExecutorService executor) {
        return new InstagramThumbsProvider(executor);
    }

    /** Looks the thumbnails up on the executor: with no Instagram service, there are none. */
    public void fetchThumbnails(Callback callback) {
        executor.execute(() -> callback.onThumbnails(Collections.<String>emptyList()));
    }
}
