package com.selbero.azimov.navigation;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.contracts.Navigator;
import com.selbero.azimov.model2.MeetingObject;

/**
 * Navigates from a screen for a meeting: the meeting it starts from and the activity it runs in.
 */
public class ScreenNavigator implements Navigator {

    private final MeetingObject processParent;

    private final FragmentActivity source;

    public ScreenNavigator(MeetingObject processParent, FragmentActivity source) {
        this.processParent = processParent;
        this.source = source;
    }
}
