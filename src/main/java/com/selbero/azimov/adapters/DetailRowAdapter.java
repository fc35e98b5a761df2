package com.selbero.azimov.adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries.DetailsStyleType;
import com.selbero.azimov.model2.DetailsDisplayQueries.StyleTyped;
import com.selbero.azimov.model2.Resource;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.QuickPlay;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.ThemeManager.ThemeDrawableBuilder;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AnswerButton;
import com.selbero.azimov.view.FeedbackView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for one section of a details screen. rowType decides the layout, how each row is bound
 * and what a tap does.
 */
public class DetailRowAdapter extends RowAdapter {

	public static final String		TAG	= DetailRowAdapter.class.toString();

	private String					text;
	private final StyleTyped				rowType;
	private final boolean			threeLines;
	protected String				sourceName;
	protected String				key;
	protected JSONObject			options;
	protected boolean				editable;
	private int						layoutId;
	protected TextView				textView;
	private RadioGroup				radioGroup;
	private DataObject				item;
	private boolean					thumbRight;

	// Row types that stay clickable
	private StyleTyped[] clickableActions = {
			DetailsStyleType.ACTION_EMAIL,
			DetailsStyleType.ACTION_PHONE,
			DetailsStyleType.VIDEO,
			DetailsStyleType.MUSIC,
			DetailsStyleType.GOOGLE_PLAY,
			DetailsStyleType.FLICKR_GROUP,
			DetailsStyleType.FLICKR_SET,
			DetailsStyleType.DEEP_LINK,
			DetailsStyleType.ACTION_WEB,
			DetailsStyleType.ACTION_TWITTER,
			DetailsStyleType.LINK_REPLACE,
			DetailsStyleType.ACTION_FACEBOOK,
			DetailsStyleType.ACTION_LINKEDIN,
			DetailsStyleType.OPEN_EXTERNAL_ANDROID };

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            the parent activity
	 * @param c
	 *            the cursor to use
	 */
	public DetailRowAdapter(
			androidx.fragment.app.FragmentActivity activity,
			Cursor c,
			String text,
			StyleTyped rowType,
			boolean threeLines,
			String sourceName,
			String key,
			JSONObject options,
			DataObject item) {
		super(activity, c, null);

		this.text = text;
		this.rowType = rowType;
		this.threeLines = threeLines;
		this.sourceName = sourceName;
		this.activity = activity;
		this.key = key;
		this.options = options;
		this.item = item;

		if (options != null) {
			this.thumbRight = options.optBoolean("thumb_right", false);
		}

		// Runs after thumbRight is read because thumbRight affects the layout choice. thumbRight
		// stays false when options is null.
		updateLayout();
	}

	/**
	 * Update the layout for this row
	 */
	private void updateLayout() {
		// The layout depends on editable, so this must run again whenever editable changes (see
		// enableEditing). For ordinary rows the priority is editable, then threeLines, then
		// thumbRight.
		if (rowType.equals(DetailsStyleType.DESCRIPTION_SHOW_MORE)) {
			if (editable) {
				layoutId = R.layout.edit_description;
			} else {
				layoutId = R.layout.description_show_more;
			}
		} else if (rowType.equals(DetailsStyleType.EMBEDDED_WEBSITE)) {
			layoutId = R.layout.embedded_website;
		} else if (rowType.equals(DetailsStyleType.QUESTION)) {
			layoutId = R.layout.details_question;
		} else {
			if (editable) {
				layoutId = R.layout.edit_row_2lines_inverted;
			} else if (threeLines) {
				layoutId = R.layout.row_3lines_inverted;
			} else if (thumbRight) {
				layoutId = R.layout.row_2lines_thumb_right;
			} else {
				layoutId = R.layout.row_2lines;
			}
		}
	}

	@Override
	protected int getLayoutIdForCursor(Cursor c) {
		// Every row of this adapter uses the single layout chosen in updateLayout.
		return layoutId;
	}

