package com.pritelor.app

import com.pritelor.proxy.config.AppSettings
import com.selbero.azimov.dialogs.AlertDialogFragment
import com.selbero.azimov.model2.logging.Logger
import com.selbero.azimov.events.DialogAttachEvent

class AlertLauncher {

    private val settings = AppSettings()

    fun showAlert() {
        val fragment = AlertDialogFragment()
        fragment.setArguments(
            AlertDialogFragment.Builder()
                .setTitleRes(settings.alertTitleRes)
                .setMessageRes(settings.alertMessageRes)
                .setPositiveRes(R.string.ok)
                .build()
        )
        // The logged event carries the fragment, and is recorded only after its arguments are set.
        Logger.post(DialogAttachEvent(fragment, "alert"))
    }
}
