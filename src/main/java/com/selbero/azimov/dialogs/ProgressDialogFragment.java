/*
 * A dialog with no title that shows a circular progress bar and closes itself when notified
 * through ProgressListener. onViewCreated binds the bar, onProgress fills it and dismisses at 100
 * percent or more, and onMessage dismisses on any message once a view exists. If the device is
 * offline when the view is created, the text switches to an offline message and the bar is hidden.
 */
package com.selbero.azimov.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ProgressListener;
import com.selbero.azimov.util.NetworkUtils;

public class ProgressDialogFragment extends DialogFragment implements ProgressListener {

    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_db_download_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.circular_progress);

        if (!NetworkUtils.isOnline()) {
            TextView text1 = (TextView) view.findViewById(R.id.discover_download_db_dialog_text);
            text1.setText(R.string.discover_db_download_dialog_text1_offline);
            view.findViewById(R.id.circular_progress).setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(int percent) {
        progressBar.setProgress(percent);
        // For example, onProgress(100) and onProgress(120) both dismiss the dialog, while 99 only
        // updates the bar.
        if (percent >= 100) {
            dismiss();
        }
    }

    @Override
    public void onMessage(String message) {
        // This returns before dismiss when the view was never created or is already destroyed.
        if (getView() == null) {
            return;
        }

        dismiss();
    }
}
