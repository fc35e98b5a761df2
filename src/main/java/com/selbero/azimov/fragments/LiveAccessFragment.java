/*
 * A placeholder screen that explains why live content can't be shown and picks the message from
 * the login and permission checks. A user who isn't logged in gets a login request, with icon and
 * title that can be overridden by fragment arguments. A guest gets an opt-in button. Someone who
 * can't sync, or lacks the attendee stream restriction type, gets a no-permission message, and
 * anyone else gets an unknown-error title.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Placeholder fragment asking the user to log in or to opt in
 */
public class LiveAccessFragment extends NavigationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        return inflater.inflate(R.layout.login_placeholder, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EmptyView emptyView = (EmptyView) view.findViewById(R.id.ev_empty);

        EmptyView.Builder builder = EmptyView.Builder.forView(emptyView);

        // State 0 unless login is needed (2); the opt-in button later switches to 1.
        int state = 0;

        if (!AttendeeApi.getInstance().isLoggedIn()) {
            state = 2;

            int iconResId = R.drawable.attendee_list_login;
            String title = getString(R.string.attendee_list_please_login);

            final Bundle intentBundle = getArguments();

            if (intentBundle != null) {
                // Argument keys override the default icon and title only when present.
                iconResId = intentBundle.getInt("KEY_PICTURE_RES_ID", iconResId);
                title = intentBundle.getString("KEY_TITLE", title);
            }

            Drawable icon = getResources().getDrawable(iconResId, getAppContext().getTheme());

            builder.setLoginRequest(getActivity())
                    .setTitle(title)
                    .setIcon(icon);
        } else {
            // we know who we are but now we need to check if we are allowed
            // to see the attendee list
            if(AttendeeApi.getInstance().isGuest()) {
                int title = R.string.session_live_title_opt_in;
                int subtitle = R.string.session_live_subtitle_opt_in;

                builder.setButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The view switches to state 1 right away, without waiting for the
                        // visibility request to finish.
                        SyncUserPrefs.setAttendeeListOptOut(true);
                        AttendeeApi.getInstance().makeProfileVisible(new FinishListener() {
                            @Override
                            public void onFinish(Boolean success) {
                                AppUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        });
                        emptyView.setState(1);
                    }
                }, R.string.psn_button_opt_in);
                builder.setTitleRes(title)
                        .setSubtitleRes(subtitle);
            } else if(!AttendeeApi.getInstance().canSync()
                    || !RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.attendee_stream)) {
                int title = R.string.session_live_title_no_permission;
                int subtitle = R.string.session_live_subtitle_no_permission;
                builder.setTitleRes(title)
                        .setSubtitleRes(subtitle);
            } else {
                builder.setTitleRes(R.string.session_live_error_unknown);
            }
        }

        builder.build();
        // The state is set after build, so it overrides whatever the builder set.
        emptyView.setState(state);

        emptyView.setVisibility(View.VISIBLE);

    }
}
