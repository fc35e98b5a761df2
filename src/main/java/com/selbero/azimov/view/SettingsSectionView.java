/*
 * A non-clickable header for a group of settings: a title tinted with the theme's section color,
 * and a subtitle that stays hidden until non-empty text is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;

/**
 * A section view for the settings page.
 */
public class SettingsSectionView extends LinearLayout {
    private TextView titleView;
    private TextView subtitleView;

    public SettingsSectionView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.settings_section_merge, this, true);
        int pad = AppUtil.dimensToPx(8);
        root.setPadding(pad, pad, pad,pad);
        titleView = (TextView) root.findViewById(com.selbero.azimov.R.id.tv_title);
        // The color is looked up with the application context, not with this view's own context.
        titleView.setTextColor(ThemeManager.getColor(Controller.getAppContext(), R.color.section_title_color));
        subtitleView = (TextView) root.findViewById(R.id.tv_subtitle);
        // Hidden from the start so that a section without a subtitle takes no space; setSubtitle
        // shows it for non-empty text and hides it again for null or empty text.
        subtitleView.setVisibility(GONE);
        setClickable(false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
    }
}