	@Override
	protected boolean isDividerHidden() {
		// Dividers are hidden while the row is in edit mode.
		return editable;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		// Cursor columns used here: 1 key or value, 2 title, 3 subtitle, 4 click target, 5 image
		// URL, 6 type code, 7 numeric id.
		String cursor_key = cursor.getString(1);
		String title = cursor.getString(2);
		String subtitle = cursor.getString(3);
		String target = cursor.getString(4);
		String imageUrl = cursor.getString(5);
		String type = cursor.getString(6);
		long id = cursor.getLong(7);

		// Check the type of row
		if (rowType.equals(DetailsStyleType.DESCRIPTION_SHOW_MORE)) {

			// If there is no text, there is nothing to show
			if (TextUtils.isEmpty(cursor_key) && !editable) {

				// Hide the whole view
				View layout = getHolder(view).getView(R.id.content_layout);
				if (layout != null) {
					ViewGroup.LayoutParams params = layout.getLayoutParams();
					params.height = 0;
				}
			} else { // Show more button

				TextView txt = (TextView) view.findViewById(R.id.descriptionText);

				if (editable) {
					// In edit mode the text view is kept so callers can read the edited text
					// through getTextView.
					textView = txt;
					textView.setText(cursor_key);
				} else {

					ViewUtils.setupDescriptionShowMore(view, cursor_key);

					txt.setTextColor(ContextCompat.getColor(context, R.color.details_description_row_title_textColor));
					Drawable bg = ThemeManager.getDrawable(context, R.drawable.details_row_bg);
					ResourceUtils.setBackground(getContentView(view), bg);
				}

			}
		} else if (rowType.equals(DetailsStyleType.DOCUMENTS)) {
			bindDocument(view, cursor_key, id);
		} else if (rowType.equals(DetailsStyleType.FEEDBACK)) {
			bindRating(view, cursor_key);
		} else if (rowType.equals(DetailsStyleType.QUESTION)) {
			bindQuestion(view, cursor_key);
		} else if (rowType.equals(DetailsStyleType.EMBEDDED_WEBSITE)) {
			bindEmbeddedWebsite(view, cursor_key);
		} else {

			// Check for the title
			if (TextUtils.isEmpty(title) && options != null && !editable) {
				title = options.optString("title_txt");
			}

			// If we have no title, make a default from the type
			if (TextUtils.isEmpty(title) && !editable) {
				String typeName;
				// Unknown type codes fall back to "event" for the default title.
				switch (type) {
				case "e":
					typeName = "event";
					break;
				case "et":
					typeName = "event_type";
					break;
				case "v":
					typeName = "venue";
					break;
				case "a":
					typeName = "attendee";
					break;
				default:
					typeName = "event";
					break;
				}

				if (rowType.equals(DetailsStyleType.ACTION_FACEBOOK)) {
					title = Strings.detailActionViewFacebook(typeName);
				} else if (rowType.equals(DetailsStyleType.ACTION_TWITTER)) {
					title = Strings.detailActionViewTwitter(typeName);
				} else if (rowType.equals(DetailsStyleType.ACTION_LINKEDIN)) {
					title = Strings.detailActionViewLinkedin(typeName);
				} else if (rowType.equals(DetailsStyleType.ACTION_EMAIL)) {
					title = Strings.detailActionExchangeEmail(typeName);
				} else if (rowType.equals(DetailsStyleType.ACTION_PHONE)) {
					title = Strings.detailActionCall(typeName);
				} else if (rowType.equals(DetailsStyleType.ACTION_WEB) || rowType.equals(DetailsStyleType.LINK_REPLACE)) {
					title = Strings.detailActionVisitWebsite(typeName);
				} else if (rowType.equals(DetailsStyleType.MUSIC)) {
					title = Strings.detailActionPlayMusic(typeName);
				} else if (rowType.equals(DetailsStyleType.GOOGLE_PLAY)) {
					title = Strings.detailActionGooglePlay(typeName);
				} else if (rowType.equals(DetailsStyleType.VIDEO)) {
					title = Strings.detailActionWatchVideo(typeName);
				} else if (rowType.equals(DetailsStyleType.FLICKR_GROUP) || rowType.equals(DetailsStyleType.FLICKR_SET)) {
					title = Strings.flickrTitle();
				}
			}

			// Fall back to text if needed
			if (TextUtils.isEmpty(title)) {
				title = cursor_key;
			}

			// Row content is filled only when some title was found or the row is editable.
			// updateClickable still runs in every case.
			if (!TextUtils.isEmpty(title) || editable) {
				textView = (TextView) view.findViewById(R.id.title);
				textView.setText(title);

				TextView subtitleTxt = (TextView) view.findViewById(R.id.subtitle);
				if (TextUtils.isEmpty(subtitle) && options != null) {
					subtitle = options.optString("subtitle_txt");
				}
				if (!TextUtils.isEmpty(subtitle)) {
					ViewUtils.setHtmlText(subtitle, subtitleTxt);

					subtitleTxt.setVisibility(View.VISIBLE);
				} else {
					subtitleTxt.setVisibility(View.GONE);
				}

				// Update the icon
				ImageView icon = (ImageView) view.findViewById(R.id.thumbnail);
				
				Drawable defaultImage = null;
				// A "thumb-android" option takes precedence over the icon for the row type. The
				// icon is hidden only when there is neither a placeholder drawable nor an image
				// URL.
				if (options != null && options.has("thumb-android")) {
					defaultImage = ThemeManager.resolveDrawable(options.optString("thumb-android"), true);
				}
				if (defaultImage == null) {
					defaultImage = getIconDrawable(context);
				}

				if (defaultImage == null && TextUtils.isEmpty(imageUrl)) {
					icon.setVisibility(View.GONE);
				} else {
					icon.setVisibility(View.VISIBLE);
					
					ImageUtils.ImageLoader.load(icon, imageUrl).placeholder(defaultImage).start();	
				}

				// Check for a click action
				setClickAction(view, !TextUtils.isEmpty(target) ? target : cursor_key, title);

				// See if the row is editable
				if (options != null && editable && textView != null) {

					// Set a placeholder
					if (options.has("placeholder")) {
						textView.setHint(options.optString("placeholder"));
					}

					// Handle focus change for copying default values on focus
					if (options.has("default_value")) {
						// The "default_value" option is copied in only when the field gains focus
						// while empty, so text that was typed in stays as it is.
						textView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
					}
				}

				if (threeLines) {
					TextView subtitle2 = (TextView) view.findViewById(R.id.subtitle2);

					// Get the item for the type
					DataObject item = null;
					switch (type) {
					// Events
					case "e":
						item = new Event2(id);
						break;

					// Type
					case "et":
						item = new EventType(id);
						break;

					default:
						break;
					}

					// Only event and event type rows get the upper-cased URL line. Other types
					// leave subtitle2 as the layout sets it.
					if (item != null) {
						subtitle2.setText(item.getName().toUpperCase());
						subtitle2.setVisibility(View.VISIBLE);
					}
				}
			}

			// Set non-clickable unless the row type has an action
			updateClickable(view);
		}
	}

