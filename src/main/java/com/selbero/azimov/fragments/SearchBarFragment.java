package com.selbero.azimov.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;

/**
 * Search box that waits for typing to pause and then posts the text as a QueryEvent through
 * Logger.
 */
public class SearchBarFragment extends Fragment {

    public static String EXTRA_SEARCH_HINT = "com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_HINT";

    public static SearchBarFragment newInstance(String hintText) {
        SearchBarFragment s = new SearchBarFragment();
        Bundle b = new Bundle();
        b.putString(EXTRA_SEARCH_HINT, hintText);
        s.setArguments(b);
        return s;
    }

    /**
     * Reference to search box
     */
    public EditText searchEdit;

    /**
     * Hint text
     */
    private String hint = "";

    private boolean focusRequested;

    /**
     * Search on text change
     */
    private boolean searchOnTextChange = true;

    private Nav navigation;

    private final long debounceMillis;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // only act if this fragment is attached to an activity and
            // that activity is not finishing
            FragmentActivity activity = getActivity();
            // A message that arrives while detached or finishing is dropped, so its query is never
            // posted.
            if (activity != null && !activity.isFinishing()) {
                // 0=search query
                if (msg.what == 0) {
                    String toSearch = (String) msg.obj;
                    // post the query so that subscribers can run the search
                    Logger.post(new SearchFragment2.QueryEvent(toSearch));
                }
            }
        }
    };

    /**
     * Save the query so we can restore it if needed
     */
    private String lastQuery = "";

    public SearchBarFragment() {
        // the delay in processing the search change from user. This delay
        // provides a way for user to continue type without letter-by-letter
        // search being fired all the time. Once the delay expires, the
        // text is fired to all listeners
        this.debounceMillis = (long) (AppSettings.getSearchDelaySeconds() * 1000f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle intentExtras = getArguments();
        // Both extras are optional. Without them, searchOnTextChange stays true and the hint stays
        // empty.
        if (intentExtras != null && intentExtras
                .containsKey("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE")) {
            searchOnTextChange = intentExtras
                    .getBoolean("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE");
        }
        if (intentExtras != null && intentExtras.containsKey(EXTRA_SEARCH_HINT)) {
            hint = intentExtras.getString(EXTRA_SEARCH_HINT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searchbar, container,
                false);
    }

    private final int emptyTextSize = 15;
    private final int filledTextSize = 18;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // retrieve reference to Edit Text
        searchEdit = (EditText) this.getView().findViewById(
                R.id.search_edit);
        // Starts at the empty-text size. The watcher switches between 15 sp and 18 sp as text
        // appears and disappears.
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        searchEdit.setHint(hint);
        // request focus
        searchEdit.requestFocus();

        // add handler to this text box, whenever a letter is adding to the
        // text box, we want to re-run the query with a delay
        if (searchOnTextChange) {
            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    // lastQuery changes only for non-empty text, so clearing the box keeps the
                    // previous query. The empty text is still scheduled, so listeners receive "".
                    if (s.length() == 0) {
                        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    } else {
                        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        lastQuery = s.toString();
                    }
                    // Every edit cancels the pending message and restarts the delay.
                    scheduleSearch();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // add on press "enter"
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // check id
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                    // hide keyboard
                    AppUtil.hideKeyboard(getActivity(), getView());
                    // search
                    if (!searchOnTextChange) {
                        scheduleSearch();
                    }
                    // done
                    return true;
                }
                return false;
            }
        });

        // clear the text, or go back when it is already empty
        ImageButton clear = (ImageButton) this.getView().findViewById(
                R.id.search_clear);
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With search on text change, setText("") fires the watcher and schedules an empty
                // search.
                if (searchEdit != null
                        && searchEdit.getText().toString().equals("")) {
                    getFragmentManager().popBackStack();
                } else {
                    searchEdit.setText("");
                }
            }
        });

        // restore query
        this.restoreQuery();
    }

    /**
     * Restore the last query
     */
    private void restoreQuery() {
        // restore the last query in the search
        Nav nav = getNavigation();
        // The navigation's search term is used only when no query has been kept. The field
        // survives view recreation for as long as this instance lives.
        if (TextUtils.isEmpty(lastQuery) && nav != null) {
            lastQuery = nav.getSearchTerm();
        }
        // If the watcher is attached, setText also schedules a search. removeMessages in
        // scheduleSearch leaves only one pending message.
        searchEdit.setText(lastQuery);
        scheduleSearch();
    }

    protected Nav getNavigation() {
        // Parsed once and cached. If "navigation" is missing, this stays null and is tried again
        // on the next call.
        if (navigation == null) {
            Bundle extras = getArguments();
            if (extras != null) {
                Uri uri = extras.getParcelable("navigation");
                if (uri != null) {
                    navigation = new Nav(uri);
                }
            }

        }
        return navigation;
    }

    /**
     * Schedule the current search text to be sent to listeners
     */
    private void scheduleSearch() {
        // grab currently entered search query
        String toSearch = searchEdit.getText().toString();

        // debounce searching, i.e. wait until user stops typing and then search
        // after waiting for set amount of time
        handler.removeMessages(0);

        // send message to search after a delay
        Message m = Message.obtain(handler, 0, toSearch);
        // The text is captured now, not when the message fires. Only the latest scheduled text is
        // delivered.
        handler.sendMessageDelayed(m, debounceMillis);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are handled only on the first onResume() call for this instance.
        if (!focusRequested) {
            focusRequested = true;
            // request focus
            searchEdit.requestFocus();

            // and then show keyboard
            AppUtil.showKeyboard(getActivity(), searchEdit);
        }
    }

    @Override
    public void onPause() {
        // hide keyboard
        AppUtil.hideKeyboard(getActivity(), getView());

        // remove any scheduled searches
        handler.removeMessages(0);

        super.onPause();
    }

}
