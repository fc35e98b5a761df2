package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

/**
 * The bar of buttons at the bottom of a screen. Its items ({@link com.selbero.azimov.model2.BottomBarItem})
 * add themselves and share its width equally.
 */
public class BottomBarView extends LinearLayout {

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Gives the bar its themed background and height.
     */
    public void init() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bottombar_bgColor));
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.bottombar_height));
    }

    public void addItemView(View view, LayoutParams layoutParams) {
        addView(view, layoutParams);
    }

    /**
     * Removes the items whose tag equals the given one.
     */
    public void removeItem(Object tag) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            Object itemTag = getChildAt(i).getTag();
            if (itemTag != null && itemTag.equals(tag)) {
                removeViewAt(i);
            }
        }
    }

    /**
     * Removes every item.
     */
    public void clear() {
        removeAllViews();
    }

    /**
     * Marks which screen part filled the bar.
     */
    public void setOwnerTag(Object ownerTag) {
        setTag(ownerTag);
    }
}
