/*
 * Lets the user pick one of two photo overlay frames and then moves on to choosing a post source.
 * Each frame has an image and a button that share one listener. A click packs the frame's drawable
 * resource id under the "overlay" key in a Bundle, attaches it to a navigation to
 * "/choose_post_source" and posts that through ReplaceInfoUtil.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Fragment that shows how to choose and overlay with the Photo App
 */
public class OverlayPickerFragment extends NavigationFragment {

    /**
     * The two listeners differ only in the drawable id they send, so the next screen tells the
     * frames apart only by the int stored under "overlay".
     */
    private View.OnClickListener skyAndGrassListener = new View.OnClickListener(){
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putInt("overlay", R.drawable.photoapp_frame_1);
            Nav nav = new Nav("/choose_post_source");
            nav.putBundle(args);
            ReplaceInfoUtil.post(nav);
        }
    };

    private View.OnClickListener serpentListener = new View.OnClickListener() {

        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putInt("overlay", R.drawable.photoapp_frame_2);
            Nav nav = new Nav("/choose_post_source");
            nav.putBundle(args);
            ReplaceInfoUtil.post(nav);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pick_overlay, container, false);

        //Setup onClick listener for the Sky and Grass frame
        ImageButton skyAndGrassButton = (ImageButton) view.findViewById(R.id.SkyAndGrassButton);
        ImageView skyAndGrassImageView = (ImageView) view.findViewById(R.id.SkyAndGrassImageView);
        // Wiring the same listener to both the image and the button means tapping either one picks
        // the same frame.
        skyAndGrassImageView.setOnClickListener(skyAndGrassListener);
        skyAndGrassButton.setOnClickListener(skyAndGrassListener);

        //Setup onClick listener for the Serpent frame image
        ImageButton serpentButton = (ImageButton) view.findViewById(R.id.SerpentButton);
        ImageView serpentImageView = (ImageView) view.findViewById(R.id.SerpentImageView);
        serpentButton.setOnClickListener(serpentListener);
        serpentImageView.setOnClickListener(serpentListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Adds nothing beyond the superclass; all the click wiring happens in onCreateView.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
