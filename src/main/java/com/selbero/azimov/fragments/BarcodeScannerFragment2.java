package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Preferences;

import java.util.Date;

/**
 * Fragment that displays a bar code scanner
 */
public class BarcodeScannerFragment2 extends BaseFragment implements BarcodeListener {

	/**
	 * Code
	 */
	private String lastCode;
	/**
	 * lastCode and lastScanTime keep repeated reads of the same code from triggering twice.
	 */
	private Date lastScanTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.barcode_scanner_fragment, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		// Clear the scanner code
		Preferences.getInstance().remove("pref_scanner_code");

		// Apply the message
		((TextView)view.findViewById(R.id.barcode_scanner_overlay_message)).setText(getNavigation().getMessage());

		// Inject a new instance of the scanner fragment
		androidx.fragment.app.Fragment scannerFragment = Product.getInstance().createBarcodeScanner().createFragment(this);

		// Add the fragment
		androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.barcode_scanner_container, scannerFragment);
		transaction.commit();		
	}
	
	/**
	 * The same code is accepted again only after more than AppSettings.getRepeatScanInterval()
	 * milliseconds. For example, with 3000, a repeat after 1000 ms is ignored and one after 3500
	 * ms is accepted. A first scan or a different code always goes through.
	 */
	@Override
	public void onBarcodeScanned(BarcodeResult result) { handleCode(result.getText()); } 

	/**
	 * Handle a scanned code
	 * @param code the code
	 */
	private void handleCode(String code) {

		// Should we process?
		if (code != null && (lastScanTime == null ||
			!TextUtils.equals(lastCode, code) ||
			(new Date().getTime() - lastScanTime.getTime()) > AppSettings.getRepeatScanInterval())) {

			// Remember code
			lastCode = code;
			lastScanTime = new Date();
			
			// Store the preference for the scanner
			Preferences.getInstance().putString("pref_scanner_code", code);
			
			// Onto the next screen
			goBack();		
		}
	}
	
	/**
	 * Go back to the previous screen
	 */
	private void goBack() {
		
		// Without an activity the call does nothing.
		androidx.fragment.app.FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.onBackPressed();
		}		
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// The child is looked up by its container id each time. If none is there yet, the result
		// is dropped.
		androidx.fragment.app.Fragment scannerFragment = getChildFragmentManager().findFragmentById(R.id.barcode_scanner_container);
		if (scannerFragment != null) {
			scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
}
