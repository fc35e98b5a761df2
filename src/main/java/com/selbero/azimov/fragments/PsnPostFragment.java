/*
 * Lets the user compose a text post with an optional photo, with live hash-tag suggestions and
 * coloring, and saves it as a message. Typing drives onTextChanged, which finds the tag under the
 * edit point, records its start in hashTagStart and restarts a cursor loader whose rows fill the
 * suggestion list; picking a row rewrites the text from that start. A photo flows from a source
 * dialog through permission checks to the camera or gallery activity; onActivityResult then
 * decodes and stores it on a background thread and refreshes the preview on the main thread.
 * picture, imagePath and tempImageFile hold the shared photo state; the two paths survive
 * recreation through onSaveInstanceState and loadState, and submitPost reads imagePath when it
 * builds the message.
 */
package com.selbero.azimov.fragments;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.core.product.Product;
import com.selbero.azimov.util.FileUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.R;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.ThemeManager.ThemeIntBuilder;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ServiceManager;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.v.store.MessageStore;
import com.selbero.azimov.v.store.PsnHashTagLoader;
import com.selbero.azimov.util.ActivityUtils;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.HashTagUtils;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;
import com.selbero.azimov.util.feedback.ToastBuilder.ToastDuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements the loader callbacks itself, so the hash-tag loader restarted in loadHashTags
 * delivers its cursor straight to the suggestion adapter.
 */
public class PsnPostFragment extends BaseFragment implements LoaderCallbacks<Cursor> {
    private static final String TAG = PsnPostFragment.class.getSimpleName();

    /**
     * Bundle keys for the chosen image path and the pending camera temp file, written in
     * onSaveInstanceState and read back in loadState.
     */
    private static final String STATE_IMAGE_PATH = "state_image_path";
    private static final String STATE_TEMP_IMAGE_PATH = "state_temp_image_path";
    /**
     * Single loader id, reused by restartLoader for every new prefix; the callbacks ignore any
     * other id.
     */
    private static final int LOADER_HASH_TAGS = 12333;
    private static final String ARG_HASH_TAG = "arg_hash_tag";
    /**
     * Permission request codes handled in onRequestPermissionsResult, separate from the
     * activity-result codes further down.
     */
    private static final int REQUEST_STORAGE = 7;
    private static final int REQUEST_CAMERA = 8;

    private EditText messageInput;
    private ImageView pictureView;
    private ImageView deletePictureButton;
    private FloatingActionButton addPhotoButton;

    private ListView hashTagList;

    /**
     * Decoded photo for the preview; it may be written on the background thread in
     * onActivityResult and then read on the main thread.
     */
    private Bitmap picture;

    /**
     * Camera output target created in openCamera; saved in onSaveInstanceState so a fragment
     * rebuilt while the camera activity runs can still read it in handleCameraResult.
     */
    private File tempImageFile;
    /**
     * Path of the stored photo that submitPost attaches; null means no photo.
     */
    private String imagePath;

    /**
     * Index just past the '#' of the tag being typed, or -1 when there is none; onTextChanged sets
     * it and the suggestion click cuts the text at it.
     */
    private int hashTagStart = -1;

    private static final int REQUEST_PICK_PHOTO_GALLERY = 1223;

    private static final int REQUEST_PICK_PHOTO_CAMERA = 13242;
    private SimpleCursorAdapter hashTagAdapter;
    private LinearLayout tipsLayout;

    private PermissionHelper cameraPermission = new PermissionHelper(permission.CAMERA);

    private PermissionHelper storagePermission = new PermissionHelper(permission.WRITE_EXTERNAL_STORAGE);
    private ProgressBar loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_psn_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageInput = view.findViewById(R.id.et_message);
        pictureView = view.findViewById(R.id.iv_picture);
        addPhotoButton = view.findViewById(R.id.fab_add_photo);
        hashTagList = view.findViewById(R.id.lv_hash_tags);
        deletePictureButton = view.findViewById(R.id.iv_delete_picture);
        tipsLayout = view.findViewById(R.id.ll_tips);
        loadingBar = view.findViewById(R.id.pb_loading);

        // The theme lookup can return null; tint and ripple are applied only when both colors
        // resolve, otherwise the button keeps its layout styling.
        Integer unselectedColor = ThemeIntBuilder
                .of(getContext())
                .withResId(R.color.psn_post_message_add_photo)
                .getInt();

