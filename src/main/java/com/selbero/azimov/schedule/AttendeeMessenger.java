/*
 * Shows an attendee's details and fills the host's bottom bar with email and direct-message
 * actions, but not for the user's own record. The constructor and refresh both rebuild the bar
 * through addAttendeeSection, which hides the bar when neither action is available. The email
 * action runs a chain of checks: sender consent and cached record, then the receiver's email, then
 * the receiver's opt-in. Only after all three pass does it open a compose dialog, whose send
 * button validates the body, shows a spinner and reports the result of ConsentHelper.sendMessage
 * with a toast. The direct-message action checks the receiver's consent and opens the conversation
 * for the attendee's serial.
 */
package com.selbero.azimov.schedule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.pritelor.detail.DetailContract;
import com.selbero.azimov.R;
import com.selbero.azimov.factory.DetailSectionFactory;
import com.selbero.azimov.fragments.DirectMessageConversationFragment;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ConsentHelper;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.BottomBarView;

/**
 * Uses listModel, context and host from SectionedListPresenter; listModel is cast to Attendee2
 * throughout, so it must hold an attendee.
 */
public class AttendeeMessenger extends SectionedListPresenter {
    /**
     * Taken from the host once; besides holding the action items, it anchors every snackbar this
     * class shows.
     */
    private BottomBarView bottomBar;

    public AttendeeMessenger(ContentHost host, DetailContract dataSource) {
        super(host, dataSource);

        // Must be assigned before addAttendeeSection runs, since that method clears and fills the
        // bar.
        this.bottomBar = host.getBottomBarView();

        addAttendeeSection();
    }

    private void addAttendeeSection() {
        // If own attendee record, finish
        if (getAttendeeRecord().getId() == AttendeeApi.getInstance().getAttendeeId()) {
            // Returns without clearing or hiding the bar, so whatever state the host's bar already
            // had is left as is.
            return;
        }

        final boolean showEmail = canSendEmail();
        final boolean showMessage = canSendDirectMessage();

        // If neither options are available, don't add
        if (!showEmail && !showMessage) {
            bottomBar.clear();
            host.setBottomBarVisible(false);
            return;
        }

        host.setBottomBarVisible(true);

        // Clearing before init removes items added by an earlier call, which matters because
        // refresh calls this method again.
        bottomBar.clear();
        bottomBar.init();

        if (showEmail) {
            // setBar attaches the built item to bottomBar; the email item is added before the
            // direct-message item, so it comes first.
            new BottomBarItem.Builder(context.getString(R.string.email), null)
                .setClickAction(this::sendEmail)
                .setBar(bottomBar)
                .build();
        }

        if (showMessage) {
            new BottomBarItem.Builder(context.getString(R.string.bottom_direct_message), null)
                .setClickAction(this::sendDirectMessage)
                .setBar(bottomBar)
                .build();
        }

        host.setBottomBarVisible(true);
    }

    private void sendEmail() {
        // The edit and no-email branches run only when the sender has no consent and a cached
        // attendee record exists; the receiver checks below run otherwise.
        if (!ConsentHelper.getInstance().isConsentGranted(context) && AttendeeApi.getInstance().isCachePresent(context)) {
            if (canEditEmail()) {
                // Offer to edit the own email address
                new AlertDialog.Builder(getActivity())
                    .setMessage(context.getString(R.string.attendee_email_sender_no_email_edit))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(Strings.editButton(), (dialog, which) -> onEditEmailConfirmed(dialog, which))
                    .create()
                    .show();
            } else {
                // Show reason can't send email
                MessageFactory.createSnackbar(bottomBar)
                    .setSnackText(context.getString(R.string.attendee_email_sender_no_email))
                    .show();
            }
        } else if (!ConsentHelper.hasValidEmail(context, getAttendeeRecord())) {
            // The receiver has no usable address; the snackbar names the displayed attendee.
            MessageFactory.createSnackbar(bottomBar)
                .setSnackText(context.getString(R.string.attendee_email_receiver_no_email, listModel.getName()))
                .show();
        } else if (!ConsentHelper.isOptedIn(context, getAttendeeRecord())) {
            MessageFactory.createSnackbar(bottomBar)
                .setSnackText(context.getString(R.string.attendee_email_receiver_opted_out, listModel.getName()))
                .show();
        } else {
            // Reached only when the sender passed and the receiver has a valid email and has opted
            // in.
            showMessageDialog();
        }
    }

    /**
     * Both parameters are ignored; the edit is requested for the current user's own attendee id,
     * not for the attendee on screen.
     */
    private static void onEditEmailConfirmed(DialogInterface dialog, int which) {
        Attendee2.requestEmailEdit(AttendeeApi.getInstance().getAttendeeId());
    }