	/**
	 * Set the text for focus rows
	 * 
	 * @param v
	 *            the view
	 * @param hasFocus
	 *            the focus
	 */
	private void onFocusChanged(View v, boolean hasFocus) {
		if (hasFocus && TextUtils.isEmpty(((TextView) v).getText())) {
			((TextView) v).setText(options.optString("default_value"));
		}
	}

	/**
	 * @param view
	 *            the view to update
	 */
	protected void updateClickable(View view) {
		boolean clickable = false;
		// clickableActions lists the types that keep their click handling. The check uses
		// identity on the style constants.
		for (StyleTyped check : clickableActions) {
			if (check == rowType) {
				clickable = true;
				break;
			}
		}

		// Disable if not clickable
		if (!clickable) {
			view.setClickable(false);
		}
	}

	/**
	 * Set the click action
	 * 
	 * @param view
	 *            the view to update
	 * @param cursor_key
	 *            the value
	 */
	private void setClickAction(View view, final String cursor_key, final String title) {
		view.setOnClickListener(v -> onRowClicked(cursor_key, title, v));
	}

	/**
	 * Row clicked, open link or perform action
	 * 
	 * @param cursor_key
	 *            the key
	 * @param title
	 *            the title
	 * @param v
	 *            the view
	 */
	private void onRowClicked(String cursor_key, final String title, View v) {

		// Check if we need to login or offer to login
		if (options != null && options.optBoolean("needs_login", false)) {

			// If not logged in, sync with the server
			if (requireLogin(cursor_key, title)) {
				return;
			}

			// Try to offer the login screen if login is detached
			if (tryLoginThen(cursor_key, title)) {
				return;
			}
		}

		// Open the link or perform a special action
		openAction(cursor_key, title);
	}

