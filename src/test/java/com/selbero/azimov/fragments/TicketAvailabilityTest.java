package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.ScheduleManager;
import com.selbero.azimov.stubserver.RegistrationEndpoints;
import com.selbero.azimov.stubserver.SampleContent;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.TicketStatusView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tickets availability on the schedule's rows: fetched when the main screen resumes, from the
 * content server stand-in, which counts the seats left of the sample session with registration from
 * the event proxy's registrations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class TicketAvailabilityTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void sessionRowShowsTheSeatsLeftStatusFromTheServer() throws Exception {
        SampleContent.load(app.server);
        // the session's two seats taken on the event proxy (by users of the proxy event)
        app.server.proxy.register(app.server.getUser(SampleContent.LOGIN), "S-1000", "event", "e");
        app.server.proxy.register(app.server.getUser("tobin.arkwright@example.org"), "S-1000", "event", "e");
        Database.getOpenDatabase().getDatabase().execSQL(
                "INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",
                new Object[]{"ANDROID_API_url_tickets_availability", app.server.getBaseUrl() + "tickets-availability"});
        Settings.reload();

        // the main screen fetches the availability as it resumes; the rows of a list opened then
        // (here from the menu's link) show it
        DualPanelActivity activity = DetailsFragmentTest.open("/venues");
        ContentServerFixture.await("the availability", () -> ScheduleManager.getInstance().getItem("S-1000") != null);
        ReplaceInfoUtil.post(new Nav("/events_az"));
        View row = DetailsFragmentTest.awaitText(Screens.awaitOver(activity), "Masterclass: Small Teams, Big Maps");
        while (row.findViewById(R.id.fl_ticket) == null) {
            row = (View) row.getParent();
        }
        ViewGroup ticket = row.findViewById(R.id.fl_ticket);

        // the status picture of no seats left: the server's "sold out" colour
        ImageView[] picture = new ImageView[1];
        ContentServerFixture.await("the status picture", () -> {
            View status = ticket.getChildCount() > 0 ? ticket.getChildAt(0) : null;
            picture[0] = status instanceof TicketStatusView && ((ViewGroup) status).getChildCount() > 0
                    ? (ImageView) ((ViewGroup) status).getChildAt(0) : null;
            return picture[0] != null && picture[0].getDrawable() instanceof BitmapDrawable;
        });
        Bitmap bitmap = ((BitmapDrawable) picture[0].getDrawable()).getBitmap();
        assertEquals(0xFF000000 | RegistrationEndpoints.SOLD_OUT, bitmap.getPixel(0, 0));
        assertEquals(View.VISIBLE, ticket.getVisibility());
    }
}
