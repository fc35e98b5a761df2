package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;

/**
 * A FrameLayout that holds one child per integer state in views. setState() shows the child for
 * that state and hides every other child. Slot 0 is the empty view and slot 1 is the progress
 * view; the login builder uses slot 2.
 */
public class EmptyView extends FrameLayout {

    private static final String TAG = com.selbero.azimov.view.emptyview.EmptyView.class.getCanonicalName();

    /**
     * Starts at 0. Children keep their own visibility until setState() is called for the first
     * time.
     */
    private int state;
    public SparseArray<View> views;

    public EmptyView(Context context) {
        super(context);
        this.views = new SparseArray<>();
        initProgressView();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.views = new SparseArray<>();
        initProgressView();
    }

    /**
     * Adds the progress / wait view to the list of available views for the container,
     * hidden until its state is selected
     */
    private void initProgressView() {
        // create and add the progress view
        View progressView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_empty_progress, this, false);
        // Hidden so it does not appear before state 1 is selected.
        progressView.setVisibility(GONE);

        // set the view for the progress state
        setView(1, progressView);
    }

    /**
     * Only this one-argument overload is redirected to slot 0. A null view is ignored with a
     * warning. Children added any other way are not in views, so updateVisibility() hides them.
     */
    @Override
    public void addView(View view) {

        if (view==null) {
            // delegate warning
            Logger.warn(TAG, "Ignoring empty view set");
        } else {
            // delegate the removal of the existing view, so we can add the new one
            View empty = views.get(0);
            if (empty!=null) {
                removeView(empty);
            }

            // set the view for the empty state
            setView(0, view);
        }
    }

    public View getView(int id) {
        return views.get(id);
    }


    /**
     * Replaces the view for this id, detaching any previous one. The new child keeps its current
     * visibility until the next setState().
     */
    public void setView (int id, View view) {

        // get existing view for id
        View existing = views.get(id);
        if (existing!=null) {
            // remove existing view
            removeView(existing);
        }

        // assign view to id
        views.put(id, view);

        // add the view
        super.addView(view);
    }

    /**
     * The state is stored immediately, but visibility is updated on the UI thread, so getState()
     * can report the new state before the views change.
     */
    public void setState(int newState) {
        this.state = newState;

        AppUtil.runOnMainThread(() -> updateVisibility());
    }

    private void updateVisibility() {
        // If no view is registered for the state, empty is null and every child is hidden.
        View empty = views.get(state);

        for (int i=0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.equals(empty)) {
                empty.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(GONE);
            }
        }
    }

    public int getState() {
        return state;
    }


    /**********************************************************************************************/

    public static class Builder {

        /** A CLASS INSTANCE, used for creating the view */
        private EmptyView emptyView;

        /** The layout resource id for the message view */
        private int layoutResId;

        /** The display state of the view */
        private int mode;

        /** Various strings */
        private String title, subtitle, buttonText;

        /** Boolean to indicate whether the button should show */
        private boolean showButton;

        /** The activity the login request starts from */
        private FragmentActivity loginActivity;
        private AttendeeApi.LoginResultListener loginCallback;

        /** The icon */
        private android.graphics.drawable.Drawable icon;

        /** The button listener */
        private OnClickListener buttonListener;

        public Builder() {
            // By default the built view goes into slot 0 with an empty title and subtitle.
            this.layoutResId = R.layout.empty_message;
            this.mode = 0;
            this.title = "";
            this.subtitle = "";
        }

        private Builder(EmptyView emptyView) {
            // This targets an existing EmptyView. The public constructor leaves emptyView null, so
            // build() creates one.
            this();
            this.emptyView = emptyView;
        }

        public static Builder forView(EmptyView emptyView) {
            return new Builder(emptyView);
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleRes(int resId) {
            // Non-positive ids leave the current title unchanged, and the same applies to the
            // subtitle and icon setters.
            if (resId>0) {
                this.title = Controller.getAppContext().getString(resId);
            }

            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setSubtitleRes(int resId) {
            if (resId>0) {
                this.subtitle = Controller.getAppContext().getString(resId);
            }
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIconRes(int resId) {
            if (resId>0) {
                this.icon = ThemeManager.ThemeDrawableBuilder
                        .of(Controller.getAppContext())
                        .withResId(resId)
                        .build();
            }
            return this;
        }

        /**
         * Sets the login request for the View
         * @param loginActivity - the activity the login request triggered when clicking the button starts from
         * @return a Builder instance
         */
        public Builder setLoginRequest(FragmentActivity loginActivity) {
            // Uses the login string as the button text, with no callback.
            return setLoginRequest(loginActivity, Controller.getAppContext().getString(R.string.login), null);
        }

        /**
         * Sets the login request for the View
         * @param loginActivity - the activity the login request starts from
         * @param callback - the callback which will be called after attempting login
         * @return a Builder instance
         */
        public Builder setLoginRequest(FragmentActivity loginActivity, String buttonText, AttendeeApi.LoginResultListener callback) {
            // Moves the built view into slot 2. A later setMode() call overrides this.
            this.mode = 2;
            this.showButton = true;
            this.loginActivity = loginActivity;
            this.buttonText = buttonText;
            this.loginCallback = callback;
            // emptyView is read when the button is clicked, not now. build() assigns it, so the
            // progress state works even for a builder made without a view.
            this.buttonListener = (view) -> onButtonClicked(view);
            return this;
        }

        private void onButtonClicked(View view) {
            // set the progress state
            if (this.emptyView!=null) {
                // The progress state is shown before the login request starts. The container is
                // made visible in case it was hidden.
                this.emptyView.setState(1);
                this.emptyView.setVisibility(VISIBLE);
            }

            // trigger the login request
            AttendeeApi.getInstance().requireLogin(loginActivity, loginCallback);
        }

        /**
         * Sets the button
         * @param buttonListener - the listener
         * @param buttonTextRes - the text resource for the button
         * @return Builder instance
         */
        public Builder setButton(OnClickListener buttonListener, int buttonTextRes) {
            // A non-positive resource id gives empty button text.
            return setButton(buttonListener, buttonTextRes>0 ? Controller.getAppContext().getString(buttonTextRes) : "");
        }

        /**
         * Sets the button
         * @param buttonListener - the listener
         * @param buttonText - the text of the button
         * @return Builder instance
         */
        public Builder setButton(OnClickListener buttonListener, String buttonText) {
            this.buttonListener = buttonListener;
            this.buttonText = buttonText;

            // show the button only if a listener is set
            this.showButton = buttonListener != null;

            return this;
        }

        /**
         * Builds the view for the current mode
         * @return the EmptyView
         */
        public EmptyView build() {
            // create emptyView
            if (this.emptyView==null) {
                this.emptyView = new EmptyView(Controller.getAppContext());
            }

            // set the view for the current mode
            this.emptyView.setView(this.mode, createView(this.emptyView));

            return this.emptyView;
        }

        private View createView(EmptyView emptyView) {

            // inflate view
            View view = LayoutInflater.from(emptyView.getContext()).inflate(layoutResId, emptyView, false);

            // fetch and set
            View container = view.findViewById(R.id.empty_message);
            container.setVisibility(GONE);

            // set title
            ViewUtils.setTextOrGone((TextView)container.findViewById(R.id.empty_title), title);

            // set subtitle
            ViewUtils.setTextOrGone((TextView)container.findViewById(R.id.empty_subtitle), subtitle);

            // fetch image picture
            ImageView imageView = (ImageView) container.findViewById(R.id.empty_picture);
            // With no icon, the image view is hidden rather than left as an empty space.
            if (icon!=null) {
                imageView.setImageDrawable(icon);
            } else {
                imageView.setVisibility(GONE);
            }

            // set utility button
            Button utilityButton = (Button) container.findViewById(R.id.btn_utility);

            // The button is shown only when a listener was set or a login request was configured.
            if (this.showButton) {

                // set button on click listener
                utilityButton.setVisibility(VISIBLE);
                utilityButton.setOnClickListener(this.buttonListener);
                utilityButton.setText(this.buttonText);
            } else {
                utilityButton.setVisibility(GONE);
            }

            return view;
        }

    }

}
