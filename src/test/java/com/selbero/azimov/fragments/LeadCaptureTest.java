/*
 * Logs in, loads the attendee list once the login's permissions allow it, and feeds a badge scan
 * to the lead scanner screen. It then follows the lead through its detail page, the leads list,
 * the lead sync and the CSV export. ScreenFixture provides the login, screen opening and view
 * waiting used here. Each step reads state left by the one before: the lead row is found by its
 * badge id, and the export reads the same lead the list showed.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.config.Strings;
import com.pritelor.core.barcode.BarcodeResult;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.data.favorites.Lead;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.LeadSyncManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // syncAttendees is called only after canSync holds, and the scan comes after isDbAttached,
        // so the badge lookup runs against a loaded attendee list.
        AttendeeApi.getInstance().syncAttendees(app.context, null);
        ContentServerFixture.await("the attendee list", () -> AttendeeApi.getInstance().isDbAttached());

        // the lead scanner reads a known attendee's badge: the lead, the server's data for the badge, the lead's page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DualPanelActivity activity = app.open("/lead_scanner");
        // The scan is delivered by calling onBarcodeScanned with the badge text. The part before
        // the ^ is the badge id, which Lead.findByBadgeId looks up below.
        ContentServerFixture.await("the scanner", () -> activity.getPanelFragment(PanelSide.left) instanceof LeadGenAddFragment);
        ((LeadGenAddFragment) activity.getPanelFragment(PanelSide.left)).onBarcodeScanned(new BarcodeResult("B-1002^Tobin Arkwright"));
        DualPanelActivity page = Screens.awaitOver(activity);
        DetailsFragmentTest.awaitText(page, "Tobin Arkwright");
        assertEquals("/lead", page.getNavigationStack().getCurrent().getPath());
        long lead = Lead.findByBadgeId("B-1002");
        // The company is not in the scanned text, which holds only an id and a name, so this value
        // shows the lead took the server's data for the badge.
        assertEquals("Arkwright Labs", new Lead(lead).getDataExtensionByKey("company"));

        ReplaceInfoUtil.post(new Nav("/leads"));
        ListView list = (ListView) app.awaitView(android.R.id.list);
        // Reads the first laid-out child rather than the adapter, so the check covers the row as
        // drawn; it matches only part of the title.
        ContentServerFixture.await("the lead in the list", () -> list.getChildCount() > 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString().contains("Tobin"));
        ContentServerFixture.await("the lead sync", () -> LeadSyncManager.create().getLastSyncTime() != null);
        // A non-null last sync time is awaited first, so a zero unsynced count means the lead was
        // sent and not merely unsaved.
        assertEquals(0, LeadSyncManager.create().countUnsyncedLeads());

        Lead.exportLeads(activity);
        // The export file is read from the activity's cache dir under lead/, named by the
        // configured export title. Its values are quoted, which is why the assertion looks for
        // quoted fields.
        String csv = new String(Files.readAllBytes(new File(activity.getCacheDir(), "lead/" + Strings.leadsExportFileTitle()).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("\"Tobin\"") && csv.contains("\"Arkwright Labs\""));
    }
}
