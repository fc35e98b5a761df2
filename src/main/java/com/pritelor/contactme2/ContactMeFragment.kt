/*
 * Hosts the contact-me form: it binds configured strings to its views, turns a submit click into a
 * SubmitContactMe intent on the presenter, and draws each ContactMeState in render. A state
 * toggles the loading overlay through viewScreen. Once sent is set, the state ends in either an
 * error dialog or a success toast that closes the activity. Back presses and offline submits are
 * answered with dialogs that only their buttons can close.
 */
package com.pritelor.contactme2

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.pritelor.contactme.ContactMeComponent
import com.pritelor.contactme.R
import com.pritelor.contactme.settings.ContactMeSettings
import com.pritelor.contactme.settings.ContactMeStrings
import com.pritelor.contactme.intent.ContactMeIntent
import com.pritelor.contactme.presenter.ContactMePresenter
import com.pritelor.contactme3.ContactMeAction
import com.pritelor.contactme3.ContactMeState
import com.pritelor.core.product.Product
import com.pritelor.mvi.presenter.MviPresenter
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.fragments.DetailsFragment
import com.selbero.azimov.t.Nav
import com.selbero.azimov.util.NetworkUtils
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.view.AzimovEditText
import com.selbero.azimov.view.AzimovTextView

open class ContactMeFragment : MviFragment<ContactMePresenter, ContactMeIntent, ContactMeState, ContactMeAction>(), ActionContract {

    /**
     * Resolved when the fragment is constructed, so Product must already hold a ContactMeComponent
     * at that point.
     */
    private val component: ContactMeComponent = Product.getInstance().getComponent(ContactMeComponent::class.java)
    private val strings = ContactMeStrings()
    private val settings = ContactMeSettings()

    private lateinit var contactMeFragment: RelativeLayout
    private lateinit var textBoxHeader: AzimovTextView
    private lateinit var textBox: AzimovEditText
    private lateinit var termsOfUseText: AzimovTextView
    private lateinit var termsOfUseLink: AzimovTextView
    private lateinit var submitButton: Button
    private lateinit var loadingContainer: FrameLayout

    /**
     * Lazy, so the presenter is built on first use after construction, which lets a subclass's
     * getComponent override supply the repository provider.
     */
    override val viewModel: MviPresenter<ContactMeIntent, ContactMeState, ContactMeAction> by lazy {
        ContactMePresenter(getComponent().getRepositoryComponent())
    }

    /**
     * Open so a subclass can supply a different component to the presenter.
     */
    protected open fun getComponent(): ContactMeComponent {
        return this.component
    }

