package com.selbero.azimov.util.feedback;

/**
 * Builder utility for short user messages.
 * Can be created by using the {@link MessageFactory}.
 */
public interface ToastBuilder {

	/**
	 * How long a message stays on screen. Toasts have no indefinite length and show INDEFINITE
	 * as LONG.
	 */
	enum ToastDuration {
		SHORT,
		LONG,
		INDEFINITE
	}

	/**
	 * Sets the message string to show.
	 */
	ToastBuilder setText(String text);

	/**
	 * Set the text of the message by string resource id.
	 *
	 * @param resId the resource id (R.string.blah)
	 */
	ToastBuilder setTextResId(int resId);

	/**
	 * Sets the duration of the message.
	 */
	ToastBuilder setDuration(ToastDuration duration);

	/**
	 * Shows the message.
	 */
	void show();
}
