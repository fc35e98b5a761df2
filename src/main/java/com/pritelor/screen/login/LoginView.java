package com.pritelor.screen.login;

import com.pritelor.core.contract.BaseContract;

/**
 * The presenter calls these only while a view is attached.
 */
public interface LoginView extends BaseContract {
    /**
     * Show the login prompt, or continue when the attendee is already logged in.
     */
    void showLoginPrompt();

    /**
     * Move on after the login has been completed.
     */
    void navigateNext();
}
