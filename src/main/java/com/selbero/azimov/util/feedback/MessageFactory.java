/*
 * Hands out toast and snackbar builders, with toasts bound to the application context unless one
 * is passed. For an activity, the snackbar anchors to the cl_app view, falls back to the content
 * view, and null comes back if neither is found.
 */
package com.selbero.azimov.util.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

/**
 * Proxy to access the message builder.
 */
public class MessageFactory {
	public static ToastBuilder createToast() {
		return new ToastBuilderImpl(Controller.getAppContext());
	}

	public static ToastBuilder createToast(Context ctx) {
		return new ToastBuilderImpl(ctx);
	}

	public static SnackbarBuilder createSnackbar(View view) {
		return new SnackbarBuilderImpl(view);
	}

	public static SnackbarBuilder createSnackbar(Activity activity) {
		View view = activity.findViewById(R.id.cl_app);
		if (view == null) {
			view = activity.findViewById(android.R.id.content);
		}

		if (view == null) {
			return null;
		}

		return createSnackbar(view);
	}
}
