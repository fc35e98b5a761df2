/*
 * Builds a scrolling list of categories in one merged adapter. After the view is created,
 * setupView reads the navigation's category id, falling back to its serial. It then adds either an
 * "all" row or a row for that category, the headers, any extra rows and a cursor-backed category
 * adapter. It binds the result to the ad list, shows a filter tab strip when enabled, and restarts
 * loader 0. The loader is built by the subclass from the selected tab serial and the navigation's
 * category, and its cursor is swapped into the category adapter. Row clicks go through openItem,
 * which posts a navigation to either the subclass's category class or its detail class.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapters.CategoryAdapter;
import com.selbero.azimov.interfaces.DownloadTask;
import com.selbero.azimov.model2.Category;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.TopFilter;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.schedule.BannerRotator;
import com.selbero.azimov.util.FontManager;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.FilterTabStrip;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;

/**
 * Base list of categories with an optional filter tab strip.
 */
public abstract class BaseCategoryListFragment extends BaseFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> , DownloadTask {

    /**
     * Holds the list sections in the order they are added in setupView: headers, optional category
     * row, extras, then the category cursor adapter. It is rebuilt on each setupView call.
     */
    protected com.commonsware.cwac.merge.MergeAdapter sectionAdapter;
    /**
     * Cursor adapter for the category rows. It stays null until addCategoryItems runs, and
     * receives each loaded cursor in onLoadFinished.
     */
    protected CategoryAdapter adapter;
    private AzimovAdListView listView;
    /**
     * Set to this fragment in onViewCreated. Row click handlers send their ids through it, so they
     * end up in openItem.
     */
    protected DownloadTask listener;

