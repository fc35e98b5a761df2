/*
 * Fills a speaker row from a DataObject: the four child views are found once when the holder is
 * built, and each bind writes the item's values into whichever of them the layout has. Rows are
 * reused, so bind sets each present view and the click listener again for every new item.
 */
package com.selbero.azimov.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.FavoriteView;

/**
 * A speaker (index) row (row_3lines): picture, name, subtitle and favourite button; a tap opens
 * the speaker.
 */
public class SpeakerViewHolder extends DataViewHolder {

    private final TextView title;
    private final TextView subtitle;
    private final ImageView thumbnail;
    private final FavoriteView favorite;

    public SpeakerViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        favorite = itemView.findViewById(R.id.favorite);
    }

    @Override
    public void bind(final DataObject item, Activity activity) {
        // Each view is null-checked because a layout that lacks one of these ids gives null from
        // findViewById.
        if (title != null) {
            title.setText(item.getName());
        }
        if (subtitle != null) {
            ViewUtils.setTextOrGone(subtitle, item.getSubtitle());
        }
        if (thumbnail != null) {
            // The picture is requested through ImageLoader with the speaker placeholder type set
            // before start is called.
            ImageUtils.ImageLoader.load(thumbnail, item.getPictureUrl())
                    .placeholder(ViewUtils.PlaceholderType.SPEAKER)
                    .start();
        }
        if (favorite != null) {
            favorite.bind(item, "", activity);
        }
        // The listener captures the item bound here, so a recycled row navigates to its current
        // item; navigation is posted as a Nav through ReplaceInfoUtil.
        itemView.setOnClickListener(v -> ReplaceInfoUtil.post(new Nav(item)));
    }
}
