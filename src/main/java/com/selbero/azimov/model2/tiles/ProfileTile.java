/*
 * Base class for the profile-screen tiles: it holds the title, text colour, icon name, counts and
 * grid layout values, and supplies the tap behaviour that routes to the Nav each subclass returns.
 * A tap on an enabled tile first requires login, then the sync prompt when AttendeeApi asks to
 * detach on login, and only then posts the Nav through ReplaceInfoUtil. A tile that is not enabled
 * posts the Nav at once. The login and sync steps are asynchronous, so each one continues the
 * chain from its callback on the main thread. Backgrounds come from themed drawables by name, with
 * a shared default.
 */
package com.selbero.azimov.model2.tiles;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.Tile;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * An abstract profile tile
 */
public abstract class ProfileTile implements Tile {

    /**
     * Protected so that a subclass can replace the title after calling super, as RolesTile does.
     */
    protected String title;
    /**
     * Starts as the theme's tile text colour, set in the constructor; setColor or a subclass may
     * replace it.
     */
    protected int color;
    /**
     * False until setEnabled; a tile that is not enabled skips the login and sync checks and opens
     * its target directly on tap.
     */
    private boolean enabled = false;
    /**
     * Resolved to a drawable id by getIconResId; null or empty gives 0, meaning no icon.
     */
    private String iconName;
    private int badgeCount;
    private int count;
    // the tile's height in dp and how many grid columns it spans, set by the tile factory
    private int height;
    /**
     * Spans one grid column unless setColumnSpan changes it.
     */
    private int columnSpan = 1;

    public ProfileTile(final String title) {
        this.title = title;
        // Needs Controller's app context when the tile is constructed.
        this.color = ThemeManager.getColor(Controller.getAppContext(),
                R.color.my_profile_tile_textColor);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getIconResId() {
        if (!TextUtils.isEmpty(iconName)) {
            // Returns whatever id ResourceUtils finds for a drawable of that name; RolesTile
            // treats 0 as a reason to use its built-in icon.
            return ResourceUtils.getIdentifier("drawable", iconName);
        }

        return 0;
    }

    @Override
    public final Drawable getBackground() {
        // Final, so a subclass changes its background only by naming it in getBackgroundName.
        return loadDrawable(getBackgroundName());
    }

    private Drawable loadDrawable(String drawableName) {
        final Application app = Controller.getApp();
        Drawable drawable = ThemeManager.ThemeDrawableBuilder.of(app)
                .withKey(drawableName)
                .build();

        // When the named themed drawable is missing, the shared "my_profile_default" key is tried;
        // if that one is missing too, null is returned.
        if (drawable == null) {
            drawable = ThemeManager.ThemeDrawableBuilder.of(app)
                    .withKey("my_profile_default")
                    .build();
        }

        return drawable;
    }

    @Override
    public View.OnClickListener getOnClickListener(final androidx.fragment.app.FragmentActivity activity) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check returns true after starting an asynchronous prompt, and the tap ends
                // there because the prompt's callback continues the chain.
                if (enabled) {
                    if (checkLogin(activity)) {
                        return;
                    }

                    if (checkSync(activity)) {
                        return;
                    }
                }

                // don't require login if not enabled
                openTarget();
            }
        };
    }

    /**
     * Prompts for api login when not logged in
     * @return false if already logged in
     */
    protected boolean checkLogin(final androidx.fragment.app.FragmentActivity activity) {
        // When logged out, it starts the login prompt and returns true. onResult goes on to the
        // sync check and openTarget on the main thread whatever success holds, while cancel and
        // error do nothing and the tap is dropped.
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().requireLogin(activity, new AttendeeApi.LoginResultListener() {
                @Override
                public void onResult(boolean success) {
                    AppUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!checkSync(activity)) {
                                openTarget();
                            }
                        }
                    });
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onError() {

                }
            });
            // True tells the caller to stop; the login listener finishes the tap.
            return true;
        }
        return false;
    }

    private boolean checkSync(final androidx.fragment.app.FragmentActivity activity) {
        // When AttendeeApi asks to detach on login, it shows the login prompt and returns true.
        // The target opens only if onFinish reports true, so false or null leave the tap
        // unfinished.
        if (AttendeeApi.getInstance().isDetachOnLogin()) {
            AttendeeApi.getInstance().onLoginPrompt(activity, new FinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    // Testing for null first avoids a NullPointerException when the Boolean is
                    // unboxed.
                    if (success != null && success) {
                        AppUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                openTarget();
                            }
                        });
                    }
                }
            });
            return true;
        }

        return false;
    }

    private void openTarget() {
        // Posts the subclass's Nav, which getNav builds again on each tap.
        ReplaceInfoUtil.post(getNav());
    }

    @Override
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    @Override
    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * @return the tile subtitle
     */
    @Override
    public String getSubtitle(Context context) {
        // The base subtitle is the fixed text "0"; tiles with a live count override it.
        return "0";
    }

    /**
     * Defaults to false; overridden by tiles with a circle image.
     */
    @Override
    public boolean hasCircleImage() {
        return false;
    }

    /**
     * Use this to override the default background name that is used.
     */
    protected String getBackgroundName() {
        return "my_profile_default";
    }

    /**
     * @return The location to route to when tile is clicked
     */
    abstract public Nav getNav();

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }
}
