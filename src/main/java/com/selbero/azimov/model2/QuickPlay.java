package com.selbero.azimov.model2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.pritelor.player.service.GenericAudioService;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.schedule2.UrlEvent;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.AppUtil.LinkOpener;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.VideoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reusable component for playing media
 *
 */
public abstract class QuickPlay extends DataObject {

    /**
     * URLs ending in one of these suffixes are never opened by playMediaFile, only logged. The
     * check is a case-sensitive suffix match.
     */
    private static String[] mediaExtensions = new String[]{
            ".mp3", ".m4a"
    };

    public QuickPlay(long serial, String tableName) {
        super(serial);
    }

    /**
     * Get the description "show more" link
     *
     * @return
     */
    public String getDescriptionShowMore() {
        // The key depends on the details display type, so each display type reads its own "show
        // more" extension.
        return getDataExtensionByKey(DetailsDisplayQueries.getDataExtensionKey(getDetailsDisplayType(), "description_show_more"));
    }

    /**
     * Get the video section
     *
     * @return
     */
    public String getVideoSection(Context context) {
        return getDataExtensionByKey("videos");
    }

    /**
     * Get the music section
     *
     * @return
     */
    public String getMusicSection(Context context) {
        return getDataExtensionByKey("music");
    }

    /**
     * Check if has video or music
     *
     * @param context
     * @return
     */
    public boolean hasMedia(Context context) {
        // True when at least one of the "videos" or "music" extensions holds a value.
        return hasMedia(getVideoSection(context), getMusicSection(context));
    }

    /**
     * Check if either section is set
     *
     * @param videoSection
     * @param musicSection
     * @return
     */
    public static boolean hasMedia(String videoSection, String musicSection) {
        // TextUtils.isEmpty treats null and "" alike, so a missing extension counts as unset.
        return !TextUtils.isEmpty(videoSection) || !TextUtils.isEmpty(musicSection);
    }

    /**
     * Starts the "Open in..." music player
     *
     * @param context
     *         the context
     * @param url
     *         the url with the song
     */
    public static void openInMusicApp(Context context, String url) {
        // Targets one fixed package. When that package is not installed, or cannot handle
        // ACTION_VIEW for the URL, its store page opens instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.music");
        if (intent != null) {
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            try {
                context.startActivity(intent);

            } catch (ActivityNotFoundException ex) {
                AppUtil.openMarketPage(context, "com.google.android.music");
            }

        } else {
            AppUtil.openMarketPage(context, "com.google.android.music");
        }
    }

    /**
     * Show media options
     *
     * @param activity
     * @deprecated
     */
    @Deprecated
    public void showQuickPlayChoices(final FragmentActivity activity) {
        // get all the urls
        final List<MediaItem> mediaList = new ArrayList<MediaItem>();
        // Videos are collected before music, so videos come first in the dialog. The "which" index
        // in the click handler maps straight into mediaList.
        for (String type : new String[]{"videos", "music"}) {
            DbHelper db = Database.getOpenDatabase();
            Cursor c = db.runQuery(buildDataExtensionQuery(type));
            while (c.moveToNext()) {
                // Column positions come from the select list of buildDataExtensionQuery. Column 4
                // is preferred over 1 for the URL, 2 is the title and 8 the serial.
                String detail = c.getString(4);
                if (TextUtils.isEmpty(detail)) {
                    detail = c.getString(1);
                }
                String title = c.getString(2);
                // Only an empty title gets the per-type default label.
                if (TextUtils.isEmpty(title)) {
                    if (type.equals("videos")) {
                        title = activity.getString(R.string.Play_Video);

                    } else if (type.equals("music")) {
                        title = activity.getString(R.string.Listen);
                    }
                }
                long serial = c.getLong(8);
                mediaList.add(new MediaItem(detail, title, type, serial));
            }

            c.close();
        }

        // A single item plays at once, without a dialog. With no items the dialog still opens,
        // holding only the cancel button.
        if (mediaList.size() == 1) {
            playItem(activity, mediaList.get(0));

        } else {
            // show the dialog and let the user choose
            new AlertDialog.Builder(activity)
                    .setAdapter(new MediaItem.ItemAdapter(activity, mediaList), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MediaItem item = mediaList.get(which);
                            playItem(activity, item);
                        }
                    })
                    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Play the selected item
     *
     * @param activity
     *         the activity
     * @param item
     *         the item to play
     */
    private void playItem(FragmentActivity activity, MediaItem item) {
        String type = item.getType();
        String url = item.getUrl();
        // Type strings must match those used when the list was built. Any other type does nothing.
        if (type.equals("videos")) {
            playVideoUrl(activity, url);

            // log the video
            trackEvent(new AnalyticsEvent2("", "Quickplay Video", url));

            // notify the game engine
            GameApi.getInstance().track(GameEventType.DETAIL_VIDEO, this, url);

        } else if (type.equals("music")) {
            // play the audio file
            playMediaFile(activity, url, getName(), null);

            // log music
            trackEvent(new AnalyticsEvent2("", "Quickplay Audio", url));

            // notify the game engine
            GameApi.getInstance().track(GameEventType.DETAIL_AUDIO, this, url);
        }
    }

