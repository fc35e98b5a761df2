package com.pritelor.core.product;

import com.pritelor.core.FeatureComponent;
import com.pritelor.core.crash.CrashHandler;

/**
 * Hands the app information to the crash handler, so that crashes are reported with it.
 */
public class CrashReportComponent extends FeatureComponent<AppInfoProvider> {

    private final CrashHandler crashHandler;

    public CrashReportComponent(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void run() {
        crashHandler.setDeviceInfo(getComponent().getSnapshot());
    }
}
