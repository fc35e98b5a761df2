package com.pritelor.player.b;

import android.content.Context;
import android.net.Uri;

import com.pritelor.config.AppSettings;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;

/**
 * An implementation of a {@link com.pritelor.player.b.MediaSource} which constructs
 * samples based on a media {@link android.net.Uri}
 */
public class UriMediaSource implements MediaSource {

    /**
     * The context;
     */
    protected Context context;

    /**
     * The user agent
     */
    protected String userAgent;

    /**
     * Uri to extract samples from
     */
    protected Uri uri;

    /**
     * The generated samples
     */
    protected TrackRenderer[] samples;

    /**
     * The listener
     */
    protected SourceListener listener;

    /**
     * The current state of this source
     */
    protected int state = 0;

    /**
     * Creates a new instance
     *
     * @param context   the context
     * @param userAgent the user agent to use
     * @param uri       the uri to use
     */
    public UriMediaSource(Context context, String userAgent, Uri uri) {
        // Nothing is built here; samples exist only after prepare.
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    /**
     * Sets the state and notifies the listener
     * @param state      the new state
     */
    private void setState(int state) {
        this.state = state;

        if (listener != null) {
            listener.onStateChanged(this.state);
        }
    }

    @Override
    public void setListener(SourceListener listener) {
        this.listener = listener;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Implements {@link MediaSource#prepare()}
     */
    @Override
    public void prepare() {
        // Preparing
        setState(1);

        // The setting is in KB and both values are int. For example, 64 KB gives 65536 bytes, and
        // with 4 segments the extractor gets 262144.
        int bufferSize = AppSettings.getAudioBufferSizeKb() * 1024;
        int bufferSegmentSize = bufferSize * AppSettings.getAudioBufferSegmentCount();
        // The allocator gets the single buffer size, while the extractor gets the size multiplied
        // by the segment count.
        DefaultAllocator allocator = new DefaultAllocator(bufferSize);

        // Build the data source.
        DefaultUriDataSource dataSource = new DefaultUriDataSource(
                context, userAgent);

        // Create the extractor sample source from the uri
        ExtractorSampleSource extractor = new ExtractorSampleSource(uri,
                dataSource, allocator, bufferSegmentSize);

        // Create the audio sample source from the extractor
        MediaCodecAudioTrackRenderer mp3Source = new MediaCodecAudioTrackRenderer(extractor, MediaCodecSelector.DEFAULT, null,
                true, null, null, com.google.android.exoplayer.audio.AudioCapabilities.getCapabilities(context), 3);

        // Store the audio sample in a new array
        TrackRenderer[] sampleSources = new TrackRenderer[getSampleCount()];
        // The array size comes from getSampleCount, so this and getSample must agree on one
        // sample.
        sampleSources[0] = mp3Source;

        // Notify the listener
        this.samples = sampleSources;
        // Ready
        setState(2);

        // Unlike EmptyMediaSource, the ready state is reported before onSamplesReady, so the
        // listener sees state 2 while samples is already set.
        if (listener != null) {
            listener.onSamplesReady(samples);
        }
    }

    /**
     * Implements {@link MediaSource#getSample(int)}
     */
    @Override
    public TrackRenderer getSample(int index) {

        if (samples != null &&
                samples.length > 0 &&
                index == 1) {
            return samples[0];
        }

        return null;
    }

    @Override
    public void release() {
        // This runs before the fields below are cleared, so an override can still read context,
        // uri and samples.
        onPrepare();
        this.listener = null;
        this.samples = null;
        this.context = null;
        this.uri = null;
        this.userAgent = null;
    }

    @Override
    public int getSampleCount() {
        // prepare sizes its array from this value.
        return 1;
    }


    /**
     * Called during {@link #release()}, before the references are cleared
     */
    public void onPrepare() {

    }
}
