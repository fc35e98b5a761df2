/*
 * Connects the app to the LinkedIn v1 REST API through the Scribe OAuth library. It keeps the
 * OAuth token and secret in Preferences, builds a signing service from AuthConfig and AppSettings,
 * and sends signed requests for shares, mailbox messages, profile data, connections and picture
 * URLs. Each public operation first checks hasAccessToken. Without a stored token it queues an
 * authentication task through TaskQueue and goes on only when that task reports true, while false
 * and null are passed on as failure and cancellation. Network work runs on new threads or the
 * executor pool, so results reach listeners and callbacks off the main thread; syncProfileSkills
 * chains fetchProfile and fetchFriends to push skills and connection ids to the attendee profile.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.AuthConfig;
import com.pritelor.config.InfoConfig;
import com.pritelor.config.Strings;
import com.pritelor.core.navigation3.Attendee;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.FriendsCallback;
import com.selbero.azimov.interfaces.PairCallback;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.interfaces.ProfileCallback;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.tasks.TaskQueue;
import com.selbero.azimov.schedule2.CallbackTask;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static helpers only; the state it relies on is the two token entries in Preferences
 * plus the cached social network id and email in GlobalPreferences.
 */
public class LinkedIn {


    /**
     * Return true if access tokens are already stored on the device
     * @return boolean
     */
    public static boolean hasAccessToken() {
        // loadToken falls back to empty strings for missing entries, so a token counts as present
        // only when both the token and the secret were saved and neither is empty; a token alone
        // or a secret alone counts as no token.
        org.scribe.model.Token token = loadToken(Controller.getContext());
        return !TextUtils.isEmpty(token.getToken()) && !TextUtils.isEmpty(token.getSecret());
    }

    /**
     * Store the tokens on the device
     * @param token access token and secret
     */
    public static void saveToken(org.scribe.model.Token token) {
        // These two keys must match the ones read by loadToken and removed by clearToken; renaming
        // one side makes stored tokens invisible to the others.
        Preferences.getInstance().putString("LinkedInShare_F.PREF_KEY_ACCESS_TOKEN", token.getToken());
        Preferences.getInstance().putString(
                "LinkedInShare_F.PREF_KEY_ACCESS_TOKEN_SECRET", token.getSecret());
    }

    /**
     * Loads existing tokens from the preferences
     * @param context Context
     * @return access token and secret
     */
    private static org.scribe.model.Token loadToken(Context context) {
        // Missing entries default to "", which hasAccessToken treats as absent; a request signed
        // while nothing is stored uses these empty values.
        String token = Preferences.getInstance().getString(
                "LinkedInShare_F.PREF_KEY_ACCESS_TOKEN", "");
        String tokenSecret = Preferences.getInstance().getString(
                "LinkedInShare_F.PREF_KEY_ACCESS_TOKEN_SECRET", "");

        return new org.scribe.model.Token(token, tokenSecret);
    }

    /**
     * Builds the OAuth service to execute calls
     * @return OAuth service
     */
    public static org.scribe.oauth.OAuthService buildOAuthService() {
        // A new service is built on every call, so changes to AuthConfig or AppSettings apply to
        // the next request without a restart. The last builder argument is the value from
        // getOAuthScope.
        return new org.scribe.builder.ServiceBuilder().provider(org.scribe.builder.api.LinkedInApi.class)
                .apiKey(AuthConfig.getLinkedinKey())
                .apiSecret(AuthConfig.getLinkedinSecret())
                .callback("http://linkedincallback.example")
                .scope(LinkedIn.getOAuthScope())
                .build();
    }

    /**
     * Returns the configured value passed to the OAuth service builder, with '+' replaced by spaces
     * @return String
     */
    public static String getOAuthScope() {
        // Example: a configured value "a+b" becomes "a b". A null setting is returned unchanged,
        // so the builder then receives null.
        String scope = AppSettings.getLinkedinScope();
        return scope != null ? scope.replaceAll("\\+", " ") : scope;
    }

