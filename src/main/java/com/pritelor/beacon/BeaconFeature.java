package com.pritelor.beacon;

import com.pritelor.core.FeatureComponent;
import com.pritelor.core.product.Product;

/**
 * Starts scanning for beacons when the event uses them and the user switched them on.
 */
public class BeaconFeature extends FeatureComponent<BeaconService> {

    private final Product product;

    public BeaconFeature(Product product) {
        this.product = product;
    }

    @Override
    public void run() {
        final BeaconService service = getComponent();
        if (service.getConfig().isEnabled() && service.getBeaconManager().isEnabled()) {
            service.getScanner().enable(true, null);
        }
    }
}
