package com.pritelor.core.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A row of buttons side by side.
 */
public class ButtonGroupLayout extends LinearLayout {

    public ButtonGroupLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
