package com.selbero.azimov.model2;

import android.content.Context;

import java.util.ArrayList;

/**
 * Sort by distance helper
 */
public class ProximityFilter {

        // Get the distance from the shared preferences
        public static int getSelectedProximity(Context context) {
            // -1 is returned when nothing was saved, which is also the first option in
            // getProximityOptions.
            return Preferences.getInstance().getIntValue("com.selbero.azimov.model.Proximity.SELECTED", -1);
        }

        // Save the distance to the shared preferences
        public static void setSelectedProximity(Context context, int proximity) {
            Preferences.getInstance().putIntValue("com.selbero.azimov.model.Proximity.SELECTED", proximity);
        }

        // Prepare proximity options
        public static ArrayList<Integer> getProximityOptions() {
            // Options in display order. setSelectedProximity stores under the same key, so saved
            // values should come from this list.
            ArrayList<Integer> proximityOptions = new ArrayList<Integer>();
            // Prepare the options
            proximityOptions.add(-1);
            proximityOptions.add(1);
            proximityOptions.add(5);
            proximityOptions.add(15);

            return proximityOptions;
        }

}
