/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.audio.AudioCapabilities: which audio
 * encodings the device's output takes. ExoPlayer 1.x is not served by Maven Central; the stand-in
 * renderers play nothing, so the capabilities are those of plain PCM stereo output.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {

    private final int maxChannelCount;

    private AudioCapabilities(int maxChannelCount) {
        this.maxChannelCount = maxChannelCount;
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities(2);
    }
}
