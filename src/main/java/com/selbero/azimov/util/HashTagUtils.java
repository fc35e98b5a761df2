package com.selbero.azimov.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.t.Picture;
import com.selbero.azimov.v.store.PsnHashTagLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hash tags of social messages ("#tag": '#' followed by letters, digits or '_'), and the
 * preference keys that remember the last message per feed.
 */
public class HashTagUtils {

    private static final Pattern HASH_TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    /**
     * True for a character that ends a hash tag, i.e. one that cannot be part of it.
     */
    public static boolean endsHashTag(char c) {
        return !Character.isLetterOrDigit(c) && c != '_';
    }

    /**
     * The tags in the text, without '#', in order of appearance.
     */
    public static List<String> extractHashTags(String text) {
        List<String> tags = new ArrayList<String>();
        if (text != null) {
            Matcher m = HASH_TAG.matcher(text);
            while (m.find()) {
                if (!tags.contains(m.group(1))) {
                    tags.add(m.group(1));
                }
            }
        }
        return tags;
    }

    /**
     * The message text with each tag clickable; a tap opens the social feed filtered by the tag.
     */
    public static SpannableString formatMessage(Message2 message) {
        String text = message.getMessage() == null ? "" : message.getMessage();
        SpannableString spannable = new SpannableString(text);
        Matcher m = HASH_TAG.matcher(text);
        while (m.find()) {
            final String tag = m.group(1);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Nav nav = new Nav("/psn");
                    nav.setSomeFilters(tag);
                    ReplaceInfoUtil.post(nav);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Shows the message's preview picture, or hides the view when the message has none.
     */
    public static void bindPicture(Message2 message, ImageView view) {
        Picture picture = message.getSmallImage() != null ? message.getSmallImage() : message.getLargeImage();
        String url = picture == null ? null : picture.getUrl();
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            ImageUtils.ImageLoader.load(view, url).start();
        }
    }

    /**
     * True when the message carries the tag.
     */
    public static boolean matchesTag(String tag, String messageUuid) {
        return !TextUtils.isEmpty(tag) && new PsnHashTagLoader().getHashTags(messageUuid).contains(tag);
    }

    /**
     * The suffix that scopes a feed's preference keys to its filter; "" for the unfiltered feed.
     */
    public static String getKeySuffix(String filter) {
        return TextUtils.isEmpty(filter) ? "" : "_" + filter;
    }

    /**
     * The preference key of the last message shown in a feed.
     */
    public static String getLastMessageKey(String filter) {
        return "last_social_message_uuid" + getKeySuffix(filter);
    }

    /**
     * The preference key of the last message shown in the feed of a tag.
     */
    public static String toPreferenceKey(String tag) {
        return getLastMessageKey(tag);
    }
}
