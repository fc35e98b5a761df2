/*
 * Lists live-stream messages from a cursor and, when a parent message is set, acts as that
 * message's reply list. In reply mode the list gains one extra first row that stacks the parent
 * message above a reply count, and every cursor row moves down one position; getView and getCount
 * apply this offset together. Rows are filled by the static bindMessage, which sets the name,
 * time, profile picture and text, plus a reply button with a queried reply count outside reply
 * mode. setMessage switches the mode.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.api.LiveMessage;
import com.selbero.azimov.format.RelativeTimeFormatter;
import com.selbero.azimov.fragments.SessionLiveStreamFragment;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.data.favorites.LiveStreamMessages;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * {@link CursorAdapter} for live stream message replies.
 */
public class ReplyCursorAdapter extends CursorAdapter {

    // interface for managing reply lists for a live session
    private SessionLiveStreamFragment.OnItemActionListener replyListener;

    // hosting fragment and application context
    private final Context appContext;
    /**
     * Both fields are per instance, so each adapter keeps its own host and listener.
     */
    private androidx.fragment.app.Fragment host;

    // identity of message being replied to
    private LiveMessage liveMessage;
    // session identifier
    private String sessionSerial;

    public ReplyCursorAdapter(Context context, final androidx.fragment.app.Fragment hostFragment, String sessionSerial,
                              final SessionLiveStreamFragment.OnItemActionListener replyListener) {
        super(context, null);
        host = hostFragment;
        this.sessionSerial = sessionSerial;
        this.replyListener = replyListener;
        liveMessage = null;

        // The host fragment must already be attached to an activity here, since getActivity() is
        // dereferenced. The application context is kept for the header inflation in getView.
        appContext = host.getActivity().getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the combined header view is never recycled
        if (convertView != null && convertView.getTag() != null &&
                convertView.getTag().equals(Boolean.TRUE)) {
            // The header is a plain LinearLayout rather than a cursor row. Dropping it makes
            // CursorAdapter build a fresh row through newView instead of rebinding the header.
            convertView = null;
        }

        if (liveMessage != null) {
            if (position == 0) {
                // The header is rebuilt on every request. It is bound as a reply view with no
                // listener, so no reply button appears and the null listener is never reached.
                View liveMessageView = LayoutInflater.from(appContext).inflate(
                        R.layout.session_live_message, parent, false);
                liveMessageView =
                        bindMessage(liveMessage, liveMessageView, appContext, sessionSerial,
                                true, null, -1);

                View replyNumView = LayoutInflater.from(appContext).inflate(
                        R.layout.view_reply_num, parent, false);
                final TextView txtReplyNum = (TextView) replyNumView
                        .findViewById(R.id.txt_num_replies);

                // The count is the number of reply rows in the cursor; for example, 3 rows select
                // the "replies" plural for 3.
                final int num = getCursor().getCount();
                final String replies = appContext.getResources().getQuantityString(
                        R.plurals.replies, num, num);
                txtReplyNum.setText(replies);

                LinearLayout layout = new LinearLayout(appContext);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(liveMessageView);
                layout.addView(replyNumView);
                // The value is autoboxed to Boolean.TRUE, the mark getView checks before reusing a
                // view.
                layout.setTag(true);

                return layout;
            } else {
                // In reply mode cursor row 0 sits at list position 1, so list position 4 shows
                // cursor row 3.
                return super.getView(position - 1, convertView, parent);
            }
        }

        return super.getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        if (liveMessage != null) {
            // The one extra row is the parent-message header.
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.session_live_message, parent,
                false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to this row, so the message is read from the
        // current position.
        LiveMessage message = new LiveMessage(cursor);
        // Outside reply mode, this row's cursor position is what onItemTapped receives when the
        // reply button is tapped.
        bindMessage(message, view, context, sessionSerial, (liveMessage != null), replyListener,
                cursor.getPosition());
    }

    public static View bindMessage(final LiveMessage message, View view, Context context,
            String sessionSerial, boolean isReplyView,
            final SessionLiveStreamFragment.OnItemActionListener replyListener,
            final int position) {
        // Without a context nothing is bound, and the view is returned as it was given.
        if (context == null) {
            return view;
        }

        final Attendee2 sender = new Attendee2(message.getSenderId());
        // The row is tagged with the sender's serial as a Long.
        view.setTag(Long.valueOf(sender.getSerial()));
        // name
        final TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        txtName.setTextColor(ThemeManager.getColor(context,
                R.color.session_live_primary));
        // Admins and moderators are shown under fixed role names rather than the sender's own
        // name.
        txtName.setText(resolveName(message, sender, context));

        TextView txtReply = (TextView) view.findViewById(R.id.txt_reply);
        txtReply.setTextColor(ThemeManager.getColor(context,
                R.color.session_live_primary));

        // time since message
        TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
        // Unpublished messages show a pending label instead of a time. For a published message
        // whose timestamp does not parse, the time text is left unchanged.
        if (message.isPublished()) {
            Date date = DateUtil.parseDatetime(message.getTimestamp());
            if (date != null) {
                final String localeString = AppSettings.getLocale();
                // The locale comes from AppSettings when one is set and from the device default
                // otherwise, and it shapes the date format handed to the formatter.
                final Locale locale =
                        localeString == null ? Locale.getDefault() : new Locale(localeString);
                SimpleDateFormat format =
                        new SimpleDateFormat(AppSettings.getDateFormat(), locale);
                RelativeTimeFormatter formatter =
                        new RelativeTimeFormatter.Builder()
                                .setDateFormat(format)
                                .setCutoffUnit(
                                        RelativeTimeFormatter.RelativeTimeUnit.DAYS)
                                .setReferenceTime(date.getTime()).build();
                // This formats the gap between the message time and now, with days passed to
                // RelativeTimeFormatter as the cutoff unit.
                String timeSinceString = formatter.format(System.currentTimeMillis());
                txtTime.setText(timeSinceString);
            }
        } else {
            txtTime.setText(R.string.session_live_stream_message_pending);
        }

        // profile icon
        bindProfile(message, view, context, sender);

        // message content
        final TextView txtMessage = (TextView) view.findViewById(R.id.txt_message);
        txtMessage.setTextColor(ThemeManager.getColor(context,
                R.color.session_live_text_message));
        txtMessage.setText(message.getText());

        // handle reply box
        bindReplies(message, view, context, sessionSerial, isReplyView, replyListener,
                position);

        return view;
    }

    private static void bindReplies(final LiveMessage message, View view, final Context context,
            String sessionSerial, boolean isReplyView,
            final SessionLiveStreamFragment.OnItemActionListener replyListener,
            final int position) {

        if (isReplyView) {
            // do not show reply button since we are already in a reply list
            view.findViewById(R.id.ll_reply).setVisibility(View.GONE);
        } else {
            // setup reply button
            view.findViewById(R.id.ll_reply).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_reply).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Non-reply views need a non-null replyListener, because it is called
                            // here on tap.
                            replyListener.onItemTapped(position);
                        }

                    });

            // bind reply number
            TextView txtNumReplies = (TextView) view.findViewById(R.id.txt_num_replies);
            // The message's replies are counted by querying the stream for its message ID.
            // loadInBackground runs that query directly on the calling thread, and the cursor is
            // closed once the number is read.
            Cursor c = LiveStreamMessages.queryStreamMessages(context, sessionSerial,
                    message.getMessageId()).loadInBackground();
            txtNumReplies.setText(String.valueOf(c.getCount()));
            c.close();
        }
    }

    private static void bindProfile(final LiveMessage message, View view, final Context context,
            final Attendee2 sender) {

        ImageView imgProfile = (ImageView) view.findViewById(R.id.img_profile);

        // Admin is checked before moderator status, so an admin message never gets the moderator
        // icon.
        if (message.isAdmin()) {
            // admin profiles
            imgProfile.setImageDrawable(ViewUtils.getPlaceholderDrawable(
                    context, ViewUtils.PlaceholderType.ATTENDEE));
            // Clearing the listener matters because rows are recycled and may carry an earlier
            // attendee's handler.
            imgProfile.setOnClickListener(null);
        } else if (message.getModerationStatus() == LiveStreamMessages.ModerationStatus.MODERATOR) {
            // moderators
            imgProfile.setImageResource(R.drawable.moderator);
            imgProfile.setOnClickListener(null);
        } else {
            // attendees
            final String profileUrl = sender.getPictureUrl();
            ImageUtils.ImageLoader.load(imgProfile, profileUrl)
                    .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                    .start();

            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Attendee2.openDetail(sender.getSerial());
                }
            });
        }
    }

    /**
     * This uses the same precedence as bindProfile: the admin name first, then the moderator name,
     * then the sender's display name.
     */
    private static String resolveName(LiveMessage message, Attendee2 sender, Context context) {
        if (message.isAdmin()) {
            return Strings.getAdminName();
        } else if (message.getModerationStatus() == LiveStreamMessages.ModerationStatus.MODERATOR) {
            return Strings.streamModeratorName();
        } else {
            return sender.getDisplayName();
        }
    }

    /**
     * A non-null message turns on reply mode with its header row, and null returns the adapter to
     * a plain message list.
     */
    public void setMessage(LiveMessage message) {
        liveMessage = message;
    }

}
