/*
 * Displays a playback strip with title, subtitle, play/pause and close buttons, a seek bar and
 * time labels, and drives a MediaPlayerControl supplied by the caller. Clicks and seek-bar drags
 * go to the control, while ProgressHandler polls it about once a second to refresh the bar and
 * times while media plays. The dragging flag, shared by the seek-bar listener and updateProgress,
 * keeps polling from moving the thumb during a drag. Polling starts only after
 * setAudioPrepared(true) and a later updateState call; attachTo replaces a parent's children with
 * a new instance.
 */
package com.pritelor.player.c;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Simple media control view
 */

public class MediaControlView extends RelativeLayout {

    /**
     * Every use of the control in this view first checks it for null, so before
     * setMediaPlayerControl the buttons do nothing and updateProgress returns 0.
     */
    public interface MediaPlayerControl {

        void seekTo(long position);

        boolean isPlaying();

        int getBufferPercentage();

        long getPosition();

        long getDuration();

        boolean isPlayWhenReady();

        void setPlayWhenReady(boolean playWhenReady);

        void onClose();
    }

    private TextView titleView;
    private TextView subtitleView;
    private ImageView playPauseButton;
    private ImageView closeButton;
    private View progressLayout;
    private TextView currentTimeView;
    private TextView endTimeView;
    private SeekBar progressBar;
    private View bufferingView;

    /**
     * Shared buffer and Formatter reused by every formatTime call instead of allocating new ones
     * each tick.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    private MediaPlayerControl control;
    private ProgressHandler progressHandler;
    /**
     * True while the user drags the seek bar; updateProgress returns early so the bar is not moved
     * under the finger.
     */
    private boolean dragging = false;
    /**
     * Gates progress polling in updateState and mirrors the visibility of the progress row.
     */
    private boolean audioPrepared = false;

