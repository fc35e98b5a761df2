/*
 * Decides where the app goes after login and starts that login. onLoginRequested sets target from
 * the navigation. With tokens it logs in passwordless and submits on success; otherwise it asks
 * the view for the prompt. The first call to submit marks the login as in progress and posts
 * target through ReplaceInfoUtil. Any later call asks the view to navigateNext. submit reads
 * target, so onLoginRequested must run before it.
 */
package com.pritelor.screen.login;

import com.pritelor.core.menu.BaseMenuItem;
import com.pritelor.core.navigation2.MenuItemSource;
import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;

public class LoginPresenter extends BasePresenter<LoginView> {
    /**
     * Route opened once the login completes; set only by onLoginRequested.
     */
    private Nav target;
    /**
     * Becomes true on the first submit and is never reset, so later submits only navigate away.
     */
    private boolean loginInProgress = false;

    public void onLoginRequested(Nav nav) {
        // With tokens, the target comes from the first menu source item's URL via extractTarget, and
        // login runs without a prompt. Otherwise the redirect becomes the target and the prompt is
        // shown.
        if (nav.isLoginWithTokens()) {
            // blockingFirst blocks the calling thread until the navigation stream emits; with no
            // first item, blockingGet returns the empty Nav("") default.
            target = Product.getInstance().getComponent(BaseMenuItem.class)
                    .observeNavigation().blockingFirst()
                    .firstItem().map(LoginPresenter::extractTarget)
                    .blockingGet(new Nav(""));
            loginWithCredentials(nav.getToken(), nav.getRefreshToken());
        } else {
            target = new Nav(nav.getRedirect());
            final LoginView view = getView();

            if (view != null) {
                view.showLoginPrompt();
            }
        }
    }

    /**
     * Declared to throw Exception so it fits as the mapping function passed to map.
     */
    private static Nav extractTarget(MenuItemSource item) throws Exception {
        return new Nav(item.getUri());
    }

    private void loginWithCredentials(String token, String refreshToken) {
        // The result may arrive off the main thread, so view work is moved to the main thread
        // below.
        AttendeeApi.getInstance().loginPasswordless(token, refreshToken, new FinishListener() {
            @Override
            public void onFinish(Boolean result) {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is fetched again inside the posted task because it may have
                        // detached while the login ran.
                        final LoginView view = getView();
                        if (view != null) {
                            // A null result counts as a failure, the same as false.
                            if (result != null && result.booleanValue()) {
                                MessageFactory.createToast()
                                        .setTextResId(R.string.login_passwordless_login_success_toast_msg)
                                        .setDuration(ToastBuilder.ToastDuration.LONG)
                                        .show();
                                submit();
                            } else {
                                view.showLoginPrompt();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Example: the first call posts target with force login turned off; a second call, such as the
     * fragment submitting after a sync event, calls navigateNext.
     */
    public void submit() {
        if(loginInProgress) {
            final LoginView view = getView();
            if (view != null) {
                view.navigateNext();
            }
        } else {
            loginInProgress = true;
            target.setForceLogin(false);
            ReplaceInfoUtil.post(target);
        }
    }
}
