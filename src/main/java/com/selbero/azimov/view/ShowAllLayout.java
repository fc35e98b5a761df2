/*
 * Shows a window of a list's items, plus a row that expands the layout to the whole list and
 * collapses it back. populate adds up to threshold item views starting at startIndex, with a
 * divider between each pair, then adds a divider and a toggle row when count exceeds threshold.
 * expand inserts items 0 to startIndex-1 at the top and the items from startIndex + threshold up
 * to totalCount above the toggle row; collapse removes the same item and divider pairs.
 * setViewCreator must run before populate, since every item and divider view comes from it.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.interfaces.ViewCreator;
import com.selbero.azimov.schedule.DialogHelper;

/**
 * A layout that shows the first set of items up to a given limit and then a
 * show all / show less button used to reveal the rest of the contents.
 */
public class ShowAllLayout extends LinearLayout {
    private ViewCreator viewCreator;
    private int threshold;
    private boolean expanded = false;

    private TextView label;
    private ImageView arrowImage;

    /**
     * startIndex is the first item shown when the layout is collapsed; totalCount is the size of
     * the whole list, whose indexes 0 to totalCount-1 expand fills in.
     */
    private int startIndex;
    private int totalCount;

    public ShowAllLayout(Context context) {
        super(context);
        threshold = AppSettings.getShowAllThreshold();
    }

    public int getThreshold() {
        return threshold;
    }

    public void populate(int startIndex, int count) {
        expanded = false;
        this.startIndex = startIndex;
        this.totalCount = count;
        // For startIndex 2, threshold 3 and count 10, the children become item2, divider, item3,
        // divider, item4, then a divider and the toggle row.
        for (int i = 0; i < Math.min(threshold, count); i++) {
            View view = this.viewCreator.createItemView(startIndex + i, this);
            addView(view);
            if (i < Math.min(threshold, count) - 1) {
                addView(this.viewCreator.createDivider());
            }
        }

        if (count > threshold) {
            addView(this.viewCreator.createDivider());
            // Inflated without attaching and then added, so the toggle row is the last child;
            // expand and collapse find it by that position.
            View button = LayoutInflater.from(getContext()).inflate(R.layout.row_showall, this, false);
            this.label = (TextView)button.findViewById(R.id.label);
            this.arrowImage = (ImageView)button.findViewById(R.id.image);
            this.addView(button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowAllLayout.this.toggle();
                }
            });
            ResourceUtils.setBackground(button, ThemeManager.getDrawable(Controller.getThemedContext(), R.drawable.details_row_bg));

        }
    }

    public void toggle() {
        if (!expanded) {
            expand();
        } else {
            collapse();
        }

        expanded = !expanded;
    }

    private void expand() {
        label.setText(R.string.show_less);
        arrowImage.setImageResource(R.drawable.showall_uparrow);
        // Lists of more than 30 items show a loading dialog and build their views 500 ms later,
        // which gives the dialog time to appear before the slow insertion.
        final boolean deferred = totalCount > 30;
        final DialogFragment dlg = deferred ? DialogHelper.showLoadingDialog() : null;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // add the new elements to the top
                for (int i=0; i < ShowAllLayout.this.startIndex; i++) {
                    View view = ShowAllLayout.this.viewCreator.createItemView(i, ShowAllLayout.this);
                    // Item i goes to index i*2 with its divider right after it, so the earlier
                    // items keep their order ahead of the existing ones.
                    ShowAllLayout.this.addView(view, i * 2);
                    View divider = ShowAllLayout.this.viewCreator.createDivider();
                    ShowAllLayout.this.addView(divider, i * 2 + 1);

                }

                // add the remaining elements above the show all button
                for (int i = ShowAllLayout.this.startIndex + ShowAllLayout.this.threshold; i < ShowAllLayout.this.totalCount; i++) {
                    View view = ShowAllLayout.this.viewCreator.createItemView(i, ShowAllLayout.this);
                    // getChildCount()-1 is the toggle row's slot, so each item, and then its
                    // divider, lands just above the toggle row.
                    ShowAllLayout.this.addView(view, ShowAllLayout.this.getChildCount()-1);
                    View divider = ShowAllLayout.this.viewCreator.createDivider();
                    ShowAllLayout.this.addView(divider, ShowAllLayout.this.getChildCount()-1);
                }
                if (deferred && dlg != null) {
                    dlg.dismiss();
                }
            }
        };

        if (deferred) {
            postDelayed(run, 500l);
        } else {
            run.run();
        }
    }

    private void collapse() {
        label.setText(R.string.show_all);
        arrowImage.setImageResource(R.drawable.showall_downarrow);
        for (int i=0; i < startIndex; i++) {
            removeViewAt(0);
            removeViewAt(0);
        }

        for (int i = startIndex + threshold; i < totalCount; i++) {
            // When the children end in item9, divider, toggle row, childCount-2 points first at
            // the divider and then at item9, so one pair is removed per tail item.
            removeViewAt(getChildCount()-2);
            removeViewAt(getChildCount()-2);
        }
    }

    public void setViewCreator(ViewCreator viewCreator) {
        this.viewCreator = viewCreator;
    }
}
