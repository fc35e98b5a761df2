/*
 * Builds an ActivityThemer for the given activity from a no-title-bar theme, a status bar themer
 * and a MegThemeApplier that carries megTheme.
 */
package com.pritelor.multievent

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.activity.theme.ActivityThemer
import com.pritelor.core.activity.theme.NoTitleBarTheme
import com.pritelor.core.activity.theme.StatusBarThemer

internal class MegThemedActivity(activity: AppCompatActivity, megTheme: MegTheme)
    : ActivityThemer(
    activity,
        NoTitleBarTheme(activity),
        StatusBarThemer(),
        MegThemeApplier(megTheme))
