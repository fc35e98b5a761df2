/*
 * Row holder for the thumbnail layout. It looks up its image and two text views once at creation.
 * On each bind it lets the base holder apply the model first, then sets the title and subtitle and
 * starts loading the thumbnail, with a generic placeholder shown until the image arrives.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.multievent.view.EventItemListener;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtils;

class ThumbnailViewHolder extends EventItemViewHolder {

  private final ImageView thumbnailImage;
  private final TextView titleView;
  private final TextView subtitleView;

  ThumbnailViewHolder(View itemView, EventItemListener listener) {
    super(itemView, listener);
    this.thumbnailImage = itemView.findViewById(R.id.thumbnail);
    this.titleView = itemView.findViewById(R.id.title);
    this.subtitleView = itemView.findViewById(R.id.subtitle);
  }

  @Override
  void bind(EventViewModel viewModel) {
    super.bind(viewModel);

    titleView.setText(viewModel.getTitle());
    subtitleView.setText(viewModel.getSubtitle());

    ImageUtils.ImageLoader.load(thumbnailImage, viewModel.getThumbImage())
            .placeholder(R.drawable.placeholder_generic)
            .start();
  }

}
