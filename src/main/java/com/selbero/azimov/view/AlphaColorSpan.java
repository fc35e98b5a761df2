package com.selbero.azimov.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Colours text with a colour whose alpha can be changed, e.g. to fade a title in and out.
 */
public class AlphaColorSpan extends CharacterStyle implements UpdateAppearance {

    private final int color;
    private float alpha = 1f;

    /**
     * @param color the colour (not a resource id)
     */
    public AlphaColorSpan(int color) {
        this.color = color;
    }

    /**
     * @param alpha from 0 (transparent) to 1 (the colour's own alpha)
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color)));
    }
}
