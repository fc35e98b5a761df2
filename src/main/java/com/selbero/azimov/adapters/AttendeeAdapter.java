package com.selbero.azimov.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

/**
 * Attendee Cursor Adapter
 */
public class AttendeeAdapter extends RowAdapter {

	/**
	 * Passed to bindSimpleHeader on every bind. Only setSectionKey sets it.
	 */
	private String sectionKey;

	/**
	 * Filter passed to the friend favorite lookup
	 */
	private String imageFilter = "";

	private final boolean thumbnailsEnabled;
	private final boolean favoritesEnabled;

	private final ThumbnailCache thumbnailCache = new ThumbnailCache();

	/**
	 * The logged-in user's attendee id.
	 * Used to hide the favorite widget on the row that represents the user.
	 */
	private final long ownId = AttendeeApi.getInstance().getAttendeeId();

	/**
	 * Whether thumbnails are drawn as ovals
	 */
	private final boolean roundedThumbnails;

	/**
	 * The placeholder drawable
	 */
	private final Drawable placeholderDrawable;

	/**
	 * Another constructor
	 *
	 * @param activity
	 * @param listener
	 */
	public AttendeeAdapter(Activity activity,
			View.OnClickListener listener) {

		// The cast below requires an androidx.fragment.app.FragmentActivity activity. Any other Activity type throws
		// ClassCastException.
		super(activity, null, listener);

		// add the activity
		this.activity=(androidx.fragment.app.FragmentActivity) activity;

		// thumbnails
		this.thumbnailsEnabled = AppSettings.isAttendeeThumbnailsEnabled();

		// favs
		this.favoritesEnabled = AppSettings.isFavoritesEnabled("attendee");

		// rounded?
		this.roundedThumbnails = ThemeManager.resolveBoolean("attendee_row_thumbnail_rounded_enabled", false);

		// get the placeholder drawable
		placeholderDrawable = ViewUtils.getPlaceholderDrawable(Controller.getAppContext(), ViewUtils.PlaceholderType.ATTENDEE);
	}

	/**
	 * Default constructor
	 *
	 * @param activity
	 */
	public AttendeeAdapter(Activity activity) {

		// imageFilter is set after this(...) returns, so the two-argument constructor leaves it as
		// "".
		this(activity, (view)->{openAttendee(view);});

		// filter for the friend favorite lookup
		imageFilter = EventFavoriteStore.getActiveSerials();

	}

	/**
	 * The tag holds the attendee id that bindView passes to bindTag.
	 */
	private static void openAttendee(View v){
            // route to attendee detail on item click
            Long id = (Long) v.getTag();
            Attendee2.openDetail(id);

	}

        public void setSectionKey(String key){
            this.sectionKey = key;
        }

	/**
	 * Layout id for adapters
	 *
	 * @return
	 */
	@Override
	protected int getLayoutIdForCursor(Cursor cur) {
		return R.layout.row_attendee;
	}

	/**
	 * Get a view
	 *
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is null when a fresh row is created, and that null is what trackView
		// receives.
		View view = super.getView(position, convertView, parent);
		// save
		thumbnailCache.trackView(convertView);
		// return the view
		return view;
	}

	/**
	 * Retrieve a new view for a particular instance
	 *
	 * @param context
	 * @param cursor
	 * @param parent
	 * @return
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// do what we need
		View view = super.newView(context, cursor, parent);
		thumbnailCache.onNewView();
		// return the view
		return view;
	}

	/**
	 * Bind the view
	 *
	 * @param view
	 * @param context
	 * @param cursor
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		// section header
		super.bindSimpleHeader(context, view, cursor, sectionKey);

		// set as bound
		thumbnailCache.onBindView();

		// now set up
		ViewCache viewHolder = (ViewCache) view.getTag(R.id.tag_view_holder_id);

		// assign ID
		long attendeeId = cursor.getLong(Attendee2.ID_COLUMN);
		// These reads rely on the Attendee2 column constants matching the cursor's projection.
		String firstname = cursor.getString(Attendee2.FIRST_NAME_COLUMN);
		String lastname = cursor.getString(Attendee2.LAST_NAME_COLUMN);
		String avatar = cursor.getString(Attendee2.THUMBNAIL_COLUMN);
		String subtitle = cursor.getString(Attendee2.SUBTITLE_COLUMN);
		Attendee2 attendee = new Attendee2(attendeeId);

		// finally bind
		bindTag(view, attendeeId);

		// new method to update the favorite view
		bindFavorite(view, attendee);

		TextView txtTitle = (TextView) viewHolder.getView(R.id.title);
		// A null or empty name is left out. For example, first "Ann" and last null give "Ann".
		String title = Attendee2.joinNames(firstname, lastname);
		setText(txtTitle, title);

		TextView subtitleTextView = (TextView) viewHolder.getView(R.id.subtitle);
		// A null or empty subtitle hides the line, so a recycled row does not keep old text.
		if(!TextUtils.isEmpty(subtitle)){
			setVisible(subtitleTextView, true);
			setText(subtitleTextView, subtitle);
		} else {
			setVisible(subtitleTextView, false);
		}

		// update the top-right
		bindTopRight(view, context, viewHolder, attendeeId, attendee);

		// now we start to bind the thumbnail
		bindThumbnail(attendeeId, viewHolder, avatar);

	}

	/**
	 * Bind the attendees favs for this row
	 *
	 * @param view
	 * @param attendee
	 */
	protected void bindFavorite(View view, Attendee2 attendee) {

		ViewCache viewHolder = (ViewCache) view.getTag(R.id.tag_view_holder_id);
		FavoriteView favorite = (FavoriteView) viewHolder.getView(R.id.favorite);
		// Layouts without a favorite view skip this step.
		if(favorite!=null) {
                    
			// INVISIBLE rather than GONE keeps the favorite's space in the layout on the user's
			// own row.
			if (attendee.getId() == this.ownId){
                            favorite.setVisibility(View.INVISIBLE);
                        } else {
			    // Visibility is set back to VISIBLE because this view may have been hidden for the
			    // user's own row in an earlier bind.
			    favorite.bind(attendee, "", activity, favoritesEnabled);
                            favorite.setVisibility(View.VISIBLE);
                        }                        
		}
        }

