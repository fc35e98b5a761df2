package com.selbero.azimov.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FavoriteStatusHandler;
import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.ThemeManager;

/**
 * The favourite button of an item: shows whether the item is a favourite and changes that on a
 * tap. What a tap does is decided by the item's {@link FavoriteStatusHandler}, which the product's
 * favourite factory picks. An optional separator line stands before the button.
 */
public class FavoriteView extends LinearLayout {

    private static final String DEFAULT_THEME_KEY = "btn_favorite";

    private final View separator;
    private final ImageView button;

    private DataObject dataObject;
    private FavoriteStatusHandler handler;
    private String themeKey = DEFAULT_THEME_KEY;
    private boolean allowFavorite = true;

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        separator = new View(context);
        separator.setVisibility(GONE);
        int separatorWidth = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        LayoutParams separatorParams = new LayoutParams(separatorWidth, LayoutParams.MATCH_PARENT);
        addView(separator, separatorParams);

        button = new ImageView(context);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(DataObject item, String themeKey, Activity activity) {
        bind(item, themeKey, activity, true);
    }

    /**
     * @param themeKey the name of the icons in the theme; the icons are this name with "_0" (not a
     *                 favourite) and "_1" (a favourite); empty for the default icons
     * @param allowFavorite false to show the state without letting a tap change it
     */
    public void bind(DataObject item, String themeKey, Activity activity, boolean allowFavorite) {
        this.dataObject = item;
        this.themeKey = TextUtils.isEmpty(themeKey) ? DEFAULT_THEME_KEY : themeKey;
        this.handler = Product.getInstance().getFavoriteFactory().createFavoriteStatusHandler(item);

        View.OnClickListener listener = null;
        if (activity instanceof FragmentActivity) {
            listener = handler.createClickListener((FragmentActivity) activity, this);
        }
        setOnClickListener(listener);
        setAllowFavorite(allowFavorite);
        refresh();
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
        separator.setVisibility(VISIBLE);
    }

    public void setAllowFavorite(boolean allowFavorite) {
        this.allowFavorite = allowFavorite;
        setClickable(allowFavorite && hasOnClickListeners());
    }

    /**
     * Shows the item's current state again, e.g. after a change.
     */
    public void refresh() {
        if (handler == null) {
            return;
        }
        FavoriteState state = handler.getFavoriteState();
        if (state == FavoriteState.HIDDEN) {
            button.setVisibility(GONE);
            return;
        }
        button.setVisibility(VISIBLE);
        boolean favorite = state == FavoriteState.FAVORITED || state == FavoriteState.PENDING;
        // a multi-state favourite shows the icon of its rank
        int index = favorite ? Math.max(1, state.getRank()) : 0;
        button.setImageDrawable(getIcon(index));
        button.setAlpha(state == FavoriteState.PENDING || state == FavoriteState.UNFAVORITABLE ? 0.5f : 1f);
        setEnabled(state != FavoriteState.UNFAVORITABLE);
        setClickable(allowFavorite && state != FavoriteState.UNFAVORITABLE && hasOnClickListeners());
        setSelected(favorite);
    }

    private Drawable getIcon(int index) {
        Drawable icon = ThemeManager.resolveDrawable(themeKey + "_" + index, true);
        if (icon == null && index > 1) {
            icon = ThemeManager.resolveDrawable(themeKey + "_1", true);
        }
        if (icon == null && !DEFAULT_THEME_KEY.equals(themeKey)) {
            icon = ThemeManager.resolveDrawable(DEFAULT_THEME_KEY + "_" + Math.min(index, 1), true);
        }
        if (icon == null) {
            icon = ContextCompat.getDrawable(getContext(), index > 0
                    ? R.drawable.btn_favorite_1 : R.drawable.btn_favorite_0);
        }
        return icon;
    }
}
