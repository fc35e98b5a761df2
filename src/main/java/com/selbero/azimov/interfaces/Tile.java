package com.selbero.azimov.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A tile on the profile screen.
 */
public interface Tile {

    /**
     * @return true when the tile is shown in the given context
     */
    boolean isAvailable(Context context);

    String getTitle();

    String getSubtitle(Context context);

    int getColor();

    void setColor(int color);

    int getIconResId();

    void setIconName(String iconName);

    Drawable getBackground();

    /**
     * @return true when the tile shows its image in a circle
     */
    boolean hasCircleImage();

    int getCount();

    void setCount(int count);

    int getBadgeCount();

    void setBadgeCount(int badgeCount);

    void setEnabled(boolean enable);

    /**
     * @return the listener that opens the tile's target from the activity
     */
    View.OnClickListener getOnClickListener(androidx.fragment.app.FragmentActivity activity);
}
