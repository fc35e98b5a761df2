/*
 * Lets the user lay an overlay image over a photo and save the combined picture as a JPEG.
 * onCreate reads the photo URI and the overlay resource id from the navigation argument.
 * onViewCreated adds a PhotoOverlayView to the touch frame, wires the save button, and starts a
 * worker thread that decodes both bitmaps and hands them to that view. On save, the merged bitmap
 * is written to a file; if the file exists, a navigation to "/shared_post_card" carrying the file
 * path is posted, and otherwise an error toast is shown.
 */
package com.selbero.azimov.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.overlay.PhotoOverlayView;
import com.selbero.azimov.util.ImageSaver;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.File;

/**
 * Fragment which lays an overlay over a photo and saves the merged image
 *
 */
public class PhotoFrameFragment extends NavigationFragment {

    // constants
    private static final String TAG = "com.selbero.azimov.k.av";

    // variables
    private PhotoOverlayView photoView;
    private Uri photoUri;
    private int overlayResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Nav nav = readNavigationArg();
        // The "overlay" parameter is a drawable resource id, which the loader thread later decodes
        // with BitmapFactory.decodeResource.
        overlayResId = nav.getIntParam("overlay");
        photoUri = Uri.parse(nav.getString("photo"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_frame_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // create the photo view
        photoView = new PhotoOverlayView(getActivity());
        FrameLayout frame = (FrameLayout) view.findViewById(R.id.touch_view);
        frame.addView(photoView);

        // set up save button
        Button btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current time in milliseconds keeps repeated saves from reusing a name,
                // giving names of the form "<app name>_<millis>.jpg".
                String fileName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".jpg";
                // The merged bitmap is compressed as JPEG at quality 85 on a 0 to 100 scale.
                File f = ImageSaver.getInstance().save(false, photoView.getMerged(), fileName, Bitmap.CompressFormat.JPEG, 85);

                // check
                if (f != null && f.exists()) {
                    String path = f.getAbsolutePath();

                    Nav nav = new Nav("/shared_post_card");
                    // The saved file's absolute path is the target handed to the next screen.
                    nav.setTargetUrl(path);
                    ReplaceInfoUtil.post(nav);
                } else {
                    // This branch runs when the save returns null or the file is missing, and no
                    // navigation happens.
                    MessageFactory.createToast()
                            .setTextResId(R.string.error_saving_photo)
                            .show();
                }
            }
        });

        // load bitmaps
        new Thread(TAG + "_loadBitmap") {
            // Both bitmaps are decoded off the main thread; the photo is loaded with a 640 x 640
            // Size, and decodeResource returns null when the resource cannot be decoded.
            @Override
            public void run() {
                // load photo
                Bitmap photo = photoUri != null
                        ? ImageUtils.loadBitmap(photoUri, new ImageUtils.Size(640, 640))
                        : null;

                // load overlay
                Bitmap overlay = BitmapFactory.decodeResource(Controller.getContext().getResources(), overlayResId, null);

                // set the layer
                photoView.setOverlay(overlay);
                // The photo can be null here when no URI is set or the image fails to load.
                photoView.setPhoto(photo);
            }
        }.start();
    }

    @Override
    protected boolean shouldApplyBackground() {
        return true;
    }
}
