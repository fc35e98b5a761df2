/*
 * Holds the views of an attendee row and fills them from an Attendee2 on each bind: display name,
 * the "subtitle" text, a picture with the attendee placeholder and a favourite button. Each view
 * is optional and skipped when the layout lacks it. The actionVisible flag, set through
 * setActionVisible, decides both whether the favourite button shows and whether it is bound, and a
 * tap on the row opens the bound attendee.
 */
package com.selbero.azimov.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.FavoriteView;

/**
 * An attendee row (row_attendee): picture, name, subtitle and favourite button; a tap opens the
 * attendee.
 */
public class AttendeeViewHolder extends DataViewHolder {

    private final TextView title;
    private final TextView subtitle;
    private final ImageView thumbnail;
    private final FavoriteView favorite;
    /**
     * Kept across binds, so a row whose button was hidden skips binding the favourite on every
     * later bind.
     */
    private boolean actionVisible = true;

    public AttendeeViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        favorite = itemView.findViewById(R.id.favorite);
    }

    /**
     * Shows or hides the row's favourite button.
     */
    public void setActionVisible(boolean visible) {
        actionVisible = visible;
        // findViewById returns null when the layout has no view with that id, so each view is
        // checked before use.
        if (favorite != null) {
            favorite.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void bind(final DataObject item, Activity activity) {
        // The item must be an Attendee2; any other DataObject fails this cast.
        Attendee2 attendee = (Attendee2) item;
        if (title != null) {
            title.setText(attendee.getDisplayName());
        }
        if (subtitle != null) {
            ViewUtils.setTextOrGone(subtitle, attendee.getText("subtitle"));
        }
        if (thumbnail != null) {
            ImageUtils.ImageLoader.load(thumbnail, attendee.getPictureUrl())
                    .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                    .start();
        }
        if (favorite != null && actionVisible) {
            favorite.bind(attendee, "", activity);
        }
        // Replaced on every bind, so a recycled row opens the attendee it now shows, identified by
        // its serial.
        itemView.setOnClickListener(v -> Attendee2.openDetail(attendee.getSerial()));
    }
}
