/*
 * Keeps the stream's messages in step with the server. syncMessages runs on the second serial
 * executor: it first uploads unsynced posts, comments and deletions one request at a time on that
 * thread, then fetches the stream. The syncing flag turns away further syncs until that fetch's
 * callback clears it. deliver accepts a bare array, an object holding a messages array, or a
 * single message object. It parses the messages, saves them through a MessageStore and hands the
 * list to the caller. parseMessage maps the wire fields and reads flags sent either as booleans or
 * as 1/0.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.model2.ScheduleEntry;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.t.Picture;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.v.store.CommentStore;
import com.selbero.azimov.v.store.MessageStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the messages of the event's private social network (the stream) with the server. Messages,
 * comments and deletions made here are uploaded, and the stream's messages are fetched and stored
 * in the MessageStore. A message travels as {uuid, parent_uuid, author_id, date, message,
 * anonymous, visible, like_count, comment_count, small_image, large_image, likes: [{user_id,
 * name}], comments: [{uuid, message, status, attendee_id, anonymous, date, visible}], hash_tags};
 * a post written here is uploaded with its picture's bytes in base64 as image; a comment is uploaded as a message with the thread's uuid as parent_uuid.
 */
public class ServiceManager {

    private static final String TAG = "ServiceManager";

    private static final ServiceManager instance = new ServiceManager();

    /**
     * syncMessages sets the flag; the fetch's callback or reset clears it. It is volatile because
     * it is read on the calling thread and written on other threads.
     */
    private volatile boolean syncing;

    public static ServiceManager getInstance() {
        return instance;
    }

    /**
     * Receives messages fetched from the server, once they are stored.
     */
    public interface MessagesCallback {
        void onMessagesLoaded(List<Message2> messages);
    }

    /**
     * Forgets a running sync, as after a logout.
     */
    public void reset() {
        // After this, the next syncMessages starts even if an earlier fetch is still out; when
        // that fetch returns, its callback clears the flag again.
        syncing = false;
    }

    /**
     * Uploads what was written here, then fetches the stream.
     */
    public void syncMessages() {
        // A call made during a sync is dropped, not queued. Refresh, sent and deleted notices all
        // land here, so a message written mid-sync is uploaded only by a later sync.
        if (syncing) {
            return;
        }
        syncing = true;
        TaskExecutor.getSecondSerial().execute(() -> {
            // upload blocks this thread until every post, comment and deletion request has
            // answered, so the fetch below comes after all of them.
            upload();
            // The fetch is asynchronous. Its callback only clears the flag, because deliver has
            // already stored the messages.
            requestMessages(messages -> syncing = false, null, null);
        });
    }

    public void refresh() {
        syncMessages();
    }

    public void onMessageSent() {
        syncMessages();
    }

    public void onMessageDeleted() {
        syncMessages();
    }

    /**
     * Fetches the stream's messages.
     *
     * @param hashTag only messages with this tag, or null for all
     * @param before  only messages older than this message uuid (the next page), or null
     */
    public void requestMessages(final MessagesCallback callback, String hashTag, String before) {
        Map<String, Object> params = new HashMap<>();
        // A null or empty tag adds no filter.
        if (!TextUtils.isEmpty(hashTag)) {
            params.put("hashtag", hashTag);
        }
        ApiEndpoint endpoint = ApiEndpoint.psn_messages;
        // A before uuid switches to the next-page endpoint and is sent as the before parameter.
        if (!TextUtils.isEmpty(before)) {
            params.put("before", before);
            endpoint = ApiEndpoint.psn_messages_next;
        }
        ApiClient.request(endpoint)
                .useGet()
                .setParams(params)
                .setListener((success, response, finished) -> deliver(success, response, callback))
                .execute();
    }

