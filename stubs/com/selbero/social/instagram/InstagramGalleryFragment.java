/*
 * Stand-in for the Instagram module's screen (com.selbero.social.instagram), which is not in this
 * repository and not served by any registry. Instagram is an outside service that can't be reached
 * here, so the screen shows its empty state for the event's hashtag (setting API_instagram_hashtag).
 */
package com.selbero.social.instagram;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.ApiConfig;
import com.selbero.azimov.R;

public class InstagramGalleryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setGravity(Gravity.CENTER);
        String hashTag = ApiConfig.getInstagramHashtag();
        empty.setText(getString(R.string.instagram_empty, hashTag == null ? "" : "#" + hashTag));
        return empty;
    }
}
