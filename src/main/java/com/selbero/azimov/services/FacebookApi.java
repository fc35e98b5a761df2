/*
 * Wraps the Facebook SDK in one lazily created instance whose constructor initializes the SDK,
 * creates the login callback registry and starts two trackers. One tracker copies granted and
 * declined permissions into external preferences; the other fills in the attendee profile when a
 * new Facebook profile appears. Login registers result callbacks and opens FacebookDialogActivity,
 * and its results arrive only once the host forwards onActivityResult here. Profile, picture and
 * friends calls first require an unexpired token, and profile and friends calls also check the
 * stored permission flags. Share and invite calls fill placeholders in configured text and URLs,
 * then pass everything to FacebookDialogActivity as intent extras.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.pritelor.config.InfoConfig;
import com.pritelor.config.Strings;
import com.selbero.azimov.util.Logger;
import com.pritelor.core.navigation3.Attendee;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selbero.azimov.Controller;
import com.selbero.azimov.FacebookDialogActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.exceptions.LoginRequiredException;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.FriendsCallback;
import com.selbero.azimov.interfaces.PairCallback;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.interfaces.ProfileCallback;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.QuickPlay;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook SDK wrapper
 */
public class FacebookApi {

	/**
	 * Single shared instance, built on the first getInstance call.
	 */
	private static FacebookApi instance;

	/**
	 * Login callbacks are registered on this registry, and it only receives results that
	 * onActivityResult feeds in.
	 */
	private final CallbackManager callbackManager;
	/**
	 * Holds the AccessTokenTracker, which rewrites the permission flags on every non-null token
	 * change until stopTracking.
	 */
	private final AccessTokenTracker profileTracker;
	/**
	 * Holds the ProfileTracker, which auto-fills the attendee profile when the current Facebook
	 * profile changes.
	 */
	private final ProfileTracker accessTokenTracker;

	/**
	 * Edge length in pixels of the square thumbnail picture requested for the user and for
	 * friends.
	 */
	private final int thumbSize;
	private final int wideImageSize;

