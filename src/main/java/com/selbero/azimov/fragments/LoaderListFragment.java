package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.model2.ThemeManager.ThemeDrawableBuilder;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * A base class for loading items filtered by themes with the empty view
 * setup for the state of having no data (When getting content from the
 * `AttendeeApi`
 *
 */
public abstract class LoaderListFragment extends CursorListFragment {

    // variables
    private String emptyTitle;
    private String emptySubtitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the bundle
        Bundle args = getArguments();
        // Missing arguments, or a bundle without these keys, fall back to the default empty
        // strings.
        if (args != null) {
            // read the strings
            emptyTitle = args.getString("empty_view_title", Strings.emptyViewNoResultsTitle());
            emptySubtitle = args.getString("empty_view_subtitle", Strings.getDefaultEmptySubtitle());
        } else {
            // fallback
            emptyTitle = Strings.emptyViewNoResultsTitle();
            emptySubtitle = Strings.getDefaultEmptySubtitle();
        }
    }

    /**
     * Gets called when the data changes
     */
    protected void onDataChanged() {
        restartLoader();
    }

    protected void restartLoader() {
        getLoaderManager()
                .restartLoader(getLoaderId(), null, this)
                .forceLoad();
    }

    /**
     * Returns the loader id (the class hash code)
     *
     * @return The loader id
     */
    private int getLoaderId() {
        // The id is the same for every instance of one subclass, and onCreateLoader only answers
        // this id.
        return this.getClass().hashCode();
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (i == getLoaderId()) {
            return createLoader();
        }

        // Any other id gets no loader.
        return null;
    }

    /**
     * Sets the state of the empty view when there is no data loaded
     *
     * @param isEmpty Boolean which indicates if the list is empty.
     */
    @Override
    protected void setEmptyState(boolean isEmpty) {
        // While the login empty view is shown, the base empty state call is skipped.
        if (!showEmptyViewIfNeeded()) {
            super.setEmptyState(isEmpty);
        }
    }

    /**
     * Override {@link CursorListFragment#setListShown(boolean)} to look
     * for situations where the list should not be shown and shows the
     * empty view when this occurs. You cannot override the call state
     * of the list loading with this method
     *
     * @param shown The list shown state
     */
    @Override
    public void setListShown(boolean shown) {
        // While the login empty view is shown, the base call is skipped, so callers cannot reveal
        // the list until the user is logged in or forced login is off.
        if (!showEmptyViewIfNeeded()) {
            super.setListShown(shown);
        }
    }

    /**
     * Shows the empty view for logged out pages
     */
    private boolean showEmptyViewIfNeeded() {
        // Applies only when logged out and the arguments force a login. Returns true only when
        // both views exist and the switch was made; otherwise callers carry on normally.
        if (!AttendeeApi.getInstance().isLoggedIn() && isForceLogin()) {
            EmptyView emptyView = getEmptyView();
            View listView = getListView();
            if (emptyView != null && listView != null) {
                // hide list
                listView.setVisibility(View.GONE);

                // show empty view in its login state
                emptyView.setState(2);
                emptyView.setVisibility(View.VISIBLE);
                return true;
            }
        }

        return false;
    }

    /**
     * Set up the empty view
     */
    @Override
    protected void setupEmptyView(View view) {
        super.setupEmptyView(view);

        EmptyView emptyView = getEmptyView();
        // The login empty view is configured only on forced login pages; otherwise the base setup
        // stands.
        if (emptyView != null) {
            // only when a login is forced
            if (isForceLogin()) {
                // empty view
                EmptyView.Builder.forView(emptyView)
                        .setTitle(getEmptyTitleText())
                        .setSubtitle(getEmptySubtitleText())
                        .setIcon(getEmptyViewIcon())
                        .setLoginRequest(getActivity(), getLoginButtonText(), createLoginCallback())
                        .build();
            }
        }
    }

    /**
     * Creates the loader which queries the data of the subclass
     *
     * @return The query result {@link SqlCursorLoader}
     */
    protected abstract SqlCursorLoader createLoader();

    /**
     * Sets up the empty view with localised data
     *
     * @return The global empty title string
     */
    @Override
    public String getEmptyTitle() {
        return emptyTitle;
    }

    /**
     * Sets up the empty view with localised data
     *
     * @return The global empty subtitle string
     */
    @Override
    public String getEmptySubtitle() {
        return emptySubtitle;
    }

    /**
     * Fetches the empty icon drawable and displays it on <b>all</b> empty
     * view icons
     *
     * @return The empty icon drawable
     */
    @Override
    public Drawable getEmptyIcon() {
        return ThemeDrawableBuilder
                .of(getAppContext())
                .withResId(R.drawable.btn_favorite_0)
                .build();
    }

    /**
     * Whether the arguments request a forced login
     *
     * @return The force login boolean is active
     */
    public boolean isForceLogin() {
        Bundle args = getArguments();
        // No arguments, or no "force_login" key, means false.
        return args != null && args.getBoolean("force_login");
    }

    /**
     * Gets the empty view title to show
     *
     * @return The empty view title to show
     */
    public String getEmptyTitleText() {
        return Strings.loginInfoInstructions();
    }

    /**
     * Gets the empty view subtitle to show
     *
     * @return The empty view subtitle to show
     */
    public String getEmptySubtitleText() {
        return Strings.loginSubtitleInfoInstructions();
    }

    /**
     * Gets the empty view icon to show
     *
     * @return The empty view icon to show
     */
    public Drawable getEmptyViewIcon() {
        // Defaults to getEmptyIcon, so a subclass icon also appears in the login empty view.
        return getEmptyIcon();
    }

    /**
     * Gets the login button text to show
     *
     * @return The login button text to show
     */
    public String getLoginButtonText() {
        return getString(R.string.login);
    }

    /**
     * Creates the login callback for the empty view
     *
     * @return The constructed callback
     */
    public AttendeeApi.LoginResultListener createLoginCallback() {
        return new AttendeeApi.LoginResultListener() {
            @Override
            public void onResult(boolean autoLogin) {
                // Each login result updates the views through AppUtil.runOnMainThread.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a successful login the list is shown and the query rerun for the
                        // logged in user.
                        setListShown(true);
                        restartLoader();
                    }
                });
            }

            @Override
            public void onCancelled() {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Because setListShown is overridden, a user still logged out gets the
                        // login empty view again.
                        setListShown(false);
                    }
                });
            }

            @Override
            public void onError() {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setListShown(false);
                    }
                });
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        // Login state may change while paused, so it is checked again on resume.
        Logger.register(this);
        // check
        showEmptyViewIfNeeded();
    }

    @Override
    public void onPause() {
        Logger.unregister(this);
        super.onPause();
    }

    /**
     * Override this to do extra loader work
     */
    protected void onPrepareLoader() {
        // does nothing
    }
}
