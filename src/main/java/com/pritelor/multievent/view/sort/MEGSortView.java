/*
 * Shows a horizontal row of equally weighted text buttons, one per SortOption, each tagged with
 * its option. A SortPresenter fills the row through setSorts and marks the chosen option through
 * setSelected. A tap reads the tag back and hands it to the presenter's selectSort. The
 * background, colors and typeface of every button come from the MegTheme looked up when the view
 * is built.
 */
package com.pritelor.multievent.view.sort;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.core.product.Product;
import com.pritelor.multievent.MegTheme;
import com.pritelor.multievent.MultiEventProvider;
import com.selbero.azimov.R;
import com.selbero.azimov.view.AzimovTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of sort buttons.
 */
public class MEGSortView extends LinearLayout implements View.OnClickListener, SortView {

    private SortPresenter presenter;
    private final MegTheme megTheme;

    public MEGSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resolved before init because in edit mode init already builds buttons, and
        // createSortButton reads the theme for each one.
        this.megTheme = Product.getInstance().getComponent(MultiEventProvider.class).getTheme();
        init();

    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Only the layout preview gets these sample options; at runtime the row stays empty until
        // the presenter calls setSorts.
        if (isInEditMode()) {
            List<SortOption> sorts = new ArrayList<>();
            sorts.add(new SortOption(0, "Date"));
            sorts.add(new SortOption(1, "Distance"));
            sorts.add(new SortOption(2, "Alphabetical"));
            setSorts(sorts);
        }
    }

    @Override
    public void setPresenter(SortPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSorts(List<SortOption> sorts) {
        // An empty list hides the row and drops the old buttons, so no stale options stay
        // clickable.
        if (sorts.isEmpty()) {
            this.setVisibility(GONE);
            removeAllViews();
        } else {
            this.setVisibility(VISIBLE);
            showSorts(sorts);
        }
    }

    @Override
    public void setSelected(SortOption sortOption) {
        markSelected(sortOption);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Clicks made before setPresenter, or on a child without a SortOption tag, are ignored.
        if (this.presenter != null && tag instanceof SortOption) {
            this.presenter.selectSort( ((SortOption)tag) );
        }
    }

    private void showSorts(List<SortOption> sorts) {
        removeAllViews();
        // Weight 1.0 on every button splits the row width evenly, e.g. with three options each
        // takes a third.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        for( SortOption s : sorts ) {
            TextView btn = createSortButton(s);
            btn.setOnClickListener(this);
            addView(btn, params);
        }

        requestLayout();
    }

    private TextView createSortButton(SortOption sort) {
        final Context ctx = getContext();
        TextView view = new AzimovTextView(new ContextThemeWrapper(ctx,
                R.style.meg_sort_button), null, 0);
        view.setBackground( this.megTheme.getSortButtonBackground(ctx) );
        view.setTag(sort);
        view.setText(sort.getLabel());
        // The selected state is listed first because the first matching state set wins; the empty
        // set matches any state and supplies the normal color.
        view.setTextColor( new ColorStateList(
                new int[][] {
                        new int[] {android.R.attr.state_selected},
                        new int[] {}
                }, new int[]{
                    this.megTheme.getSortSelectedTextColor(ctx),
                    this.megTheme.getSortTextColor(ctx),
                }
        ));
        view.setTypeface(null, this.megTheme.getSortTypefaceStyle(ctx));
        view.setSelected(false);
        return view;
    }

    private void markSelected(SortOption sort) {
        final int count = getChildCount();
        for( int i = 0; i < count; i++ ) {
            TextView btn = (TextView)getChildAt(i);
            // Compares through SortOption.equals, so an option equal in type and label to a tag
            // selects that button even if it is a different instance; every other button is
            // deselected.
            btn.setSelected( sort.equals(btn.getTag()));
        }
    }
}
