/*
 * Collects snackbar settings through chained setters that each store a field and return this;
 * createSnackbar then turns them into a Snackbar, and show builds and displays it only when a view
 * and non-empty text exist. The ToastBuilder methods forward to the snackbar setters, so code
 * holding only a ToastBuilder configures the snackbar the same way.
 */
package com.selbero.azimov.util.feedback;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.ThemeManager;

/**
 * Snackbar based implementation of {@link SnackbarBuilder}.
 */
public class SnackbarBuilderImpl implements SnackbarBuilder {

	// The parent view
	private View view;

	// The text for the snackbar
	private String text;

	// The duration of the snackbar
	int duration;

	// The action caption
	private String actionText;

	// The action listener
	private View.OnClickListener actionListener;

	// The callback listener
	private SnackbarCallback callback;

	// Action color
	private int actionColor;

	@Override
	public ToastBuilder setDuration(ToastDuration duration) {
		return applyDuration(duration);
	}

	@Override
	public ToastBuilder setText(String text) {
		return setSnackText(text);
	}

	@Override
	public ToastBuilder setTextResId(int resId) {
		return setSnackTextResId(resId);
	}

	/**
	 * Constructs a new snack-bar builder.
	 * @param view the view
	 */
	SnackbarBuilderImpl(View view) {
		this.view = view;
		// Read once from the app context here; setActionColor can replace it, and it is applied
		// only when an action is attached.
		actionColor = ThemeManager.getColor(Controller.getAppContext(), R.color.action_color);
	}

	@Override
	public SnackbarBuilder setSnackText(String text) {
		this.text = text;
		return this;
	}

	@Override
	public SnackbarBuilder setSnackTextResId(int resId) {
		// Resolved through the view's context at call time, so the view must be non-null here even
		// though show checks it only later.
		String text = view.getContext().getString(resId);
		this.text = text;
		return this;
	}

	@Override
	public SnackbarBuilder applyDuration(ToastDuration duration) {

		// A null duration throws NullPointerException on the switch; any value other than SHORT
		// and INDEFINITE becomes LENGTH_LONG, which equals 0, the field's starting value, so a
		// builder never given a duration also shows a long snackbar.
		switch (duration) {
			case SHORT:
				this.duration = Snackbar.LENGTH_SHORT;
				break;
			case INDEFINITE:
				this.duration = Snackbar.LENGTH_INDEFINITE;
				break;
			default:
				this.duration = Snackbar.LENGTH_LONG;
				break;
		}

		return this;
	}

	@Override
	public SnackbarBuilder setAction(String actionText, View.OnClickListener listener) {
		this.actionText = actionText;
		this.actionListener = listener;
		return this;
	}

	@Override
	public SnackbarBuilder setActionResId(int resId, View.OnClickListener listener) {
		this.actionText = view.getContext().getString(resId);
		this.actionListener = listener;
		return this;
	}

	@Override
	public SnackbarBuilder setCallback(SnackbarCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	public Snackbar createSnackbar() {
		// Unlike show, this does not check text or view first.
		Snackbar snackbar = Snackbar.make(view, text, duration);
		// Both a listener and a non-empty caption are needed; otherwise the action and its color
		// are dropped without notice.
		if (actionListener != null && !TextUtils.isEmpty(actionText)) {
			snackbar.setAction(actionText, actionListener);
			snackbar.setActionTextColor(actionColor);
		}

		if (callback != null) {
			snackbar.addCallback(new Snackbar.Callback() {
				@Override
				public void onDismissed(Snackbar snackbar, int event) {
					super.onDismissed(snackbar, event);

					// Only DISMISS_EVENT_SWIPE counts as a user dismissal, and an action click
					// reports Action. Timeouts, manual and consecutive dismissals all report System.
					DismissReason reason = event == Snackbar.Callback.DISMISS_EVENT_SWIPE
						                       ? DismissReason.User
						                       : event == Snackbar.Callback.DISMISS_EVENT_ACTION
						                         ? DismissReason.Action
						                         : DismissReason.System;
					callback.onDismissed(reason);
				}
			});
		}

		return snackbar;
	}

	@Override
	public SnackbarBuilder setActionColor(int color) {
		actionColor = color;
		return this;
	}

	@Override
	public void show() {
		// Returns without a message when nothing can be shown, so a missing view or empty text
		// raises no error.
		if (view == null || TextUtils.isEmpty(text)) {
			return;
		}

		Snackbar snackbar = createSnackbar();
		snackbar.show();
	}
}
