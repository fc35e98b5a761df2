package com.pritelor.library.feature.attendeetags;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.library.feature.matches.R;
import com.pritelor.library.feature.items.Match;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.entities.Tag;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.DrawableCache;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TagOverflowView;
import com.selbero.azimov.view.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binds a match item to a row view.
 *
 */
public class AttendeeTagsRowBinder {

    /**
     * An activity reference, used for the blur creation function.
     */
    private final Activity activity;

    /**
     * The attendee id this view holder is holding.
     */
    private final long attendeeId;

    /**
     * The associated item.
     */
    private final Match itemModel;

    /**
     * The destination.
     */
    private final Nav destination;

    /**
     * The flag to enable blur
     */
    private final boolean blurEnabled;

    /**
     * The view holder.
     */
    private ViewHolder holder;

    /**
     * Binds an item to a view.
     *
     * @param view      the base view, not null
     * @param item      the item, not null
     * @param activity  the activity, not null
     * @param event     the navigation used by the tags, not null
     */
    public AttendeeTagsRowBinder(final View view,
                                 final Match item,
                                 final Activity activity,
                                 final Nav event) {
        super();

        // The holder is cached on the view under tag_tag_holder, so a reused view keeps its child
        // lookups and flags.
        holder = (ViewHolder) view.getTag(R.id.tag_tag_holder);
        // item.getId() must be a decimal long; anything else throws NumberFormatException.
        this.attendeeId = Long.parseLong(item.getId());
        this.activity = activity;
        this.itemModel = item;
        this.destination = event;
        final DataObject data = this.itemModel.getModel();

        if (holder == null) {
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.txt_name);
            holder.favoriteView = (FavoriteView) view.findViewById(R.id.favorite);
            holder.thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            holder.background = (ImageView) view.findViewById(R.id.img_background);
            holder.companyView = (TextView) view.findViewById(R.id.txt_company);
            holder.tagsLayout = (EllipseFlowLayout) view.findViewById(R.id.layout_tags_holder);
            // Tags are limited to two lines, with the overflow view set as the ellipsis.
            holder.tagsLayout.setMaxLines(2);
            holder.overflowView = new TagOverflowView(data, 0, this.destination);
            holder.tagsLayout.setEllipseView(holder.overflowView);
            holder.itemView = view;
            holder.item = data;
            holder.topRightImage = (ImageView) view.findViewById(R.id.iv_top_right);

            view.setTag(R.id.tag_tag_holder, holder);
        }

        // reset state for new objects.
        if (holder.item.getSerial() != attendeeId) {
            holder.thumbnailLoaded = false;
            holder.blurApplied = false;
            holder.tagsBound = false;
            holder.favoriteBound = false;
            holder.item = data;
            // The overflow view is pointed at the new object and the tags are hidden until
            // bindTags rebuilds them.
            holder.overflowView.setDataObject(holder.item);
            holder.tagsLayout.setVisibility(View.GONE);
        }

