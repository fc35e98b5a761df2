/*
 * Supplies tag suggestions from a cursor whose first column holds the tag name. Both getItem and
 * bindView turn the current row into a Tag through readTag, so a subclass changes how rows become
 * items by overriding that one method.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.TagItem;
import com.selbero.azimov.entities.Tag;

/**
 * Adapter for use in retrieving tag completion suggestions for a string.
 */
public class TagCompletionAdapter extends CursorAdapter {

    public TagCompletionAdapter(Context c, Cursor cursor) {
        super(c, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.row_auto_complete,
                parent, false);
        return view;
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        // getItem moves the adapter's own cursor, which is left on the requested row after the
        // call.
        cursor.moveToPosition(position);

        return readTag(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TagItem tag = readTag(cursor);

        // tag name
        TextView textView = (TextView) view.findViewById(R.id.txt_tag_name);
        textView.setText(tag.getName());
    }

    protected TagItem readTag(Cursor cursor) {
        // Only column 0 is read; other columns in the cursor are ignored.
        String name = cursor.getString(0);
        return new Tag(name);
    }
}
