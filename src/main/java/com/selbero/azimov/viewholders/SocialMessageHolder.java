/*
 * Fills a social feed row from a Message2 and makes a tap post navigation to that post. The five
 * views are found once at construction; bind writes the user name, the text formatted by
 * HashTagUtils, a relative time, the user's thumbnail and the post picture into whichever views
 * the layout has. The time is cleared when the message has no date, so a reused row keeps no stale
 * value.
 */
package com.selbero.azimov.viewholders;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.HashTagUtils;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;

/**
 * A post of the social feed (social_message): author, time, text and picture; a tap opens the
 * post with its comments.
 */
public class SocialMessageHolder extends RecyclerView.ViewHolder {

    private final TextView title;
    private final TextView subtitle;
    private final TextView subtitle2;
    private final ImageView thumbnail;
    private final ImageView picture;

    public SocialMessageHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
        subtitle2 = itemView.findViewById(R.id.subtitle2);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        picture = itemView.findViewById(R.id.image);
    }

    public void bind(final Message2 message) {
        if (title != null) {
            title.setText(message.getUserName());
        }
        if (subtitle != null) {
            subtitle.setText(HashTagUtils.formatMessage(message));
        }
        if (subtitle2 != null && message.getDate() != null) {
            // The time is relative to now at minute granularity, so a post five minutes old reads
            // as five minutes ago; it is worked out at bind time and does not refresh by itself.
            subtitle2.setText(DateUtils.getRelativeTimeSpanString(message.getDate().getTime(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        } else if (subtitle2 != null) {
            // Needed because rows are recycled; without it an undated post would show the previous
            // message's time.
            subtitle2.setText(null);
        }
        if (thumbnail != null) {
            ImageUtils.ImageLoader.load(thumbnail, message.getUserThumbUrl())
                    .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                    .start();
        }
        if (picture != null) {
            HashTagUtils.bindPicture(message, picture);
        }
        itemView.setOnClickListener(v -> {
            // The route carries the message's uuid as its serial, which selects the post to open.
            Nav nav = new Nav("/psn_message");
            nav.setSerial(message.getUuid());
            ReplaceInfoUtil.post(nav);
        });
    }
}