        // A theme value of 0 disables the blur; the default of 1 or any other value enables it.
        this.blurEnabled = ThemeManager.getInt("matches_enable_tag_blurred_background", 1) != 0;
    }

    /**
     * Binds the items to the view.
     */
    public void bind() {
        bindTags();
        holder.nameView.setText(holder.item.getName());
        holder.companyView.setText(holder.item.getSubtitle());
        // Both flags are cleared on every bind, so the thumbnail callback decides again whether to
        // blur.
        holder.thumbnailLoaded = false;
        holder.blurApplied = false;

        // use the cached blurred background, or a placeholder until it is created.
        Drawable blurred = getCachedBlur();
        if (blurred != null) {
            showBackground(blurred);
        } else {
            showPlaceholderBackground();
        }

        loadImage();
    }

    public void loadImage() {
        // The favourite is bound once per object; the flag is cleared when the holder switches
        // objects.
        if (!holder.favoriteBound) {
            holder.favoriteView.bind(holder.item, "", activity);
            holder.favoriteBound = true;
        }

        // load the item images and image background.
        ImageUtils.ImageLoader.load(holder.thumbnail, holder.item.getPictureUrl())
                .listener(new FinishListener() {
                    @Override
                    public void onFinish(Boolean result) {
                        // A null result counts as not loaded, which keeps the blur from being
                        // made.
                        holder.thumbnailLoaded = (result != null && result);
                        applyBlurredBackground();
                    }
                })
                .placeholder(R.drawable.placeholder_generic_attendee)
                .start();

        // extract top-right image and apply to the view.
        if (holder.item instanceof Attendee2) {
            loadTopRightImage((Attendee2) holder.item);
        } else if (holder.topRightImage != null) {
            holder.topRightImage.setImageDrawable(null);
        }
    }

    private void loadTopRightImage(final Attendee2 attendee) {
        // load asynchronously.
        new AsyncTask<Attendee2, Void, Drawable>() {
            Attendee2 attendee;

            @Override
            protected Drawable doInBackground(Attendee2... attendees) {
                this.attendee = attendees[0];
                // The data extension value is handed to getDrawableByName as the name of the image.
                final String url = attendee.getDataExtensionByKey("top_right_image_resource");
                return ResourceUtils.getDrawableByName(Controller.getAppContext(), url);
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);

                // The image is set only when the holder's current object's serial equals this
                // binder's id and the view exists.
                if (holder.item.getSerial() == attendeeId && holder.topRightImage != null) {
                    // show the image
                    holder.topRightImage.setImageDrawable(drawable);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attendee);
    }

    protected Drawable getCachedBlur() {
        return DrawableCache.get(getBlurCacheKey());
    }

    /**
     * Loads the tags onto the view.
     */
    private void bindTags() {
        // Tags are built once per object. tagsBound is cleared in the constructor when the holder
        // switches objects.
        if (holder.tagsBound) {
            return;
        }

        // find the tags and add them as views.
        final EllipseFlowLayout layout = holder.tagsLayout;
        // INVISIBLE keeps the layout's space while its children are replaced.
        layout.setVisibility(View.INVISIBLE);
        layout.removeAllViews();

        // add the tags.
        final Collection<String> associatedTags = this.itemModel.getTags();
        final List<TagView> views = new ArrayList<>();
        for (final String tag : associatedTags) {
            Tag item = new Tag(tag);
            final TagView view = new TagView(item, destination, layout);
            views.add(view);
        }

        holder.tagsBound = true;
        for (final TagView view : views) {
            layout.addView(view);
        }
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Displays a placeholder background.
     */
    protected void showPlaceholderBackground() {
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final int color = ThemeManager.getColor(Controller.getAppContext(), R.color.match_tag_bg_placeholder);
                Drawable result = new ColorDrawable(color);
                // Cleared first so the previous object's background does not stay under the
                // placeholder.
                holder.background.setImageDrawable(null);

                // show the background
                ResourceUtils.setImage(holder.background, result);
            }
        });
    }

    /**
     * Creates and applies the blurred background.
     */
    protected void applyBlurredBackground() {
        // check if the view is still valid for this background
        if (holder.item.getSerial() != attendeeId || holder.blurApplied) {
            return;
        }

        // only blur when enabled and the picture was loaded.
        if (!blurEnabled || !holder.thumbnailLoaded) {
            return;
        }

        // blur the background (resize for faster processing).
        final AsyncTask<ImageUtils.Size, Void, Drawable> task = new AsyncTask<ImageUtils.Size, Void, Drawable>() {
            // The URL is read when the task is created, so it belongs to the object bound at that
            // moment.
            final String url = holder.item.getPictureUrl();

            @Override
            protected Drawable doInBackground(ImageUtils.Size... sizes) {
                // load a small image and blur it.
                final Bitmap result = ImageUtils.loadBitmap(url, sizes[0]);
                Drawable drawable = null;
                if (result != null) {
                    drawable = createBlurredDrawable(result, url);
                }
                return drawable;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                // make sure we are still the item.
                if (holder.item.getSerial() == attendeeId && drawable != null) {
                    showBackground(drawable);
                }
            }
        };

        // The bitmap is requested at the background view's current size, which is 0 by 0 before
        // layout.
        final ImageUtils.Size size = new ImageUtils.Size(
                holder.background.getWidth(), holder.background.getHeight());

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, size);
    }

    protected void showBackground(final Drawable drawable) {
        // display the result.
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // blurApplied is set only when a drawable is actually shown.
                if (drawable != null) {
                    // we've applied the blur.
                    holder.blurApplied = true;
                    // show the background
                    holder.background.setImageDrawable(drawable);
                }
            }
        });
    }

    public Drawable createBlurredDrawable(final Bitmap bm, final String url) {
        String output = getBlurCacheKey();
        Drawable result = DrawableCache.get(output);

        if (result == null) {
            final Integer radius = ThemeManager.ThemeFloatBuilder.of(activity)
                    .withResId(R.integer.details_blurred_bg_blur_radius).getInt();
            final Bitmap blurredBitmap = ImageUtils.blur(activity, bm, url, radius.intValue());
            final int alpha = Controller.getAppContext().getResources().getInteger(R.integer.matches_blurred_bg_alpha);

            result = new BitmapDrawable(activity.getResources(), blurredBitmap);
            // Alpha comes from an integer resource and is set before caching, so cached entries
            // already carry it.
            result.setAlpha(alpha);
            DrawableCache.put(output, result);
        }

        return result;
    }

    protected String getBlurCacheKey() {
        // Short type plus attendee id. For example, type "a" and id 42 give "a_42_blur", so each
        // object's blur is made once and shared between rows.
        return holder.item.getShortType() + "_" + attendeeId + "_blur";
    }

    // view holder objects.
    public static class ViewHolder {
        // view components.
        ImageView thumbnail;
        ImageView background;
        TextView nameView;
        TextView companyView;
        FavoriteView favoriteView;

        // flags for the loaded thumbnail and the applied blurred background.
        public boolean thumbnailLoaded;
        public boolean blurApplied;

        // the data-object that is held.
        DataObject item;

        // the main view.
        public View itemView;

        // the tags cell.
        public boolean tagsBound;
        public TagOverflowView overflowView;
        EllipseFlowLayout tagsLayout;

        public ImageView topRightImage;

        public boolean favoriteBound;
    }
}