        Integer selectedColor = ThemeIntBuilder
                .of(getContext())
                .withResId(R.color.psn_post_message_add_photo_pressed)
                .getInt();

        if (unselectedColor != null && selectedColor != null) {

            addPhotoButton.setBackgroundTintList(ColorStateList.valueOf(
                    unselectedColor
            ));

            addPhotoButton.setRippleColor(selectedColor);

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant goes straight to the action the dialog asked for, and a refusal hands off to the
        // helper's app-settings flow with the same request code. Any other code is left to super
        // alone.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (cameraPermission.allGranted(grantResults)) {
                openCamera();
            } else {
                cameraPermission.openAppSettingsWithRequest(getActivity(), requestCode);
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (storagePermission.allGranted(grantResults)) {
                openGallery();
            } else {
                storagePermission.openAppSettingsWithRequest(getActivity(), requestCode);
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EditText editText = messageInput;
        // Asks for the keyboard on the message field; SHOW_IMPLICIT marks this as not a direct
        // user request.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        // The saved photo path and temp file are restored before the listeners are attached, so
        // they are in place before any button can start a new pick.
        loadState(savedInstanceState);
        setupMessageWatcher();
        setupButtons();
        setupHashTagList();
    }

    @Override
    public boolean handleBackPress() {
        // Leaving with back counts as discarding the draft; the event is posted before super
        // decides how the press is handled.
        postEvent(new AnalyticsEvent2(getNavigation(), "Discarded PSN Post", null));
        return super.handleBackPress();
    }

    private void setupHashTagList() {

        // adapter
        hashTagAdapter = new SimpleCursorAdapter(
                getAppContext(),
                R.layout.psn_post_row_hash_tag,
                null,
                new String[]{"_id"},
                new int[]{R.id.tv_hash_tag}
        );
        hashTagList.setAdapter(hashTagAdapter);

        hashTagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                String tag = c.getString(0);
                // Replaces everything from hashTagStart to the end with the chosen tag. Example:
                // with text "hi #ab", hashTagStart is 4, so a row holding "abc" gives "hi #" +
                // "abc" = "hi #abc", and the caret moves to the end. Any text that followed the
                // partial tag is replaced too.
                String message = messageInput.getText().toString().substring(0, hashTagStart) + tag;
                messageInput.setText(message);
                messageInput.setSelection(message.length());
                // This runs after setText, whose watcher callback may have shown the list again
                // for the completed tag, so the list ends up hidden.
                hashTagList.setVisibility(View.GONE);
            }
        });
    }

    private void setupButtons() {
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });

        // delete button
        deletePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the preview and the stored paths, so a later submit carries no
                // image.
                clearImage();

                // post event
                PsnPostFragment.this.postEvent(new AnalyticsEvent2(getNavigation(), "Removed PSN Post Image", null));
            }
        });
    }

    /**
     * The null checks let this run even when the views are absent. Resetting all three fields
     * means submitPost and onSaveInstanceState no longer see any photo.
     */
    private void clearImage() {
        if (pictureView != null) {
            pictureView.setImageDrawable(null);
        }
        if (deletePictureButton != null) {
            deletePictureButton.setVisibility(View.GONE);
        }
        picture = null;
        tempImageFile = null;
        imagePath = null;
    }

    /**
     * A null bundle means a fresh start and leaves the fields untouched; a null or empty saved
     * string counts as absent.
     */
    public void loadState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString(STATE_IMAGE_PATH);
            String tempImageFilePath = savedInstanceState.getString(STATE_TEMP_IMAGE_PATH);
            if (!TextUtils.isEmpty(tempImageFilePath)) {
                tempImageFile = new File(tempImageFilePath);
            }
            if (!TextUtils.isEmpty(imagePath)) {
                // Decodes the saved photo off the main thread; onPostExecute runs on the main
                // thread, where the bitmap is stored and the preview refreshed.
                new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... strings) {
                        return loadImage(strings);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        applyPicture(bitmap);
                    }

                    protected Bitmap loadImage(String... params) {
                        return ImageUtils.loadBitmap(new File(params[0]));
                    }

                    protected void applyPicture(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        picture = bitmap;
                        updatePreview();
                    }
                }.execute(imagePath);
            }
        }
    }

    private void setupMessageWatcher() {

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
                // find if there is an actively writing hash tag
                int startA = start;
                // After a deletion at the end, start can equal the new length; clamping keeps
                // charAt in range, and empty text gives -1 so the scan is skipped.
                if (startA >= s.length()) {
                    startA = s.length() - 1;
                }
                char hit = ' ';
                // Stays 0 when no '#' is found before a separator or the start of the text. That
                // reads as no active tag, because a real tag start is always at least 1.
                int startOfTag = 0;
                // Scans back from the edit point. Characters for which endsHashTag is false are
                // skipped. A '#' puts the tag start just after it. The first character for which
                // endsHashTag is true ends the search with no tag.
                for (int loc = startA; loc >= 0; loc--) {
                    hit = s.charAt(loc);
                    if (hit != '#') {
                        if (!HashTagUtils.endsHashTag(hit)) {
                            continue;
                        }
                        startOfTag = 0;
                    } else {
                        startOfTag = loc + 1;
                    }
                    // Stops at a '#' or at a separator
                    break;
                }
                // A '#' as the last character puts startOfTag at the length, so nothing follows it
                // and no active tag is recorded.
                if (startOfTag < s.length()) {
                    hashTagStart = startOfTag;
                } else {
                    hashTagStart = -1;
                }
                // calculate tag name value based on what we found
                int endTag = s.length();
                String hashTag = "";
                // Example, with endsHashTag false for letters: typing b into "hi #ab" gives start
                // 5. The scan skips b and a and meets '#' at 3, so hashTagStart is 4; the forward
                // scan finds no end, and "ab" (index 4 to 6) is queried. The forward scan starts
                // one past the tag start, so the first tag character is never treated as an end.
                if (hashTagStart > 0) {
                    for (int i = startOfTag + 1; i < s.length(); i++) {
                        if (HashTagUtils.endsHashTag(s.charAt(i))) {
                            endTag = i;
                            break;
                        }
                    }
                    hashTag = hashTag + s.subSequence(startOfTag, endTag);
                    loadHashTags(hashTag);
                } else {
                    hashTagList.setVisibility(View.GONE);
                }
                // hide tips
                hideTips();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // set is true while inside a tag that began with '#'. Those characters get the tag
                // color. A space, another '#', or a character for which endsHashTag is true ends
                // the tag.
                boolean set = false;
                // Old color spans are removed first, so each pass recolors from scratch and no
                // stale color survives an edit.
                for (ForegroundColorSpan old : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                    s.removeSpan(old);
                }
                for (int i = 0; i < s.length(); i++) {
                    char hit = s.charAt(i);
                    if (hit == '#') {
                        if (set) {
                            // A second '#' inside a tag gets a space inserted before it, so "#a#b"
                            // becomes "#a #b". The insert changes s, which calls this watcher
                            // again. The loop rereads s.length() and goes on over the longer text,
                            // and the next index is the shifted '#', which starts a new tag.
                            s.insert(i, " ");
                            set = false;
                        } else {
                            set = true;
                        }
                    } else if (hit == ' ') {
                        if (set) {
                            set = false;
                        }
                    } else if (HashTagUtils.endsHashTag(hit)) {
                        if (set) {
                            set = false;
                        }
                    }
                    if (set) {
                        // Each tag character, the '#' included, gets its own one-character span.
                        s.setSpan(
                                new ForegroundColorSpan(ContextCompat.getColor(
                                        getContext(), R.color.psn_tag_color)),
                                i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        );
                    }
                }
            }
        });
    }

    private void hideTips() {
        tipsLayout.setVisibility(View.GONE);
    }

    /**
     * An empty prefix only hides the list. Otherwise restartLoader replaces the loader for the
     * older prefix with one for this text, and its cursor arrives in onLoadFinished.
     */
    private void loadHashTags(CharSequence hashTag) {
        if (TextUtils.isEmpty(hashTag)) {
            hashTagList.setVisibility(View.GONE);
        } else {
            hashTagList.setVisibility(View.VISIBLE);
            Bundle args = new Bundle();
            args.putString(ARG_HASH_TAG, "" + hashTag);
            getLoaderManager().restartLoader(LOADER_HASH_TAGS, args, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already in the menu are removed before the post menu is inflated.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.psn_post, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_post) {
            // The post item submits the draft and consumes the event; other items fall through to
            // super.
            submitPost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showImageSourceDialog() {
        // Item order sets the indices the click handler switches on: 0 camera, 1 gallery, 2
        // cancel.
        final String[] items = new String[]{
                getString(R.string.psn_upload_source_camera),
                getString(R.string.psn_upload_source_gallery),
                getString(R.string.psn_upload_cancel)
        };

        Builder builder = new Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:

                        // ask for camera permission
                        if (cameraPermission.hasPermission()) {
                            openCamera();
                        } else {
                            cameraPermission.requestPermissionForResource(R.string.error_message_camera_take_photo, PsnPostFragment.this, REQUEST_CAMERA);
                        }
                        break;
                    case 1:
                        // ask for gallery permission
                        if (storagePermission.hasPermission()) {
                            openGallery();
                        } else  {
                            storagePermission.requestPermissionForResource(R.string.error_message_camera_storage, PsnPostFragment.this, REQUEST_STORAGE);
                        }
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });

        builder.show();
    }

    private void openGallery() {
        // The result comes back in onActivityResult with REQUEST_PICK_PHOTO_GALLERY, carrying the
        // picked image's URI as its data.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, REQUEST_PICK_PHOTO_GALLERY);
    }

    private void openCamera() {
        File cacheDir = getContext().getCacheDir();
        if (cacheDir == null) {
            showErrorSnackbar(R.string.error_message_camera_storage);
            return;
        }
        // Set to true only where the capture activity is started; otherwise the error snackbar
        // below is shown.
        boolean error = false;
        File tempDir = new File(cacheDir, getString(R.string.cache_psn));
        if (FileUtils.ensureDirectory(tempDir)) {
            try {
                // This file's path goes into the capture intent; handleCameraResult later decodes
                // the file and deletes it.
                tempImageFile = File.createTempFile("temp_user_psn", ".jpg", tempDir);
            } catch (IOException e) {
                Logger.debug(TAG, "openCameraIntent: " + e.getMessage());
            }
            if (tempImageFile != null) {
                Intent takePictureIntent = AppUtil.createImageCaptureIntent(getContext(), tempImageFile);
                if (takePictureIntent != null) {
                    startActivityForResult(takePictureIntent, REQUEST_PICK_PHOTO_CAMERA);
                    error = true;
                }
            }
        }
        // in case exception were caught etc.
        if (!error) {
            showErrorSnackbar(R.string.error_creating_picture);
        }
    }

    private void showErrorSnackbar(int resId) {
        // Anchored on the add-photo button and shown for the long duration with a dismiss action.
        MessageFactory.createSnackbar(addPhotoButton)
                .setSnackTextResId(resId)
                .applyDuration(ToastDuration.LONG)
                .setActionResId(R.string.dismiss, null)
                .show();
    }

    private void submitPost() {
        AppUtil.hideKeyboardForFragment(this);
        String text = messageInput.getText().toString();
        // Text is required even when a photo is attached; an empty draft only shows a snackbar.
        if (TextUtils.isEmpty(text)) {
            MessageFactory.createSnackbar(messageInput)
                    .setSnackTextResId(R.string.error_psn_empty_message)
                    .show();
        } else {

            List<String> tags = HashTagUtils.extractHashTags(text);
            // The new message gets a random UUID id, the current attendee, the current time and
            // the tags pulled from the text. imagePath is attached as it stands, null when there
            // is no photo.
            Message2 message = new Message2(
                    UUID.randomUUID().toString(),
                    null,
                    AttendeeApi.getInstance().getCurrentAttendee(),
                    new Date(),
                    0,
                    0,
                    null,
                    null,
                    text,
                    null,
                    null,
                    false,
                    tags,
                    true,
                    imagePath
            );

            MessageStore
                    .newInstance()
                    .save(message, true, false);

            ServiceManager.getInstance().refresh();

            ActivityUtils.hideKeyboard(getActivity());
            // analytics
            postEvent(new AnalyticsEvent2(getNavigation(), "Sent PSN Post", imagePath == null ? "without image" : "with image"));

        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Shown for every result, unrelated codes included; the main-thread callback hides it
        // again, but only while the fragment is still added.
        loadingBar.setVisibility(View.VISIBLE);
        // Decoding and file writing run on the executor's thread and set picture and imagePath
        // there; views are touched only in the runnable posted back to the main thread.
        TaskExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                boolean shouldUpdate = false;
                // A gallery result counts whenever data is present, whatever the result code. A
                // camera result counts only on RESULT_OK, since its photo is in tempImageFile
                // rather than in the intent.
                if (requestCode == REQUEST_PICK_PHOTO_GALLERY && data != null) {
                    handleGalleryResult(data);
                    shouldUpdate = true;
                } else if (requestCode == REQUEST_PICK_PHOTO_CAMERA) {
                    if (resultCode == Activity.RESULT_OK) {
                        handleCameraResult();
                        shouldUpdate = true;
                    }
                }
                final boolean shouldUpdateA = shouldUpdate;
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the view work if the fragment was detached while the background
                        // task ran.
                        if (isAdded()) {
                            loadingBar.setVisibility(View.GONE);
                            if (shouldUpdateA) {
                                // Success is judged by imagePath alone; if a path exists but the
                                // bitmap did not decode, the preview stays as it was and the tips
                                // remain.
                                if (AppUtil.isNotEmpty(imagePath)) {
                                    updatePreview();
                                    if (picture != null) {
                                        hideTips();
                                    }
                                } else {
                                    // reset if failed to load the bitmap
                                    clearImage();
                                    SnackbarBuilder snackbarBuilder = MessageFactory.createSnackbar(getActivity());
                                    if (snackbarBuilder != null) {
                                        snackbarBuilder
                                                .setSnackTextResId(R.string.error_saving_photo)
                                                .show();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleGalleryResult(Intent intent) {
        Uri selectedImage = intent.getData();
        // With a usable file path, the bitmap loads straight from that file and the path is
        // attached as it stands.
        imagePath = ImageUtils.getRealPath(selectedImage);
        if (imagePath != null) {
            picture = ImageUtils.loadBitmap(new File(imagePath));
        }
        // Without a file path, load from the URI if storage access is granted
        else if (ActivityCompat.checkSelfPermission(getActivity(), permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Without a path, the image is read from the URI and written to a new file so
            // submitPost has a path. Without the storage permission imagePath stays null, and the
            // main-thread callback clears the photo and shows an error.
            picture = ImageUtils.loadBitmap(selectedImage);
            imagePath = ImageUtils.saveToFile(picture);
        }

        // trigger analytics
        if (imagePath != null) {
            Product.getInstance().getAnalytics().track(new AnalyticsEvent2(getNavigation(), "Picked PSN Post Image", "from library"));
        }
    }

    private void handleCameraResult() {
        picture = ImageUtils.loadBitmap(tempImageFile);
        // A failed decode nulls imagePath, which the caller reads as failure; the temp file is
        // left in place in that case.
        if (picture == null) {
            imagePath = null;
            return;
        }
        OutputStream fOut = null;
        try {
            // The copy is named by the current millisecond count plus ".jpg" in the app image
            // directory. The temp file is deleted and imagePath set before the write, so a write
            // failure nulls imagePath again in the catch.
            File saveFile = new File(StorageUtils.getImageDir(getContext()), String.valueOf(System.currentTimeMillis()) + ".jpg");
            tempImageFile.delete();
            tempImageFile = null;
            imagePath = saveFile.getPath();
            fOut = new FileOutputStream(saveFile);
            // Re-encodes the decoded bitmap as JPEG at quality 95 into the new file.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
            fOut.flush();
            Product.getInstance().getAnalytics().track(new AnalyticsEvent2(getNavigation(), "Picked PSN Post Image", "from camera"));
        } catch (IOException e) {
            imagePath = null;
            Logger.debug(TAG, "onActivityResult: " + e.getMessage());
        } finally {
            // Close errors are ignored; imagePath was already set by then.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                }
            }
        }
    }


    public void updatePreview() {
        // Only shows a photo; hiding the preview and the delete button is left to clearImage.
        if (picture != null) {
            // Make visible and show it.
            deletePictureButton.setVisibility(View.VISIBLE);
            pictureView.setImageBitmap(picture);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // imagePath is stored even when null, which loadState reads back as no photo; the temp
        // file path is stored only while tempImageFile is set.
        outState.putString(STATE_IMAGE_PATH, imagePath);
        if (tempImageFile != null) {
            outState.putString(STATE_TEMP_IMAGE_PATH, tempImageFile.getPath());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        if (loaderId == LOADER_HASH_TAGS) {
            // Builds the query for the prefix that loadHashTags put in the bundle; any other id
            // gets no loader.
            return new PsnHashTagLoader().forTag(args.getString(ARG_HASH_TAG));
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_HASH_TAGS) {
            // The new suggestions replace the cursor the adapter was showing.
            hashTagAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The null check covers a reset that arrives before setupHashTagList has made the adapter;
        // swapping in null makes the adapter stop using the old cursor.
        if (hashTagAdapter != null) {
            hashTagAdapter.swapCursor(null);
        }
    }

    @Override
    public LayoutMode getPanelMode() {
        return LayoutMode.SLAVE;
    }
}