	/**
	 * Require login before we can open the link
	 * 
	 * @param cursor_key
	 *            the key
	 * @param title
	 *            the title
	 * @return true if we must sync, false if already logged in
	 */
	private boolean requireLogin(final String cursor_key, final String title) {
		// When the user is not logged in, the action runs only from this listener. Returning true
		// stops onRowClicked from opening it at once.
		if (!AttendeeApi.getInstance().isLoggedIn()) {
			AttendeeApi.getInstance().syncThenPrompt(activity, new AttendeeApi.LoginResultListener() {

				@Override
				public void onResult(boolean loggedIn) {

					// Offer the login screen, else open the action
					if (!tryLoginThen(cursor_key, title)) {
						AppUtil.runOnMainThread(() -> openAfterLogin(cursor_key, title));
					}

				}

				/**
				 * Perform the action on the ui thread after the sync
				 * 
				 * @param cursor_key
				 *            the key
				 * @param title
				 *            the title
				 */
				private void openAfterLogin(String cursor_key, String title) {
					openAction(cursor_key, title);
				}

				@Override
				public void onCancelled() {
					// Nothing to do
				}

				@Override
				public void onError() {
					// Nothing to do
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Try to display the login screen if we are detached on login
	 * 
	 * @param cursor_key
	 *            the key
	 * @param title
	 *            the title
	 * @return true if detached on login and we should wait for the screen to close
	 */
	private boolean tryLoginThen(final String cursor_key, final String title) {
		// In detach-on-login mode, the action waits for the prompt result and runs only through
		// onLoginResult.
		if (AttendeeApi.getInstance().isDetachOnLogin()) {

			AttendeeApi.getInstance().onLoginPrompt(activity, loggedIn -> onLoginResult(cursor_key, title, loggedIn));
			return true;
		}
		return false;
	}

	/**
	 * Called after login screen has dismissed
	 * 
	 * @param cursor_key
	 *            the key
	 * @param title
	 *            the title
	 * @param loggedIn
	 *            true if logged in
	 */
	private void onLoginResult(String cursor_key, String title, Boolean loggedIn) {

		// If logged in
		if (loggedIn != null && loggedIn) {

			// Open the action after login
			AppUtil.runOnMainThread(() -> performAction(cursor_key, title));
		}

	}

	/**
	 * Perform the action
	 * 
	 * @param cursor_key
	 *            the key
	 * @param title
	 *            the title
	 */
	private void performAction(String cursor_key, String title) {
		openAction(cursor_key, title);
	}

	/**
	 * Open the URL or perform the action
	 * 
	 * @param cursor_key
	 *            the URL, email, phone etc
	 * @param title
	 *            the title
	 */
	private void openAction(final String cursor_key, String title) {

		// Make sure we have something to work with
		if (!TextUtils.isEmpty(cursor_key)) {
			Product.getInstance().getAnalytics().track(new AnalyticsEvent2(sourceName, "Clicked", title));
			if (rowType.equals(DetailsStyleType.ACTION_EMAIL)) {
				String email = cursor_key.startsWith("mailto:") ? cursor_key : "mailto:" + cursor_key;
				AppUtil.openMailto(activity, email);

				GameApi.getInstance().track(GameEventType.DETAIL_EMAIL, item, cursor_key);
			} else if (rowType.equals(DetailsStyleType.ACTION_PHONE)) {
				AppUtil.dialNumber(activity, cursor_key, null);

				GameApi.getInstance().track(GameEventType.DETAIL_PHONE, item, cursor_key);
			} else if (rowType.equals(DetailsStyleType.VIDEO)) {
				QuickPlay.playVideoUrl(activity, cursor_key);
			} else if (rowType.equals(DetailsStyleType.MUSIC)) {
				QuickPlay.playUrl(activity, cursor_key);

				GameApi.getInstance().track(GameEventType.DETAIL_AUDIO, item, cursor_key);
			} else if (rowType.equals(DetailsStyleType.GOOGLE_PLAY)) {
				QuickPlay.openInMusicApp(context, cursor_key);
			} else if (rowType.equals(DetailsStyleType.DEEP_LINK) || rowType.equals(DetailsStyleType.DEEP_LINK_FIX) || rowType.equals(DetailsStyleType.OPEN_EXTERNAL_ANDROID)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cursor_key));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);
				// When no installed activity can handle the link, the store page for the
				// "android_package_name" option is opened instead. The package name is null when
				// options is null, and empty when the option is missing.
				boolean isIntentSafe = resolveInfo.size() > 0;

				String packageName = null;
				if (!isIntentSafe && options != null) {
					packageName = options.optString("android_package_name");
				}

				if (isIntentSafe) {
					context.startActivity(intent);
				} else {
					AppUtil.openMarketPage(context, packageName);
				}

            } else if (rowType.equals(DetailsStyleType.ACTION_WEB) || rowType.equals(DetailsStyleType.LINK_REPLACE) || rowType.equals(DetailsStyleType.ACTION_TWITTER) || rowType.equals(DetailsStyleType.ACTION_FACEBOOK)
                    || rowType.equals(DetailsStyleType.ACTION_LINKEDIN)) {
				String url = cursor_key;

				if (rowType.equals(DetailsStyleType.LINK_REPLACE)) {
					url = rewriteLink(cursor_key);
				}

				if (rowType.equals(DetailsStyleType.ACTION_TWITTER) && !url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://mobile.twitter.com/" + url;
				}

				AppUtil.LinkOpener.createForContext(activity, url).setDefaultTitle(title).open();

				// Tracks the final URL, after any rewrite.
				GameApi.getInstance().track(GameEventType.DETAIL_WEBSITE, item, url);
			}
		}
	}

	/**
	 * Rewrite the link for data substitution and authentication if needed
	 * 
	 * @param cursor_key
	 *            the URL
	 * @return the rewritten URL
	 */
	private String rewriteLink(String cursor_key) {
		String url = cursor_key;

		// Use the item to add in replaced values
		if (item != null) {
			Map<String, String> mapping = null;
			if (options != null && options.has("trim")) {
				mapping = AppUtil.jsonToMap(options.optJSONObject("trim"));
			}
			url = item.parseTemplate(context, url, mapping, false);
		}

		// See if an authenticated URL is needed
		return Product.getInstance().createTokenReplacer().resolvePlaceholders(context, url);
	}

	/**
	 * Get the icon drawable for the selected row
	 * 
	 * @param context
	 *            the context
	 * @return the drawable
	 */
	private Drawable getIconDrawable(Context context) {
		if (rowType.equals(DetailsStyleType.VIDEO)) {
			return ThemeDrawableBuilder.of(context).withResId(R.drawable.ic_social_video).build();
		} else if (rowType.equals(DetailsStyleType.MUSIC) || rowType.equals(DetailsStyleType.GOOGLE_PLAY)) {
			return ThemeDrawableBuilder.of(context).withResId(R.drawable.ic_social_music).build();
		} else if (rowType.equals(DetailsStyleType.ACTION_EMAIL)) {
			return ThemeDrawableBuilder.of(context).withResId(R.drawable.ic_social_email).build();
		} else if (rowType.equals(DetailsStyleType.ACTION_PHONE)) {
			return ThemeDrawableBuilder.of(context).withResId(R.drawable.ic_social_phone).build();
		} else if (rowType.equals(DetailsStyleType.ACTION_FACEBOOK)) {
			return ThemeDrawableBuilder.of(context).withResId(R.drawable.ic_social_facebook).build();
		} else if (rowType.equals(DetailsStyleType.ACTION_TWITTER)) {
			return ThemeDrawableBuilder.of(context).withResId(R.drawable.ic_social_twitter).build();
		} else if (rowType.equals(DetailsStyleType.ACTION_LINKEDIN)) {
			return ThemeDrawableBuilder.of(context).withResId(R.drawable.ic_social_linkedin).build();
		} else if (rowType.equals(DetailsStyleType.ACTION_WEB) || rowType.equals(DetailsStyleType.LINK_REPLACE) || rowType.equals(DetailsStyleType.DEEP_LINK) || rowType.equals(DetailsStyleType.DEEP_LINK_FIX)) {
			return ThemeDrawableBuilder.of(context).withResId(R.drawable.ic_social_website).build();
		} else if (rowType.equals(DetailsStyleType.FLICKR_GROUP) || rowType.equals(DetailsStyleType.FLICKR_SET)) {
			return ThemeDrawableBuilder.of(context).withResId(R.drawable.ic_social_flickr).build();
		}
		return null;
	}

	@Override
	public int getCount() {
		if (isDocumentUnavailable()) {
			// Reports one row so that the empty documents section still shows the unavailable
			// message instead of nothing.
			return 1;
		}

		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isDocumentUnavailable()) {
			// A fresh view is always built here and convertView is ignored. The cursor has no
			// rows, so the view is filled by showDocUnavailable rather than bindView.
			View result = newView(context, getCursor(), parent);
			showDocUnavailable(result);
			return result;
		}

		return super.getView(position, convertView, parent);
	}

	/**
	 * @return true if the documents are not available
	 */
	private boolean isDocumentUnavailable() {
		// A documents section is treated as unavailable only when its cursor exists but has no
		// rows and the documents setting is on. getCount and getView then switch to a single
		// placeholder row.
		return rowType.equals(DetailsStyleType.DOCUMENTS) && getCursor() != null && super.getCount() == 0 && AppSettings.isDocumentsShown();
	}

	/**
	 * Show document unavailable text
	 * 
	 * @param view
	 *            the view
	 */
	private void showDocUnavailable(View view) {
		ViewUtils.setStringResourceOrHide(((TextView) view.findViewById(R.id.title)), R.string.eventdetail_doc_unavailable, context);
		view.findViewById(R.id.subtitle).setVisibility(View.GONE);
		view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
		view.setOnClickListener(null);
		view.setClickable(false);
	}

	/**
	 * Bind documents
	 * 
	 * @param view
	 *            the view
	 * @param value
	 *            the file name
	 * @param id
	 *            the event id
	 */
	private void bindDocument(View view, String value, long id) {

		// Get the document
		final Resource doc = Product.getInstance().createDocumentLoader().parseDocument(value);
		if (doc == null) {
			showDocUnavailable(view);
		} else {
			((TextView) view.findViewById(R.id.title)).setText(doc.getTitle());

			String subtitle = doc.getSubtitle();

			if (!TextUtils.isEmpty(subtitle)) {
				((TextView) view.findViewById(R.id.subtitle)).setText(subtitle);
			} else {
				view.findViewById(R.id.subtitle).setVisibility(View.GONE);
			}

			view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);

			// Check for already downloaded
			final String serial = Event2.findOriginalSerial(id);
			if (Product.getInstance().createDocumentLoader().isDocumentCached(context, PidTable.getInstance(context).getOriginalCode(StorageUtils.getPid()), serial, doc)) {
				((ImageView) view.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download_completed);
			} else {
				((ImageView) view.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download);
			}

			// Setup callback
			view.setOnClickListener((v) -> downloadDocument(doc, serial, v));
		}
	}

