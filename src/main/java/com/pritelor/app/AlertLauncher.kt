package com.pritelor.app

import com.pritelor.app.settings.AppSettings
import com.selbero.azimov.dialogs.AlertDialogFragment
import com.selbero.azimov.model2.logging.Logger
import com.selbero.azimov.schedule2.DialogEvent

class AlertLauncher {

    private val settings = AppSettings()

    fun showAlert() {
        val fragment = AlertDialogFragment()
        fragment.show(
            AlertDialogFragment.Builder()
                .setTitleRes(settings.alertTitleRes)
                .setMessageRes(settings.alertMessageRes)
                .setPositiveRes(R.string.ok)
                .build()
        )
        // The logged event carries the same fragment instance just shown, and is recorded only
        // after show is called.
        Logger.logWarning(DialogEvent(fragment, "alert"))
    }
}
