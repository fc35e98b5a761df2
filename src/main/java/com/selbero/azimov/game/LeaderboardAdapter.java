/*
 * Adapts a list of GameLeaderboardEntry to leaderboard rows. Each row shows rank, name, points and
 * picture. Its background, type style and text color are chosen from the rank and from whether the
 * row is the logged-in attendee. GameLeaderboardFragment replaces the list through setItems and
 * then notifies the adapter.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;

public class LeaderboardAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount calls size() on it. setItems replaces the reference without
     * copying the list.
     */
    private ArrayList<GameLeaderboardEntry> items;

    public LeaderboardAdapter(ArrayList<GameLeaderboardEntry> items) {
        this.items = items;
    }

    public void setItems(ArrayList<GameLeaderboardEntry> items) {
        this.items = items;
    }

    public ArrayList<GameLeaderboardEntry> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's hashCode, so it is only as distinct as GameLeaderboardEntry's
        // hashCode.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context c = Controller.getContext();

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(c);
            view = inflater.inflate(R.layout.game_leaderboard_row, parent, false);
        }

        GameLeaderboardEntry entry = (GameLeaderboardEntry) getItem(position);
        // Marks the row of the logged-in attendee.
        boolean itsMe = AttendeeApi.getInstance().getAttendeeId() == entry.getAttendeeId();

        // Rank takes priority over the current-user highlight. Rank 2 for the logged-in attendee
        // gets the second-place color, the logged-in attendee at rank 8 gets the me color, and
        // anyone else below rank 3 gets 0.
        int bgResId = entry.getRank() == 1 ? R.color.game_leaderboard_first_bg :
                entry.getRank() == 2 ? R.color.game_leaderboard_second_bg :
                        entry.getRank() == 3 ? R.color.game_leaderboard_third_bg :
                                itsMe ? R.color.game_leaderboard_me_bgColor : 0;

        // 0 means no color, and such rows get the selector drawable instead. Both branches set a
        // background, so a recycled row never keeps the previous row's color.
        if (bgResId > 0) {
            view.setBackgroundColor(ThemeManager.ThemeIntBuilder.of(c).withResId(bgResId).getInt());
        } else {
            view.setBackgroundResource(R.drawable.row_bg_selector);
        }

        // Ranks 1 to 3 are bold italic and others are normal. The me text color applies only
        // beyond rank 3, so the top three rows keep the standard title color on their own
        // backgrounds.
        int typefaceStyle = entry.getRank() < 4 ? Typeface.BOLD_ITALIC : Typeface.NORMAL;
        int textColorResId = itsMe && entry.getRank() > 3 ? R.color.game_leaderboard_me_textColor : R.color.row_title_textColor;

        Integer textColor = ThemeManager.ThemeIntBuilder.of(c).withResId(textColorResId).getInt();

        TextView rankTextView = (TextView) view.findViewById(R.id.game_leaderboard_rank);
        rankTextView.setText("#" + entry.getRank());
        // The style is set on every bind so that a recycled view does not keep the previous row's
        // style.
        rankTextView.setTypeface(Typeface.create(rankTextView.getTypeface(), typefaceStyle), typefaceStyle);

        rankTextView.setTextColor(textColor);

        TextView nameTextView = (TextView) view.findViewById(R.id.game_leaderboard_name);
        nameTextView.setText(entry.getName());
        nameTextView.setTypeface(Typeface.create(nameTextView.getTypeface(), typefaceStyle), typefaceStyle);
        nameTextView.setTextColor(textColor);

        TextView pointsTextView = (TextView) view.findViewById(R.id.game_leaderboard_points);
        // The points count selects the plural form and also fills in the number; for example, 1
        // and 25 can map to different forms under the locale's rules.
        pointsTextView.setText(c.getResources().getQuantityString(R.plurals.game_leaderboard_points, entry.getPoints(), entry.getPoints()));
        pointsTextView.setTypeface(Typeface.create(pointsTextView.getTypeface(), typefaceStyle), typefaceStyle);
        pointsTextView.setTextColor(textColor);

        ImageView pictureView = (ImageView) view.findViewById(R.id.game_leaderboard_picture);

        Attendee2 attendee = new Attendee2(entry.getAttendeeId());

        // The picture URL is used only when the attendee has a serial; otherwise the loader gets
        // null together with the attendee placeholder.
        ImageLoader.load(pictureView, attendee.hasSerial() ? attendee.getPictureUrl() : null)
                .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                .start();

        return view;

    }

}
