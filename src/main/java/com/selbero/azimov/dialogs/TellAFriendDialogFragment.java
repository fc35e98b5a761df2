/*
 * Lets the user pick an app to recommend this app through. onCreate collects the activities that
 * accept a plain-text ACTION_SEND, sorted by display name, and onViewCreated lists them with this
 * fragment as the click listener. onItemClick sends the chosen target down one of four paths:
 * Twitter, Facebook, the messaging app or a generic launch, and then dismisses the dialog. The
 * share text comes from InfoConfig with tokens resolved by ShareUtil, and resolveShareText
 * supplies a default when that text is empty.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pritelor.config.InfoConfig;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.AppListAdapter;
import com.selbero.azimov.exceptions.LoginRequiredException;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.util.ShareUtil;

import java.util.Collections;
import java.util.List;

public class TellAFriendDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * The list is filled in onCreate before any view exists, so onViewCreated can hand it straight
     * to the adapter.
     */
    private List<ResolveInfo> shareTargets;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final PackageManager pm = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which are
        // the ones an implicit send can reach.
        shareTargets = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Collections.sort(shareTargets, new ResolveInfo.DisplayNameComparator(pm));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setTitle(R.string.title_tell_a_friend);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tell_a_friend, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = (ListView) view.findViewById(R.id.lv_intent_list);
        lv.setOnItemClickListener(this);
        lv.setAdapter(new AppListAdapter(shareTargets, getActivity().getPackageManager()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final ResolveInfo applicationInfo = (ResolveInfo) adapterView.getItemAtPosition(position);
        final String packageName = applicationInfo.activityInfo.packageName;
        // The name points at the exact activity listed for ACTION_SEND. The Twitter and generic
        // branches start it with this launcher-style intent plus their extras.
        final ComponentName name = new ComponentName(packageName, applicationInfo.activityInfo.name);

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.setComponent(name);

        if ("com.twitter.android".equalsIgnoreCase(packageName)) {
            launchIntent
                    .putExtra(Intent.EXTRA_TEXT, resolveShareText(ShareUtil.resolveTokens(InfoConfig.getTellAFriendTwitter())));
            startActivity(launchIntent);
        } else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
            try {
                // This branch does not use the launch intent. On LoginRequiredException the catch
                // logs in first and retries the share once, and only when the callback reports
                // true.
                FacebookApi.getInstance().shareApp();
            } catch (LoginRequiredException e) {
                FacebookApi.getInstance().login(getActivity(), new FinishListener() {
                    @Override
                    public void onFinish(Boolean success) {
                        if (success != null && success) {
                            try {
                                FacebookApi.getInstance().shareApp();
                            } catch (LoginRequiredException ex) {
                                Logger.error(this, "Facebook login required", ex);
                            }
                        }
                    }
                });
            }
        } else if (packageName.contains("com.android.mms")) {
            // This branch matches any package whose name contains the messaging package name. It
            // sends a fresh ACTION_SEND instead, aimed at the default SMS app when one is reported
            // and otherwise left for the system to resolve.
            String body = resolveShareText(ShareUtil.resolveTokens(InfoConfig.getTellAFriendBody()));

            final String defaultApplication = Telephony.Sms.getDefaultSmsPackage(getActivity());

            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);

            if (defaultApplication != null) {
                sendIntent.setPackage(defaultApplication);
            }

            startActivity(sendIntent);
        } else {
            // Only this branch adds a subject; the body falls back to the default text when the
            // configured body resolves to empty.
            String subject = ShareUtil.resolveTokens(InfoConfig.getTellAFriendSubject());
            launchIntent.putExtra(Intent.EXTRA_TEXT,
                    resolveShareText(ShareUtil.resolveTokens(InfoConfig.getTellAFriendBody())));
            launchIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(launchIntent);
        }

        // This runs after every branch, including the Facebook one, whose share may still be
        // waiting on login; the login callback uses no state of this fragment.
        dismiss();
    }

    // Falls back to a default text naming the app when no share text is configured
    private String resolveShareText(String baseText) {
        // For null or empty input, the default string is formatted with the app's label as the
        // first argument and its package name as the second.
        if (!TextUtils.isEmpty(baseText)) {
            return baseText;
        }

        final String applicationName = getString(getActivity().getApplicationInfo().labelRes);
        return String.format(getString(R.string.tell_a_friend_default), applicationName, getActivity().getPackageName());
    }
}