	/**
	 * The SDK is initialized first so that the callback manager and trackers created after it find
	 * it ready.
	 */
	protected FacebookApi() {
		final Context context = Controller.getAppContext();

		// Initialize the SDK
		FacebookSdk.setIsDebugEnabled(AppUtil.isDebuggable());
		FacebookSdk.sdkInitialize(context);

		// Create the callback registry
		callbackManager = CallbackManager.Factory.create();

		// Track access token changes and keep the stored permissions in sync
		profileTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
				// The new token is applied even when it is null, so a logout clears it;
				// permissions are synced only for a non-null token.
				AccessToken.setCurrentAccessToken(newAccessToken);
				if (newAccessToken != null) {
					syncPermissions(newAccessToken);
				}
			}
		};

		// Track profile changes to simplify the setup flow
		// (in case we change/grab a new profile)
		accessTokenTracker = new ProfileTracker()
		{
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
				// If the user still needs to be set up then we should
				// automatically attempt to setup the facebook account
				// details
				final PreferenceStore ps = GlobalPreferences.getInstance();
				// syncId stays null when global preferences are unavailable, and the check below
				// treats that like "nothing synced yet".
				String syncId = null;
				if (ps != null) {
					syncId = ps.getStringValue("Sync_social_network_id", null);
				}
				// Test if we are syncing against a "profile"
				// - If we have not setup the user then we should
				// - Offer to sync the details
				if (AttendeeApi.getInstance().needsSetup() && newProfile != null && !newProfile.equals(oldProfile) && (TextUtils.isEmpty(syncId) || syncId.equals("fb:::" + newProfile.getId()))) {
					// We have a newly logged in user!
					final Map<String, String> profile = buildProfileMap(newProfile);
					// Reached only when the attendee still needs setup, the profile really
					// changed, and either nothing is synced or the ids match. With stored id
					// "fb:::123", a new profile with id 123 passes and one with id 456 is skipped.
					// The logging listener means a failed update is neither retried nor reported.
					AttendeeApi.getInstance().updateProfile(profile, null, new FinishListener() {
						@Override
						public void onFinish(Boolean success) {
							Logger.info("FacebookApi", "Updated user profile");
						}
					});
				}
			}
		};
		// Both trackers run from here until stopTracking, so they also see token and profile
		// changes caused by login below.
		profileTracker.startTracking();
		accessTokenTracker.startTracking();
		final Resources res = context.getResources();

		// getDimension already returns pixels as a float; it is truncated to int before being
		// passed to AppUtil.dimensToPx.
		thumbSize = AppUtil.dimensToPx((int) res.getDimension(R.dimen.detail_thumb_bg));
		wideImageSize = AppUtil.dimensToPx((int) res.getDimension(R.dimen.detail_wide_picture_bg_width));
	}

	/**
	 * The first call performs the whole SDK setup, so it needs Controller's application context to
	 * be available.
	 */
	public static FacebookApi getInstance() {
		if (instance == null) {
			instance = new FacebookApi();
		}
		return instance;
	}

	public boolean isLoggedIn() {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// An expired token counts as logged out even while it is still the current token;
		// requireLogin depends on this.
		return accessToken != null && !accessToken.isExpired();
	}

	/**
	 * Callbacks are registered before the dialog activity starts so that the result has a
	 * destination; they fire only after the host passes its activity result to onActivityResult.
	 */
	public void login(Activity activity, final FinishListener listener) {

		// Register callbacks immediately
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				final AccessToken accessToken = result.getAccessToken();
				// Flags are synced directly so they are written before the listener runs, rather
				// than waiting for the token tracker.
				AccessToken.setCurrentAccessToken(accessToken);
				syncPermissions(accessToken);

				if (listener != null) {
					listener.onFinish(true);
				}
			}

			@Override
			public void onCancel() {
				// On cancelled
				if (listener != null) {
					// Listeners get three outcomes: true on success, null on cancel and false on
					// error.
					listener.onFinish(null);
				}
			}

			@Override
			public void onError(FacebookException exception) {
				Logger.error("FacebookApi", exception.toString());

				if (listener != null) {
					listener.onFinish(false);
				}
			}
		});

		// Start from the given Activity when there is one, otherwise from
		// the application context as a new task
		if (activity != null) {
			Intent intent = new Intent(Controller.getAppContext(), FacebookDialogActivity.class);
			intent.setAction("login");

			activity.startActivity(intent);

		} else {
			Intent intent = new Intent(Controller.getAppContext(), FacebookDialogActivity.class);
			intent.setAction("login");
			// Starting an activity from the application context rather than an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Controller.getAppContext().startActivity(intent);
		}
	}

	/**
	 * Ensures that we are logged into facebook
	 */
	private void requireLogin() throws LoginRequiredException {
		// Guard called by the profile, picture, friends, invite and share methods, which throw
		// before starting any request or dialog.
		if (!isLoggedIn()) {
			throw new LoginRequiredException("Facebook login required");
		}
	}

	/**
	 * Only the two permissions this class reads are written. Declined ones are applied second, so
	 * a permission in both sets ends up false. A flag never written reads as false through the
	 * default value used by callers.
	 */
	private void syncPermissions(AccessToken accessToken) {
		Set<String> accept = accessToken.getPermissions();
		PreferenceStore ps = SyncUserPrefs.getExternalPrefs();
		for (String s : accept){
			if ("user_friends".equals(s)){
				ps.putBooleanValue("fb:::user_friends", true);
			} else if ("public_profile".equals(s)){
				ps.putBooleanValue("fb:::public_profile", true);
			}	
		}
		Set<String> reject = accessToken.getDeclinedPermissions();
		for (String s : reject){
			if ("user_friends".equals(s)){
				ps.putBooleanValue("fb:::user_friends", false);
			} else if ("public_profile".equals(s)) {
				ps.putBooleanValue("fb:::public_profile", false);
			}
		}
	}

	/**
	 * Stops the trackers and logs out of Facebook
	 */
	public void stopTracking() {
		// Trackers stop before logOut, so the token change it causes reaches neither tracker.
		profileTracker.stopTracking();
		accessTokenTracker.stopTracking();
		LoginManager.getInstance().logOut();
	}

	public void syncSocialProfile(final FinishListener listener) throws LoginRequiredException {
		// Throws before the listener is touched, so callers must handle LoginRequiredException as
		// well as the callback.
		requireLogin();

		final PreferenceStore prefs = GlobalPreferences.getInstance();
		// Counts as synced only when both the id and email keys exist; if either is missing, the
		// Graph request runs again.
		if (!(prefs.containsKey("Sync_social_network_id") && prefs.containsKey("Sync_social_network_email"))) {

			// Check permissions
			final PreferenceStore ps = SyncUserPrefs.getExternalPrefs();
			// The flag reflects the stored public_profile grant.
			final boolean isPublicProfilePermitted = ps.getBooleanValue("fb:::public_profile", false);

			if (isPublicProfilePermitted) {
				// Permissions already granted, so grab the profile details
				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject existingUser, GraphResponse response) {
						// A null user means the request failed; the listener then gets false and
						// no preferences are written.
						if (existingUser != null && GlobalPreferences.getInstance() != null) {
							// Extract necessary details
							PreferenceStore ps = GlobalPreferences.getInstance();
							if (ps != null) {
								// The id is stored with the "fb:::" prefix, the same form the
								// profile tracker compares against.
								ps.putStringValue("Sync_social_network_id", "fb:::" + existingUser.optString("id"));
								// optString yields an empty string for absent fields, so a user
								// without an email still stores the key and passes the synced
								// check next time.
								ps.putStringValue("Sync_social_network_email", existingUser.optString("email"));
								ps.putStringValue("Sync_social_network_first_name", existingUser.optString("first_name"));
								ps.putStringValue("Sync_social_network_last_name", existingUser.optString("last_name"));
							}

							final PreferenceStore sps = SyncUserPrefs.getExternalPrefs();
							sps.putStringValue("external_user_profile_name", existingUser.optString("name"));
							final JSONObject picture = existingUser.optJSONObject("picture");
							final JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
							// A missing picture object or data block leaves an empty URL, and that
							// one URL is stored as both the small and the big picture.
							final String pictureUrl = pictureData != null ? pictureData.optString("url") : "";
							sps.putStringValue("external_user_picture_url", pictureUrl);
							sps.putStringValue("external_user_picture_big_url", pictureUrl);

							listener.onFinish(true);

						} else {
							listener.onFinish(false);
						}
					}
				});
				Bundle parameters = new Bundle();
				// The requested fields match those read in the callback; picture comes back as an
				// object whose data holds the url.
				parameters.putString("fields", "id,name,first_name,last_name,email,picture");
				request.setParameters(parameters);
				request.executeAsync();

			} else {
				// FAILURE CASE: Permissions not granted
				listener.onFinish(false);
			}

		} else {
			// Already synced
			listener.onFinish(true);
		}
	}

	/**
	 * The result is delivered synchronously through the callback before this method returns.
	 */
	public void getProfile(final ProfileCallback callback) throws LoginRequiredException {
		requireLogin();

		final PreferenceStore ps = SyncUserPrefs.getExternalPrefs();
		final boolean isLogged = ps.getBooleanValue("fb:::public_profile", false);
		if (isLogged) {
			// The fetch finishes asynchronously, so the profile read right after can be the cached
			// one or null. Null is reported as onError(null) rather than with a permission
			// message.
			Profile.fetchProfileForCurrentAccessToken();
			Profile profile = Profile.getCurrentProfile();
			if (profile != null) {
				callback.onSuccess(buildProfileMap(profile));
			} else {
				callback.onError(null);
			}
		} else {
			// The permission message is sent only when the stored public_profile flag is false or
			// was never written.
			callback.onError(Strings.facebookPermissionPublicProfileDenied());
		}
	}

	/**
	 * first_name and last_name may be stored as null values. The link key is added only when the
	 * profile has a link. Picture URLs are built at the thumbnail and wide sizes.
	 */
	private Map<String, String> buildProfileMap(final Profile profile) {
		final Map<String, String> attendeeMap = new HashMap<String, String>();
		attendeeMap.put("first_name", profile.getFirstName());
		attendeeMap.put("last_name", profile.getLastName());

		attendeeMap.put("picture_url", profile.getProfilePictureUri(thumbSize, thumbSize).toString());
		attendeeMap.put("picture_big_url", profile.getProfilePictureUri(wideImageSize, wideImageSize).toString());
		if (profile.getLinkUri() != null) {
			attendeeMap.put("link", profile.getLinkUri().toString());
		}
		return attendeeMap;
	}

	/**
	 * Reads the cached profile like getProfile but checks no permission flag; with no cached
	 * profile it reports false and a null pair.
	 */
	public void getProfilePictureUrls(PairCallback<Pair<String, String>> callback) throws LoginRequiredException {
		requireLogin();

		Profile.fetchProfileForCurrentAccessToken();

		Profile profile = Profile.getCurrentProfile();
		if (profile != null) {
			// Grab the image at the expected size!
			final String url = profile.getProfilePictureUri(thumbSize, thumbSize).toString();

			final String bigUrl = profile.getProfilePictureUri(wideImageSize, wideImageSize).toString();

			callback.onResult(true, new Pair<String, String>(url, bigUrl));

		} else {
			callback.onResult(false, null);
		}
	}

	public void getFriends(final FriendsCallback callback) throws LoginRequiredException {
		requireLogin();

		PreferenceStore ps = SyncUserPrefs.getExternalPrefs();
		// Friends are fetched only when the stored user_friends flag is true; otherwise the
		// permission message is returned.
		final boolean isLogged = ps.getBooleanValue("fb:::user_friends", false);

		if (isLogged) {

			GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
				@Override
				public void onCompleted(JSONArray objects, GraphResponse response) {
					// A null array or response is reported as onFailure(null), which is distinct
					// from the permission message.
					if (objects != null && response != null) {
						// Got the objects as expected
						// Extract the relevant data

						final ArrayList<Attendee> friends = new ArrayList<Attendee>(objects.length());
						// An entry missing id or name throws, is logged and skipped, so the list
						// can be shorter than the returned array.
						for (int i = 0; i < objects.length(); i++) {
							try {
								final JSONObject obj = objects.getJSONObject(i);
								final String id =  obj.getString("id");
								final String userId = "fb:::"+id;
								final String name = obj.getString("name");
								
								String imageUrl = "";
								// The thumbnail URL is built from the friend's id rather than from
								// the returned picture field.
								final Uri imageUri = ImageRequest.getProfilePictureUri(id, thumbSize, thumbSize);
								if (imageUri != null) {
									imageUrl = imageUri.toString();
								}
								String bigImageUrl = "";
								// When the wide size is zero or less, the big URL stays an empty
								// string.
								if (wideImageSize > 0) {
									final Uri bigFacebookImageUri = ImageRequest.getProfilePictureUri(id, wideImageSize, wideImageSize);
									if (bigFacebookImageUri != null) {
										bigImageUrl = bigFacebookImageUri.toString();
									}
								}

								friends.add(new Attendee(userId, name, imageUrl, bigImageUrl));
							} catch (JSONException e) {
								Logger.error(this, "FacebookApi.getFriends", e);
							}
						}
						callback.onSuccess(friends);
					} else {
						callback.onFailure(null);
					}
				}
			});
			Bundle parameters = new Bundle();
			// link and picture are requested although only id and name are read from each entry.
			parameters.putString("fields", "id,name,link,picture");
			request.setParameters(parameters);
			request.executeAsync();

		} else {
			callback.onFailure(Strings.facebookPermissionUserFriendsDenied());
		}
	}

	/**
	 * Invites a (single) friend
	 * 
	 * @param friend the friend to invite, or null
	 */
	public void inviteFriends(Attendee friend) throws LoginRequiredException {
		requireLogin();

		final Context context = Controller.getAppContext();
		String message = Strings.shareMySchedInviteBody();

		// The event-name placeholder is replaced by the app name, and the pid placeholder in the
		// URL is replaced with StorageUtils.getPid().
		if (message.contains("{:INFO_event_name:}")) {
			message = message.replace("{:INFO_event_name:}", context.getString(R.string.app_name));
		}

		String url = InfoConfig.getShareScheduleInviteUrl();
		if (url.contains("{:INFO_pid:}")) {
			url = url.replace("{:INFO_pid:}", StorageUtils.getPid());
		}

		Intent intent = new Intent(Controller.getAppContext(), FacebookDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("invite");
		intent.putExtra("url", url);
		intent.putExtra("message", message);
		// Without a friend, the "to" extra is left out entirely.
		if (friend != null) {
			intent.putExtra("to", friend.getId());
		}
		context.startActivity(intent);
	}

	public void share(String name, String link, String description, String picture) throws LoginRequiredException {
		requireLogin();

		link = withHttpPrefix(link);
		picture = withHttpPrefix(picture);

		Intent intent = new Intent(Controller.getAppContext(), FacebookDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("share");
		intent.putExtra("name", name);
		intent.putExtra("description", description);
		intent.putExtra("link", link);
		intent.putExtra("picture", picture);

		Controller.getAppContext().startActivity(intent);
	}

	/**
	 * Item values are read before the login check, which happens inside share; an empty item link
	 * falls back to the website URL.
	 */
	public void shareItem(DataObject item) throws LoginRequiredException {
		final Context context = Controller.getAppContext();

		String name = item.getFacebookName(context);
		String link = item.getFacebookLink(context);
		if (TextUtils.isEmpty(link)) {
			link = InfoConfig.getWebsiteUrl();
		}

		String description = item.getFacebookDescription(context);
		String picture = item.getImageUrl(context);

		share(name, link, description, picture);
	}

	public void shareApp() throws LoginRequiredException {
		String link = InfoConfig.getWebsiteUrl();
		if (TextUtils.isEmpty(link)) {
			// Falls back to the Play Store listing for this package when no website URL is
			// configured.
			link = "https://play.google.com/store/apps/details?id=" + Controller.getAppContext().getPackageName();
		}

		String name = ShareUtil.resolveTokens(InfoConfig.getTellAFriendFacebookSubject());
		String description = ShareUtil.resolveTokens(InfoConfig.getTellAFriendFacebookBody());
		String picture = DataObject.getDefaultIconUrl(Controller.getAppContext());

		share(name, link, description, picture);
	}

	public void shareEvent() throws LoginRequiredException {
		// The link and texts use the same invite URL and placeholders as inviteFriends, with
		// QuickPlay's default icon as the picture.
		String link = InfoConfig.getShareScheduleInviteUrl();
		if (link.contains("{:INFO_pid:}")) {
			link = link.replace("{:INFO_pid:}", StorageUtils.getPid());
		}

		String picture = QuickPlay.getDefaultIconUrl(Controller.getAppContext());

		final Context context = Controller.getAppContext();

		String name = Strings.shareMySchedInviteSubject();
		if (name.contains("{:INFO_event_name:}")) {
			name = name.replace("{:INFO_event_name:}", context.getString(R.string.app_name));
		}

		String description = Strings.shareMySchedInviteBody();
		if (description.contains("{:INFO_event_name:}")) {
			description = description.replace("{:INFO_event_name:}", context.getString(R.string.app_name));
		}

		share(name, link, description, picture);
	}

	private String withHttpPrefix(String website) {
		if (!TextUtils.isEmpty(website) && website.equals("http://")) {
			website = "";
		}
		if (!TextUtils.isEmpty(website) && !website.startsWith("http://") && !website.startsWith("https://")) {
			website = "http://" + website;
		}
		return website;
	}

	/**
	 * Returns the {@link CallbackManager} used for the login callbacks
	 */
	public CallbackManager getCallbackManager() {
		// Exposes the same registry that login registers its callbacks on.
		return callbackManager;
	}

	/**
	 * Forwards the activity result to the underlying {@link CallbackManager}
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Must be called from the host activity's result handling, or login callbacks never fire.
		callbackManager.onActivityResult(requestCode, resultCode, intent);
	}
}
