package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.util.ActivityUtils;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;

import java.io.File;

/**
 * Choose whether to take a photo or choose a photo from some source.
 */
public class ChoosePostSourceFragment extends NavigationFragment {

    /**
     * The overlay id
     */
    private int overlayId;

    /**
     * The captured image path
     */
    private String capturedImagePath;

    /**
     * The camera button
     */
    private Button cameraButton;

    /**
     * The camera permission
     */
    private PermissionHelper cameraPermission = new PermissionHelper(Manifest.permission.CAMERA);

    /**
     * Restores the overlay id and the pending camera file path from the keys that onSaveInstanceState() writes.
     * Those key strings must stay the same in both places. On a first start the overlay comes from
     * the "overlay" navigation parameter instead.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Nav navigation = readNavigationArg();
        if (savedInstanceState != null) {
            overlayId = savedInstanceState.getInt("overlayid");
            capturedImagePath = savedInstanceState.getString("mCapturedImagePath");
        } else {
            overlayId = navigation.getIntParam("overlay");
        }

        // An overlay id of 0 means none was chosen, so the overlay picker is started.
        if (overlayId == 0) {
            ReplaceInfoUtil.post(new Nav("/photo_pick"));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_post_source, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) view.findViewById(R.id.choose_library)).setOnClickListener(this::pickFromGallery);

        cameraButton = (Button) view.findViewById(R.id.choose_camera);
        setupCameraButton();
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(this::cancelSelection);
    }


    private void setupCameraButton() {
        cameraButton.setOnClickListener(this::onCameraClicked);
    }

    /**
     * Called when take photo is clicked
     *
     * @param view the clicked view
     */
    private void onCameraClicked(View view) {
        // The camera opens only once the CAMERA permission is held. Otherwise a request is made
        // with code 8, and onRequestPermissionsResult handles that code.
        if (cameraPermission.hasPermission()) {
            launchCamera();
        } else {
            cameraPermission.requestPermissionForResource(
                    R.string.error_message_camera_take_photo,
                    this,
                    8);
        }
    }

    /**
     * Launch the camera
     */
    private void launchCamera() {
        // Writes the photo to a temporary file under a postcard folder in the cache directory. A
        // missing cache directory shows the storage error and stops there. A folder that cannot be
        // created or a null capture intent shows error_creating_picture.
        boolean launched = false;
        final File dir = getContext().getCacheDir();

        if (dir != null) {
            final File postcardDir = new File(dir, getString(R.string.cache_postcard));
            if (FileUtils.ensureDirectory(postcardDir)) {
                // The name is the app name, "_tmp_" and the current time in milliseconds, so each
                // capture gets its own file.
                final File tempImage = new File(postcardDir, getString(R.string.app_name) + "_tmp_" + System.currentTimeMillis());
                // The path is stored before the camera starts because the camera result carries no
                // path. onActivityResult builds the photo URI from this field, and onSaveInstanceState() keeps it
                // across recreation.
                capturedImagePath = tempImage.getAbsolutePath();

                final Intent intent = AppUtil.createImageCaptureIntent(Controller.getContext(), tempImage);
                if (intent != null) {
                    startActivityForResult(intent, 2);
                    launched = true;
                }
            }
        } else {
            showErrorMessage(R.string.error_message_camera_storage);
            return;
        }

        if (!launched) {
            showErrorMessage(R.string.error_creating_picture);
        }
    }

    /**
     * Show an error message
     */
    private void showErrorMessage(int messageRes) {
        // The snackbar is anchored to cameraButton, so this must only run after onViewCreated has
        // set it.
        MessageFactory.createSnackbar(cameraButton)
                .setSnackTextResId(messageRes)
                .applyDuration(ToastBuilder.ToastDuration.LONG)
                .setActionResId(R.string.dismiss, null)
                .show();
    }

    /**
     * Show the gallery picker
     */
    private void pickFromGallery(View view) {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 marks a gallery pick in onActivityResult. Code 2 marks a camera capture.
        startActivityForResult(intent, 1);
    }

    /**
     * Cancel the selection
     */
    private void cancelSelection(View view) {
        ActivityUtils.finishActivity(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 8, the camera request made in onCameraClicked, is handled here. A refusal
        // sends the user to the app settings rather than asking again.
        if (requestCode == 8) {
            if (cameraPermission.allGranted(grantResults)) {
                launchCamera();
            } else {
                cameraPermission.openAppSettingsWithRequest(getActivity(), requestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK moves on to the photo frame screen, with the overlay id carried along.
        // Any other result goes to super and nothing navigates.
        if (resultCode == Activity.RESULT_OK) {
            final Bundle bundle = new Bundle();
            bundle.putInt("overlay", overlayId);
            final Nav navigation = new Nav("/photo_frame");

            switch (requestCode) {
                default:
                    break;

                // A camera capture passes a file URI built from the stored path and sets
                // isFilePath to true.
                case 2:
                    bundle.putString("photo", Uri.fromFile(new File(capturedImagePath)).toString());
                    bundle.putBoolean("isFilePath", true);
                    break;

                // A gallery pick passes the content URI returned in the result and sets isFilePath
                // to false.
                case 1:
                    bundle.putString("photo", data.getData().toString());
                    bundle.putBoolean("isFilePath", false);
                    break;
            }

            navigation.putBundle(bundle);
            ReplaceInfoUtil.post(navigation);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called when the instance state will be saved
     *
     * @param savedInstanceState the state to save into
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read back in a_.
        savedInstanceState.putInt("overlayid", overlayId);
        savedInstanceState.putString("mCapturedImagePath", capturedImagePath);
    }

    @Override
    protected boolean shouldApplyBackground() {
        return true;
    }
}
