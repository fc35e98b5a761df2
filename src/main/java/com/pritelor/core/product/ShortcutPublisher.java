/*
 * Turns the rows from ShortcutLoader into Android dynamic launcher shortcuts, each opening
 * activityClass with the row's link as ACTION_VIEW data. publishShortcuts loads the rows, draws
 * the icons and publishes on the default TaskExecutor, then replaces the whole dynamic set with
 * one setDynamicShortcuts call. clearShortcuts removes the dynamic shortcuts on the calling
 * thread. Each icon is a filled circle with the row's drawable, tinted in the accent colour, drawn
 * in its middle.
 */
package com.pritelor.core.product;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class ShortcutPublisher {
    private final Context context;
    private final ShortcutManager shortcutManager;
    private final Class activityClass;

    public ShortcutPublisher(Context context, Class activityClass) {
        this.context = context;
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.activityClass = activityClass;
    }

    public void clearShortcuts() {
        shortcutManager.removeAllDynamicShortcuts();
    }

    public void publishShortcuts(ShortcutLoader loader) {
        // Returns at once and the work below runs later on the executor, so the shortcuts are not
        // yet updated when this method returns.
        TaskExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                final List<ShortcutEntry> entries = loader.loadShortcuts();
                final List<ShortcutInfo> shortcuts = new ArrayList<>();
                // The cap and icon size are read from ShortcutManager so the list and bitmaps
                // match the launcher's limits.
                final int maxCount = shortcutManager.getMaxShortcutCountPerActivity();
                final int imageWidth = shortcutManager.getIconMaxWidth();
                final int imageHeight = shortcutManager.getIconMaxHeight();
                final Point imageSize = new Point(imageWidth, imageHeight);
                // Covers the inner 60% of the icon. With a 192x192 maximum the drawable spans (38,
                // 38) to (153, 153), since 192*0.2 = 38.4 and 192*0.8 = 153.6 are truncated.
                final Rect drawableArea = new Rect(
                        (int) (imageWidth * 0.2),
                        (int) (imageHeight * 0.2),
                        (int) (imageWidth * 0.8),
                        (int) (imageHeight * 0.8)
                );
                final int linkColorTint = ContextCompat.getColor(context, R.color.colorAccent);
                final int fillColorTint = ContextCompat.getColor(context, R.color.shortcut_fill);
                final Paint fillPaint = new Paint();

                fillPaint.setColor(fillColorTint);

                for (int i = 0; i < entries.size(); i++) {
                    // Only rows that are actually added count toward the cap, so a row skipped for
                    // an empty title uses no slot. With a cap of 4 and six rows where the second
                    // has no title, rows 1, 3, 4 and 5 are kept.
                    if (shortcuts.size() >= maxCount) break;

                    final ShortcutEntry entry = entries.get(i);
                    final String title = entry.getTitle();

                    if (!TextUtils.isEmpty(title)) {
                        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity
                        // and delivers the link to it, instead of stacking a new copy.
                        Intent shortcutIntent = new Intent(context, activityClass)
                                .setAction(Intent.ACTION_VIEW)
                                .setData(entry.getLinkUri())
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        Icon buttonIcon = createIcon(entry, imageSize, drawableArea, fillPaint, linkColorTint);

                        // The serial becomes the shortcut ID, so republishing a row with the same
                        // serial updates the same launcher shortcut.
                        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, String.valueOf(entry.getSerial()))
                                .setShortLabel(title)
                                .setIcon(buttonIcon)
                                .setIntent(shortcutIntent)
                                .build();
                        shortcuts.add(shortcut);
                    }
                }

                // Replaces all existing dynamic shortcuts, so an empty list removes every one.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        });
    }

    /**
     * Draws on a fresh ARGB_8888 bitmap of the full icon size, so the area outside the circle
     * stays transparent.
     */
    private Icon createIcon(ShortcutEntry entry, Point imageSize, Rect drawableArea, Paint fillPaint, int linkColorTint) {
        String pictureUrl = entry.getPictureUrl();
        if (TextUtils.isEmpty(pictureUrl)) {
            // An empty picture name falls back to the nav_eventbase theme drawable name.
            pictureUrl = "nav_eventbase";
        }

        final Bitmap bitmap = Bitmap.createBitmap(imageSize.x, imageSize.y, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The radius is 45% of the height, for example 86.4 for 192, which leaves a transparent
        // margin around the circle.
        canvas.drawCircle(imageSize.x / 2, imageSize.y / 2, imageSize.y * 0.45f, fillPaint);

        Drawable linkDrawable = ThemeManager.resolveDrawable(pictureUrl, true);
        if (linkDrawable == null) {
            // If the theme cannot resolve the name, the bundled nav_eventbase drawable is used
            // instead.
            linkDrawable = ContextCompat.getDrawable(context, R.drawable.nav_eventbase);
        }
        linkDrawable.setBounds(drawableArea.left, drawableArea.top, drawableArea.right, drawableArea.bottom);
        linkDrawable.setTint(linkColorTint);
        linkDrawable.draw(canvas);

        return Icon.createWithBitmap(bitmap);
    }
}
