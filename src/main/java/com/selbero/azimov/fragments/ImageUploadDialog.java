/*
 * Shows a dialog of photo choices for the attendee profile and reports the chosen one back to the
 * target fragment. Each button, including the import buttons built from the comma-separated import
 * types in the app settings, calls sendResult with its own action code. sendResult passes that
 * code as the result code to the target fragment's onActivityResult and then dismisses the dialog.
 * Which buttons are visible is decided at the end of onViewCreated, from the profile's photo URLs
 * and the image-upload setting.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.AttendeeProfile;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.AzimovButton;

/**
 * Dialog used to display the image picker options
 */
public class ImageUploadDialog extends androidx.fragment.app.DialogFragment {

	/**
	 * The buttons we need to organise
	 */
	private Button cameraButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_profile_imageupload, container, false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(Strings.detailAttendeeAlertUploadImageAlertTitle());
		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		
		// Get the values we need from the app settings
		String importTypes = AppSettings.getImportTypes();
		boolean showUploadButtons = AppSettings.isImageUploadEnabled();
		
		// Get the profile
		AttendeeProfile profile = AttendeeApi.getInstance().getExternalProfile();
		// True when either the full photo URL or the thumbnail URL is non-empty; only then is the
		// delete button shown.
		boolean hasPhoto = !TextUtils.isEmpty(profile.getPhotoUrl()) || !TextUtils.isEmpty(profile.getPhotoThumbnailUrl());	
		
		LinearLayout buttons = ((LinearLayout) view.findViewById(R.id.buttons));
		
		// Set up the delete button
		Button deleteButton = ((Button) view.findViewById(R.id.remove));
		deleteButton.setTextColor(ThemeManager.getColor(getContext(), R.color.my_profile_imageupload_textColor));
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
	    		sendResult(734, null);
			}
		});		
		
		// Set up the camera button
		cameraButton = ((Button) view.findViewById(R.id.camera));
		cameraButton.setTextColor(ThemeManager.getColor(getContext(), R.color.my_profile_imageupload_textColor));		
		setupCameraButton();
		
		// Set up the gallery button
		Button galleryButton = ((Button) view.findViewById(R.id.gallery));
		galleryButton.setTextColor(ThemeManager.getColor(getContext(), R.color.my_profile_imageupload_textColor));		
		galleryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
	    		sendResult(24525, null);
			}
		});
		
		// Prepare the import buttons
		if (!TextUtils.isEmpty(importTypes)) {
			
			for (String importType : importTypes.split(",")) {
				
				final String type = importType.trim();
				Button button = new AzimovButton(getActivity(), null, R.attr.buttonBarButtonStyle);
				button.setTextColor(ThemeManager.getColor(getContext(), R.color.my_profile_imageupload_textColor));
				
				String buttonText = ResourceUtils.lookupString("change_photo_import_" + type);
				if (AppUtil.isNotEmpty(buttonText)) {

					button.setText(buttonText);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent();
							// The chosen type reaches the target fragment as the Intent's type, so
							// the receiver can tell which import was picked.
							intent.setType(type);
							sendResult(9453, intent);
						}
					});

					button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

					// Each button is inserted at index 2, so the buttons layout must already hold
					// at least two children. Later types push earlier ones down: for "a,b", b ends
					// at index 2 and a at index 3.
					buttons.addView(button, 2, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
		}
		
		// Setup button visibility
		deleteButton.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
		// This runs after setupCameraButton has made the camera button visible, so the upload
		// setting decides its final visibility.
		cameraButton.setVisibility(showUploadButtons ? View.VISIBLE : View.GONE);
		galleryButton.setVisibility(showUploadButtons ? View.VISIBLE : View.GONE);		
	}
	
	/**
	 * Send the result to the parent
	 * @param action the action id
	 * @param intent the data to send, may be null
	 */
	private void sendResult(int action, Intent intent) {
		
		// With no target fragment no result is sent, but dismiss() still runs.
		androidx.fragment.app.Fragment fragment = getTargetFragment();
		if (fragment != null) {
			// The target's own request code is passed back unchanged, and the action code becomes
			// the result code.
			fragment.onActivityResult(getTargetRequestCode(), action, intent);
		}
		
		dismiss();		
	}
	
	/**
	 * Set up the camera button
	 */
	private void setupCameraButton() {
		
				
		// Made visible here, but onViewCreated later overrides this from the image-upload setting.
		cameraButton.setVisibility(View.VISIBLE);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
	    		sendResult(644, null);
			}
		});		
	}	
}
