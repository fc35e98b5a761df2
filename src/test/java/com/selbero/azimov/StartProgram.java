package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.screen.intro.LoaderIntroActivity;
import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.stubcalendar.DeviceCalendarProvider;
import com.selbero.azimov.stubkeystore.AndroidKeyStoreProvider;
import com.selbero.azimov.stubserver.ContentServer;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the host would: the content server stand-in on 127.0.0.1:8765 with its
 * sample content (SampleContent), then the
 * launcher (Loader) with its real load steps (a new user's terms of use and intro pages gone
 * through), then the first activity it routes to. Prints the
 * activity and screen reached with the texts it shows, and saves a PNG of the screen to
 * target/screen.png. A link given with -Dlink=... starts the program at that screen, as a
 * notification tap does. With -Dmulti-event=true it starts the multi-event app (the app's
 * resources for the qualifier mcc999), which opens on its list of events (MEGActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        ScreenFixture.installGoogleMaps(RuntimeEnvironment.getApplication());
        // room for a downloaded event database, which a first download checks (Robolectric reports none)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
        if (Boolean.getBoolean("multi-event")) {
            RuntimeEnvironment.setQualifiers("+mcc999");
        }
        try (ContentServer server = ContentServer.start(8765)) {
            SampleContent.load(server);
            Intent launch = new Intent(Intent.ACTION_MAIN);
            String link = System.getProperty("link", "");
            if (!link.isEmpty()) {
                launch.putExtra("navigation", Uri.parse(link));
            }
            ActivityController<Loader> loader = Robolectric.buildActivity(Loader.class, launch).setup();
            Intent next = throughStartScreens(loader, launch, waitForStartedActivity(loader.get()));
            assertNotNull("the Loader routed to no activity", next);
            if (next.getComponent().getClassName().equals(MEGActivity.class.getName())) {
                Activity picker = Robolectric.buildActivity(MEGActivity.class, next).setup().get();
                idle();
                System.out.println("Activity: " + picker.getClass().getName());
                System.out.println("Texts: " + texts(picker.findViewById(android.R.id.content)));
                savePng(picker.getWindow().getDecorView(), new File("target/screen.png"));
                System.out.println("Saved target/screen.png");
                return;
            }
            assertEquals(DualPanelActivity.class.getName(), next.getComponent().getClassName());

            DualPanelActivity activity = Robolectric.buildActivity(DualPanelActivity.class, next).setup().get();
            idle();
            Fragment screen = activity.getPanelFragment(PanelSide.left);
            System.out.println("Activity: " + activity.getClass().getName());
            System.out.println("Screen: " + (screen == null ? "none" : screen.getClass().getName()));
            System.out.println("Title: " + activity.getTitle());
            View content = activity.findViewById(R.id.frame_master);
            System.out.println("Texts: " + texts(content));
            savePng(activity.getWindow().getDecorView(), new File("target/screen.png"));
            System.out.println("Saved target/screen.png");
            assertNotNull("the first activity shows no screen", screen);
        }
    }

    /**
     * A new user's start screens before the first activity: the terms of use page (its text
     * printed, then accepted through its Accept link, which the browser hands back to the app) and
     * the intro pages (printed, then passed with back).
     */
    private static Intent throughStartScreens(ActivityController<Loader> loader, Intent launch, Intent next) throws Exception {
        String intro = LoaderIntroActivity.class.getName();
        while (next != null && (next.getComponent() == null || next.getComponent().getClassName().equals(intro))) {
            if (next.getComponent() == null) {
                String page;
                try (InputStream in = new URL(next.getData().toString()).openStream()) {
                    page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                System.out.println("Terms of use: " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
                Matcher accept = Pattern.compile("id=\"accept\" href=\"([^\"]+)\"").matcher(page);
                if (!accept.find()) {
                    return null;
                }
                loader.pause();
                // the link comes back with the extras of the start (a notification's link)
                loader.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(accept.group(1))).putExtras(launch));
                loader.resume();
            } else {
                ActivityController<LoaderIntroActivity> pages = Robolectric.buildActivity(LoaderIntroActivity.class, next).setup();
                idle();
                System.out.println("Intro: " + texts(pages.get().getWindow().getDecorView()));
                pages.get().onBackPressed();
                pages.pause().stop().destroy();
                shadowOf(loader.get()).receiveResult(next, shadowOf(pages.get()).getResultCode(), null);
            }
            next = waitForStartedActivity(loader.get());
        }
        return next;
    }

    private static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The texts of the shown text views in a view tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    private static void savePng(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