    /**
     * Idle leaves the overlay as it is, and a null sent means no reply yet. Example: ShowLoading
     * with sent false first shows the overlay, then showError hides it and opens the error dialog.
     */
    override fun render(viewState: ContactMeState) {
        val viewScreen = viewState.viewScreen
        if (viewScreen == ContactMeViewEffect.ShowLoading) {
            showLoading()
        } else if (viewScreen == ContactMeViewEffect.HideLoading) {
            hideLoading()
        }
        viewState.sent?.also { sent ->
            if(!sent) showError() else showSuccess()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it the lazily built presenter, across configuration
        // changes such as rotation.
        this.setRetainInstance(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_me, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contactMeFragment = view.findViewById(R.id.contact_me_fragment)
        textBoxHeader = view.findViewById(R.id.text_box_header)
        textBoxHeader.text = strings.textBoxHeader
        textBox = view.findViewById(R.id.text_box)
        textBox.hint = strings.textBoxHint
        termsOfUseText = view.findViewById(R.id.terms_of_use_text)
        termsOfUseText.text = strings.termsOfServiceText
        termsOfUseLink = view.findViewById(R.id.terms_of_use_link)
        submitButton = view.findViewById(R.id.submit_button)
        submitButton.text = strings.submitButtonText
        loadingContainer = view.findViewById(R.id.loading_container)

        // When the link is disabled, it is removed from the layout rather than just hidden.
        if (settings.isTermsAndConditionsLinkEnabled) {
            termsOfUseLink.text = strings.termsLinkButtonText
            termsOfUseLink.movementMethod = LinkMovementMethod.getInstance()
        }
        else {
            termsOfUseLink.visibility = View.GONE
        }

        // Opens the configured terms URL through a Nav titled with the link text and posted via
        // ReplaceInfoUtil.
        termsOfUseLink.clicks().subscribe {
            val nav = Nav(settings.termsAndConditionsLinkUrl)
            nav.title = strings.termsLinkButtonText
            ReplaceInfoUtil.post(nav)
        }

        // Connectivity and the typed text are both checked at click time; while offline, no intent
        // is dispatched.
        submitButton.clicks().subscribe {
            if (!NetworkUtils.isConnected()) {
                showNoConnectivityAlert()
            } else {
                // If navigation is null, objId and subtype are sent as null, which the nullable
                // parameters allow.
                viewModel.dispatch(ContactMeIntent.SubmitContactMe(navigation?.originalSerial, navigation?.category, textBox.text.toString()))
            }
        }
    }

    /**
     * Returning true consumes the back press, so leaving happens only through the dialog's
     * delete-draft button.
     */
    override fun handleBackPress(): Boolean {
        showCancelDialog()
        return true
    }

    /**
     * The toast is shown with the fragment's context before the activity is finished, and the
     * static DetailsFragment.pendingRefresh flag is set afterwards.
     */
    protected open fun showSuccess() {
        Toast.makeText(requireContext(), strings.successMessage, Toast.LENGTH_LONG).show()
        this.activity?.finish()
        DetailsFragment.pendingRefresh = true
    }

    /**
     * These listeners do nothing themselves; the pressed button still closes its dialog, as
     * AlertDialog buttons do.
     */
    private object ContactMeCancelNoOpListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // NO - OP
        }
    }

    private object ContactMeErrorDismissListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // NO - OP
        }
    }

    private object ContactMeConnectivityDismissListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // NO - OP
        }
    }

    /**
     * The dialog is non-cancelable, so the user must pick a button: negative keeps the form open
     * with its draft, positive finishes the activity and drops the typed text.
     */
    private fun showCancelDialog() {
        AlertDialog.Builder(requireActivity()).apply {
            setTitle(strings.cancelAlertTitle)
            setMessage(strings.cancelAlertMessage)
            setNegativeButton(strings.cancelAlertCancelText, ContactMeCancelNoOpListener)
            setPositiveButton(strings.cancelAlertDeleteDraftText) { dialog, which ->
                this@ContactMeFragment.activity?.finish()
            }
            setCancelable(false)
            show()
        }
    }

    protected open fun showLoading() {
        loadingContainer.visibility = View.VISIBLE
    }

    /**
     * Hides the overlay first so the spinner from the failed request does not stay behind the
     * dialog.
     */
    protected open fun showError() {
        loadingContainer.visibility = View.GONE
        AlertDialog.Builder(requireActivity()).apply {
            setTitle(strings.errorAlertTitle)
            setMessage(strings.errorAlertMessage)
            setPositiveButton(strings.errorAlertButtonText, ContactMeErrorDismissListener)
            setCancelable(false)
            show()
        }
    }

    protected open fun hideLoading() {
        loadingContainer.visibility = View.GONE
    }

    protected open fun showNoConnectivityAlert() {
        loadingContainer.visibility = View.GONE
        AlertDialog.Builder(requireActivity()).apply {
            setTitle(strings.noInternetAlertTitle)
            setMessage(strings.noInternetAlertMessage)
            setPositiveButton(strings.noInternetAlertButtonText, ContactMeConnectivityDismissListener)
            setCancelable(false)
            show()
        }
    }
}