	/**
	 * Download the document
	 * 
	 * @param doc
	 *            the document
	 * @param serial
	 *            the event id
	 * @param v
	 *            the clicked view
	 */
	private void downloadDocument(final Resource doc,
			final String serial,
			final View v) {

		GameApi.getInstance().track(GameEventType.DETAIL_DOCUMENT, item, doc.getFileName());

		// The row stays non-clickable until onDownloadResult runs, on success or failure, so
		// repeated taps cannot start overlapping downloads.
		v.setClickable(false);

		// Create the progress dialog
		final ProgressDialog loadingDialog = new ProgressDialog(activity) {

			@Override
			public boolean onSearchRequested() {
				// Disable searching
				return false;
			}
		};
		loadingDialog.setTitle(R.string.eventdetail_doc_loading);
		// The dialog cannot be cancelled, so it closes only in onDownloadResult.
		loadingDialog.setCancelable(false);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		loadingDialog.show();

		// Do the download
		Product.getInstance().createDocumentLoader().openDocument(activity, PidTable.getInstance(context).getOriginalCode(StorageUtils.getPid()), serial, doc,
				(serial2, file, errorMessage, success) -> onDownloadFinished(loadingDialog, v, doc, serial2, file, errorMessage, success),
				(processed, total) -> onDownloadProgress(loadingDialog, processed, total));
	}

