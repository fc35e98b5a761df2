/*
 * Runs a registration sync, then calls continueSync only when it reported true and shouldContinue
 * is set; a false or null result goes straight to the callback.
 */
package com.pritelor.proxy.registration

import com.pritelor.proxy.sync.BaseRegistrationSync
import com.selbero.azimov.interfaces.FinishListener

open class ConditionalRegistrationSync : BaseRegistrationSync() {

  override fun syncRegistrations(callback: FinishListener?, shouldContinue: Boolean) {
    RegistrationSync().syncRegistration(object : FinishListener {
      override fun onFinish(success: Boolean?) {
        if (success == true && shouldContinue) {
          continueSync(callback)
        } else {
          callback?.onFinish(success)
        }
      }
    })
  }
}
