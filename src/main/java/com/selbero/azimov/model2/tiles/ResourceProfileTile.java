package com.selbero.azimov.model2.tiles;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

/**
 * Abstract tile that returns a drawable based on named resources
 */
public abstract class ResourceProfileTile extends ProfileTile implements ProfileTileSource {

    public ResourceProfileTile(String title) {
        super(title);
    }

    /**
     * Final so subclasses supply only getCircleImageName(); any missing image falls back to the
     * shared circle drawable.
     */
    @Override
    public final Drawable getDrawable() {

        final Context context = Controller.getApp();
        final String packageName = context.getPackageName();
        final String imageName = getCircleImageName();
        // getIdentifier returns 0 when no drawable has that name, so resId > 0 guards the lookup.
        final int resId = context.getResources().getIdentifier(imageName, "drawable",
                packageName);
        Drawable drawableImage = null;
        if (resId > 0) {
            drawableImage = context.getResources().getDrawable(resId);
        }

        if (drawableImage == null) {
            return Controller.getApp().getResources().getDrawable(
                    R.drawable.circle);
        }

        return drawableImage;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    /**
     * Every subclass reports a circle image, since getDrawable always has the default circle to
     * fall back on.
     */
    @Override
    public boolean hasCircleImage() {
        return true;
    }

    protected abstract String getCircleImageName();
}
