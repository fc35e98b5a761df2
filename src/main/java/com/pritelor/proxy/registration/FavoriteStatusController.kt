/*
 * Adapts the base favorite controller to registrations. Stored value 2 reads as FAVORITED, and
 * clicks open FavoriteRegistrationDialog. Updates run a registration task first and then apply its
 * outcome to the base favorite state.
 */
package com.pritelor.proxy.registration

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.pritelor.core.product.Product
import com.selbero.azimov.controllers.BaseFavoriteController
import com.selbero.azimov.interfaces.FinishListener
import com.selbero.azimov.model.FavoriteState
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.view.FavoriteView
import java.lang.ref.WeakReference

class FavoriteStatusController(dataObject: DataObject) : BaseFavoriteController(dataObject) {

  /**
   * Every other value uses the base mapping.
   */
  override fun getFavoriteStatusFromInt(intStatus: Int): FavoriteState = when (intStatus) {
    2 -> FavoriteState.FAVORITED
    else -> super.getFavoriteStatusFromInt(intStatus)
  }

  override fun createClickListener(activity: FragmentActivity, view: FavoriteView): View.OnClickListener = FavoriteRegistrationDialog(this, activity, view)

  /**
   * The change is a registration (or its cancellation) through the product's registration task,
   * and the favourite follows the outcome.
   */
  override fun updateFavorite(listener: FinishListener?, activity: FragmentActivity, value: Int) {
    // A value of 0, as passed by the dialog's confirm button, requests registration. Any other
    // value requests cancellation. The base favorite update then runs on the activity's UI thread
    // with 1 if the task reports registered, else 0.
    Product.getInstance().createRegistrationTask().register(WeakReference(activity), dataObject, value == 0) { registered, _ ->
      activity.runOnUiThread { super.updateFavorite(listener, activity, if (registered) 1 else 0) }
    }
  }
}
