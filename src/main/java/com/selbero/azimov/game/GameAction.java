/*
 * Parcelable model of one game action, read from JSON and possibly holding nested child actions.
 * The JSON constructor applies defaults, derives kind from the key, attaches the user's
 * achievement, picks the image URL and builds each child by calling itself. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them. getUsesLabel and
 * getVisibleChildren derive display data from these fields.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAction implements Parcelable {
    private String label;
    private String description;
    private String imageUrl;
    private String kind;
    private Integer points;
    private Integer maxUses;
    private Boolean visible;
    private GameAchievement user;
    /**
     * Starts as an empty list, so an action without a "children" array still has a list.
     */
    private List<GameAction> children = new ArrayList<>();
    private String key;

    public GameAction() {
        // Empty constructor
    }

    public static final Creator<GameAction> CREATOR = new Creator<GameAction>() {
        @Override
        public GameAction createFromParcel(Parcel in) {
            return new GameAction(in);
        }

        @Override
        public GameAction[] newArray(int size) {
            return new GameAction[size];
        }
    };

    private GameAction(Parcel in) {
        label = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        kind = in.readString();
        points = (Integer) in.readValue(Integer.class.getClassLoader());
        maxUses = (Integer) in.readValue(Integer.class.getClassLoader());
        user = in.readParcelable(GameAchievement.class.getClassLoader());
        // The children are read into the list built by the field initializer. In the parcel,
        // visible comes after children, which is not declaration order, and both methods must keep
        // that order.
        in.readTypedList(children, GameAction.CREATOR);
        visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
        key = in.readString();
    }

    public GameAction(final JSONObject action, String defaultImageUrl) {
        label = action.optString("label");
        description = action.optString("desc");
        // An action with no "visible" field counts as visible.
        visible = action.optBoolean("visible", true);
        // The has() checks leave points and maxUses null when absent instead of optInt's default
        // of 0, so callers can tell "no value" from 0.
        points = action.has("value") ? action.optInt("value") : null;
        maxUses = action.has("max_uses") ? action.optInt("max_uses") : null;
        key = action.optString("key", "");
        try {
            // The key is upper-cased and looked up as a GameEventType name; for example, "checkin"
            // looks for a constant named CHECKIN. Any key with no matching constant, including a
            // missing one, sets kind to CODE.
            kind = GameEventType.valueOf(key.toUpperCase()).toString();
        } catch (IllegalArgumentException e) {
            kind = GameEventType.CODE.toString();
        }
        if (action.has("user")) {
            user = new GameAchievement(action.optJSONObject("user"));
        }
        // Without a user the shared default image is used. With a user the action's own
        // "picture_url" is used, even when that field is absent.
        if (user == null) {
            imageUrl = defaultImageUrl;
        } else {
            imageUrl = action.optString("picture_url");
        }

        final JSONArray childJsonArray = action.optJSONArray("children");
        if (childJsonArray != null) {
            // Array entries that are not objects are skipped, so children can be shorter than the
            // JSON array. Each child gets the same default image URL.
            children = new ArrayList<>(childJsonArray.length());

            for (int i = 0; i < childJsonArray.length(); ++i) {
                JSONObject child = childJsonArray.optJSONObject(i);
                if (child != null) {
                    children.add(new GameAction(child, defaultImageUrl));
                }
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getPoints() {
        return points;
    }

    public Integer getMaxUses() {
        return maxUses;
    }

    public GameAchievement getUser() {
        return user;
    }

    public List<GameAction> getChildren() {
        return children;
    }

    public Boolean getVisible() {
        return visible;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format that the Parcel constructor reads back.
        dest.writeString(label);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(kind);
        dest.writeValue(points);
        dest.writeValue(maxUses);
        // A null user is written as a null parcelable and comes back as null, which keeps
        // hasUser() consistent across parcelling.
        dest.writeParcelable(user, 0);
        dest.writeTypedList(children);
        dest.writeValue(visible);
        dest.writeString(key);
    }

    public boolean hasUser() {
        return user != null;
    }

    /**
     * Returns null when there is no user, no count, or maxUses is exactly 1. Otherwise it gives the count,
     * adding "/max" only when maxUses exceeds 1. For example, a count of 2 gives "2/5" when
     * maxUses is 5, and "2" when maxUses is null or 0.
     */
    public String getUsesLabel() {
        if (user != null && (maxUses == null || maxUses != 1)) {
            Object count = user.getCount();
            if (count == null) {
                return null;
            }
            String label = count.toString();
            if (maxUses != null && maxUses > 1) {
                label += "/" + maxUses;
            }
            return label;
        }

        return null;
    }

    public ArrayList<GameAction> getVisibleChildren() {
        if(children == null) {
            return null;
        }
        ArrayList<GameAction> actions = new ArrayList<>(children.size());
        for(GameAction gameAction: children) {
            // Children keep their order, and those with visible false are left out. The result is
            // a new list, so changing it leaves children untouched.
            if(gameAction.getVisible()) {
                actions.add(gameAction);
            }
        }
        return actions;
    }
}
