package com.selbero.azimov.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.dialogs.PermissionDialogFragment;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;
import com.selbero.azimov.view.TaggedBottomSheetRequestView;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

/**
 * Permission helper class
 */
public class PermissionHelper {

    /* The permission used */
    private final String permission;

    /**
     * Constructor
     *
     * @param permission the permission
     */
    public PermissionHelper(String permission) {
        this.permission = permission;
    }

    /**
     * Check to see if this permission is granted
     *
     * @return true if granted
     */
    public boolean hasPermission() {
        // Checked against the application context, so the result does not depend on which activity
        // or fragment calls this.
        return androidx.core.content.ContextCompat.checkSelfPermission(Controller.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Method request permission using dialog and RxJava API calls
     *
     * @param activity the activity requesting the permission
     * @param message  the message to confirm
     */
    public Observable<Boolean> requestPermission(final Activity activity, final String message) {
        final com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(activity);
        // The lambdas run in the order written. openSettingsIfDenied returns its input unchanged,
        // so its only effect in the chain is the settings prompt on false.
        return rxPermissions.shouldShowRequestPermissionRationale(activity, permission)
                .flatMap(showRationale -> requestIfConfirmed(activity, message, showRationale))
                .filter((Predicate<Boolean>) PermissionHelper::isTrue)
                .flatMap(confirmed -> requestFromRxPermissions(rxPermissions, confirmed))
                .map(granted -> openSettingsIfDenied(activity, granted));
    }

    /**
     * Asks with a dialog first if the flag is set, otherwise continues directly
     *
     * @param activity the activity requesting
     * @param message  the message to show
     * @param showRationale  the flag from the previous step
     * @return the flag enabled if confirmed
     * @throws Exception
     */
    private ObservableSource<Boolean> requestIfConfirmed(Activity activity, String message, Boolean showRationale) throws Exception {
        if (showRationale) {
            return askWithDialog(activity, message);
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Enabled value
     *
     * @param state the state to test
     * @return enabled
     * @throws Exception
     */
    private static boolean isTrue(Boolean state) throws Exception {
        // Unboxes the flag, so a null value would throw a NullPointerException here.
        return state;
    }

    /**
     * Request from rx permissions
     *
     * @param rxPermissions the permissions framework
     * @param confirmed     the flag from the previous step
     * @return the observable for the request
     * @throws Exception
     */
    private ObservableSource<Boolean> requestFromRxPermissions(com.tbruyelle.rxpermissions2.RxPermissions rxPermissions, Boolean confirmed) throws Exception {
        return rxPermissions.request(new String[]{permission});
    }

    /**
     * Open app settings if the permission is denied
     *
     * @param activity the activity to use
     * @param state    the state of the permission
     * @return the state back
     * @throws Exception
     */
    private Boolean openSettingsIfDenied(Activity activity, Boolean state) throws Exception {
        // Both branches return the same flag. Only false adds the settings snackbar, and that
        // needs a non-null activity.
        if (!state) {
            openAppSettings(activity);
        }
        return state;
    }

    /**
     * Do the permission request for the activity
     *
     * @param message     the message to show
     * @param activity    the activity
     * @param requestCode the request code
     */
    public void requestPermissionForFragment(String message, FragmentActivity activity, int requestCode) {
        // When this check is true, a rationale dialog is shown instead of requesting directly.
        // Otherwise the request is made straight away.
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            showRationaleDialog(message, activity, requestCode);
        } else {
            requestFromSupportFragment(activity, requestCode);
        }
    }

    /**
     * Used to request permission using dialog for a fragment from resource
     *
     * @param messageRes  the message to show
     * @param fragment    the fragment
     * @param requestCode the request code
     */
    public void requestPermissionForResource(int messageRes, Fragment fragment, int requestCode) {
        // Resolves the text once, then follows the same path as requestPermissionWithFragment.
        requestPermissionWithFragment(Controller.getAppContext().getString(messageRes), fragment, requestCode);
    }

    /**
     * Used to request permission using dialog for a fragment
     *
     * @param message     the message to show
     * @param fragment    the fragment
     * @param requestCode the request code
     */
    public void requestPermissionWithFragment(String message, Fragment fragment, int requestCode) {
        // The check runs against fragment.getActivity(), which is the same value later passed as the host of
        // the rationale dialog.
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission)) {
            showPermissionSnackbar(message, fragment, requestCode);
        } else {
            requestFromFragment(fragment, requestCode);
        }
    }

    /**
     * Shows a rationale dialog fragment
     *
     * @param message     the message to show
     * @param activity    the activity where the dialog will be added
     * @param requestCode the request code
     */
    private void showRationaleDialog(String message, FragmentActivity activity, int requestCode) {
        // build the dialog
        Bundle args = new AlertDialogFragment.Builder()
                .setMessage(message)
                .setPositiveRes(android.R.string.ok)
                .setNegativeRes(R.string.dangerous_permission_dismiss)
                .build();

        // init new dialog
        final DialogFragment dialog = new PermissionDialogFragment();
        // Stored with the builder's arguments, so the dialog carries the permission being asked
        // for under "args_permission".
        args.putString("args_permission", permission);
        dialog.setArguments(args);

        // set target
        dialog.setTargetFragment((Fragment) null, requestCode);

        // show dialog
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Ask with dialog
     *
     * @param context the context to use
     * @param message the message
     */
    private Observable<Boolean> askWithDialog(Context context, String message) {
        return Observable
                .create((ObservableOnSubscribe<Boolean>) emitter -> showPermissionDialog(context, message, emitter))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Shows permission dialog
     *
     * @param context the context to use
     * @param message the message to show
     * @param emitter the emitter
     * @throws Exception
     */
    private static void showPermissionDialog(Context context, String message, ObservableEmitter emitter) throws Exception {
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onPositiveClicked(emitter, dialog, which))
                .setNegativeButton(R.string.dangerous_permission_dismiss, (dialog, which) -> onNegativeClicked(emitter, dialog, which))
                .setOnDismissListener((DialogInterface.OnDismissListener) dialog -> onDismissed(emitter, dialog))
                .create()
                .show();
    }

    /**
     * Called when the positive button is clicked
     *
     * @param emitter the emitter
     * @param dialog the dialog
     * @param which the button
     */
    private static void onPositiveClicked(ObservableEmitter emitter, DialogInterface dialog, int which) {
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    /**
     * Called when the button is clicked to close the dialog
     *
     * @param emitter the emitter
     * @param dialog the dialog
     * @param which the button
     */
    private static void onNegativeClicked(ObservableEmitter emitter, DialogInterface dialog, int which) {
        emitter.onNext(Boolean.FALSE);
        emitter.onComplete();
    }

    /**
     * Called when dismissed
     *
     * @param emitter the emitter
     * @param dialog the dialog
     */
    private static void onDismissed(ObservableEmitter emitter, DialogInterface dialog) {
        // Dismissing without a button, for example by a back press, reports the same result as the
        // negative button.
        emitter.onNext(Boolean.FALSE);
        emitter.onComplete();
    }

    /**
     * Shows permission snackbar, falls back to the rationale dialog
     *
     * @param message    the message to show
     * @param fragment   the fragment
     * @param requestCode the request code
     */
    private void showPermissionSnackbar(String message, Fragment fragment, int requestCode) {
        // When the tagged sheet's slideIn() returns false, the rationale dialog is shown instead,
        // so the user still gets a prompt. The sheet's action retries the request through the
        // fragment.
        if (!TaggedBottomSheetRequestView
                .showWithTag(ViewUtils.findBottomAlertHolder(fragment.getView()), message, fragment.getActivity(), requestCode)
                .setActionListenerFluent(view -> onSnackbarRetry(fragment, requestCode, view))
                .slideIn()) {

            showRationaleDialog(message, fragment.getActivity(), requestCode);
        }
    }

    /**
     * Retry called
     *
     * @param fragment    the fragment
     * @param requestCode the request code
     * @param view        the view
     */
    private void onSnackbarRetry(Fragment fragment, int requestCode, View view) {
        requestFromFragment(fragment, requestCode);
    }

    /**
     * Request permission from fragment
     *
     * @param fragment    the fragment to use
     * @param requestCode the request code to use
     */
    private void requestFromFragment(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Request permission from the activity
     *
     * @param activity    the activity to use
     * @param requestCode the request code to use
     */
    private void requestFromSupportFragment(FragmentActivity activity, int requestCode) {
        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{permission},
                requestCode);
    }

    /**
     * Checks the first grant in the array after a request has finished
     *
     * @param grants the grants to check
     * @return true if the first one is granted
     */
    public boolean allGranted(int[] grants) {
        // An empty array yields false instead of an index error. Entries after the first are
        // ignored.
        return grants.length > 0
                && grants[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Open app settings
     *
     * @param activity    the activity requesting
     * @param requestCode the request code
     */
    @Deprecated
    public void openAppSettingsWithRequest(Activity activity, int requestCode) {
        openAppSettings(activity);
    }

    /**
     * Opens app settings, but does not require a request code
     *
     * @param activity the activity calling
     */
    public void openAppSettings(Activity activity) {
        // The rationale text comes from the application context, while the snackbar itself needs
        // the activity.
        String value = getRationaleText(Controller.getAppContext());
        showSettingsSnackbar(activity, value);
    }

    /**
     * Get the rationale text
     *
     * @param context context
     * @return the text to show
     */
    private String getRationaleText(Context context) {
        String text;
        // The read and write variants of a group share one text. Any permission not listed falls
        // back to the generic system text.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                text = context.getString(R.string.permissions_storage);
                break;
            case Manifest.permission.RECORD_AUDIO:
                text = context.getString(R.string.permissions_audio);
                break;
            case Manifest.permission.CAMERA:
                text = context.getString(R.string.permissions_camera);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                text = context.getString(R.string.permissions_location);
                break;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                text = context.getString(R.string.permissions_calendar);
                break;
            default:
                text = context.getString(R.string.permissions_system);
        }
        return text;
    }

    /**
     * Show the permissions Snackbar
     *
     * @param activity the activity
     * @param value    the value o settings
     */
    private void showSettingsSnackbar(final Activity activity, String value) {
        // activity should not be null
        if (activity == null) {
            // A null activity ends here silently, with no prompt and no error.
            return;
        }

        // Create snackbar, if null don't continue
        SnackbarBuilder snackbarBuilder = MessageFactory.createSnackbar(activity);
        // MessageFactory can return null, and then no snackbar is shown.
        if (snackbarBuilder == null) {
            return;
        }

        // The rationale text becomes a format argument of permissions_allow, e.g. the camera text
        // placed inside the allow message.
        String message = activity.getString(R.string.permissions_allow, value);
        snackbarBuilder.setActionResId(R.string.permissions_settings,
                view -> openAppDetailsSettings(activity, view))
                .setSnackText(message)
                .show();
    }

    /**
     * Open application settings
     *
     * @param activity the activity calling
     * @param view the view used to click
     */
    private static void openAppDetailsSettings(Activity activity, View view) {
        // The package: URI selects this app's own details page in system settings.
        final Intent settingsIntent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(settingsIntent, 168);
    }
}
