/*
 * Shows a screen that invites the user to connect the social network named by the product's
 * tracker. Pressing connect while online shows a loading dialog, then either asks for login or
 * starts a share sync. The sync result dismisses the dialog; on success it posts a
 * ShareStatusEvent(true) and may offer, once, a prompt to post the schedule. Because the fragment
 * registers for bus events, each SyncCompletedEvent also starts loadShareStatus. This is the only
 * way loading resumes after a successful login, since the login listener's onResult takes no step.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.events.share.ShareStatusEvent;
import com.pritelor.core.product.Product;
import com.selbero.azimov.model2.ResourceUtils;
import com.pritelor.core.sharing.LinkedinNetwork;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.listener.ShareResultListener;
import com.selbero.azimov.fragments.dialogs.ProgressDialogFragment;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;

public class ShareMyScheduleFragment extends NavigationFragment {

    private static final String TAG = "de";
    /**
     * The dialog is created on the first connect and reused for later clicks.
     */
    private ProgressDialogFragment loadingDialog;
    /**
     * The preference key that records whether the post prompt has been shown.
     */
    String popupShownKey = "pref_post_popup_shown";

    /**
     * Runs for every SyncCompletedEvent while the fragment is registered, whether or not connect
     * was pressed.
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
        loadShareStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // The layout is looked up by name at run time, and it must contain views with the ids
        // title, subtitle and connect that are read below.
        View v =
                inflater.inflate(ResourceUtils
                                .getIdentifier("layout", "fragment_share_my_sched_activate"),
                        container, false);

        // The provider name is put into the title, the subtitle and the button text.
        String networkName = Product.getInstance().createTracker().getProviderName();

        ((TextView) v.findViewById(R.id.title)).setText(Strings.shareMyScheduleIntroConnectText(networkName));
        ((TextView) v.findViewById(R.id.subtitle)).setText(Strings.shareMyScheduleIntroSeeWhosHereText(networkName));

        Button connectButton = ((Button) v.findViewById(R.id.connect));
        connectButton.setText(Strings.shareMyScheduleConnectButtonTitle(networkName));

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectClicked();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void onConnectClicked() {

        // When offline, the click does nothing: no dialog is shown and no message appears.
        if (NetworkUtils.isConnected()) {
            // show please wait dialog
            showLoadingDialog();

            if (!AttendeeApi.getInstance().isLoggedIn()) {
                // log in first
                AttendeeApi.LoginResultListener callback = new AttendeeApi.LoginResultListener() {
                    // Only onCancelled and onError act, and both just dismiss the dialog.
                    @Override
                    public void onResult(boolean isGuest) {
                    }

                    @Override
                    public void onCancelled() {
                        refreshAfterLoad();
                    }

                    @Override
                    public void onError() {
                        refreshAfterLoad();
                    }
                };

                AttendeeApi.getInstance().requireLogin(getActivity(), callback);

            } else {
                loadShareStatus();
            }
        }
    }

    private void loadShareStatus() {
        // The dialog is dismissed before anything else, even when the activity is gone. Then a
        // true result enables sharing, a false one shows a toast only when failedMsg is non-empty,
        // and null does nothing.
        Product.getInstance().createTracker().startShareSync(new ShareResultListener() {
            @Override
            public void onResult(Boolean success, String failedMsg) {
                refreshAfterLoad();

                if (getActivity() == null) {
                    return;
                }

                if (success != null) {
                    if (success) {
                        onShareEnabled();
                    } else {

                        if (!TextUtils.isEmpty(failedMsg)) {

                            MessageFactory.createToast().setText(failedMsg).show();
                        }
                    }
                }
            }
        });

    }

    private void refreshAfterLoad() {
        // The dismissal is posted to the main thread, so it is safe to call from any thread, and
        // it is skipped when no dialog was ever created.
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    private void showLoadingDialog() {
        // The dialog is non-cancelable, so it stays until refreshAfterLoad dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogFragment();
            loadingDialog.setCancelable(false);
        }

        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        loadingDialog.show(fm, "loading_dialog");
    }

    @Override
    public boolean shouldRegisterEvents() {
        return true;
    }

    private void onShareEnabled() {
        Logger.debug(TAG, "onShareMyScheduleEnabled");

        // The activity is captured before posting, and the prompt is built against that reference.
        final androidx.fragment.app.FragmentActivity activity = getActivity();

        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                com.selbero.azimov.model2.logging.Logger.post(new ShareStatusEvent(true));

                Preferences preferences = Preferences.getInstance();
                // The prompt shows only when the app enables it and the key is not yet recorded;
                // the share status event above is posted every time.
                if (AppSettings.isSharePromptEnabled() && !preferences.isShown(popupShownKey)) {

                    int layoutId =
                            ResourceUtils.getIdentifier("layout", "share_my_sched_activated_prompt");
                    View prompt = View.inflate(Controller.getContext(), layoutId, null);

                    TextView tvTitle = ((TextView) prompt.findViewById(R.id.tv_title));
                    String title = Strings.shareMyScheduleActivatedTitle();
                    // The layout's own title stays when the configured title is empty. Each theme
                    // color is applied only when it resolves to a non-null value.
                    if (!TextUtils.isEmpty(title)) {
                        tvTitle.setText(title);
                    }
                    Integer titleColor = ThemeManager.ThemeIntBuilder
                            .of(activity).withResId(R.color.share_my_sched_activated_prompt_title).getInt();

                    if (titleColor != null) {
                        tvTitle.setTextColor(titleColor);
                    }

                    Integer subTitleColor = ThemeManager.ThemeIntBuilder
                            .of(activity).withResId(R.color.share_my_sched_activated_prompt_subtitle).getInt();

                    if (subTitleColor != null) {
                        TextView tvSubTitle = ((TextView) prompt.findViewById(R.id.tv_subtitle));

                        tvSubTitle.setTextColor(subTitleColor);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(prompt);
                    builder.setPositiveButton(
                            Controller.getContext().getString(R.string.skip),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    int titleString = R.string.share_my_sched_activated_post_to_facebook;
                    // The post button uses the LinkedIn label when the tracker is a
                    // LinkedinNetwork, and the Facebook label otherwise.
                    if (Product.getInstance().createTracker() instanceof LinkedinNetwork) {
                        titleString = R.string.share_my_sched_activated_post_to_linkedin;
                    }

                    builder.setNegativeButton(
                            Strings.shareMyScheduleActivatedPost(titleString),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FinishListener listener = new FinishListener() {
                                        @Override
                                        public void onFinish(Boolean success) {
                                            // A null result shows no toast; true and false each
                                            // show their own message.
                                            if (success != null) {
                                                if (success) {
                                                    MessageFactory.createToast().setTextResId(R.string.share_my_sched_post_success).show();
                                                } else {
                                                    MessageFactory.createToast().setTextResId(R.string.share_my_sched_post_fail).show();
                                                }
                                            }
                                        }
                                    };
                                    Product.getInstance().createTracker().postScheduleShare(activity, listener);
                                    dialog.dismiss();
                                }
                            });
                    builder.create();

                    builder.show();

                    // The key is recorded right after the prompt is shown, whichever button is
                    // pressed later, so it appears at most once.
                    preferences.setShown(popupShownKey, 1);
                }
            }
        });
    }
}