    /**
     * Plays a url
     *
     * @param context
     * @param url
     */
    public static void playUrl(FragmentActivity context, String url) {
        // Only a lower-case ".mp3" suffix goes to the audio chooser. Everything else, ".m4a"
        // included, goes through LinkOpener.
        if (url.endsWith(".mp3")) {
            AppUtil.openAudio(context, url, "Play music in:");

        } else {
            // open the url using the AppUtil
            LinkOpener.createForActivity(context, url)
                    .open();
        }
    }

    /**
     * Continue playing the media file
     *
     * @param context
     * @param url
     */
    @Deprecated
    public static void playMediaFile(final FragmentActivity context, final String url, final String name, final View.OnClickListener onOk) {
        // A URL with a listed extension is posted as a UrlEvent and played by the app's audio service.
        boolean openInApp = true;
        for (String ext : mediaExtensions) {
            if (url.endsWith(ext)) {
                // log the warning
                Logger.post(new UrlEvent(url));
                openInApp = false;
            }
        }

        if (openInApp) {
            LinkOpener.createForActivity(context, url)
                    .open();
        } else {
            context.startService(new Intent("AudioService.action.LOAD_AUDIO", Uri.parse(url), context, GenericAudioService.class)
                    .putExtra("AudioService.extra.TITLE", name));
        }
    }

    /**
     * Play the video in a custom view
     *
     * @param activity
     * @param url
     */
    public static void playVideoUrl(final Activity activity, String url) {
        // When offline, nothing is opened and nothing is shown. When the boost setting is on and
        // the music stream is muted, the stream is raised to 15% of its maximum, truncated: a
        // maximum of 15 gives 2. Flags 0 means no volume UI appears.
        if (NetworkUtils.isOnline()) {
            // get the audio service
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            // check if we need to set the volume
            if (AppSettings.shouldBoostVideoVolume()) {
                // check if we need to increase the volume on video player
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    // set the volume to 15%
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((double) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * .15), 0);
                }
            }

            // launch the video player
            // check if youtube video and play in the youtube app
            if (url.contains("youtu") && !url.contains("channel") && !url.contains("user")) {
                // "youtu" matches both youtube.com and youtu.be links, while channel and user
                // pages fall through to the generic branch. If the YouTube app cannot open the
                // video, it opens in-app instead.
                if (!VideoUtils.openYoutubeVideo(activity, url)) {
                    LinkOpener.createForActivity((FragmentActivity) activity, url)
                            .withHiddenNavigation()
                            .open();
                }

            } else if (url.contains("vimeo")) {
                // play vimeo videos in iframe
                Pattern videoIdPattern = Pattern.compile("https?:\\/\\/vimeo\\.com\\/(\\d+)(\\/)*");
                Matcher videoIdMatcher = videoIdPattern.matcher(url);
                if (videoIdMatcher.find()) {
                    String videoId = videoIdMatcher.group(1);

                    // The screen size in pixels bounds the embedded player.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay()
                            .getMetrics(displaymetrics);

                    StringBuilder sb = new StringBuilder();
                    // For example, id 12345 on a 1080x1920 screen gives the player URL for 12345
                    // ending in maxheight=1920&maxwidth=1080.
                    sb.append("http://player.vimeo.com/video/")
                            .append(videoId)
                            .append("?player_id=player_app&autoplay=1&portrait=0&")
                            .append("maxheight=")
                            .append(displaymetrics.heightPixels)
                            .append("&")
                            .append("maxwidth=")
                            .append(displaymetrics.widthPixels);

                    LinkOpener.createForActivity((FragmentActivity) activity, sb.toString())
                            .withHiddenNavigation()
                            .setHideMenu(true)
                            .open();
                }

            } else {
                LinkOpener.createForActivity((FragmentActivity) activity, url)
                        .withHiddenNavigation()
                        .setHideMenu(true)
                        .open();
            }
        }
    }

    /**
     * Open the event
     *
     * @param eventRef
     */
    public static void openDetail(long eventRef) {
        // load the event
        Event2 event = new Event2(eventRef);
        ReplaceInfoUtil.reloadData(event);
    }

    /**
     * A speaker id of zero or below returns true without a query. A missing
     * "get_speakers_count_query" setting gives false.
     */
    protected static boolean hasSpeakersForEvent(long eventRef, long eventSpeakerId) {
        if (eventSpeakerId > 0) {
            String query = Settings.getString("get_speakers_count_query");
            return query != null && Event2.hasSpeakers(query, eventRef);

        } else {
            return true;
        }
    }
}
