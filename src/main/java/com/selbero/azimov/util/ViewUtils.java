/*
 * Static helpers that build and style Android views for lists, detail headers, dividers,
 * placeholders and action bar items, reading colours, sizes and drawables through ThemeManager and
 * AppSettings. RowBuilder and HeaderBuilder collect options through chained setters and produce
 * the view on build. The description helpers clamp a text view to a line limit, render its HTML
 * through setHtmlText, and decide on the first pre-draw whether to show an expand button. Most
 * inflating helpers look up fixed child ids such as title, thumbnail, divider, label and subtitle,
 * so the layouts they inflate must contain those ids.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.HeaderType;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.HeaderView;
import com.selbero.azimov.view.TagHandler;

public class ViewUtils
{
    /**
     * Used as the log tag when parseHexColor fails.
     */
    private static final String TAG = ViewUtils.class.toString();

    /**
     * Chooses which themed placeholder drawable getPlaceholderDrawableFor returns.
     */
    public enum PlaceholderType
    {
        GENERIC,
        EVENT,
        INDEX,
        VENUE,
        ATTENDEE,
        SPEAKER,
        EXHIBITOR,
        LEAD,
        DETAILS_EVENT
    }

    //************************************
    //
    //      PUBLIC HELPERS
    //
    //************************************
    /**
     * The view with the given id inside root, cast to the type the caller expects; null when root
     * is null or holds no such view.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id)
    {
        return root == null ? null : (T) root.findViewById(id);
    }

    public static int toVisibility(boolean b)
    {
        // False gives GONE, not INVISIBLE, so the view also stops taking up layout space.
        return b ? View.VISIBLE : View.GONE;
    }

    public static void setTextOrGone(TextView view, String text)
    {
        // Both null and "" hide the view and leave its old text in place.
        if (TextUtils.isEmpty(text))
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
    public static void setTextOrHide(TextView view, String text)
    {
        if (TextUtils.isEmpty(text))
        {
            // An empty or null text hides the view without clearing its previous text.
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
    public static void setViewVisibility(View view, int visibility)
    {
        // A null view is ignored rather than thrown on.
        if (view != null)
        {
            view.setVisibility(visibility);
        }
    }

    public static RelativeLayout findBottomAlertHolder(View view)
    {
        if (view == null)
        {
            return null;
        }

        // The walk starts with the view itself, so a view tagged "bottom_alert_holder" that is a
        // RelativeLayout is returned at once.
        do
        {
            if ("bottom_alert_holder".equals(view.getTag()) && view instanceof RelativeLayout)
            {
                return (RelativeLayout) view;
            }

            ViewParent parent = view.getParent();
            // The walk stops at the first parent that is not a View, such as the top of the
            // hierarchy, and then returns null.
            view = null;
            if (parent instanceof View)
            {
                view = (View) parent;
            }
        } while(view != null);

        return null;
    }
    public static void assignViewId(View view)
    {
        // The id comes from View.generateViewId, so it does not clash with other generated ids.
        view.setId(View.generateViewId());
    }
    public static void setStringResourceOrHide(TextView view, int resId, Context context)
    {
        // With no context the view is left exactly as it was, neither hidden nor changed.
        if (context == null)
        {
            return;
        }
        String text = context.getString(resId);
        if (TextUtils.isEmpty(text))
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }


    //************************************
    //
    //      LISTS
    //
    //************************************
    private static View createListItem(Context ctx, String imageUrl, Drawable placeholder, String title, int tag, View.OnClickListener listener, int layoutId , boolean showDivider)
    {
        // The layout must contain title, thumbnail and divider ids, or the lookups below return
        // null and the calls on them throw.
        View itemView = View.inflate(ctx, layoutId, null);
        itemView.setTag(tag);
        if (listener != null)
        {
            itemView.setOnClickListener(listener);
        }

        TextView titleView = (TextView) itemView.findViewById(R.id.title);
        titleView.setText(title);
        ImageView thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

        // With neither an image URL nor a placeholder, the thumbnail is hidden and its left
        // padding plus 5dp is moved onto the title, so the text does not sit against the edge.
        if (imageUrl == null && placeholder == null)
        {
            thumbnail.setVisibility(View.GONE);
            int padding = thumbnail.getPaddingLeft() + AppUtil.dpToPx(5);
            titleView.setPadding(padding, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
        else
        {
            thumbnail.setVisibility(View.VISIBLE);
            // A placeholder with a null URL still goes through the loader, which is how a plain
            // drawable gets shown.
            ImageUtils.ImageLoader.load(thumbnail, imageUrl).placeholder(placeholder).start();
        }
        itemView.findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        return itemView;
    }

    private static View createTwoLineListItem(Context ctx, String imageUrl, Drawable placeholder, String title, String subtitle, int tag, View.OnClickListener listener, int layoutId, boolean showDivider)
    {
        View itemView = View.inflate(ctx, layoutId, null);
        itemView.setTag(tag);
        ((TextView) itemView.findViewById(R.id.title)).setText(title);
        ((TextView) itemView.findViewById(R.id.subtitle)).setText(subtitle);
        ImageView thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        // Without any image, the whole row gets 10 units of side padding and 5 of top and bottom
        // padding in place of the thumbnail space.
        if (imageUrl == null && placeholder == null)
        {
            int paddingX = AppUtil.dimensToPx(10);
            int paddingY = AppUtil.dimensToPx(5);
            itemView.setPadding(paddingX, paddingY, paddingX, paddingY);
            thumbnail.setVisibility(View.GONE);
        }
        else
        {
            thumbnail.setVisibility(View.VISIBLE);
            ImageUtils.ImageLoader.load(thumbnail, imageUrl).placeholder(placeholder).start();
        }

        if (listener != null)
        {
            itemView.setOnClickListener(listener);
        }
        itemView.findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        return itemView;
    }

    public static View createShowMoreView(Context context, String description, int   lines) {
        ViewGroup nullRoot = null;
        // Inflating with no parent and attachToRoot false returns the inflated view on its own,
        // for the caller to add.
        View view = LayoutInflater.from(context).inflate(R.layout.description_show_more, nullRoot, false);

        setupDescriptionShowMoreLines(view, description, lines);

        //** Return created view
        return view;
    }

    public static View createHeader(Context context, String description){
        // Uses the line limit from AppSettings, the same one setupDescriptionShowMore uses.
        return createShowMoreView(context, description, AppSettings.getDescriptionMaxLines());
    }



    @Deprecated
    public static View createListHeader2Lines(Context context, String title, String subtitle)
    {
        View itemView = View.inflate(context, R.layout.list_header_2lines, null);
        TextView titleView = (TextView) itemView.findViewById(R.id.title);
        // The title and the subtitle both use the same themed list header text colour.
        int color = ThemeManager.getColor(context, R.color.row_list_header_textColor);
        titleView.setTextColor(color);
        titleView.setText(title);

        TextView subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        // A null subtitle hides its view, while an empty but non-null subtitle stays visible with
        // no text.
        if (subtitle != null)
        {
            subtitleView.setTextColor(color);
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
        else
        {
            subtitleView.setVisibility(View.GONE);
        }

        return itemView;
    }

    public static void setupDescriptionShowMore(final View view,
                                                String htmlText) {
        // Same as setupDescriptionShowMoreLines with the line limit taken from AppSettings.
        setupDescriptionShowMoreLines(view, htmlText, AppSettings.getDescriptionMaxLines());
    }

    public static void setupDescriptionShowMoreLines(View view,
                                                     String htmlText, final int maxLines) {
        TextView showMoreTextView = (TextView) view.findViewById(R.id.label);
        showMoreTextView.setText(R.string.show_more);

        final View expandButton = (View) view.findViewById(R.id.expandDescriptionBtn);
        final TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setMaxLines(maxLines);
        // The tag holds true while the text is clamped to maxLines and false once the full text is
        // shown; the click listener reads and flips it.
        descriptionText.setTag(true);
        descriptionText.setBackgroundResource(R.color.transparent);

        float extraSpacing = ThemeManager.ThemeFloatBuilder.of(descriptionText.getContext()).withResId(R.dimen.line_space_extra_description).getFloat();
        descriptionText.setLineSpacing(extraSpacing, 1);

        // The text is set after the line limit so that the pre-draw check below counts lines of
        // the final content.
        setHtmlText(htmlText, descriptionText);

        //** Setup show more
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView arrow = (ImageView) expandButton.findViewById(R.id.image);
                TextView label = (TextView) expandButton.findViewById(R.id.label);
                Boolean isExpanded = (Boolean) descriptionText.getTag();

                // True means the text is clamped now, so this click expands it to
                // Integer.MAX_VALUE lines and switches to the up arrow and the "show less" label.
                if (isExpanded)
                {
                    descriptionText.setMaxLines(Integer.MAX_VALUE);
                    arrow.setImageResource(R.drawable.showall_uparrow);
                    label.setText(R.string.show_less);
                }
                else
                {
                    descriptionText.setMaxLines(maxLines);
                    arrow.setImageResource(R.drawable.showall_downarrow);
                    label.setText(R.string.show_more);
                }
                // Flipping the tag after the branch is what makes the next click take the other
                // branch.
                descriptionText.setTag(!isExpanded);
                // The event says "Expand" when the tag was true before this click, the same case
                // that unclamps the text.
                Product.getInstance().getAnalytics().track(new AnalyticsEvent2("Details", "Description Show More", isExpanded ? "Expand" : "Collapse"));
            }
        };

        //** Setup expander
        ViewTreeObserver vto = descriptionText.getViewTreeObserver();
        if (vto != null)
        {
            //** Add pre-draw listener to attach the onclick if allowed
            vto.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener()
                    {
                        @Override
                        public boolean onPreDraw()
                        {
                            // Runs once the text has been laid out, so the line count is real; for
                            // maxLines 3 and five lines of text, the button is shown and wired,
                            // while three lines or fewer hide it.
                            int count = descriptionText.getLineCount();
                            if (count > maxLines)
                            {
                                expandButton.setVisibility(View.VISIBLE);
                                ImageView arrow = (ImageView) expandButton.findViewById(R.id.image);
                                TextView label = (TextView) expandButton.findViewById(R.id.label);
                                arrow.setImageResource(R.drawable.showall_downarrow);
                                label.setText(R.string.show_more);
                                // The click listener is attached only when the text is longer than
                                // the limit, so short descriptions get no toggle.
                                expandButton.setOnClickListener(clickListener);
                            }
                            else
                            {
                                expandButton.setVisibility(View.GONE);
                            }

                            // Remove listener - draw only once
                            descriptionText.getViewTreeObserver().removeOnPreDrawListener(this);

                            //** Return true to continue drawing
                            return true;
                        }
                    });
        }
    }

    public static void setHtmlText(String text, TextView view)
    {
        setHtmlTextWithLinks(text, view, false);
    }

    public static void setHtmlTextWithLinks(String text, TextView view, boolean underlineLinks)
    {
        //** Only treat the text as HTML when it contains markup
        if (TextUtils.isEmpty(text) || !(text.contains("<html>") || text.contains("</p>") || text.contains("</a>")))
        {
            view.setText(text);
            return;
        }

        //** replace any tab characters
        text = text.replaceAll("\t", " ");

        //** replace right double quotation marks with plain quotes
        text = text.replaceAll("\u201d", "\"");

        // TagHandler receives tags that Html.fromHtml does not handle on its own.
        view.setText(Html.fromHtml(text, null, new TagHandler()));


        //** Replace the URL spans with clickable link spans
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the movement method first makes the TextView hold its text as a spannable, which
        // this cast relies on.
        SpannableString current = (SpannableString) view.getText();
        URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);
        for(URLSpan span : spans)
        {
            int start = current.getSpanStart(span);
            int end = current.getSpanEnd(span);
            current.removeSpan(span);
            // Each URLSpan is replaced over the same start and end range, so the linked text keeps
            // its place while clicks and underlining follow ClickableLinkSpan.
            current.setSpan(new ClickableLinkSpan(span.getURL(), underlineLinks, view.getContext()), start, end, 0);
        }
    }


    //************************************
    //
    //      BUILDERS
    //
    //************************************

    /**
     * Builds a list row. The one-line layout is used unless a subtitle is set,
     * in which case the two-line layout is used.
     */
    public static class RowBuilder
    {
        /**
         * Zero means no layout was chosen; build then picks the one-line or two-line default and
         * stores it here.
         */
        private int             layoutRes;
        private String          title;
        private String          subtitle;
        private String          imageUrl;
        /**
         * No setter changes these two, so rows are built with a divider and tag 0.
         */
        private boolean         showDivider = true;
        private View.OnClickListener clickListener;
        private Drawable        thumbnail;
        private Context         context;
        private int             tag;
        /**
         * A colour of 0 counts as unset, so build leaves the layout's own colour in place.
         */
        private int             titleColor;
        private int             subtitleColor;

        private RowBuilder(Context context, String title)
        {
            this.context = context;
            this.title = title;
        }

        public static RowBuilder of(Context context, String title)
        {
            return new RowBuilder(context, title);
        }

        public static RowBuilder of(Context context, int stringRes)
        {
            // The string resource is read right away, so a null context throws here.
            return new RowBuilder(context, context.getString(stringRes));
        }

        public RowBuilder setSubtitle(String description)
        {
            this.subtitle = description;
            return this;
        }

        public RowBuilder setTitleColor(int color)
        {
            this.titleColor = color;
            return this;
        }

        public RowBuilder setSubtitleColor(int color)
        {
            this.subtitleColor = color;
            return this;
        }


        public RowBuilder setImageUrl(String imageUrl)
        {
            this.imageUrl = imageUrl;
            return this;
        }

        public RowBuilder setOnClickListener(View.OnClickListener clickListener)
        {
            this.clickListener = clickListener;
            return this;
        }

        public RowBuilder setPlaceholder(Drawable placeholder)
        {
            this.thumbnail = placeholder;
            return this;
        }

        public RowBuilder setPlaceholderRes(int resId)
        {
            // With a null context the placeholder is left as it was.
            if (context != null)
                this.thumbnail = ContextCompat.getDrawable(context, resId);
            return this;
        }

        public RowBuilder setLayoutRes(int layoutRes)
        {
            this.layoutRes = layoutRes;
            return this;
        }

        public View build()
        {
            // An empty or null subtitle chooses the one-line path, so setSubtitle("") still gives
            // a one-line row.
            if(TextUtils.isEmpty(subtitle))
            {
                // The default is written back into layoutRes, so a later build on the same builder
                // keeps this layout even if a subtitle was set in between.
                if(layoutRes == 0)
                    layoutRes = R.layout.row_1line;

                View view = ViewUtils.createListItem(context, imageUrl, thumbnail, title, tag, clickListener, layoutRes, showDivider);
                if (titleColor != 0)
                {
                    TextView txt = (TextView) view.findViewById(R.id.title);
                    txt.setTextColor(titleColor);
                }
                return view;
            }

            if(layoutRes == 0)
                layoutRes = R.layout.row_2lines;

            // The two-line path applies both colours; the one-line path above has no subtitle view
            // and applies only the title colour.
            View view = ViewUtils.createTwoLineListItem(context, imageUrl, thumbnail, title, subtitle, tag, clickListener, layoutRes, showDivider);
            if (titleColor != 0)
            {
                TextView txt = (TextView) view.findViewById(R.id.title);
                txt.setTextColor(titleColor);
            }

            if (subtitleColor != 0)
            {
                TextView txt = (TextView) view.findViewById(R.id.subtitle);
                txt.setTextColor(subtitleColor);
            }
            return view;
        }
    }

    public static class HeaderBuilder
    {
        /**
         * The HeaderView is created in the constructor. Padding, margin and full-bleed are applied
         * at once, while the colour key prefix and suffix are held until build.
         */
        private HeaderView headerView;

        /**
         * Empty by default, so build applies the theme colour under its plain key.
         */
        private String colorKeyPrefix = "";
        private String colorKeySuffix = "";

        private HeaderBuilder(Context context, String title)
        {
            // The view exists from this point, so every setter below changes it right away rather
            // than at build.
            this.headerView = new HeaderView(context);
            this.headerView.setTitle(title);
        }

        public static HeaderBuilder of(Context context, String title)
        {
            return new HeaderBuilder(context, title);
        }

        public static HeaderBuilder of(Context context, int stringRes)
        {
            return new HeaderBuilder(context, context.getString(stringRes));
        }


        public HeaderBuilder setSidePadding(int sidePadding)
        {
            this.headerView.setSidePadding(sidePadding);
            return this;
        }


        public HeaderBuilder setTopMargin(int topMargin)
        {
            this.headerView.setTopMargin(topMargin);
            return this;
        }

        public HeaderBuilder setColorKeyPrefix(String colorKeyPrefix)
        {
            this.colorKeyPrefix = colorKeyPrefix;
            return this;
        }

        public HeaderBuilder setColorKeySuffix(String colorKeySuffix)
        {
            this.colorKeySuffix = colorKeySuffix;
            return this;
        }

        public HeaderBuilder setFullBleed(boolean isFullBleed)
        {
            this.headerView.setFullBleed(isFullBleed);
            return this;
        }


        public HeaderView build()
        {
            // build may be called again. It returns the same HeaderView each time, with the latest
            // colour key prefix and suffix.
            this.headerView.applyThemeColor(colorKeyPrefix, colorKeySuffix);
            return this.headerView;
        }
    }



    //************************************
    //
    //      Details Header
    //
    //************************************
    public static View createDefaultDivider(Context context)
    {
        // A default divider uses the theme divider colour with vertical margins.
        return createDivider(context, true);
    }

    public static View createDivider(Context context, boolean hasMargin)
    {
        return createColoredDivider(context, ContextCompat.getColor(context, R.color.divider_line), hasMargin);
    }

    public static View createColoredDivider(Context context, int color, boolean hasMargin)
    {
        // The layout must have a separator child whose parent is a LinearLayout, since its layout
        // params are cast to LinearLayout.LayoutParams below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_separator, null, false);
        View view = itemView.findViewById(R.id.separator);
        view.setBackgroundColor(color);
        if (hasMargin)
        {
            int margin = AppUtil.dimensToPx(4);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The params object is changed in place, so the 4-unit top and bottom margins take
            // effect when the view is next laid out.
            lp.setMargins(0, margin, 0, margin);
        }
        return itemView;
    }

    public static View createDetailsHeader(Activity activity)
    {
        return createDetailsHeaderStyled(activity, HeaderType.DEFAULT);
    }

    public static View createDetailsHeaderStyled(Activity activity, HeaderType headerStyle)
    {
        View itemView;
        // WIDE and WIDE_XL share the wide layout; every style other than CENTERED and the wide
        // ones, DEFAULT included, gets the plain layout.
        switch(headerStyle)
        {
            case WIDE:
            case WIDE_XL:
                {
                    itemView = View.inflate(activity, R.layout.details_header_wide, null);
                }
                break;

            case CENTERED:
                {
                    itemView = View.inflate(activity, R.layout.details_header_centered, null);
                }
                break;

            default:
                {
                    itemView = View.inflate(activity, R.layout.details_header, null);
                }
                break;
        }


        // Empty prefix and suffix make the theme look up the colour keys without any namespace.
        ViewUtils.styleDetailsHeader(activity, itemView, "", "", R.color.section_header_textColor, R.color.section_header_textColor);

        return itemView;
    }

    public static void styleDetailsHeader(Activity activity, View itemView, String prefix, String suffix, int detail_header_titleKey, int details_header_subtitleKey)
    {
        // A null activity skips only the dual-pane padding; the rest of the styling still runs.
        if (activity != null)
        {
            //*** Tablet padding when the dual pane is active
            if (AppUtil.isDualPaneActive(activity))
            {
                int hPadding = ThemeManager.ThemeFloatBuilder.of(activity.getApplicationContext()).withResId(R.dimen.detail_header_tablet_horizontal_padding).getIntValue();
                int vPadding = ThemeManager.ThemeFloatBuilder.of(activity.getApplicationContext()).withResId(R.dimen.detail_header_tablet_vertical_padding).getIntValue();
                itemView.setPadding(hPadding, vPadding, hPadding, vPadding);
            }
        }

        TextView categoryView = (TextView) itemView.findViewById(R.id.details_header_text_category);
        if (categoryView != null)
        {
            ViewGroup.LayoutParams p = categoryView.getLayoutParams();

            // The theme integer is taken as a size and converted to pixels, then set on all four
            // sides.
            int margin = AppUtil.dimensToPx(ThemeManager.getIntForResource(R.integer.details_header_category_margin));
            // Only LinearLayout and RelativeLayout parents get the margin; any other params type
            // keeps its margins.
            if (p instanceof LinearLayout.LayoutParams)
            {
                ((LinearLayout.LayoutParams) p).setMargins(margin, margin, margin, margin);
            }
            else if (p instanceof RelativeLayout.LayoutParams)
            {
                ((RelativeLayout.LayoutParams) p).setMargins(margin, margin, margin, margin);
            }
        }

        TextView titleView = (TextView) itemView.findViewById(R.id.header_name);
        if (titleView != null)
        {
            Integer titleColor = ThemeManager.ThemeIntBuilder.of(Controller.getAppContext()).withPrefix(prefix).withSuffix(suffix).withResId(detail_header_titleKey).getInt();
            // A null colour from the theme leaves the layout's text colour unchanged.
            if (titleColor != null)
                titleView.setTextColor(titleColor);

            int textSize = ThemeManager.getIntForResource(R.integer.details_header_title_textSize);
            if (AppUtil.isTablet()) {
                // Tablets get 6sp more, so a themed size of 18 becomes 24sp.
                textSize +=  6;
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        TextView subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        if (subtitleView != null)
        {
            // When subtitles are turned off in AppSettings, the view is hidden and none of its
            // styling is applied.
            if (AppSettings.isSubtitleEnabled())
            {
                Integer subtitleColor = ThemeManager.ThemeIntBuilder.of(Controller.getAppContext()).withPrefix(prefix).withSuffix(suffix).withResId(details_header_subtitleKey).getInt();
                if (subtitleColor != null)
                    subtitleView.setTextColor(subtitleColor);

                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ThemeManager.getIntForResource(R.integer.details_header_subtitle_textSize));
            }
            else
            {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }



    //************************************
    //
    //      LAYOUT
    //
    //************************************
    public static View createSpacer(Context context, int height)
    {
        View view = new View(context);
        int heightPx = AppUtil.dimensToPx(height);
        // List-view layout params with full width, so the spacer can go into a ListView as a
        // header or footer.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        return view;
    }

    public static void addPadding(View view, int left, int top, int right, int bottom)
    {
        // Adds to the current padding instead of replacing it; negative values shrink it.
        view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top, view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
    }



    //************************************
    //
    //      COLOR
    //
    //************************************
    public static void tintDrawable(Drawable drawable, int color)
    {
        // A colour of 0 leaves the drawable untouched rather than multiplying it to transparent
        // black.
        if (color != 0)
        {
            // MULTIPLY keeps the drawable's shading while tinting it; white areas take the colour
            // exactly.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }

    public static Integer parseHexColor(String hexColor)
    {
        // Strings of five characters or fewer are rejected before the "#" is added, so "#FFF"
        // gives null while "FF0000" becomes "#FF0000" and parses as red.
        if (!TextUtils.isEmpty(hexColor) && hexColor.length() > 5)
        {
            if (!hexColor.startsWith("#"))
            {
                hexColor = "#" + hexColor;
            }
            // A malformed value such as "#GG0000" makes Color.parseColor throw; the error is
            // logged and null is returned.
            try
            {
                return Color.parseColor(hexColor);
            }
            catch (Exception e)
            {
                Logger.error(TAG, "parseHexColor: " + hexColor, e);
            }
        }
        hexColor = null;
        return null;
    }

    public static void styleListView(Activity activity, ListView listView, boolean attachBackground)
    {
        if (attachBackground)
        {
            ResourceUtils.setBackground(listView, ThemeManager.ThemeDrawableBuilder.of(activity).withResId(R.color.default_main_bg).build());
        }
        // A cache colour hint of 0 is transparent, so the background set above shows through while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(activity.getResources().getInteger(R.integer.listFadingEdgeLength));
        listView.setFastScrollEnabled(true);
        // One-pixel dividers between rows.
        listView.setDividerHeight(1);
    }



    //************************************
    //
    //      PLACEHOLDERS
    //
    //************************************
    public static Drawable getPlaceholderDrawable(Context context, PlaceholderType type)
    {
        // An empty namespace asks the theme for each placeholder under its plain key.
        return getPlaceholderDrawableFor(context, type, "");
    }

    public static Drawable getPlaceholderDrawableFor(Context context, PlaceholderType type, String namespace)
    {
        Drawable drawable;
        switch (type)
        {
            case EVENT:
                drawable  = ThemeManager.ThemeDrawableBuilder.of(context).withPrefix(namespace).withResId(R.drawable.placeholder_generic_event).build();
                break;
            case INDEX:
                drawable  = ThemeManager.ThemeDrawableBuilder.of(context).withPrefix(namespace).withResId(R.drawable.placeholder_generic_index).build();
                break;
            case VENUE:
                drawable  = ThemeManager.ThemeDrawableBuilder.of(context).withPrefix(namespace).withResId(R.drawable.placeholder_generic_venue).build();
                break;
            // Leads and attendees share the attendee placeholder.
            case LEAD:
            case ATTENDEE:
                drawable  = ThemeManager.ThemeDrawableBuilder.of(context).withPrefix(namespace).withResId(R.drawable.placeholder_generic_attendee).build();
                break;
            case SPEAKER:
                // Speakers and exhibitors pass a named theme key together with the index drawable
                // resource, rather than a drawable of their own.
                drawable  = ThemeManager.ThemeDrawableBuilder.of(context).withPrefix(namespace).withKey("placeholder_generic_speaker").withResId(R.drawable.placeholder_generic_index).build();
                break;
            case EXHIBITOR:
                drawable  = ThemeManager.ThemeDrawableBuilder.of(context).withPrefix(namespace).withKey("placeholder_generic_exhibitor").withResId(R.drawable.placeholder_generic_index).build();
                break;
            // DETAILS_EVENT, GENERIC and any other value fall back to the generic placeholder.
            case DETAILS_EVENT:
            case GENERIC:
            default:
                drawable  = ThemeManager.ThemeDrawableBuilder.of(context).withPrefix(namespace).withResId(R.drawable.placeholder_generic).build();
                break;
        }

        return drawable;
    }



    //************************************
    //
    //      ACTION BAR
    //
    //************************************
    public static void addActionMenuItem(Menu menu, String title, View.OnClickListener listener)
    {
        MenuItem item = menu.add(title);

        // The text view is built from the application context rather than the menu's own context.
        TextView txt = new AzimovTextView(Controller.getAppContext(), 1);
        int padding = AppUtil.dimensToPx(6);
        txt.setPadding(padding, padding, padding, padding);
        txt.setTextSize(12);
        txt.setTextColor(ThemeManager.getColor(Controller.getAppContext(), R.color.actionbar_textColor));
        // Resource 0 removes the background, so only the text shows in the action bar.
        txt.setBackgroundResource(0);
        txt.setText(title);

        // The listener goes on the text view, since a menu item with an action view shows that
        // view in place of its own title.
        txt.setOnClickListener(listener);

        MenuItemCompat.setActionView(item, txt);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


}
