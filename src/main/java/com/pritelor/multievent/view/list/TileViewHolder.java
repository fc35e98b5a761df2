package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.multievent.view.EventItemListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.AppResources;
import com.selbero.azimov.util.ImageUtils;

/**
 * The layout must contain iv_tile_background, title and subtitle. findViewById returns null for a
 * missing id, and bind would then throw.
 */
class TileViewHolder extends EventItemViewHolder {

  private final ImageView backgroundImage;
  private final TextView titleView;
  private final TextView subtitleView;

  TileViewHolder(View itemView, EventItemListener listener) {
    super(itemView, listener);
    this.backgroundImage = itemView.findViewById(AppResources.IdRes.iv_tile_background);
    this.titleView = itemView.findViewById(AppResources.IdRes.title);
    this.subtitleView = itemView.findViewById(AppResources.IdRes.subtitle);
  }

  /**
   * The base bind runs first, then title, subtitle and background image are filled from the same
   * view model.
   */
  @Override
  void bind(EventViewModel viewModel) {
    super.bind(viewModel);

    titleView.setText(viewModel.getTitle());
    subtitleView.setText(viewModel.getSubtitle());

    ImageUtils.ImageLoader.load(backgroundImage, viewModel.getBackgroundImage())
            .placeholder(AppResources.DrawableIds.meg_tile_placeholder)
            .start();
  }
}
