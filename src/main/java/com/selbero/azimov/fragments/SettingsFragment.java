/*
 * Builds the settings screen in code in two phases. onCreateView adds a section header and an
 * empty row for each setting whose app flag and component support allow it. onViewCreated then
 * fills each created row with its title, state and listener through ToggleRowBuilder. Fields for
 * rows that were not built stay null, and every setup method returns early on null, so the setup
 * must run after the view exists. Toggles write to push, beacon, consent, schedule-sync and
 * attendee-visibility components. The location and beacon rows may request a permission and finish
 * the change in onRequestPermissionsResult.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.pritelor.beacon.BeaconService;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.SyncManager;
import com.pritelor.push.PushManager;
import com.pritelor.session.SessionService;
import com.pritelor.schedule.sync.ScheduleSyncController;
import com.pritelor.schedule.sync.SyncState;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.callbacks.ToggleAdapter;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ConsentHelper;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.ActivityUtils;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.SettingsItemView;
import com.selbero.azimov.view.SettingsSectionView;

public class SettingsFragment extends BaseFragment {
    private SessionService sessionService;
    private PushManager pushService;
    private BeaconService bluetoothService;
    /**
     * Each row field is set only in onCreateView and only when its availability check passes;
     * otherwise it stays null, which the setup methods test first.
     */
    private SettingsItemView attendeeListToggle;
    private SettingsItemView firstToggle;
    private SettingsItemView secondToggle;
    private SettingsItemView pushToggle;
    private SettingsItemView bluetoothToggle;
    private SettingsItemView locationToggle;
    private SettingsItemView thirdToggle;
    private SettingsItemView fourthToggle;
    private Button logoutButton;
    /**
     * One helper serves both the location row and the beacon row; their permission requests are
     * told apart by request codes 1 and 2.
     */
    private PermissionHelper locationPermission = new PermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // The session, push and beacon components are looked up once here and read later by the
        // schedule, location and beacon rows.
        Product product = Product.getInstance();
        sessionService = product.getComponent(SessionService.class);
        pushService = product.getComponent(PushManager.class);
        bluetoothService = product.getComponent(BeaconService.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // create the settings view and add the items to it
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // The scroll view holds one vertical LinearLayout, and every header, row and the logout
        // button is appended to it in the order below.
        ScrollView scrollView = new ScrollView(activity);
        int p = AppUtil.dpToPx(8);
        scrollView.setPadding(0, p, 0, p);
        LinearLayout llayout = new LinearLayout(activity);
        llayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(llayout);

        // Both parameter objects are full width and wrap their height; llp is used for section
        // headers and rlp for each toggle row.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // attendee list
        if (hasAttendeeSection()) {
            // This header and the two later ones appear only when at least one row under them is
            // built, since each has*Section method ORs the same checks used for those rows.
            final SettingsSectionView section = new SettingsSectionView(getActivity());
            section.setTitle(Strings.settingsAttendeeSectionTitle());
            section.setSubtitle(Strings.settingsAttendeeSectionSubtitle());
            llayout.addView(section, llp);
        }

        if (isAttendeeListAvailable()) {
            attendeeListToggle = new SettingsItemView(getActivity());
            llayout.addView(attendeeListToggle, rlp);
        }
        if (isPrimaryConsentAvailable(requireActivity())) {
            firstToggle = new SettingsItemView(getActivity());
            llayout.addView(firstToggle, rlp);
        }
        if (isSecondaryConsentAvailable(requireActivity())) {
            secondToggle = new SettingsItemView(getActivity());
            llayout.addView(secondToggle, rlp);
        }

        if (hasNotificationSection()) {
            // push notifications / bluetooth
            final SettingsSectionView section2 = new SettingsSectionView(getActivity());
            section2.setTitle(Strings.settingsNotificationSectionTitle());
            section2.setSubtitle(Strings.settingsNotificationSectionSubtitle());
            llayout.addView(section2, llp);
        }
        if (isPushAvailable()) {
            pushToggle = new SettingsItemView(getActivity());
            llayout.addView(pushToggle, rlp);
        }
        if (isBluetoothAvailable()) {
            bluetoothToggle = new SettingsItemView(getActivity());
            llayout.addView(bluetoothToggle, rlp);
        }
        if (isLocationPushAvailable()) {
            locationToggle = new SettingsItemView(getActivity());
            llayout.addView(locationToggle, rlp);
        }
        if (hasScheduleSection()) {
            // schedule sync
            final SettingsSectionView section3 = new SettingsSectionView(getActivity());
            section3.setTitle(Strings.scheduleSectionTitle());
            llayout.addView(section3, llp);
        }
        if (isScheduleSyncAvailable()) {
            thirdToggle = new SettingsItemView(getActivity());
            llayout.addView(thirdToggle, rlp);
        }
        if (isScheduleOptInAvailable()) {
            fourthToggle = new SettingsItemView(getActivity());
            llayout.addView(fourthToggle, rlp);
        }

        // The button exists only for a logged-in attendee when logout is enabled in the app
        // settings; otherwise setupLogoutButton returns at once.
        if (AttendeeApi.getInstance().isLoggedIn() && AppSettings.isLogoutEnabled()) {
            logoutButton = new AzimovButton(getActivity());
            // The listener removes itself on the first layout pass and then sets 8 dp margins on
            // the left, top and right, replacing the top-only margin that setupLogoutButton set
            // earlier.
            logoutButton.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            logoutButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            LinearLayout.LayoutParams layoutParams =
                                    (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
                            int p = AppUtil.dpToPx(8);
                            layoutParams.setMargins(p, p, p, 0);
                        }
                    });
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            llayout.addView(logoutButton, lp);
        }

        return scrollView;
    }

    private boolean hasAttendeeSection() {
        return isAttendeeListAvailable() || isPrimaryConsentAvailable(requireActivity()) || isSecondaryConsentAvailable(requireActivity());
    }

    private boolean hasNotificationSection() {
        return isPushAvailable() || isBluetoothAvailable() || isLocationPushAvailable();
    }

    private boolean hasScheduleSection() {
        return isScheduleSyncAvailable() || isScheduleOptInAvailable();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The setup calls are independent of each other, because each one touches only its own row
        // and returns when that row was not built.
        super.onViewCreated(view, savedInstanceState);
        setupAttendeeListToggle();
        setupPrimaryConsentToggle();
        setupSecondaryConsentToggle();
        setupPushToggle();
        setupScheduleSyncToggle();
        setupScheduleOptInToggle();
        setupLocationToggle();
        setupBluetoothToggle();
        setupLogoutButton();
    }

    private void setupAttendeeListToggle() {
        if (attendeeListToggle == null) {
            return;
        }
        // The row shows the inverse of the stored opt-out flag, so an opted-out attendee sees it
        // unchecked.
        new ToggleRowBuilder(attendeeListToggle)
                .setTitle(Strings.settingsAttendeeOptin())
                .setSubtitle(Strings.settingsAttendeeOptinSubtitle())
                .setChecked(!SyncUserPrefs.isAttendeeListOptOut())
                .setOnCheckedChangeListener((buttonView, isChecked) -> toggleWithConfirm(isChecked, () -> {
                    // This row is set back to the stored flag, which a failed change leaves as it
                    // was. The consent rows depend on the private flag, so they are rebuilt once
                    // the visibility change finishes.
                    setupAttendeeListToggle();
                    setupPrimaryConsentToggle();
                    setupSecondaryConsentToggle();
                }))
                .apply();
    }

    /**
     * Shows a non-cancelable loading dialog titled with the opt-in or opt-out text, then asks
     * AttendeeApi to make the profile visible or hidden. When the product supplies a
     * ToggleAdapter, the change is handed to its confirmToggle instead of running at once. The
     * callback runs after each finished attempt, whatever the result.
     */
    public static void toggleWithConfirm(boolean checked, Runnable callback) {
        androidx.fragment.app.DialogFragment loadingDialog = DialogHelper.showLoadingDialog(checked ? Strings.settingsAttendeeOptin() :
                Strings.settingsAttendeeOptout(), 0);
        loadingDialog.setCancelable(false);

        // The result is stored only when it is true. For example, checked true with a true result
        // stores opt-out false. A null or false result leaves the flag as it was, so the rebuilt
        // row falls back to its old state.
        FinishListener finishListener = result -> {
            if (result != null && result == true) {
                SyncUserPrefs.setAttendeeListOptOut(!checked);
            }
            AppUtil.runOnMainThread(() -> {
                // The dialog is dismissed only while it is still attached to a fragment manager.
                // The dismissal allows state loss, so it works even after the host has saved its
                // state.
                if (loadingDialog.getFragmentManager() != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                callback.run();
            });
            // The sync event is posted on success and failure alike, on the thread that delivered
            // the result.
            Logger.post(new AttendeeApi.LeadsSyncEvent());
        };
        ToggleAdapter toggleAdapter = Product.getInstance().createAdapter();
        Runnable runnable = () -> {
            AttendeeApi componentService = AttendeeApi.getInstance();
            if (checked) {
                componentService.makeProfileVisible(finishListener);
            } else {
                componentService.makeProfileHidden(Controller.getContext(), finishListener);
            }
        };
        if (toggleAdapter == null) {
            runnable.run();
        } else {
            toggleAdapter.confirmToggle(checked, runnable);
        }
    }

    /**
     * While the attendee list is opted out, the row is disabled and no click listener is set, so
     * apply clears any earlier listener and shows it unchecked. Otherwise it reflects the stored
     * primary consent.
     */
    private void setupPrimaryConsentToggle() {
        if (firstToggle == null) {
            return;
        }
        final String title = Strings.settingsDirectMessageOptin();
        final ToggleRowBuilder builder = new ToggleRowBuilder(firstToggle)
                .setTitle(title)
                .setSubtitle(Strings.settingsDirectMessageOptinSubtitle());
        if (SyncUserPrefs.isAttendeeListOptOut()) {
            builder.setEnabled(false);
        } else {
            builder.setChecked(ConsentHelper.isPrimaryConsentGiven());
            // A click listener is used rather than a change listener, so the builder attaches no
            // change listener and the revert below runs no handler.
            builder.setOnClickListener(v -> {
                boolean newState = ((SettingsItemView)v).isChecked();
                final androidx.fragment.app.DialogFragment loadingDialog = DialogHelper.showLoadingDialog(newState ?
                        title : Strings.settingsDirectMessageOptout(), 0);

                // The requested state is whatever the view reports at click time. On a null or
                // false result, an error toast is shown and the row is set back to the opposite
                // state. The loading dialog is dismissed in both cases, on the UI thread of the
                // current activity.
                ConsentHelper.getInstance().setPrimaryConsent(newState, result -> {
                    AppUtil.runOnUiThread(getActivity(), () -> {
                        if (result == null || !result) {
                            MessageFactory.createToast().setTextResId(R.string.generic_error_msg).show();
                            ((SettingsItemView)v).setChecked(!newState);
                        }
                        loadingDialog.dismissAllowingStateLoss();
                    });
                });
            });
        }
        builder.apply();
    }

    /**
     * Follows the same pattern as the primary consent row, but reads the secondary consent state
     * with an activity context.
     */
    private void setupSecondaryConsentToggle() {
        if (secondToggle == null) {
            return;
        }
        final String title = Strings.settingsEmailOptin();

        final ToggleRowBuilder builder = new ToggleRowBuilder(secondToggle)
                .setTitle(title)
                .setSubtitle(Strings.settingsEmailOptinSubtitle());

        if (SyncUserPrefs.isAttendeeListOptOut()) {
            builder.setEnabled(false);
        } else {
            builder.setChecked(ConsentHelper.isSecondaryConsentGiven(requireActivity()));
            builder.setOnClickListener(v -> {
                boolean newState = ((SettingsItemView)v).isChecked();
                final androidx.fragment.app.DialogFragment loadingDialog =
                DialogHelper.showLoadingDialog(newState ?
                        title : Strings.settingsEmailOptout(), 0);

                ConsentHelper.getInstance().setSecondaryConsent(newState, result -> {
                    AppUtil.runOnUiThread(getActivity(), () -> {
                        if (result == null || !result) {
                            MessageFactory.createToast().setTextResId(R.string.generic_error_msg).show();
                            ((SettingsItemView)v).setChecked(!newState);
                        }
                        loadingDialog.dismissAllowingStateLoss();
                    });
                });
            });
        }
        builder.apply();
    }

    private void setupPushToggle() {
        if (pushToggle == null) {
            return;
        }
        // The push preference is read and written directly on each change, with no confirmation
        // and no rollback.
        new ToggleRowBuilder(pushToggle)
                .setTitle(Strings.settingsPushOptin())
                .setSubtitle(Strings.settingsPushOptinSubtitle())
                .setChecked(Product.getInstance().getComponent(PushManager.class).getPreferences()
                        .isPushEnabled())
                .setOnCheckedChangeListener((buttonView, isChecked) -> Product
                        .getInstance().getComponent(PushManager.class).getPreferences()
                        .setPushEnabled(isChecked))
                .apply();
    }

    private void setupScheduleSyncToggle() {
        if (thirdToggle == null) {
            return;
        }
        // Each change fetches the schedule sync controller again and enables or disables it to
        // match the row.
        new ToggleRowBuilder(thirdToggle)
                .setTitle(Strings.scheduleSyncTitle())
                .setChecked(sessionService.getScheduleSync().isEnabled())
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    ScheduleSyncController scheduleSync = sessionService.getScheduleSync();
                    if (isChecked) {
                        scheduleSync.enable();
                    } else {
                        scheduleSync.disable();
                    }
                })
                .apply();
    }

    private void setupScheduleOptInToggle() {
        if (fourthToggle == null) {
            return;
        }
        // The row is checked when schedule sync is not opted out, and each change goes through
        // setScheduleOptIn.
        new ToggleRowBuilder(fourthToggle)
                .setTitle(Strings.scheduleOptInTitle())
                .setChecked(!sessionService.getScheduleSync().isOptedOut())
                .setOnCheckedChangeListener((buttonView, isChecked) -> setScheduleOptIn(isChecked))
                .apply();
    }

    /**
     * Reads the current sync-enabled state before anything changes and submits a SettingsChange of
     * that old value and the requested value. Only after that does it write the opt-out flag and
     * hand the SyncManager state to the scheduler. For example, opting in while sync is on submits
     * SettingsChange(true, true) and stores opt-out false.
     */
    private void setScheduleOptIn(boolean enabled) {
        boolean oldEnabled = sessionService.getScheduleSync().isEnabled();
        SettingsChange s = new SettingsChange(oldEnabled, enabled);
        sessionService.getSettingsSync().submit(s, state -> SettingsFragment.identity(state));
        sessionService.getScheduleSync().setOptedOut(!enabled);
        sessionService.getSyncScheduler().schedule(Product.getInstance().getComponent(SyncManager.class).getState());
    }


    /**
     * Returns the state unchanged; setScheduleOptIn passes it to submit as the mapping function.
     */
    private static SyncState identity(SyncState s) {
        return s;
    }

    private void setupLocationToggle() {
        if (locationToggle == null) {
            return;
        }
        final ToggleRowBuilder builder = new ToggleRowBuilder(locationToggle)
                .setTitle(Strings.settingsPushLocation())
                .setSubtitle(Strings.settingsPushLocationSubtitle());
        // The row shows on only when the permission is held and push location is enabled. A stored
        // true flag with the permission revoked therefore shows off.
        final boolean isChecked = locationPermission.hasPermission() && pushService.getPreferences()
                .isLocationEnabled();
        builder.setChecked(isChecked);
        // Turning the row on without the permission puts it back off and requests the permission
        // with code 1. When the permission is granted, onRequestPermissionsResult checks the row
        // again, and this listener then finds the permission and stores the flag.
        builder.setOnCheckedChangeListener((b, checked) -> {
            if (checked) {
                if (locationPermission.hasPermission()) {
                    pushService.getPreferences().setLocationEnabled(true);
                } else {
                    b.setChecked(false);
                    locationPermission
                            .requestPermissionForResource(R.string.error_message_location_require_push, SettingsFragment.this, 1);
                }
            } else {
                pushService.getPreferences().setLocationEnabled(false);
            }
        });
        builder.apply();
    }

    private void setupBluetoothToggle() {
        if (bluetoothToggle == null) {
            return;
        }
        final ToggleRowBuilder builder = new ToggleRowBuilder(bluetoothToggle)
                .setTitle(Strings.settingsBeacons())
                .setSubtitle(Strings.settingsBeaconsSubtitle());
        // Like the location row, the beacon row shows on only when both the location permission
        // and the beacon manager's enabled state are true.
        final boolean isChecked = locationPermission.hasPermission() && bluetoothService.getBeaconManager()
                .isEnabled();
        builder.setChecked(isChecked);
        builder.setOnCheckedChangeListener((b, checked) -> {
            if (checked) {
                if (locationPermission.hasPermission()) {
                    setBluetoothEnabled(b, true);
                } else {
                    b.setChecked(false);
                    // The beacon row uses request code 2, which onRequestPermissionsResult maps
                    // back to this row.
                    locationPermission
                            .requestPermissionForResource(R.string.error_message_location_required_bluetooth, SettingsFragment.this, 2);
                }
            } else {
                setBluetoothEnabled(b, false);
            }
        });
        builder.apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 belongs to the beacon row and code 1 to the location row; each is requested only
        // from its own row, so that row exists here. On a grant, the row is checked so its change
        // listener runs again with the permission in place. On a refusal, the app settings screen
        // is opened instead.
        if (requestCode == 2) {
            if (locationPermission.allGranted(grantResults)) {
                bluetoothToggle.setChecked(true);
            } else {
                locationPermission.openAppSettings(getActivity());
            }
        } else if (requestCode == 1) {
            if (locationPermission.allGranted(grantResults)) {
                locationToggle.setChecked(true);
            } else {
                locationPermission.openAppSettings(getActivity());
            }
        }
    }

    private void setBluetoothEnabled(final CompoundButton toggle, final boolean isChecked) {
        // The beacon manager gets the requested state and the toggle's setChecked as a callback,
        // so it can set the row to the resulting state.
        bluetoothService.getBeaconManager()
                .setEnabled(isChecked, toggle::setChecked);
    }

    private void setupLogoutButton() {
        if (logoutButton == null) {
            return;
        }
        // button appearance
        ResourceUtils.setBackground(logoutButton, ContextCompat.getDrawable(getActivity(), R.drawable.btn_default_secondary_normal));
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
        // This top-only 8 dp margin is later replaced by the first-layout listener added in
        // onCreateView.
        layoutParams.setMargins(0, AppUtil.dpToPx(8), 0, 0);
        logoutButton.setText(R.string.logout);

        // The themed text color may resolve to null; in that case the button keeps its default
        // text color.
        Integer intColor = ThemeManager.ThemeIntBuilder.of(getContext())
                .withResId(R.color.default_btn_secondary_text_color)
                .getInt();
        if (intColor != null) {
            logoutButton.setTextColor(intColor);
        }

        // onclick listener
        logoutButton.setOnClickListener(view -> {
            // Logout happens only after the user confirms. OK logs out and restarts the app, and
            // Cancel just closes the dialog.
            AlertDialog ad =
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.logout)
                            .setMessage(R.string.logout_prompt)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                AttendeeApi.getInstance().logout(getActivity());
                                ActivityUtils.restartApp(getActivity());
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
            ad.show();
        });
    }

    /**
     * ORs the same eight checks that onCreateView uses for rows, so it is true only when at least
     * one row would be built. The logout button is not counted.
     */
    public static boolean hasSettings(Context context) {
        return isAttendeeListAvailable() || SettingsFragment.isPrimaryConsentAvailable(context)
                || SettingsFragment.isSecondaryConsentAvailable(context)
                || isPushAvailable() || isScheduleSyncAvailable() || isScheduleOptInAvailable()
                || isLocationPushAvailable() || isBluetoothAvailable();
    }

    private static Boolean isAttendeeListAvailable() {
        // Both the app setting and the restriction manager must allow the attendee list type.
        return AppSettings.isAttendeeListSettingEnabled() && RestrictionManager.getInstance()
                .isAllowedType(RestrictionManager.RestrictionType.attendee_list);
    }

    private static Boolean isPrimaryConsentAvailable(Context context) {
        return AppSettings.isPrimaryConsentSettingEnabled() && ConsentHelper.isPrimaryConsentAvailable(context);
    }

    private static Boolean isSecondaryConsentAvailable(Context context) {
        return AppSettings.isSecondaryConsentSettingEnabled() && ConsentHelper.isSecondaryConsentAvailable(context);
    }

    private static boolean isPushAvailable() {
        return AppSettings.isPushSettingEnabled() && Product.getInstance().getComponent(PushManager.class).getConfig()
                .isPushSupported();
    }

    private static boolean isScheduleSyncAvailable() {
        return AppSettings.isScheduleSyncSettingEnabled();
    }

    private static boolean isScheduleOptInAvailable() {
        return AppSettings.isScheduleOptInSettingEnabled();
    }

    private static boolean isLocationPushAvailable() {
        return AppSettings.isLocationPushSettingEnabled() && Product.getInstance().getComponent(PushManager.class).getConfig()
                .isLocationSupported();
    }

    private static boolean isBluetoothAvailable() {
        return AppSettings.isBluetoothSettingEnabled() && Product.getInstance().getComponent(BeaconService.class).getBeaconManager()
                .isSupported();
    }

    /**
     * Collects row properties with defaults of no texts, unchecked, enabled and no listeners, then
     * writes every one of them in apply. A rebuilt row therefore loses any listener not set this
     * time; for example, a consent row rebuilt after opting out gets no click listener.
     */
    private static class ToggleRowBuilder {
        private String title = null;
        private String subtitle = null;
        private boolean checked = false;
        private boolean enabled = true;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener = null;
        private View.OnClickListener clickListener = null;

        private final SettingsItemView view;

        ToggleRowBuilder(final SettingsItemView view) {
            this.view = view;
        }

        public ToggleRowBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ToggleRowBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public ToggleRowBuilder setChecked(boolean isChecked) {
            this.checked = isChecked;
            return this;
        }

        public ToggleRowBuilder setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
            this.checkedChangeListener = listener;
            return this;
        }

        public ToggleRowBuilder setOnClickListener(final View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public ToggleRowBuilder setEnabled(final boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public void apply() {
            this.view.setTitle(title);
            this.view.setSubtitle(subtitle);
            this.view.setEnabled(this.enabled);
            this.view.setOnCheckedChangeListener(null);
            // A disabled row is always shown unchecked, whatever checked state was requested.
            this.view.setChecked(enabled && this.checked);
            // The old listener is dropped and the checked state written before the new listeners
            // are attached, so writing the state triggers no listener when a row is built again.
            this.view.setOnCheckedChangeListener(this.checkedChangeListener);
            this.view.setOnClickListener(clickListener);
        }
    }
}
