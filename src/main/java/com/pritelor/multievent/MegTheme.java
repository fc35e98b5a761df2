package com.pritelor.multievent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

/**
 * Colours and drawables of the multi-event guide's screens. Each value comes from the app theme
 * when it has one under the resource's name, else from the bundled resource. Nothing is cached.
 */
public class MegTheme {

    @NonNull
    public Drawable getActionBarBackground(@NonNull Context context) {
        final Drawable drawable = ThemeManager.ThemeDrawableBuilder.of(context)
                .withResId(R.drawable.actionbar_bg)
                .build();
        return drawable != null ? drawable : new ColorDrawable(getToolbarColor(context));
    }

    /**
     * @return the themed logo, or null when the theme has none
     */
    @Nullable
    public Drawable getActionBarLogo(@NonNull Context context) {
        return ThemeManager.resolveDrawable("meg_actionbar_logo", true);
    }

    public int getToolbarColor(@NonNull Context context) {
        return color(context, R.color.actionbar_bg);
    }

    @Nullable
    public Drawable getSortButtonBackground(@NonNull Context context) {
        return ThemeManager.ThemeDrawableBuilder.of(context)
                .withResId(R.drawable.meg_sort_button_bg)
                .build();
    }

    public int getSortTextColor(@NonNull Context context) {
        return color(context, R.color.meg_sort_text_color);
    }

    public int getSortSelectedTextColor(@NonNull Context context) {
        return color(context, R.color.meg_sort_selected_text_color);
    }

    /**
     * @return a Typeface style such as Typeface.BOLD
     */
    public int getSortTypefaceStyle(@NonNull Context context) {
        return context.getResources().getInteger(R.integer.meg_sort_textStyle);
    }

    public int getSearchTextColor(@NonNull Context context) {
        return color(context, R.color.meg_search_text_color);
    }

    public int getSearchHintColor(@NonNull Context context) {
        return color(context, R.color.meg_search_hint_color);
    }

    private static int color(Context context, int colorRes) {
        final Integer color = ThemeManager.ThemeIntBuilder.of(context)
                .withResId(colorRes)
                .getInt();
        return color != null ? color : ContextCompat.getColor(context, colorRes);
    }
}
