/*
 * Fills the game header with the user's profile picture, a themed background, and either their
 * score and rank or a not-logged-in message. Stats are read from GameApi in onCreate and are later
 * replaced by login and stats-change events. refreshContent draws everything for a view, while the
 * stats handler redraws only the stats block. Event handlers are registered in onActivityCreated
 * and unregistered in onDestroyView.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.AttendeeProfile;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.util.Logger;

public class GameHeaderFragment extends androidx.fragment.app.Fragment {

    /**
     * Current score, rank and player count. It is set from GameApi in onCreate and replaced by
     * each login or stats event, so showStats draws the latest value received.
     */
    private ScoreStats gameStats;

    /**
     * After a sync the login state may have changed, so stats are re-read from GameApi and the
     * whole header is rebuilt. The rebuild chooses between the stats block and the not-logged-in
     * text again.
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
        final View view = getView();
        gameStats = GameApi.getInstance().getUserStats();
        refreshContent(view);
    }

    /**
     * Takes the stats carried by the event instead of re-reading GameApi, and redraws only the
     * stats block; the profile picture and background are left as they are.
     */
    @com.squareup.otto.Subscribe
    public void onGameUserGlobalStatsChanged(GroupHolder event) {
        gameStats = event.getStats();
        showStats(getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameStats = GameApi.getInstance().getUserStats();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens after the view exists and is undone in onDestroyView, because the
        // handlers pass getView() straight to the drawing methods and need a view. The exception
        // is logged rather than rethrown, so a registration failure does not crash the lifecycle
        // callback.
        try {
            com.selbero.azimov.model2.logging.Logger.register(this);
        } catch (IllegalArgumentException iae) {
            Logger.error(this, "BusProvider.register", iae);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            com.selbero.azimov.model2.logging.Logger.unregister(this);
        } catch (IllegalArgumentException iae) {
            Logger.error(this, "BusProvider.unregister", iae);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_header, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshContent(view);
    }

    /**
     * The picture and background are set whatever the login state; then exactly one of the two
     * content blocks is made visible and the other is hidden.
     */
    private void refreshContent(View view) {
        loadProfilePicture(view);
        applyHeaderBackground(view);
        if (isLoggedIn()) {
            showStats(view);
        } else {
            showNotLoggedIn(view);
        }
    }

    private void applyHeaderBackground(View view) {

        // The game_header id may be missing from this layout; in that case the root view gets the
        // themed background instead.
        final View headerView = view.findViewById(R.id.game_header);
        ResourceUtils.setBackground(headerView == null ? view : headerView, ThemeManager.ThemeDrawableBuilder.of(getActivity()).withResId(R.color.game_header_bgColor).build());

    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    private void loadProfilePicture(View view) {

        RoundedImageView pictureView = (RoundedImageView) view.findViewById(R.id.game_header_profile_picture);

        AttendeeProfile profile = AttendeeApi.getInstance().getExternalProfile();

        String pictureUrl = null;

        // The full photo URL is preferred, and an empty one falls back to the thumbnail. With no
        // profile the URL stays null and only the placeholder is given.
        if (profile != null) {
            pictureUrl = profile.getPhotoUrl();
            if (TextUtils.isEmpty(pictureUrl)) {
                pictureUrl = profile.getPhotoThumbnailUrl();
            }
        }

        ImageLoader.load(pictureView, pictureUrl)
                .placeholder(R.drawable.profile_placeholder)
                .start();

        pictureView.setBorderColor(getBorderColor());
    }

    private void showStats(View view) {

        view.findViewById(R.id.game_header_stats).setVisibility(View.VISIBLE);
        view.findViewById(R.id.game_header_not_loggedin).setVisibility(View.GONE);

        int textColor = getTextColor();

        TextView myPointsLabel = (TextView) view.findViewById(R.id.game_header_stats_my_points_label);
        myPointsLabel.setText(Strings.actionsGameHeaderScoreHeading());
        myPointsLabel.setTextColor(textColor);

        TextView myPointsValue = (TextView) view.findViewById(R.id.game_header_stats_my_points_value);
        myPointsValue.setTextColor(textColor);

        // A missing score shows as "-".
        Integer score = gameStats.getScore();
        myPointsValue.setText(score == null ? "-" : score.toString());

        // Hiding happens after the text is set, so this setting controls only visibility.
        if (!AppSettings.isPointsVisible()) {
            myPointsLabel.setVisibility(View.GONE);
            myPointsValue.setVisibility(View.GONE);
        }

        TextView myRankLabel = (TextView) view.findViewById(R.id.game_header_stats_my_rank_label);
        myRankLabel.setTextColor(textColor);

        TextView myRankValue = (TextView) view.findViewById(R.id.game_header_stats_my_rank_value);
        myRankValue.setTextColor(textColor);

        Integer rank = gameStats.getRank();
        Integer players = gameStats.getPlayers();

        // Example: rank 4 of 120 players shows "4/120"; a known rank with a null player count
        // shows "4/-".
        myRankValue.setText((rank == null ? "-" : rank.toString()) + "/" + (players == null ? "-" : players.toString()));

        ImageView rankBgView = (ImageView) view.findViewById(R.id.game_header_stats_my_rank_bg);

        // The rank background is optional in the layout. Ranks 1, 2 and 3 each get their own
        // drawable, ranks up to 10 share the top-10 drawable (rank 7 gets it), and rank 11 or a
        // null rank clears the image.
        if (rankBgView != null) {
            rankBgView.setImageDrawable(
                    rank != null && rank == 1 ? ThemeManager.ThemeDrawableBuilder.of(getActivity()).withResId(R.drawable.game_header_stats_my_rank_first_bg).build() :
                            rank != null && rank == 2 ? ThemeManager.ThemeDrawableBuilder.of(getActivity()).withResId(R.drawable.game_header_stats_my_rank_second_bg).build() :
                                    rank != null && rank == 3 ? ThemeManager.ThemeDrawableBuilder.of(getActivity()).withResId(R.drawable.game_header_stats_my_rank_third_bg).build() :
                                            rank != null && rank <= 10 ? ThemeManager.ThemeDrawableBuilder.of(getActivity()).withResId(R.drawable.game_header_stats_my_rank_top10_bg).build() :
                                                    null
            );
        }

        // With ranks hidden, the optional rank background is hidden as well, so it does not remain
        // beside the hidden text.
        if (!AppSettings.isRankVisible()) {
            myRankLabel.setVisibility(View.GONE);
            myRankValue.setVisibility(View.GONE);

            if (rankBgView != null) {
                rankBgView.setVisibility(View.GONE);
            }
        }

    }

    private void showNotLoggedIn(View view) {

        TextView textView = (TextView) view.findViewById(R.id.game_header_not_loggedin);
        textView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.game_header_stats).setVisibility(View.GONE);
        textView.setTextColor(getTextColor());
        // Text alignment comes from a themed integer resource, so it can differ between themes.
        textView.setGravity(ThemeManager.getIntForResource(R.integer.game_header_textGravity));

    }

    /**
     * Colors are resolved against the current activity on each call, not cached.
     */
    private int getTextColor() {
        return ThemeManager.ThemeIntBuilder.of(getActivity()).withResId(R.color.game_header_textColor).getInt();
    }

    private int getBorderColor() {
        return ThemeManager.ThemeIntBuilder.of(getActivity()).withResId(R.color.game_header_roundedBorderColor).getInt();
    }

}
