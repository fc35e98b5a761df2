/*
 * Shows the details of one event passed in the arguments and lets the user launch it. onCreate
 * reads the serialized event, prepares the title and registers for a local login broadcast;
 * onRestoreArgs then builds the page in order: header, launch button, registration, about, website
 * and description. Launching goes either straight through launchEvent, which stores the pid and
 * original id, marks the event accessed and hands it to the selection handler, or first through a
 * login or passcode step. Whether the user is registered for an event is read from a cached
 * preference string of event codes.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.core.product.DebugSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.multievent.EventSelectionHandler;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.FontManager;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovTextView;

public class MultiEventDetailFragment extends NavigationFragment {

    /**
     * Set in onCreate only when the event argument is present; addLaunchButton inflates the button
     * layout with it.
     */
    private LayoutInflater inflater;

    /**
     * On a login broadcast the event is launched directly through eventSelector, without the
     * StorageUtils and PID table steps of launchEvent.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            eventSelector.launch(pidDetails);
        }
    };

    private EventSelectionHandler eventSelector;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created in onAttach, before onCreate registers the receiver that uses it.
        this.eventSelector = new EventSelectionHandler(getActivity());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();

        // Without the event argument nothing is prepared, no inflater is set and no receiver is
        // registered; onRestoreArgs then returns early because pidDetails stays null.
        if (args != null && args.containsKey("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ")) {
            pidDetails = (Event) args.getSerializable("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ");
            // onPrepare reads pidDetails.getTitle(), so it must come after pidDetails is assigned.
            onPrepare();
            inflater = LayoutInflater.from(getActivity());
            LocalBroadcastManager.getInstance(getAppContext())
                    .registerReceiver(loginReceiver, new IntentFilter("com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN"));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // An IllegalArgumentException from unregistering is logged so super.onDestroy still
            // runs.
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(loginReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error("com.selbero.azimov.fragments.PidDetails_F", "onDestroy", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreArgs(Bundle state) {

        // get our root view
        final View rootView = getView();

        // bomb out if we are detached
        if (getActivity() == null ||
                rootView == null ||
                pidDetails == null) {
            // Nothing is built when detached, when the view is gone, or when no event was passed.
            return;
        }

        // the base layout to which we will add content views
        final LinearLayout baseLayout = rootView.findViewById(R.id.base_layout);

        // add the header (name + logo block)
        addHeader(baseLayout);

        // add the launch button
        addLaunchButton(baseLayout);

        // add the registration row
        addRegistrationRow(baseLayout);

        // add the about row
        addAboutRow(baseLayout);

        // add the website row
        addWebsiteRow(baseLayout);

        // After the header, each row method adds nothing when its condition fails, so empty
        // sections leave no heading behind.
        addDescriptionRow(baseLayout);

    }

    protected void addHeader(LinearLayout baseLayout) {

        // A resource flag chooses between a thumbnail header from ViewUtils with the title inside
        // it, and a background image followed by a separate title view.
        if (getResources().getBoolean(R.bool.CONFIG_multievent_detail_header_use_thumb)) {

            // create a new layout
            final View headerLayout = ViewUtils.createDetailsHeader(getActivity());

            // load the image that we have
            ImageUtils.ImageLoader.load((ImageView) headerLayout.findViewById(R.id.thumb),
                    pidDetails.getPictureThumb())
                    .placeholder(ViewUtils.getPlaceholderDrawable(getAppContext(), ViewUtils.PlaceholderType.GENERIC))
                    .fadeIn(true)
                    .start();

            // get the title view
            final TextView headerName = (TextView) headerLayout.findViewById(R.id.header_name);

            // set its text
            headerName.setText(pidDetails.getTitle());

            // add to the base layout
            baseLayout.addView(headerLayout);

        } else {

            // create the image view
            final ImageView imageView = new ImageView(getActivity(), null);
            // The image view's bounds follow the image's aspect ratio rather than leaving empty
            // space around it.
            imageView.setAdjustViewBounds(true);

            // fetch the header placeholder
            final Drawable placeHolderDrawable =
                    ThemeManager.ThemeDrawableBuilder.of(getAppContext())
                            .withResId(R.drawable.multievent_header)
                            .build();

            // use the placeholder (if we have one)
            ImageUtils.ImageLoader.load(imageView, pidDetails.getBackgroundImageUrl())
                    .placeholder(placeHolderDrawable)
                    .fadeIn(true)
                    .start();

            baseLayout.addView(imageView);

            // The title view is added only when the title is non-null, as bold 18sp text with 10
            // padding on each side, converted to pixels.
            if (pidDetails.getTitle() != null) {
                final TextView tv = new AzimovTextView(getActivity());
                final AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(params);
                tv.setText(pidDetails.getTitle());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                int paddingInPx = AppUtil.dimensToPx(10);
                tv.setPadding(paddingInPx, 0, paddingInPx, 0);
                FontManager.getInstance(getActivity()).applyFontStyle(tv, Typeface.BOLD);

                baseLayout.addView(tv);
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pid_details, container, false);
    }

    protected void addLaunchButton(LinearLayout baseLayout) {

        // only a status of 0 or 1 gets a launch button
        if (pidDetails.getActive() > 1 || pidDetails.getActive() < 0) {
            // e.g. a status of 2 or -1 adds no button at all.
            return;
        }

        // create the button layout
        final View buttonView = inflater.inflate(R.layout.multievent_detail_launch_btn_wrapper, baseLayout, false);

        // set the text on the final button
        final Button button = (Button) buttonView.findViewById(R.id.multievent_detail_launch_btn);

        // has the event not yet started and we're not in debug mode
        if (pidDetails.getActive() == 0 && !DebugSettings.getInstance().isShowComingSoonPids()) {

            // Status 0 gives a disabled coming-soon button unless the debug setting shows
            // coming-soon events, in which case the login and passcode checks below apply as for
            // status 1.
            button.setText(R.string.multievent_coming_soon);
            button.setEnabled(false);

        } else if (requiresLogin()) {

            // Login is checked before the passcode; the runnable passed to login calls
            // launchEvent.
            button.setText(R.string.pid_selector_custom_login_button);
            button.setAllCaps(true);
            button.setEnabled(true);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pidDetails.login(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            launchEvent();
                        }
                    });
                }
            });

        } else {

            // A passcode stored under PASSCODE_ plus the pid must be entered once; the preference
            // auth plus the pid records a correct entry so later launches skip the dialog.
            button.setEnabled(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // check for a passcode
                    final String passcode =
                            Settings.getString("PASSCODE_" + pidDetails.getPid());

                    // do we have passcode we haven't yet needed to authenticate with?
                    if (!TextUtils.isEmpty(passcode) &&
                            !GlobalPreferences.getInstance().getBooleanValue("auth" + pidDetails.getPid(), false)) {

                        // present the passcode dialog
                        createPasscodeDialog(passcode).show();

                    } else {

                        // launch the event
                        launchEvent();

                    }
                }
            });
        }

        // add to the layout
        baseLayout.addView(buttonView);

    }

    /**
     * The event being shown; null when the argument was missing, which makes onRestoreArgs return
     * early.
     */
    protected Event pidDetails;

    /**
     * The current pid and original id are stored and the access is recorded before the handler
     * launches the event.
     */
    protected void launchEvent() {

        // set the pid & original id in the storage utils
        StorageUtils.setCurrentPid(pidDetails.getPid());
        StorageUtils.setOriginalId(pidDetails.getOriginalId());

        // mark the event as accessed in the PID table
        PidTable.getInstance(Controller.getContext()).markAccessed(pidDetails.getPid());

        // launch...
        eventSelector.launch(pidDetails);

    }

    /**
     * @return true if the user needs to login first
     */
    protected boolean requiresLogin() {


        // we are in offline mode
        if (Product.getInstance().isOfflineMode()) {
            // Offline mode always requires login, whatever the event's own setting; this also
            // hides the registration row.
            return true;
        }

        // force logins for secure PIDs
        return pidDetails.isLoginRequired() && !AttendeeApi.getInstance().isLoggedIn();

    }

    /**
     * Creates an alert dialog with the passcode input
     */
    public Dialog createPasscodeDialog(final String passcode) {

        // create the builder
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // inflate our dialog
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_signin, null);

        // get our ID field
        final TextView passcodeField = (TextView) dialogView.findViewById(R.id.txt_passcode);

        // set the view / buttons / title
        dialogBuilder.setView(dialogView)
                .setTitle(R.string.dialog_passcoce_required)
                .setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
                    // An empty listener is passed so the positive button exists; the real handler
                    // is set in onShow, because a builder listener would dismiss the dialog on
                    // every click, even after a wrong passcode.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing - set and handled by button
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create us...
        final AlertDialog dialog = dialogBuilder.create();
        // The dialog's buttons can be looked up once it is shown, so the positive button's
        // listener is replaced here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {

                // listen out for clicks on the "OK" button
                dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Case is ignored, so "ABC" matches a stored "abc"; a wrong entry keeps
                        // the dialog open and shows an error on the field.
                        if (passcodeField.getText().toString().equalsIgnoreCase(passcode)) {

                            // set the auth flag
                            GlobalPreferences.getInstance().putBooleanValue("auth" + pidDetails.getPid(), true);

                            // launch the event
                            launchEvent();

                            // dismiss the dialog
                            dialogInterface.dismiss();

                        } else {

                            // show the error
                            passcodeField.setError(getString(R.string.error_passcode));
                        }
                    }
                });
            }
        });

        return dialog;

    }

    protected void addRegistrationRow(LinearLayout baseLayout) {

        final String code = pidDetails.getOriginalId();

        // Shown only when no login is needed and both the original id and the registration link
        // are non-empty.
        if (!requiresLogin() && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pidDetails.getRegistrationLink())) {

            baseLayout.addView(ViewUtils.HeaderBuilder.of(getActivity(), R.string.multievent_detail_heading_registration)
                    .setColorKeyPrefix("multievent_")
                    .build());


            // create the row
            View row;

            // Events not in the cached list get a row that opens the registration link; events
            // already listed get a plain registered row.
            if (!isInMyEvents(code)) {

                // create the row
                row = ViewUtils.RowBuilder.of(getAppContext(), getString(R.string.multievent_detail_register_to_attend)).build();

                // attach onclick listener
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String url = pidDetails.getRegistrationLink();

                        // The link is read again at click time and skipped if it has become empty.
                        if (!TextUtils.isEmpty(url)) {
                            AppUtil.openUrlAddingScheme(getActivity(), url, false);
                        }

                    }
                });

            } else {
                row = ViewUtils.RowBuilder.of(getAppContext(), getString(R.string.multievent_detail_registered_to_attend)).build();
            }

            baseLayout.addView(row);

        }
    }

    public static boolean isRegisteredFor(Context c) {

        // get the pid & lookup the original id
        final String pid = StorageUtils.getPid();
        // The original id for the current pid comes from the PID table; when none is found a fixed
        // default code is checked instead.
        String originalPid = PidTable.getInstance(c).getOriginalId(pid);

        // use a default PID
        if (originalPid == null) {
            originalPid = "test";
        }

        return isInMyEvents(originalPid);

    }

    public static boolean isInMyEvents(String eventCode) {
        boolean result = false;
        if (GlobalPreferences.getInstance().containsKey("PREF_CACHE_MY_EVENTS")) {
            String pids = GlobalPreferences.getInstance().getStringValue("PREF_CACHE_MY_EVENTS", "()");
            // The cached value is a parenthesised comma-separated list, and all parentheses are
            // stripped before splitting; e.g. "(A1,B2)" becomes "A1,B2" and splits into A1 and B2.
            pids = pids.replace("(", "");
            pids = pids.replace(")", "");
            String[] codes = pids.split(",");

            // Codes must match exactly, so "(A1, B2)" yields " B2", which does not match "B2"; a
            // missing preference key gives false.
            for (final String code : codes) {
                if (eventCode.equals(code)) {
                    result = true;
                }
            }
        }
        return result;
    }

    protected void addAboutRow(LinearLayout baseLayout) {

        // create the about text
        String aboutText = "";

        if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_dates)) {

            // start date
            if (!TextUtils.isEmpty(pidDetails.getTimeStart())) {
                // A newline is added only when text already exists, so e.g. a start date and a
                // venue give two lines with no leading newline.
                aboutText += TextUtils.isEmpty(aboutText) ? "" : "\n";
                final String startDate = DateUtil.convertUTCDateAndTime(pidDetails.getTimeStart());
                aboutText += getString(R.string.multievent_detail_start_date_x, startDate);
            }

            // end date
            if (!TextUtils.isEmpty(pidDetails.getTimeStop())) {
                aboutText += TextUtils.isEmpty(aboutText) ? "" : "\n";
                final String endDate = DateUtil.convertUTCDateAndTime(pidDetails.getTimeStop());
                aboutText += getString(R.string.multievent_detail_end_date_x, endDate);
            }

        }

        // venue
        if (!TextUtils.isEmpty(pidDetails.getVenue())) {
            aboutText += TextUtils.isEmpty(aboutText) ? "" : "\n";
            aboutText += getString(R.string.venue) +
                    ": " + pidDetails.getVenue();
        }

        // city
        if (getResources().getBoolean(R.bool.CONFIG_multievent_main_show_city) && !TextUtils.isEmpty(pidDetails.getCity())) {
            aboutText += TextUtils.isEmpty(aboutText) ? "" : "\n";
            aboutText += getString(R.string.multievent_detail_location_x,
                    pidDetails.getCity());

        }

        // only add that row if we have some  content
        if (!TextUtils.isEmpty(aboutText)) {

            // add the row title
            baseLayout.addView(ViewUtils.HeaderBuilder.of(getAppContext(), R.string.multievent_detail_heading_about)
                    .setColorKeyPrefix("multievent_")
                    .build());

            final View showMoreView =
                    ViewUtils.createShowMoreView(getActivity(),
                            aboutText,
                            10);

            // The show-more view's text is recoloured with the row title colour after it is
            // created.
            TextView tv = (TextView) showMoreView.findViewById(R.id.descriptionText);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.multievent_details_row_title_textColor));
            baseLayout.addView(showMoreView);
        }
    }

    protected void addWebsiteRow(LinearLayout baseLayout) {

        final String website = pidDetails.getWebsite();
        // Neither heading nor row is added when the website is empty; the click opens the value
        // captured here.
        if (!TextUtils.isEmpty(website)) {
            baseLayout.addView(ViewUtils.HeaderBuilder.of(getAppContext(), R.string.multievent_detail_heading_website)
                    .setColorKeyPrefix("multievent_")
                    .build());
            baseLayout.addView(ViewUtils.RowBuilder.of(getAppContext(), R.string.multievent_detail_heading_visitwebsite)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtil.openUrl(getActivity(), website);
                        }
                    })
                    .build());
        }
    }

    protected void addDescriptionRow(LinearLayout baseLayout) {


        final String description = pidDetails.getDescription();

        // The description gets its own heading and a show-more view, and is skipped when empty.
        if (!TextUtils.isEmpty(description)) {

            baseLayout.addView(ViewUtils.HeaderBuilder.of(getAppContext(), R.string.multievent_detail_heading_description)
                    .setColorKeyPrefix("multievent_")
                    .build());

            baseLayout.addView(ViewUtils.createShowMoreView(getActivity(),
                    description,
                    300));

        }
    }

    @Override
    protected void onPrepare() {
        // The title is a fixed prefix followed directly by the event title, and loaded is set once
        // it is ready.
        title = "Multi-Event Picker" + pidDetails.getTitle();
        loaded = true;
    }

}
