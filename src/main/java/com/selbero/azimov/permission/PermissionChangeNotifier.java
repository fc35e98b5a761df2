package com.selbero.azimov.permission;

import com.selbero.azimov.model2.logging.Logger;

/**
 * Tells the listeners on the bus that the user's permissions have changed: it posts itself, and
 * subscribers take it as the event.
 */
public class PermissionChangeNotifier {

    public boolean changed;

    public void notifyChanged(boolean changed) {
        this.changed = changed;
        Logger.post(this);
    }
}
