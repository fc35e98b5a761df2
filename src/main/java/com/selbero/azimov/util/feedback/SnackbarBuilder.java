package com.selbero.azimov.util.feedback;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builder utility for {@link com.google.android.material.snackbar.Snackbar}.
 * Can be created by using the {@link MessageFactory}.
 */
public interface SnackbarBuilder extends ToastBuilder {

	/**
	 * These defaults return ToastBuilder, so chaining after them loses the Snackbar-specific
	 * setters. Use the snack variants to keep chaining.
	 */
	@Override
	default ToastBuilder setDuration(ToastDuration duration) {
		return applyDuration(duration);
	}

	@Override
	default ToastBuilder setText(String text) {
		return setSnackText(text);
	}

	@Override
	default ToastBuilder setTextResId(int resId) {
		return setSnackTextResId(resId);
	}

	/**
	 * Set the text of the message by string resource id.
	 *
	 * @param resId the resource id (R.string.blah)
	 */
	SnackbarBuilder setSnackTextResId(int resId);

	/**
	 * Adds an action whose caption is given by string resource id.
	 */
	SnackbarBuilder setActionResId(int resId, View.OnClickListener listener);

	/**
	 * Sets a listener to fetch the dismiss callback.
	 */
	SnackbarBuilder setCallback(SnackbarCallback callback);

	/**
	 * Sets the duration of the Snackbar to either short, long or indefinite.
	 */
	SnackbarBuilder applyDuration(ToastDuration duration);

	/**
	 * Sets the message string to show.
	 */
	SnackbarBuilder setSnackText(String text);

	/**
	 * Adds an action to the Snackbar display.
	 */
	SnackbarBuilder setAction(String text, View.OnClickListener listener);

	/**
	 * Sets the color of the action button.
	 */
	SnackbarBuilder setActionColor(int color);

	/**
	 * Create the snackbar without showing it.
	 */
	Snackbar createSnackbar();

	/**
	 * Reason why the snack-bar was dismissed.
	 */
	enum DismissReason {
		/**
		 * In SnackbarBuilderImpl only a swipe maps to User and only an action click maps to
		 * Action. Timeouts and programmatic dismissals map to System.
		 */
		User,
		System,
		Action
	}

	/**
	 * Callback interface for the snack-bar dismisses.
	 */
	interface SnackbarCallback {

		void onDismissed(DismissReason reason);
	}
}
