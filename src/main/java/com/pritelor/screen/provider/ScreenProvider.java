/*
 * Describes the login screen through ScreenDescriptor: the title "/login", a new LoginFragment on
 * each getFragment call, and the shared tab header factory.
 */
package com.pritelor.screen.provider;

import androidx.fragment.app.Fragment;

import com.pritelor.core.menudrawer.MenuItemViewHolderFactory;
import com.pritelor.core.menudrawer.TabViewHolder;
import com.pritelor.screen.ScreenDescriptor;
import com.pritelor.screen.login.LoginFragment;
import com.pritelor.session.SessionService;

/**
 * The login screen, which starts the user's session.
 */
public class ScreenProvider implements ScreenDescriptor {

    private final SessionService sessionService;

    public ScreenProvider(SessionService sessionService) {
        this.sessionService = sessionService;
    }

    @Override
    public String getTitle() {
        // The title is a path, not display text, in the same form as "/settings" and
        // "/terms_of_use".
        return "/login";
    }

    @Override
    public Fragment getFragment() {
        // Each call builds a new fragment, so two callers never share one instance.
        return new LoginFragment();
    }

    @Override
    public MenuItemViewHolderFactory getHeaderConfig() {
        return TabViewHolder.FACTORY;
    }
}
