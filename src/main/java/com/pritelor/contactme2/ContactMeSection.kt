package com.pritelor.contactme2

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pritelor.contactme.R
import com.pritelor.contactme.settings.ContactMeStrings
import com.pritelor.core.product.DeviceInfo2
import com.pritelor.core.product.Product
import com.selbero.azimov.t.Nav
import com.selbero.azimov.detail.section.DetailsSection
import com.selbero.azimov.interfaces.ContentHost
import com.selbero.azimov.interfaces.FinishListener
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.model2.ThemeManager
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.AppUtil
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.view.AzimovTextView

/**
 * Detail section with a contact-me button whose label shows whether a request for this object is
 * already stored on the device.
 */
class ContactMeSection(sectionInfo: Cursor, view: ContentHost, private val dataObject: DataObject) : DetailsSection(sectionInfo, view, dataObject) {

    companion object

    private val strings = ContactMeStrings()
    private lateinit var layout: View
    private lateinit var textView: AzimovTextView

    override fun createView(group: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        layout = inflater.inflate(R.layout.section_contact_me, group, false)
        textView = layout.findViewById<View>(R.id.btn_contact_me) as AzimovTextView

        // layout and textView must be assigned before this call, because updateButtonText reads
        // both lateinit fields.
        updateButtonText()

        // icon options
        val thumb = layout.findViewById<View>(R.id.icon_contact_me) as ImageView
        var drawable: String
        if (styleOptions != null) {
            // The icon comes from the "thumb-android" style option and is shown only when style
            // options exist.
            drawable = styleOptions.optString("thumb-android")
            if (drawable.isNotEmpty()) {
                thumb.setImageDrawable(ThemeManager.resolveDrawable(drawable, true))
                thumb.visibility = View.VISIBLE
            }
        }

        return layout
    }

    override fun refresh() {
        // This re-reads the stored request set, so the label switches after a submission. A page
        // that reloads its sections before this section's view is made has no label to switch yet.
        if (this::textView.isInitialized) updateButtonText()
        super.refresh()
    }

    /**
     * Set text button text accordingly.
     */
    private fun updateButtonText() {

        if (isRequestSent()) {
            // styleOptions is never null (DetailsSection starts it as an empty object), so the
            // default strings apply whenever the key is missing.
            textView.text = styleOptions?.optString("submitted_button_text", strings.getSubmittedDetailsText())
        } else {
            textView.text = styleOptions?.optString("button_text", strings.getUnsubmittedDetailsText())
        }

        // Each update replaces the previous listener, and the whole layout takes the click.
        layout.setOnClickListener {
            val api = AttendeeApi.getInstance()
            if (!api.isLoggedIn) {
                // pop up a login dialog
                AppUtil.runOnMainThread(Runnable {
                    AttendeeApi.getInstance().loginWithDefaults(activity, object : FinishListener {
                        override fun onFinish(success: Boolean?) {
                            if (success == true) {
                                showContactMeForm()
                            }
                        }
                    })
                })
            } else {
                showContactMeForm()
            }
        }

    }

    /**
     * Shows the contact me form to fill out the request
     */
    private fun showContactMeForm() {
        val product = Product.getInstance()
        val contactMeScreen = product.getScreen(ContactMeScreen::class.java)
        val screenPath = contactMeScreen.getTitle()
        // The screen title ("/contact_request" in ContactMeFeature) serves as the navigation
        // target.
        val nav = Nav(screenPath)
        nav.originalSerial = dataObject.originalSerial
        nav.title = strings.viewTitle
        nav.category = dataObject.detailsDisplayType
        ReplaceInfoUtil.post(nav)

    }

    /**
     * Check the preference store to see if this is in the contact requests set or not.
     * @return true if this attendee / this object has been set otherwise false.
     */
    private fun isRequestSent(): Boolean {
        val set = DeviceInfo2().preferences.getStringSet("contactRequests", null)
        // The key is display type followed by serial, matching the subtype + objId key the
        // presenter stores. If no set is stored, this returns false.
        return set?.contains(dataObject.detailsDisplayType + dataObject.originalSerial) ?: false
    }

}
