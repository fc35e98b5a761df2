/*
 * Binds venue rows from a cursor whose column 0 is the venue id; the rest of each row is read
 * through a Venue object built from that id. Each row is tagged with the id and its favorite
 * widget is bound. A restriction state built from the venue's access columns then decides whether
 * the row is clickable, shows a dialog instead, or collapses. Rows that are not hidden get a
 * thumbnail, a name, an address and a subtitle, and each text line is hidden when empty. The click
 * listeners set by the constructors read the id back from the view tag.
 */
package com.selbero.azimov.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.model2.VenueCategory;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.view.FavoriteView;

public class VenueAdapter extends RowAdapter {

    
	/**
	 * Set through setSectionKey and passed to bindSimpleHeader on every bind; it stays null until
	 * set.
	 */
	private String sectionKey;

	/**
	 * Adapter
	 * 
	 * @param fragment
	 * @param sectionKey
	 */
	public VenueAdapter(androidx.fragment.app.Fragment fragment, String sectionKey) {
		this(fragment, (view)->{openVenue(view);}, sectionKey);
	}

	/**
	 * Expects the view tag to hold the Long id stored by bindTag in bindView.
	 */
	private static void openVenue(View v){
            Long id = (Long)v.getTag();
            Venue venue = new Venue(id);
            venue.reload();
	}

	public VenueAdapter(androidx.fragment.app.Fragment fragment, View.OnClickListener listener, String sectionKey) {
		super(fragment.getActivity(), null, listener);
		this.activity = fragment.getActivity();
	}

	/**
	 * For the Favorites Screen
	 * @param activity 
	 */
	public VenueAdapter(androidx.fragment.app.FragmentActivity activity) {
		// sectionKey stays null here unless setSectionKey is called later.
		super(activity, null, (view)->{openVenueFromView(view);});
		this.activity = activity;
	}

	/**
	 * Same tag contract as openVenue: the view must carry the venue's Long id.
	 */
	private static void openVenueFromView(View v){
            Long id = (Long)v.getTag();
            Venue venue = new Venue(id);
            venue.reload();

	}

        public void setSectionKey(String key){
            this.sectionKey = key;
        }
    // <editor-fold defaultstate="collapsed" desc="Layout ID (Optional Override)">
    /**
     * Layout ID
     *
     * @return Layout ID of the row
     */
    @Override
    protected int getLayoutIdForCursor(Cursor cur) {
        return R.layout.row_3lines;
    }
    // </editor-fold>

	/**
	 * Cursor Adapter Bind
	 * 
	 * @param view
	 * @param context
	 * @param c
	 */
	@Override
	public void bindView(View view, Context context, Cursor c) {
          super.bindView(view, context, c);
          super.bindSimpleHeader(context, view, c, sectionKey);

          ImageView imgThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
          TextView txtTitle = (TextView) view.findViewById(R.id.title);
          TextView txtSubtitle = (TextView) view.findViewById(R.id.subtitle);
          TextView txtSubtitle2 = (TextView) view.findViewById(R.id.subtitle2);
          FavoriteView av = (FavoriteView) view.findViewById(R.id.favorite);
              // assign ID
          long id = c.getLong(0);
          bindTag(view, id);
          Venue venue = new Venue(id);
          venue.getName();
          // add bookmark
          av.bind(venue, "", this.activity, AppSettings.isFavoritesEnabled("venue"));
          // determine the status
          RestrictionManager.RestrictionState state = RestrictionManager.RestrictionState.NORMAL;

          // The access columns are read only when both exist in the venue table; otherwise the
          // state stays NORMAL.
          if (DbHelper.fieldExists(Database.getOpenDatabase(), "venue", "access_restriction")
                  && DbHelper.fieldExists(Database.getOpenDatabase(), "venue", "access_effect")) {

              String config = venue.getText("access_restriction");
              String effect = venue.getText("access_effect");

              // RestrictionManager turns the venue's restriction config and effect into one of the
              // three states handled by the switch below.
              state = RestrictionManager.getInstance().getState(this.context, config, effect);

          }

          View contentLayout = view.findViewById(R.id.content_layout);
          // This layout params object is changed in place below, with its height following the
          // state.
          ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
          
          switch(state){
              // A disabled row stays visible, but its content view opens an alert instead of
              // running the adapter's click listener.
              case DISABLED:
              // update the listener
              getContentView(view).setOnClickListener((disabledView) -> {
                  showDisabledDialog(context, disabledView);
              });
              // apply
              view.setVisibility(View.VISIBLE);
              lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
              break;

              // A hidden row is set to GONE with zero height and skips all of the content binding
              // below.
              case HIDDEN:
              // hide
              view.setVisibility(View.GONE);
              lp.height = 0;
              break;

              // NORMAL puts the adapter's listener back, because a recycled view may still carry
              // the disabled-dialog listener from an earlier row.
              case NORMAL:
              // reset to normal
              getContentView(view).setOnClickListener(clickListener);
              view.setVisibility(View.VISIBLE);
              lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
              break;
          }
          
          
          // set the content
          if(state != RestrictionManager.RestrictionState.HIDDEN) {
              if (AppSettings.isVenueThumbnailsEnabled()) {
                   setVisible(imgThumbnail, true);
                   // set up the picture, falling back to the venue category's picture
                   String image = venue.getPictureUrl();
                   // A venue with no picture URL falls back to its venue category's picture, and
                   // the VENUE placeholder is passed to the loader either way.
                   if (image == null) {
                       int categoryId = venue.getVenueCategoryRef();
                       VenueCategory vc = new VenueCategory(categoryId);
                       image = vc.getPictureUrl();
                   }
                   // set
                   ImageLoader.load(imgThumbnail, image)
                           .placeholder(ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.VENUE))
                           .start();

               } else {
                   setVisible(imgThumbnail, false);
               }
               setText(txtTitle, venue.getName());
               String row2Text = venue.getFormattedAddress();
               // An empty address hides the second line instead of leaving a blank gap.
               if (row2Text.length() > 0) {
                   setVisible(txtSubtitle, true);
                   setText(txtSubtitle, row2Text);
               } else {
                   setVisible(txtSubtitle, false);
               }
               String row3Text = venue.getSubtitle();
               if (!TextUtils.isEmpty(row3Text)) {
                   setVisible(txtSubtitle2, true);
                   setText(txtSubtitle2, row3Text);
               } else {
                   setVisible(txtSubtitle2, false);
               }
          }
	}
    
    /**
     * The view argument is not used; the dialog has only a close button, which does nothing but
     * dismiss it.
     */
    private static void showDisabledDialog(Context context, View v){
        new AlertDialog.Builder(context)
                .setTitle(R.string.venue_disabled_alert_title)
                .setMessage(R.string.venue_disabled_alert_message)
                .setPositiveButton(R.string.close, null)
                .create()
                .show()
                ;
    }
}
