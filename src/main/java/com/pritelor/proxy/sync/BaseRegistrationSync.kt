package com.pritelor.proxy.sync

import com.selbero.azimov.interfaces.FinishListener
import com.selbero.azimov.services.SyncTask

/**
 * The favorite sync of events whose favorites stand for registrations: registrations are synced
 * first, and the favorites after them.
 */
open class BaseRegistrationSync : SyncTask() {

    override fun sync(callback: FinishListener?) {
        syncRegistrations(callback, true)
    }

    /**
     * Syncs the registrations; this base has none of its own, so it goes on with the favorites
     * when asked to.
     *
     * @param shouldContinue whether the favorites sync follows
     */
    open fun syncRegistrations(callback: FinishListener?, shouldContinue: Boolean) {
        if (shouldContinue) {
            continueSync(callback)
        } else {
            callback?.onFinish(true)
        }
    }

    /**
     * Syncs the favorites.
     */
    protected fun continueSync(callback: FinishListener?) {
        super.sync(callback)
    }
}
