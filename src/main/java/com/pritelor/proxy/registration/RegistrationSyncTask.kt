/*
 * Runs a registration sync and then always continues with the base sync task, whatever the
 * registration sync reported.
 */
package com.pritelor.proxy.registration

import com.selbero.azimov.interfaces.FinishListener
import com.selbero.azimov.services.SyncTask

open class RegistrationSyncTask : SyncTask() {
  override fun sync(callback: FinishListener?) {
    RegistrationSync().syncRegistration(object : FinishListener {
      override fun onFinish(success: Boolean?) {
        super@RegistrationSyncTask.sync(callback)
      }
    })
  }
}