    /**
     * Whether messaging is available at all was already checked when the bar was built; here only
     * the receiver's consent decides.
     */
    private void sendDirectMessage() {
        // Check consent
        if (!ConsentHelper.isMessageAllowed(getAttendeeRecord())) {
            // Show reason can't send direct message
            MessageFactory.createSnackbar(bottomBar)
                .setSnackText(context.getString(R.string.attendee_direct_message_receiver_opted_out, listModel.getName()))
                .show();
        } else {
            // Open message conversation fragment
            DirectMessageConversationFragment.openMessages(listModel.getSerial());
        }
    }

    // Check conditions are fulfilled for direct messages
    private boolean canSendDirectMessage() {
        // Both the sender's messaging setting and the platform's readiness must hold for the
        // direct-message item to be added.
        return ConsentHelper.canSendMessages(context) && ConsentHelper.isPlatformReady();
    }

    private boolean canSendEmail() {
        // Check conditions are fulfilled for Email
        return ConsentHelper.isEmailEnabled(context) && ConsentHelper.isEmailAvailable(context);
    }

    private Attendee2 getAttendeeRecord() {
        // Throws ClassCastException if the presenter was built with a non-attendee model.
        return (Attendee2) listModel;
    }

    /**
     * Email editing is offered only when the user has an own record, and only when app settings allow it.
     */
    private boolean canEditEmail() {
        return AttendeeApi.getInstance().isOwnAttendee(AttendeeApi.getInstance().getCurrentAttendee()) && AppSettings.isEmailEditEnabled();
    }

    // Detail Section Adapter

    @Override
    protected DetailSectionFactory createFactory() {
        // The detail sections come from the Product singleton, built from the same listModel and
        // host.
        return Product.getInstance().createDetailSection(listModel, host);
    }

    // // MESSAGE DIALOG

    private void showMessageDialog() {
        // Inflated without a parent; sendFromDialog later reads the message_subject and
        // message_body fields from this view.
        final View    view   = View.inflate(getActivity(), R.layout.message_popup, null);
        // The positive button gets a null listener here because its real listener can only be set
        // once the button exists.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(context.getString(R.string.attendee_email_popup_title, listModel.getName()))
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.message_popup_send, null)
            .create();

        // The button exists only after the dialog is shown, so the send listener is attached in
        // the show listener.
        dialog.setOnShowListener(shownDialog -> bindSendButton(dialog, view, shownDialog));

        dialog.show();
    }

    private void bindSendButton(final AlertDialog dialog, final View view, DialogInterface shownDialog) {
        // Replacing the button's click listener stops the dialog from closing on its own, so an
        // empty body or a failed send keeps it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)  // Disable auto dismiss
              .setOnClickListener(clicked -> sendFromDialog(view, dialog, clicked));
    }

    private void sendFromDialog(View view, AlertDialog dialog, View clicked) {
        // When offline nothing happens and the dialog stays open, with no message to the user.
        if (NetworkUtils.isConnected()) {
            // Get body text
            final TextView bodyView = (TextView) view.findViewById(R.id.message_body);
            // Trimming makes a whitespace-only body count as empty.
            final String   body     = bodyView.getText().toString().trim();

            if (TextUtils.isEmpty(body)) {
                bodyView.setError(context.getString(R.string.attendee_email_body_mandatory));
            } else {
                // Show sending progress
                final ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage(context.getString(R.string.attendee_email_sending));
                // Not cancelable, so the spinner stays until onSendResult dismisses it.
                progress.setCancelable(false);
                progress.show();

                // Get subject text
                final TextView subjectView = (TextView) view.findViewById(R.id.message_subject);
                final String   subject     = subjectView.getText().toString().trim();

                ConsentHelper.getInstance().sendMessage(listModel.getSerial(), subject, body, sent -> onSendResult(progress, dialog, sent));
            }
        }
    }

    /**
     * The progress spinner is always dismissed; on failure the compose dialog stays open, so the
     * typed text is kept for another try.
     */
    private static void onSendResult(ProgressDialog progress, AlertDialog dialog, Boolean sent) {
        progress.dismiss();
        if (sent) {
            // Dismiss dialog
            dialog.dismiss();

            // Show success message
            MessageFactory.createToast()
                .setTextResId(R.string.attendee_email_sent_success)
                .show();
        } else {
            MessageFactory.createToast()
                .setTextResId(R.string.attendee_email_sent_failed)
                .show();
        }
    }

    @Override
    public void refresh() {
        // The base refresh runs first, then the bar is rebuilt against the current consent state.
        super.refresh();

        // Re-add attendee section and check bottom bar
        addAttendeeSection();
    }
}
