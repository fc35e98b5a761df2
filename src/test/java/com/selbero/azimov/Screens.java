package com.selbero.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main activities as Android stacks them. Robolectric only records an activity that the app
 * starts; {@link #top()} builds each DualPanelActivity that the app started over the one under it
 * (which is paused and stopped), and destroys one that finished, resuming the one under it.
 * ContentServerFixture closes them all after each test.
 */
public final class Screens {

    private static final Deque<ActivityController<DualPanelActivity>> stack = new ArrayDeque<>();

    private Screens() {
    }

    /** Opens the main activity at an in-app link, as a notification tap opens it. */
    public static DualPanelActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse(link));
        stack.addLast(Robolectric.buildActivity(DualPanelActivity.class, intent).setup());
        return stack.getLast().get();
    }

    /** The activity on top, once the started ones are built and the finished ones destroyed; null when none is left. */
    public static DualPanelActivity top() {
        while (true) {
            ActivityController<DualPanelActivity> top = stack.peekLast();
            if (top != null && top.get().isFinishing()) {
                stack.removeLast().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.getLast().restart().resume();
                }
                continue;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !DualPanelActivity.class.getName().equals(next.getComponent().getClassName())) {
                return top == null ? null : top.get();
            }
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (top != null) {
                top.pause().stop();
            }
            stack.addLast(Robolectric.buildActivity(DualPanelActivity.class, next).setup());
        }
    }

    /** Waits for the activity that the given one started over itself (a tap, a link), and returns it. */
    public static DualPanelActivity awaitOver(DualPanelActivity under) throws InterruptedException {
        ContentServerFixture.await("a screen opened over " + under.getNavigationStack().getCurrent(),
                () -> top() != null && top() != under);
        return top();
    }

    /** The screen in the top activity's master panel, or null. */
    public static Fragment screen() {
        DualPanelActivity top = top();
        return top == null ? null : top.getPanelFragment(PanelSide.left);
    }

    /** Sends the top activity to the background and brings it back, as leaving the app and returning does. */
    public static void leaveAndReturn() {
        top();
        stack.getLast().pause().stop().restart().resume();
    }

    /** Presses Back in the top activity. */
    public static void back() {
        top().onBackPressed();
    }

    /** Destroys the activities, the top one (the only one resumed) first. */
    public static void closeAll() {
        if (!stack.isEmpty()) {
            stack.removeLast().pause().stop().destroy();
        }
        while (!stack.isEmpty()) {
            stack.removeLast().destroy();
        }
    }
}
