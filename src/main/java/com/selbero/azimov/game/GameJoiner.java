package com.selbero.azimov.game;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AzimovEditText;

import org.json.JSONArray;

/**
 * Lets the user enter a game code: by scanning it (the scanner screen stores the code, which the
 * game screen submits when it shows again) or by typing it.
 */
public class GameJoiner {

    // the camera request code, answered in the fragments' onRequestPermissionsResult
    static final int CAMERA_REQUEST = 8;

    /**
     * Offers the game's input methods: a single one starts at once, several are offered in a
     * choice.
     */
    public void join(final Context context, final PermissionHelper cameraPermission, final Fragment fragment) {
        JSONArray methods = AppSettings.getInputMethods();
        boolean scan = false;
        boolean manual = false;
        for (int i = 0; methods != null && i < methods.length(); i++) {
            scan |= "scan".equals(methods.optString(i));
            manual |= "manual".equals(methods.optString(i));
        }

        if (scan && manual) {
            String[] choices = {
                    context.getString(R.string.game_code_qr_scan_method),
                    context.getString(R.string.game_code_manual_method)
            };
            new AlertDialog.Builder(context)
                    .setTitle(R.string.game_enter_button_title)
                    .setItems(choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                startScanWithPermission(context, cameraPermission, fragment);
                            } else {
                                startManualEntry(context);
                            }
                        }
                    })
                    .show();
        } else if (scan) {
            startScanWithPermission(context, cameraPermission, fragment);
        } else if (manual) {
            startManualEntry(context);
        } else {
            MessageFactory.createToast().setTextResId(R.string.game_no_input_methods).show();
        }
    }

    /**
     * Opens the scanner, asking for the camera first when needed.
     */
    public void startScanWithPermission(Context context, PermissionHelper cameraPermission, Fragment fragment) {
        if (cameraPermission.hasPermission()) {
            startScan();
        } else {
            cameraPermission.requestPermissionForResource(R.string.permissions_camera, fragment, CAMERA_REQUEST);
        }
    }

    public void onCameraPermissionGranted() {
        startScan();
    }

    public void startScan() {
        ReplaceInfoUtil.post(new Nav("/barcode_scanner"));
    }

    /**
     * Asks for the code in a dialog and submits it.
     */
    public void startManualEntry(Context context) {
        final EditText input = new AzimovEditText(context);
        input.setHint(R.string.game_add_manual_hint);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine();
        new AlertDialog.Builder(context)
                .setTitle(R.string.game_add_manual_title)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new GameCodeSubmitter().submit(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
