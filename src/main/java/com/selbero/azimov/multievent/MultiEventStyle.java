package com.selbero.azimov.multievent;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

/**
 * Multi-Event mode style
 */
public class MultiEventStyle {

    /**
     * Used for colors and dimensions resolved through ThemeManager. The AppSettings-backed values
     * do not touch it.
     */
    private Context context;

    /**
     * Constructor
     *
     * @param context the context
     */
    public MultiEventStyle(Context context) {
        this.context = context;
    }

    /**
     * @return the background drawable
     */
    public Drawable getBackgroundDrawable() {
        // Resolved by resource name, so the drawable must keep this exact name. The same holds for
        // the section header background.
        return ThemeManager.resolveDrawable("multi_event_background", true);
    }

    /**
     * Returns the tile height
     *
     * @param isTablet the flag, if is on Tablet
     * @return the height
     */
    public int getTileHeight(boolean isTablet) {
        // Phone and tablet heights are separate dimen resources, and the caller decides which one
        // applies.
        if (isTablet) {
            return getDimension(R.dimen.multi_event_tile_height_tablet);
        } else {
            return getDimension(R.dimen.multi_event_tile_height_phone);
        }
    }

    /**
     * AppSettings values are read on every call; nothing in this class is cached.
     */
    public boolean isTileEnabled() {
        return AppSettings.isMultiEventTileEnabled();
    }

    /**
     * Return the logo icon size
     *
     * @return the size
     */
    public int getTileIconSize() {
        return getDimension(R.dimen.multi_event_tile_icon_size);
    }

    /**
     * Returns the tile inner padding
     *
     * @return the padding
     */
    public int getTileInnerPadding() {
        return getDimension(R.dimen.multi_event_tile_inner_padding);
    }

    /**
     * Returns the tile padding
     *
     * @return the padding
     */
    public int getTilePadding() {
        return getDimension(R.dimen.multi_event_tile_padding);
    }

    public boolean isTileIconShown() {
        return AppSettings.isMultiEventTileIconShown();
    }

    public boolean isTileTitleShown() {
        return AppSettings.isMultiEventTileTitleShown();
    }

    public boolean isTileSubtitleShown() {
        return AppSettings.isMultiEventTileSubtitleShown();
    }

    public boolean isTileBorderShown() {
        return AppSettings.isMultiEventTileBorderShown();
    }

    public int getTileBorderColor() {
        return AppSettings.getMultiEventTileBorderColor();
    }

    public boolean isTileCentered() {
        return AppSettings.isMultiEventTileCentered();
    }

    /**
     * Return the tile subtitle color
     *
     * @return the color
     */
    public int getSubtitleColor() {
        return ThemeManager.getColor(context,
                R.color.multi_event_tile_subtitle_color);
    }

    /**
     * Return the tile title color
     *
     * @return the color
     */
    public int getTitleColor() {
        return ThemeManager.getColor(context,
                R.color.multi_event_tile_title_color);
    }

    /**
     * Return the tile title font size
     *
     * @return the font size
     */
    public float getTitleFont() {
        // Font sizes go through getFloatDimension, while heights, paddings and indents use
        // getDimension and come back as ints.
        return getFloatDimension(R.dimen.multi_event_tile_title_font);
    }

    public int getTitleMaxLines() {
        return AppSettings.getMultiEventTileTitleMaxLines();
    }

    /**
     * Return the tile subtitle font size
     *
     * @return the font size
     */
    public float getSubtitleFont() {
        return getFloatDimension(R.dimen.multi_event_tile_subtitle_font);
    }

    public int getSubtitleMaxLines() {
        return AppSettings.getMultiEventTileSubtitleMaxLines();
    }

    public int getTileTextGravity() {
        return AppSettings.getMultiEventTileTextGravity();
    }

    /**
     * The background drawable to use for the section headers
     *
     * @return the background drawable
     */
    public Drawable getSectionHeaderBackground() {
        return ThemeManager.resolveDrawable("multi_event_tile_section_header_background",
                true);
    }

    public int getSectionHeaderHeight() {
        return getDimension(R.dimen.multi_event_tile_section_header_height);
    }

    /**
     * The title color
     *
     * @return the title color
     */
    public int getSectionHeaderTitleColor() {
        return ThemeManager.getColor(context, R.color.multi_event_tile_section_header_title_color);
    }

    public float getSectionHeaderTitleFont() {
        return getFloatDimension(R.dimen.multi_event_tile_section_header_title_font);
    }

    public int getSectionHeaderTitleIndent() {
        return getDimension(R.dimen.multi_event_tile_section_header_title_indent);
    }


    public boolean isSectionHeaderSticky() {
        return AppSettings.isMultiEventSectionHeaderSticky();
    }

    public boolean isSectionHeaderShadowEnabled() {
        return AppSettings.isMultiEventSectionHeaderShadowEnabled();
    }

    public int getSectionHeaderShadowRadius() {
        // The radius is an int, while the shadow offsets below are floats.
        return AppSettings.getMultiEventSectionHeaderShadowRadius();
    }

    public float getSectionHeaderShadowDx() {
        return AppSettings.getMultiEventSectionHeaderShadowDx();
    }

    public float getSectionHeaderShadowDy() {
        return AppSettings.getMultiEventSectionHeaderShadowDy();
    }

    public int getSectionHeaderShadowColor() {
        return ThemeManager.getColor(context, R.color.multi_event_tile_section_header_title_shadow_color);
    }

    /**
     * Get the dimension as an int
     *
     * @param resId the dimen resource
     * @return the dimen
     */
    private int getDimension(int resId) {
        // Integer form of the themed dimension. Use getFloatDimension where fractions matter, such
        // as font sizes.
        return ThemeManager.ThemeFloatBuilder.of(context).withResId(resId).getIntValue();
    }

    /**
     * Get the dimension as a float
     *
     * @param resId the dimen resource
     * @return the dimen
     */
    private float getFloatDimension(int resId) {
        return ThemeManager.ThemeFloatBuilder.of(context).withResId(resId).getDimen();
    }
}
