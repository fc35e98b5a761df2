/*
 * Runs the login screen as the LoginView of a LoginPresenter. Once the activity exists, the
 * presenter gets this screen's navigation and calls back into showLoginPrompt. That method either
 * has the presenter submit, when the attendee API reports a login, or shows the empty view with a
 * login button. A SyncCompletedEvent reruns the same check, so a login finished through the prompt
 * ends in submit. emptyView is set in onViewCreated and read by the prompt, so the prompt needs
 * the view to have been created first.
 */
package com.pritelor.screen.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.config.Strings;
import com.pritelor.core.fragment.BasePresenterFragment;
import com.pritelor.core.contract.BaseContract;
import com.pritelor.core.presenter.BasePresenter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.emptyview.EmptyView;

public class LoginFragment extends BasePresenterFragment implements LoginView {

    private EmptyView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTracking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected BasePresenter createPresenter() {
        // Goes through the protected createLoginPresenter, so a subclass can supply its own
        // LoginPresenter.
        return createLoginPresenter();
    }

    @Override
    protected BaseContract createView() {
        // getLoginView returns this by default, and a subclass may hand the presenter another
        // view.
        return getLoginView();
    }

    protected LoginPresenter createLoginPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment lifecycle calls onViewCreated before onActivityCreated, so this field is
        // set before the presenter can ask for the prompt.
        emptyView = view.findViewById(R.id.ev_empty);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The next line casts the presenter, so createPresenter must return a LoginPresenter;
        // onLoginRequested may call showLoginPrompt before it returns.
        super.onActivityCreated(savedInstanceState);
        ((LoginPresenter) requirePresenter()).onLoginRequested(getNavigation());
    }

    /**
     * Event hook that is called whenever the attendee api reports a login.
     *
     * @param event {@link AttendeeApi.SyncCompletedEvent}
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
        // Each completed sync checks the login state again: logged in leads to submit, otherwise
        // the prompt is rebuilt.
        showLoginPrompt();
    }

    @Override
    public CharSequence getTitle() {
        CharSequence title = super.getTitle();
        // TextUtils.isEmpty is true for both null and "", so either falls back to the login title
        // string.
        return TextUtils.isEmpty(title) ? Controller.getInstance().getString(R.string.title_login) : title;
    }

    @Override
    public void showLoginPrompt() {
        if (isAttendeeLoggedIn()) {
            ((LoginPresenter) presenter).submit();
        } else {
            showLoginEmptyView();
        }
    }

    private boolean isAttendeeLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    /**
     * Builds the login prompt into emptyView with the texts, login action and optional themed
     * icon, then shows it.
     */
    private void showLoginEmptyView() {
        String title = Strings.loginTitle();
        String subtitle = Strings.loginSubtitleInfoInstructions();
        EmptyView.Builder emptyViewBuilder = EmptyView.Builder.forView(emptyView);

        // Cancel and error both put the empty view back into state 2, the same state used when
        // the prompt is first shown.
        emptyViewBuilder.setLoginRequest(getActivity(), getString(R.string.login), new AttendeeApi.LoginResultListener() {
            @Override
            public void onCancelled() {
                emptyView.setState(2);
            }

            @Override
            public void onError() {
                emptyView.setState(2);
            }

            @Override
            public void onResult(boolean success) {

            }
        });

        // The themed icon is optional: when the builder yields null, no icon is set on the empty
        // view builder.
        Drawable icon = ThemeManager.ThemeDrawableBuilder.ofKey("login_info_image").build();
        if (icon != null) {
            emptyViewBuilder.setIcon(icon);
        }

        emptyViewBuilder
                .setTitle(title)
                .setSubtitle(subtitle)
                .build();

        // State 2 is set after build, so the built content is shown in the same state that cancel
        // and error return to.
        emptyView.setState(2);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void navigateNext() {
        // Leaving login pops the top back stack entry; FragmentManager runs the pop
        // asynchronously.
        getFragmentManager().popBackStack();
    }

    protected LoginView getLoginView() {
        return this;
    }
}
