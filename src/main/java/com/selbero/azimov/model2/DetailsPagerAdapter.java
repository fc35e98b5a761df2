/*
 * Builds the tabbed detail screen for one form type. loadSections reads tabs from the
 * details_display_tabs and details_display tables. updateItems then sorts form items into those
 * tabs and drops empty ones, and getView turns a tab's items into a scrolling vertical layout
 * cached by position. The calls must run in that order, because updateItems depends on the tab
 * index map and the parallel sections and sectionItems lists that loadSections fills; updateItems
 * also empties the view cache so pages are rebuilt. The two lists stay index-aligned through every
 * removal, and onTabSelected refreshes a tab's items and sends an analytics event.
 */
package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.detail.section.LinkSection;
import com.selbero.azimov.detail.section.SectionGroup;
import com.selbero.azimov.interfaces.DetailsPager;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.interfaces.HeaderAware;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.schedule2.ScrollPosition;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlStatement;
import com.selbero.azimov.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteException;

public class DetailsPagerAdapter implements DetailsPager {

    private final static String TAG = DetailsPagerAdapter.class.toString();

    private final Context context;

    /**
     * Tab headers, one per position, kept the same length and order as sectionItems so that one
     * position indexes both lists.
     */
    List<Section> sections = new Vector<>();

    /**
     * Keys are details_display serials as text. Values are tab positions as loaded by
     * loadSections.
     */
    Map<String, Integer> tabIndexByKey = new HashMap<>();

    /**
     * Form items for each tab position, filled by updateItems.
     */
    List<List<FormItem>> sectionItems = new Vector<>();

    /**
     * Built page views keyed by tab position. updateItems empties it because dropping tabs can
     * shift positions.
     */
    Map<Integer, View> viewCache = new HashMap<>();

