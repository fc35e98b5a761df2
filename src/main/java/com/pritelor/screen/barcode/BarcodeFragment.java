/*
 * Shows the stored barcode inside a fragment layout. onCreateView inflates the layout,
 * onViewCreated looks up the image and instruction views, and onActivityCreated then renders
 * SyncUserPrefs.getQrCode() into the image using the navigation entry's width, height and format.
 * The options menu offers a cancel item that closes the screen like a back press.
 */
package com.pritelor.screen.barcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.SyncUserPrefs;

public class BarcodeFragment extends BaseFragment {
    private ImageView imageView;
    private TextView instructionsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.barcode_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.iv_barcode);
        instructionsView = (TextView) view.findViewById(R.id.tv_barcode_instructions);
    }

    /**
     * Uses imageView and instructionsView, so they must already have been assigned in onViewCreated(View,
     * Bundle).
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Nav nav = getNavigation();
        // Unlike BarcodeDialog, the navigation entry is used without a null check, so
        // getNavigation() must return a value here.
        int width = nav.getWidth();
        int height = nav.getHeight();

        String barcode = SyncUserPrefs.getQrCode();

        BarcodeGenerator barcodeGenerator = new BarcodeGenerator(width, height, nav.getBarcodeFormat(), barcode);

        imageView.setImageBitmap(barcodeGenerator.render());
        instructionsView.setText(Strings.qrAlertViewControllerInstructions());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items contributed by the activity or other fragments, so only this
        // screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_barcode_viewer, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_cancel) {
            closeScreen();
        }
        // Returns true for every item, so the selection counts as handled even when it is not the
        // cancel item.
        return true;
    }

    /**
     * Behaves like a back press; does nothing when getActivity() returns null.
     */
    private void closeScreen() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
