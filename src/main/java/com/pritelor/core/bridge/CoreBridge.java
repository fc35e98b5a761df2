package com.pritelor.core.bridge;

import android.content.ContentValues;

import com.selbero.azimov.data.favorites.DbModel;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.data.favorites.ReminderEvent;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.util.DateUtil;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.Collection;
import java.util.Date;

/**
 * Hands favorite and reminder changes to the core: each change is stored in the user's favorites,
 * marked for the next sync, and posted on the app's event bus.
 */
public class CoreBridge {

    /**
     * Stores the new state of an event's favorite and tells the app. A favourite session with
     * feedback becomes pending feedback.
     *
     * @param event the change
     * @param syncAdapterType the sync adapter the change is for
     * @param listener told when the change is stored, or null
     */
    public void post(ReminderEvent<? extends DataObject> event, int syncAdapterType, FinishListener listener) {
        store("EventFavorites", event.getItem().getSerial(), event.getState(), event.getTimestamp());
        EventFavoriteStore.queueFeedbackSync(event.getItem().getSerial(), event.getState() != 0);
        Logger.getBus().post(event);
        Logger.getBus().post(new FavoriteChangeEvent(event.getState() > 0 ? FavoriteState.FAVORITED : FavoriteState.UNFAVORITED,
                event.getItem()));
        finish(listener);
    }

    /**
     * Stores the states of several events' favorites, as a sync found them.
     */
    public void syncFavorites(Collection<? extends ReminderEvent<? extends DataObject>> events, int syncAdapterType,
                              FinishListener listener) {
        for (ReminderEvent<? extends DataObject> event : events) {
            store("EventFavorites", event.getItem().getSerial(), event.getState(), event.getTimestamp());
            Logger.getBus().post(event);
        }
        finish(listener);
    }

    /**
     * Stores the new state of an attendee's favorite and tells the app.
     *
     * @param type the new state
     * @param link the link of the change, or null
     * @param count how many changes the notification stands for
     */
    public void sendFavoriteNotification(long attendeeSerial, int syncAdapterType, int type, String link, int count) {
        final Date now = new Date();
        store("AttendeeFavorites", attendeeSerial, type, now);
        Logger.getBus().post(new ReminderEvent<>(now, new Attendee2(attendeeSerial), type));
    }

    /**
     * Writes the state into the table's row of the item for the current event, adding the row
     * when there is none; the row is marked unsynchronised.
     */
    private static void store(String table, long serial, int state, Date timestamp) {
        final ContentValues values = new ContentValues();
        values.put("active", state);
        values.put("synchronised", 0);
        values.put("synchronised_ext", 0);
        values.put("timestamp", DateUtil.formatDatetime(timestamp == null ? new Date() : timestamp));

        final String pid = StorageUtils.getPid();
        final SQLiteDatabase db = DbModel.getWritableDatabase();
        final int updated = db.update(table, values, "serial = ? AND pid = ?",
                new String[]{String.valueOf(serial), pid});
        if (updated == 0) {
            values.put("serial", serial);
            values.put("pid", pid);
            db.insert(table, null, values);
        }
    }

    private static void finish(FinishListener listener) {
        if (listener != null) {
            listener.onFinish(true);
        }
    }
}
