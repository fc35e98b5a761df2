/*
 * Lists collected leads from a cursor loader, together with an empty-message row, single-row
 * context actions and multi-select delete and export. onCreate starts a lead sync. A
 * LeadsSyncedEvent that arrives between onResume and onPause reloads the list and rebuilds the
 * bottom bar. That bar shows the last sync time, which can be tapped to sync again, and an export
 * button when export is enabled. Deleting deactivates the rows, starts a sync and restarts the
 * loader.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.AttendeeAdapter3;
import com.selbero.azimov.adapters.EmptyMessageAdapter;
import com.selbero.azimov.format.RelativeTimeFormatter;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.data.favorites.Lead;
import com.selbero.azimov.schedule2.LeadsSyncedEvent;
import com.selbero.azimov.services.LeadSyncManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.BottomBarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment listing collected leads
 */
public class LeadListFragment extends CursorListFragment2 {

    /**
     * Holds the lead rows; its cursor is swapped on every load and cleared on loader reset.
     */
    private AttendeeAdapter3 leadsAdapter;
    /**
     * Empty-message section, hidden until a load returns no rows.
     */
    private EmptyMessageAdapter noLeadsAdapter;
    private BottomBarView bottomBar;


    /**
     * Otto subscriber; registration with Logger happens in onResume and is undone in onPause, so
     * sync events are received only in between.
     */
    @com.squareup.otto.Subscribe
    public void onLeadSync(LeadsSyncedEvent leadsSyncedEvent) {
        reloadLeads();
        updateBottomBar();
    }

