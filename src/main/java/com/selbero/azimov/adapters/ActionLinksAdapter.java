/*
 * Lists action links from a cursor and turns each link's action type into a row: a themed banner,
 * a photo-creator header, an Instagram gallery header, a nested grid of tiles, a hidden row, or a
 * titled row with an icon. Every clickable row, tile and video sends its link through handleClick,
 * which records analytics and game events and then calls handleAction. handleAction picks
 * navigation, a browser, a PDF download, email or an analytics toggle based on the type.
 * Unread-count subscriptions for inbox rows are collected in one composite and tagged on the row's
 * count label, so a recycled row can release its old subscription before it is bound again.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.AboutFragment;
import com.selbero.azimov.fragments.ActionLinksFragment.ItemClickListener;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.model2.ActionLink;
import com.selbero.azimov.model2.ActionLink.ActionType;
import com.selbero.azimov.model2.ActionLink.InstagramGalleryType;
import com.selbero.azimov.model2.FileCacher;
import com.selbero.azimov.model2.QuickPlay;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.services.RestrictionManager.RestrictionState;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.StreamUtil;
import com.selbero.azimov.view.GalleryHeaderView;
import com.selbero.azimov.view.ResizableImageView;
import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.pritelor.push.PushManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * The cursor adapter for listing the action links.
 */
public class ActionLinksAdapter extends CursorAdapter {

  /**
   * Set only through the constructor; when true, default rows hide their thumbnail and skip the
   * icon lookup and image loading.
   */
  private boolean hidePictures = false;

  // Screen name for analytics.
  private String screenName;

  private android.view.LayoutInflater inflater;
  private Context context;
  private androidx.fragment.app.FragmentActivity activity;
  private NavigableScreen owner;
  private ItemClickListener clickListener;
  /**
   * Holds the live unread-count subscriptions started by bindView; a single one is removed when
   * its row view is rebound.
   */
  protected CompositeDisposable disposables = new CompositeDisposable();

  // Is the header image being shown
  private boolean showHeaderImage;
  // Are the thumbnails being shown
  private boolean showThumbnails;

  /**
   * Creates an adapter with the data source
   *
   * @param owner        the owning screen
   * @param cursor       the data source
   */
  public ActionLinksAdapter(
      final NavigableScreen owner, android.database.Cursor cursor,
      String screenName, int pictureWidth, boolean hidePictures,
      ItemClickListener clickListener) {
    // Uses the owner's activity as the adapter context, while the context field below holds the
    // application context for tiles, web views and queries.
    super(owner.getActivity(), cursor);

    this.screenName = screenName;
    this.inflater = android.view.LayoutInflater.from(owner.getActivity());
    this.context = com.selbero.azimov.Controller.getAppContext();
    this.activity = owner.getActivity();
    this.owner = owner;
    this.clickListener = clickListener;
    this.hidePictures = hidePictures;

    // Both flags come from the owner's panel mode and are passed to every nested child query in
    // buildRowView.
    final com.selbero.azimov.model.LayoutMode mode = this.owner.getPanelMode();
    this.showHeaderImage = com.selbero.azimov.util.AppUtil.isTabletMasterPane(
        activity, mode);
    this.showThumbnails = com.selbero.azimov.util.AppUtil.isLandscapeMasterPane(
        activity, mode);
  }

  /**
   * Factory method to create the AL adapter.
   */
  public static ActionLinksAdapter create(
      NavigableScreen owner,
      android.database.Cursor cursor, String screen,
      int pictureWidth, boolean hidePictures, ItemClickListener clickListener) {
    final Product product = Product.getInstance();

    // The product may supply its own adapter subclass; hidePictures is not passed to that factory,
    // so only the fallback constructor receives it.
    final ActionLinksAdapter adp = product
        .createActionLinksAdapter(owner, cursor, screen, pictureWidth, clickListener);

    return adp != null
        ? adp
        : new ActionLinksAdapter(
            owner, cursor, screen, pictureWidth, hidePictures, clickListener);
  }

  /**
   * Creates a new view.
   */
  @Override
  public android.view.View newView(
      Context context, android.database.Cursor cursor,
      android.view.ViewGroup parent) {
    // Every row inflates the same layout; bindView decides per link which parts are shown.
    return inflater.inflate(
        R.layout.row_action_links, null);
  }

