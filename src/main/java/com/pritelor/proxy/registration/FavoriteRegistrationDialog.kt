/*
 * Intercepts a favorite click on a featured item whose storedValue is 2 and, when settings ask for
 * it, shows a confirmation dialog before the favorite is updated. Every other click goes to the
 * base dialog behaviour.
 */
package com.pritelor.proxy.registration

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.pritelor.proxy.config.AppSettings
import com.pritelor.settings.FeatureSettings
import com.selbero.azimov.dialogs.FavoriteDialog
import com.selbero.azimov.interfaces.Favorite
import com.selbero.azimov.view.FavoriteView

open class FavoriteRegistrationDialog(favorite: Favorite, activity: FragmentActivity, view: FavoriteView) : FavoriteDialog(favorite, activity, view) {

  override fun onFavoriteClick() {
    val dataObject = mDataObject

    val featured = dataObject.isFeatured
    // The featured-specific setting applies only when it exists and the item is featured.
    // Otherwise the general waitlist setting decides.
    val requiresDialog =
        (if (FeatureSettings.hasFeaturedWaitlistDialogSetting() && featured) FeatureSettings.showFeaturedWaitlistDialog() else FeatureSettings.showWaitlistDialog())

    // All three conditions must hold. A featured item with any other storedValue, or with the
    // dialog turned off, takes the base path.
    if (dataObject.storedValue == 2 && featured && requiresDialog) {
      val config = AppSettings()
      // The title is the item's name only if that setting is on. Cancelling just closes the dialog
      // without updating the favorite.
      AlertDialog.Builder(mActivity)
          .setTitle(if (FeatureSettings.showWaitlistDialogTitle()) mDataObject.name else null)
          .setMessage(config.waitlistDialogMessage())
          .setNegativeButton(config.waitlistDialogCancelText(), NoOpClickListener)
          .setPositiveButton(config.waitlistDialogConfirmText(), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
              // featured is always true in this branch, so 0 is passed.
              mFavorite.updateFavorite(mFavoriteListener, mActivity, if (featured) 0 else 1)
            }
          })
          .create().show()
    } else {
      super.onFavoriteClick()
    }
  }
}
