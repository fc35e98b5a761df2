package com.selbero.azimov;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.selbero.azimov.services.FacebookApi;

import java.util.Arrays;

/**
 * Runs one Facebook step for FacebookApi, named by the intent's action: "login" signs in, "invite"
 * sends an app request (extras "message", "url" and, for one friend, "to") and "share" posts a link
 * (extras "name", "description", "link", "picture").
 * <p>
 * The sign-in answers through this activity's result, which goes on to FacebookApi's callbacks;
 * then the activity closes. Invitations and posts report nothing back, so it closes at once.
 */
public class FacebookDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // after a recreation the step is already under way
        if (savedInstanceState != null) {
            return;
        }

        final Intent intent = getIntent();
        final String action = intent.getAction();

        if ("login".equals(action)) {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "user_friends"));
            return;
        }

        if ("invite".equals(action)) {
            GameRequestDialog.show(this, new GameRequestContent.Builder()
                    .setMessage(intent.getStringExtra("message"))
                    .setTo(intent.getStringExtra("to"))
                    .setData(intent.getStringExtra("url"))
                    .build());
        } else if ("share".equals(action)) {
            ShareDialog.show(this, new ShareLinkContent.Builder()
                    .setContentTitle(intent.getStringExtra("name"))
                    .setContentDescription(intent.getStringExtra("description"))
                    .setContentUrl(toUri(intent.getStringExtra("link")))
                    .setImageUrl(toUri(intent.getStringExtra("picture")))
                    .build());
        }
        finish();
    }

    private static Uri toUri(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookApi.getInstance().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
