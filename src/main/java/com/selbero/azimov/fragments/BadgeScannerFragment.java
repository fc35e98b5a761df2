package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pritelor.config.Strings;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.util.Logger;

/**
 * Fragment that handles a badge scanner
 *
 */
public class BadgeScannerFragment extends BaseFragment implements BarcodeListener {
	
	/**
	 * Kept so that permission results can be forwarded to the scanner created in onViewCreated(view, ...).
	 */
	private androidx.fragment.app.Fragment scannerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_badge_scanner, container, false);
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		// Set the message
		((TextView) view.findViewById(R.id.tv_message)).setText(Strings.qrCodeScannerInstructionalTitle());
		((Button) view.findViewById(R.id.btn_from_code)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The flag is stored before goBack(), so it is already saved when this screen is
				// left.
				Preferences.getInstance().putBoolean("badge_scanner_enter_manual", true);	
				goBack();
			}
		});
		
		// Clear the scanner code
		Preferences.getInstance().remove("pref_scanner_code");
		
		// Inject a new instance of the scanner fragment
		scannerFragment = Product.getInstance().createBarcodeScanner().createFragment(this);

		// Each call to onViewCreated(view, ...) creates a fresh scanner and overwrites the field with it.
		androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fl_qr_scan, scannerFragment);
		transaction.commit();		
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // super.a is not called, so the data-loader menu from BaseFragment never appears on this
        // screen.
        if (menu != null) menu.clear();
    }

    @Override
	public void onBarcodeScanned(BarcodeResult result) {

		String contents = result.getText();
		// Null or empty contents are ignored and the scanner stays open.
		if (!TextUtils.isEmpty(contents)) {
			
			Logger.debug(this, "Scanned: " + contents);
			
			// Store the preference for the scanner
			Preferences.getInstance().putString("pref_scanner_code", contents);
			
			// Onto the next screen
			goBack();
		}
	}
	
	/**
	 * Go back to the previous screen
	 */
	private void goBack() {
		
		// Without an activity there is nothing to go back to, and the call does nothing.
		androidx.fragment.app.FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.onBackPressed();
		}		
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Results that arrive before the scanner exists are dropped. super.a is not called.
		if (scannerFragment != null) {
			scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
}
