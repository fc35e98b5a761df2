/*
 * Plays a looping video from a Uri on this SurfaceView, scaled to fill the view and cropped where
 * the aspect ratios differ. Setting videoSrc swaps the SurfaceHolder callback and releases the
 * current MediaPlayer. The callback then builds a new player once a surface exists. Each player
 * shows the placeholder background while it prepares asynchronously, clears it and starts when
 * ready, and is released when the surface is destroyed or releasePlayer is called.
 */
package com.pritelor.ui

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.io.IOException

/**
 * Renders a video from [video source][videoSrc] into a [scaled][MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING]
 * surface, allowing video to fill viewports of any dimensions.
 *
 * Playback loops once [the source is set][videoSrc].
 */
internal class CenterCropVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SurfaceView(context, attrs, defStyleAttr) {
    private var mediaPlayer: MediaPlayer? = null

    private var surfaceCallback: SurfaceCallback? = null

    var videoPlaceholderBackground: Drawable? = null

    var videoSrc: Uri? = null
        set(value) {
            // Assigning the same Uri again changes nothing, so a running player is not rebuilt;
            // assigning null releases the player and leaves no callback registered.
            if (value != field) {
                field = value
                setupSurface()
            }
        }

    private class SurfaceCallback(private val uri: Uri, private val player: CenterCropVideoPlayer) : SurfaceHolder.Callback {

        override fun surfaceCreated(holder: SurfaceHolder) {
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(player.context, uri)

                // The placeholder is set only after the data source is accepted, so a source that
                // fails in setDataSource leaves the background unchanged.
                player.background = player.videoPlaceholderBackground

                mediaPlayer.setDisplay(holder)
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                // Runs when asynchronous preparation ends: removing the placeholder here keeps it
                // visible until the first frame can be drawn.
                mediaPlayer.setOnPreparedListener { mp ->
                    player.background = null
                    mp.start()
                }
                mediaPlayer.isLooping = true
                // Returns at once; playback begins only in the prepared listener above.
                mediaPlayer.prepareAsync()

                player.mediaPlayer = mediaPlayer
            } catch (e: IllegalStateException) {
                // On either failure the half-built player is released and no reference is kept, so
                // later releasePlayer calls do nothing.
                mediaPlayer.release()
                player.mediaPlayer = null
            } catch (e: IOException) {
                mediaPlayer.release()
                player.mediaPlayer = null
            }

        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            player.releasePlayer()
        }
    }

    private fun setupSurface() {
        holder.setFormat(PixelFormat.TRANSPARENT)
        // Only the latest source keeps a callback; the player built for an earlier source is released.
        surfaceCallback?.let { holder.removeCallback(it) }
        releasePlayer()
        surfaceCallback = videoSrc?.let { SurfaceCallback(it, this) }
        surfaceCallback?.let {
            holder.addCallback(it)
            // An existing surface raises no further created event, so the player is built now.
            if (holder.surface.isValid) it.surfaceCreated(holder)
        }
    }

    /**
     * Stops and releases the current player and clears the field, so a second call, or one with no
     * player, has no effect.
     */
    fun releasePlayer() {
        mediaPlayer?.run {
            stop()
            release()
            mediaPlayer = null
        }
    }

}
