package com.pritelor.ads;

import com.pritelor.ads.tracking.AdLoader;
import com.pritelor.core.AppInfoSource;

/**
 * The app's ads: gives the loader that records their tracking.
 */
public class AdsComponent implements AppInfoSource {

    private final AdLoader adLoader = new AdLoader();

    public AdLoader get() {
        return adLoader;
    }
}
