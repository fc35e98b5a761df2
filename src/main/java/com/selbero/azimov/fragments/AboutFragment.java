/*
 * Builds the about screen as a fixed list of views in a merge adapter, not from a cursor.
 * initLoader reads a JSON array of row specs from the app settings and turns each spec into a
 * view: a themed logo, an HTML info text with an optional device number, or a clickable row. If no
 * spec adds anything, it uses a logo, action-list and text layout. Row clicks go to helpers that
 * send feedback or data-protection emails, open the store, show a share dialog, post navigation or
 * open URLs. The useIcons field must be set in initLoader before any row is built, since most row
 * builders read it.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.pritelor.config.InfoConfig;
import com.pritelor.core.product.AppInfoProvider;
import com.pritelor.core.product.DeviceInfo;
import com.pritelor.core.product.DeviceInfoFormatter;
import com.pritelor.core.product.Product;
import com.pritelor.screen.privacy.TermsOfServiceFeature;
import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.dialogs.TellAFriendDialogFragment;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.RowBuilder;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display about screen
 */
public class AboutFragment extends CursorListFragment2 {

    /**
     * Whether rows show icons
     */
    boolean useIcons;

    /**
     * Runs the whole screen build in this order: set useIcons, parse the configured spec list and
     * add views per recognised type in array order, fall back to the default layout when nothing
     * was added, install the adapter, then handle a send_feedback navigation target.
     */
    @Override
    protected void initLoader() {
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        // should we use icons?
        useIcons = AppSettings.useAboutIcons();

        // use settings
        String items = AppSettings.getAboutItems("[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]");

        // parse
        boolean hasContent = false;
        // With no configured value, the settings default is a three-entry array, so the screen
        // shows the logo, the action rows, then the info text. Types may repeat, and each
        // occurrence adds its views again.
        try {
            JSONArray array = new JSONArray(items);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject and getString throw JSONException when an entry is not an object
                // or has no type, which ends the loop at that entry.
                JSONObject object = array.getJSONObject(i);
                String type = object.getString("type");
                // optString gives an empty string when title is missing, which the add*Item
                // methods treat like null and replace with their string resource.
                String title = object.optString("title");
                // Matching is exact and case-sensitive; an unknown type adds nothing and leaves
                // hasContent unchanged.
                switch (type) {
                    case "info_image":
                        // display info logo
                        addImageItem(adapter);
                        hasContent = true;
                        break;
                    case "info_text":
                        addDescriptionItem(adapter);
                        hasContent = true;
                        break;
                    case "action_list":
                        addDefaultItems(adapter);
                        hasContent = true;
                        break;
                    // Each attribute tries alternate keys in order until one is non-empty: text
                    // then title, url then link_url then link, icon_url then picture_url. For
                    // example, an entry with only title Map and link_url x gives text Map, url x
                    // and an empty icon URL.
                    case "url":
                        // get attributes and pass on
                        String text = object.optString("text");
                        if (TextUtils.isEmpty(text)) {
                            // use label
                            text = object.optString("title");
                        }
                        String url = object.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            url = object.optString("link_url");
                        }
                        if (TextUtils.isEmpty(url)) {
                            url = object.optString("link");
                        }
                        String pictureUrl = object.optString("icon_url");
                        if (TextUtils.isEmpty(pictureUrl)) {
                            pictureUrl = object.optString("picture_url");
                        }
                        addLinkItem(adapter, text, url, pictureUrl);
                        hasContent = true;
                        break;
                    // Handled the same way as url. The text, url and pictureUrl variables declared
                    // in the url case are reused here, because all cases of one switch share a
                    // single scope.
                    case "custom":
                        // get attributes and pass on
                        text = object.optString("text");
                        if (TextUtils.isEmpty(text)) {
                            // use label
                            text = object.optString("title");
                        }
                        url = object.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            url = object.optString("link_url");
                        }
                        if (TextUtils.isEmpty(url)) {
                            url = object.optString("link");
                        }
                        pictureUrl = object.optString("icon_url");
                        if (TextUtils.isEmpty(pictureUrl)) {
                            pictureUrl = object.optString("picture_url");
                        }
                        addLinkItem(adapter, text, url, pictureUrl);
                        hasContent = true;
                        break;
                    // hasContent is set even though addSettingsItem adds no row when the app has
                    // no settings, so such a spec alone can leave the list empty.
                    case "settings":
                        addSettingsItem(adapter, title);
                        hasContent = true;
                        break;
                    case "ratethisapp":
                        addRateItem(adapter, title);
                        hasContent = true;
                        break;
                    case "tellafriend":
                        addShareItem(adapter, title);
                        hasContent = true;
                        break;
                    case "sendfeedback":
                        addFeedbackItem(adapter, title);
                        hasContent = true;
                        break;
                    case "view_terms_of_service":
                        addTermsItem(adapter, title);
                        hasContent = true;
                        break;
                    case "contact_data_protection_officer_email":
                        addDpoEmailItem(adapter, title);
                        hasContent = true;
                        break;
                    case "contact_data_protection_officer_url":
                        addDpoUrlItem(adapter, title);
                        hasContent = true;
                        break;
                    case "poweredby":
                        addPoweredByItem(adapter, title);
                        hasContent = true;
                        break;
                }
            }
        } catch (JSONException e) {
            // A malformed string or entry is only logged. Rows added before the failing entry are
            // kept, and if none were added the default layout below is used.
            Logger.debug("About_Fragment", e.getMessage());
        }

        // nothing added?
        if (!hasContent) {
            // use default layout
            addImageItem(adapter);
            // Together with the logo above and the info text below, this repeats the built-in
            // default layout, so an empty array, unparsable JSON or only unknown types still give
            // a full screen.
            addDefaultItems(adapter);
            addDescriptionItem(adapter);
        }

        // set adapter
        setListAdapter(adapter);

        // global send feedback?
        Nav navigation = getNavigation();
        // Checked after the adapter is set. A navigation whose target equals send_feedback sends
        // the feedback email each time initLoader runs with it.
        if (navigation != null && TextUtils.equals(navigation.getTarget(), "send_feedback")) {
            // open feedback email
            sendFeedbackEmail(requireActivity());
        }
    }

    /**
     * Add a row that opens the given url
     *
     * @param adapter
     * @param title
     * @param url
     * @param iconUrl
     */
    protected void addLinkItem(com.commonsware.cwac.merge.MergeAdapter adapter, String title, final String url, String iconUrl) {
        // Unlike the other rows, a link row always gets an icon, whatever useIcons says: the
        // remote image from iconUrl, with the website drawable as placeholder.
        adapter.addView(RowBuilder.of(getActivity(), title)
            .setImageUrl(iconUrl)
            .setPlaceholderRes(R.drawable.ic_social_website)
            .setOnClickListener((view) -> {
                openLink(url, view);
            }).build());
    }

    /**
     * A click does nothing when offline or when the spec gave no URL under any of its keys, and
     * the user gets no message.
     */
    private void openLink(String url, View view) {
        // only if network is available
        if (NetworkUtils.isOnline() && !TextUtils.isEmpty(url)) {
            AppUtil.LinkOpener.createForContext(getActivity(), url).open();
        }
    }

    /**
     * Add image item
     *
     * @param adapter
     */
    protected void addImageItem(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // look for image
        ImageView logo = new AzimovImageView(getActivity());
        // Views placed in a list need AbsListView layout params; full width with content height
        // lets the logo span the list.
        logo.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            AbsListView.LayoutParams.WRAP_CONTENT));
        // CENTER_INSIDE never scales up, and with adjustViewBounds set below, the view height
        // follows the drawable's aspect ratio instead of leaving empty bands.
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        Drawable drawable = ThemeManager.ThemeDrawableBuilder.of(getActivity())
            .withResId(R.drawable.info_res_info_logo)
            .build();
        logo.setImageDrawable(drawable);

        logo.setAdjustViewBounds(true);
        adapter.addView(logo);
    }

    /**
     * Get text
     *
     * @return
     */
    protected String getDescription() {
        // Overridable source of the info text. A null result leaves only the device number part,
        // if there is one.
        return InfoConfig.getInfoText();
    }

    /**
     * Add description item
     *
     * @param adapter
     */
    private void addDescriptionItem(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // The text is assembled as the info text followed by the optional device number block. For
        // info Hello and device number 12345, the result is Hello, two line breaks, then the
        // x_uuid string formatted with 12345. When both parts are empty, no view is added.
        String description = "";

        // add device id for support
        if (getResources().getBoolean(R.bool.info_show_uuid)) {
            // The device number block is shown only when the info_show_uuid boolean resource is
            // true.
            try {
                UUID uuid = UUID.fromString(AppUtil.getUniqueId(getActivity()));
                // Uses only the upper 64 bits of the device UUID, made non-negative, as a shorter
                // number for support.
                long uuidLong = Math.abs(uuid.getMostSignificantBits());

                // send uuid as string to avoid localization formatting
                description += "";
                description += "\n\n";
                description += getString(R.string.x_uuid, String.valueOf(uuidLong));
            } catch (NullPointerException e) {
                // If a NullPointerException is thrown while reading the id, the hosting activity
                // is finished. The method still goes on and may add the info text.
                getActivity().finish();
            }
        }

        String info = getDescription();
        if (info != null) {
            // Prepends, so the number block always comes after the info text.
            description = info + description;
        }

        // add description
        if (!TextUtils.isEmpty(description)) {
            // add body
            AzimovTextView body = new AzimovTextView(getActivity());
            // The assembled string is rendered as HTML through ViewUtils, not as plain text.
            ViewUtils.setHtmlText(description, body);

            // set styles
            body.setLineSpacing(
                ThemeManager.ThemeFloatBuilder.of(getActivity()).withResId(R.dimen.line_space_extra_description).getFloat(), 1);
            // 10 dp converted to pixels, applied on all four sides.
            int padding = AppUtil.dpToPx(10);
            body.setPadding(padding, padding, padding, padding);
            adapter.addView(body);
        }
    }

    /**
     * Every row builder below follows the same pattern: an empty or null title is replaced by a
     * string resource, the icon placeholder is optional, and the click handler delegates to a
     * helper. This one reads the icon setting from AppSettings directly, not from the useIcons
     * field.
     */
    private void addRateItem(com.commonsware.cwac.merge.MergeAdapter adapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = requireActivity().getString(R.string.rate_this_app);
        }
        boolean showIcons = AppSettings.useAboutIcons();
        RowBuilder builder = RowBuilder.of(getActivity(), title);
        if (showIcons) {
            builder.setPlaceholderRes(R.drawable.ic_social_rate);
        }
        adapter.addView(builder.setOnClickListener((view) -> onRateClick(view)).build());
    }

    private void onRateClick(View view) {
        AboutFragment.rateApp(getActivity());
    }

    private void addFeedbackItem(com.commonsware.cwac.merge.MergeAdapter adapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = requireActivity().getString(R.string.send_feedback);
        }
        RowBuilder builder = RowBuilder.of(getActivity(), title);
        if (useIcons) {
            builder.setPlaceholderRes(R.drawable.ic_social_feedback);
        }
        adapter.addView(builder.setOnClickListener((view) -> onFeedbackClick(view)).build());
    }

    private void onFeedbackClick(View view) {
        AboutFragment.sendFeedbackEmail(getActivity());
    }

    private void addTermsItem(com.commonsware.cwac.merge.MergeAdapter adapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = requireActivity().getString(R.string.view_terms_of_service_title);
        }

        RowBuilder builder = RowBuilder.of(getActivity(), title);
        if (useIcons) {
            builder.setPlaceholderRes(R.drawable.ic_view_terms_of_service);
        }
        adapter.addView(builder.setOnClickListener((view) -> onTermsClick(view)).build());
    }

    private void onTermsClick(View view) {
        openTermsUri(getActivity());
    }

    /**
     * The email and URL rows for the data protection officer share the same default title and
     * icon, so two such rows look identical and differ only in what a click does.
     */
    private void addDpoEmailItem(com.commonsware.cwac.merge.MergeAdapter adapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = requireActivity().getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);
        }
        RowBuilder builder = RowBuilder.of(getActivity(), title);
        if (useIcons) {
            builder.setPlaceholderRes(R.drawable.ic_contact_data_protection_officer);
        }
        adapter.addView(builder.setOnClickListener((view) -> onDpoEmailClick(view)).build());
    }

    private void onDpoEmailClick(View view) {
        sendDpoEmail(getActivity());
    }

    private void addDpoUrlItem(com.commonsware.cwac.merge.MergeAdapter adapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = requireActivity().getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);
        }
        RowBuilder builder = RowBuilder.of(getActivity(), title);
        if (useIcons) {
            builder.setPlaceholderRes(R.drawable.ic_contact_data_protection_officer);
        }
        adapter.addView(builder.setOnClickListener((view) -> onDpoUrlClick(view)).build());
    }

    private void onDpoUrlClick(View view) {
        openDpoUri(getActivity());
    }

    /**
     * Add powered by item
     *
     * @param adapter
     */
    private void addPoweredByItem(com.commonsware.cwac.merge.MergeAdapter adapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = requireActivity().getString(R.string.powered_by_company);
        }
        RowBuilder builder = RowBuilder.of(getActivity(), title);
        if (useIcons) {
            builder.setPlaceholderRes(R.drawable.ic_social_eventbase);
        }
        adapter.addView(builder.setOnClickListener((view) -> onPoweredByClick(view)).build());
    }

    private void onPoweredByClick(View view) {
        openPoweredByWebsite();
    }

    /**
     * Add share item
     *
     * @param adapter
     */
    private void addShareItem(com.commonsware.cwac.merge.MergeAdapter adapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = requireActivity().getString(R.string.tell_a_friend);
        }
        RowBuilder builder = RowBuilder.of(getActivity(), title);
        if (useIcons) {
            builder.setPlaceholderRes(R.drawable.ic_social_tellafriend);
        }
        adapter.addView(builder.setOnClickListener((view) -> onShareClick(view)).build());
    }

    private void onShareClick(View view) {
        AboutFragment.showTellAFriendDialog(getActivity());
    }

    /**
     * The settings row is added only when SettingsFragment reports settings for this activity,
     * even if the spec lists it; the title is resolved first either way.
     */
    private void addSettingsItem(com.commonsware.cwac.merge.MergeAdapter adapter, String title) {
        if (TextUtils.isEmpty(title)) {
            title = requireActivity().getString(R.string.app_preferences);
        }
        if (SettingsFragment.hasSettings(requireActivity())) {
            RowBuilder builder = RowBuilder.of(getActivity(), title);
            if (useIcons) {
                builder.setPlaceholderRes(R.drawable.ic_social_settings);
            }
            adapter.addView(builder.setOnClickListener((view) -> onSettingsClick(view)).build());
        }
    }

    /**
     * Opens settings by posting a Nav for the /settings path through ReplaceInfoUtil, using no
     * fragment state.
     */
    private static void onSettingsClick(View view) {
        // open settings
        ReplaceInfoUtil.post(new Nav("/settings"));
    }

    /**
     * Default items
     *
     * @param adapter
     */
    private void addDefaultItems(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // settings
        if (AppSettings.showSettings()) {
            // Each default row is gated by its own AppSettings flag and added in a fixed order:
            // settings, rate, share, feedback, powered by, then terms and DPO email. The null
            // titles select the string resources.
            addSettingsItem(adapter, null);
        }
        // rate app
        if (AppSettings.showRateApp()) {
            addRateItem(adapter, null);
        }

        // share app
        if (AppSettings.showTellAFriend()) {
            addShareItem(adapter, null);
        }

        // send feedback?
        if (AppSettings.showSendFeedback()) {
            addFeedbackItem(adapter, null);
        }

        // powered by?
        if (AppSettings.showPoweredBy()) {
            addPoweredByItem(adapter, null);
        }

        // show view terms of service item?
        if (new TermsOfServiceFeature().isEnabled()) {
            // The terms feature flag adds both the terms row and the DPO email row; the DPO URL
            // row appears only when a spec asks for it.
            addTermsItem(adapter, null);
            addDpoEmailItem(adapter, null);
        }

    }

    /**
     * The screen is built from views in initLoader, so no cursor loader is created here and the
     * load callbacks below do nothing.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Send the feedback email
     *
     * @param context
     *         the context
     */
    public static void sendFeedbackEmail(Context context) {
        // get extras
        String body = InfoConfig.getFeedbackBody();
        // Needs only a Context, and is reached from both the feedback row and the send_feedback
        // navigation in initLoader. The recipient is the single InfoConfig feedback address.
        String subject = InfoConfig.getFeedbackSubject();

        // send email
        String realBody = ShareUtil.resolveTokens(body);
        // Tokens in the subject and body are resolved before the device info is appended, so the
        // device text itself is not token-resolved. Analytics is tracked before the email is sent,
        // and the gamification event after it.
        String realSubject = ShareUtil.resolveTokens(subject);

        // append debug info
        realBody += DeviceInfoFormatter.format(Product.getInstance()
            .getComponent(AppInfoProvider.class)
            .getSnapshot());

        // track analytics
        Product.getInstance().getAnalytics().track(
            new AnalyticsEvent2("About This App", "Send Feedback", ""));

        // send email
        AppUtil.sendEmail(
            context,
            new String[] {
                InfoConfig.getFeedbackEmail()
            },
            realSubject,
            realBody,
            null,
            context.getString(R.string.send_feedback));

        // track gamification
        GameApi.getInstance().track(GameEventType.ABOUT_SEND_FEEDBACK);
    }

    /**
     * Reads the terms_of_service_more_info_uri string resource. Unlike link rows, it does not
     * check for a network connection.
     */
    private void openTermsUri(Context context) {
        String uri = context.getString(R.string.terms_of_service_more_info_uri);
        if (!TextUtils.isEmpty(uri)) {
            // Nothing opens when the resource string is empty. The URL is opened with getActivity(), not the
            // passed context.
            AppUtil.openUrl(getActivity(), uri);
        }
    }

    /**
     * Email the data protection officer
     *
     * @param context
     */
    public static void sendDpoEmail(Context context) {
        // get product info
        DeviceInfo deviceInfo = Product.getInstance()
            .getComponent(AppInfoProvider.class)
            .getSnapshot();

        // extras
        String toEmail = context.getString(R.string.terms_of_service_contact_data_protection_officer_email);
        // The subject is re: plus the event code from the device snapshot; for example, event code
        // 123 gives re: 123.
        String realSubject = "re: " + deviceInfo.getEventCode();

        // title
        String title = context.getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);

        // append debug info
        String realBody = "\n\n\n----";
        // The body starts with blank lines and a ---- separator above four labelled device fields.
        // Tokens are resolved only after these fields are appended, which is the reverse of the
        // feedback email.
        realBody += "\nDevice Id: " + deviceInfo.getDeviceId();
        realBody += "\nCluster Group: " + deviceInfo.getClusterGroup();
        realBody += "\nApp Code: " + deviceInfo.getAppCode();
        realBody += "\nEvent Code: " + deviceInfo.getEventCode();

        // encode
        realBody = ShareUtil.resolveTokens(realBody);

        // send email
        AppUtil.sendEmail(
            context,
            new String[] {
                toEmail
            },
            realSubject,
            realBody,
            null,
            title);
    }

    /**
     * Same pattern as openTermsUri, using the DPO URI resource: no network check, and nothing
     * happens when the string is empty.
     */
    private void openDpoUri(Context context) {
        String uri = context.getString(R.string.terms_of_service_contact_data_protection_officer_uri);
        if (!TextUtils.isEmpty(uri)) {
            AppUtil.openUrl(getActivity(), uri);
        }
    }

    /**
     * Open the app in the store
     *
     * @param activity
     */
    public static void rateApp(Activity activity) {
        // Offline, nothing happens at all: no analytics, no store opening and no gamification
        // event.
        if (NetworkUtils.isOnline()) {
            // track analytics
            Product.getInstance().getAnalytics().track(
                new AnalyticsEvent2("About This App", "Rate this App", ""));
            // The second argument is the rate_this_app string followed by three dots.
            AppUtil.openAppInMarket(activity, activity.getString(R.string.rate_this_app) + "...");

            // track gamification
            GameApi.getInstance().track(GameEventType.ABOUT_RATE);
        }
    }

    /**
     * Display tell a friend dialog
     *
     * @param activity
     */
    public static void showTellAFriendDialog(Activity activity) {
        // create dialogue
        new TellAFriendDialogFragment().show(((FragmentActivity) activity).getSupportFragmentManager(), "");
    }


    /**
     * Needs a connection and a non-empty powered_by_website resource; otherwise the click is
     * ignored.
     */
    private void openPoweredByWebsite() {
        // only if network is available
        if (NetworkUtils.isOnline()) {
            String website = getString(R.string.powered_by_website);

            if (!TextUtils.isEmpty(website)) {
                AppUtil.openUrl(getActivity(), website);
            }
        }
    }
}
