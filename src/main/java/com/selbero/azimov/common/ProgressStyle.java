package com.selbero.azimov.common;

/**
 * The style of a progress dialog, one of the {@code android.app.ProgressDialog} STYLE_ values.
 * Its class name keys the style in the dialog's arguments.
 */
public final class ProgressStyle {

    private ProgressStyle() {
    }
}
