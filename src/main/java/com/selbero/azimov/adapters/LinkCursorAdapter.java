/*
 * Binds one-line link rows from a cursor on top of RowAdapter's shared row binding: column 1
 * supplies the title, column 2 the thumbnail source, and column 3 a URL that, when non-empty,
 * makes the thumbnail open the link in the host activity.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.AppUtil;

/**
 * Adapter for link rows.
 */
public class LinkCursorAdapter extends RowAdapter {

	private String cursorKey;

	public LinkCursorAdapter(Context context) {
		super(context, null, null);
	}

	@Override
	protected int getLayoutIdForCursor(Cursor cursor) {
		return R.layout.row_1line;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		// simple header
		bindSimpleHeader(context, view, cursor, cursorKey);

        TextView link = (TextView) view.findViewById(R.id.title);
		// Columns are read by index, so the cursor's projection must keep the title at 1, the
		// image at 2 and the URL at 3.
		link.setText(cursor.getString(1));

		ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
		ImageUtils.ImageLoader.load(imageView,
                cursor.getString(2)).start();
		final String url = cursor.getString(3);
		if (!TextUtils.isEmpty(url)) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtil.LinkOpener.createForContext(
							activity,
							url).open();
				}
			});
		} else {
			// Rows are recycled, so a row without a URL must drop any listener left from an
			// earlier binding and stop being clickable.
			imageView.setOnClickListener(null);
			imageView.setClickable(false);
		}
	}
}
