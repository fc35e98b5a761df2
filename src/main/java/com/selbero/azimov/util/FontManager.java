/*
 * Loads up to four custom typefaces once per process from the asset folder "fonts", then applies
 * them to TextViews by style or wraps text in a span that uses them. After a typeface is set on a
 * view, the view is tagged with a marker, and later unforced calls leave it alone. applyCustomFont
 * also sets the themed extra line spacing and subpixel text. A font file that isn't present leaves
 * its field null; apply calls then return false without changing the typeface, and styledText
 * returns unstyled text.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.view.CustomTypefaceSpan;

import java.io.File;

/**
 * Class is used to load custom fonts.
 * Application should contain `assets/fonts` with: bold, italic, bolditalic and normal
 */
public class FontManager {

    // tag value marking a TextView that already has the custom font
    private static final String CUSTOM_FONT_APPLIED = "CUSTOM_FONT_APPLIED";

    // custom typeface
    public Typeface italicTypeface, boldTypeface, normalTypeface, boldItalicTypeface;

    private static FontManager instance = null;

    private float lineSpacing;

    /**
     * Created lazily under synchronization. The application context is kept so that no activity is
     * held, and the context passed to any later call is ignored.
     */
    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context.getApplicationContext());
        }
        return instance;
    }

    private FontManager(Context context) {
        // The extra line spacing is read once here from the theme dimension and reused for every
        // view.
        lineSpacing = ThemeManager.ThemeFloatBuilder.of(context).withResId(R.dimen.line_space_extra).getFloat();

        try {
            AssetManager assets = context.getAssets();
            if (assets != null) {
                String fontsDir = "fonts";
                // Only the four exact file names below are used, and other files are skipped. Any
                // exception while listing or loading is logged and keeps the fonts loaded so far,
                // so construction still succeeds.
                String[] fontNames = assets.list(fontsDir);
                if (fontNames != null) {
                    for (String fontName : fontNames) {
                        switch (fontName) {
                            case "italic.ttf":
                                italicTypeface = Typeface.createFromAsset(assets, fontsDir + File.separator + fontName);
                                break;
                            case "bold.ttf":
                                boldTypeface = Typeface.createFromAsset(assets, fontsDir + File.separator + fontName);
                                break;
                            case "bolditalic.ttf":
                                boldItalicTypeface = Typeface.createFromAsset(assets, fontsDir + File.separator + fontName);
                                break;
                            case "normal.ttf":
                                normalTypeface = Typeface.createFromAsset(assets, fontsDir + File.separator + fontName);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("CustomFont", "CustomFont", e);
        }
    }

    /**
     * Apply font to TextView by default Typeface style ({@see android.graphics.Typeface#NORMAL}, ...)
     *
     * @param tv {@link android.widget.TextView}
     */
    @Deprecated
    public void applyFont(final TextView tv) {
        applyCustomFont(tv);
    }

    /**
     * Apply font to TextView by default Typeface style ({@see android.graphics.Typeface#NORMAL}, ...)
     */
    public void applyCustomFont(final TextView textView) {
        if (textView == null) {
            return;
        }

        // The tag is compared by identity with the constant, which matches because
        // applyTypefaceStyleForced stores that same constant. Edit mode, used by layout previews,
        // is skipped.
        if (textView.isInEditMode() || textView.getTag(R.id.tag_custom_font_applied) == CUSTOM_FONT_APPLIED) {
            return;
        }
        // The view's current style picks the font, so a view that is already bold gets
        // boldTypeface; a view with no typeface counts as NORMAL.
        applyTypefaceStyleForced(textView, textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL, false);
        // Spacing and the subpixel flag are set even when no custom font was applied; such a view
        // isn't tagged, so later calls set them again.
        textView.setLineSpacing(lineSpacing, 1f);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Apply font to TextView by specific Typeface style ({@see android.graphics.Typeface#NORMAL}, ...)
     *
     * @param tv    {@link android.widget.TextView}
     * @param style {@link android.graphics.Typeface#NORMAL}, {@link android.graphics.Typeface#ITALIC}, {@link android.graphics.Typeface#BOLD}, {@link android.graphics.Typeface#BOLD_ITALIC}
     */
    @Deprecated
    public void applyFontStyle(final TextView tv, final int style) {
        applyTypefaceStyle(tv, style);
    }

    /**
     * Apply font to TextView by specific Typeface style ({@see android.graphics.Typeface#NORMAL}, ...)
     */
    public boolean applyTypefaceStyle(final TextView textView, final int style) {
        return applyTypefaceStyleForced(textView, style, false);
    }

    /**
     * Apply font to TextView by specific Typeface style ({@see android.graphics.Typeface#NORMAL}, ...)
     *
     * @param tv    {@link android.widget.TextView}
     * @param style {@link android.graphics.Typeface#NORMAL}, {@link android.graphics.Typeface#ITALIC}, {@link android.graphics.Typeface#BOLD}, {@link android.graphics.Typeface#BOLD_ITALIC}
     */
    @Deprecated
    public void applyFontStyleForced(final TextView tv, final int style, final boolean force) {
        applyTypefaceStyleForced(tv, style, force);
    }

    /**
     * Apply font to TextView by specific Typeface style ({@see android.graphics.Typeface#NORMAL}, ...)
     */
    public boolean applyTypefaceStyleForced(final TextView textView, final int style, final boolean force) {
        // True also means nothing was left to do: a null view and an already tagged view without
        // force both return true.
        if (textView == null) {
            return true;
        }

        if (!force && textView.getTag(R.id.tag_custom_font_applied) == CUSTOM_FONT_APPLIED) {
            return true;
        }

        boolean applied = true;
        // Style values other than the four constants fall back to the normal font.
        switch (style) {
            case Typeface.NORMAL:
                if (normalTypeface != null) {
                    textView.setTypeface(normalTypeface);
                } else {
                    applied = false;
                }
                break;
            case Typeface.BOLD:
                if (boldTypeface != null) {
                    textView.setTypeface(boldTypeface);
                } else {
                    applied = false;
                }
                break;
            case Typeface.ITALIC:
                if (italicTypeface != null) {
                    textView.setTypeface(italicTypeface);
                } else {
                    applied = false;
                }
                break;
            case Typeface.BOLD_ITALIC:
                if (boldItalicTypeface != null) {
                    textView.setTypeface(boldItalicTypeface);
                } else {
                    applied = false;
                }
                break;
            default:
                if (normalTypeface != null) {
                    textView.setTypeface(normalTypeface);
                } else {
                    applied = false;
                }
                break;
        }

        // The tag is set only on success, so a view whose font file is missing is tried again on
        // every later call.
        if (applied) {
            textView.setTag(R.id.tag_custom_font_applied, CUSTOM_FONT_APPLIED);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        return applied;
    }

    /**
     * Creates styled text.
     */
    public SpannableStringBuilder styledText(final CharSequence text, final int style) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        final Typeface typeface = getTypeface(style);
        if (typeface != null) {
            CustomTypefaceSpan spanFontFamily = new CustomTypefaceSpan("", typeface);
            // The span covers the whole text, and SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at
            // the end take the font too. The family name passed is empty.
            spannableStringBuilder.setSpan(spanFontFamily, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * Get Typeface for style
     */
    public Typeface getTypeface(final int style) {
        // Uses the same style mapping as applyTypefaceStyleForced; the result is null when that
        // font wasn't loaded.
        Typeface typeface = null;
        switch (style) {
            case Typeface.NORMAL:
                typeface = normalTypeface;
                break;
            case Typeface.BOLD:
                typeface = boldTypeface;
                break;
            case Typeface.ITALIC:
                typeface = italicTypeface;
                break;
            case Typeface.BOLD_ITALIC:
                typeface = boldItalicTypeface;
                break;
            default:
                typeface = normalTypeface;
                break;
        }
        return typeface;
    }
}
