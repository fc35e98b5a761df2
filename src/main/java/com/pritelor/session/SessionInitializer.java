package com.pritelor.session;

import android.content.Context;

import com.pritelor.core.FeatureComponent;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.SyncManager;
import com.pritelor.core.sync.SyncSnapshot;

/**
 * Starts the session with the user signed in when the app started, if any.
 */
public class SessionInitializer extends FeatureComponent<SessionService> {

    private final Context context;

    public SessionInitializer(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        final SyncSnapshot state = Product.getInstance().getComponent(SyncManager.class).getState();
        if (state != null) {
            getComponent().getUserUpdates().post(state);
        }
    }
}
