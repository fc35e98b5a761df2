/*
 * Static image helpers built around Glide. ImageLoader is a builder that either binds a URL into
 * an ImageView or fetches it as a bitmap on a worker thread, and it records each successfully
 * shown URL in ImageCache. The loadBitmap and decode overloads read bitmaps from URLs, content or
 * file URIs and files. Blurring, rotating, tinting and QR generation transform or create bitmaps,
 * and saveToFile, getRealPath and the screen getters serve callers that store or size images.
 * Blocking URL loads return null on the main thread, so callers there use the asynchronous
 * variants.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.resources.ResourceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image loading (through Glide), decoding, blurring and saving.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Blur radius used when none is given.
     */
    private static final int DEFAULT_BLUR_RADIUS = 12;

    /**
     * Told when a bitmap has loaded; the bitmap is null when it could not be loaded.
     */
    public interface BitmapCallback {
        void onFinish(Bitmap bitmap);
    }

    /**
     * A size in pixels.
     */
    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Loads an image URL either into an ImageView, or as a bitmap handed to a ResourceCallback.
     * Configure it, then call start.
     */
    public static class ImageLoader {

        private final ImageView view;
        private final String url;
        private final ResourceCallback callback;
        /**
         * resolvePlaceholder uses these three in a fixed order: the drawable first, then the type,
         * then the resource id, where 0 means no id.
         */
        private Drawable placeholderDrawable;
        private int placeholderResId;
        private ViewUtils.PlaceholderType placeholderType;
        private boolean fadeIn;
        /**
         * True by default, so Glide may both serve and keep the image in memory; false makes the
         * request skip the memory cache.
         */
        private boolean cached = true;
        private FinishListener listener;
        /**
         * When null, Glide sizes the image for the view, and a bitmap load gets the full image.
         */
        private Size size;

        /**
         * The factories set either view or callback and leave the other null; start chooses its
         * path by view alone.
         */
        private ImageLoader(ImageView view, String url, ResourceCallback callback) {
            this.view = view;
            this.url = url;
            this.callback = callback;
        }

        public static ImageLoader load(ImageView view, String url) {
            return new ImageLoader(view, url, null);
        }

        /**
         * Loads the image at the uri; a null uri shows the placeholder.
         */
        public static ImageLoader load(ImageView view, Uri uri) {
            // A null uri becomes a null URL, which startIntoView handles like an empty one by
            // showing the placeholder.
            return load(view, uri == null ? null : uri.toString());
        }

        /**
         * Loads the URL as a bitmap; callback gets (url, bitmap, failed) on a worker thread.
         */
        public static ImageLoader load(String url, ResourceCallback callback) {
            return new ImageLoader(null, url, callback);
        }

        public ImageLoader placeholder(Drawable placeholder) {
            this.placeholderDrawable = placeholder;
            return this;
        }

        public ImageLoader placeholder(int resId) {
            this.placeholderResId = resId;
            return this;
        }

        public ImageLoader placeholder(ViewUtils.PlaceholderType type) {
            this.placeholderType = type;
            return this;
        }

        /**
         * Cross-fade the image in when it arrives.
         */
        public ImageLoader fadeIn(boolean fadeIn) {
            this.fadeIn = fadeIn;
            return this;
        }

        /**
         * Whether the image may come from, and stay in, the memory cache (the default).
         */
        public ImageLoader cached(boolean cached) {
            this.cached = cached;
            return this;
        }

        /**
         * Told whether the image was loaded into the view.
         */
        public ImageLoader listener(FinishListener listener) {
            this.listener = listener;
            return this;
        }

        public ImageLoader size(int width, int height) {
            this.size = new Size(width, height);
            return this;
        }

        /**
         * A view loader builds its Glide request on the calling thread, and Glide's into must be
         * called on the main thread; a loader without a view loads on the AsyncTask pool instead.
         */
        public void start() {
            if (view != null) {
                startIntoView();
            } else {
                startBitmap();
            }
        }

        /**
         * Only the first source that is set is used; with none set, null is returned and the view
         * shows nothing while loading.
         */
        private Drawable resolvePlaceholder(Context context) {
            if (placeholderDrawable != null) {
                return placeholderDrawable;
            }
            if (placeholderType != null) {
                return ViewUtils.getPlaceholderDrawable(context, placeholderType);
            }
            if (placeholderResId != 0) {
                return androidx.core.content.ContextCompat.getDrawable(context, placeholderResId);
            }
            return null;
        }

        private void startIntoView() {
            final Drawable placeholder = resolvePlaceholder(view.getContext());
            // Clearing first cancels any request still running for this view, so a late result
            // from an earlier bind cannot replace the placeholder; the listener then hears of a
            // failed load.
            if (android.text.TextUtils.isEmpty(url)) {
                Glide.with(view).clear(view);
                view.setImageDrawable(placeholder);
                notifyListener(false);
                return;
            }
            // The placeholder doubles as the error drawable, so a failed load looks the same as an
            // empty URL.
            RequestBuilder<Drawable> request = Glide.with(view)
                    .load(url)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .skipMemoryCache(!cached)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            notifyListener(false);
                            // Returning false lets Glide continue and show the error drawable;
                            // true would stop Glide from updating the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The URL is recorded only on success, so ImageCache.contains is true
                            // only for images that have been shown in this run.
                            ImageCache.getInstance().add(url);
                            notifyListener(true);
                            return false;
                        }
                    });
            if (size != null) {
                // override makes Glide size the image for these pixel dimensions instead of
                // measuring the view.
                request = request.override(size.getWidth(), size.getHeight());
            }
            if (fadeIn) {
                request = request.transition(DrawableTransitionOptions.withCrossFade());
            }
            request.into(view);
        }

        private void notifyListener(boolean loaded) {
            if (listener != null) {
                listener.onFinish(loaded);
            }
        }

        private void startBitmap() {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The callback is handed null in place of a bitmap when the load fails; a size
                    // with a width or height of zero or less loads the full image, because the
                    // sized overload checks for that.
                    Bitmap bitmap = size == null ? loadBitmap(url) : loadBitmap(url, size);
                    if (callback != null) {
                        // failed is true exactly when no bitmap came back, whether because the URL
                        // was empty or the load threw.
                        callback.resourceLoaded(url, bitmap, bitmap == null);
                    }
                }
            });
        }
    }

    /**
     * Helpers that take no context use the application context, so they keep no activity alive.
     */
    private static Context context() {
        return Controller.getAppContext();
    }

    /**
     * A thread without a looper gets null from myLooper, so it counts as a worker thread.
     */
    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Loads the image at the URL, blocking; null when it cannot be loaded or when called on the
     * main thread, which must not wait for it.
     */
    public static Bitmap loadBitmap(String url) {
        return loadBitmap(url, (Size) null);
    }

    /**
     * Loads the image at the URL scaled to fit the size, blocking; null when it cannot be loaded
     * or when called on the main thread.
     */
    public static Bitmap loadBitmap(String url, Size size) {
        // Glide's submit().get() blocks until the image has loaded, and on the main thread that
        // wait would stall the UI, so null is returned there instead.
        if (android.text.TextUtils.isEmpty(url) || isMainThread()) {
            return null;
        }
        try {
            RequestBuilder<Bitmap> request = Glide.with(context()).asBitmap().load(url);
            // Without a usable size, submit() loads at the original size; otherwise Glide fits the
            // bitmap to width by height. For example, a size of 0 by 300 loads the original.
            return size == null || size.getWidth() <= 0 || size.getHeight() <= 0
                    ? request.submit().get()
                    : request.submit(size.getWidth(), size.getHeight()).get();
        } catch (Exception e) {
            // Interruption, a failed or cancelled load and every other exception all end as null
            // with a warning.
            Logger.warn(TAG, "loadBitmap " + url, e);
            return null;
        }
    }

    /**
     * Loads the image at the URL on a worker thread and hands it to the callback there.
     */
    public static void loadBitmap(final String url, final BitmapCallback callback) {
        // The callback runs on the pool thread, so it must post back to the main thread before
        // touching views; on failure it is called with null.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(loadBitmap(url));
            }
        });
    }

    /**
     * Decodes the image at a content or file URI, scaled down to about the size.
     */
    public static Bitmap loadBitmap(Uri uri, Size size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the dimensions into bounds and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        decodeStream(uri, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // The loop doubles the sample while halving the image once more still leaves both sides at
        // least as large as requested. For example, 4000x3000 asked for 1000x700 goes to sample 2
        // (2000x1500), then 4 (1000x750), and stops, because 500 is below 1000. If the bounds pass
        // fails, outWidth is -1 and the loop never runs.
        while (bounds.outWidth / (sample * 2) >= size.getWidth() && bounds.outHeight / (sample * 2) >= size.getHeight()) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        // The URI is opened again for this decode, because decodeStream opened and closed its own
        // stream for the bounds pass.
        return decodeStream(uri, options);
    }

    public static Bitmap loadBitmap(Uri uri) {
        return decodeUri(uri);
    }

    public static Bitmap loadBitmap(File file) {
        return file == null ? null : decodeFile(file);
    }

    public static Bitmap decodeUri(Uri uri) {
        return decodeStream(uri, null);
    }

    /**
     * Each call opens a fresh stream from the content resolver and closes it in finally; a missing
     * file or a denied permission is logged and returns null.
     */
    private static Bitmap decodeStream(Uri uri, BitmapFactory.Options options) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context().getContentResolver().openInputStream(uri);
            // With inJustDecodeBounds set, this returns null and only fills the options, which is
            // how the bounds pass above works.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            Logger.warn(TAG, "decode " + uri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Options for decoding cached theme images: full colour, at the screen's density.
     */
    public static BitmapFactory.Options getDecodeOptions() {
        // With inScaled false the decoder does not resize pixels by the ratio of inTargetDensity
        // to inDensity, so the image keeps its stored pixel size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inTargetDensity = context().getResources().getDisplayMetrics().densityDpi;
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inScaled = false;
        return options;
    }

    /**
     * The file path behind a content or file URI, or null when it has none.
     */
    public static String getRealPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI carries its path directly; any other scheme is looked up in the media store's
        // DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // A path is returned only when the query gives a row with a non-null DATA value; a
            // provider that rejects the query throws a RuntimeException, which is logged, and null
            // is returned.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "getRealPath " + uri, e);
        } finally {
            CursorUtils.close(cursor);
        }
        return null;
    }

    /**
     * Saves the bitmap as a JPEG in the images folder; returns its path, or null on failure.
     */
    public static String saveToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Each call names a new file after the current time in milliseconds, as in
        // image_<millis>.jpg, inside the images folder.
        File file = new File(StorageUtils.getImageDir(context()), "image_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            Logger.warn(TAG, "saveToFile", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * The bitmap turned a quarter turn clockwise.
     */
    public static Bitmap rotate(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A width-by-height bitmap comes back height-by-width; the true filter flag smooths the
        // resampled pixels.
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void tint(Drawable drawable, int color) {
        // mutate gives the drawable its own state, so other drawables loaded from the same
        // resource are not tinted too.
        DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), color);
    }

    /**
     * A blurred copy of the bitmap with the default radius, as a drawable.
     */
    public static Drawable blur(Context context, Bitmap bitmap) {
        return toDrawable(context, blur(context, bitmap, null, DEFAULT_BLUR_RADIUS));
    }

    /**
     * A blurred copy of the bitmap (of the image at url). The bitmap is scaled down first, so the
     * radius is in pixels of the quarter-size copy.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, String url, int radius) {
        // Blurring a quarter-size copy cuts the pixel work about sixteenfold, and Math.max keeps
        // each side at least one pixel. For example, 1080x720 becomes 270x180, and 3x3 becomes
        // 1x1.
        int width = Math.max(1, bitmap.getWidth() / 4);
        int height = Math.max(1, bitmap.getHeight() / 4);
        // copy yields a mutable ARGB_8888 bitmap, which setPixels requires.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the scaled copy without blurring it.
        if (radius < 1) {
            return small;
        }
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal pass followed by a vertical pass over the same array gives a
        // two-dimensional box blur.
        boxBlur(pixels, width, height, radius, true);
        boxBlur(pixels, width, height, radius, false);
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                // Each line is copied out first, so every average in a pass reads the unblurred
                // neighbours. A row l at position i is index l*width+i, and a column l at position
                // i is index i*width+l; for example, with width 4, column 1 at position 2 is index
                // 9.
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at both ends, so edge pixels average fewer neighbours and
                // n counts how many. For example, radius 2 at i 0 averages positions 0 to 2, with
                // n of 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                // Integer division truncates each channel's average; for example, red values 10,
                // 11 and 11 give 10.
                pixels[horizontal ? l * width + i : i * width + l] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    /**
     * A QR code of the text, black on white.
     */
    public static Drawable createQrCode(String text, int width, int height) {
        try {
            // The bitmap takes the matrix's own dimensions rather than the requested ones; invalid
            // input that makes encode throw ends as null.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return toDrawable(context(), bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            Logger.warn(TAG, "createQrCode", e);
            return null;
        }
    }

    /**
     * Empties the image disk cache, on a worker thread.
     */
    public static void clearDiskCache() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Glide's clearDiskCache must not run on the main thread, so it runs on the pool.
                Glide.get(context()).clearDiskCache();
            }
        });
    }

    /**
     * These are the current display metrics in pixels, so width and height follow the orientation
     * in effect.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
