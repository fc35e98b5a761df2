package com.pritelor.library.feature.attendeetags

import android.view.Gravity
import android.widget.TextView
import com.selbero.azimov.interfaces.FinishListener

/**
 * Adjust banner title text placement based on whether or not an image is present
 */
internal class BannerTitleCallback(private val titleView: TextView) : FinishListener {
    /**
     * A failed load leaves no image beside the title, so it is centred. On success the layout's
     * gravity is kept.
     */
    override fun onFinish(bSuccess: Boolean) {
        if (!bSuccess) {
            titleView.gravity = Gravity.CENTER
        }
    }
}
