package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.MapRegion;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The list of the event's main maps (rows of MapRegion.COLUMNS). A tap on a map selects it and
 * opens the map screen on it, then tells the given listener.
 */
public class ListCursorAdapter extends RowAdapter {

    public ListCursorAdapter(Context context, Cursor cursor, final View.OnClickListener listener) {
        super(context, cursor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof Long) {
                    MapRegion.setSelectedSerial((Long) tag);
                    ReplaceInfoUtil.post(new Nav("/map"));
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        return R.layout.row_2lines;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // the click is heard on the content layout, which carries the map's serial
        getContentView(view).setTag(cursor.getLong(0));

        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(1));
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        String text = cursor.getString(MapRegion.COLUMNS.indexOf("map_region.subtitle"));
        subtitle.setText(text);
        subtitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
    }
}
