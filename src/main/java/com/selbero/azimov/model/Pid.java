package com.selbero.azimov.model;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.AppInfoSource;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.ProductDefinition;
import com.pritelor.screen.ScreenDescriptor;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.services.AttendeeApi;

/**
 * The event a deep link or the event list chose, as the product's plugin for that event (see
 * EventPluginFactory). It adds no components or screens of its own.
 * <p>
 * Its event code (what a deep link names and the event list is searched by) and its unique id (the
 * pid that names the event's database) are both the event's pid.
 */
public class Pid implements ProductDefinition {

    private final String pid;
    private final int active;
    private final boolean loginRequired;

    /**
     * @param pid           the event's pid
     * @param active        1 when the event is open, 0 while it is coming soon
     * @param loginRequired whether the event needs a logged-in attendee
     */
    public Pid(String pid, int active, boolean loginRequired) {
        this.pid = pid;
        this.active = active;
        this.loginRequired = loginRequired;
    }

    public int getActive() {
        return active;
    }

    public String getEventCode() {
        return pid;
    }

    public String getUniqueId() {
        return pid;
    }

    public boolean requiresLogin() {
        return loginRequired;
    }

    /**
     * Makes sure the attendee is logged in (see AttendeeApi.ensureLoggedIn) and runs onLoggedIn
     * once they are. Nothing runs when the login is cancelled or fails.
     *
     * @param attendeeSync whether a login also syncs the attendee
     */
    public void requireLogin(FragmentActivity activity, boolean attendeeSync, final Runnable onLoggedIn) {
        AttendeeApi.getInstance().ensureLoggedIn(activity, new AttendeeApi.LoginResultListener() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(boolean isGuest) {
                onLoggedIn.run();
            }

            @Override
            public void onError() {
            }
        }, attendeeSync);
    }

    @Override
    public String getName() {
        return pid;
    }

    @Override
    public String getVersion() {
        return Controller.getAppContext().getString(R.string.product_version);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ComponentBundle<AppInfoSource>[] getAppComponents() {
        return new ComponentBundle[0];
    }

    @Override
    @SuppressWarnings("unchecked")
    public ComponentBundle<ScreenDescriptor>[] getScreenComponents() {
        return new ComponentBundle[0];
    }
}