    private void updateBottomBar() {
        // Cleared first so a rebuild doesn't add a second copy of each item.
        bottomBar.clear();
        showLastSynced();

        if(AppSettings.isLeadExportEnabled()) {
            showExportButton();
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // start syncing
        LeadSyncManager.create().sync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewToReturn = inflater.inflate(R.layout.fragment_bottom_bar_list, container, false);
        bottomBar = ViewUtils.findView(viewToReturn, R.id.bbv_bottom_bar);

        if (bottomBar!= null) {
            bottomBar.init();
        }
        return viewToReturn;
    }

    @Override
    public void setListShown(boolean shown) {

        // Can be called before the view exists, in which case it returns without doing anything.
        final View root = this.getView();
        if (root == null) {
            return;
        }

        View progressContainer = root.findViewById(R.id.empty_progress);
        View listContainer = root .findViewById(android.R.id.list);

        if (progressContainer == null || listContainer == null) {
            return;
        }

        if (shown) {
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
        else {
            listContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initLoader() {
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter() {
            @Override
            public boolean hasStableIds() {
                return true;
            }
        };

        leadsAdapter = new AttendeeAdapter3(this);
        adapter.addAdapter(leadsAdapter);

        noLeadsAdapter = new EmptyMessageAdapter(getString(R.string.lead_gen_no_leads));
        noLeadsAdapter.hide();
        adapter.addAdapter(noLeadsAdapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positive row ids open a lead detail.
                if(id > 0) {
                    ReplaceInfoUtil.post(new Nav(new Lead(id)));
                }
            }
        });

        setupMultiChoice();

        setListAdapter(adapter);
        // Shows the progress view until the first load finishes.
        setListShown(false);

        updateBottomBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the query on every start, so returning to the screen shows current data.
        reloadLeads();
    }

    @Override
    public void onResume() {
        Logger.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.unregister(this);
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.lead_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info's id is the row id of the long-pressed item.
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo());
        int id = item.getItemId();

        if(id == R.id.menu_item_delete) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.lead_gen_menu_delete)
                    .setMessage(getResources().getQuantityString(R.plurals.lead_gen_delete_confirm, 1, 1))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteLeads(new long[]{adapterContextMenuInfo.id});
                        }
                    }).setNegativeButton(android.R.string.no, null)
                    .create().show();
            return true;
        } else if(id == R.id.menu_item_export) {
            Lead.exportLeads(getActivity(), new long[] {adapterContextMenuInfo.id});
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    private void setupMultiChoice() {
        // Modal multiple choice: a long press starts an action mode whose title counts the
        // selected rows.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                int selectCount = getListView().getCheckedItemCount();
                // E.g. 3 checked rows pass 3 both as the plural quantity and as the format
                // argument.
                mode.setTitle(getResources().getQuantityString(R.plurals.lead_gen_list_selected, selectCount, selectCount));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();

                if (inflater != null) {
                    inflater.inflate(R.menu.lead_menu, menu);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because the menu isn't changed after creation.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                if(item.getItemId() == R.id.menu_item_delete) {
                    // Ids are captured before the dialog, so confirming deletes the selection as
                    // it was when delete was tapped.
                    final long[] ids = getListView().getCheckedItemIds();

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.lead_gen_menu_delete)
                            .setMessage(getResources().getQuantityString(R.plurals.lead_gen_delete_confirm, ids.length, ids.length))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteLeads(ids);
                                    // The action mode ends only after confirmation; choosing "no"
                                    // keeps the selection.
                                    mode.finish();
                                }
                            }).setNegativeButton(android.R.string.no, null)
                            .create().show();

                    return true;
                } else if(item.getItemId() == R.id.menu_item_export) {
                    Lead.exportLeads(getActivity(), getListView().getCheckedItemIds());
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    private void deleteLeads(long[] ids) {
        // Deactivates first, then syncs, then reloads, so the restarted query no longer lists the
        // deactivated leads.
        Lead.deactivateAll(getAppContext(), ids);
        LeadSyncManager.create().sync();
        reloadLeads();

    }

    private void reloadLeads() {
        // Restarts loader 0, which calls onCreateLoader again for a fresh query.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return Lead.createLeadListLoader(getAppContext());
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // Swaps the new cursor into the adapter, then shows or hides the empty row, then reveals
        // the list.
        leadsAdapter.swapCursor(cursor);
        showEmptyState(cursor);
        setListShown(true);
    }

    private void showLastSynced() {
        String leadSyncHeader = Strings.leadsSyncButtonTitle();

        SpannableStringBuilder sb = new SpannableStringBuilder(leadSyncHeader);

        final Date lastSyncTime = LeadSyncManager.create().getLastSyncTime();
        if (lastSyncTime != null) {
            final SimpleDateFormat timeFormat = new SimpleDateFormat("", Locale.getDefault());
            // Relative text from the last sync time to now, using days as the cutoff unit.
            final String lastSyncedString = new RelativeTimeFormatter.Builder()
                    .setDateFormat(timeFormat)
                    .setCutoffUnit(RelativeTimeFormatter.RelativeTimeUnit.DAYS)
                    .setReferenceTime(lastSyncTime.getTime())
                    .build().format(System.currentTimeMillis());

                sb.append("\n")
                        .append(getString(R.string.favorites_last_synced,
                                lastSyncedString));

                // The span starts after the header and the newline, so with a 10-character header
                // it covers from index 11 to the end and shows the sync line at 75% size.
                sb.setSpan(new RelativeSizeSpan(0.75f),
                        leadSyncHeader.length() + 1,
                        sb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        new BottomBarItem.Builder(sb, null)
                .setClickAction(new Runnable() {
                    @Override
                    public void run() {
                        // A tap while offline does nothing.
                        if(!NetworkUtils.isConnected()) {
                            return;
                        }
                        LeadSyncManager.create().sync();
                    }
                })
                .setBar(bottomBar)
                .build();
    }

    private void showExportButton() {
        new BottomBarItem.Builder(Strings.leadsExportButtonTitle(), null)
                .setClickAction(new Runnable() {
                    @Override
                    public void run() {
                        Lead.exportLeads(getActivity());
                    }
                })
                .setBar(bottomBar)
                .build();
    }

    private void showEmptyState(Cursor cursor) {
        // A null cursor is treated the same as zero rows.
        if(cursor == null || cursor.getCount() <= 0) {
            if(noLeadsAdapter != null) {
                noLeadsAdapter.show();
            }
        } else {
            if(noLeadsAdapter != null) {
                noLeadsAdapter.hide();
            }
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (leadsAdapter != null) {
            leadsAdapter.swapCursor(null);
        }
    }

    @Override
    public LayoutMode getPanelMode() {
        return LayoutMode.MASTER;
    }
}
