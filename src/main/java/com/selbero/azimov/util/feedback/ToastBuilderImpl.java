package com.selbero.azimov.util.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selbero.azimov.util.AppUtil;

/**
 * Toast based implementation of {@link ToastBuilder}.
 */
public class ToastBuilderImpl implements ToastBuilder {

	// The texts to show
	private String text;

	// The duration
	int duration;

	// The context to work against
	private Context context;

	/**
	 * Constructs a new toast builder.
	 *
	 * @param context the context
	 */
	ToastBuilderImpl(Context context) {
		this.context = context;
	}

	@Override
	public ToastBuilder setText(String text) {
		this.text = text;
		return this;
	}

	@Override
	public ToastBuilder setTextResId(int resId) {
		String text = context.getString(resId);
		this.text = text;
		return this;
	}

	@Override
	public ToastBuilder setDuration(ToastDuration duration) {

		// Toasts have no indefinite length, so INDEFINITE falls through to LENGTH_LONG, and a null
		// duration throws. If never set, duration stays 0, which is Toast.LENGTH_SHORT.
		switch (duration) {
			case SHORT:
				this.duration = Toast.LENGTH_SHORT;
				break;
			default:
				this.duration = Toast.LENGTH_LONG;
				break;
		}

		return this;
	}

	@Override
	public void show() {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// text and duration are read when the runnable runs, so a setter called before a
				// posted runnable executes changes what is shown.
				Toast.makeText(context, text, duration).show();
			}
		};
		// The toast is made on the main thread; calls from other threads post to the main looper
		// instead.
		if (AppUtil.isOnMainThread()) {
			runner.run();
		} else {
			new Handler(Looper.getMainLooper())
				.post(runner);
		}
	}
}
