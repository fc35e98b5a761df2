/*
 * Stand-in for HockeySDK's net.hockeyapp.android.CrashManager. HockeyApp's crash service is retired
 * and the app may talk only to its own local server, so the stand-in sends nothing: it writes each
 * uncaught exception, with the listener's description, to a .stacktrace file in the app's files
 * directory, and then hands the exception on to the handler that was there before.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

public class CrashManager {

    private static final String TAG = "CrashManager";

    private CrashManager() {
    }

    /** Writes this process's uncaught exceptions to local crash reports; a second call replaces the listener. */
    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
        final File directory = context.getApplicationContext().getFilesDir();
        final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler previous =
                current instanceof ReportWriter ? ((ReportWriter) current).previous : current;
        Thread.setDefaultUncaughtExceptionHandler(new ReportWriter(directory, appIdentifier, listener, previous));
    }

    /** Writes a crash report, then hands the exception on. */
    private static final class ReportWriter implements Thread.UncaughtExceptionHandler {
        private final File directory;
        private final String appIdentifier;
        private final CrashManagerListener listener;
        final Thread.UncaughtExceptionHandler previous;

        ReportWriter(File directory, String appIdentifier, CrashManagerListener listener,
                     Thread.UncaughtExceptionHandler previous) {
            this.directory = directory;
            this.appIdentifier = appIdentifier;
            this.listener = listener;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            File file = new File(directory, UUID.randomUUID() + ".stacktrace");
            try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
                out.println("App: " + appIdentifier);
                out.println("Thread: " + thread.getName());
                out.println("Date: " + new Date());
                String description = listener != null ? listener.getDescription() : null;
                if (description != null) {
                    out.println();
                    out.println(description);
                }
                out.println();
                throwable.printStackTrace(out);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not write the crash report", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
