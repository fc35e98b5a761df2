package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

/**
 * A section header: one title line in the themed header colour. Made by
 * {@link com.selbero.azimov.util.ViewUtils.HeaderBuilder}.
 */
public class HeaderView extends LinearLayout {

    private final TextView titleView;
    private int sidePadding;
    private int topMargin;
    private boolean fullBleed = true;

    public HeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.section_header_height));

        titleView = new AzimovTextView(context, Typeface.BOLD);
        titleView.setId(R.id.detail_item_title);
        titleView.setTextColor(ThemeManager.getColor(context, R.color.section_header_textColor));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * @param sidePadding left and right inset in pixels
     */
    public void setSidePadding(int sidePadding) {
        this.sidePadding = sidePadding;
        applyInsets();
    }

    /**
     * @param topMargin in pixels
     */
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
        applyInsets();
    }

    /**
     * A full-bleed header reaches the edges and insets only its text; otherwise the whole header is
     * inset by the side padding.
     */
    public void setFullBleed(boolean fullBleed) {
        this.fullBleed = fullBleed;
        applyInsets();
    }

    /**
     * The header's colour is looked up in the theme under the section header key with this prefix
     * and suffix (e.g. "details_"), falling back to the plain key.
     */
    public void applyThemeColor(String prefix, String suffix) {
        Integer color = ThemeManager.ThemeIntBuilder.of(getContext())
                .withResId(R.color.section_header_textColor)
                .withPrefix(prefix == null ? "" : prefix)
                .withSuffix(suffix == null ? "" : suffix)
                .getInt();
        if (color != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // the parent's layout params are known only now
        applyInsets();
    }

    private void applyInsets() {
        int padding = fullBleed ? sidePadding : 0;
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams margins = (MarginLayoutParams) params;
            int margin = fullBleed ? 0 : sidePadding;
            margins.setMargins(margin, topMargin, margin, margins.bottomMargin);
        }
    }
}
