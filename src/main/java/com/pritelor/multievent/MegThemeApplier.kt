package com.pritelor.multievent

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.activity.theme.ActivityTheme
import com.pritelor.core.functions.ValueConsumer

class MegThemeApplier(private val megTheme: MegTheme) : ValueConsumer<AppCompatActivity, ActivityTheme> {
    override fun accept(themeable: AppCompatActivity, theme: ActivityTheme) {

        // Runs whether or not a logo exists; if b() returns null, neither the background nor the
        // logo is applied.
        themeable.b()?.b(megTheme.getActionBarBackground(themeable))

        themeable.b()?.apply {
            megTheme.getActionBarLogo(themeable)?.let {
                a(it)
                c(false)
                a(true)
            }
        }
    }
}
