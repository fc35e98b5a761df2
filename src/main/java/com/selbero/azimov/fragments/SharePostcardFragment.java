/*
 * Lays out the picture above a full-width share button, then loads the file named by the
 * navigation's url straight into the view. When the path is missing or the file does not exist,
 * the button is disabled and no listener is set; otherwise a tap turns the file into a uri and
 * sends it through the system chooser.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.AzimovButton;

import java.io.File;

/**
 * Shows a postcard the user has just made (the picture file given as the navigation's url), with a
 * button that shares it through the apps that take pictures.
 */
public class SharePostcardFragment extends BaseFragment {

    private ImageView postcard;
    private Button share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtil.dimensToPx(16);
        layout.setPadding(padding, padding, padding, padding);

        postcard = new ImageView(context);
        postcard.setAdjustViewBounds(true);
        postcard.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(postcard, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        share = new AzimovButton(context);
        share.setText(R.string.Share);
        layout.addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Nav nav = getNavigation();
        final String path = nav == null ? null : nav.getTargetUrl();
        // A missing path or file leaves the picture empty and the button disabled, so nothing can
        // be shared.
        if (path == null || !new File(path).exists()) {
            share.setEnabled(false);
            return;
        }

        // decodeFile gives null for a file it cannot decode, which leaves the view empty while
        // sharing stays enabled.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        postcard.setImageBitmap(bitmap);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = AppUtil.getFileUri(v.getContext(), new File(path));
                // When no uri can be made for the file, the tap does nothing.
                if (uri == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The type is always image/jpeg, whatever the file holds.
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets the app picked in the chooser open the uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.Share)));
            }
        });
    }
}