    /**
     * Clear token from the preferences
     * @param context Context
     */
    public static void clearToken(Context context) {
        // Removing both entries makes hasAccessToken false, so the next public call triggers
        // authentication again.
        Preferences.getInstance().remove("LinkedInShare_F.PREF_KEY_ACCESS_TOKEN");
        Preferences
                .getInstance()
                .remove("LinkedInShare_F.PREF_KEY_ACCESS_TOKEN_SECRET");
    }

    /**
     * Starts the authentication task; the listener receives its result.
     * @param listener FinishListener
     */
    private static void authenticate(FinishListener listener) {
        // Every caller in this class reads the task's result as true for success, false for
        // failure and null for the user backing out; fetchProfile maps that null to onCancelled.
        TaskQueue.enqueue(new CallbackTask(listener));
    }

    /**
     * Issues a request to the LinkedIn API
     * @param verb HTTP verb
     * @param url String
     * @return response
     */
    private static org.scribe.model.Response executeRequest(org.scribe.model.Verb verb, String url) {
        // The service and token are rebuilt for each request, so a token saved or cleared between
        // calls is picked up at once.
        org.scribe.oauth.OAuthService service = LinkedIn.buildOAuthService();
        org.scribe.model.Token token = loadToken(Controller.getContext());

        org.scribe.model.OAuthRequest request = new org.scribe.model.OAuthRequest(verb, url);
        // Signing adds the OAuth headers from the stored token; send then performs a blocking HTTP
        // call, so this must not run on the main thread.
        service.signRequest(token, request);
        return request.send();
    }

    /**
     * Issues a request to the LinkedIn API, forcing the result to JSON
     * @param verb HTTP verb
     * @param url String
     * @return JSONObject
     * @throws JSONException
     */
    private static JSONObject requestJson(org.scribe.model.Verb verb, String url) throws JSONException {
        // The format parameter is appended with "?", so the url passed in must carry no query
        // string of its own; a non-JSON or error body makes the JSONObject constructor throw
        // JSONException.
        org.scribe.model.Response response = executeRequest(verb, url+"?format=json");
        return new JSONObject(response.getBody());
    }

    /**
     * Unlike requestJson, returns the JsonPath provider's parsed tree, which fetchProfile queries
     * with JsonPath expressions rather than JSONObject getters.
     */
    private static Object requestObject(org.scribe.model.Verb verb,String url) throws JSONException {
        org.scribe.model.Response response = executeRequest(verb,url+"?format=json");
        // Parsed with the default JsonPath configuration, so the returned object's type is
        // whatever that provider produces; it is meant only to be passed back into JsonPath.read.
        return com.jayway.jsonpath.Configuration.defaultConfiguration().jsonProvider().parse(response.getBody());
    }

    /**
     * Shows the share dialog for the given item and reports the result with a message
     * @param activity Activity
     * @param item DataObject
     */
    public static void shareMySchedule(final Activity activity, final DataObject item) {
        // Title, description, image and link all come from the item; the listener below only turns
        // the outcome into a toast.
        postShareWithAuth(activity, item.getLinkedinTitle(activity), item.getLinkedinDescription(activity),
                item.getImageUrl(activity), item.getLinkedinLink(activity), new FinishListener() {
                    @Override
                    public void onFinish(Boolean result) {
                        // Null means the dialog or the authentication was cancelled, so no toast
                        // is shown; true and false choose the success or failure message.
                        if (result != null) {
                            if (result) {
                                MessageFactory.createToast()
                                        .setTextResId(R.string.share_my_sched_post_success).show();
                            } else {
                                MessageFactory.createToast()
                                        .setTextResId(R.string.share_my_sched_post_fail).show();
                            }
                        }
                    }
                });
    }

