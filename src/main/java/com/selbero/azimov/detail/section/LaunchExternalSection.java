package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ViewUtils;

/**
 * A row that opens a link outside the app (the browser or the app that handles it). The link is
 * the row's data, or the "url" style option.
 */
public class LaunchExternalSection extends DetailsSection {

    private final String url;

    public LaunchExternalSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
        String data = cursor.getString(3);
        this.url = TextUtils.isEmpty(data) ? styleOptions.optString("url", "") : data;
    }

    @Override
    protected View createView(ViewGroup parent) {
        ViewUtils.RowBuilder builder = ViewUtils.RowBuilder.of(getContext(), getTitle())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.openUrl(v.getContext(), url);
                    }
                });
        builder.setTitleColor(ThemeManager.getColor(Controller.getAppContext(),
                R.color.details_row_title_textColor));
        return builder.build();
    }

    /**
     * Without a link there is nothing to open.
     */
    @Override
    public FormItem.VisibilityState getAttachState() {
        return TextUtils.isEmpty(url) ? FormItem.VisibilityState.NOT_ATTACHED : FormItem.VisibilityState.VISIBLE;
    }
}
