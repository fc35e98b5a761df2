/*
 * Loads the detail tabs for one display type, each holding the display styles of its
 * details_display rows, and finds which tab holds a given style. Tabs can pass through a Parcel
 * and compare equal by serial alone.
 */
package com.selbero.azimov.model2;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.core.product.Product;
import com.pritelor.detail.DetailContract;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.List;

public class DetailsTab implements Parcelable {

    public static final Parcelable.Creator<DetailsTab> CREATOR = new Parcelable.Creator<DetailsTab>() {
        @Override
        public DetailsTab createFromParcel(Parcel parcel) {
            return new DetailsTab(parcel);
        }

        @Override
        public DetailsTab[] newArray(int size) {
            return new DetailsTab[size];
        }
    };
    private long serial;
    private String name;
    private List<DetailsDisplayQueries.DetailsStyle> styles;

    public DetailsTab(final long serial, final String name,
                      final List<DetailsDisplayQueries.DetailsStyle> styles) {
        this.serial = serial;
        this.name = name;
        this.styles = styles;
    }

    /**
     * Returns an empty list when the details_display_tabs table is absent or the cursor is null.
     * Otherwise it returns one tab per row in sort_order, and only tabs that have displays of this
     * type.
     */
    public static ArrayList<DetailsTab> loadTabs(final String protocolType) {
        final ArrayList<DetailsTab> tabs = new ArrayList<>();

        if (DbHelper.tableExists(Database.getOpenDatabase(), "details_display_tabs")) {
            DetailContract screen = Product.getInstance().getScreen(DetailContract.class);
            SqlStatement sqlStatement = new SqlStatement();

            sqlStatement.append("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.style) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order");
            sqlStatement.addArg(protocolType);

            Cursor cursor = Database.getOpenDatabase().runQuery(sqlStatement);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long serial = cursor.getLong(0);
                    String name = cursor.getString(1);
                    // The third column is a comma-joined list of style names. Each name is
                    // resolved through the detail screen's getDisplayStyle, keeping the order and
                    // any duplicates.
                    String[] styles = cursor.getString(2).split(",");
                    List<DetailsDisplayQueries.DetailsStyle> displayStyles = new ArrayList<>(styles.length);

                    for (String style : styles) {
                        displayStyles.add(screen.getDisplayStyle(style));
                    }

                    tabs.add(new DetailsTab(serial, name, displayStyles));
                }

                cursor.close();
            }
        }

        return tabs;
    }

    /**
     * Finds the serial of the first tab with a positive serial, for the object's display type,
     * that holds the given style. Returns -1 if no tab holds it.
     */
    public static long findTabSerialFor(DataObject dataObject, DetailsDisplayQueries.DetailsStyleType style) {
        long tabSerial = -1;

        for (DetailsTab tab : DetailsTab.loadTabs(dataObject.getDetailsDisplayType())) {
            List<DetailsDisplayQueries.DetailsStyle> tabStyles = tab.getStyles();

            if (tabStyles != null) {
                for (DetailsDisplayQueries.DetailsStyle tabStyle : tabStyles) {
                    // break leaves only the style loop. The tab loop continues unless the matching
                    // tab's serial is positive.
                    if (style.equals(tabStyle.getStyle())) {
                        tabSerial = tab.getSerial();
                        break;
                    }
                }

                if (tabSerial > 0) {
                    return tabSerial;
                }
            }
        }

        // A match on a tab whose serial is 0 or below is not returned early. The last such value
        // is returned when no later tab matches with a positive serial, and -1 is returned when
        // nothing matched.
        return tabSerial;
    }

    public long getSerial() {
        return serial;
    }

    public List<DetailsDisplayQueries.DetailsStyle> getStyles() {
        return styles;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: serial, name, then styles.
     */
    public DetailsTab(Parcel parcel) {
        serial = parcel.readLong();
        name = parcel.readString();
        styles = parcel.readArrayList(DetailsDisplayQueries.DetailsStyle.class.getClassLoader());
    }

    @Override
    public boolean equals(final Object o) {
        // Name and styles are ignored, so two tabs with the same serial are equal.
        return o instanceof DetailsTab && ((DetailsTab) o).serial == this.serial;
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the serial. Equal serials still give equal
        // hashes, which keeps this consistent with equals.
        return (int) serial;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(serial);
        parcel.writeString(name);
        parcel.writeList(styles);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