  /**
   * Read cursor data into the view.
   */
  @Override
  public void bindView(
      android.view.View view, final Context context,
      android.database.Cursor cursor) {

    // Rows whose layout has no generic container are left as inflated, with no data bound and no
    // listener set.
    final android.view.ViewGroup genericLayout = (android.view.ViewGroup) view
        .findViewById(R.id.generic_layout);

    // Check if this row contains a generic layout
    if (genericLayout == null) {
      return;
    }

    final android.view.ViewGroup textLayout = (android.view.ViewGroup) view
        .findViewById(R.id.text_layout);
    final android.widget.ImageView genericImage = (android.widget.ImageView) view
        .findViewById(R.id.generic_image_item);
    final android.view.View divider = view
        .findViewById(R.id.divider);
    final android.widget.ImageView thumbnail = (android.widget.ImageView) view
        .findViewById(R.id.thumbnail);
    final android.widget.TextView title = (android.widget.TextView) view
        .findViewById(R.id.title);

    // Recycled views keep the children, visibility, listener and badge from their previous link,
    // so all of these are reset before the new link is bound.
    genericLayout.removeAllViews();
    genericLayout.setVisibility(View.GONE);
    view.setOnClickListener(null);
    view.setClickable(false);
    final TextView countLabel = view.findViewById(R.id.count);
    if (countLabel != null) {
      // The tag holds the subscription from this view's previous inbox binding; removing it from
      // the composite disposes it, so a reused view stops receiving the old badge updates.
      final Object oldCount = countLabel.getTag(R.id.count);
      if (oldCount instanceof Disposable) {
        disposables.remove((Disposable) oldCount);
      }
      countLabel.setTag(R.id.count, null);
      countLabel.setVisibility(View.GONE);
    }

    // set padding for the row; the last row also gets bottom padding
    final int padding = getTileMargin();
    // Only right and bottom padding are set here; tiles add their own left and top margins, so the
    // last row closes the bottom edge.
    genericLayout.setPadding(0, 0, padding, cursor.isLast() ? padding : 0);

    textLayout.setVisibility(View.VISIBLE);
    genericImage.setVisibility(View.GONE);
    divider.setVisibility(View.VISIBLE);

    // build the action link
    final ActionLink item = new ActionLink(cursor);

    // determine if this action link is restricted
    RestrictionState state = RestrictionState.NORMAL;
    // A restriction is looked up only when both the restriction and its effect are present;
    // otherwise the row stays NORMAL.
    if (com.selbero.azimov.util.AppUtil.isNotEmpty(item.accessRestriction)
        && com.selbero.azimov.util.AppUtil
            .isNotEmpty(item.accessEffect)) {
      state = RestrictionManager.getInstance().getState(
          this.context, item.accessRestriction,
          item.accessEffect);
    }

    // The banner, photo-creator, gallery-preview and row branches are checked before the HIDDEN
    // state, so these types are laid out even when their restriction is HIDDEN.
    if (item.actionType == ActionType.BANNER) {
      // Banner image
      final Drawable d = com.selbero.azimov.model2.ThemeManager.ThemeDrawableBuilder
          .of(context)
          .withResId(R.drawable.social_banner)
          .build();
      // If the themed drawable cannot be built, the banner row stays empty but remains clickable.
      if (d != null) {
        genericImage.setImageDrawable(d);
        genericImage.setVisibility(View.VISIBLE);
      }

      // The title is INVISIBLE rather than GONE, but its parent text layout is GONE, so the banner
      // image takes the whole row.
      title.setVisibility(View.INVISIBLE);
      textLayout.setVisibility(View.GONE);
      thumbnail.setVisibility(View.INVISIBLE);
      divider.setVisibility(View.GONE);

      // Add click listener
      view.setOnClickListener(new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
          handleClick(context, v, item);
        }
      });

    } else if (item.actionType == ActionType.PHOTOCREATION) {

      final int imageResId = com.selbero.azimov.model2.ResourceUtils
          .getResourceId("drawable", "experience_table_header");

      // A result of zero or less means the drawable name is not in the resources, and the header
      // image stays hidden.
      if (imageResId > 0) {
        genericImage.setImageResource(imageResId);
        genericImage.setVisibility(View.VISIBLE);
      }

      title.setVisibility(View.INVISIBLE);
      textLayout.setVisibility(View.GONE);
      thumbnail.setVisibility(View.INVISIBLE);
      divider.setVisibility(View.GONE);

      // Add click listener
      view.setOnClickListener(new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
          handleClick(context, v, item);
        }
      });

    } else if (item.actionType == ActionType.GALLERYPREVIEW) {
      genericLayout.setVisibility(View.VISIBLE);
      textLayout.setVisibility(View.GONE);

      final GalleryHeaderView galleryHeader = this
          .createGalleryHeader();

      // The layout parameters are built even when no header is returned; they are used only if one
      // is added.
      final android.widget.RelativeLayout.LayoutParams layoutParams =
          new android.widget.RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      // createGalleryHeader returns null unless the gallery type is the Instagram photo gallery,
      // which leaves the container visible but empty.
      if (galleryHeader != null) {
        genericLayout.addView(galleryHeader, layoutParams);
      }

    } else if (item.actionType == ActionType.ROW) {
      // Background is cleared so the tiles inside the grid supply all visible surfaces.
      com.selbero.azimov.model2.ResourceUtils.setBackground(view, null);
      view.setBackgroundColor(Color.TRANSPARENT);

      genericLayout.setVisibility(View.VISIBLE);
      textLayout.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);

      // create the grid view
      final android.view.View gridView = buildRowView(item);
      // buildRowView recurses through child links, so one cursor row can expand into a whole grid
      // of nested rows and columns.
      genericLayout.addView(gridView);

      // hidden by a restriction
    } else if (state == RestrictionState.HIDDEN) {
      // A hidden link keeps its row but shows neither text nor divider, and gets no click
      // listener.
      textLayout.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);

    } else {
      title.setText(item.title);
      title.setVisibility(View.VISIBLE);

      if (!hidePictures) {
        thumbnail.setVisibility(View.VISIBLE);

        // Read from the cursor directly rather than from the ActionLink, and getColumnIndexOrThrow
        // fails if the column is missing.
        final String icon = cursor.getString(cursor
            .getColumnIndexOrThrow("picture_url_android"));

        // The default icon is computed before the branch so it can act as the remote placeholder
        // and as the fallback for unknown resource names.
        final Drawable d = getIcon(context, item);

        // The literal "blank" hides the thumbnail entirely, which is different from an empty
        // value, which shows the default icon.
        if ("blank".equals(icon)) {
          thumbnail.setVisibility(View.GONE);

        } else if (com.selbero.azimov.util.AppUtil.isNotEmpty(icon)) {
          // Any value starting with "http" (including https) is loaded remotely; anything else is
          // treated as a drawable resource name.
          if (icon.startsWith("http")) {
            com.selbero.azimov.util.ImageUtils.ImageLoader.load(thumbnail, icon)
                .placeholder(d)
                .start();
          } else {
            Drawable id = com.selbero.azimov.model2.ResourceUtils.getDrawableByName(context,
                icon);
            // If no drawable has that name, the default icon from getIcon is used instead.
            thumbnail.setImageDrawable(id == null ? d : id);
          }

        } else {
          thumbnail.setImageDrawable(d);
        }

      } else {
        thumbnail.setVisibility(View.GONE);
      }

      // If this AL is a UA inbox, get the unread count
      // and display it.
      if (item.actionType == ActionType.UAINBOX) {

        // Same view as the countLabel reset above; it is shown right away and then hidden or
        // updated by the first emitted count.
        final TextView label = view.findViewById(R.id.count);
        label.setVisibility(View.VISIBLE);

        // Observe the unread count.
        final Disposable countSubscription = Product.getInstance().getComponent(PushManager.class)
            .getMessageCenter().getInbox()
            .observeUnreadCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(count -> showCount(label, count),
                error -> hideBadge(label, error));
        disposables.add(countSubscription);
        // Tagging the subscription lets the next bindView of this view find and remove it.
        label.setTag(R.id.count, countSubscription);
      }

      // A disabled link shows a dialog on click and never runs handleAction or the pane click
      // listener.
      if (state == RestrictionState.DISABLED) {
        view.setOnClickListener(new android.view.View.OnClickListener() {
          @Override
          public void onClick(View v) {
            android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(
                context)
                    .setTitle(
                        Strings
                            .actionLinksDisabledTitle())
                    .setMessage(
                        Strings.actionLinksDisabledMessage())
                    .setPositiveButton(
                        com.selbero.azimov.R.string.close, null)
                    .create();

            dlg.show();
          }
        });

      } else {
        view.setOnClickListener(new android.view.View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // handleClick runs first; the outer listener is called only when the slave pane is
            // shown, such as in a two-pane layout.
            handleClick(context, v, item);

            if (com.selbero.azimov.util.AppUtil
                .isSlavePaneShown(activity)) {
              clickListener.onClick(v);
            }
          }
        });
      }
    }
  }

  /**
   * Counts of zero or less hide the badge; for example, 3 shows "3" in the default locale's
   * digits.
   */
  private static void showCount(TextView label, Integer count) throws Exception {
    if (count > 0) {
      label.setVisibility(View.VISIBLE);
      label.setText(String.format(Locale.getDefault(), "%d", count));
    } else {
      label.setVisibility(View.GONE);
    }
  }

  /**
   * Any error in the unread-count stream hides the badge rather than leaving an old count visible.
   */
  private static void hideBadge(TextView label, Throwable error) throws Exception {
    label.setVisibility(View.GONE);
  }

  /**
   * Creates the gallery header view for the Action Link
   *
   * @return the header view
   */
  private GalleryHeaderView createGalleryHeader() {
    // Only the Instagram photo gallery type produces a thumbs provider; for any other type the
    // method returns null.
    final InstagramGalleryType galleryType = ActionLink.getInstagramGalleryType();

    com.selbero.gallery.provider.InstagramThumbsProvider thumbsProvider = null;

    if (galleryType == InstagramGalleryType.INSTAGRAM_PHOTO_GALLERY) {
      // Uses the shared default executor service so thumbnail loading happens off the caller's
      // thread.
      thumbsProvider = com.selbero.gallery.provider.InstagramThumbsProvider
          .create(
              Controller
                  .getAppContext(),
              TaskExecutor.getDefault().getExecutorService());
    }

    GalleryHeaderView headerView = null;

    if (thumbsProvider != null) {
      // Uses the application context held by the adapter, not the activity.
      headerView = new GalleryHeaderView(context);
      headerView.setGalleryHeaderThumbsProvider(thumbsProvider);
    }

    return headerView;
  }

  /**
   * Builds the Grid View for Grid Action Links
   *
   * @param uaLink the grid action link
   * @return the grid view
   */
  private android.view.View buildRowView(final ActionLink uaLink) {

    android.view.View view = null;
    // ROW and COLUMN are containers whose children come from the database; other types become
    // leaves: a web view, a video or an image tile.
    if (uaLink.actionType == ActionType.ROW
        || uaLink.actionType == ActionType.COLUMN) {
      view = new android.widget.LinearLayout(context);
      final android.widget.LinearLayout linearLayout = (LinearLayout) view;
      // Rows lay their children out side by side and columns stack them, so alternating nesting
      // forms a grid.
      linearLayout.setOrientation(uaLink.actionType == ActionType.ROW
          ? android.widget.LinearLayout.HORIZONTAL
          : android.widget.LinearLayout.VERTICAL);

      android.view.ViewGroup.LayoutParams params = null;

      // a column takes a weight from its action value
      if (uaLink.actionType == ActionType.COLUMN) {

        int weight = 1;
        // Only an all-digit action value sets the weight; for example, "3" gives weight 3, while
        // "" or "2x" leave it at 1.
        if (!TextUtils.isEmpty(uaLink.actionValue)
            && TextUtils.isDigitsOnly(uaLink.actionValue)) {
          weight = Integer.parseInt(uaLink.actionValue);
        }

        // Width 0 with a weight makes sibling columns inside a horizontal row share its width in
        // proportion; for example, weights 1 and 2 take one third and two thirds.
        params = new android.widget.LinearLayout.LayoutParams(0,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        ((android.widget.LinearLayout.LayoutParams) params).weight = weight;

      } else {
        params = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      }

      // Children are the links whose parent is this link's serial, filtered by the same header and
      // thumbnail flags as the adapter.
      final android.database.Cursor rowCursor = ActionLink
          .queryActionLinks(
              context, uaLink.serial, this.showHeaderImage,
              this.showThumbnails);

      // Each child may itself be a row or column, so this recursion continues until only leaf
      // tiles remain.
      while (rowCursor.moveToNext()) {
        final ActionLink rowLink = new ActionLink(rowCursor);
        final android.view.View rowView = buildRowView(rowLink);
        linearLayout.addView(rowView);
      }

      // Closed here because the cursor is used only to build the views above, and no view keeps a
      // reference to it.
      rowCursor.close();

      // Set after the children are added; parent containers read these parameters when the layout
      // is added.
      linearLayout.setLayoutParams(params);

      // check if it's an HTML tile
    } else if (uaLink.actionType == ActionType.HTMLTILE) {
      final android.webkit.WebView wv = new android.webkit.WebView(context);
      // The HTML comes from the action value, and relative references in it resolve against the
      // app's asset folder.
      wv.loadDataWithBaseURL("file:///android_asset/", uaLink.actionValue,
          "text/html", "utf-8",
          null);
      view = wv;

      // check if it's a video
    } else {
      // Any picture URL containing ".mp4" is shown as a video tile; pictureUrl must not be null
      // here.
      if (uaLink.pictureUrl.contains(".mp4")) {
        view = createVideoTile(uaLink);

      } else {
        view = createTile(uaLink);
      }
    }

    return view;
  }

  /**
   * Creates a ActionLink Tile
   *
   * @param item the action link model
   * @return view
   */
  private android.view.View createTile(final ActionLink item) {
    // Inflated without a parent; the LinearLayout parameters set at the end replace whatever the
    // layout root declared.
    final android.view.View tileView = View.inflate(
        context, R.layout.action_link_tile, null);

    // decide on image size and replace place holder
    final ResizableImageView image = (ResizableImageView) tileView
        .findViewById(R.id.image);

    // The picture-size string fixes the image ratio so the tile reserves its height before the
    // image loads.
    if (!TextUtils.isEmpty(item.pictureSize)) {
      image.setFixedRatioFromString(item.pictureSize);
    }

    // The themed placeholder is shown while a remote picture loads, and on its own when the link
    // has no picture.
    final Drawable placeHolder = com.selbero.azimov.model2.ThemeManager.ThemeDrawableBuilder
        .of(context)
        .withResId(R.drawable.action_links_tile_place_holder)
        .build();

    if (!TextUtils.isEmpty(item.pictureUrl)) {
      com.selbero.azimov.util.ImageUtils.ImageLoader.load(image, item.pictureUrl)
          .placeholder(placeHolder)
          .start();
    } else {
      image.setImageDrawable(placeHolder);
    }

    // the centered title is only shown when there is no picture
    final android.widget.TextView centred = (TextView) tileView
        .findViewById(R.id.title_centered);
    final android.widget.TextView bottom = (TextView) tileView
        .findViewById(R.id.title);
    // Without a picture, the title is drawn centred on the placeholder; with a picture, no title
    // is shown, because the bottom title is always hidden.
    if (TextUtils.isEmpty(item.pictureUrl)) {
      centred.setText(item.title);
      centred.setTextColor(com.selbero.azimov.model2.ThemeManager.getColor(
          context, R.color.action_links_tile_textColor));
      centred.setVisibility(View.VISIBLE);
    } else {
      centred.setVisibility(View.GONE);
    }
    bottom.setVisibility(View.GONE);

    // Check for blank action links
    if (item.actionType != ActionType.BLANK) {
      tileView.setClickable(true);
      tileView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          handleClick(context, v, item);
        }
      });

    } else {
      if (tileView instanceof FrameLayout) {
        ((FrameLayout) tileView).setForeground(null);
      }
      tileView.setClickable(false);
      tileView.setOnClickListener(null);
    }

    // Width fills the parent row or column; only left and top margins are added, so tiles next to
    // each other are separated by one margin each.
    final android.view.ViewGroup.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    final int padding = getTileMargin();

    ((android.widget.LinearLayout.LayoutParams) params).setMargins(padding, padding, 0,
        0);

    tileView.setLayoutParams(params);

    return tileView;
  }

  /**
   * Handle a click.
   *
   * @param v the view
   */
  private void handleClick(Context context, android.view.View v, ActionLink item) {

    // If it's an HTML type message then the
    // title is inserted rather than actionValue
    if (item.actionType == ActionType.HTML
        && !StreamUtil.isBlank(item.actionValue)) {
      // For HTML links the analytics value is the fixed label "html content" instead of the HTML
      // body; a null title is sent as an empty string.
      dispatchEvent(new com.pritelor.analytics.event.LinkClickEvent(
          screenName,
          item.title == null ? "" : item.title, "html content"));
    } else {
      dispatchEvent(new com.pritelor.analytics.event.LinkClickEvent(
          screenName, item.title == null ? "" : item.title,
          item.actionValue));
    }

    // The game event carries only the link's serial under the "serial" key.
    final HashMap<String, Object> params = new HashMap<>();
    params.put("serial", item.serial);
    GameApi.getInstance().track(GameEventType.ACTION_LINK, params);

    // Tracking always happens before the action, even when handleAction has no branch for the type
    // and does nothing.
    handleAction(v, item);
  }

  private void dispatchEvent(final com.pritelor.analytics.event.LinkClickEvent event) {
    com.pritelor.core.product.Product.getInstance()
        .getAnalytics().track(event);
  }

  /**
   * Creates a ActionLink Video Tile
   *
   * @param item the action link model
   * @return view
   */
  private android.view.View createVideoTile(final ActionLink item) {
    // Video tiles use the application context held by the adapter, like the other tiles.
    final com.selbero.azimov.view.DiscoverVideoView videoView = new com.selbero.azimov.view.DiscoverVideoView(
        context);
    final android.view.ViewGroup.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    videoView.setLayoutParams(params);

    final int padding = getTileMargin();

    ((android.widget.LinearLayout.LayoutParams) params).setMargins(padding, padding,
        padding, padding);

    // The picture URL is the video source for these tiles.
    videoView.setVideo(item.pictureUrl);
    videoView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        handleClick(context, v, item);
      }
    });

    return videoView;
  }

  /**
   * @return the margin set for the tiles
   */
  private int getTileMargin() {
    // The margin is a themed dimension, so every tile and row padding follows the current theme.
    return com.selbero.azimov.model2.ThemeManager.ThemeFloatBuilder.of(context)
        .withResId(R.dimen.action_tiles_margin)
        .getIntValue();
  }

  /**
   * Get the default icon for the action link.
   *
   * @return the drawable.
   */
  protected Drawable getIcon(Context context, ActionLink item) {
    // A null title becomes "" so the keyword checks below cannot fail.
    final String titleLower = item.title == null ? "" : item.title.toLowerCase();
    ActionType actionType = item.actionType;

    // Get the icon
    int resId;

    // Branches run in order and title keywords are checked before most types; for example, an RSS
    // link titled "About us" gets the info icon, not the RSS icon.
    if (titleLower.contains("youtube")
        || actionType == ActionType.YOUTUBE) {
      resId = R.drawable.ic_social_youtube;
    } else if (titleLower.contains("twitter")
        || titleLower.contains("tweet")) {
      resId = R.drawable.ic_social_twitter;
    } else if (titleLower.contains("about")
        || actionType == ActionType.ABOUTUS) {
      resId = R.drawable.ic_social_info;
    } else if (titleLower.contains("facebook")) {
      resId = R.drawable.ic_social_facebook;
    } else if (actionType == ActionType.SLIDESHOW) {
      resId = R.drawable.ic_social_gallery;
    } else if (actionType == ActionType.FLICKR_PHOTO_GALLERY
        || actionType == ActionType.FLICKR_SET_PHOTO_GALLERY
        || actionType == ActionType.FLICKR_POST_PHOTO) {
      resId = R.drawable.ic_social_flickr;
    } else if (actionType == ActionType.EMAIL
        || actionType == ActionType.UAINBOX) {
      resId = R.drawable.ic_social_email;
    } else if (actionType == ActionType.RSS) {
      resId = R.drawable.ic_social_rss;
    } else if (actionType == ActionType.AURASMA) {
      resId = R.drawable.ic_social_aurasma;
    } else if (titleLower.matches("(l|L)inked.*(i|I)n.*")) {
      resId = R.drawable.ic_social_linkedin;
    } else if (titleLower.matches("(?i).*Instagram.*")) {
      resId = R.drawable.ic_social_instagram;
    } else if (actionType == ActionType.APP_PREFERENCES) {
      resId = R.drawable.footer_preferences;
    } else if (actionType == ActionType.RATE_THIS_APP) {
      resId = R.drawable.ic_social_rate;
    } else if (actionType == ActionType.TELL_A_FRIEND) {
      resId = R.drawable.ic_social_tellafriend;
    } else if (actionType == ActionType.SEND_FEEDBACK) {
      resId = R.drawable.ic_social_feedback;

    } else if (actionType == ActionType.DISABLE_GOOGLE_ANALYTICS) {

      // The icon shows the current analytics state: enabled gives the holo check-off drawable and
      // disabled gives the gray checkmark. handleAction sets the same pair after a toggle.
      final AnalyticsManager m = Product.getInstance()
          .getAnalytics();
      if (m.isEnabled()) {
        resId = R.drawable.btn_check_off_holo_dark;
      } else {
        resId = R.drawable.checkmark_gray;
      }

    } else {
      // Every link that matches no earlier keyword or type gets the generic website icon.
      resId = R.drawable.ic_social_website;
    }

    return com.selbero.azimov.model2.ThemeManager.ThemeDrawableBuilder.of(
        context).withResId(resId).build();
  }

  /**
   * Handles the action associated with the "action link". <p> This is protected to allow hooks.
   *
   * @param v    the action link view
   * @param item the action link.
   */
  protected void handleAction(android.view.View v, ActionLink item) {

    // For YouTube, website, banner, HTML and PDF links, a blank action value matches no branch, so
    // the click does nothing after tracking.
    if (item.actionType == ActionType.YOUTUBE
        && !StreamUtil.isBlank(item.actionValue)) {
      openYoutube(item.actionValue);

    } else if ((item.actionType == ActionType.WEBSITE || item.actionType == ActionType.BANNER)
        && !StreamUtil.isBlank(item.actionValue)) {
      openUrl(item.actionValue, item.title);

    } else if (item.actionType == ActionType.HTML
        && !StreamUtil.isBlank(item.actionValue)) {

      openHtml(item.actionValue);

    } else if (item.actionType == ActionType.PDF
        && !StreamUtil.isBlank(item.actionValue)) {

      openPdf(item.actionValue);

    } else if (item.actionType == ActionType.ABOUTUS) {
      openAbout();

    } else if (item.actionType == ActionType.SUBGROUP) {
      // A subgroup opens the action-links screen again with this link's serial as the parent, so
      // its children are listed there.
      final Nav nav = new Nav("/action_links");
      nav.setParentRef(item.serial);
      ReplaceInfoUtil.post(nav);

    } else if (item.actionType == ActionType.INSTAGRAM_PHOTO_GALLERY) {
      openInstagramGallery();

    } else if (item.actionType == ActionType.EMAIL) {
      // Email has no blank check; sendEmail handles empty or invalid JSON itself.
      sendEmail(item.actionValue);

    } else if (item.actionType == ActionType.SLIDESHOW) {
      openGallery();

    } else if (item.actionType == ActionType.UAINBOX) {
      openInbox();

    } else if (item.actionType == ActionType.PHOTOCREATION) {
      openPhotoCreator();

    } else if (item.actionType == ActionType.APP_PREFERENCES) {
      openSettings();

    } else if (item.actionType == ActionType.RATE_THIS_APP) {
      AboutFragment.rateApp(activity);

    } else if (item.actionType == ActionType.TELL_A_FRIEND) {
      AboutFragment.showTellAFriendDialog(activity);

    } else if (item.actionType == ActionType.SEND_FEEDBACK) {
      AboutFragment.sendFeedbackEmail(activity);

    } else if (item.actionType == ActionType.DISABLE_GOOGLE_ANALYTICS) {
      // Flips the analytics state and updates this row's thumbnail to the icon getIcon would now
      // choose; the view must contain the thumbnail ImageView.
      final AnalyticsManager m = Product.getInstance()
          .getAnalytics();

      if (!m.isEnabled()) {
        m.enable();
        ((android.widget.ImageView) v.findViewById(com.selbero.azimov.R.id.thumbnail))
            .setImageResource(com.selbero.azimov.R.drawable.btn_check_off_holo_dark);
      } else {
        m.disable();
        final int resId = com.selbero.azimov.R.drawable.checkmark_gray;
        ((ImageView) v.findViewById(com.selbero.azimov.R.id.thumbnail))
            .setImageResource(resId);
      }
    }
  }

  private void openSettings() {
    // Like the other open methods, navigation is posted as a Nav route instead of starting an
    // activity here.
    final Nav u = new Nav("/settings");
    ReplaceInfoUtil.post(u);
  }

  /**
   * Opens the photo frame creator screen.
   */
  protected void openPhotoCreator() {
    final Nav u = new Nav("/photo_frame_creator");
    ReplaceInfoUtil.post(u);
  }

  /**
   * Opens the UA inbox screen.
   */
  protected void openInbox() {
    final Nav u = new Nav("/richpush");
    ReplaceInfoUtil.post(u);
  }

  /**
   * Starts the activity for the Gallery screen
   */
  protected void openGallery() {
    final Nav u = new Nav("/gallery");
    ReplaceInfoUtil.post(u);
  }

  /**
   * Sends an email to the email attached to the actionValue
   *
   * @param email the email object as a string
   */
  protected void sendEmail(String email) {
    // Empty defaults mean an empty or unparsable action value still opens an email with a blank
    // recipient.
    String recipient = "";
    String subject = "";
    String content = "";

    if (!TextUtils.isEmpty(email)) {
      try {
        // Expects keys "email", "subject" and "body"; if one is missing, the fields read before it
        // keep their values and the rest stay empty. For example, JSON with only "email" keeps the
        // recipient but sends an empty subject and body.
        org.json.JSONObject emailObj = new org.json.JSONObject(email);
        recipient = emailObj.getString("email");
        subject = emailObj.getString("subject");
        content = emailObj.getString("body");
      } catch (org.json.JSONException e) {
        com.selbero.azimov.util.Logger.error("ActionLinksAdapter", "Unable to parse email json");
      }
    }
    final String[] emailAddresses = {recipient};

    // Uses the application context held by the adapter, not the activity.
    com.selbero.azimov.util.AppUtil.sendEmail(context, emailAddresses, subject, content, null, null);
  }

  /**
   * Opens the Instagram photo gallery screen.
   */
  protected void openInstagramGallery() {
    final Nav u = new Nav("/gallery_instagram");
    ReplaceInfoUtil.post(u);
  }

  /**
   * Launches the AboutUs screen.
   */
  protected void openAbout() {
    final Nav u = new Nav("/about");
    ReplaceInfoUtil.post(u);
  }

  /**
   * Open a PDF file.
   *
   * @param pdfUrl the PDF url
   */
  protected void openPdf(String pdfUrl) {
    // Overriding onSearchRequested keeps the search key from interrupting the non-cancelable
    // download dialog.
    final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(activity) {
      @Override
      public boolean onSearchRequested() {
        return false;
      }
    };
    progressDialog
        .setTitle(com.selbero.azimov.R.string.eventdetail_doc_loading);
    progressDialog.setCancelable(false);
    progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.show();
    // Stored in a static field so the progress callback below can update it; it is shared by all
    // callers.
    FileCacher.progressDialog = progressDialog;

    com.selbero.azimov.model2.FileCacher.downloadPdf(context, pdfUrl, false, null,
        new com.selbero.azimov.util.resources.ResourceListener() {

          @Override
          public void resourceLoaded(String name, final File file, String type,
                                     boolean isUnknownType) {
            // The listener may run off the main thread, so the dismiss and the PDF opening are
            // moved to the main thread.
            com.selbero.azimov.util.AppUtil.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                progressDialog.dismiss();
                // A null file means the download gave no result; the dialog is dismissed and
                // nothing opens.
                if (file != null) {
                  com.selbero.azimov.util.AppUtil.openPdf(context, file);
                }
              }
            });
          }

        }, new com.selbero.azimov.interfaces.DownloadCallback() {

          @Override
          public void onProgressChange(long bytesReceived, long totalSize) {
            if (FileCacher.progressDialog != null) {
              // Percent complete as an integer; for example, 512 of 2048 bytes gives 25.
              FileCacher.progressDialog.setProgress((int) (bytesReceived * 100 / totalSize));
            }
          }

        });
  }

  /**
   * Opens a html formatted text.
   *
   * @param htmlText the html text
   */
  protected void openHtml(String htmlText) {
    // The action value is treated as page content, not as a URL.
    AppUtil.LinkOpener.createForPage(activity, htmlText).open();
  }

  /**
   * Starts the activity for the clicked link
   *
   * @param url   : Url which is to be loaded
   * @param title : Title which is to displayed in the places bar
   */
  protected void openUrl(String url, String title) {

    // An empty URL does nothing.
    if (!TextUtils.isEmpty(url)) {
      // In case the URL is not a fully qualified URL use the app URL scheme
      // to create a compatible one.
      if (url.startsWith("/")) {
        // Relative paths become app-scheme links; for example, "/news" becomes the scheme followed
        // by ":///news", since the path keeps its own slash.
        url = context.getString(R.string.app_url_scheme) + "://" + url;
      }

      // The link title becomes the default title for the opened screen.
      AppUtil.LinkOpener.createForActivity(activity, url)
          .setDefaultTitle(title)
          .open();
    }
  }

  /**
   * Plays the given YouTube video.
   *
   * @param youtubeId the youtube id of the video to be played
   */
  protected void openYoutube(String youtubeId) {
    // The action value is passed as the YouTube id, as given.
    QuickPlay.playVideoUrl(activity, youtubeId);
  }

}
