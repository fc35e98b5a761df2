/*
 * Sends one registration change for a session and tracks its progress in StateCache. register
 * records the event and the requested state, marks the event PENDING, and enqueues the task on
 * RequestQueue. A successful response goes through the subclass's parseResult and an error
 * response through buildResult. Both end in applyResult, which stores the status in StateCache and
 * notifies the listener. A failed run reports the requested state again and shows a generic error
 * toast.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;

import com.pritelor.config.ApiConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.services.RegistrationStates.RegistrationStatus;
import com.selbero.azimov.u.state.StateCache;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * A task for registering for sessions.
 *
 */
public abstract class RegistrationTask  extends BaseDownloader
{

    protected WeakReference<Activity> activityRef;
	protected String title;
	protected long serial;
	protected boolean registered;
	protected String originalSerial;
	protected Event2 item;

    private StateCache manager = StateCache.getInstance();
    private ResultListener listener;
    protected String cacheKey;
    /**
     * Both the application context and cacheKey, taken from PidTable for the current pid, are
     * fixed when the task is constructed.
     */
    protected Context context = Controller.getAppContext();

	public RegistrationTask() {
	    super();
				
		cacheKey = PidTable.getInstance(context)
                           .getCurrentPidCode(context);
	}
	
	/**
	 * Registers for a given session.
	 * @param dataObject the session, only an Event2 is registered
	 * @param isRegistered the requested registration state
	 */
	public final void register(WeakReference<Activity> activity,
                                    DataObject dataObject,
                                    boolean isRegistered,
                                    ResultListener listener) {

	    // A null or non-Event2 object sends no request and leaves StateCache alone; the listener
	    // hears the requested state at once, as if it had succeeded.
	    if (dataObject == null || !(dataObject instanceof Event2)) {
            if (listener != null) {
                listener.onResult(isRegistered, isRegistered ? RegistrationStatus.REGISTERED : RegistrationStatus.UNREGISTERED);
            }
            return;
        }

        this.registered = isRegistered;
        this.title = dataObject.getName();
        this.originalSerial = dataObject.getOriginalSerial();
        this.serial = dataObject.getSerial();
        this.activityRef = activity;
        this.listener = listener;

        this.item = (Event2) dataObject;

        // PENDING is set before enqueueing, so the event shows as pending until applyResult
        // overwrites it.
        manager.setState(item,
                       RegistrationStatus.PENDING);

        refresh();

	}
	
	@Override
	final protected void handleResponse(HttpURLConnection connection) throws IOException
	{
		super.handleResponse(connection);

	    // The base class handles the response first; the subclass then reads the connection to
	    // produce the result.
	    applyResult(parseResult(connection));

    }

    /**
     * Applies the result
     */
    protected void applyResult(RegistrationResult result) {

        manager.setState(item, result.status);
        
        if (this.listener != null) {
            listener.onResult(result.registered, result.status);
        }
    }
	
	@Override
	final protected void handleErrorResponse(HttpURLConnection connection) {

		super.handleErrorResponse(connection);

		applyResult(buildResult(connection));
	}

    protected RegistrationResult buildResult(HttpURLConnection connection) {
        // By default the error body is ignored and the requested state is reported; subclasses can
        // override this to read the connection.
        return currentStatus();
    }

    private RegistrationResult currentStatus() {
        return new RegistrationResult(registered ,registered ? RegistrationStatus.REGISTERED : RegistrationStatus.UNREGISTERED);
    }

    /**
	 * Parses the data.
	 */
	abstract protected RegistrationResult parseResult(HttpURLConnection connection);
	
	public void refresh() {
		RequestQueue.enqueue(this);
	}
	
	@Override
	public String getUrl() {
		return ApiConfig.getRegisterSessionsUrl();
	}

	@Override
	protected void onComplete(boolean success) {

		// A failure reports the requested state through applyResult, so StateCache and the
		// listener get REGISTERED or UNREGISTERED rather than PENDING.
		if (!success) {
            applyResult(currentStatus());

			// show error
			if (getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {

                if (context != null) {
                    MessageFactory.createToast()
                            .setTextResId(R.string.generic_error_msg)
                            .show();
                }

			} else {
                MessageFactory.createToast()
                        .setTextResId(R.string.generic_error_msg)
                        .show();
			}
		}
	}

    public interface ResultListener {

        public void onResult(boolean isRegistered, RegistrationStatus status);
    }


    public static class RegistrationResult {
        public final boolean registered;
        public final RegistrationStatus status;

        public RegistrationResult(boolean registered, RegistrationStatus status) {
            this.registered = registered;
            this.status = status;
        }
    }
}