    /**
     * Authenticates first if needed, then shows the share dialog on the UI thread
     */
    private static void postShareWithAuth(final Activity activity, final String title, final String description,
            final String imageUrl, final String link, final FinishListener listener) {
        // With a stored token the dialog is shown directly on the calling thread, so callers must
        // be on the main thread in that case.
        if (!hasAccessToken()) {
            authenticate(new FinishListener() {
                @Override
                public void onFinish(Boolean result) {
                    if (result != null) {
                        if (result) {
                            // The authentication result may arrive on a worker thread, so the
                            // dialog is posted to the main thread before it touches any views.
                            AppUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPostDialog(activity, title, description, imageUrl, link, listener);
                                }
                            });
                        } else {
                            // Failed and cancelled authentication are forwarded as false and null
                            // without showing the dialog.
                            listener.onFinish(false);
                        }
                    } else {
                        listener.onFinish(null);
                    }
                }
            });
        } else {
            showPostDialog(activity, title, description, imageUrl, link, listener);
        }
    }

    /**
     * Shows a preview of the share with an editable comment; the listener is called once, with
     * null on cancel or with postShare's result after posting.
     */
    private static void showPostDialog(final Activity activity, final String title, final String description,
            final String imageUrl, final String link, final FinishListener listener) {
        final View view = View.inflate(activity, R.layout.linkedin_post_dialog, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.description)).setText(description);
        ImageView pictureView = (ImageView) view.findViewById(R.id.picture);
        // An empty or null image url hides the picture view instead of leaving an empty image
        // area.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.ImageLoader.load(pictureView, imageUrl).start();
        } else {
            pictureView.setVisibility(View.GONE);
        }
        // Closing is handled by buttons inside the inflated layout instead of AlertDialog buttons,
        // so the Post button can keep the dialog open until the request ends.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Cancel reports null, the same value callers use for a cancelled authentication.
                dialog.dismiss();
                listener.onFinish(null);
            }
        });
        view.findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The comment is read when Post is pressed, not when the dialog opens, and
                // surrounding whitespace is trimmed; an empty comment is still posted.
                String comment = ((EditText) view.findViewById(R.id.edit_message)).getText()
                        .toString().trim();
                postShare(activity, title, description, imageUrl, link, comment, new FinishListener() {
                    @Override
                    public void onFinish(Boolean result) {
                        // The dialog closes only after the post finishes, whatever the result, so
                        // it stays on screen while the request runs.
                        dialog.dismiss();
                        listener.onFinish(result);
                    }
                });
            }
        });
        // Resizing for the soft keyboard keeps the comment field and the buttons reachable while
        // the user types.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    /**
     * Posts a share with the given content on a background thread
     */
    private static void postShare(final Activity activity, final String title, final String description,
            final String imageUrl, final String link, final String comment, final FinishListener listener) {
        // Posting runs on a new thread because send blocks; the listener is therefore called on
        // that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false unless send returns a successful status, so an error while building
                // the JSON also reports false.
                boolean success = false;
                try {
                    org.scribe.model.OAuthRequest request = new org.scribe.model.OAuthRequest(org.scribe.model.Verb.POST,
                            "https://api.linkedin.com/v1/people/~/shares");
                    // Builds {"comment":..., "content":{"title", "submitted-url",
                    // "submitted-image-url", "description"}, "visibility":{"code":"anyone"}};
                    // org.json's put with a null value removes the key, so a null field is left
                    // out of the body.
                    JSONObject share = new JSONObject();
                    share.put("comment", comment);
                    JSONObject content = new JSONObject();
                    content.put("title", title);
                    content.put("submitted-url", link);
                    content.put("submitted-image-url", imageUrl);
                    content.put("description", description);
                    share.put("content", content);
                    JSONObject visibility = new JSONObject();
                    visibility.put("code", "anyone");
                    share.put("visibility", visibility);
                    // The x-li-format header asks the API to read and answer in JSON, matching the
                    // body declared by Content-Type.
                    request.addHeader("Content-Type", "application/json");
                    request.addHeader("x-li-format", "json");
                    request.addPayload(share.toString());
                    // Signed with the current stored token just before sending; the activity
                    // serves only as the context argument of loadToken.
                    buildOAuthService().signRequest(loadToken(activity), request);
                    success = request.send().isSuccessful();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onFinish(success);
            }
        }).start();
    }

    /**
     * Sends a message to the given person on a background thread
     */
    private static void sendMailboxMessage(final Activity activity, final String personId, final String body,
            final String subject) {
        // The response is not inspected and nothing is reported back, so callers cannot learn
        // whether the message arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    org.scribe.model.OAuthRequest request = new org.scribe.model.OAuthRequest(org.scribe.model.Verb.POST,
                            "https://api.linkedin.com/v1/people/~/mailbox");
                    // Builds
                    // {"recipients":{"values":[{"person":{"_path":"/people/<personId>"}}]},"subject":...,"body":...},
                    // with personId inserted after "/people/" exactly as passed in.
                    JSONObject person = new JSONObject();
                    person.put("_path", "/people/" + personId);
                    JSONObject recipient = new JSONObject();
                    recipient.put("person", person);
                    JSONArray values = new JSONArray();
                    values.put(recipient);
                    JSONObject recipients = new JSONObject();
                    recipients.put("values", values);
                    JSONObject message = new JSONObject();
                    message.put("recipients", recipients);
                    message.put("subject", subject);
                    message.put("body", body);
                    request.addHeader("Content-Type", "application/json");
                    request.addPayload(message.toString());
                    buildOAuthService().signRequest(loadToken(activity), request);
                    request.send();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Create and execute a LinkedIn share for the schedule
     * @param activity Activity
     * @param listener FinishListener
     */
    public static void postScheduleShare(final Activity activity, FinishListener listener) {
        // Uses the configured invite text and URL with placeholders filled and the default icon as
        // image, then goes through the same authenticate-then-dialog path as shareMySchedule.
        String message = getShareDescription(activity);
        String link = getShareLink(activity);
        String imageUrl = DataObject.getDefaultIconUrl(activity);
        postShareWithAuth(activity,getShareTitle(activity),message,imageUrl,link,listener);
        
    }

    private static String getShareTitle(Context activity) {
        String title = Strings.shareMySchedInviteSubject();
        // Replaces every occurrence of the event placeholder with the app name; a template without
        // it is returned unchanged, and the contains check only skips the replace call.
        if(title.contains("{:INFO_event_name:}")){
            title = title.replace("{:INFO_event_name:}", activity.getString(R.string.app_name));
        }
        return title;
    }

    private static String getShareLink(Context activity) {
        // Example: a template ending in "{:INFO_pid:}" with pid "42" ends in "42" after
        // replacement.
        String link = InfoConfig.getShareScheduleInviteUrl();
        if(link.contains("{:INFO_pid:}")){
            link = link.replace("{:INFO_pid:}", StorageUtils.getPid());
        }
        return link;
    }

    private static String getShareDescription(Context activity) {
        // Same placeholder rule as getShareTitle, applied to the invite body text.
        String description = Strings.shareMySchedInviteBody();
        if(description.contains("{:INFO_event_name:}")){
            description = description.replace("{:INFO_event_name:}", activity.getString(R.string.app_name));
        }
        return description;
    }

    /**
     * Ask the user to send an in-app message to a friend that publishes the event profile
     * @param activity Activity
     * @param friend Attendee
     * @param listener FinishListener
     */
    public static void inviteFriendToShare(final Activity activity, final Attendee friend,final FinishListener listener) {
        // The description fills the subject field, and the title plus link fill the body field;
        // both fields are read back when Send is pressed, so any edits by the user are what gets
        // sent.
        String shareMessage = getShareDescription(activity);
        String shareLink = getShareLink(activity);
        String shareTitle = getShareTitle(activity);

        View messageView = View.inflate(activity, R.layout.message_popup, null);
        final TextView subjectView = (TextView) messageView
                .findViewById(R.id.message_subject);
        subjectView.setText(shareMessage + "");

        final TextView bodyView = (TextView) messageView
                .findViewById(R.id.message_body);
        // Title and link are separated by a newline, so the link appears on its own line in the
        // message.
        bodyView.setText(shareTitle + "\n" + shareLink);

        // get title
        String title = activity.getString(R.string.linkedin_message_popup_title, friend.name);

        // create dialog to show the message window
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setView(messageView);
        builder.create();
        // Cancel has no listener, so dismissing the dialog this way reports nothing to the caller.
        builder.setNegativeButton(R.string.cancel, null);

        // listen for send button and send message
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // publish message
                final Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // sendMailboxMessage starts its own thread and returns at once, so true
                        // here means the message was handed off, not delivered; the catch covers
                        // only errors raised before that hand-off.
                        try {
                            sendMailboxMessage(activity, friend.getId(), bodyView
                                            .getText().toString(),
                                    subjectView.getText().toString());
                            // close alert dialog
                            dialog.dismiss();
                            listener.onFinish(true);
                        } catch (Exception e) {
                            Logger.error(
                                    "com.selbero.azimov.services.LinkedIn",
                                    "inviteFriendToShareHisSchedule", e);
                            listener.onFinish(false);
                        }
                    }
                });
                // The token is checked when Send is clicked, so a token cleared while the dialog
                // was open still leads to authentication first.
                if (!hasAccessToken()) {
                    authenticate(new FinishListener() {
                        @Override
                        public void onFinish(Boolean result) {
                            if (result != null) {
                                if (result) {
                                    // After successful authentication the runnable executes
                                    // through run on the thread that delivers the result, not as a
                                    // new thread.
                                    thread.run();
                                }
                                else{
                                    listener.onFinish(false);
                                }
                            } else {
                                listener.onFinish(null);
                            }
                        }
                    });

                } else {
                    // With a token already stored the thread is started, so the click handler
                    // returns without blocking the main thread.
                    thread.start();
                }
            }
        };
        builder.setPositiveButton(R.string.message_popup_send, clickListener);

        // show dialog
        builder.show();
    }

    /**
     * Ensures the LinkedIn id and email are cached in GlobalPreferences; the listener gets true
     * when they are present or freshly stored, false on failure and null when authentication is
     * cancelled.
     */
    public static void fetchEmailAndId(final FinishListener listener){
        // Both keys must be present to skip the request; a cached id without an email fetches and
        // rewrites both.
        if(GlobalPreferences.getInstance().containsKey("Sync_social_network_id") && GlobalPreferences.getInstance().containsKey("Sync_social_network_email")){
            // In the cached case the listener is called at once on the caller's thread.
            listener.onFinish(true);
            return;
        }
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try{
                    // Selects only id and email address; the response keys are camelCase, so
                    // getString asks for "emailAddress", and a missing key throws and reports
                    // false.
                    JSONObject user = requestJson(org.scribe.model.Verb.GET, "https://api.linkedin.com/v1/people/~:(id,email-address)");
                    String linkedinId = user.getString("id");
                    String email = user.getString("emailAddress");
                    PreferenceStore preferenceStore = GlobalPreferences.getInstance();
                    // The id is stored with the "li:::" prefix, the same form fetchFriends gives
                    // attendee ids; for id "abc" the stored value is "li:::abc".
                    preferenceStore.putString("Sync_social_network_id", "li:::" + linkedinId);
                    preferenceStore.putString("Sync_social_network_email",email);
                    listener.onFinish(true);
                }
                catch(Exception e){
                    Logger.error("com.selbero.azimov.services.LinkedIn", "getLinkedInEmailAndId" ,e);
                    listener.onFinish(false);
                }
            }
        };

        if (!hasAccessToken()) {
            authenticate(new FinishListener() {
                @Override
                public void onFinish(Boolean result) {
                    if (result != null) {
                        if (result) {
                            // On both paths the runnable goes to the CPU pool of TaskExecutor
                            // rather than to a new thread.
                            TaskExecutor.getCpuPool().execute(runnable);
                        }
                        else{
                            listener.onFinish(false);
                        }
                    } else {
                        listener.onFinish(null);
                    }
                }
            });

        } else {
            TaskExecutor.getCpuPool().execute(runnable);
        }
    }

    /**
     * Loads the user's connections as attendees; onFailure(null) covers request errors, failed
     * authentication and cancelled authentication alike.
     */
    public static void fetchFriends(final FriendsCallback callback) {
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A selector failure, an HTTP error body or a malformed entry goes to the
                    // outer catch. The whole call then fails with onFailure(null) and no partial
                    // list.
                    String url = "https://api.linkedin.com/v1/people/~/connections:(id,first-name,last-name,picture-url,picture-urls::(original))";
                    JSONObject result = requestJson(org.scribe.model.Verb.GET, url);
                    JSONArray friends = new JSONArray();
                    // A response without "values", as for a user with no connections, yields an
                    // empty list rather than an error.
                    if (result.has("values")) {
                        friends = result.getJSONArray("values");
                    }
                    final int max = friends.length();
                    List<Attendee> data = new ArrayList<Attendee>(max);

                    for (int i = 0; i < max; i++) {
                        JSONObject friend = friends.getJSONObject(i);
                        String id = friend.getString("id");
                        // Connections whose id is the literal "private" are skipped, so the list
                        // can be shorter than the response array.
                        if("private".equals(id)){
                            continue;
                        }
                        // Prefixing matches the id form stored by fetchEmailAndId; "abc" becomes
                        // "li:::abc".
                        id = "li:::"+id;
                        // optString yields "" for a missing part, so a connection with only the
                        // first name "Ann" gets the name "Ann " with a trailing space.
                        String name = friend.optString("firstName")+" "+friend.optString("lastName");
                        String pictureUrl = friend.optString("pictureUrl");

                        String bigUrl = null;
                        try{
                            // The first original-size picture is preferred; if pictureUrls is
                            // missing or its array is empty, the small url is used instead, which
                            // may itself be "".
                            bigUrl = friend.getJSONObject("pictureUrls").getJSONArray("values").getString(0);
                        }
                        catch(Exception e){
                            bigUrl = pictureUrl;
                        }
                        data.add(new Attendee(id, name, pictureUrl,bigUrl));
                    }
                    // The callback runs on the worker thread, or on the authentication callback's
                    // thread when run was called directly.
                    callback.onSuccess(data);

                } catch (Exception e) {
                    Logger.error("com.selbero.azimov.services.LinkedIn", "getLinkedInFriends", e);
                    callback.onFailure(null);
                }
            }
        });
        if (!hasAccessToken()) {
            authenticate(new FinishListener() {
                @Override
                public void onFinish(Boolean result) {
                    if (result != null) {
                        if (result) {
                            thread.run();
                        } else {
                            callback.onFailure(null);
                        }
                    } else {
                        callback.onFailure(null);
                    }
                }
            });

        } else {
            thread.start();
        }
    }


    /**
     * Reads the fields named in AppSettings and maps them to app keys through getProfileFieldMap;
     * onError(null) is reported for request errors and failed authentication, onCancelled when
     * authentication returns null.
     */
    public static void fetchProfile(final ProfileCallback callback) {
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String,String> fields = getProfileFieldMap();
                try {
                    // The selector is inserted as configured, so it must name the fields that the
                    // JsonPath expressions below look for.
                    String url = "https://api.linkedin.com/v1/people/~:("+ AppSettings.getLinkedinProfileFields()+")";
                    Object result = requestObject(org.scribe.model.Verb.GET,url);

                    Map<String,String> profile = new HashMap<String, String>();
                    // Each app key is looked up with its JsonPath expression; keys whose path is
                    // missing or whose value is null are left out, so the map can be partial or
                    // empty but never holds null values.
                    for(Map.Entry<String,String> entry : fields.entrySet()){
                        String key = entry.getKey();

                        String value = entry.getValue();
                        try {
                            // Example: key "company" reads "$.positions.values[0].company.name";
                            // for a profile with no positions this throws PathNotFoundException
                            // and company is omitted.
                            Object obj = com.jayway.jsonpath.JsonPath.read(result, "$." + value);
                            if(obj != null){
                                // Values that are not strings are stored through toString, and
                                // parseSkills expects the "skills" string to be JSON holding a
                                // values array.
                                profile.put(key,obj.toString());
                            }
                        } catch (com.jayway.jsonpath.PathNotFoundException ignored) {

                        }
                    }
                    callback.onSuccess(profile);

                } catch (Exception e) {
                    Logger.error("com.selbero.azimov.services.LinkedIn", "getLinkedInProfile", e);
                    callback.onError(null);
                }
            }
        });
        if (!hasAccessToken()) {
            authenticate(new FinishListener() {
                @Override
                public void onFinish(Boolean result) {
                    if (result != null) {
                        if (result) {
                            thread.run();
                        } else {
                            callback.onError(null);
                        }
                    }
                    else{
                        callback.onCancelled();
                    }
                }
            });

        } else {
            thread.start();
        }
    }
    
    /**
     * Chains fetchProfile and fetchFriends, then sends one profile update with skills as
     * external_tags and connection ids as connections; an error or cancellation at either step
     * ends the chain with nothing sent.
     */
    public static void syncProfileSkills(){
        fetchProfile(new ProfileCallback() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(Map<String, String> data) {
                final JSONObject json = new JSONObject();
                // Without a skills entry the update carries only connections; a JSONException here
                // leaves external_tags unset but the chain continues.
                if(data.containsKey("skills")){
                    try {
                        json.put("external_tags",parseSkills(data.get("skills")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The friends request starts only after the profile has arrived, so the json
                // object is filled in order and sent once.
                fetchFriends(new FriendsCallback() {
                    @Override
                    public void onSuccess(List<Attendee> data) {
                        JSONArray connections = new JSONArray();
                        for(Attendee attendee : data){
                            // Only attendee ids are sent, one array entry per connection kept by
                            // fetchFriends.
                            connections.put(attendee.getId());
                        }
                        try {
                            json.put("connections",connections);
                            // The update's result is ignored; the json holds connections and, when
                            // skills were parsed, external_tags.
                            AttendeeApi.getInstance().sendProfileUpdate(false, new FinishListener() {
                                @Override
                                public void onFinish(Boolean result) {
                                    
                                }
                            },null,json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
            }
        }
        );
    }

    /**
     * Example: {"values":[{"skill":{"name":"Java"}}]} gives [{"original_id":"Java","tag":"Java"}];
     * the skill name fills both fields.
     */
    private static JSONArray parseSkills(String data) {
        JSONArray skills = new JSONArray();
        // A parse error stops the loop but keeps the entries already added, so a malformed entry
        // cuts the list short instead of emptying it.
        try{
            JSONObject json = new JSONObject(data);
            JSONArray values = json.getJSONArray("values");
            for(int i = 0; i < values.length(); i++){
                JSONObject skill = values.getJSONObject(i);
                JSONObject value = new JSONObject();
                String name = skill.getJSONObject("skill").getString("name");
                value.put("original_id",name);
                value.put("tag",name);
                skills.put(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return skills;
    }

    /**
     * Keys are the app's profile field names; values are JsonPath expressions relative to the
     * response root, to which fetchProfile prepends "$.".
     */
    private static Map<String,String> getProfileFieldMap(){
        Map<String,String> map = new HashMap<String,String>();
        map.put("first_name","firstName");
        map.put("last_name","lastName");
        // Only the first listed position supplies company and job.
        map.put("company","positions.values[0].company.name");
        map.put("job","positions.values[0].title");
        map.put("picture_url","pictureUrl");
        map.put("picture_big_url","pictureUrls.values[0]");
        map.put("bio","summary");
        map.put("linkedin","publicProfileUrl");
        map.put("address","location.name");
        // The whole skills object is kept so parseSkills can walk its values array.
        map.put("skills", "skills");
        map.put("email", "emailAddress");
        return map;
    }

    /**
     * Fetches only the small and original picture urls; the callback gets true with the pair,
     * false on request or authentication failure, and null with a null pair when authentication is
     * cancelled.
     */
    public static void fetchPictureUrls(final Activity activity, final PairCallback<Pair<String,String>> callback) {
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = "https://api.linkedin.com/v1/people/~:(picture-url,picture-urls::(original))";
                    JSONObject json = requestJson(org.scribe.model.Verb.GET,url);

                    String pictureUrl = json.optString("pictureUrl");
                    String bigUrl = null;
                    try{
                        // Same fallback as fetchFriends: without an original-size url the pair
                        // holds the small url twice.
                        bigUrl = json.getJSONObject("pictureUrls").getJSONArray("values").getString(0);
                    }
                    catch(Exception e){
                        bigUrl = pictureUrl;
                    }

                    // The pair's first element is the small url and its second the large one.
                    callback.onResult(true,new Pair<String,String>(pictureUrl,bigUrl));
                } catch (Exception e) {
                    Logger.error("com.selbero.azimov.services.LinkedIn", "getLinkedInProfile", e);
                    callback.onResult(false,null);
                }
            }
        });
        if (!hasAccessToken()) {
            authenticate(new FinishListener() {
                @Override
                public void onFinish(Boolean result) {
                    if (result != null) {
                        if (result) {
                            thread.run();
                        } else {
                            callback.onResult(false, null);
                        }
                    } else {
                        callback.onResult(null, null);
                    }
                }
            });

        } else {
            thread.start();
        }
    }
    
}
