package com.pritelor.multievent

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.activity.theme.ActivityTheme
import com.pritelor.core.functions.ValueConsumer

class MegThemeApplier(private val megTheme: MegTheme) : ValueConsumer<AppCompatActivity, ActivityTheme> {
    override fun accept(themeable: AppCompatActivity, theme: ActivityTheme) {

        // Runs whether or not a logo exists; if getSupportActionBar() returns null, neither the background nor the
        // logo is applied.
        themeable.getSupportActionBar()?.setBackgroundDrawable(megTheme.getActionBarBackground(themeable))

        themeable.getSupportActionBar()?.apply {
            megTheme.getActionBarLogo(themeable)?.let {
                setLogo(it)
                setDisplayShowTitleEnabled(false)
                setDisplayUseLogoEnabled(true)
            }
        }
    }
}
