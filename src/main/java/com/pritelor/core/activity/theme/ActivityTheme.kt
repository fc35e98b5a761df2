package com.pritelor.core.activity.theme

import android.graphics.drawable.Drawable

/**
 * The look of an activity: its theme style, status bar and action bar.
 */
abstract class ActivityTheme {

    abstract val themeResId: Int

    /**
     * Null leaves the window's status bar colour unchanged.
     */
    abstract val statusBarColor: Int?

    abstract val actionBarBackground: Drawable

    abstract val actionBarTextColor: Int

    abstract val actionBarTextStyle: Int
}