    public MediaControlView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Initializes the view
     */
    private void initViews() {

        ResourceUtils.setBackground(this, ThemeManager.ThemeDrawableBuilder.of(getContext())
                .withResId(R.color.media_control_view_bgColor)
                .build());

        LayoutInflater inflater = LayoutInflater.from(getContext());

        int padding = AppUtil.dimensToPx(8);
        setPadding(padding, padding, padding, padding);

        // With attachToRoot true the layout's children are added to this RelativeLayout and the
        // returned root is this view, so the lookups below search it.
        View rootView = inflater.inflate(R.layout.azimov_media_control, this, true);
        this.closeButton = (ImageView) rootView.findViewById(R.id.close);
        this.playPauseButton = (ImageView) rootView.findViewById(R.id.play_pause);
        this.titleView = (TextView) rootView.findViewById(R.id.title);
        this.subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
        this.progressLayout = rootView.findViewById(R.id.progress_layout);
        this.currentTimeView = (TextView) rootView.findViewById(R.id.time_current);
        this.endTimeView = (TextView) rootView.findViewById(R.id.time_end);
        this.progressBar = (SeekBar) rootView.findViewById(R.id.progress);
        this.bufferingView = rootView.findViewById(R.id.buffering);

        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (control != null) {
                    control.onClose();
                }
            }
        });

        this.playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (control != null) {
                    // Toggles the requested play state rather than whether audio is actually
                    // playing, so a tap while buffering still flips the request.
                    control.setPlayWhenReady(!control.isPlayWhenReady());
                }
            }
        });

        // The bar runs 0 to 1000; updateProgress and onProgressChanged convert between this scale
        // and milliseconds.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(seekBarListener);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // The handler holds the view only weakly, so pending delayed messages do not keep the view
        // reachable.
        progressHandler = new ProgressHandler(new WeakReference<>(this));
    }

    /**
     * Sets the control to use
     * @param control    the control
     */
    public void setMediaPlayerControl(MediaPlayerControl control) {
        this.control = control;
    }

    /**
     * Sets the title
     * @param title      the title
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Sets the subtitle
     * @param subtitle   the subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitleView.setText(subtitle);
        // A null or empty subtitle collapses the row instead of leaving a blank line.
        this.subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /**
     * Updates the state
     */
    public void updateState() {
        updatePlayPauseIcon();
        // Until setAudioPrepared(true) the progress row is hidden, so no polling is started.
        if (audioPrepared) {
            // startUpdates posts an immediate message; the handler reschedules itself only while
            // playing, so calling this again after a resume restarts the loop.
            progressHandler.startUpdates();
        }
    }

    /**
     * Update the play pause icon
     */
    public void updatePlayPauseIcon() {
        playPauseButton.setImageResource(control != null && control.isPlayWhenReady() ?
                R.drawable.ic_media_control_pause :
                R.drawable.ic_media_control_play);
    }

    /**
     * Check if the media is playing
     * @return     true if playing
     */
    public boolean isPlaying() {
        return control != null && control.isPlaying();
    }

    /**
     * Gets the update progress
     * @return        the current position, 0 if none
     */
    public long updateProgress() {

        // Returning 0 here makes the handler's next delay a full 1000 ms.
        if (control == null || dragging) {
            return 0;
        }

        long position = control.getPosition();
        long duration = control.getDuration();

        if (progressBar != null) {
            // A duration of zero or below leaves the primary progress unchanged, so the division
            // below never divides by zero.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = control.getBufferPercentage();
            // The 0 to 100 buffer percentage is scaled to the 0 to 1000 bar, so 45 becomes 450.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (endTimeView != null) {
            endTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }

        return position;
    }

    /**
     * Sets the audio prepared
     * @param audioPrepared      if prepared
     */
    public void setAudioPrepared(boolean audioPrepared) {
        this.audioPrepared = audioPrepared;
        // Showing or hiding the row keeps the seek bar and time labels visible only for prepared
        // audio.
        this.progressLayout.setVisibility(this.audioPrepared ? VISIBLE : GONE);
    }

    /**
     * Set the buffering state
     * @param buffering    if buffering
     */
    public void setBuffering(boolean buffering) {
        this.bufferingView.setVisibility(buffering ? VISIBLE : GONE);
    }

    /**
     * Formats the time
     * @param time       the time in milliseconds
     * @return           the formatted time as a String
     */
    private String formatTime(long time) {
        // Example: 3725000 ms is 3725 s, giving hours 1, minutes 2, seconds 5 and "1:02:05"; 65000
        // ms has no hours and gives "01:05".
        long totalSeconds =  time / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours   =  totalSeconds / 3600;

        // The Formatter appends to formatBuilder, so it is emptied first; toString copies the text
        // before the next call reuses the buffer.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {
            // Polling pauses for the drag; onStopTrackingTouch resumes it.
            dragging = true;
            progressHandler.stopUpdates();
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long newPosition = 0;
            if (control != null) {
                long duration = control.getDuration();
                // With a duration of -1 no seek happens, and the label shows "00:00" because
                // newPosition stays 0.
                if (duration != -1) {
                    // Maps the bar back to milliseconds: progress 250 of a 120000 ms track gives
                    // 30000 ms.
                    newPosition = (duration * progress) / 1000L;
                    control.seekTo((int) newPosition);
                }
            }
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(newPosition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            // Refreshes right away with dragging cleared, so the bar shows the position after the
            // seek before the polling loop restarts.
            updateProgress();
            progressHandler.startUpdates();
        }
    };

    /**
     * Handler to update the progress
     */
    private static class ProgressHandler extends Handler {

        private static final int MSG_UPDATE_PROGRESS = 1;
        /**
         * Polling interval in ms, also used to align each tick with the next whole second of
         * playback.
         */
        private static final int UPDATE_PROGRESS_DELAY = 1000;

        private final WeakReference<MediaControlView> viewRef;

        public ProgressHandler(WeakReference<MediaControlView> viewRef) {
            this.viewRef = viewRef;
        }

        public void startUpdates() {
            sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }

        public void stopUpdates() {
            removeMessages(MSG_UPDATE_PROGRESS);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS: {

                    MediaControlView view = viewRef.get();
                    // The view is no longer reachable, so the loop ends without rescheduling.
                    if (view == null) {
                        return;
                    }

                    long pos = view.updateProgress();
                    // Rescheduling only while playing ends the loop on pause; updateState or a
                    // finished drag starts it again.
                    if (view.isPlaying()) {
                        Message message = obtainMessage(MSG_UPDATE_PROGRESS);
                        // Aligns ticks to whole seconds of media time: at position 2350 ms the
                        // delay is 1000 - 350 = 650 ms, so the next update lands near 3000 ms.
                        long delay = UPDATE_PROGRESS_DELAY - (pos % UPDATE_PROGRESS_DELAY);
                        sendMessageDelayed(message, delay);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Attach the control view to a view group
     * @param parent     the parent
     * @param title      the title
     * @param subtitle   the subtitle
     * @param context    the context
     *
     * @return the attached view
     */
    public static MediaControlView attachTo(ViewGroup parent, String title, String subtitle, Context context) {

        MediaControlView controlView = new MediaControlView(context);
        // Existing children, including any earlier control view, are removed so the parent holds
        // only the new one.
        parent.removeAllViews();

        // Full width, with height sized to the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        controlView.setTitle(title);
        controlView.setSubtitle(subtitle);
        controlView.setLayoutParams(params);

        parent.addView(controlView);
        return controlView;
    }
}
