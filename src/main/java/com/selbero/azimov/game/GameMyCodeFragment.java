/*
 * Shows the player's game code as a QR image and as text. The CodeEntry comes from the arguments
 * set by newInstance and is read in onCreate, so the fragment must be built with newInstance. A
 * tab update with the same key replaces the entry and rebinds both views.
 */
package com.selbero.azimov.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.NavigationFragment;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.ImageUtils;

public class GameMyCodeFragment extends NavigationFragment {

    /**
     * The entry whose code is shown. It is read from the arguments in onCreate and swapped when a
     * matching tab update arrives.
     */
    private CodeEntry tab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_my_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshViews(view);
    }

    private void refreshViews(View view) {
        bindQrCode(view);
        bindNumericCode(view);
    }

    private void bindQrCode(View view) {

        final ImageView qrCodeView = (ImageView) view.findViewById(R.id.game_my_code_qr_code);

        // The QR image is square, with both sides taken from the same dimension resource.
        int size = ThemeManager.ThemeFloatBuilder.of(Controller.getContext()).withResId(R.dimen.game_my_code_qr_code_size).getIntValue();

        Drawable qrCode = ImageUtils.createQrCode(tab.getCode(), size, size);
        // When no QR image is produced, the view is hidden and only the numeric code remains.
        if (qrCode != null) {
            qrCodeView.setImageDrawable(qrCode);
        } else {
            qrCodeView.setVisibility(View.GONE);
        }

    }

    private void bindNumericCode(View view) {
        final TextView codeView = (TextView) view.findViewById(R.id.game_my_code_numeric_code);
        codeView.setText(tab.getCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set by newInstance; without them getArguments() is null and
        // this line throws.
        tab = (CodeEntry) getArguments().getParcelable("ARG_GAME_TAB_MY_CODE");
    }

    public static GameMyCodeFragment newInstance(final CodeEntry tab) {
        GameMyCodeFragment gameMyCodeFragment = new GameMyCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_MY_CODE", tab);
        gameMyCodeFragment.setArguments(args);
        return gameMyCodeFragment;
    }

    @com.squareup.otto.Subscribe
    public void onGameTabUpdated(ItemHolder tabHolder) {

        // Updates are ignored when getView() returns null, because refreshViews needs a view.
        if (getView() == null) {
            return;
        }

        // Only an update whose key matches this tab's key is applied, and the matching item is
        // cast to CodeEntry.
        if (tab.getKey().equals(tabHolder.getItem().getKey())) {
            tab = (CodeEntry) tabHolder.getItem();
            refreshViews(getView());
        }

    }

    @Override
    public boolean shouldRegisterEvents() {
        return true;
    }

}
