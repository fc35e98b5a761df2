/*
 * Base CursorAdapter for list rows backed by a Cursor, where subclasses choose a layout per record
 * through getLayoutIdForCursor. newView inflates that layout, optionally under a fixed theme. It
 * also wires the click listener on the row's content layout, caches child views by id in a
 * ViewCache, and tags the layout id so getRowView can refuse a recycled view with a different
 * layout. bindView then applies margins, the row background and, in details style, themed text
 * colours. When show-more is enabled and the cursor has more rows than the threshold, only that
 * many rows are reported, plus one extra "show more" row whose click reads the position tag of the
 * row above it. Helpers build group headers by comparing each row's header text with the previous
 * cursor row, keep a selected row on tablet landscape, and expose an AlphabetIndexer when a
 * subclass names a section column.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.resources.ResourceListener;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewWalker;
import com.selbero.azimov.view.ViewCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class RowAdapter extends CursorAdapter
        implements SectionIndexer, ResourceListener {

    // remember the selected view
    private WeakReference<View> selectedView;
    /**
     * Id read from the tag of the last clicked view. applySelection compares every bound row
     * against it so the selection survives recycling. It starts at 0, which readItemId never
     * returns, so no row matches before the first click.
     */
    private long selectedId;

    /**
     * Captured by bindClickListener when a view is created, so a later setClickListener affects
     * only views created after it.
     */
    protected View.OnClickListener clickListener;
    protected Context context;
    /**
     * Set only when the context is a FragmentActivity; newView prefers it over context for
     * inflation.
     */
    protected androidx.fragment.app.FragmentActivity activity;
    /**
     * When true, newView inflates through Theme_AzimovTheme whatever theme the context carries.
     */
    protected boolean themed;
    /**
     * Holds only the constructor's cursor. The methods here read getCursor(), which follows
     * changeCursor and swapCursor.
     */
    protected Cursor cursor;
    /**
     * Starts true; setShowMoreEnabled sets it to the opposite of its argument. updateShowMoreLabel
     * uses it to pick "show less" over "show more".
     */
    protected boolean editMode = true;
    protected boolean detailsStyle;
    protected boolean showMoreEnabled = false;
    /**
     * Pixel margin set on left and right (top and bottom forced to 0) of content layouts, dividers
     * and the show-more row, and used as header side padding; 0 turns all of this off.
     */
    protected int rowMargin = 0;
    /**
     * Rebuilt by changeCursor and swapCursor when the subclass reports a section column; while
     * null, the SectionIndexer methods return 0 or an empty array.
     */
    private AlphabetIndexer sectionIndexer;
    private boolean sectionsEnabled = true;

    public RowAdapter(Context context, Cursor cursor,
                      View.OnClickListener listener) {
        // Flags 0 register no content observer and no auto-requery, so new data must arrive
        // through changeCursor or swapCursor.
        super(context, cursor, 0);
        if (context instanceof androidx.fragment.app.FragmentActivity) {
            this.activity = (androidx.fragment.app.FragmentActivity)context;
        }

        // save a reference to the context and cursor
        this.context = context;
        this.cursor = cursor;

        // store the clickListener
        this.clickListener = listener;
    }

    /**
     * Every view passed to the visitor is stored under its id in a fresh ViewCache, which is
     * tagged on the row so getHolder can fetch children without repeated findViewById.
     */
    public ViewCache createHolder(View view) {

        // create the holder
        final ViewCache holder = new ViewCache();
        new ViewWalker().walk(view, new ViewWalker.Visitor() {

            @Override
            public void visit(View view) {
                holder.putView(view.getId(), view);
            }

        });

        // attach to the view ID
        view.setTag(R.id.tag_view_holder_id, holder);

        return holder;
    }

    protected ViewCache getHolder(View view) {
        return (ViewCache) view.getTag(R.id.tag_view_holder_id);
    }

    /**
     * Untagged views, such as the show-more row, give 0. getRowView therefore discards them unless
     * the wanted layout id is also 0.
     */
    protected int getLayoutId(View view) {
        Object layoutId = view.getTag(R.id.tag_layout_id);
        if (layoutId != null) {
            return (int)layoutId;
        }
        return 0;
    }

    /**
     * Turning show-more on sets editMode false, so the extra row first reads "show more N" instead
     * of "show less".
     */
    public void setShowMoreEnabled(boolean enabled) {
        this.showMoreEnabled = enabled;
        editMode = !enabled;
    }

    /**
     * Active only when there are more rows than the threshold: with threshold 5, eight rows
     * activate it, but five do not.
     */
    private boolean isShowMoreActive() {
        return showMoreEnabled && (getCursor() != null) &&
                (super.getCount() > getShowMoreThreshold());
    }

    public static int getShowMoreThreshold() {
        return AppSettings.getShowMoreThreshold();
    }

    @Override
    public int getCount() {
        if (isShowMoreActive()) {
            // While active the min is always the threshold. Example: threshold 5 and 8 rows gives
            // 6, which is rows 0 to 4 plus the show-more row at position 5.
            return Math.min(super.getCount(), getShowMoreThreshold()) + 1;
        }
        return super.getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = null;
        if (activity != null) {
            inflater = LayoutInflater.from(activity);
        } else {
            inflater = LayoutInflater.from(this.context);
        }

        // Wraps the inflater so rows render with this style even if the host context has another
        // theme.
        if (this.themed) {
            // ensure we always render style
            inflater = inflater.cloneInContext(new ContextThemeWrapper(context,
                    R.style.Theme_AzimovTheme));
        }

        // get the view
        View view = inflater.inflate(getLayoutIdForCursor(cursor), parent, false);

        // bind the click listener
        bindClickListener(view, clickListener);

        // create and set the view holder
        createHolder(view);

        // bind the layout used
        view.setTag(R.id.tag_layout_id, getLayoutIdForCursor(cursor));

        return view;
    }

    /**
     * Only a Long tag above 0 counts as an id. Null, String tags (such as the show-more position
     * tags) and zero or negative values all give -1, which applySelection ignores.
     */
    protected long readItemId(View parent) {
        final Object tag = parent.getTag();
        if (tag instanceof Long) {
            long id = (long)tag;
            return (id > 0 ? id : -1);
        }
        return -1;
    }

    /**
     * The listener goes on the content layout, or on the whole row if it has none; with a null
     * listener nothing is set. The cast throws if the content view is not a ViewGroup.
     */
    protected void bindClickListener(View view, View.OnClickListener clickListener) {

        // bind click listener to content
        ViewGroup contentLayout = (ViewGroup) getContentView(view);

        if (clickListener != null) {
            contentLayout.setOnClickListener((clickedView) -> {
                handleClick(clickListener, clickedView);
            });
        }
    }

    /**
     * The listener runs first. Then, only on tablet landscape, the old view's selected state is
     * cleared, and the clicked view (the content layout) is marked selected and its tag id
     * recorded. The WeakReference lets a detached view be collected.
     */
    private void handleClick(View.OnClickListener clickListener, View view) {
        clickListener.onClick(view);
        if (AppUtil.isTabletLandscape()) {
            // clear selection
            if (selectedView != null && selectedView.get() != null) {
                selectedView.get().setSelected(false);
                selectedView.clear();
            }
            // set the new selected view
            view.setSelected(true);
            selectedView = new WeakReference<>(view);
            selectedId = readItemId(view);
        }
    }

    /**
     * Sets margins only when rowMargin is non-zero and the layout params are MarginLayoutParams;
     * other params are left untouched.
     */
    protected void applyMargins(ViewGroup contentLayout) {
        if (rowMargin != 0) {
            if ((contentLayout != null) && (contentLayout.getLayoutParams() != null)) {
                if (contentLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    // if we have margins, apply those to the row
                    ((ViewGroup.MarginLayoutParams)contentLayout.getLayoutParams()).setMargins(rowMargin, 0, rowMargin, 0);
                }
            }
        }
    }

    /**
     * Recycled rows can come back hidden, so each bind forces the row visible before the margins,
     * background and colours are applied.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // make sure the view is showing
        view.setVisibility(View.VISIBLE);

        // bind background on content layout
        ViewGroup contentLayout = (ViewGroup) getContentView(view);

        // if we have margins, apply those to the row
        if (rowMargin != 0) {
            // No null check is needed on contentLayout, since getContentView falls back to the row
            // itself.
            if ((contentLayout.getLayoutParams() != null)) {
                if (contentLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams)contentLayout.getLayoutParams()).setMargins(rowMargin, 0, rowMargin, 0);
                }
            }
        }

        // if we have margins, apply those to the divider
        View divider = view.findViewById(R.id.divider);
        if (rowMargin != 0) {
            if ((divider != null) && (divider.getLayoutParams() != null)) {
                if (divider.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams)divider.getLayoutParams()).setMargins(rowMargin, 0, rowMargin, 0);
                }
            }
        }

        // apply the background
        Drawable bg = getRowBackground(context);
        if (bg != null) {
            ResourceUtils.setBackground(contentLayout, bg);
        }

        // bind texts color specific to the style
        if (detailsStyle) {
            applyTextColors(view, context);
        }
    }

    protected boolean isDividerHidden() {
        return false;
    }

    public void applyTextColors(View view, Context context) {
        // Edit-mode colours are chosen only when a subclass overrides isDividerHidden to return
        // true.
        final boolean isEditMode = isDividerHidden();

        // title
        TextView title = (TextView) view.findViewById(R.id.title);
        // Each id may be absent from a given layout; the apply methods skip a null TextView, so
        // one list can hold rows with different layouts.
        applyTitleColor(title, context, isEditMode);
        title = (TextView) view.findViewById(R.id.name);
        applyTitleColor(title, context, isEditMode);
        title = (TextView)view.findViewById(R.id.descriptionText);
        applyTitleColor(title, context, isEditMode);

        // subtitle
        TextView subtitle = (TextView)view.findViewById(R.id.subtitle);
        applySubtitleColor(subtitle, context, isEditMode);
        subtitle = (TextView)view.findViewById(R.id.subtitle2);
        applySubtitleColor(subtitle, context, isEditMode);
        subtitle = (TextView)view.findViewById(R.id.date);
        applySubtitleColor(subtitle, context, isEditMode);
        subtitle = (TextView)view.findViewById(R.id.distance);
        applySubtitleColor(subtitle, context, isEditMode);
        subtitle = (TextView)view.findViewById(R.id.event_distance);
        applySubtitleColor(subtitle, context, isEditMode);

        // divider
        View divider = view.findViewById(R.id.divider);
        // The divider is recoloured only when it exists and the theme supplies a colour for
        // details_divider_line.
        if (divider != null) {
            Integer color = ThemeManager.ThemeIntBuilder.of(context)
                    .withResId(R.color.details_divider_line)
                    .getInt();
            if (color != null) {
                divider.setBackgroundColor(color);
            }
        }
    }

    public void applyTitleColor(TextView textView, Context context) {
        applyTitleColor(textView, context, false);
    }

    /**
     * Picks the edit-mode or normal title colour resource, resolves it through the theme and
     * applies it only if a value comes back. A null view is ignored.
     */
    public void applyTitleColor(TextView textView, Context context, boolean isEditMode) {
        if (textView != null) {
            int color = isEditMode ? R.color.details_editmode_row_title_textColor
                : R.color.details_row_title_textColor;
            Integer textColor = ThemeManager.ThemeIntBuilder.of(context)
                    .withResId(color)
                    .getInt();
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
        }
    }

    /**
     * Same as applyTitleColor but with the subtitle colour resources.
     */
    public void applySubtitleColor(TextView textView, Context context, boolean isEditMode) {
        if (textView != null) {
            int color = isEditMode ? R.color.details_editmode_row_subtitle_textColor
                    : R.color.details_row_subtitle_textColor;
            Integer textColor = ThemeManager.ThemeIntBuilder.of(context)
                    .withResId(color)
                    .getInt();
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
        }
    }

    /**
     * Details style uses details_row_bg; every other row gets row_bg_selector.
     */
    protected Drawable getRowBackground(Context context) {
        if (detailsStyle) {
            return ThemeManager.getDrawable(context,
                    R.drawable.details_row_bg);
        }
        return ThemeManager.getDrawable(context,
                R.drawable.row_bg_selector);
    }

    protected View getContentView(View parent) {
        // attempt to find the content layout and return that otherwise return the parent
        View contentView = parent.findViewById(R.id.content_layout);
        if (contentView != null) {
            return contentView;
        }
        return parent;
    }

    /**
     * The tag goes on both the content layout and the row. The click handler reads the content
     * layout's tag, while applySelection below reads the row's tag.
     */
    protected void bindTag(View view, Object tag) {
        View contentView = view.findViewById(R.id.content_layout);
        if(contentView != null){
            contentView.setTag(tag);
        }
        view.setTag(tag);

        // if this view is the selected view, then set it now
        applySelection(view, readItemId(view));
    }

    /**
     * Rows with an id are set selected or not, so a recycled view that was once selected is
     * cleared. Rows with -1 keep whatever state they had.
     */
    protected void applySelection(View view, long itemId) {
        if (itemId != -1) {
            boolean selected = (selectedId == itemId);
            getContentView(view).setSelected(selected);
        }
    }

    protected abstract int getLayoutIdForCursor(Cursor cursor);

    /**
     * The show-more row is inflated fresh on every call and never recycled through convertView.
     */
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        if (isShowMorePosition(position)) {
            return createShowMoreView(parent);
        } else {
            return getRowView(position, convertView, parent);
        }
    }

    /**
     * The cursor is moved here only to learn the layout. If it is closed, layoutId stays -1, which
     * never equals a tagged or default layout id, so convertView is dropped.
     */
    public View getRowView(int position, View convertView, ViewGroup parent) {

        // get the layout ID for this record
        int layoutId = -1;
        if (!getCursor().isClosed()) {
            getCursor().moveToPosition(position);
            layoutId = getLayoutIdForCursor(getCursor());
        }

        // attempt to reuse or discard if necessary
        View rowView = convertView;
        if ((rowView != null) && (getLayoutId(rowView) != layoutId)) {
            // we can't reuse this view since the layout did not match
            rowView = null;
        }

        // get the row view
        rowView = super.getView(position, rowView, parent);
        if (isShowMoreActive()) {
            // This overwrites any tag bindView put on the row; countShownItems later reads this
            // "ShowMoreView" plus position string from the row just above the show-more row.
            rowView.setTag("ShowMoreView" + position);
        }

        return rowView;
    }



    public View createShowMoreView(ViewGroup parent) {
        final Context context = parent.getContext();
        final View rowView = LayoutInflater.from(context)
                .inflate(R.layout.row_showmore, parent, false);

        // bind background on content view
        ViewGroup contentLayout = (ViewGroup) getContentView(rowView);

        // if we have margins, apply those to the last row
        if (rowMargin != 0) {
            if (contentLayout.getLayoutParams() != null) {
                if (contentLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams)contentLayout.getLayoutParams()).setMargins(rowMargin, 0, rowMargin, 0);
                }
            }
        }

        // change the background bounds drawable if in dettails style
        if (detailsStyle) {
            Drawable bg = ThemeManager.buildStateDrawable("details_row_bg_last", true);
            if (bg == null) {
                bg = ThemeManager.getDrawable(context,
                        R.drawable.details_row_bg);
            }
            if (bg != null) {
                ResourceUtils.setBackground(contentLayout, bg);
            }
        }

        if (detailsStyle) {
            // Assumes row_showmore contains a label view.
            TextView label = (TextView) rowView.findViewById(R.id.label);
            Integer textColor = ThemeManager.ThemeIntBuilder.of(context)
                    .withResId(R.color.details_row_title_textColor)
                    .getInt();
            if (textColor != null) {
                label.setTextColor(textColor);
            }
        }

        // Example: threshold 5 and 23 rows gives min(10, 18) = 10; with 8 rows it gives 3.
        final int max = Math.min(10, getCursor().getCount() - getShowMoreThreshold());
        updateShowMoreLabel(context, rowView, editMode, max);
        rowView.setOnClickListener((view) -> {
            // The count is taken from the row above this one in the parent, not from adapter
            // state.
            final int showMoreBtnClicks = countShownItems(view, parent, getCursor().getCount());
            updateShowMoreLabel(context, rowView, editMode, showMoreBtnClicks);
            // The tag is set after updateShowMoreLabel because that call clears it.
            if (showMoreBtnClicks > 0) {
                view.setTag("ShowMoreButton" + showMoreBtnClicks);
            } else {
                view.setTag("ShowLessButton");
            }
            notifyDataSetChanged();
        });

        return rowView;
    }

    /*
     ** Returns how many of the remaining items can still be shown (at most 10),
     ** based on the position stored in the tag of the row above the show more row
     */
    public static int countShownItems(View view, ViewGroup parent, int baseCount) {
        // For the first child, index - 1 is -1 and getChildAt returns null, which triggers the
        // fallback below.
        final int index = parent.indexOfChild(view);
        final View previous = parent.getChildAt(index - 1);
        // When the row above is scrolled off, it is the row just before the threshold position.
        if (previous == null) {
            return Math.min(10, baseCount - getShowMoreThreshold());
        }
        // The row above must carry a String tag starting with "ShowMoreView", as getRowView sets
        // while show-more is active; any other tag would fail here.
        final String showMoreTag = (String) previous.getTag();
        final String positionStr = showMoreTag.substring("ShowMoreView".length());
        // Example: tag "ShowMoreView4" gives 5 rows shown. With 23 rows the result is min(10, 18)
        // = 10; with 12 rows it is 7.
        final int shownCount = Hashing.parseInt(positionStr, 0) + 1;
        return Math.min(10, baseCount - shownCount);
    }

    private boolean isShowMorePosition(int position) {
        // While active, min(...) equals the threshold, which is the last position getCount
        // reports.
        return (isShowMoreActive() && (position == Math.min(super.getCount(), getShowMoreThreshold())));
    }

    /**
     * In edit mode the row says "show less" with an up arrow; otherwise show_more_items is
     * formatted with shown, next to a down arrow. The tag is always cleared.
     */
    public static void updateShowMoreLabel(Context context, View showMoreNode, boolean editMode, int shown) {
        TextView label = (TextView) showMoreNode.findViewById(R.id.label);
        ImageView image = (ImageView) showMoreNode.findViewById(R.id.image);
        if (editMode) {
            label.setText(context.getString(R.string.show_less));
            image.setImageResource(R.drawable.showall_uparrow);
        } else {
            label.setText(context.getString(R.string.show_more_items, shown));
            image.setImageResource(R.drawable.showall_downarrow);
        }
        showMoreNode.setTag(null);
    }

    protected void bindImage(ImageView imageView, String url, Drawable placeholder) {
        // Loading goes through ImageUtils with the placeholder shown until the image arrives.
        ImageUtils.ImageLoader.load(imageView, url).placeholder(placeholder).start();
    }

    /**
     * A null bitmap shows the placeholder, and a null view is ignored.
     */
    protected void setImage(Bitmap bitmap, ImageView view, Drawable placeholder) {
        if (view != null) {
            if ((bitmap != null)) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageDrawable(placeholder);
            }
        }
    }

    protected void setBackgroundAndShow(View view, int bg) {
        if (view != null) {
            view.setBackgroundColor(bg);

            // ensure the view is visible
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void setText(TextView textView, String text) {
        setTextWithStyle(textView, text, null, null);
    }

    /**
     * A null color or drawable leaves the view's current value; a drawable goes on the left side
     * at its intrinsic size.
     */
    protected void setTextWithStyle(TextView textView, String text, Integer color, Drawable drawable) {
        if (textView != null) {
            textView.setText(text);
            if (color != null) {
                textView.setTextColor(color);
            }
            if (drawable != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    protected void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null or a Drawable goes to ResourceUtils, an Integer is used as a resource id, and any other
     * type is ignored.
     */
    protected void setBackground(View view, Object bg) {
        if (view != null) {
            if (bg == null || bg instanceof Drawable) {
                ResourceUtils.setBackground(view, (Drawable)bg);
            } else if (bg instanceof Integer) {
                view.setBackgroundResource((Integer)bg);
            }
        }
    }

    protected void bindHeaderWithDefault(Context context, View view, Cursor cursor, List<String> keys,
                                         String defaultTitle) {
        bindHeaderFull(context, view, cursor, keys, defaultTitle, null);
    }

    /**
     * The header appears only when this row starts a new group: either it is the first row, or its
     * header text differs from the previous row's. Example: groups "A","A","B" show headers on
     * rows 0 and 2 only. If no key matches a column, rows after the first get no header.
     */
    protected void bindHeaderFull(Context context, View view, Cursor cursor, List<String> keys,
                                         String defaultTitle, String defaultSubtitle) {


        // find the header layout
        LinearLayout headerLayout = (LinearLayout) getHolder(view).getView(R.id.header_layout);

        // if none, then nothing to do
        if (headerLayout == null) {
            return;
        }

        // hide the header until we can verify the first record on the screen is a header
        setVisible(headerLayout, false);

        // save the current cursor position
        int cursorPos = cursor.getPosition();

        // build text from the current row
        StringBuilder headerText = new StringBuilder();
        int column = buildHeaderText(cursor, headerText, keys);


        boolean changed = false;

        // Position -1 (before the first row) also counts as a new group.
        if (cursorPos <= 0) {
            changed = true;
        } else {
            if (column > -1) {
                // compare with the header text of the previous row
                cursor.moveToPosition(cursorPos - 1);

                StringBuilder headerTextPrevious = new StringBuilder();
                buildHeaderText(cursor, headerTextPrevious, keys);

                changed = !(headerTextPrevious.toString().equals(headerText.toString()));

                // go back to cursor
                cursor.moveToPosition(cursorPos);
            }
        }

        if (changed) {

            // clear existing views on the header layout
            headerLayout.removeAllViews();

            // Header text comes first; the default title is used only on the first row, and only
            // when the keys yield no text.
            if (!TextUtils.isEmpty(headerText)) {
                ViewUtils.HeaderBuilder header = ViewUtils.HeaderBuilder.of(context, headerText.toString())
                        .setSidePadding(rowMargin);

                if (detailsStyle) {
                    header.setColorKeyPrefix("details_");
                    header.setTopMargin(context.getResources().getDimensionPixelSize(R.dimen.margin_details_header));
                }

                headerLayout.addView(header.build(), new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                setVisible(headerLayout, true);
            } else if (cursorPos <= 0 && !TextUtils.isEmpty(defaultTitle)) {

                View titleView;

                // use the default
                if (TextUtils.isEmpty(defaultSubtitle)) {
                    ViewUtils.HeaderBuilder header = ViewUtils.HeaderBuilder.of(context, defaultTitle)
                            .setSidePadding(rowMargin);

                    if (detailsStyle) {
                        header.setColorKeyPrefix("details_");
                        header.setTopMargin(context.getResources().getDimensionPixelSize(R.dimen.margin_details_header));
                    }

                    titleView = header.build();
                }  else {
                    // build the 2 lines header
                    titleView = ViewUtils.createListHeader2Lines(
                            context,
                            defaultTitle,
                            defaultSubtitle);
                }

                headerLayout.addView(titleView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                setVisible(headerLayout, true);
            }
        }
    }

    /*
     ** bind simple mode header
     */
    protected void bindSimpleHeader(Context context, View view, Cursor cursor, String defaultTitle) {


        // find the header layout
        LinearLayout headerLayout = (LinearLayout) getHolder(view).getView(R.id.header_layout);

        // if none, then nothing to do
        if (headerLayout == null) {
            return;
        }

        // clear existing views on the header layout
        headerLayout.removeAllViews();

        if (cursor.getPosition() <= 0 && !TextUtils.isEmpty(defaultTitle)) {
            ViewUtils.HeaderBuilder header = ViewUtils.HeaderBuilder.of(context, defaultTitle)
                    .setSidePadding(rowMargin);

            if (detailsStyle) {
                header.setColorKeyPrefix("details_");
            }

            headerLayout.addView(header.build(), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            setVisible(headerLayout, true);
        }
    }

    /**
     * Keys are tried in order until one yields non-empty text. The result is the index of that
     * column, or the last existing column tried if all were empty, or -1 if no key names a column.
     * Example: keys ["a","b"] where a is empty and b holds "Smith" give "Smith" and b's index.
     */
    private int buildHeaderText(Cursor cursor, StringBuilder headerText, List<String> keys) {
        int column = -1;

        // update the header if we have values to bind
        for (int i = 0; i < keys.size(); i++) {

            // If header is not blank, stop searching.
            if (TextUtils.isEmpty(headerText)) {
                String key = keys.get(i);
                if (!TextUtils.isEmpty(key)) {
                    int index = cursor.getColumnIndex(key);
                    if (index > -1) {
                        String text = cursor.getString(index);
                        if (!TextUtils.isEmpty(text)) {
                            headerText.append(text);
                        }
                        column = index;
                    }
                }
            }
        }
        return column;
    }

    public void enableDetailsStyle() {
        detailsStyle = true;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The indexer is rebuilt before super swaps the cursor; a null cursor leaves the indexer
        // untouched.
        if (cursor != null) {
            setupSectionIndexer(cursor);
        }
        super.changeCursor(cursor);
    }

    private void setupSectionIndexer(Cursor cursor) {
        final int sectionColumn = getSectionColumn(cursor);
        // Column 0 is never used for sections, and when sections are disabled the indexer is not
        // replaced.
        if ((sectionColumn > 0) && sectionsEnabled) {
            // AlphabetIndexer expects the cursor sorted on this column; the sections are a space
            // followed by A to Z.
            sectionIndexer = new AlphabetIndexer(cursor, sectionColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        if (c != null) {
            setupSectionIndexer(c);
        }
        return super.swapCursor(c);
    }

    protected int getSectionColumn(Cursor cursor) {
        // Returns -1, so there is no section index unless a subclass overrides this.
        return -1;
    }

    /**
     * Takes effect only at the next changeCursor or swapCursor.
     */
    public void setSectionsEnabled(boolean sectionsEnabled) {
        this.sectionsEnabled = sectionsEnabled;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Errors from the indexer are logged and turned into 0, so fast scroll goes to the top
        // rather than crashing.
        try {
            return (sectionIndexer != null) ? sectionIndexer.getPositionForSection(sectionIndex) : 0;
        } catch (Exception ex) {
            // avoid crashing if the indexer fails
            Logger.warn("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", ex);
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int cursorPos) {
        try {
            return (sectionIndexer!=null) ? sectionIndexer.getSectionForPosition(cursorPos) : 0;
        } catch (Exception ex) {
            // avoid crashing if the indexer fails
            Logger.warn("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", ex);
            return 0;
        }
    }

    @Override
    public Object[] getSections() {
        try {
            return (sectionIndexer!=null) ? sectionIndexer.getSections() : new Object[0];
        } catch (Exception ex) {
            // avoid crashing if the indexer fails
            Logger.warn("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", ex);
            return new Object[0];
        }
    }

    @Override
    public void resourceLoaded(String url, File file, String tag, boolean success) {
    }
}
