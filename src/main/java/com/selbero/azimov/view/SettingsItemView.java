/*
 * A settings row with a title, an optional subtitle and a switch. Tapping anywhere on the row
 * flips the switch and then calls the listener given to setOnClickListener. The switch itself
 * takes no clicks or focus, so the row is the single touch target.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.AppUtil;

public class SettingsItemView extends RelativeLayout {
    private TextView titleView;
    private TextView subtitleView;
    private CompoundButton switchView;
    private OnClickListener clickListener;

    public SettingsItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true places the layout's children in this view and returns
        // this view, so the padding applies to the whole row.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.settings_item_merge, this, true);
        int pad = AppUtil.dimensToPx(8);
        root.setPadding(pad, pad, pad, pad);

        titleView = (TextView) root.findViewById(com.selbero.azimov.R.id.tv_title);
        subtitleView = (TextView) root.findViewById(R.id.tv_subtitle);
        switchView = (CompoundButton)root.findViewById(R.id.switch_setting);
        switchView.setClickable(false);
        switchView.setFocusable(false);
        setClickable(true);

        // Installed through super because this class's setOnClickListener only stores the
        // listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle happens first, so the switch's change listener runs before the click
                // listener, and both see the new state.
                switchView.setChecked(!switchView.isChecked());
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored, not installed. Passing null stops the forwarding, but taps still
        // flip the switch.
        this.clickListener = l;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }
}
