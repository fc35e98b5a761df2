/*
 * Builds share rows for detail screens, and offers static helpers that hand email and SMS content
 * to AppUtil and fill {:name:} tokens from Settings. createShareRow inflates a two-line row and
 * picks its title, subtitle and icon from the style type. It then attaches a click listener that
 * runs the share for that type, records a game event and sends an analytics event labelled from
 * the type's name. The email helpers funnel into shareEmailWithFile, which passes a title built
 * from the Share string plus an ellipsis. No state is kept between calls.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.exceptions.LoginRequiredException;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.services.LinkedIn;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility to handle sharing of text, e-mails and SMS.
 *
 */
@Deprecated
public class ShareUtil {

    public static void shareText(FragmentActivity activity, String text) {
        // Passes a null subject, so the only difference from shareWithSubject is that no subject
        // is given.
        shareWithSubject(activity, text, null);
    }

    public static void shareWithSubject(FragmentActivity activity, String text, String subject) {
        // Does nothing
    }

    /**
     * Send an email
     *
     * @param subject The subject
     * @param body    The body
     */
    public static void shareEmail(Context context, String subject, String body) {
        // A null file makes this a plain text email through the same path as file attachments.
        shareEmailWithFile(context, subject, body, null);
    }

    /**
     * Send an email
     *
     * @param subject The subject
     * @param body    The body
     * @param file    The file
     */
    public static void shareEmailWithFile(Context context, String subject, String body, File file) {

        // Send the e-mail
        AppUtil.sendEmail(context, null, subject, body, file, context.getString(R.string.Share) + "...");
    }

    /**
     * Send an SMS
     *
     * @param activity The current activity
     * @param text     The text
     */
    public static void sendSms(Activity activity, String text) {
        // Send the SMS
        AppUtil.sendSms(activity, null, text);
    }

