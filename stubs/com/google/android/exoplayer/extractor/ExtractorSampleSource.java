/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.extractor.ExtractorSampleSource: reads the
 * media at a URI through a data source and pulls samples out of it. ExoPlayer 1.x is not served by
 * Maven Central; the stand-in player plays nothing, so the source keeps what it was made with and
 * reads nothing.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private final int requestedBufferSize;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
    }
}
