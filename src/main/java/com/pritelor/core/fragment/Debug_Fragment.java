package com.pritelor.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selbero.azimov.util.Logger;
import com.pritelor.core.product.AppInfoProvider;
import com.pritelor.core.product.DebugSettings;
import com.pritelor.core.product.DeviceInfo;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.DefaultRoleStore;
import com.pritelor.core.sync.Role;
import com.pritelor.core.view.ButtonGroupLayout;
import com.pritelor.push.PushManager;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

@SuppressLint("SetTextI18n")
public class Debug_Fragment extends BaseFragment {

    /**
     * Request code used in the unlock dialog.
     */
    private static final int UNLOCK_REQUEST_CODE = 1;

    /**
     * Unlock result code when password is correct.
     */
    private static final int UNLOCK_RESULT_CODE = 21342;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UNLOCK_RESULT_CODE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableTracking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = getActivity();

        // The scroll view to host all of the controls in the debugger
        ScrollView scrollView = new ScrollView(context);
        int paddingAmount = AppUtil.dpToPx(8);
        scrollView.setPadding(paddingAmount, paddingAmount, paddingAmount, paddingAmount);

        // Make a linear layout to contain everything
        LinearLayout container_layout = new LinearLayout(context);
        container_layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container_layout);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Integer color = ThemeManager.ThemeIntBuilder.of(context).withResId(R.color.debug_text).getInt();

        addDebugModeSwitch(container_layout, context, color, nextParams);
        addShowComingSoonSwitch(container_layout, context, color, nextParams);
        addDisableSslSwitch(container_layout, context, color, nextParams);
        addHiddenFeedbackSwitch(container_layout, context, color, nextParams);
        addAnalyticsSyncSwitch(container_layout, context, color, nextParams);
        addNavButton(container_layout);
        addDateTimeControls(container_layout, context, color, nextParams);
        updateDateLabels();
        loadUserRoles();

        // Display convenient configuration information
        addConfigurationInfo(container_layout, context, color, nextParams);

        // Clear the DB version
        addClearDbButton(container_layout);

        // Crash button (kills the app)
        addCrashButton(container_layout);

        return scrollView;
    }

    /**
     * Add a debug mode switch to the container layout.
     *
     * @param linearlayout The linear layout viewgroup that contains the views to display
     * @param context      The context to use to construct views
     * @param textColor    The color to use for the text
     * @param nextParams   The parameters to use when adding views
     */
    private void addDebugModeSwitch(LinearLayout linearlayout, Context context, Integer textColor, LinearLayout.LayoutParams nextParams) {
        Switch debugModeSwitch = new Switch(context);
        debugModeSwitch.setText("Debug Mode");
        if (textColor != null) {
            debugModeSwitch.setTextColor(textColor);
        }
        DebugSettings settings = DebugSettings.getInstance();
        debugModeSwitch.setChecked(settings.isDebugMode());
        debugModeSwitch.setOnCheckedChangeListener(Debug_Fragment::setDebugMode);
        linearlayout.addView(debugModeSwitch, nextParams);
    }

    /**
     * Sets the debug mode.
     *
     * @param newValue The new debug mode value
     */
    private static void setDebugMode(CompoundButton compound, boolean newValue) {
        DebugSettings settings = DebugSettings.getInstance();
        settings.setDebugMode(newValue);
    }

    /**
     * Add a switch that toggles showing coming soon PIDs.
     *
     * @param linearlayout The linear layout viewgroup that contains the views to display
     * @param context      The context to use to construct views
     * @param textColor    The color to use for the text
     * @param nextParams   The parameters to use when adding views
     */
    private void addShowComingSoonSwitch(LinearLayout linearlayout, Context context, Integer textColor, LinearLayout.LayoutParams nextParams) {
        Switch showComingSoonSwitch = new Switch(context);
        showComingSoonSwitch.setText("Show Coming Soon PIDs");
        if (textColor != null) {
            showComingSoonSwitch.setTextColor(textColor);
        }
        DebugSettings settings = DebugSettings.getInstance();
        showComingSoonSwitch.setChecked(settings.isShowComingSoonPids());
        showComingSoonSwitch.setOnCheckedChangeListener(Debug_Fragment::setShowComingSoonPids);
        linearlayout.addView(showComingSoonSwitch, nextParams);
    }

    /**
     * Sets whether coming soon PIDs are shown.
     *
     * @param newValue The new value
     */
    private static void setShowComingSoonPids(CompoundButton compound, boolean newValue) {
        DebugSettings settings = DebugSettings.getInstance();
        settings.setShowComingSoonPids(newValue);
    }

    /**
     * Add a debugging switch that disables SSL pinning.
     *
     * @param linearlayout The linear layout viewgroup that contains the views to display
     * @param context      The context to use to construct views
     * @param textColor    The color to use for the text
     * @param nextParams   The parameters to use when adding views
     */
    private void addDisableSslSwitch(LinearLayout linearlayout, Context context, Integer textColor, LinearLayout.LayoutParams nextParams) {
        Switch disableNetworkSslSwitch = new Switch(context);
        disableNetworkSslSwitch.setText("Disable SSL Pinning");
        if (textColor != null) {
            disableNetworkSslSwitch.setTextColor(textColor);
        }
        DebugSettings settings = DebugSettings.getInstance();
        disableNetworkSslSwitch.setChecked(settings.isSslPinningDisabled());
        disableNetworkSslSwitch.setOnCheckedChangeListener(Debug_Fragment::setSslPinningDisabled);
        linearlayout.addView(disableNetworkSslSwitch, nextParams);
    }

    /**
     * Sets whether SSL pinning is disabled.
     *
     * @param newValue The new value
     */
    private static void setSslPinningDisabled(CompoundButton compound, boolean newValue) {
        DebugSettings.getInstance().setSslPinningDisabled(newValue);
    }

    /**
     * Add a debugging switch that shows "hidden" feedback.
     *
     * @param linearlayout The linear layout viewgroup that contains the views to display
     * @param context      The context to use to construct views
     * @param textColor    The color to use for the text
     * @param nextParams   The parameters to use when adding views
     */
    private void addHiddenFeedbackSwitch(LinearLayout linearlayout, Context context, Integer textColor, LinearLayout.LayoutParams nextParams) {
        Switch showHiddenFeedbackSwitch = new Switch(context);
        showHiddenFeedbackSwitch.setText("Show hidden feedback");
        if (textColor != null) {
            showHiddenFeedbackSwitch.setTextColor(textColor);
        }
        DebugSettings settings = DebugSettings.getInstance();
        showHiddenFeedbackSwitch.setChecked(settings.isShowHiddenFeedback());
        showHiddenFeedbackSwitch.setOnCheckedChangeListener(Debug_Fragment::setShowHiddenFeedback);
        linearlayout.addView(showHiddenFeedbackSwitch, nextParams);
    }

    /**
     * Sets whether hidden feedback is shown.
     *
     * @param newValue The new value
     */
    private static void setShowHiddenFeedback(CompoundButton compound, boolean newValue) {
        DebugSettings.getInstance().setShowHiddenFeedback(newValue);
    }

    private void addAnalyticsSyncSwitch(LinearLayout linearlayout, Context context, Integer textColor, LinearLayout.LayoutParams nextParams) {
        Switch instantSyncEnabledSwitch = new Switch(context);
        instantSyncEnabledSwitch.setText("Enable instant sync to Analytics");
        if (textColor != null) {
            instantSyncEnabledSwitch.setTextColor(textColor);
        }
        instantSyncEnabledSwitch.setChecked(DebugSettings.getInstance().isInstantSyncEnabled());
        instantSyncEnabledSwitch.setOnCheckedChangeListener(Debug_Fragment::setInstantSyncEnabled);
        linearlayout.addView(instantSyncEnabledSwitch, nextParams);
    }

    private static void setInstantSyncEnabled(CompoundButton compound, boolean newValue) {
        DebugSettings.getInstance().setInstantSyncEnabled(newValue);
    }

    /**
     * Add the date/time picker controls for debug dates.
     *
     * @param linearlayout The linear layout viewgroup that contains the views to display
     * @param context      The context to use to construct views
     * @param textColor    The color to use for the text
     * @param nextParams   The parameters to use when adding views
     */
    private void addDateTimeControls(LinearLayout linearlayout, Context context, Integer textColor, LinearLayout.LayoutParams nextParams) {

        // Add a title
        TextView dateTimeHeader = new TextView(context);
        dateTimeHeader.setText("Date and Time");
        if (textColor != null) {
            dateTimeHeader.setTextColor(textColor);
        }
        linearlayout.addView(dateTimeHeader, nextParams);

        // Add date/time controls
        ButtonGroupLayout linearLayout2 = new ButtonGroupLayout(context);
        linearlayout.addView(linearLayout2, nextParams);
        dateButton = new Button(context);
        dateButton.setOnClickListener(this::onPickDateClicked);
        linearLayout2.addView(dateButton);
        timeButton = new Button(context);
        timeButton.setOnClickListener(this::onPickTimeClicked);
        linearLayout2.addView(timeButton);
        Button clearDateButton = new Button(context);
        clearDateButton.setText("Clear");
        clearDateButton.setOnClickListener(this::onClearDateClicked);
        linearLayout2.addView(clearDateButton);
    }

    private Button timeButton;

    private Button dateButton;

    /**
     * When the pick date button is pressed.
     *
     * @param view the view
     */
    private void onPickDateClicked(View view) {
        showDatePicker();
    }

    /**
     * When the pick time button is pressed.
     *
     * @param view the view
     */
    private void onPickTimeClicked(View view) {
        showTimePicker();
    }


    /**
     * When the clear date/time button is clicked.
     *
     * @param view The view
     */
    private void onClearDateClicked(View view) {
        DebugSettings.getInstance().setDebugDateTime(null);
        updateDateLabels();
    }

    /**
     * Add the configuration information.
     *
     * @param linearlayout The linear layout viewgroup that contains the views to display
     * @param context      The context to use to construct views
     * @param textColor    The color to use for the text
     * @param nextParams   The parameters to use when adding views
     */
    private void addConfigurationInfo(LinearLayout linearlayout, Context context, Integer textColor, LinearLayout.LayoutParams nextParams) {

        // Display a title
        TextView title = new TextView(context);
        title.setText("Configuration");
        if (textColor != null) {
            title.setTextColor(textColor);
        }
        linearlayout.addView(title, nextParams);

        // Display configuration values
        TextView informationText = new TextView(context);
        DeviceInfo deviceInfo = Product.getInstance().getComponent(AppInfoProvider.class).getSnapshot();
        StringBuilder clusterText = new StringBuilder();
        clusterText.append("Device: ");
        clusterText.append(deviceInfo.getManufacturer());
        clusterText.append(" ");
        clusterText.append(deviceInfo.getModel());
        clusterText.append(" ");
        clusterText.append(deviceInfo.getDeviceId());
        clusterText.append("\n");

        clusterText.append("OS: ");
        clusterText.append(deviceInfo.getOsVersion());
        clusterText.append("\n");

        clusterText.append("Event Code: ");
        clusterText.append(deviceInfo.getEventCode());
        clusterText.append("\n");

        clusterText.append("App Code: ");
        clusterText.append(deviceInfo.getAppCode());
        clusterText.append("\n");

        clusterText.append("Cluster Group: ");
        clusterText.append(deviceInfo.getClusterGroup());
        clusterText.append("\n");

        clusterText.append("Northwind Product Version: ");
        clusterText.append(deviceInfo.getProductVersion());
        clusterText.append("\n");

        clusterText.append("App Version: ");
        clusterText.append(deviceInfo.getAppVersion());
        clusterText.append("\n");

        String attendeeDbVersion = Integer.toString(deviceInfo.getScheduleDbVersion());
        if (AppUtil.isNotEmpty(attendeeDbVersion)) {
            String prefix = Settings.isLiveApi() ? "S " : "L ";
            clusterText.append("Schedule DB Version: ").append(prefix).append(attendeeDbVersion).append("\n");
        }

        attendeeDbVersion = deviceInfo.getAttendeeDbVersion();
        if (AppUtil.isNotEmpty(attendeeDbVersion)) {
            String prefix = Settings.isLiveApi() ? "S " : "L ";
            clusterText.append("Attendee DB Version: ").append(prefix).append(attendeeDbVersion).append("\n");
        }

        PushManager pushManager = Product.getInstance().getComponent(PushManager.class);
        String pushToken = pushManager.getRegistration().getToken();
        if (pushToken != null && pushToken.length() > 0) {
            clusterText.append("Push Device Token: ");
            clusterText.append(pushToken);
            clusterText.append("\n");
        }

        // Also report out the cache folder
        String cacheFolder = StorageUtils.getCachePath(context);
        if (cacheFolder != null && cacheFolder.length() > 0) {
            clusterText.append("Cache folder: ");
            clusterText.append(cacheFolder);
            clusterText.append("\n");
        }

        clusterText.append("\n");
        clusterText.append("Modules:");
        clusterText.append("\n");
        for (Map.Entry<String, String> entry : Product.getInstance().getPluginNames().entrySet()) {
            clusterText.append("    ").append(entry.getKey()).append(" (")
                    .append(entry.getValue()).append(")").append("\n");
        }

        informationText.setText(clusterText.toString());
        if (textColor != null) {
            informationText.setTextColor(textColor);
        }

        // Add layout
        int padding = AppUtil.dpToPx(4);
        informationText.setPadding(padding, padding, padding, padding);
        linearlayout.addView(informationText, nextParams);
    }

    private void addNavButton(LinearLayout layout) {
        Button showNav = new Button(layout.getContext());
        showNav.setText(R.string.debug_open_nav);
        showNav.setOnClickListener(this::showServerUrlDialog);
        layout.addView(showNav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private String serverUrl = "";

    private void showServerUrlDialog(View view) {
        EditText serverUrlText = new EditText(getContext());
        serverUrlText.setTextColor(Color.BLACK);
        serverUrlText.setText(serverUrl);
        new AlertDialog.Builder(getActivity())
                .setView(serverUrlText)
                .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        serverUrl = String.valueOf(serverUrlText.getText());
                        try {
                            URI uri = URI.create(serverUrl);
                            Nav nav = new Nav(uri);
                            ReplaceInfoUtil.post(nav);
                        } catch (IllegalArgumentException e) {
                            Logger.error("Debug_Fragment", e.getMessage());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, Debug_Fragment::dismissDialog).create().show();
    }

    /**
     * Clear the DB version.
     *
     * @param view The view
     */
    private static void clearDbVersion(View view) {
        ContentValues packed = new ContentValues();
        packed.put("db_version", 1);
        DbHelper helper = Database.getOpenDatabase();
        if (helper != null) {
            SQLiteDatabase db = helper.getDatabase();
            if (db != null) {
                db.update("info", packed, null, null);
            }
        }
    }

    /**
     * Cause a crash.
     *
     * @param view The view
     */
    private static void crash(View view) {
        throw new IllegalStateException("Crashed!");
    }

    private void addClearDbButton(LinearLayout linearlayout) {
        // Add the clear DB button
        Button clearButton = new Button(linearlayout.getContext());
        clearButton.setOnClickListener(Debug_Fragment::clearDbVersion);
        clearButton.setText("Clear DB Version");
        linearlayout.addView(clearButton);
    }

    private void addCrashButton(LinearLayout linearlayout) {
        Button crashButton = new Button(linearlayout.getContext());
        crashButton.setOnClickListener(Debug_Fragment::crash);
        crashButton.setText("Crash!");
        linearlayout.addView(crashButton);
    }

    private View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        // Hide the content until the password is entered
        if (!DebugSettings.getInstance().isDebugEnabled()) {
            view.setVisibility(View.GONE);

            // Prompt them for a password first
            UnlockDialogFragment dialog = new UnlockDialogFragment();
            dialog.setTargetFragment(this, UNLOCK_REQUEST_CODE);
            dialog.show(getFragmentManager(), null);
        }
    }

    private void loadUserRoles() {
        UserDatabase database = UserDatabase.getInstance();
        DefaultRoleStore roleStore = new DefaultRoleStore(database.getWritableDatabase());
        roleStore.getRoles()
                .map(Debug_Fragment::formatRole)
                .toList()
                .map(Debug_Fragment::joinLines)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showUserRoles, Debug_Fragment::logLoadError);
    }

    private static String formatRole(Role role) throws Exception {
        return role.getName() + ": " + role.getId();
    }

    private static String joinLines(List<String> list) throws Exception {
        return TextUtils.join("\n", list);
    }

    private static void logLoadError(Throwable throwable) throws Exception {
        Logger.error("Debug_Fragment", throwable.getMessage());
    }

    private void showUserRoles(String roleData) {
        View view = getView();
        if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            LinearLayout layout = (LinearLayout) scrollView.getChildAt(0);

            // Defaults for text colors
            Integer color = ThemeManager.ThemeIntBuilder.of(getContext()).withResId(R.color.debug_text).getInt();

            // Params
            LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Title
            TextView userText = new TextView(getContext());
            userText.setText("User Roles");
            if (color != null) {
                userText.setTextColor(color);
            }
            layout.addView(userText, nextParams);

            // Role data
            TextView roleText = new TextView(getContext());
            roleText.setText(roleData);
            int padding = AppUtil.dpToPx(4);
            roleText.setPadding(padding, padding, padding, padding);
            if (color != null) {
                roleText.setTextColor(color);
            }
            layout.addView(roleText, nextParams);
        }
    }

    /**
     * Dismiss the dialog.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Refresh the date and time labels.
     */
    private void updateDateLabels() {
        // Set the texts
        Date currentDate = DebugSettings.getInstance().getDebugDateTime();
        dateButton.setText(currentDate == null ? "Not set" : SimpleDateFormat.getDateInstance().format(currentDate));
        timeButton.setText(currentDate == null ? "Not set" : SimpleDateFormat.getTimeInstance().format(currentDate));
    }

    /**
     * show the datepicker.
     */
    private void showDatePicker() {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.handler = new RefreshHandler(this);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Show the timepicker.
     */
    private void showTimePicker() {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.handler = new RefreshHandler(this);
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * Date picker presenter
     */
    public static class DatePickerFragment extends androidx.fragment.app.DialogFragment implements DatePickerDialog.OnDateSetListener {

        Handler handler;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Keep the time components but update the date components of the date
            Calendar c = Calendar.getInstance();
            Date currentValue = DebugSettings.getInstance().getDebugDateTime();
            if (currentValue != null) {
                c.setTime(currentValue);
            } else {
                // When no date/time has been set the time defaults to noon
                c.set(Calendar.HOUR_OF_DAY, 12);
                c.set(Calendar.MINUTE, 0);
            }
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            DebugSettings.getInstance().setDebugDateTime(c.getTime());
            if (handler != null) {
                handler.dispatchMessage(new Message());
            }
        }
    }

    /**
     * Time picker presenter.
     */
    public static class TimePickerFragment extends androidx.fragment.app.DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /**
         * The handler.
         */
        Handler handler;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Keep the date the same but update the time parts
            Calendar c = Calendar.getInstance();
            Date currentValue = DebugSettings.getInstance().getDebugDateTime();
            if (currentValue != null) {
                c.setTime(currentValue);
            }
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            DebugSettings.getInstance().setDebugDateTime(c.getTime());
            if (handler != null) {
                handler.dispatchMessage(new Message());
            }
        }
    }

    /**
     * Refresh the ui when messages are received.
     */
    private static class RefreshHandler extends Handler {

        /**
         * Owning debug fragment.
         */
        private final Debug_Fragment owner;

        /**
         * Make a new refresh handler.
         *
         * @param owner The owner debug fragment
         */
        RefreshHandler(Debug_Fragment owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            owner.updateDateLabels();
        }
    }

    public static final class UnlockDialogFragment extends androidx.fragment.app.DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            EditText passwordText = new EditText(getContext());
            passwordText.setTextColor(Color.BLACK);
            UnlockDialogFragment dialog = this;
            return new AlertDialog.Builder(getActivity())
                    .setView(passwordText)
                    .setPositiveButton(R.string.go, (d, w) -> dialog.checkPassword(passwordText, d, w))
                    .setNegativeButton(android.R.string.cancel, UnlockDialogFragment::dismissDialog).create();
        }

        /**
         * Check the given password, if the password matches the target fragment receives the unlock result.
         *
         * @param passwordText The password text view
         */
        private void checkPassword(EditText passwordText, DialogInterface dialog, int which) {

            if (passwordText.getText().toString().equals("st0rmcl0ud")) {

                // This is the password, let's see the debugger
                getTargetFragment().onActivityResult(0, UNLOCK_RESULT_CODE, null);
            }
        }


        /**
         * Dismiss the dialog.
         */
        private static void dismissDialog(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }
}