    /**
     * Set only on pages that get a header spacer. It posts a ScrollPosition carrying the new
     * vertical offset y, and logs any exception instead of letting it escape the scroll callback.
     */
    ObservableScrollView.ScrollViewListener scrollListener = new ObservableScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
            try {
                com.selbero.azimov.model2.logging.Logger.post(new ScrollPosition(y));
            } catch (Exception e) {
                Logger.error(getTag(), e.getMessage());
            }
        }
    };

    public DetailsPagerAdapter() {
        // This context comes from Controller and is used for the header spacer and the margin
        // lookup, while getView builds its views with the context it is passed.
        context = Controller.getContext();
    }

    static String getTag() {
        return TAG;
    }

    @Override
    public void loadSections(String formType) {
        SqlStatement sqlStatement = new SqlStatement();

        // The inner join keeps only tabs that have at least one display of this form type, ordered
        // by sort_order. The third column is a comma-joined list of those display serials, such as
        // "12,15".
        sqlStatement.append("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.serial) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order");
        sqlStatement.addArg(formType);

        try {
            Cursor cursor = Database.getOpenDatabase().runQuery(sqlStatement);

            // Counts the rows read, so each tab's index equals its position in sections and
            // sectionItems.
            int tabIndexInc = 0;

            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                String name = cursor.getString(1);
                sections.add(new Section(key, name));

                // Map every display serial of this tab to the tab's index
                for (String displaySerial : cursor.getString(2).split(",")) {
                    // With "12,15" for the first tab, both "12" and "15" map to index 0.
                    tabIndexByKey.put(displaySerial, tabIndexInc);
                }

                sectionItems.add(new ArrayList<FormItem>());

                tabIndexInc += 1;
            }

            cursor.close();
        } catch (SQLiteException e) {
            // On a query error the lists keep whatever rows were already added, and the fallbacks
            // below still run.
            Logger.error(TAG, "loadSections", e);
        }

        // Guarantees that position 0 exists in both lists, which updateItems uses as the default
        // tab. The fallback section gets the key "-1".
        if (sections.isEmpty()) {
            sections.add(new Section("Not shown"));
        }

        if (sectionItems.isEmpty()) {
            sectionItems.add(new ArrayList<FormItem>());
        }
    }

    @Override
    public void updateItems(List<FormItem> items) {
        // The lists are emptied rather than rebuilt, so tabs dropped by an earlier call stay
        // dropped and their keys stay out of tabIndexByKey.
        clearSectionItems();
        viewCache.clear();

        for (FormItem item : items) {
            // Section keys are looked up as text because the map keys come from the query's string
            // column. A key with no tab, including one whose tab was dropped earlier, falls back
            // to tab 0.
            Integer destSectionKey = tabIndexByKey.get("" + item.getSectionKey());

            if (destSectionKey == null) {
                destSectionKey = 0;
            }

            try {
                sectionItems.get(destSectionKey).add(item);

                // A selected item's title is later appended to its tab's page title. When several
                // items in one tab are selected, the last one wins.
                if (item.isSelected()) {
                    sections.get(destSectionKey).setItem(item);
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.error(TAG, "IndexOutOfBoundsException", e);
            }
        }

        // Drop empty tabs and tabs whose only link section has no value
        for (int i = sectionItems.size() - 1; i >= 0; i--) {
            // Walking from the end lets both lists drop index i without shifting the positions
            // still to be visited.
            List<FormItem> items2 = sectionItems.get(i);

            // A tab holding only a LinkSection is dropped when the link names an extension key and
            // the linked item has no value for it. A link with an empty key keeps its tab.
            if (items2.size() == 1 && items2.get(0) instanceof LinkSection) {
                LinkSection section2 = (LinkSection) items2.get(0);
                String extensionKey = section2.getValue();

                if (!TextUtils.isEmpty(extensionKey) && TextUtils.isEmpty(section2.getItem().getDataExtensionByKey(extensionKey))) {
                    sectionItems.remove(i);
                    sections.remove(i);
                    // Keeps tabIndexByKey aligned with the now shorter lists.
                    shiftTabIndices(i);
                }
            } else if (items2.size() == 0) {
                sectionItems.remove(i);
                sections.remove(i);
                shiftTabIndices(i);
            }
        }
    }

    private void clearSectionItems() {
        for (List<FormItem> items : sectionItems) {
            items.clear();
        }
    }

    /**
     * Entries pointing at the removed position are deleted and later positions move down by one.
     * For example, removing 1 from {a:0, b:1, c:2} leaves {a:0, c:1}.
     */
    private void shiftTabIndices(int removed) {
        Iterator<Map.Entry<String, Integer>> it = tabIndexByKey.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            int index = entry.getValue();

            if (index == removed) {
                it.remove();
            } else if (index > removed) {
                entry.setValue(index - 1);
            }
        }
    }

    @Override
    public String getPageTitle(int position) {
        // With no selected item the title keeps a trailing space, such as "Info ".
        Section section = sections.get(position);

        return section.getTitle() + " " + section.getItemTitle();
    }

    @Override
    public View getView(Context context, int position, int headerHeight) {
        // A cached view is returned as it is, so headerHeight only takes effect when a page is
        // first built.
        View view = viewCache.get(position);

        if (view == null) {

            // Start a new Scroll View
            ObservableScrollView scrollView = new ObservableScrollView(context);
            view = scrollView;

            scrollView.setFillViewport(true);

            // Get the items for the selected section
            LinearLayout innerView = new LinearLayout(context);
            innerView.setOrientation(LinearLayout.VERTICAL);
            List<FormItem> sectionItems = getSectionItems(position);
            SectionGroup lastSection = new SectionGroup();

            // A lone HeaderAware item handles the header height itself. In every other case, since
            // innerView is new and empty, a spacer of headerHeight is placed first and scroll
            // offsets are reported.
            if (sectionItems.size() == 1 && sectionItems.get(0) instanceof HeaderAware) {
                ((HeaderAware) sectionItems.get(0)).setHeaderHeight(headerHeight);
            } else if (innerView.getChildCount() == 0 || innerView.getChildAt(0).getId() != R.id.detail_header_dummy) {
                innerView.addView(createHeaderDummy(headerHeight));

                scrollView.setScrollViewListener(scrollListener);
            }

            // Draw each item to the view
            for (FormItem item : sectionItems) {
                View itemView = item.getView(innerView);
                // Items without layout params get full width and wrapped height. Side margins
                // apply only when the params support margins.
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();

                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (item.needsSideMargins() && lp instanceof ViewGroup.MarginLayoutParams) {
                    applySideMargins((ViewGroup.MarginLayoutParams) lp);
                }

                // The group header is added before the item's own view, so it sits above the first
                // item of its group.
                if (item.isSectionStart()) {
                    lastSection = maybeAddSectionHeader(innerView, lastSection, item);
                }

                innerView.addView(itemView, lp);

                // Lifecycle items get onAttach and then onShow only when the page is built, not
                // when a cached page is returned.
                if (item instanceof LifecycleListener) {
                    LifecycleListener ll = (LifecycleListener) item;

                    ll.onAttach();
                    ll.onShow();
                }
            }

            // Add the view and cache the return
            scrollView.addView(innerView);

            viewCache.put(position, view);
        } else {
            // if the view does have a parent, we need to detach it first, so that we can add the view
            // to the view pager
            ViewGroup parent = (ViewGroup) view.getParent();

            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    @Override
    public View getCachedView(int position) {
        return viewCache.get(position);
    }

    private View createHeaderDummy(int headerHeight) {
        View dummy = new View(context);

        dummy.setId(R.id.detail_header_dummy);
        // Width 1 and height headerHeight: the view only reserves vertical room under the header.
        dummy.setLayoutParams(new ViewGroup.LayoutParams(1, headerHeight));

        return dummy;
    }

    /**
     * Consecutive section-start items whose titles match ignoring case share one SectionGroup, so
     * the titles "A", "a", "B" give two groups and two header views. An item with an empty title
     * leaves the current group unchanged and joins no group.
     */
    private SectionGroup maybeAddSectionHeader(LinearLayout innerView, SectionGroup lastSection, FormItem item) {
        String sectionTitle = item.getSectionTitle();

        if (TextUtils.isEmpty(sectionTitle)) return lastSection;

        if (!sectionTitle.equalsIgnoreCase(lastSection.getSectionTitle())) {
            // Create a new instance to pull the view from
            lastSection = new SectionGroup();
            View sectionView = lastSection.getView(innerView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (lastSection.needsSideMargins()) {
                applySideMargins(lp);
            }

            innerView.addView(sectionView, lp);
        }

        lastSection.addSection(item);

        return lastSection;
    }

    private void applySideMargins(ViewGroup.MarginLayoutParams lp) {
        // Reads the theme dimension as a float, truncates it to an int, and converts it through
        // AppUtil.dimensToPx. The same margin is applied on the left and the right.
        int margin = AppUtil.dimensToPx(ThemeManager.ThemeFloatBuilder.of(context).withResId(R.dimen.details_side_margin).getFloat().intValue());

        lp.setMargins(margin, 0, margin, 0);
    }

    public List<FormItem> getSectionItems(int position) {
        return sectionItems.get(position);
    }

    @Override
    public int getSectionCount() {
        return sectionItems.size();
    }

    @Override
    public int indexOfTab(String tabKey) {
        // Compares against the key taken from the query's first column. An unknown key gives 0,
        // the first tab, rather than -1.
        for (int i = 0; i < sections.size(); i += 1) {
            if (sections.get(i).getKey().equals(tabKey)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onTabSelected(int position) {
        // Out-of-range positions do nothing. Both lists are checked, so neither get can go past
        // its end.
        if (position >= 0 && position < sectionItems.size() && position < sections.size()) {
            for (FormItem formItem : sectionItems.get(position)) {
                formItem.refresh();
                if (formItem instanceof com.selbero.azimov.interfaces.TabbedSection) ((com.selbero.azimov.interfaces.TabbedSection) formItem).onTabSelected();
            }

            Section section = sections.get(position);

            Product.getInstance().getAnalytics().track(new AnalyticsEvent("Details", "Select Tab", section.getTitle()));
        }
    }

    @Override
    public void clear() {
        // Sections and the view cache are left as they are. Pages built after this call are given
        // a null scroll listener.
        sectionItems.clear();
        tabIndexByKey.clear();

        scrollListener = null;
    }

    /**
     * Tab header. The key is the tab serial as text, or "-1" for the fallback tab, and
     * selectedItem supplies the suffix of the page title.
     */
    private class Section {

        private String key;

        private String title;

        private FormItem selectedItem;

        public Section(String title) {
            this("-1", title);
        }

        public Section(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setItem(FormItem item) {
            selectedItem = item;
        }

        private String getItemTitle() {
            return selectedItem != null ? selectedItem.getTitle() : "";
        }

        public String getKey() {
            return key;
        }
    }
}