    /**
     * Take in text and check for any tokens, if there are any, pull
     * the resources and replace the tokens
     *
     * @param text The text with tokens
     * @return String The String with replacements
     */
    public static String resolveTokens(String text) {
        // A null text yields an empty string rather than null, so callers can use the result
        // directly.
        if (text != null) {
            // Matches tokens of the form {:name:} where name is one or more word characters; the
            // matcher keeps scanning the original string even after text is reassigned below.
            Matcher matcher = Pattern.compile("\\{:([\\w]+):\\}").matcher(text);
            while (matcher.find()) {
                String token = matcher.group();

                // Get the setting
                String value = Settings.getString(token.replace("{:", "").replace(":}", ""));
                // Tokens whose setting is empty or missing are left in the text as written; e.g.
                // "Join {:event_name:}" with setting "Expo" becomes "Join Expo", but with no
                // setting stays unchanged.
                if (!TextUtils.isEmpty(value)) {
                    // String.replace swaps every copy of the token at once, so a repeated token is
                    // fully resolved on its first match.
                    text = text.replace(token, value);
                }
            }
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Returns a view for creating a row to share
     *
     * @param activity  The current activity
     * @param header    The header
     * @param type      The style
     * @param item      The item to share
     * @param margin    The side margins
     * @param analytics The analytics
     * @param divider   The drawable for the content
     * @return View The view to add
     */
    public static View createShareRow(final FragmentActivity activity, String header, final DetailsDisplayQueries.StyleTyped type,
                                      final DataObject item, int margin, final String analytics, Drawable divider) {

        // Create a row
        final View view = View.inflate(activity, R.layout.row_2lines, null);
        View content = view.findViewById(R.id.content_layout);
        if (divider != null) {
            ResourceUtils.setBackground(content, divider);
        }
        // Assumes the content view sits in a LinearLayout; the margins are changed on the existing
        // params object before the row is attached.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        params.setMargins(margin, 0, margin, 0);
        View divView = view.findViewById(R.id.divider);
        ((LinearLayout.LayoutParams) divView.getLayoutParams()).setMargins(margin, 0, margin, 0);

        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        // The header view is only added when a header string is given; otherwise the header layout
        // stays empty.
        if (!TextUtils.isEmpty(header)) {
            headerLayout.addView(ViewUtils.HeaderBuilder.of(activity, header).setColorKeyPrefix("details_")
                    .setSidePadding(margin)
                    .build());
        }

        // Get the title
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        // Looks up a title specific to the item's table first, then falls back to the event-wide
        // title for the same style type.
        String title = Strings.detailTitle(item.getTableName(), type.toString());
        titleTextView.setText(TextUtils.isEmpty(title) ? Strings.eventTitle(type.toString()) : title);

        // Get the subtitle
        TextView subtitleTextView = (TextView) view.findViewById(R.id.subtitle);
        String subtitle = Strings.detailSubtitle(item.getTableName(), type.toString());
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = Strings.eventSubtitle(type.toString());
        }
        // When neither the table-specific nor the event-wide subtitle exists, the subtitle view is
        // hidden so the row shows a single line.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleTextView.setVisibility(View.GONE);
        } else {
            subtitleTextView.setVisibility(View.VISIBLE);
            subtitleTextView.setText(subtitle);
        }

        // Get the correct image
        int imageRes = 0;
        // imageRes stays 0 for any style type outside these five.
        if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_TWITTER)) {
            imageRes = R.drawable.twitter_post;
        } else if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_FACEBOOK)) {
            imageRes = R.drawable.facebook_post;
        } else if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_LINKEDIN)) {
            imageRes = R.drawable.linkedin_icon;
        } else if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_EMAIL)) {
            imageRes = R.drawable.email_icon;
        } else if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_SMS)) {
            imageRes = R.drawable.sms;
        }

        // Set the image
        ImageView image = (ImageView) view.findViewById(R.id.thumbnail);
        image.setImageResource(imageRes);
        image.setVisibility(View.VISIBLE);

        // Handle clicking
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_TWITTER)) {
                    ShareUtil.shareText(activity, item.getTwitterText(activity));
                    GameApi.getInstance().track(GameEventType.SHARE_TWITTER, item);
                } else if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_FACEBOOK)) {
                    // If sharing needs a login, the user is asked to log in and the share is
                    // retried once only when the listener reports true; a second login failure is
                    // just logged.
                    try {
                        FacebookApi.getInstance().shareItem(item);
                    } catch (LoginRequiredException ex) {
                        FacebookApi.getInstance().login(activity, new FinishListener() {
                            @Override
                            public void onFinish(Boolean result) {
                                if (result != null && result) {
                                    try {
                                        FacebookApi.getInstance().shareItem(item);
                                    } catch (LoginRequiredException ex) {
                                        Logger.error("ShareUtil", "Facebook error", ex);
                                    }
                                }
                            }
                        });
                    }
                    // Tracking runs after the try/catch, whether the first share went through or a
                    // login was started instead.
                    GameApi.getInstance().track(GameEventType.SHARE_FACEBOOK, item);
                } else if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_LINKEDIN)) {
                    LinkedIn.shareMySchedule(activity, item);
                    GameApi.getInstance().track(GameEventType.SHARE_LINKEDIN, item);
                } else if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_EMAIL)) {
                    ShareUtil.shareEmail(activity, item.getEmailSubject(activity), item.getEmailBody(activity));
                    GameApi.getInstance().track(GameEventType.SHARE_EMAIL, item);
                } else if (type.equals(DetailsDisplayQueries.DetailsStyleType.SHARE_SMS)) {
                    ShareUtil.sendSms(activity, item.getSmsText(activity));
                    GameApi.getInstance().track(GameEventType.SHARE_SMS, item);
                }

                // Builds the analytics label from the type's string: for a value reading
                // SHARE_EMAIL (length 11), substring(7) gives "MAIL", then char 6 'E' is
                // upper-cased and prefixed to "mail", giving "Email". Strings of six characters or
                // fewer give an empty label.
                String label = (type.toString().length() > 6) ? type.toString().substring(7) : "";
                if (type.toString().length() > 6) {
                    label = Character.toUpperCase(type.toString().charAt(6)) + label.toLowerCase();
                }

                // Track clicking on share
                Product.getInstance().getAnalytics()
                        .track(new AnalyticsEvent2(analytics, "Share", label));
            }
        });

        // The returned row is not yet attached; the caller adds it to its own layout.
        return view;
    }

}
