/*
 * Stand-in for HockeySDK's net.hockeyapp.android.CrashManagerListener. HockeyApp's crash service is
 * retired and the app may talk only to its own local server, so the stand-in CrashManager sends
 * nothing; it asks the listener for the description it writes into each local crash report.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    /** Text added to a crash report; null for none. */
    public String getDescription() {
        return null;
    }
}
