package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;

/**
 * Base for a message list. Subclasses supply the adapter, the post call, the reload and the
 * empty-input error. This class wires up the input field, a list that stays at the bottom, and the
 * loader callbacks.
 */
public abstract class BaseMessageFragment extends CheckableListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private EditText messageInput;
    private Button sendButton;

    private RowAdapter adapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // create the list adapter
        adapter = createAdapter();

        // setup the send button
        setupSendButton();

        // get the list view
        ListView lv = getListView();

        // set the adapter
        lv.setAdapter(adapter);

        // scroll to bottom on new data
        lv.setStackFromBottom(true);

        // start at bottom
        lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // listen for data set changes
        lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // select the last item
                getListView().setSelection(getListView().getAdapter().getCount() - 1);
            }
        });

        // keep the soft keyboard hidden
        Dialog fragDialog = AppUtil.getFragmentDialog(this);
        Window window;
        // A fragment shown in a dialog has its own window, so that one is used; otherwise the
        // window from getActivity() is used.
        if (fragDialog != null) {
            window = fragDialog.getWindow();
        } else {
            window = getActivity().getWindow();
        }
        // Either window may be null, so the keyboard mode is set only when one exists.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // start loading the data
        restartLoader();

        // load data
        reloadData();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find input controls
        messageInput = (EditText) view.findViewById(R.id.edit_text_message);
        // These must be found before setupSendButton runs, because it dereferences sendButton and
        // the click handler reads messageInput.
        sendButton = (Button) view.findViewById(R.id.btn_send);

    }

    /**
     * Setup the send button
     */
    protected void setupSendButton() {

        // verify
        if(getView() == null) {
            // When getView() is null the button gets no click listener, so nothing can be sent.
            return;
        }

        sendButton.setOnClickListener(this::onSendClicked);
    }

    /**
     * Text is trimmed first, so whitespace-only input counts as empty and shows the subclass
     * error. The field is cleared before sendMessage, so it stays empty even if posting fails.
     */
    @SuppressWarnings("unused")
    private void onSendClicked(View v) {
        // get and trim text
        String text = messageInput.getText().toString().trim();

        // validate
        if(TextUtils.isEmpty(text)) {
            messageInput.setError(getString(getEmptyErrorRes()));
        } else {
            // hide keyboard
            AppUtil.hideKeyboardFromWindow(getActivity(), v.getWindowToken());

            // clear the edit input
            messageInput.setText("");

            // send the message
            sendMessage(text);
        }
    }

    /**
     * Perform actual post of the message
     * @param message The message to send
     */
    protected void sendMessage(String message) {

        // send
        postMessage(message);

        // restart loader
        restartLoader();

        // load data
        reloadData();

    }

    /**
     * Force the loader to restart
     */
    protected void restartLoader() {
        // This runs after each send as well as at setup, so the list queries again after a message
        // is posted.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // swap the cursor
        adapter.swapCursor(data);

        // show the content
        setContentShown(true);
    }

    /**
     * The adapter can still be null if a reset arrives before initViews has created it.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        // clear the adapter cursor if not null
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    /**
     * In setShowAsAction, 2 is SHOW_AS_ACTION_ALWAYS, so refresh stays on the action bar instead
     * of the overflow menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // get the refresh drawable
        Drawable refreshDrawable = ContextCompat.getDrawable(Controller.getContext(), R.drawable.ic_action_refresh);

        // tint
        ThemeManager.tintDrawable(getAppContext(), refreshDrawable, R.color.actionbar_icon);

        // add the refresh button
        MenuItemCompat.setShowAsAction(menu.add(R.string.refresh)
                .setIcon(refreshDrawable)
                .setOnMenuItemClickListener(this::onRefreshClicked), MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @SuppressWarnings("unused")
    private boolean onRefreshClicked(MenuItem menuItem) {
        reloadData();
        // Returning true marks the click as handled. Refresh only reloads the data; it does not
        // restart the loader.
        return true;
    }

    /**
     * Pass the message to post
     * @param message The message passed down from the user
     */
    protected abstract void postMessage(String message);

    /**
     * Create the adapter
     * @return The adapter to manage the list of results
     */
    protected abstract RowAdapter createAdapter();

    /**
     * Reload the data
     */
    protected abstract void reloadData();

    /**
     * Return the error message resource
     * @return Res, empty error
     */
    @StringRes
    protected abstract int getEmptyErrorRes();
}
