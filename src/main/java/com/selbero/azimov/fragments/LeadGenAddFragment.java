/*
 * Adds a lead either from a scanned badge code or by manual entry. On view creation it deletes
 * temporary leads, hosts a barcode scanner in the qr_scan frame and shows or hides the scan and
 * manual buttons according to app settings. A scanned code is split by the configured delimiter
 * and mapped onto the configured keys. The badge_id then leads either to the already-added dialog,
 * to copying a matching known attendee, or to a new lead saved from the scanned fields. Saving or
 * accepting ends in finishLeadSave, which may fetch the lead from sync behind a progress dialog,
 * then pops the back stack and prints the badge.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.data.favorites.Lead;
import com.selbero.azimov.services.LeadSyncManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that exposes ability to add
 * a lead manually or via barcode
 * 
 */
public class LeadGenAddFragment extends NavigationFragment 
        implements BarcodeListener {    
    
    /**
     * Calling toString on a Class yields "class " followed by the full class name.
     */
    private static final String TAG = LeadGenAddFragment.class.toString();  
    
    /**
     * Kept so permission results can be forwarded to it in onRequestPermissionsResult.
     */
    private Fragment barcodeFragment;
    
    /**
     * Set once a code has been parsed, so later scans are ignored. It is cleared in onPause() and when
     * the user declines the already-added dialog.
     */
    private boolean scanHandled = false;
      
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.lead_gen_add, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // start by cleaning out any remaining
        // temporary leads
        Lead.deleteTemporary();
        
        // create barcode
        barcodeFragment = Product.getInstance().createBarcodeScanner().createFragment(this);

        // add to frame
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Placed in the child fragment manager, so the scanner's lifecycle follows this fragment.
        ft.replace(R.id.qr_scan, barcodeFragment);
        ft.commit();
                
        boolean barcodeScanEnabled = AppSettings.isBarcodeScanEnabled();
        boolean manualAddEnabled = AppSettings.isManualAddEnabled();
        if (barcodeScanEnabled || manualAddEnabled) {
        
            // May be null when the theme defines no value; the buttons then keep their own text
            // colors.
            Integer textColor = ThemeManager.ThemeIntBuilder.of(getContext()).withResId(R.color.add_lead_barcode_button_text).getInt();
                    
            // scan code
            Button btnFromCode = (Button) view.findViewById(R.id.btn_from_code);
            if (barcodeScanEnabled) {
                if (textColor!=null) {
                    btnFromCode.setTextColor(textColor);
                }
                btnFromCode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {    
                         getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                btnFromCode.setVisibility(View.GONE);
            }
            
            // manual entry 
            Button btnFromScratch = (Button) view.findViewById(R.id.btn_from_scratch);
            if (manualAddEnabled) {
                if (textColor!=null) {
                    btnFromScratch.setTextColor(textColor);
                }
                btnFromScratch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        postEvent(new AnalyticsEvent2("QR Scanner", "Create new",null));
                        getActivity().getSupportFragmentManager().popBackStack();
                        Lead.printBadge(-1L);
                    }
                });
            } else {
                btnFromScratch.setVisibility(View.GONE);
            }
        } else {
            // nothing to do on this view
            view.findViewById(R.id.btns_or).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Cleared so scanning works again after the fragment resumes.
        scanHandled = false;
    }
        
    @Override
    public void onBarcodeScanned(BarcodeResult result) {
        // disregard if we've already added a new lead
        if(scanHandled) {            
            Logger.debug(TAG,"result: abandoning scan as valid badge is found");
            return;
        }
        
        // if code empty, just return
        String code = result.getText();
        
        if(!TextUtils.isEmpty(code)) {
            
            JSONObject scanConfig = AppSettings.getScanConfig();
            // Without settings the delimiter is "^" and the key list is empty, and an empty key
            // list means no scan is processed.
            String delimiter = scanConfig.optString("delimiter", "^");           
            JSONArray keys = scanConfig.optJSONArray("keys");
            if (keys == null) {
                keys = new JSONArray();
            }
            
            // split based on delimiter
            String[] parts = code.split(Pattern.quote(delimiter));

            // try load data from code if no error
            if(keys.length() > 0 && parts.length > 0) {
                // Set before any lookup, so later scans are dropped until onPause or a declined
                // dialog clears the flag.
                scanHandled = true;
                HashMap<String, String> attrs = new HashMap< >();
                // Pairs parts with keys by index: extra parts are dropped, missing parts leave
                // their keys out, and empty values are skipped.
                for(int i = 0; i<parts.length && i<keys.length(); i++) {
                  String key = keys.optString(i);
                  String value = parts[i];
                                        
                  if(!TextUtils.isEmpty(value)) {
                      if(key.equals("name")) {
                          // split based on space if possible
                          String[] names = value.split(" ",2); 
                          attrs.put("first_name",names[0]);
                          if(names.length == 2) {
                              attrs.put("last_name",names[1]);
                          }
                      }
                      // add in key and full value
                      attrs.put(key,value);
                  }                    
                }
                
                // check if we need to do handle a known attendee               
                String badgeId = attrs.get("badge_id");
                Context context = getAppContext();
                long id = Lead.findByBadgeId(badgeId);
                if (id>0) {
                    // An existing lead is offered again without a sync fetch.
                    this.showAlreadyAddedDialog(id,false,null);
                } else  {
                    Long attendeeId = Attendee2.findIdByBadge(context, badgeId);
                    if(attendeeId != null && attendeeId > -1) {
                        String existing = new Attendee2(attendeeId.intValue()).getFullName();
                        String scanned = attrs.get("name");
                        // Case-insensitive comparison against the whole scanned name, so "ANN LEE"
                        // matches "Ann Lee"; a missing scanned name never matches and falls
                        // through to createLeadFromScan.
                        if(existing.equalsIgnoreCase(scanned)) {
                            handleKnownAttendee(attendeeId, badgeId);
                        } else {                            
                            Logger.debug(TAG,"Names don't match. Badge name=" + scanned + ". Attendee name=" + existing);
                            createLeadFromScan(attrs, badgeId);
                        }
                    } else { 
                        handleUnknownBadge(attrs, badgeId);
                    }
                }
            }
        }
    }

    /**
     * Handles unknown badge (the ones we don't have data from server for)
     */
    private void handleUnknownBadge(HashMap<String, String> attrs, String badgeId) {
        if(TextUtils.isEmpty(badgeId)) {
            // Without a badge id, the lead is saved with additional_info_synced set to "1", and
            // finishLeadSave skips the sync fetch.
            attrs.put("additional_info_synced", "1");
        }
        createLeadFromScan(attrs, badgeId);
    }
    
    private void createLeadFromScan(HashMap<String, String> attrs, String badgeId) {
        long id = Lead.findByBadgeId(badgeId);
        if (id>0) {
            this.showAlreadyAddedDialog(id,true,badgeId);
        } else  {        
            postEvent(new AnalyticsEvent2("QR Scanner", "Scan badge", badgeId));
            // The new lead's id goes to finishLeadSave with sync requested; the fetch still
            // happens only when badgeId is non-empty.
            long leadId = Lead.save(-1,attrs,0);
            finishLeadSave(leadId, true, badgeId);
        } 
    }
    
    /**
     * Saves a lead from a known attendee
     */
    private void handleKnownAttendee(Long attendeeId, String badgeId) {
        postEvent(new AnalyticsEvent2("QR Scanner", "Scan attendee", attendeeId.toString()));        
        // The lead is built from the stored attendee rather than from the scanned fields.
        long id = Lead.saveFromAttendee(new Attendee2(attendeeId.intValue()),badgeId);
        finishLeadSave(id, true, badgeId);
    }     
    
    /**
     * Showing warning dialog when lead is already present in local db
     * @param badgeId
     */
    private void showAlreadyAddedDialog(final Long leadId, final boolean sync, final String badgeId) {
        // Yes continues with the given sync flag and leaves scanHandled set; No clears it so the
        // next scan is processed.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setMessage(R.string.lead_gen_add_already_added)                                               
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                      finishLeadSave(leadId, sync, badgeId);
                                  }})
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                      // reset scan state
                                      scanHandled = false;
                                  }})
            .create();
        dialog.show();
    }
    
    private void finishLeadSave(final Long leadId, boolean sync, final String badgeId) {        
         // Syncing needs both the flag and a non-empty badge id; otherwise the else branch
         // finishes at once.
         if(sync && !TextUtils.isEmpty(badgeId)) {
             
             // show progress while saving
             final ProgressDialogFragment progressDialog = new ProgressDialogFragment();
             // Not cancelable, so the screen stays blocked until the fetch callback dismisses it.
             progressDialog.setCancelable(false);
             progressDialog.show(getActivity().getSupportFragmentManager(), "loading_dialog");
             
             // update lead from sync
             LeadSyncManager.create().fetchLead(badgeId,new FinishListener() {
                 @Override
                 public void onFinish(Boolean result) {
                     // UI work is posted to the main thread. The dialog is dismissed only if still
                     // added and the back stack popped only if an activity is attached. The badge
                     // is printed whatever the fetch result.
                     AppUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isAdded()) {
                                progressDialog.dismissAllowingStateLoss();
                            }
                            FragmentActivity a = getActivity();
                            if(a != null) {
                                a.getSupportFragmentManager().popBackStack();
                            }
                            Lead.printBadge(leadId);
                        }
                     });
                 }
             });
         }else {
             // Without a sync fetch, the screen is popped and the badge printed straight away.
             getActivity().getSupportFragmentManager().popBackStack();
             Lead.printBadge(leadId);
         }
    }
    
    @Override
    public void onRequestPermissionsResult(
                             int requestCode,
                             String[] permissions,
                             int[] grantResults) {
        // Forwarded so the nested scanner receives the outcome of its own permission request.
        barcodeFragment.onRequestPermissionsResult(requestCode, permissions,grantResults);
    }
}
