/*
 * Builds one clickable bottom bar entry. Builder collects the text, icon, colour, tag, listener
 * and target bar, and build runs the constructor, which inflates the item layout, fills in text
 * and icon, attaches tag and listener, and adds the view to the bar. Whether text and icons are
 * shown at all is read once from AppSettings into a static set shared by all items. The text
 * colour falls back to the themed bottom bar colour when the builder sets none.
 */
package com.selbero.azimov.model2;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.BottomBarView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class BottomBarItem {

    private static final String TAG = BottomBarItem.class.toString();
    /**
     * Filled on the first construction and never reset, so later changes to the setting do not
     * reach items built afterwards.
     */
    private static Collection<ItemType> visibleTypes;
    private CharSequence text;
    private Drawable icon;
    private BottomBarView bar;
    private Object tag;
    private View view;
    private Integer textColor;

    private OnClickListener clickListener;

    /**
     * The order matters. The builder values and the visible types must be in place before
     * createView binds text and icon. The view must exist before the tag, the click listener and
     * the bar layout are applied to it.
     */
    private BottomBarItem(Builder builder) {
        applyBuilder(builder);
        loadVisibleTypes();
        createView();
        applyTag();
        bindClick();
        layoutInBar();
    }

    private void applyTag() {
        view.setTag(tag);
    }

    private void loadVisibleTypes() {
        if (visibleTypes != null) {
            return;
        }
        visibleTypes = new HashSet<>();

        // A null setting shows both text and icon. Names that are not enum constants are logged
        // and skipped, so {"text", "badge"} shows text only.
        String[] setting = AppSettings.getBottomBarItemTypes();
        if (setting == null) {
            Collections.addAll(visibleTypes, ItemType.values());
        } else {
            for (String item : setting) {
                try {
                    ItemType typeByName = ItemType.valueOf(item);
                    visibleTypes.add(typeByName);
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, e.getMessage());
                }
            }
        }

    }

    private void bindClick() {
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Width 0 with weight 1 gives every item added this way an equal share of the bar width.
     * Without a bar the view is built but never attached.
     */
    private void layoutInBar() {
        if (bar == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(0,
                                          LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        bar.addItemView(view, layoutParams);
        bar.setVisibility(View.VISIBLE);
    }

    private void applyBuilder(Builder builder) {
        text = builder.text;
        icon = builder.icon;
        bar = builder.bar;
        tag = builder.tag;
        clickListener = builder.clickListener;

        if (builder.textColor != null) {
            textColor = builder.textColor;
        } else {
            textColor = ThemeManager.ThemeIntBuilder
            .of(Controller.getAppContext())
            .withResId(R.color.bottombar_textColor).
            getInt();
        }

    }

    /**
     * Throws ViewMissingException when inflation produced no view. Otherwise the result is always
     * true.
     */
    private boolean checkView() {
        if (view == null) {
            throw new ViewMissingException("Error: This item doesn't have a view");
        }

        return true;
    }

    private void createView() {
        view = inflateView();

        checkView();

        bindText();
        bindIcon();
    }

    /**
     * mutate gives this drawable its own state, so tinting it with textColor does not recolour
     * other users of the same drawable. When the icon is null or icons are not enabled, img_icon
     * keeps its layout default.
     */
    private void bindIcon() {
        if (icon == null || !visibleTypes.contains(ItemType.icon)) {
            return;
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.img_icon);

        if (iconView == null) {
            Logger.warn(TAG, "ImageView missing from bottom bar view");
        }

        ViewUtils.tintDrawable(icon.mutate(),textColor);

        iconView.setImageDrawable(icon);

        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Skipped for empty text or when text is not enabled. Size and style are looked up in
     * ThemeManager by key, with the named resources passed along.
     */
    private void bindText() {
        if (TextUtils.isEmpty(text) || !visibleTypes.contains(ItemType.text)) {
            return;
        }

        TextView textView = (TextView) view.findViewById(R.id.txt_name);

        if (textView == null) {
            Logger.warn(TAG, "TextView missing from bottom bar view");
        }

        textView.setTextColor(textColor);
        textView.setTextSize(ThemeManager.getDimen("bottombar_textSize", R.dimen
            .bottombar_textSize));
        textView.setTypeface(null, ThemeManager.getIntRes("bottombar_textStyle", R
            .integer.bottombar_textStyle));
        textView.setText(text);
    }

    /**
     * The bar serves only as the layout parent, with attachToRoot false. The view is added to the
     * bar later, in layoutInBar, and bar may be null here.
     */
    private View inflateView() {
        return LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.bottom_bar_item, bar, false);
    }

    public static class Builder {
        private final CharSequence text;
        private final Drawable icon;
        private BottomBarView bar;
        private Object tag;
        private Integer textColor;
        private OnClickListener clickListener;
        public Builder(CharSequence text, Drawable icon) {
            this.text = text;
            this.icon = icon;
        }

        public Builder setClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Replaces any listener set earlier, so the last of setClickListener and setClickAction
         * wins.
         */
        public Builder setClickAction(final Runnable action) {
            this.clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            };
            return this;
        }

        public Builder setBar(BottomBarView bar) {
            this.bar = bar;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTextColor(Integer color) {
            this.textColor = color;
            return this;
        }

        public BottomBarItem build() {
            return new BottomBarItem(this);
        }
    }

    public class ViewMissingException extends RuntimeException {
        public ViewMissingException(String message) {
            super(message);
        }
    }

    /**
     * The setting strings must match these lower-case names exactly, because valueOf is
     * case-sensitive. "TEXT" is rejected.
     */
    private enum ItemType {
        text,
        icon
    }
}