	/**
	 * Called by the SyncService callback when the download ends
	 * 
	 * @param loadingDialog
	 *            the dialog
	 * @param v
	 *            the view
	 * @param doc
	 *            the doc
	 * @param serial
	 *            the serial
	 * @param file
	 *            the file
	 * @param errorMessage
	 *            the error
	 * @param success
	 *            the success
	 */
	private void onDownloadFinished(final ProgressDialog loadingDialog,
			final View v,
			final Resource doc, String serial, 
			final File file,
			final String errorMessage,
			final boolean success) {

		// We might not have a context anymore
		if (context == null) {
			return;
		}

		// Operate on the ui thread
		// The finish callback may arrive off the main thread, so dialog and view work is posted to
		// it.
		AppUtil.runOnMainThread(() -> onDownloadResult(loadingDialog, v, file, doc, errorMessage));
	}

	/**
	 * Called on the ui thread
	 * 
	 * @param loadingDialog
	 *            the loading dialog
	 * @param v
	 *            the view
	 * @param file
	 *            the file
	 * @param doc
	 *            the document
	 * @param errorMessage
	 *            the error message
	 */
	private void onDownloadResult(final ProgressDialog loadingDialog,
			final View v,
			final File file,
			final Resource doc,
			final String errorMessage) {

		// Hide the loading dialog
		loadingDialog.dismiss();

		// Enable link again
		v.setClickable(true);

		// Check for success, open the downloaded file
		if (file != null) {
			Product.getInstance().getAnalytics().track(new AnalyticsEvent2(sourceName, "Open Doc", doc.getTitle()));
			AppUtil.openPdf(context, file);
			((ImageView) v.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download_completed);
		} else {
			Product.getInstance().createDocumentLoader().requestPermission(activity, errorMessage);
		}
	}

