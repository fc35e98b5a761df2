package com.selbero.azimov.schedule;

import com.pritelor.detail.DetailContract;
import com.selbero.azimov.data.favorites.Lead;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.services.LeadSyncManager;

import java.util.Map;

/**
 * The editor of a lead: saving stores the edited values in the lead on the device, marked for the
 * next lead sync, and closes the editor.
 */
public class TempEditMenuController extends EditMenuController {

    public TempEditMenuController(ContentHost host, DetailContract product) {
        super(host, product);
    }

    @Override
    protected void save(Map<String, String> values) {
        Lead.upsert(getListModel().getSerial(), values, 0, true);
        LeadSyncManager.create().sync();
        close();
    }
}
