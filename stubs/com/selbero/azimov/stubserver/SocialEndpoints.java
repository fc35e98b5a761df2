/*
 * The content server stand-in's messages between attendees: direct messages and the event's
 * private social network (the stream). It keeps what logged-in users send, in memory.
 *
 *   POST   v1/message/sync/  {messages: [{uuid, recipient_id, message, timestamp}], version}
 *          stores the user's new messages and answers {messages, version} with the user's
 *          messages (sent or received) newer than the version sent
 *   GET    v2/streams/<pid>/messages/?hashtag=&before=  the stream's posts, newest first, with
 *          their comments: all, those with a tag, or those older than the post "before"
 *   POST   v2/streams/<pid>/messages/  {uuid, parent_uuid, message, anonymous, date, hash_tags,
 *          image (base64)}: a post, or a comment on the post parent_uuid
 *   GET    v2/streams/<pid>/messages/<uuid>/  one post with its comments
 *   DELETE v2/streams/<pid>/messages/<uuid>/  the author's own post or comment
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers two handlers on the server and keeps their data in memory under this object's lock,
 * which store and post expect the caller to already hold. messageSync answers 401 when there is no
 * user and otherwise adds the user's sent messages, skipping uuids already held. It then returns
 * that user's messages from list index "version" onward, with the list size as the next version.
 * stream keeps posts and comments in one insertion-ordered map keyed by uuid; a comment is an
 * entry with a parent_uuid. Only the author may delete an entry.
 */
public final class SocialEndpoints {

    private static final String MESSAGE_SYNC = "/v1/message/sync";
    private static final String STREAMS = "/v2/streams/";
    private static final Pattern STREAM_PATH = Pattern.compile("/v2/streams/[^/]+/messages(?:/([^/]+))?/?");

    private final ContentServer server;

    // All state below is guarded by this.
    private final List<JSONObject> directMessages = new ArrayList<>();
    /** Posts and comments by uuid, in the order they arrived. */
    private final Map<String, JSONObject> posts = new LinkedHashMap<>();

    SocialEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(MESSAGE_SYNC, this::messageSync);
        server.addContext(STREAMS, this::stream);
    }

    //region What tests and the start command give the server

    /** Holds a direct message between two attendees (by serial); timestamp "yyyy-MM-dd'T'HH:mm:ss'Z'". */
    public synchronized void addDirectMessage(long sender, long recipient, String message, String timestamp) {
        try {
            directMessages.add(new JSONObject().put("uuid", java.util.UUID.randomUUID().toString())
                    .put("sender_id", sender).put("recipient_id", recipient)
                    .put("message", message).put("timestamp", timestamp));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Holds a post of the stream by an attendee; its tags are the #words of the text. */
    public synchronized String addPost(long author, String message, String date) {
        return store(java.util.UUID.randomUUID().toString(), author, null, message, false, date, null);
    }

    /** Holds a comment on a post. */
    public synchronized void addComment(String postUuid, long author, String message, String date) {
        store(java.util.UUID.randomUUID().toString(), author, postUuid, message, false, date, null);
    }

    /** Whether the server holds this direct message. */
    public synchronized boolean hasDirectMessage(long sender, long recipient, String message) {
        for (JSONObject held : directMessages) {
            if (held.optLong("sender_id") == sender && held.optLong("recipient_id") == recipient
                    && message.equals(held.optString("message"))) {
                return true;
            }
        }
        return false;
    }

    /** A copy of the post or comment with this text, with its comments, or null. */
    public synchronized JSONObject findPost(String message) {
        try {
            for (JSONObject post : posts.values()) {
                if (message.equals(post.optString("message"))) {
                    return post(post.getString("uuid"));
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    //endregion

    private void messageSync(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, MESSAGE_SYNC) || !ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return;
        }
        JSONObject request = readJson(exchange);
        if (request == null) {
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            int version = request.optInt("version", 0);
            synchronized (this) {
                JSONArray outgoing = request.optJSONArray("messages");
                for (int i = 0; outgoing != null && i < outgoing.length(); i++) {
                    JSONObject sent = outgoing.getJSONObject(i);
                    if (!hasUuid(sent.getString("uuid"))) {
                        directMessages.add(new JSONObject().put("uuid", sent.getString("uuid"))
                                .put("sender_id", user.id).put("recipient_id", sent.getLong("recipient_id"))
                                .put("message", sent.getString("message"))
                                .put("timestamp", sent.optString("timestamp", now())));
                    }
                }
                JSONArray messages = new JSONArray();
                for (int i = version; i < directMessages.size(); i++) {
                    JSONObject message = directMessages.get(i);
                    if (message.getLong("sender_id") == user.id || message.getLong("recipient_id") == user.id) {
                        messages.put(message);
                    }
                }
                answer.put("messages", messages).put("version", String.valueOf(directMessages.size()));
            }
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "bad message: " + e.getMessage());
            return;
        }
        ContentServer.sendJson(exchange, 200, answer);
    }

    private boolean hasUuid(String uuid) {
        for (JSONObject message : directMessages) {
            if (uuid.equals(message.optString("uuid"))) {
                return true;
            }
        }
        return false;
    }

    private void stream(HttpExchange exchange) throws IOException {
        Matcher path = STREAM_PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            ContentServer.sendError(exchange, 404, 404, "not found");
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return;
        }
        String uuid = path.group(1);
        String method = exchange.getRequestMethod();
        try {
            if (uuid == null && "GET".equals(method)) {
                Map<String, String> query = ContentServer.query(exchange);
                ContentServer.sendJson(exchange, 200, new JSONObject().put("messages",
                        listPosts(query.get("hashtag"), query.get("before"))));
            } else if (uuid == null && "POST".equals(method)) {
                JSONObject request = readJson(exchange);
                if (request == null) {
                    return;
                }
                String parent = request.isNull("parent_uuid") ? null : request.optString("parent_uuid", null);
                byte[] image = request.has("image") ? Base64.getDecoder().decode(request.getString("image")) : null;
                JSONObject stored;
                synchronized (this) {
                    if (parent != null && !posts.containsKey(parent)) {
                        ContentServer.sendError(exchange, 404, 404, "no post " + parent);
                        return;
                    }
                    String id = store(request.optString("uuid", java.util.UUID.randomUUID().toString()), user.id, parent, request.optString("message"), request.optBoolean("anonymous"),
                            request.optString("date", now()), image);
                    stored = post(id);
                }
                ContentServer.sendJson(exchange, 200, stored);
            } else if (uuid != null && ("GET".equals(method) || "DELETE".equals(method))) {
                JSONObject found;
                synchronized (this) {
                    JSONObject post = posts.get(uuid);
                    found = post == null ? null : post(uuid);
                    if (post != null && "DELETE".equals(method)) {
                        if (post.getLong("author_id") != user.id) {
                            ContentServer.sendError(exchange, 403, 403, "not the author");
                            return;
                        }
                        posts.remove(uuid);
                    }
                }
                if (found == null) {
                    ContentServer.sendError(exchange, 404, 404, "no post " + uuid);
                } else {
                    ContentServer.sendJson(exchange, 200, found);
                }
            } else {
                ContentServer.sendError(exchange, 405, 405, method + " not allowed");
            }
        } catch (JSONException | IllegalArgumentException e) {
            ContentServer.sendError(exchange, 400, 400, "bad message: " + e.getMessage());
        }
    }

    /** Stores a post or comment (again, under a uuid sent twice); returns its uuid. Caller holds the lock. */
    private String store(String uuid, long author, String parent, String text, boolean anonymous, String date, byte[] image) {
        try {
            JSONObject post = new JSONObject().put("uuid", uuid).put("parent_uuid", parent == null ? JSONObject.NULL : parent)
                    .put("author_id", author).put("message", text).put("anonymous", anonymous)
                    .put("date", date).put("visible", true);
            JSONArray tags = new JSONArray();
            Matcher tag = Pattern.compile("#(\\w+)").matcher(text);
            while (tag.find()) {
                tags.put(tag.group(1));
            }
            post.put("hash_tags", tags);
            if (image != null) {
                String url = server.addFile("stream/" + uuid + ".jpg", image, "image/jpeg");
                post.put("small_image", new JSONObject().put("url", url)).put("large_image", new JSONObject().put("url", url));
            }
            posts.put(uuid, post);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return uuid;
    }

    /** The stream's posts (not comments), newest first. Caller holds no lock. */
    private synchronized JSONArray listPosts(String hashTag, String before) throws JSONException {
        List<String> uuids = new ArrayList<>();
        for (JSONObject post : posts.values()) {
            if (post.isNull("parent_uuid")
                    && (hashTag == null || hashTag.isEmpty() || hasTag(post, hashTag))) {
                uuids.add(0, post.getString("uuid"));
            }
        }
        if (before != null && uuids.contains(before)) {
            uuids = uuids.subList(uuids.indexOf(before) + 1, uuids.size());
        }
        JSONArray list = new JSONArray();
        for (String uuid : uuids) {
            list.put(post(uuid));
        }
        return list;
    }

    private static boolean hasTag(JSONObject post, String hashTag) throws JSONException {
        JSONArray tags = post.getJSONArray("hash_tags");
        for (int i = 0; i < tags.length(); i++) {
            if (tags.getString(i).equalsIgnoreCase(hashTag.replace("#", ""))) {
                return true;
            }
        }
        return false;
    }

    /** A post with its comments and their count. Caller holds the lock. */
    private JSONObject post(String uuid) throws JSONException {
        JSONObject post = new JSONObject(posts.get(uuid).toString());
        JSONArray comments = new JSONArray();
        for (JSONObject comment : posts.values()) {
            if (uuid.equals(comment.opt("parent_uuid"))) {
                comments.put(new JSONObject().put("uuid", comment.getString("uuid"))
                        .put("message", comment.getString("message")).put("status", "allowed")
                        .put("attendee_id", comment.getLong("author_id")).put("anonymous", comment.getBoolean("anonymous"))
                        .put("date", comment.getString("date")).put("visible", true));
            }
        }
        return post.put("comments", comments).put("comment_count", comments.length());
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "the body is not a JSON object");
            return null;
        }
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
