/*
 * Lets the user write a message for a session's live stream and then post it or discard it.
 * onViewCreated wires the views together: a text watcher enables the post button only while the
 * editor holds text, and the anonymity box is hidden when settings force anonymity. Cancel asks
 * for confirmation if trimmed text remains. Post stores the trimmed message locally, asks the live
 * API to sync that session's stream messages and closes the host activity. The session id is read
 * lazily from navigation and cached, and onResume focuses the editor and shows the keyboard while
 * onPause hides it.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.events.live.CountsChangedEvent;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.data.favorites.LiveStreamMessages;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ActivityUtils;
import com.selbero.azimov.util.AppUtil;

/**
 * A fragment that allows user to type in a message before posting to the session's live stream
 *
 */
public class LiveStreamComposerFragment extends BaseFragment {

    /**
     * The post button
     */
    private TextView postButton;

    /**
     * The composer edit box
     */
    private EditText composerEdit;

    /**
     * The anonymous checkbox
     */
    private CheckBox anonymousCheckBox;

    /**
     * The session's identifier
     */
    private String sessionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.session_live_stream_composer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        composerEdit = (EditText) getView().findViewById(R.id.session_live_stream_composer_edit);

        // react to editable changes
        composerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character enables the button, including whitespace only; the post handler
                // trims again and shows an error instead, so typing "   " enables the button but
                // posting fails.
                postButton.setEnabled(s.length() > 0);
            }
        });

        // set anonymity checkbox
        anonymousCheckBox = (CheckBox) getView().findViewById(R.id.checkbox_anonymous);
        // INVISIBLE rather than GONE keeps the box's layout space; its checked state is still read
        // when posting.
        if (AppSettings.isAnonymousForced()) {
            anonymousCheckBox.setVisibility(View.INVISIBLE);
        }

        // button actions
        View button = view.findViewById(R.id.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty, so the composer closes without asking.
                if (TextUtils.isEmpty(composerEdit.getText().toString().trim())) {
                    closeComposer();
                    return;
                }

                // confirm cancel intent if the user did write something
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The "no" button has a null listener, so it only dismisses the dialog and keeps
                // the typed text.
                builder.setTitle(R.string.cancel)
                        .setMessage(R.string.session_live_stream_composer_cancel_confirm)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeComposer();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .create()
                        .show();
            }
        });

        postButton = (TextView) view.findViewById(R.id.btn_post);
        postButton.setText(Strings.sessionLiveStreamComposerPost());
        // Starts disabled because the editor begins empty; from here on the text watcher toggles
        // it on each edit.
        postButton.setEnabled(false);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(composerEdit.getText().toString().trim())) {
                    composerEdit.setError(getString(R.string.error_empty_message));
                } else {
                    // The counts-changed event is posted before the message is stored; the trimmed
                    // text is saved as a MESSAGE with a null extra argument and the anonymity
                    // flag.
                    Logger.post(new CountsChangedEvent());
                    LiveStreamMessages.addLocalMessage(
                            getAppContext(),
                            getSessionIdentifier(),
                            composerEdit.getText().toString().trim(),
                            LiveStreamMessages.MessageType.MESSAGE,
                            null,
                            anonymousCheckBox.isChecked()
                    );
                    // Syncing right after the local insert pushes the new message for the same
                    // session id used to store it.
                    SessionLiveApi.getInstance().syncStreamMessages(
                            getActivity(), getSessionIdentifier()
                    );
                    closeComposer();
                }

            }
        });
    }

    /**
     * Closing dismisses the whole host activity through ActivityUtils, not only this fragment.
     */
    private void closeComposer() {
        ActivityUtils.dismissActivity(getActivity());
    }

    private String getSessionIdentifier() {
        // The id is fetched from navigation on first use and cached; a null result is fetched
        // again on the next call.
        if (sessionId == null) {
            sessionId = getNavigation().getSessionId();
        }

        return sessionId;
    }

    @Override
    public void onResume() {
        AppUtil.isSlavePaneShown(getActivity());

        // Focus is taken before the keyboard is shown so the keyboard attaches to the editor.
        composerEdit.requestFocus();
        // ADJUST_PAN pans the window to keep the focused editor visible above the keyboard instead
        // of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AppUtil.showKeyboard(getActivity(), composerEdit);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard opened in onResume so it does not stay up once the composer leaves
        // the screen.
        AppUtil.hideKeyboardForFragment(this);
        AppUtil.isDualPaneActive(getActivity());
    }

    @Override
    public LayoutMode getPanelMode() {
        return LayoutMode.SLAVE;
    }
}