	/**
	 * Called on download progress, update the UI
	 * 
	 * @param loadingDialog
	 *            the dialog to update
	 * @param downloaded
	 *            bytes downloaded
	 * @param total
	 *            bytes total
	 */
	private static void onDownloadProgress(final ProgressDialog loadingDialog,
			final long downloaded,
			final long total) {
		// Progress callbacks may arrive off the main thread.
		AppUtil.runOnMainThread(() -> updateProgress(loadingDialog, downloaded, total));
	}

	/**
	 * Update the progress dialog
	 * 
	 * @param loadingDialog
	 *            the dialog to update
	 * @param downloaded
	 *            bytes downloaded
	 * @param total
	 *            bytes total
	 */
	private static void updateProgress(ProgressDialog loadingDialog,
			long downloaded,
			long total) {
		loadingDialog.setMax(100);
		// Multiplying before dividing keeps the percentage from truncating to zero in long
		// arithmetic, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25. The max is reset to 100 on
		// every update, so progress is always a percentage.
		loadingDialog.setProgress((int) (downloaded * 100 / total));
	}

	/**
	 * @return the bound text view, null if none was bound
	 */
	public TextView getTextView() {
		// Returns whichever text view was bound last, from either the editable description or the
		// title row.
		return textView;
	}

	/**
	 * Enable editing
	 */
	public void enableEditing() {
		// Switching to edit mode changes the layout, so the layout is recomputed here.
		editable = true;
		updateLayout();
	}

