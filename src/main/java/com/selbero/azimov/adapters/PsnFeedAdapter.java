/*
 * Shows one feed message followed by its comments in a RecyclerView: adapter position 0 is the
 * message itself, and each later position n shows comment n - 1. getItemViewType gives type 0 to
 * the first row and 1 to the rest, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the position to the holder's bindAt. Every holder reads the shared
 * Message2 field, so the message stored by the constructor or setData is what each binding and tap
 * sees. Taps on headers and pictures go through ReplaceInfoUtil to author details or an image
 * viewer, and taps on the liked-users strip open one profile or a picker dialog.
 */
package com.selbero.azimov.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.events.DialogAttachEvent;
import com.selbero.azimov.interfaces.EllipseView;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.model2.ScheduleEntry;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.HashTagUtils;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.LikeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for binding view holders for PSN feed messages. 
 */
public class PsnFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // the message data
    private Message2 data;
    
    // private reference to the host activity
    private Activity activity;

    /**
     * Opens liker details from the liked-users strip. With exactly one like it goes straight to
     * that user, with several it posts a LikedListDialog carrying the likes, and with none it does
     * nothing.
     */
    private View.OnClickListener likesClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The likes are copied into an ArrayList because Bundle.putParcelableArrayList
                    // takes that type, and the dialog receives the list as it stands at tap time.
                    ArrayList<Message2.LikeEntry> likes = new ArrayList<>(data.getLikes());
                    if (likes.size() == 1) {
                        long id = likes.get(0).userId;
                        ReplaceInfoUtil.reloadData(new Attendee2(id));

                    } else if (likes.size() > 1) {
                        androidx.fragment.app.DialogFragment dialog = new LikedListDialog();
                        Bundle args = new Bundle();
                        args.putParcelableArrayList(LikedListDialog.ARG_LIKES, likes);
                        dialog.setArguments(args);
                        // The dialog is not shown here; it is posted as a DialogAttachEvent tagged
                        // "like_picker", and whatever handles that event attaches it.
                        Logger.post(new DialogAttachEvent(dialog, "like_picker"));
                    }
                }
            };

    /**
     * Base holder class for feed holders. 
     */
    protected abstract class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * Bind the holder for the given content position
         */
        public abstract void bindAt(int position);
    }

    /**
     * Holder class for attendee comments
     */
    private class AttendeeHolder extends BaseHolder {

        // the views holding the attendee name, message, thumbnail, time and header
        private final TextView nameView;
        private final TextView messageView;
        private final ImageView thumbView;
        private final TextView timeView;
        private final View headerView;

        public AttendeeHolder(final View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            thumbView = (ImageView) itemView.findViewById(R.id.riv_thumb);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            headerView = itemView.findViewById(R.id.rl_attendee_header);
        }

        @Override
        public void bindAt(int position) {
            // Position 0 belongs to the main message, so comment indexes are one lower than
            // adapter positions; for example, adapter position 3 shows comment 2.
            final ScheduleEntry entry = data.getComment(position - 1);
            // A missing comment clears the header's listener so a recycled row cannot open a stale
            // author, and the fields below are emptied the same way.
            headerView.setOnClickListener(entry == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplaceInfoUtil.reloadData(new Attendee2(entry.getAuthorId()));
                }
            });
            // The relative time has second granularity and is measured against the clock at bind
            // time, so the label changes only when the row is bound again.
            final CharSequence timeText = entry == null ? "" : DateUtils.getRelativeTimeSpanString(
                    entry.getDate().getTime(),
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS);
            timeView.setText(timeText);
            nameView.setText(entry == null ? "" : entry.getAuthorName());
            messageView.setText(entry == null ? "" : entry.getDescription());
            // When there is no entry, the loader gets a null key and falls back to the attendee
            // placeholder.
            ImageUtils.ImageLoader.load(thumbView, entry != null ? entry.getAuthorKey() : null)
                    .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                    .start();
        }
    }

    /**
     * Holder class for main messages
     */
    private class MainHolder extends BaseHolder {

        // reference to the various views in the holder
        private final TextView messageView;
        private final TextView nameView;
        private final EllipseFlowLayout likedUsersLayout;
        private final ImageView thumbView;
        private final ImageView pictureView;
        private final TextView timeView;
        private final LikeView likeView;
        private final View headerView;

        public MainHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            likedUsersLayout = (EllipseFlowLayout) itemView.findViewById(R.id.efl_liked_users);
            thumbView = (ImageView) itemView.findViewById(R.id.riv_thumb);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_picture);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            likeView = (LikeView) itemView.findViewById(R.id.lv_icon);
            headerView = itemView.findViewById(R.id.rl_attendee_header);
        }

        /**
         * Every part of the main message, including fresh listeners, is rebound on each call
         * because the holder may be reused.
         */
        @Override
        public void bindAt(int position) {
            bindMessage();
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplaceInfoUtil.reloadData(new Attendee2(data.getAuthorId()));
                }
            });
            nameView.setText(data.getUserName());
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The large image is preferred, and the small one is used only when no large
                    // image exists. Nothing is navigated to when neither yields a non-empty URL.
                    Nav nav = new Nav("/view_image");
                    String url = "";
                    if (data.getLargeImage() != null)
                        url = data.getLargeImage().getUrl();
                    else if (data.getSmallImage() != null)
                        url = data.getSmallImage().getUrl();

                    if (!TextUtils.isEmpty(url)) {
                        nav.setTargetUrl(url);
                        ReplaceInfoUtil.post(nav);
                    }
                }
            });
            // HashTagUtils decides how the picture itself is displayed for this message.
            HashTagUtils.bindPicture(data, pictureView);
            ImageUtils.ImageLoader.load(thumbView, data.getUserThumbUrl())
                    .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                    .start();
            final CharSequence timeText = DateUtils.getRelativeTimeSpanString(
                    data.getDate().getTime(),
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS);
            timeView.setText(timeText);
            bindLikes();
            bindLikedUsers();
        }

        /**
         * Bind the post message
         */
        private void bindMessage() {
            SpannableString text = HashTagUtils.formatMessage(data);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(text);
        }

        /**
         * Bind the like button for the message
         */
        private void bindLikes() {
            // Liked names wrap over at most two lines. The layout hands the count that does not
            // fit to the ellipse view, which shows it followed by "+"; for example, 4 hidden names
            // give "4+".
            likedUsersLayout.setMaxLines(2);
            likedUsersLayout.setEllipseView(new EllipseView() {
                TextView textView = new AzimovTextView(
                        activity);

                @Override
                public void setEllipseSize(int eSize) {
                    textView.setText(eSize + "+");
                }

                @Override
                public View getView() {
                    textView.setTextColor(ThemeManager.getColor(activity, R.color.psn_like_text_color));
                    return textView;
                }
            });
            likedUsersLayout.setOnClickListener(likesClickListener);
            // LikeView gets the message, and tapping it rebuilds the names strip from the
            // message's current likes.
            likeView.setMessage(data);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindLikedUsers();
                }
            });
        }

        /**
         * Bind the liked user views
         */
        private void bindLikedUsers() {
            // Clearing first stops repeated calls from bindAt and from like taps from stacking
            // duplicate name views.
            likedUsersLayout.removeAllViews();
            List<Message2.LikeEntry> likes = data.getLikes();

            // list the users who liked the message, or a placeholder when there are none
            if (likes.size() > 0) {
                for (int i = 0; i < likes.size(); i++) {
                    String name = likes.get(i).name;
                    if (i > 0) {
                        name += ",";
                    }
                    // Each liker gets its own text view, created with the application context but
                    // colored from the activity's theme.
                    TextView textView = new AzimovTextView(
                            Controller.getAppContext());
                    textView.setTextColor(ThemeManager.getColor(activity, R.color.psn_like_text_color));
                    textView.setText(name);

                    likedUsersLayout.addView(textView);
                }
            } else {
                // With no likes, a single placeholder text is shown instead, so the strip is never
                // left empty.
                TextView textView = new AzimovTextView(
                        Controller.getAppContext());
                textView.setTextColor(ThemeManager.getColor(activity, R.color.psn_like_text_color));
                textView.setText(R.string.psn_no_likes);
                likedUsersLayout.addView(textView);
            }
        }
    }

    /**
     * Create the holder for the instance
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 is treated as a comment row.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.view_psn_main, parent, false);
            return new MainHolder(view);
        } else {
            view = inflater.inflate(R.layout.social_message_comment, parent, false);
            return new AttendeeHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both holder types extend BaseHolder, so this cast holds for every holder this adapter
        // creates.
        final BaseHolder baseHolder = (BaseHolder) holder;
        baseHolder.bindAt(position);
    }

    @Override
    public int getItemCount() {
        // The extra one counts the main message row, so even with zero comments the list shows one
        // row.
        return data.getCommentCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Provide data and activity references to the constructor
     */
    public PsnFeedAdapter(Message2 data, Activity activity) {
        this.data = data;
        this.activity = activity;
    }

    /**
     * Setter for the data 
     */
    public void setData(Message2 data) {
        // Later bindings and like taps read this field, since every holder works from it.
        this.data = data;
    }

    /**
     * A dialog fragment that shows attendees who liked the message.
     */
    public static class LikedListDialog extends androidx.fragment.app.DialogFragment {

        /**
         * This is the Bundle key under which likesClickListener stores the liker list.
         */
        public static final String ARG_LIKES = "arg_likes";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // get the likes data
            List<Message2.LikeEntry> likes = getArguments().getParcelableArrayList(ARG_LIKES);

            // get the names and entry list
            String[] entries = new String[likes == null ? 0 : likes.size()];
            // Names are copied in list order, so the tapped item index `which` points at the same
            // entry in likes.
            if (likes != null) {
                for (int i = 0; i < likes.size(); i++) {
                    entries[i] = likes.get(i).name;
                }
            }

            // create the dialog
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle(com.selbero.azimov.R.string.dialog_title_psn_message_liked_list)
                    .setItems(entries, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (likes != null) {
                                long id = likes.get(which).userId;
                                ReplaceInfoUtil.reloadData(new Attendee2(id));
                            }
                        }
                    });

            return builder.create();
        }
    }
}
