/*
 * A variant of AlertDialogFragment whose positive button asks the system for one permission and
 * posts no ActionEvent, while the negative button still posts one. The dialog shows no icon. The
 * permission name comes from "args_permission", a key Builder.build does not write, so the caller
 * adds it to the bundle itself.
 */
package com.selbero.azimov.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

/**
 * Alert dialog fragment for permissions, adds support to launch permission system dialog
 */
public class PermissionDialogFragment extends AlertDialogFragment {

    private String permission = "";

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        // The name stays empty when the key is absent, and the positive button then does nothing.
        permission = args.getString("args_permission", "");
    }

    @Override
    protected OnClickListener createPositiveListener() {
        return new OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(DialogInterface dialog, int which) {
                // Ask the system for the permission
                if (!TextUtils.isEmpty(permission)) {
                    Fragment parent = getParentFragment();
                    if (parent != null) {
                        // When the dialog is nested, the request goes to the parent fragment,
                        // otherwise to the host activity. The result then arrives in that
                        // component's onRequestPermissionsResult with the target request code.
                        parent.requestPermissions(new String[]{permission},
                                getTargetRequestCode());
                    } else {
                        Activity act = getActivity();
                        //noinspection ConstantConditions
                        act.requestPermissions(new String[]{permission},
                                getTargetRequestCode());
                    }
                }
            }
        };
    }

    @Override
    protected boolean shouldShowIcon() {
        return false;
    }
}
