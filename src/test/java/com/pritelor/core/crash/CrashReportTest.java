/*
 * Throws from a fresh named thread inside the running app, then reads the crash report from the
 * app's files directory. Joining the thread waits until its uncaught exception handling has run.
 * The report must be the only .stacktrace file and hold the thread name, the package line, the
 * database and network log sections, and the exception line.
 */
package com.pritelor.core.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.services.ContentServerFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception in the started app, written as a crash report with the app's description. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void uncaughtExceptionIsWrittenWithTheDescription() throws Exception {
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("Crashed!");
        }, "crashing");
        crashing.start();
        crashing.join();

        File[] reports = app.context.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("Thread: crashing"));
        // The trailing newline makes the package match exact, so a longer name with the same start
        // fails.
        assertTrue(report, report.contains("Package: com.selbero.azimov\n"));
        assertTrue(report, report.contains("AttendeeDbAttached: "));
        assertTrue(report, report.contains("NW Log:"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: Crashed!"));
    }
}
