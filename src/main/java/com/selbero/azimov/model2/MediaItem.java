package com.selbero.azimov.model2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A video or music link of an item: its url, the title shown for it, the data extension key it
 * came from ("videos" or "music") and the serial of its data extension row.
 */
public class MediaItem {

    private final String url;
    private final String title;
    private final String type;
    private final long serial;

    public MediaItem(String url, String title, String type, long serial) {
        this.url = url;
        this.title = title;
        this.type = type;
        this.serial = serial;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    /**
     * The rows of a choice dialog: one line with each item's title.
     */
    public static class ItemAdapter extends ArrayAdapter<MediaItem> {

        public ItemAdapter(Context context, List<MediaItem> items) {
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).title);
            return view;
        }
    }
}
