/*
 * Wraps android.util.Log behind one gate, isLoggingEnabled, which is false while disabled is set
 * and otherwise true if the logs_enabled resource or AppUtil.isDebuggable() is. The error
 * overloads turn an object or throwable into a tag and message and funnel into logError, which
 * swaps null values for placeholders before writing. Info, verbose and debug also need a
 * debuggable build, and info(Object) skips the gate entirely.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

	private static boolean disabled = false;

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public static void logStackTrace() {
		try {
			throw new SilentException();
		} catch (SilentException se) {
			// Silent Exception
		}
	}

	/**
	 * @return the name of the method that calls this one, for a log message
	 */
	public static String methodName() {
		// Index 0 of the trace is methodName itself and index 1 is its caller, so calling this
		// from load() returns "load"; a trace of length 1 or less yields an empty string.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		return stack.length > 1 ? stack[1].getMethodName() : "";
	}

	private static boolean isLoggingEnabled() {
		if (disabled) {
			return false;
		}

		// A failed resource lookup is printed and counts as false, but AppUtil.isDebuggable()
		// can still turn logging on.
		boolean logsEnabled = false;
		try {
			logsEnabled = Controller.getAppContext().getResources().getBoolean(R.bool.logs_enabled);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return logsEnabled || AppUtil.isDebuggable();
	}

	public static void error(Object classIdentifier, String message) {

		if (!isLoggingEnabled()) {
			return;
		}

		// The tag is the fully qualified name of the passed object's class, for example
		// com.selbero.azimov.util.MapOverlays for a MapOverlays instance, not the object's
		// toString.
		logError(Controller.getAppContext(), classIdentifier.getClass().getName(), message, null);
	}

	public static void error(String TAG, String message) {

		if (!isLoggingEnabled()) {
			return;
		}

		logError(Controller.getAppContext(), TAG, message, null);
	}

	public static void error(Object classIdentifier, String message, Throwable exception) {
		if (!isLoggingEnabled()) {
			return;
		}

		error(classIdentifier.getClass().getName(), message, exception);
	}

	public static void error(String TAG, String message, Throwable exception) {
		if (!isLoggingEnabled()) {
			return;
		}

		if (exception != null) {
			// No separator is added, so "Load failed" with an IOException whose message is "x"
			// becomes "Load failedjava.io.IOException: x"; the throwable also goes on to Log.e,
			// which prints its stack trace.
			message = message.concat(exception.toString());
		}

		logError(Controller.getAppContext(), TAG, message, exception);
	}

	private static void logError(Context c, String owner, String message, Throwable exception) {
		if (!isLoggingEnabled()) {
			return;
		}

		if (message == null) {
			message = "NULL";
		}

		if (owner == null) {
			owner = "NO_TAG";
		}

		if (exception != null) {
			Log.e(owner, message, exception);
		} else {
			Log.e(owner, message);
		};

		logStackTrace();
	}

	public static void info(String TAG, String message) {

		if (!isLoggingEnabled()) {
			return;
		}

		if (message == null) {
			message = "NULL";
		}

		if (TAG == null) {
			TAG = "NO_TAG";
		}

		// info, verbose and debug print only when AppUtil.isDebuggable() is true, even if the
		// logs_enabled resource is set.
		if (AppUtil.isDebuggable()) {
			Log.i(TAG, message);
		}
	}

	public static void verbose(String TAG, String message) {

		if (!isLoggingEnabled()) {
			return;
		}

		if (AppUtil.isDebuggable()) {
			Log.v((TAG != null ? TAG : "NO_TAG"), (message != null ? message : "NULL"));
		}
	}

	/**
	 * This overload skips isLoggingEnabled, so a debuggable build prints it even when logging is
	 * otherwise off; the tag is name.toString(), not a class name.
	 */
	public static void info(Object name, String message) {
		if (message == null) {
			message = "NULL";
		}

		final String TAG = (name != null) ? name.toString() : "NO_TAG";

		if (AppUtil.isDebuggable()) {
			Log.i(TAG, message);
		}
	}

	public static void warn(String TAG, String message, Throwable exception) {

		if (!isLoggingEnabled()) {
			return;
		}

		if (message == null) {
			message = "NULL";
		}

		if (TAG == null) {
			TAG = "NO_TAG";
		}

		if (exception != null) {
			Log.w(TAG, message, exception);
		} else {
			Log.w(TAG, message);
		}
	}

	public static void warn(String TAG, String message) {

		if (!isLoggingEnabled()) {
			return;
		}

		warn(TAG, message, null);
	}

	public static void debug(Object name, String message) {
		// A null object gives an empty tag, which is not null and so is not replaced by NO_TAG in
		// the overload below.
		debug((name != null) ? name.getClass().getSimpleName() : "", message);
	}

	public static void debug(String TAG, String message) {

		if (!isLoggingEnabled()) {
			return;
		}

		if (message == null) {
			message = "NULL";
		}

		if (TAG == null) {
			TAG = "NO_TAG";
		}

		if (AppUtil.isDebuggable()) {
			Log.d(TAG, message);
		}
	}

	public static void debugIfVerbose(String TAG, String message) {

		if (!isLoggingEnabled()) {
			return;
		}

		// Gated by LogLevels.isVerboseEnabled() instead of AppUtil.isDebuggable(), and with no
		// null substitution for tag or message.
		if (LogLevels.isVerboseEnabled()) {
			Log.d(TAG, message);
		}
	}

	/**
	 * Log on DEBUG level if the given date string (yyyy-MM-dd) is before the
	 * current date.
	 *
	 * @param TAG     the log tag
	 * @param message the message
	 */
	public static void logIfDatePassed(String TAG, String dateString, String message) {

		if (!isLoggingEnabled()) {
			return;
		}

		try {
			Date date = dateFormat.parse(dateString);
			if (date == null) {
				error(TAG, "Badly formatted date string (yyyy-MM-dd): " + dateString);
				return;
			}

			// dateFormat keeps only the day, so parsing yields midnight at its start in the
			// default time zone, and a string naming today counts as passed for the rest of today.
			if (new Date().after(date)) {
				Log.d(TAG, message);
				logStackTrace();
			}
		} catch (ParseException pe) {
			error(Logger.class.getName(), "Badly formatted date string (yyyy-MM-dd): " + dateString, pe);
		}
	}

	private static class SilentException extends Exception {
	}

}
