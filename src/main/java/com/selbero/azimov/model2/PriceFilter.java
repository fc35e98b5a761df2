/*
 * Keeps the chosen price filter in Preferences under one fixed key, and maps the three price codes
 * -1, 0 and 1 to their display labels.
 */
package com.selbero.azimov.model2;

import android.content.Context;

import com.selbero.azimov.R;

import java.util.ArrayList;

/**
 * Filter for price
 *
 */
@SuppressWarnings("unused")
public class PriceFilter {


    public static int getSelectedPrice(Context context) {
        // Returns -1, the code labelled as all, when no price has been saved yet.
        return Preferences.getInstance().getIntValue("com.selbero.azimov.model.Price.SELECTED", -1);
    }

    public static void setSelectedPrice(Context context, int price) {
        Preferences.getInstance().putIntValue("com.selbero.azimov.model.Price.SELECTED", price);
    }

    // Prepare price options
    public static ArrayList<Integer> getPriceOptions() {
        // Each value added here has a matching case in getPriceLabel below.
        ArrayList<Integer> options = new ArrayList<Integer>();
        // Prepare the options
        options.add(-1);
        options.add(0);
        options.add(1);

        return options;
    }

    public static String getPriceLabel(Context context, int price){
        String priceText = null;
        switch(price){
            case -1:
                priceText = context.getString(R.string.all);
                break;
            case 0:
                priceText = context.getString(R.string.free);
                break;
            case 1:
                priceText = context.getString(R.string.paid);
                break;
            // Any code other than -1, 0 or 1 leaves priceText null, so callers get null back.
            default: break;
        }
        return priceText;
    }
}