    /**
     * Fetches one message with its comments.
     */
    public void loadMessages(String uuid, final MessagesCallback callback) {
        // The detail URL comes from detailUrl, and authorized adds the sync token header to this
        // request.
        authorized(ApiRequest.create(Controller.getAppContext(), detailUrl(uuid)))
                .useGet()
                .setListener((success, response, finished) -> deliver(success, response, callback))
                .execute();
    }

    private void deliver(boolean success, String response, MessagesCallback callback) {
        List<Message2> messages = new ArrayList<>();
        // On failure or an empty body nothing is stored, but the callback still gets an empty
        // list.
        if (success && !TextUtils.isEmpty(response)) {
            try {
                JSONArray list;
                // A body starting with "[" is a bare list. Otherwise an object without a messages
                // array is taken as a single message and wrapped in a one-element list.
                if (response.trim().startsWith("[")) {
                    list = new JSONArray(response);
                } else {
                    JSONObject json = new JSONObject(response);
                    list = json.optJSONArray("messages");
                    if (list == null) {
                        list = new JSONArray().put(json);
                    }
                }
                for (int i = 0; i < list.length(); i++) {
                    messages.add(parseMessage(list.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Logger.debug(TAG, "deliver: " + e.getMessage());
            }
            new MessageStore().saveAll(messages, true, true);
        }
        if (callback != null) {
            callback.onMessagesLoaded(messages);
        }
    }

    private void upload() {
        MessageStore store = new MessageStore();
        for (Message2 message : store.getUnsyncedMessages()) {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", message.getUuid());
                json.put("parent_uuid", message.getParentUuid());
                json.put("message", message.getMessage());
                json.put("anonymous", message.isAnonymous());
                json.put("date", DateUtil.formatIso8601(message.getDate()));
                // The tags go up as a JSON array built from the message's tag list.
                json.put("hash_tags", new JSONArray(message.getHashTags()));
                // The whole image file is read into memory and sent as one base64 string.
                if (!TextUtils.isEmpty(message.getImagePath())) {
                    json.put("image", android.util.Base64.encodeToString(
                            java.nio.file.Files.readAllBytes(new java.io.File(message.getImagePath()).toPath()),
                            android.util.Base64.NO_WRAP));
                }
            } catch (JSONException e) {
                Logger.debug(TAG, "upload: " + e.getMessage());
            } catch (java.io.IOException e) {
                Logger.debug(TAG, "upload: " + e.getMessage());
                if (new java.io.File(message.getImagePath()).exists()) {
                    continue;
                }
            }
            // Only a successful post re-saves the message through the store; after a failed post
            // the message is left as it was.
            if (post(json)) {
                store.save(message, false, true);
            }
        }

        CommentStore comments = new CommentStore();
        for (ScheduleEntry comment : comments.getUnsyncedComments()) {
            JSONObject json = new JSONObject();
            try {
                // A comment goes to the same endpoint as a post, with the comment's name as its
                // uuid and its description as the text.
                json.put("uuid", comment.getName());
                json.put("parent_uuid", comment.getParentUuid());
                json.put("message", comment.getDescription());
                json.put("anonymous", comment.isAnonymous());
                json.put("date", DateUtil.formatIso8601(comment.getDate()));
            } catch (JSONException e) {
                Logger.debug(TAG, "upload: " + e.getMessage());
            }
            if (post(json)) {
                comments.markSynced(comment.getName());
            }
        }

        for (String uuid : store.getUnsyncedDeletions()) {
            // The one-element array lets the lambda record the result. It is read after runNow,
            // which runs the request on this thread.
            final boolean[] done = {false};
            // A deletion is a DELETE on the message's detail URL, sent with the sync token.
            runNow(authorized(ApiRequest.create(Controller.getAppContext(), detailUrl(uuid)))
                    .useDelete()
                    .setListener((success, response, finished) -> done[0] = success));
            if (done[0]) {
                store.markDeletionSynced(uuid);
            }
        }
    }

    /**
     * Sends one message, waiting for the answer.
     */
    private boolean post(JSONObject json) {
        final boolean[] done = {false};
        runNow(ApiClient.request(ApiEndpoint.psn_messages)
                .setJsonBody(json)
                .setListener((success, response, finished) -> done[0] = success));
        // False when the request failed or its listener reported no success.
        return done[0];
    }

    /**
     * Runs the request on this thread, so the uploads go one after another.
     */
    private static void runNow(ApiRequest request) {
        request.run();
    }

    private static ApiRequest authorized(ApiRequest request) {
        return request.addHeader("Authorization-Token", SyncUserPrefs.getSyncToken(StorageUtils.getCurrentPid()));
    }

    /**
     * The URL of one message: the stream's URL with the uuid as the last path segment.
     */
    private static String detailUrl(String uuid) {
        String url = ApiEndpoint.psn_message_detail.getUrl();
        int query = url.indexOf('?');
        // The uuid and a trailing slash go in before any query string, e.g. "base/?a=1" with uuid
        // "x" gives "base/x/?a=1".
        return query < 0 ? url + uuid + "/" : url.substring(0, query) + uuid + "/" + url.substring(query);
    }

    private static Message2 parseMessage(JSONObject json) throws JSONException {
        List<Message2.LikeEntry> likes = new ArrayList<>();
        JSONArray likeList = json.optJSONArray("likes");
        if (likeList != null) {
            for (int i = 0; i < likeList.length(); i++) {
                JSONObject like = likeList.getJSONObject(i);
                // A missing user_id becomes 0 and a missing name becomes an empty string.
                likes.add(new Message2.LikeEntry(like.optLong("user_id"), like.optString("name")));
            }
        }

        // The uuid is required; a message without one throws, which ends parsing in deliver.
        String uuid = json.getString("uuid");
        List<ScheduleEntry> comments = new ArrayList<>();
        JSONArray commentList = json.optJSONArray("comments");
        if (commentList != null) {
            for (int i = 0; i < commentList.length(); i++) {
                JSONObject comment = commentList.getJSONObject(i);
                // Each comment takes the message's uuid as its parent. A missing status becomes
                // "allowed", a missing attendee -1, and visibility defaults to true.
                comments.add(new ScheduleEntry(comment.getString("uuid"), comment.optString("message"),
                        comment.optString("status", "allowed"), new Attendee2(comment.optLong("attendee_id", -1)),
                        isTrue(comment, "anonymous", false), DateUtil.parseIso8601(comment.optString("date")),
                        true, uuid, isTrue(comment, "visible", true)));
            }
        }

        List<String> hashTags = new ArrayList<>();
        JSONArray tagList = json.optJSONArray("hash_tags");
        if (tagList != null) {
            for (int i = 0; i < tagList.length(); i++) {
                hashTags.add(tagList.getString(i));
            }
        }

        JSONObject small = json.optJSONObject("small_image");
        JSONObject large = json.optJSONObject("large_image");
        // parent_uuid is null when it is absent or JSON null. comment_count falls back to the
        // number of parsed comments, e.g. two comments and no count give 2.
        return new Message2(uuid,
                json.isNull("parent_uuid") ? null : json.optString("parent_uuid"),
                new Attendee2(json.optLong("author_id", -1)),
                DateUtil.parseIso8601(json.optString("date")),
                json.optInt("like_count"),
                json.optInt("comment_count", comments.size()),
                small == null ? null : new Picture(small),
                large == null ? null : new Picture(large),
                json.optString("message"),
                likes,
                comments,
                isTrue(json, "anonymous", false),
                hashTags,
                isTrue(json, "visible", true),
                null);
    }

    /**
     * Reads a flag sent as true/false or 1/0.
     */
    private static boolean isTrue(JSONObject json, String key, boolean fallback) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any number other than 1, such as 0 or 2, reads as false. A string such as "true"
            // gets the fallback.
            return ((Number) value).intValue() == 1;
        }
        return fallback;
    }
}
