package com.pritelor.analytics;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.SyncManager;
import com.pritelor.core.sync.SyncSnapshot;
import com.pritelor.session.SessionService;
import com.selbero.azimov.model2.GlobalPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands tracked events to the registered providers, together with the signed-in user, whom the
 * sync manager's state tells (a login stores the user there before it asks for a refresh).
 * Whether analytics is enabled is kept in the global preferences, so the user's choice outlives
 * the event.
 */
public class AnalyticsImpl implements AnalyticsManager {

    private static final String PREF_ENABLED = "analytics_enabled";

    private final SessionService sessionService;
    private final List<AnalyticsProvider> providers = new CopyOnWriteArrayList<>();

    /**
     * The signed-in user's id, read again by refresh() and cleared by reset().
     */
    private volatile String userId;

    public AnalyticsImpl(SessionService sessionService) {
        this.sessionService = sessionService;
        refresh();
    }

    @Override
    public void addProvider(AnalyticsProvider provider) {
        providers.add(provider);
    }

    @Override
    public void track(AnalyticsEvent event) {
        if (event == null || !isEnabled()) {
            return;
        }
        for (AnalyticsProvider provider : providers) {
            provider.track(event, userId);
        }
    }

    @Override
    public void refresh() {
        final SyncSnapshot state = Product.getInstance().getComponent(SyncManager.class).getState();
        userId = state == null ? null : String.valueOf(state.getUserId());
    }

    @Override
    public void reset() {
        userId = null;
    }

    @Override
    public boolean isEnabled() {
        return GlobalPreferences.getInstance().getBooleanValue(PREF_ENABLED, true);
    }

    @Override
    public void enable() {
        GlobalPreferences.getInstance().putBooleanValue(PREF_ENABLED, true);
    }

    @Override
    public void disable() {
        GlobalPreferences.getInstance().putBooleanValue(PREF_ENABLED, false);
    }
}
