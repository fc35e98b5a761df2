/*
 * Tile variant of the event row holder. Its views are found once when the holder is created. Each
 * bind runs the base bind, writes the title and subtitle, then loads the model's background image
 * into the full-tile image view, showing the tile placeholder while it loads.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.multievent.view.EventItemListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtils;

class TileViewHolder extends EventItemViewHolder {

  private final ImageView backgroundImage;
  private final TextView titleView;
  private final TextView subtitleView;

  TileViewHolder(View itemView, EventItemListener listener) {
    super(itemView, listener);
    this.backgroundImage = itemView.findViewById(R.id.iv_tile_background);
    this.titleView = itemView.findViewById(R.id.title);
    this.subtitleView = itemView.findViewById(R.id.subtitle);
  }

  @Override
  void bind(EventViewModel viewModel) {
    super.bind(viewModel);

    titleView.setText(viewModel.getTitle());
    subtitleView.setText(viewModel.getSubtitle());

    ImageUtils.ImageLoader.load(backgroundImage, viewModel.getBackgroundImage())
            .placeholder(R.drawable.meg_tile_placeholder)
            .start();
  }
}
