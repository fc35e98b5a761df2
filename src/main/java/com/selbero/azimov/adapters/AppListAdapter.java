/*
 * Shows a fixed list of resolved app entries, each row holding the label and icon that the
 * PackageManager loads for that entry. getItem and getView both read through getApp, so the list
 * passed in is the only data source, and rows handed back by the list view are rebound in place
 * rather than inflated again.
 */
package com.selbero.azimov.adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

import java.util.List;

/**
 * Simple base adapter for lists of resolve info
 */
public class AppListAdapter
        extends BaseAdapter {

    private final PackageManager packageManager;
    /**
     * Kept by reference, and getCount and getApp read it on every call, so its size must match
     * what the list view was last told.
     */
    private final List<ResolveInfo> apps;

    public AppListAdapter(List<ResolveInfo> apps, PackageManager packageManager) {
        this.apps = apps;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return getApp(i);
    }

    public ResolveInfo getApp(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays tied to an entry only while the list
        // order is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means there is nothing to recycle; otherwise the passed row already has the
        // row_application layout.
        if (null == view) {
            LayoutInflater inflater = LayoutInflater.from(Controller.getAppContext());
            int id = R.layout.row_application;
            // attachToRoot is false because the list view attaches the row itself.
            view = inflater.inflate(id, viewGroup, false);
        }

        // app info
        ResolveInfo app = getApp(i);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        CharSequence cLabel = app.loadLabel(packageManager);
        // A null or empty label becomes "", so the title never shows the text "null".
        String label = (TextUtils.isEmpty(cLabel) ? "" : cLabel).toString();
        // set the text
        txtTitle.setText(label);

        ImageView imgThumbnail = (ImageView) view.findViewById(R.id.img_thumb);
        Drawable icon = app.loadIcon(packageManager);
        imgThumbnail.setImageDrawable(icon);

        return view;
    }
}
