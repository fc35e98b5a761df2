/*
 * Adds a tap on the status view that flips beacon scanning and then redraws the status text at
 * once.
 */
package com.pritelor.beacon.debug;

import android.view.View;

import com.pritelor.beacon.BeaconService;
import com.pritelor.core.product.Product;

/**
 * The beacon state, where a tap starts or stops scanning.
 */
public class BeaconDebugFragment extends BeaconDebugStatusFragment {

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(v -> {
            final BeaconService.Scanner scanner =
                    Product.getInstance().getComponent(BeaconService.class).getScanner();
            // Stores the opposite of the current scanning flag, which Scanner.enable also writes
            // as the opt-in choice; null skips the callback.
            scanner.enable(!scanner.isScanning(), null);
            showStatus();
        });
    }
}