	/**
	 * Bind a rating view
	 * 
	 * @param view
	 *            the view
	 * @param value
	 *            the numeric value
	 */
	private void bindRating(View view, String value) {
		// Only a FeedbackView receives the rating. The value is parsed as an integer.
		if (view instanceof FeedbackView) {
			((FeedbackView) view).loadEvent(item, Integer.valueOf(value));
		}
	}

	/**
	 * Bind a question
	 * 
	 * @param view
	 *            the view into
	 * @param value
	 *            the selected value
	 */
	private void bindQuestion(View view, String value) {

		// Get the radio group for the options
		radioGroup = (RadioGroup) view.findViewById(R.id.answers_radio_group);

		try {

			// Get the question parts
			TextView questionTxt = (TextView) view.findViewById(R.id.title);
			// "title_txt" and "answers" are required here. A missing key or a bad entry is logged
			// and stops adding buttons, and the buttons already added stay in place.
			questionTxt.setText(options.getString("title_txt"));

			// Apply the theme text colors
			applyTextColors(questionTxt, context);

			// Add radio buttons
			JSONArray answersJSON = options.getJSONArray("answers");

			// Check for selected radio button
			int selectedIndex = -1;
			if (!TextUtils.isEmpty(value)) {
				// With duplicate answers, the last match becomes the selected index.
				for (int i = 0; i < answersJSON.length(); i++) {
					if (answersJSON.getString(i).equals(value)) {
						selectedIndex = i;
					}
				}
			}

			// Layout
			final int margins = AppUtil.dimensToPx(10);
			RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			radioParams.setMargins(margins, margins, margins, 0);

			// Clear buttons left from an earlier bind of this row
			radioGroup.clearCheck();
			radioGroup.removeAllViews();

			for (int i = 0; i < answersJSON.length(); i++) {
				String answer = answersJSON.getString(i);

				Context contextToUse = activity;
				if (themed) {
					contextToUse = new ContextThemeWrapper(context, R.style.Theme_AzimovTheme);
				}

				// Create button
				AnswerButton button = new AnswerButton(contextToUse);
				ViewUtils.assignViewId(button);
				// The tag stores the answer's index, so readers of getAnswersGroup can map a
				// checked button back to its position in "answers".
				button.setTag(R.id.tag_answer_index, i);
				button.setText(answer);
				// Answers can be picked only in edit mode.
				button.setEnabled(editable);

				// Apply the theme text colors
				applyTextColors(button, context);

				radioGroup.addView(button, radioParams);

				// Update button drawable
				button.setButtonDrawable(R.drawable.btn_radio);

				// Update checked radio button
				if (selectedIndex >= 0 && selectedIndex == i) {
					button.setChecked(true);
				}
			}
		} catch (JSONException jsonEx) {
			Logger.error(TAG, "Error while parsing a question JSON options", jsonEx);
		}
	}

	/**
	 * @return the radio group for questions, null if non applicable
	 */
	public RadioGroup getAnswersGroup() {
		return radioGroup;
	}

	/**
	 * Set up an embedded website
	 * 
	 * @param view
	 *            the view
	 * @param value
	 *            the URL
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void bindEmbeddedWebsite(View view, String value) {
		WebView webView = view.findViewById(R.id.webview);

		// Update the URL if needed
		String url = rewriteLink(value);
		webView.loadUrl(url);
		
		// Open other urls in the web view
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigation inside this web view instead of handing it to another
                // app.
                view.loadUrl(url);
                return true;
            }
		});

		// Apply a user agent
		String userAgent = AppSettings.getUserAgent();
		if (!TextUtils.isEmpty(userAgent)) {
			webView.getSettings().setUserAgentString(userAgent);
		}
		
		// Enable javascript and storage
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(AppSettings.isWideViewportEnabled());
		
		// When offline, cached pages are used even if they are stale.
		if (NetworkUtils.isOnline()) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// Get the height
		final int height = AppUtil.dimensToPx(options.optInt("height"));
		
		// Resize it
		View contentLayout = view.findViewById(R.id.content_layout);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		contentLayout.setLayoutParams(params);

	}
}
