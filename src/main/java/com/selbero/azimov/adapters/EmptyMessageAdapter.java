/*
 * Shows a single placeholder row with a title, an optional subtitle and an optional icon when a
 * list has nothing else to display. The count is one while visible and zero otherwise. show() and
 * hide() switch the row in and out and call notifyDataSetChanged so the attached list redraws. The
 * view is filled only when first inflated, so a reused view keeps its first title, subtitle and
 * icon.
 */
package com.selbero.azimov.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * Returns notification (when no item to populate)
 */
public class EmptyMessageAdapter extends BaseAdapter {

    // visible
    private boolean visible;

    // static data
    private String title;
    private String subtitle;
    /**
     * Null means no icon, and the image view is then hidden.
     */
    private Integer iconRes;

    /**
     * Constructor
     */
    public EmptyMessageAdapter(String title) {
        // The adapter starts hidden; nothing is shown until show() is called.
        this.title = title;
    }

    public EmptyMessageAdapter() {
    }

    /**
     * Hides the alert box
     */
    public void hide() {
        visible = false;
        notifyDataSetChanged();
    }

    /**
     * Show the message
     */
    public void show() {
        visible = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // At most one row: after show() the list asks only for position 0.
        return visible ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The row carries no data, so a fresh placeholder object is returned.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // single
        if (convertView == null) {
            // single view
            convertView = View.inflate(parent.getContext(), R.layout.empty_message, null);

            // image
            ImageView imageView = (ImageView) convertView.findViewById(R.id.empty_picture);

            // set image
            if (iconRes != null) {
                imageView.setImageResource(iconRes);
            } else {
                // GONE rather than INVISIBLE, so the missing icon takes no space.
                imageView.setVisibility(View.GONE);
            }

            // set text
            ((TextView) convertView.findViewById(R.id.empty_title)).setText(title);

            // check to see if subtitle given
            TextView subtitleTextView = (TextView) convertView.findViewById(R.id.empty_subtitle);
            // check
            if (!TextUtils.isEmpty(subtitle)) {
                // TextUtils.isEmpty treats null and "" alike, and both hide the subtitle.
                subtitleTextView.setText(subtitle);
            } else {
                // hide
                subtitleTextView.setVisibility(View.GONE);
            }
        }

        // A non-null convertView is returned as is, with its first-bound text and icon.
        return convertView;
    }
}
