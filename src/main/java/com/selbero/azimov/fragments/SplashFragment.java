package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;

/**
 * The splash screen shown while the app starts: the app's icon in the middle of the screen. The
 * host activity, when it listens, is told once the splash is on screen.
 */
public class SplashFragment extends Fragment {

    public interface SplashListener {
        void onSplashDone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        ImageView icon = new ImageView(inflater.getContext());
        icon.setImageResource(R.drawable.app_icon);
        layout.addView(icon, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof SplashListener) {
                    ((SplashListener) getActivity()).onSplashDone();
                }
            }
        });
    }
}