    /**
     * Set only when the navigation carries a numeric category id. While it stays null, the list is
     * treated as top level and gets the "all" row.
     */
    protected Category category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private FilterTabStrip tabStrip;
    /**
     * The "all" row or the single-category row. updateHeaderVisibility attaches it as a list
     * header only while no filter tab is selected.
     */
    private View headerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, root, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView already returns the inflated layout here, which setupView needs to find the
        // list.
        setupView();
        try {
            listener = this;
        } catch (Exception e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnCategorySelectedListener");
        }
    }

    public void setupView() {
        View view = getView();

        sectionAdapter = new com.commonsware.cwac.merge.MergeAdapter();

        setupList(view);

        // -1 means no category. For example, an empty category and a serial of "42" give 42 and a
        // Category of this fragment's type. A serial that does not parse leaves -1.
        long selectedCategory = -1;
        if (getNavigation() != null) {
            Nav nav = getNavigation();
            String categoryId = nav.getCategory();
            if (TextUtils.isEmpty(categoryId)) categoryId = nav.getSerial();
            if (!TextUtils.isEmpty(categoryId)) {
                Long catId = Hashing.parseLong(categoryId, null);
                if (catId != null) {
                    selectedCategory = catId;
                    category = new Category(getCategoryType(), selectedCategory);
                }
            }
        }

        // With no parsed category, the top-level list gets the "all" row instead of a category
        // row.
        if (category == null) {
            addAllRow();
            selectedCategory = -1;
        }

        // The order of the calls from here to addCategoryItems is the order of the sections in the
        // merged list.
        addHeaders(sectionAdapter, selectedCategory, category);

        if (selectedCategory != -1) {
            addCategoryRow(category);
        }

        addExtras();
        addCategoryItems(sectionAdapter);

        bindAdapter();

        // Filter tabs appear only when this category type is enabled and at least one top filter
        // exists.
        if (AppSettings.isCategoryEnabled(getCategoryType()) && !TopFilter.hasNoTopFilters()) {
            setupFilterTabs(view);
        }

        // Until a tab is changed, selectedCategoryId is still -1, so the first load is unfiltered
        // by tab.
        reloadCursor();
    }

    @Override
    public void onStop() {
        super.onStop();
        // listView is null when setupList returned early, so the ads are only stopped or started
        // when the list exists.
        if (listView != null) listView.stopAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listView != null) listView.startAds();
    }

    /**
     * Empty hook to allow extra rows to be added.
     *
     */
    protected void addExtras() {
        // hook for extra rows
    }

    /**
     * Finds which tab matches the navigation's top filter. For example, serials {5, 9, 12} and a
     * filter of 9 give index 1. If nothing matches, the index stays 0. If several match, the last
     * one wins. This method dereferences getNavigation without a check, so a navigation is
     * required.
     */
    protected void setupFilterTabs(View view) {
        if (view == null) return;
        tabStrip = view.findViewById(R.id.tab_strip);
        tabStrip.setVisibility(View.VISIBLE);
        selectedTabIndex = 0;
        int activeTab = getNavigation().getTopFilter();
        long[] tabSerials = TopFilter.getSerials(true);
        for (int i = 0; i < tabSerials.length; i++) {
            if (tabSerials[i] == activeTab) {
                selectedTabIndex = i;
            }
        }

        // A tab change stores the tab's serial as the category filter, shows or hides the header
        // row to match, and restarts the loader.
        tabStrip.setOnFilterChangeListener(new FilterTabStrip.OnFilterChangeListener() {
            @Override
            public void onFilterChanged(long serial, int newIndex) {
                selectedCategoryId = serial;
                selectedTabIndex = newIndex;
                updateHeaderVisibility();
                reloadCursor();
            }
        });
        // Posting defers the selection to a later pass of the view's message queue instead of
        // applying it during setup.
        tabStrip.post(new Runnable() {
            @Override
            public void run() {
                tabStrip.setCurrentItem(selectedTabIndex);
            }
        });
    }

    /**
     * The header row is attached only while selectedCategoryId is -1 (no tab filter), and removed
     * when a tab serial is chosen. addAllRow and addCategoryRow call this at build time, so the
     * row starts attached.
     */
    private void updateHeaderVisibility() {
        if (headerView != null) {
            if (selectedCategoryId == -1) listView.addHeader(headerView);
            else listView.removeHeader(headerView);
        }
    }

    private long selectedCategoryId = -1;
    private int selectedTabIndex = 0;

    private void bindAdapter() {
        listView.setAdapter(sectionAdapter);
        listView.setEmptyView(createEmptyView());
    }

    /**
     * The empty view starts hidden. The list's empty-view handling decides when it appears.
     * Subclasses can change its contents by overriding the three getters below, and a null icon
     * hides the image.
     */
    private View createEmptyView() {
        View view = LayoutInflater.from(getAppContext()).inflate(R.layout.empty_message, null, false);
        view.setVisibility(View.GONE);

        String title = getEmptyTitle();
        ViewUtils.setTextOrGone((TextView) view.findViewById(R.id.empty_title), title);

        String subtitle = getEmptySubtitle();
        ViewUtils.setTextOrGone((TextView) view.findViewById(R.id.empty_subtitle), subtitle);

        Drawable image = getEmptyIcon();
        ImageView imageView = (ImageView) view.findViewById(R.id.empty_picture);
        if (image != null) {
            imageView.setImageDrawable(image);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return view;
    }

    public String getEmptyTitle() {
        return getString(R.string.tba_title);
    }

    public String getEmptySubtitle() {
        return getString(R.string.tba_subtitle);
    }

    public Drawable getEmptyIcon() {
        return ThemeManager.ThemeDrawableBuilder.of(getAppContext())
                .withResId(R.drawable.megaphone)
                .build();
    }

    /**
     * Requires a navigation, because the ad page comes from it. Ads start as soon as the list is
     * found.
     */
    private void setupList(View view) {
        if (view == null) return;

        listView = (AzimovAdListView) view.findViewById(R.id.list);
        listView.setBannerScreen(getNavigation().getAdPage());
        listView.startAds();
    }

    /**
     * Adds a header only when headers are enabled. With no selection it uses the all-categories
     * title. Otherwise it uses the category name, adding the parent's name as a second line when
     * subtitles are on and the parent reference is not 0.
     */
    protected void addHeaders(com.commonsware.cwac.merge.MergeAdapter adapter,
                              long selectedCategory,
                              Category category) {
        if (AppSettings.useHeaders()) {
            if (selectedCategory == -1) {
                String headerTitle = Strings.getAllCategoriesHeader();
                adapter.addView(ViewUtils.HeaderBuilder.of(requireActivity(), headerTitle).build());
            } else {
                String title = category.getName();

                if (AppSettings.showSubtitleCount()) {
                    long parentCategoryId = Category.getParentRef(getCategoryType(), selectedCategory);
                    String subtitle = null;
                    if (parentCategoryId != 0) {
                        subtitle = Category.getName(getCategoryType(), parentCategoryId);
                    }
                    adapter.addView(ViewUtils.createListHeader2Lines(requireActivity(), title, subtitle));
                } else {
                    adapter.addView(ViewUtils.HeaderBuilder.of(requireActivity(), title).build());
                }
            }
        }
    }

    /**
     * Built only when list rows are disabled. The title is the prefix alone when the name is
     * empty, otherwise prefix, space and name; for example, "All" and "Jazz" give "All Jazz". The
     * row is kept in headerView rather than added to the merged adapter.
     */
    protected void addCategoryRow(Category category) {
        if (!AppSettings.useListRows()) {
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            headerView = inflater.inflate(R.layout.row_1line, null, false);
            TextView category_row_title = (TextView) headerView.findViewById(R.id.title);
            ImageView category_row_thumnail = (ImageView) headerView.findViewById(R.id.thumbnail);

            if (AppSettings.showThumbnails() && AppSettings.isThumbnailSupported()) {
                category_row_thumnail.setVisibility(View.VISIBLE);
                ImageUtils.ImageLoader.load(category_row_thumnail, category.getImageUrl(getAppContext()))
                        .placeholder(getPlaceholderDrawable())
                        .start();
            } else {
                category_row_thumnail.setVisibility(View.GONE);
            }

            String allPrefix = getString(R.string.category_all_item_prefix);
            String categoryTitle = category.getName();
            category_row_title.setText(TextUtils.isEmpty(categoryTitle) ? allPrefix : allPrefix + " " + categoryTitle);
            applyTextStyle(category_row_title);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing true makes openItem pick the detail class and mark the navigation as
                    // all leaves.
                    if (listener != null) listener.openItem(category.getSerial(), true);
                }
            });
            updateHeaderVisibility();
        }
    }

    private void applyTextStyle(TextView textView) {
        Context ctx = getAppContext();
        // The theme value for the key wins, and the integer resource is the fallback.
        int styleRes = ThemeManager.getIntOrDefault(ctx, "category_list_all_textStyle",
                R.integer.category_list_all_textStyle);
        FontManager.getInstance(ctx).applyFontStyle(textView, styleRes);
    }

    /**
     * Skipped entirely when the settings hide the all row. A click passes -1 with leavesOnly false
     * to openItem.
     */
    protected void addAllRow() {
        if (!AppSettings.hideAllRow()) {
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            headerView = inflater.inflate(R.layout.row_1line, null, false);
            TextView category_row_title = (TextView) headerView.findViewById(R.id.title);
            ImageView category_row_thumnail = (ImageView) headerView.findViewById(R.id.thumbnail);

            if (AppSettings.showThumbnails() && AppSettings.isThumbnailSupported()) {
                category_row_thumnail.setVisibility(View.VISIBLE);
                category_row_thumnail.setImageDrawable(getPlaceholderDrawable());
            } else {
                category_row_thumnail.setVisibility(View.GONE);
            }

            View divider = headerView.findViewById(R.id.divider);
            // The themed float height is truncated to whole pixels by intValue.
            divider.getLayoutParams().height = ThemeManager.ThemeFloatBuilder.of(Controller.getContext())
                    .withResId(R.dimen.section_header_height)
                    .getFloat().intValue();
            category_row_title.setText(getAllRowTitle());
            applyTextStyle(category_row_title);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.openItem(-1, false);
                }
            });
            updateHeaderVisibility();
        }
    }

    protected String getAllRowTitle() {
        return Strings.categoryAllCellText();
    }

    protected abstract Drawable getPlaceholderDrawable();

    protected void addCategoryItems(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // The adapter starts without a cursor. Rows appear after onLoadFinished swaps one in.
        this.adapter = new CategoryAdapter(requireActivity(), null, itemClickListener, getCategoryType());
        adapter.addAdapter(this.adapter);
    }

    protected abstract String getCategoryType();

    protected Category getCategory(long id) {
        return new Category(getCategoryType(), id);
    }

    /**
     * Start loader and reload cursor
     */
    protected void reloadCursor() {
        // Shows the loading state. restartLoader discards any running loader 0, so a changed tab
        // serial reaches createLoader.
        listView.setEmptyState(1); // loading
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * selectedCategory is the tab serial (-1 for none), and parentCategory is the navigation's
     * category (-1 for none).
     */
    protected abstract SqlCursorLoader createLoader(long selectedCategory, long parentCategory, String selection, boolean isValidTime);

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader 0 is handled; any other id gets null.
        if (id != 0) return null;

        // Parses the navigation's id again in the same way as setupView. For example, a serial of
        // "7" with tab serial 3 selected gives createLoader(3, 7, null, false).
        long categoryFilter = -1;
        Nav nav = getNavigation();
        if (nav != null) {
            String categoryId = nav.getCategory();
            if (TextUtils.isEmpty(categoryId)) categoryId = nav.getSerial();
            if (!TextUtils.isEmpty(categoryId)) {
                Long catId = Hashing.parseLong(categoryId, null);
                if (catId != null) categoryFilter = catId;
            }
        }

        return createLoader(selectedCategoryId, categoryFilter, null, false);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // An empty cursor swaps in an empty merged adapter, so headers and rows vanish and the
        // list can show its empty view. A non-empty cursor puts the full sectioned adapter back.
        if (loader.getId() == 0) {
            // use an empty adapter when the cursor has no rows
            if (!data.moveToFirst()) {
                listView.setAdapter(new com.commonsware.cwac.merge.MergeAdapter());
            } else {
                listView.setAdapter(sectionAdapter); // ensure adapter with content
            }

            adapter.swapCursor(data);
            listView.setEmptyState(0); // clear loading message
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Releases the cursor reference when the loader resets, so the adapter stops using the old
        // cursor.
        if (adapter != null) adapter.swapCursor(null);
    }

    /**
     * Row views carry their category id as a Long tag. The open-in-place setting decides the
     * leavesOnly flag.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                Long catId = (Long) v.getTag();
                listener.openItem(catId, AppSettings.isOpenInPlace());
            }
        }
    };

    /**
     * Open a category id in either a selectable mode or a details mode.
     *
     * @param id category id
     */
    @Override
    public void openItem(long id, boolean leavesOnly) {
        // A category with children opens the selectable category class, unless leavesOnly is set;
        // every other case opens the detail class. For example, id 12 with children and leavesOnly
        // false gives the category class with serial "12". The allLeaves flag is set only when
        // leavesOnly is true.
        Category category = getCategory(id);
        Nav nav = Nav.forClass(
                category.hasChildren(getAppContext()) && !leavesOnly ?
                        getCategoryClass() : getCategoryDetailClass());
        nav.setSerial(id + "");
        if (leavesOnly) nav.setAllLeaves(true);
        ReplaceInfoUtil.post(nav);
    }

    /**
     * The selectable category class.
     *
     * @return a category class
     */
    protected abstract Class getCategoryClass();

    /**
     * The category detail class.
     *
     * @return a category detail class
     */
    protected abstract Class getCategoryDetailClass();
}
