/*
 * Holds one tab of game actions built from JSON: the visible actions in order for display, plus a
 * key lookup over every parsed action and its children. The JSON constructor fills both. The
 * parcel path carries only the visible list, written after the GameTab fields and read back in the
 * same order. createFragment hands the group to GameActionsFragment.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionGroup extends GameTab implements Parcelable {

    private ArrayList<GameAction> actions = new ArrayList<>();
    /**
     * Keyed by getKey(). A later action or child with the same key replaces the earlier entry.
     */
    private Map<String, GameAction> actionMap;

    private ActionGroup(Parcel in) {
        super(in);
        in.readTypedList(actions, GameAction.CREATOR);
    }

    public ActionGroup(JSONObject json) {
        super(json);

        JSONArray actions = json.optJSONArray("actions");
        String pictureUrl = json.optString("locked_picture_url");

        // Without an "actions" array, actions keeps the empty list from its initializer and the
        // map starts empty.
        if (actions != null) {
            this.actions = new ArrayList<>(actions.length());
            actionMap = new HashMap<>(actions.length());

            for (int i = 0; i < actions.length(); i++) {
                JSONObject jsonAction = actions.optJSONObject(i);
                if (jsonAction != null) {
                    // Every action in the group receives the same locked_picture_url value.
                    GameAction action = new GameAction(jsonAction, pictureUrl);
                    // Hidden actions stay out of the display list but are still put in the map
                    // below, so lookups by key find them too.
                    if (action.getVisible()) {
                        this.actions.add(action);
                    }
                    actionMap.put(action.getKey(), action);

                    // Add children
                    List<GameAction> children = action.getChildren();
                    if (children != null) {
                        for (GameAction child : children) {
                            actionMap.put(child.getKey(), child);
                        }
                    }

                }
            }
        } else {
            actionMap = new HashMap<>();
        }
    }

    public ArrayList<GameAction> getActions() {
        return actions;
    }

    public Map<String, GameAction> getActionMap() {
        return actionMap;
    }

    @Override
    public androidx.fragment.app.Fragment createFragment() {
        return GameActionsFragment.newInstance(this);
    }

    public static final Parcelable.Creator<ActionGroup> CREATOR = new Parcelable.Creator<ActionGroup>() {
        @Override
        public ActionGroup createFromParcel(Parcel in) {
            return new ActionGroup(in);
        }

        @Override
        public ActionGroup[] newArray(int size) {
            return new ActionGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(actions);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
