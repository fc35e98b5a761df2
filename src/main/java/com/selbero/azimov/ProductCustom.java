package com.selbero.azimov;

import android.content.Context;

import com.pritelor.app.EventBaseProduct;

/**
 * The app's product: the event features of {@link EventBaseProduct}. Product.load finds it by the
 * app's package name.
 */
public class ProductCustom extends EventBaseProduct {

    protected ProductCustom(Context context) {
        super(context);
    }
}
