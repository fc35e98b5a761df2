package com.pritelor.proxy.registration

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.controllers.BaseFavoriteController
import com.selbero.azimov.model.FavoriteState
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.view.FavoriteView

class FavoriteStatusController(dataObject: DataObject) : BaseFavoriteController(dataObject) {

  /**
   * A stored value of 2 is shown as favorited. Every other value uses the base mapping.
   */
  override fun getFavoriteStatusFromInt(intStatus: Int): FavoriteState = when (intStatus) {
    2 -> FavoriteState.FAVORITED
    else -> super.getFavoriteStatusFromInt(intStatus)
  }

  /**
   * Clicks go through FavoriteRegistrationDialog, so featured items with value 2 get the
   * confirmation first.
   */
  override fun createClickListener(activity: FragmentActivity, view: FavoriteView): View.OnClickListener = FavoriteRegistrationDialog(this, activity, view)
}
