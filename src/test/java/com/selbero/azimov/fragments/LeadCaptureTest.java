package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.config.Strings;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.data.favorites.Lead;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.LeadSyncManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A lead from a scanned badge: its data from the server, the list, the sync and the export. */
@RunWith(RobolectricTestRunner.class)
public class LeadCaptureTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    @Test
    public void badgeLeadGetsTheServersDataAndIsListedSyncedAndExported() throws Exception {
        app.login();
        // the attendee list, which holds the badges, once the login's permissions are in
        ContentServerFixture.await("the permission", () -> AttendeeApi.getInstance().canSync());
        AttendeeApi.getInstance().syncAttendees(app.context, null);
        ContentServerFixture.await("the attendee list", () -> AttendeeApi.getInstance().isDbAttached());

        // the lead scanner's known-badge path (LeadGenAddFragment.onBarcodeScanned), then the server's data for the badge
        Long attendee = Attendee2.findIdByBadge(app.context, "B-1002");
        assertEquals(Long.valueOf(2), attendee);
        long lead = Lead.saveFromAttendee(new Attendee2(attendee.intValue()), "B-1002");
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        LeadSyncManager.create().fetchLead("B-1002", fetched::set);
        ContentServerFixture.await("the badge's data", () -> fetched.get() != null);
        assertEquals(lead, Lead.findByBadgeId("B-1002"));
        assertEquals("Arkwright Labs", new Lead(lead).getDataExtensionByKey("company"));

        DualPanelActivity activity = app.open("/leads");
        ListView list = (ListView) app.awaitView(android.R.id.list);
        ContentServerFixture.await("the lead in the list", () -> list.getChildCount() > 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString().contains("Tobin"));
        ContentServerFixture.await("the lead sync", () -> LeadSyncManager.create().getLastSyncTime() != null);
        assertEquals(0, LeadSyncManager.create().countUnsyncedLeads());

        Lead.exportLeads(activity);
        String csv = new String(Files.readAllBytes(new File(activity.getCacheDir(), "lead/" + Strings.leadsExportFileTitle()).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("\"Tobin\"") && csv.contains("\"Arkwright Labs\""));
    }
}