	/**
	 * Bind the top-right icons of the row
	 *
	 * @param view
	 * @param context
	 * @param viewHolder
	 * @param attendeeId
	 * @param attendee
	 */
	protected void bindTopRight(View view, Context context, ViewCache viewHolder,
			final long attendeeId, final Attendee2 attendee) {

		// clear the layout and load the icons in the background
		LinearLayout llTopRight = (LinearLayout) viewHolder.getView(R.id.ll_top_right);
		if (llTopRight != null) {
			// Cleared first so that icons from an earlier bind of this recycled row do not stay.
			llTopRight.removeAllViews();
			// The property lookup and the friend lookup run off the UI thread, and the result is
			// posted back.
			TaskExecutor.getSecondSerial().execute(() -> {
				loadTopRightIcons(attendee, llTopRight, view, attendeeId, context);
			});
		}

	}

	/**
	 * Add the icons to the top right
	 *
	 * @param attendee
	 * @param llTopRight
	 * @param view
	 * @param attendeeId
	 * @param context
	 */
	private void loadTopRightIcons(
			Attendee2 attendee,
			LinearLayout llTopRight,
			final View view,
			final long attendeeId,
			final Context context) {

		// now formulate the right-had layer
		String imageName = attendee.getText("top_right_image_resource");

		// friend fav
		boolean friendFav = FriendStore.getInstance().hasFavoriteEventsIn(attendee, imageFilter);

		// now post to the view
		llTopRight.post(() -> {
			// The row may have been rebound to another attendee by now. addTopRightIcons adds
			// nothing unless the tag still equals attendeeId.
			addTopRightIcons(view, attendeeId, imageName, context, llTopRight, friendFav);
		});

	}

	/**
	 * Add the icons
	 *
	 * @param view
	 * @param attendeeId
	 * @param imageResource
	 * @param context
	 * @param llTopRight
	 * @param friendFav
	 */
	private static void addTopRightIcons(
			final View view,
			final long attendeeId,
			final String imageResource,
			final Context context,
			final LinearLayout llTopRight,
			final boolean friendFav) {

		// check the id is the same
		if (view.getTag().equals(attendeeId)) {
			// load the image
			if (AppUtil.isNotEmpty(imageResource)) {
                            // The drawable is looked up by the resource name stored in the
                            // attendee's top_right_image_resource property.
                            Drawable drawable = ResourceUtils.getDrawableByName(context, imageResource);
                            // add it to the list
                            ImageView img = new ImageView(llTopRight.getContext());
                            img.setImageDrawable(drawable);
                            llTopRight.addView(img);
			}
			if (friendFav) {
				// add it to the list
				ImageView img = new ImageView(llTopRight.getContext());
				// Shown when FriendStore reports favorite events for this attendee under
				// imageFilter.
				img.setImageResource(R.drawable.heart_cannes);
				llTopRight.addView(img);
			}
		}

	}

	/**
	 * Bind the thumbnail for this
	 *
	 * @param attendeeId
	 * @param viewHolder
	 * @param avatar
	 */
	protected void bindThumbnail(long attendeeId, ViewCache viewHolder, String avatar) {

		// settle the drawable
		RoundedImageView imgThumbnail = (RoundedImageView) viewHolder.getView(R.id.thumbnail);
		// Layouts without a thumbnail view skip this step.
		if (imgThumbnail != null) {
			if (thumbnailsEnabled) {
				imgThumbnail.setVisibility(View.VISIBLE);
				// The oval flag is applied on every bind because the image view may be recycled.
				imgThumbnail.setOval(roundedThumbnails);
				// populate with the cache
				thumbnailCache.load(attendeeId, imgThumbnail, avatar, placeholderDrawable);
			} else {
				imgThumbnail.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Return the column for section indexing
	 *
	 * @param cursor
	 * @return
	 */
	@Override
	protected int getSectionColumn(Cursor cursor) {
		// Section indexing groups attendees by last name.
		return Attendee2.LAST_NAME_COLUMN;
	}

}
