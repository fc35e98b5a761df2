/*
 * A span that opens its url through AppUtil.LinkOpener when tapped, and changes only the underline
 * when it is drawn.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A link in a text that opens its url through {@link AppUtil.LinkOpener}, underlined or not.
 */
public class ClickableLinkSpan extends ClickableSpan {

    private final String url;
    private final boolean underline;
    private final Context context;

    public ClickableLinkSpan(String url, boolean underline, Context context) {
        this.url = url;
        this.underline = underline;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // A FragmentActivity context gets the activity variant of the opener; any other context,
        // such as an application context, falls back to the context variant.
        if (context instanceof FragmentActivity) {
            AppUtil.LinkOpener.createForActivity((FragmentActivity) context, url).open();
        } else {
            AppUtil.LinkOpener.createForContext(context, url).open();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the link colour and turns on underlining; the next line overrides
        // only the underline and keeps that colour.
        super.updateDrawState(ds);
        ds.setUnderlineText(underline);
    }
}
