package com.selbero.azimov.model2;

import android.content.Context;

import com.selbero.azimov.Settings;

/**
 * The texts an object is shared with, one per share channel (Twitter, email, SMS, Facebook,
 * LinkedIn). Each is a template read from the setting "SEMANTICS_detail_[type]_share_[channel]",
 * for example SEMANTICS_detail_event_share_twitter, whose "{:column:}" placeholders are filled
 * from the object by {@link DataObject#parseTemplate}. An unset template gives the object's name,
 * and an unset link gives "".
 */
public class ObjectImageUrls {

    private final Context context;
    private final DataObject object;

    public ObjectImageUrls(Context context, DataObject object) {
        this.context = context;
        this.object = object;
    }

    /** The Twitter text */
    public String getTwitterText() {
        return shareText("twitter", "{:name:}");
    }

    /** The email subject */
    public String getEmailSubject() {
        return shareText("email_subject", "{:name:}");
    }

    /** The email body */
    public String getEmailBody() {
        return shareText("email_body", "{:name:}");
    }

    /** The SMS text */
    public String getSmsText() {
        return shareText("sms", "{:name:}");
    }

    /** The Facebook description */
    public String getFacebookDescription() {
        return shareText("facebook_description", "{:name:}");
    }

    /** The Facebook name */
    public String getFacebookName() {
        return shareText("facebook_title", "{:name:}");
    }

    /** The link shared to Facebook */
    public String getFacebookLink() {
        return shareText("website_link", "");
    }

    /** The LinkedIn description */
    public String getLinkedinDescription() {
        return shareText("linkedin_description", "{:name:}");
    }

    /** The LinkedIn title */
    public String getLinkedinTitle() {
        return shareText("linkedin_title", "{:name:}");
    }

    /** The link shared to LinkedIn */
    public String getLinkedinLink() {
        return shareText("linkedin_link", "");
    }

    private String shareText(String channel, String defaultTemplate) {
        String template = Settings.getString("SEMANTICS_detail_" + object.getType() + "_share_" + channel, defaultTemplate);
        return object.parseTemplate(context, template, null, false);
    }
}
