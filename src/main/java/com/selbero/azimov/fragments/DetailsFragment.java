/*
 * Shows one item's details as a header above a tabbed ViewPager of sections, and lets the user
 * change or remove the header picture. onViewCreated gets a DetailContract, creates the section
 * provider and loads sections on the TaskExecutor serial executor. applySections then builds the
 * header on the main thread, and a one-shot pre-draw listener measures the header before the pager
 * adapter is created. Scroll events and tab changes move the header up toward getHeaderOffset()
 * and fade its content while the action bar title fades in. Picture changes go from
 * onActivityResult through permission checks to the gallery or camera, then to handleImagePick,
 * which shows the bitmap in the header and uploads it.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.event.AnalyticsActionEvent;
import com.pritelor.config.AppSettings;
import com.selbero.azimov.util.FileUtils;
import com.pritelor.core.product.Product;
import com.pritelor.detail.DetailContract;
import com.pritelor.keyboard.KeyboardVisibilityDetector;
import com.pritelor.session.SessionService;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.MenuHandler;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.interfaces.DetailsPager;
import com.selbero.azimov.interfaces.SectionProvider;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.ThemeManager.ThemeDrawableBuilder;
import com.selbero.azimov.model2.ThemeManager.ThemeFloatBuilder;
import com.selbero.azimov.model2.ThemeManager.ThemeIntBuilder;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.events.live.CountsChangedEvent;
import com.selbero.azimov.detail.section.HeaderSectionImpl;
import com.selbero.azimov.event.RefreshSectionsEvent;
import com.selbero.azimov.event.ScrollEvent;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.schedule.PlayerController;
import com.selbero.azimov.schedule.ShareMenu;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.FontManager;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import androidx.core.math.MathUtils;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AlphaColorSpan;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;
import com.selbero.azimov.view.ScrollableView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows the details of an item with a header and tabbed sections
 */
public class DetailsFragment extends BaseFragment implements ContentHost {
    /**
     * Pending refresh of details (static across all fragments)
     */
    public static boolean pendingRefresh;
    /**
     * Log tag
     */
    private static final String TAG = "aa";
    /**
     * Permissions request code
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 8;
    /**
     * Permissions request code
     */
    private static final int STORE_PERMISSION_REQUEST_CODE = 7;
    /**
     * Permissions request code
     */
    private static final int CAMERA_RATIONALE_CODE = 6;
    /**
     * Request code whose results onActivityResult routes by result code: one of the four RESULT_
     * constants below selects gallery, camera, social import or picture removal, instead of
     * RESULT_OK.
     */
    private static final int REQUEST_PERMISSION = 63;
    private static final int RESULT_PERMISSIONS_NEEDED_GALLERY = 24525;
    private static final int RESULT_PERMISSIONS_NEEDED_CAMERA = 644;
    /**
     * Request code of the gallery picker started by launchGalleryPicker; its result is handled in
     * handleImagePick, not in the REQUEST_PERMISSION switch.
     */
    private static final int GALLERY_PICK = 1223;
    /**
     * Request code of the camera intent from openCameraIntent; handleImagePick acts on it only
     * when the result is Activity.RESULT_OK.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 13242;
    private static final int RESULT_SIGN_IN = 9453;
    private static final int RESULT_REMOVE_PICTURE = 734;

    /**
     * Set in onViewCreated from the Product screen registry; the section provider is created from
     * it.
     */
    protected DetailContract dataStore;
    /**
     * Set to true in applySections once sections have been applied to the header.
     */
    private AtomicBoolean refreshing = new AtomicBoolean();
    // Header
    private View detailsView;
    /**
     * headerView is moved vertically between 0 and getHeaderOffset(); headerContent is faded with
     * it, and headerBackground holds the blurred picture.
     */
    private View headerView;
    private ViewGroup headerContent;
    private ImageView headerBackground;
    /**
     * Hidden in setupHeader when there are fewer than two sections; actionBarPaddingView is hidden
     * when details can't be shown.
     */
    private View tabsMarginView;
    private View actionBarPaddingView;

    /**
     * viewPager shows the pages of pagerAdapter; pagerAdapter takes its count and views from
     * sectionsAdapter, which is filled from sectionsProvider.
     */
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;
    private DetailsPager sectionsAdapter;
    /**
     * Becomes null in onDestroy; loadSections, onCreateOptionsMenu and setAttendeeBitmap check for
     * that.
     */
    private SectionProvider sectionsProvider;
    private MenuHandler optionsHelper;
    /**
     * True while the keyboard detector reports the header collapsed; onScrollChanged leaves the
     * header alone while it is set.
     */
    private boolean headerCollapsed;
    // held here: register keeps only a weak reference
    private PlayerController playerControls;

    /**
     * Hands work from the serial executor back to the main thread, as in loadSections and
     * scheduleBackgroundUpdate.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PermissionHelper storagePermission = new PermissionHelper("android.permission.WRITE_EXTERNAL_STORAGE");
    /**
     * Last decoded picture and the file path that uploadPickedImage sends; both are written on the
     * serial executor in handleImagePick.
     */
    private Bitmap pickedImage;
    private String tempImagePath;
    /**
     * Target file of a camera capture; it is saved across recreation in onSaveInstanceState and
     * deleted after a successful upload.
     */
    private File tempImageFile;
    private PermissionHelper cameraPermission = new PermissionHelper("android.permission.CAMERA");
    /**
     * Fires once after setupHeader registers it, because it removes itself; onDestroy also removes
     * it in case no draw ever happened.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Header height measured in the pre-draw pass; it stays 0 until then, and getHeaderOffset and
     * the page minimum heights depend on it.
     */
    private int headerHeight;
    private KeyboardVisibilityDetector keyboardDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A capture path from before recreation is kept only if that file still exists; otherwise
        // tempImageFile stays null and setupHeader doesn't try to decode it.
        if (savedInstanceState != null) {
            String tempPath = savedInstanceState.getString("state_temp_image_path");
            if (AppUtil.isNotEmpty(tempPath)) {
                tempImageFile = new File(tempPath);
                if (!tempImageFile.exists()) {
                    tempImageFile = null;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching; the container attaches it.
        return inflater.inflate(R.layout.fragment_details, container, false);
    }

    /**
     * Refreshes the tab titles
     */
    @com.squareup.otto.Subscribe
    public void onRefreshPagerTitles(CountsChangedEvent event) {
        // Before the pre-draw pass the pager has no adapter, so title updates are skipped until
        // setupViewPager has run.
        if (tabStrip != null && viewPager != null && viewPager.getAdapter() != null) {
            tabStrip.updateTitles();
        }
    }

    /**
     * Checks whether details may be shown
     */
    private boolean canShowDetails() {
        // Details show only when getActivity() is non-null, the screen is not a slave and details are
        // enabled in settings.
        return getActivity() != null && !isSlave() && AppSettings.isDetailsEnabled();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be read before createController below, which builds the section provider from it.
        dataStore = Product.getInstance().getScreen(DetailContract.class);

        detailsView = view.findViewById(R.id.rl_details_view);
        headerView = view.findViewById(R.id.detail_header);
        headerContent = (ViewGroup) view.findViewById(R.id.detail_header_content);
        headerBackground = (ImageView) headerView.findViewById(R.id.detail_header_background);
        tabsMarginView = view.findViewById(R.id.detail_tabs_margin_view);
        actionBarPaddingView = view.findViewById(R.id.detail_header_action_bar_padding);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.detail_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.detail_pager_sections);

        // Create sections provider for data
        sectionsProvider = dataStore.createController(this);
        // Starts empty; loadSections fills it on the serial executor.
        sectionsAdapter = new com.selbero.azimov.model2.DetailsPagerAdapter();

        // Runs at the first draw after setupHeader has added the header item, so headerHeight
        // includes that content. setupViewPager needs it first, since instantiateItem sizes pages
        // from headerHeight.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                headerHeight = headerView.getHeight();
                setupViewPager();
                restoreHeaderPosition();
                // Removing itself makes the listener one-shot; returning true lets this frame
                // draw.
                headerView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };

        // Sections load off the main thread; loadSections posts applySections back to the main
        // thread when done.
        TaskExecutor.getSerial().execute(this::loadSections);

        // setupOptionsHelper reads sectionsProvider.getListModel(), so it must run after
        // createController above.
        setupOptionsHelper();
        setupPlayerControls();
        // The action bar title starts fully transparent and fades in as the header scrolls away.
        setTitleAlpha(0.0f);
    }

    /**
     * Synchronized on the fragment like reloadSections, setupViewPager and onDestroy, so onDestroy
     * waits for a running load, and after it the null provider stops new loads.
     */
    private synchronized void loadSections() {
        // Nothing loads without an open database or a provider. The provider is null after onDestroy() has
        // run.
        if (getActivity() != null && Database.getOpenDatabase() != null &&
                sectionsProvider != null) {
            sectionsProvider.loadSections();
            // The adapter takes the provider's title and section items; applySections is posted
            // only after both are set.
            sectionsAdapter.loadSections(sectionsProvider.getTitle());
            sectionsAdapter.updateItems(sectionsProvider.getSections());
            mainHandler.post(this::applySections);
        }
    }

    /**
     * Runs on the main thread; a fragment detached while loading skips header setup.
     */
    private void applySections() {
        if (getActivity() == null) {
            return;
        }
        setupHeader();
        refreshing.set(true);
        scheduleBackgroundUpdate();
        // Reset option items
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Keyboard visibility is forwarded to setHeaderCollapsed; no detector is created when the view
     * has no tree observer.
     */
    private void setupKeyboardDetector(View view) {
        KeyboardVisibilityDetector.SoftKeyboardListener keyboardListener = collapsed -> setHeaderCollapsed(collapsed);
        if (view.getViewTreeObserver() != null) {
            keyboardDetector = new KeyboardVisibilityDetector(view, getActivity(), keyboardListener);
        }
    }

    /**
     * The title becomes fully opaque only when the state changes from not collapsed to collapsed.
     * Going back to not collapsed only clears the flag, so later scroll events drive the header
     * and title again.
     */
    private void setHeaderCollapsed(boolean collapsed) {
        if (collapsed && !headerCollapsed) {
            setTitleAlpha(1);
        }
        headerCollapsed = collapsed;
    }

    private void setupHeader() {
        // If the view is gone
        if (getView() == null) {
            return;
        }

        // With one section, for example, there is no tab strip to separate, so the margin is
        // removed.
        if (sectionsAdapter.getSectionCount() < 2) {
            // Close the margin between details header and sliding tabs if only one tab
            tabsMarginView.setVisibility(View.GONE);
        }

        // When details can't be shown, getHeaderOffset also leaves out the action bar height,
        // matching the padding removed here.
        if (!canShowDetails()) {
            actionBarPaddingView.setVisibility(View.GONE);
        }

        headerView.setBackground(
                ThemeDrawableBuilder
                        .of(getActivity())
                        .withResId(R.color.details_header_bg)
                        .build()
        );

        // Set header content (e.g attendee image)
        final FormItem headerItem = sectionsProvider.getHeader();
        if (headerItem != null) {
            // A capture path restored in onCreate means a photo may be waiting; it is decoded on
            // the serial executor and handed to the header through postBitmap.
            if (tempImageFile != null) {
                TaskExecutor.getSerial().execute(this::loadTempImage);
            }
            View v = headerItem.getView(headerContent);
            // Index 1 puts the item view after the first child of headerContent; ViewGroup.addView
            // throws IndexOutOfBoundsException if that group has no child yet.
            headerContent.addView(v, 1);
            loadBlurredBackground(headerItem);
            // Header items that implement LifecycleListener get onLoad and then onBind, in that
            // order.
            if (headerItem instanceof LifecycleListener) {
                LifecycleListener listener = (LifecycleListener) headerItem;
                listener.onLoad();
                listener.onBind();
            }
        }
        // Set up the pager once the header has been measured
        headerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private void loadTempImage() {
        // Runs on the serial executor; postBitmap moves the result to the main thread.
        postBitmap(ImageUtils.decodeFile(tempImageFile));
    }

    private void loadBlurredBackground(final FormItem headerItem) {
        // The header param "blur_picture_big" picks the picture: "1" selects getPictureBigUrl(),
        // and any other value or a missing param (default "0") selects getPictureUrl().
        if (AppSettings.isBlurEnabled()) {
            String params = headerItem.getParams().optString("blur_picture_big", "0");
            String backgroundPicture = getBackgroundPicture(params.equals("1"));
            if (AppUtil.isNotEmpty(backgroundPicture)) {
                // The picture is requested at the header's measured size; onBlurredBitmap gets the
                // loaded bitmap.
                ImageUtils.ImageLoader.load(backgroundPicture,
                                (url, bitmap, immediate) -> onBlurredBitmap(backgroundPicture, url, bitmap, immediate))
                        .size(headerView.getMeasuredWidth(), headerView.getMeasuredHeight())
                        .start();
            }
        }
    }

    /**
     * Ignores a null bitmap and a detached fragment. When the loader reports immediate, the blur
     * runs on the calling thread; otherwise it runs on the serial executor.
     */
    private void onBlurredBitmap(String backgroundPicture, String url, Bitmap bitmap, boolean immediate) {
        if (bitmap != null && headerView != null) {
            if (getActivity() == null) {
                return;
            }
            // The context is captured now, while the fragment is still attached, and used later by
            // the blur task.
            Runnable runnable = blurTask(backgroundPicture, bitmap, getContext());
            if (immediate) {
                runnable.run();
            } else {
                TaskExecutor.getSerial().execute(runnable);
            }
        }
    }

    private Runnable blurTask(String url, Bitmap bitmap, Context context) {
        return () -> blurBitmap(context, bitmap, url);
    }

    /**
     * Reads the blur radius and the alpha from theme integers, blurs the bitmap, and posts the
     * result to headerView so applyBlurredBackground runs on the main thread.
     */
    private void blurBitmap(Context context, Bitmap bitmap, String url) {
        Integer radius = ThemeFloatBuilder
                .of(context)
                .withResId(R.integer.details_blurred_bg_blur_radius)
                .getInt();
        Integer blurredAlpha = ThemeFloatBuilder
                .of(context)
                .withResId(R.integer.details_blurred_bg_alpha)
                .getInt();
        Bitmap blurred = ImageUtils.blur(context, bitmap, url, radius.intValue());
        if (blurred != null && headerView != null) {
            // The background color is read here, before posting, so the main-thread step needs no
            // lookup.
            Integer bgColor = ThemeIntBuilder
                    .of(context).withResId(R.color.details_blurred_bg)
                    .getInt();
            headerView.post(() -> applyBlurredBackground(bgColor, context, blurred, blurredAlpha));
        }
    }

    /**
     * A null theme color leaves the header background as it is. The blurred drawable is drawn over
     * it with the theme alpha, which Drawable.setAlpha takes as 0 to 255.
     */
    private void applyBlurredBackground(Integer color, Context context, Bitmap blurredBitmap, Integer blurredAlpha) {
        if (color != null) {
            headerView.setBackgroundColor(color);
        }

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), blurredBitmap);
        drawable.setAlpha(blurredAlpha);

        // Fixes the image height at its current value and the width to the parent, so the new
        // drawable can't resize the header background.
        headerBackground.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                headerBackground.getHeight()));
        headerBackground.setImageDrawable(drawable);
    }

    /**
     * Picks the big or regular picture URL of the provider's list model.
     */
    private String getBackgroundPicture(boolean highRes) {
        DataObject object = sectionsProvider.getListModel();
        return highRes ? object.getPictureBigUrl() : object.getPictureUrl();
    }

    private void setupPlayerControls() {
        register(playerControls = new PlayerController(getView(), getActivity()));
    }

    /**
     * Title of the screen, falling back to the title of the navigation item
     */
    @Override
    public CharSequence getTitle() {
        // Example: if the base title is null and the navigation item is named "Hall A", the title
        // is "Hall A"; with no navigation item or resource item it stays null.
        CharSequence superTitle = super.getTitle();
        Nav navigation = getNavigation();
        if (superTitle == null && navigation != null) {
            final DataObject item = navigation.getResourceItem();
            if (item != null) {
                superTitle = item.getName();
            }
        }
        return superTitle;
    }

    /**
     * Sets the whole title with an AlphaColorSpan, where alpha 0 hides it and 1 shows it fully.
     * Nothing changes when details can't be shown or the title is null.
     */
    private void setTitleAlpha(float alpha) {
        if (canShowDetails()) {
            CharSequence text = getTitle();
            if (text == null) {
                return;
            }
            // Get text style
            int textStyle = getResources().getInteger(R.integer.actionbar_textStyle);
            SpannableStringBuilder cText = FontManager.getInstance(requireActivity()).styledText(text, textStyle);
            int colorResId = ThemeManager.getColor(requireActivity(), R.color.actionbar_textColor);
            AlphaColorSpan span = new AlphaColorSpan(colorResId);
            span.setAlpha(alpha);
            cText.setSpan(span, 0, cText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final androidx.appcompat.app.ActionBar supportActionBar = getActionBarCompat();
            if (supportActionBar != null) {
                supportActionBar.setTitle(cText);
            }
        }
    }

    /**
     * Translation that moves the header up until only the action bar and tab strip areas stay
     * visible. Example: headerHeight 600, action bar 168, tab allowance from
     * AppUtil.dimensToPx(48) of, say, 144 gives -600 + 168 + 144 = -288. Without details the
     * action bar counts as 0, giving -456.
     */
    private int getHeaderOffset() {
        androidx.appcompat.app.ActionBar actionBar = getActionBarCompat();
        int offset;
        offset = actionBar == null ? 0 : actionBar.getHeight();
        offset = !canShowDetails() ? 0 : offset;
        offset += tabStrip.isShown() ? AppUtil.dimensToPx(48) : 0;
        return -headerHeight + offset;
    }

    /**
     * Animates the header back to 0 and its content to full alpha over 300 ms, and hides the
     * title. This happens only when the first page is a ScrollableView not at its top and the
     * header is currently moved up.
     */
    private void showHeader() {
        View firstView = sectionsAdapter.getCachedView(0);
        if (firstView instanceof ScrollableView) {
            if (!((ScrollableView) firstView).isAtTop() &&
                    headerView.getTranslationY() < 0) {
                headerView.animate()
                        .translationY(0)
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
                headerContent.animate()
                        .alpha(1)
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
                setTitleAlpha(0);
            }
        }
    }

    /**
     * When the pager opened on a page after the first (for example, a tab from navigation), the
     * header is set collapsed without animation, the first page is scrolled to match, and the
     * title is shown.
     */
    private void restoreHeaderPosition() {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() > 0) {
                headerView.setTranslationY(getHeaderOffset());
                headerContent.setAlpha(0.0f);
                scrollHeaderContent();
                setTitleAlpha(1);
            }
        }
    }

    /**
     * Posted so the background change runs after the current main-thread message.
     */
    private void scheduleBackgroundUpdate() {
        mainHandler.post(this::updateBackgroundColor);
    }

    private void updateBackgroundColor() {
        // Background of the whole details view comes from the details_bg theme color.
        Drawable background = ThemeDrawableBuilder.of(Controller.getContext()).withResId(R.color.details_bg).build();
        ResourceUtils.setBackground(detailsView, background);
    }

    /**
     * The share menu works on the provider's list model; setHasOptionsMenu makes the framework
     * call onCreateOptionsMenu.
     */
    private void setupOptionsHelper() {
        optionsHelper = new ShareMenu(sectionsProvider.getListModel());
        // Enable the options menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both the share menu and the section provider add items; either is skipped once onDestroy
        // has set it to null.
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate options menu items
        if (optionsHelper != null) {
            optionsHelper.onCreateOptionsMenu(menu, inflater);
        }
        if (sectionsProvider != null) {
            sectionsProvider.prepareMenu(menu);
        }
    }

    /**
     * Called from the pre-draw pass, after sections were loaded; synchronized with loadSections,
     * reloadSections and onDestroy.
     */
    private synchronized void setupViewPager() {
        // Set tab caps
        tabStrip.setAllCaps(
                ThemeFloatBuilder.of(requireActivity())
                        .withResId(R.integer.sliding_tab_event_textUppercase)
                        .getInt() == 1);

        // The new adapter copies the section count when it is built, so it must be created after
        // sections are loaded.
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // With fewer than two pages the strip is hidden and no page listener is set, so tab
        // changes never move the header. getHeaderOffset then leaves out the tab allowance,
        // because the strip is not shown.
        if (viewPager.getAdapter().getCount() < 2) {
            tabStrip.setVisibility(View.GONE);
        } else {
            TabStripStyler.apply(tabStrip, "details_");
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Any page after the first collapses the header; returning to page 0 may show
                    // it again. The sections adapter is told of each selection.
                    if (position > 0) {
                        hideHeader();
                    } else {
                        showHeader();
                    }
                    sectionsAdapter.onTabSelected(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        tabStrip.setShouldExpand(true);
        // Check tab
        int targetTab = 0;

        // A navigation tab is used only if it is non-empty and all digits; for example, "3" is
        // mapped to a page by indexOfTab("3").
        Nav navigation = getNavigation();
        if (navigation != null) {
            String tab = navigation.getTab();
            if (!TextUtils.isEmpty(tab) && TextUtils.isDigitsOnly(tab)) {
                targetTab = sectionsAdapter.indexOfTab(tab);
            }
        }

        // A result of 0 or less keeps the first page. Page 0 is already current after setAdapter,
        // so no page change fires, and the adapter is told directly.
        if (targetTab > 0) {
            viewPager.setCurrentItem(targetTab);
        } else {
            sectionsAdapter.onTabSelected(0);
        }
    }

    /**
     * Animates the header to getHeaderOffset() and its content to alpha 0 over 300 ms, scrolls the
     * first page to match, and shows the title.
     */
    private void hideHeader() {
        headerView.animate()
                .translationY(getHeaderOffset())
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        headerContent.animate()
                .alpha(0)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        scrollHeaderContent();
        setTitleAlpha(1);
    }

    /**
     * With an offset of -288, for example, the first page scrolls to y 288 and keeps its x scroll;
     * pages that aren't ScrollableView are left alone.
     */
    private void scrollHeaderContent() {
        // Scroll the first view by the header offset
        View v = sectionsAdapter.getCachedView(0);
        if (v instanceof ScrollableView) {
            ScrollableView scrollable = (ScrollableView) v;
            scrollable.scrollTo(scrollable.getScrollX(), -getHeaderOffset());
        }
    }

    private androidx.viewpager.widget.PagerAdapter createPagerAdapter() {
        return new DetailsPagerAdapter(this);
    }

    @Override
    public WeakReference<androidx.fragment.app.Fragment> getWeakRef() {
        // A new weak reference to this fragment is returned on each call.
        return new WeakReference<>(this);
    }

    @Override
    public IBinder getWindowToken() {
        // Returns null once the fragment has no view.
        final View view = getView();
        if (view == null) {
            return null;
        }
        return view.getWindowToken();
    }

    @Override
    public BottomBarView getBottomBarView() {
        // The bottom bar is looked up in the fragment's view on each call.
        return ViewUtils.findView(getView(), R.id.bbv_bottom_bar);
    }

    @Override
    public void setBottomBarVisible(boolean visible) {
        getBottomBarView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public LayoutMode getLayoutMode() {
        // This fragment always reports the SLAVE layout mode.
        return LayoutMode.SLAVE;
    }

    /**
     * Follows the first page's scroll only while page 0 is shown and the header is not collapsed
     * by the keyboard. Example with min -288: event offset 100 gives translation -100, ratio about
     * 0.35, content alpha 0.65 and title alpha 0. The title starts to show only above ratio 0.8;
     * for example, offset 260 gives ratio about 0.90 and title alpha about 0.51.
     */
    @com.squareup.otto.Subscribe
    public void onScrollChanged(ScrollEvent event) {
        if (viewPager.getCurrentItem() == 0 && !headerCollapsed) {
            int min = getHeaderOffset();
            int offset = MathUtils.clamp(-event.getOffset(), min, 0);
            headerView.setTranslationY(offset);
            // The ratio uses the clamped translation, so scrolling past the offset keeps it at 1.
            float ratio = MathUtils.clamp(headerView.getTranslationY() / min, 0.0f, 1.0f);
            headerContent.setAlpha(1 - ratio);
            setTitleAlpha(MathUtils.clamp(5 * ratio - 4, 0.0f, 1.0f));
        }
    }

    /**
     * Grants continue the camera or gallery action; a denial opens the app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (cameraPermission.allGranted(grantResults)) {
                openCameraIntent();
            } else {
                cameraPermission.openAppSettings(getActivity());
            }
        } else if (requestCode == STORE_PERMISSION_REQUEST_CODE) {
            if (storagePermission.allGranted(grantResults)) {
                launchGalleryPicker();
            } else {
                storagePermission.openAppSettings(getActivity());
            }
        } else if (requestCode == CAMERA_RATIONALE_CODE) {
            // For the storage request made along with the camera request, only a denial needs
            // handling; the capture itself continues from the camera permission result.
            if (!storagePermission.allGranted(grantResults)) {
                storagePermission.openAppSettings(getActivity());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results under REQUEST_PERMISSION go through the switch; its result code chooses the
        // action.
        if (requestCode == REQUEST_PERMISSION) {
            switch (resultCode) {
                case RESULT_PERMISSIONS_NEEDED_GALLERY:
                    if (storagePermission.hasPermission()) {
                        launchGalleryPicker();
                    } else {
                        // Need to request permission
                        storagePermission.requestPermissionForResource(
                                R.string.error_message_gallery_storage, this, STORE_PERMISSION_REQUEST_CODE);
                    }
                    break;
                case RESULT_PERMISSIONS_NEEDED_CAMERA:
                    // Without camera permission, both camera and storage permissions are
                    // requested, each with its own code, so onRequestPermissionsResult handles
                    // them separately.
                    if (cameraPermission.hasPermission()) {
                        openCameraIntent();
                    } else {
                        // Need to request camera and storage permissions
                        cameraPermission.requestPermissionForResource(
                                R.string.error_message_camera_take_photo, this, CAMERA_PERMISSION_REQUEST_CODE);
                        storagePermission.requestPermissionForResource(
                                R.string.error_message_camera_storage, this, CAMERA_RATIONALE_CODE);
                    }
                    break;
                case RESULT_SIGN_IN:
                    // The intent type names the social provider and is matched to a SocialNetwork
                    // constant in upper case under Locale.US. An unknown name throws
                    // IllegalArgumentException, which is only logged. onPictureImported dismisses
                    // the progress dialog.
                    if (data != null) {
                        String socialProviderName = data.getType();
                        try {
                            SocialNetwork provider = SocialNetwork.valueOf(socialProviderName.toUpperCase(Locale.US));
                            androidx.fragment.app.DialogFragment progressDialog = DialogHelper.showLoadingDialog();
                            AttendeeApi.getInstance().linkSocialAccount(getActivity(), provider,
                                    success -> onPictureImported(progressDialog, success));
                        } catch (IllegalArgumentException e) {
                            Logger.debug(TAG, "onActivityResult: " + e.getMessage());
                        }
                    }
                    break;
                case RESULT_REMOVE_PICTURE:
                    // Offline, only a toast is shown and nothing changes. Online, the header
                    // picture is refreshed before the API call clears the stored pictures.
                    if (!NetworkUtils.isConnected()) {
                        // Show message to retry
                        MessageFactory.createToast().setTextResId(R.string.error_no_internet).show();
                    } else {
                        // Refresh the header picture
                        HeaderSectionImpl formItem = sectionsProvider.getHeader();
                        if (formItem != null) {
                            formItem.refreshPicture();
                        }
                        // Call API
                        AttendeeApi.getInstance().clearPictures(success -> onPictureRemoved(success));
                    }
                    break;
            }
        }
        // Invoke handleImagePick on a background thread so it doesn't block the UI
        TaskExecutor.getSerial().execute(() -> handleImagePick(requestCode, data, resultCode));
    }


    /**
     * Being static, the callback holds no reference to the fragment. A null or false result shows
     * no toast, and the dialog is dismissed in either case.
     */
    private static void onPictureImported(final androidx.fragment.app.DialogFragment progressDialog, Boolean success) {
        if (success != null && success) {
            MessageFactory.createToast().setTextResId(R.string.change_photo_import_success).show();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * On success the stored external picture URLs are set to empty strings; the toast is posted to
     * the main thread.
     */
    private static void onPictureRemoved(Boolean success) {
        if (success) {
            PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();
            prefs.putString("external_user_picture_url", "");
            prefs.putString("external_user_picture_big_url", "");
        }
        AppUtil.runOnMainThread(() -> onPictureRemovedFeedback(success));
    }

    /**
     * Only success shows a toast; a failure gives no feedback.
     */
    private static void onPictureRemovedFeedback(Boolean success) {
        if (success) {
            MessageFactory.createToast().setTextResId(R.string.change_photo_remove_success).show();
        }
    }

    /**
     * Runs on the serial executor for every activity result, but acts only on gallery picks and
     * successful captures. A gallery image uses its real path if one resolves; otherwise it is
     * decoded from the URI and saved to a file, so the upload has a path. Saving needs storage
     * permission; without it, the app settings open and nothing is uploaded.
     */
    private void handleImagePick(int requestCode, Intent data, int resultCode) {
        if (requestCode == GALLERY_PICK && data != null) {
            // User has chosen an image from gallery
            Uri uri = data.getData();
            tempImagePath = ImageUtils.getRealPath(uri);
            if (tempImagePath != null) {
                pickedImage = ImageUtils.decodeFile(new File(tempImagePath));
            } else {
                pickedImage = ImageUtils.decodeUri(uri);
                // Check for storage permission before copying file
                if (androidx.core.app.ActivityCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED) {
                    storagePermission.openAppSettings(getActivity());
                    return;
                } else {
                    // Copy to a temp file so we get the path
                    tempImagePath = ImageUtils.saveToFile(pickedImage);
                }
            }

            if (pickedImage != null) {
                // The analytics event is posted only when the image decoded.
                postEvent(new AnalyticsActionEvent(getNavigation(), "Picked PSN Post Image", "from library"));
            }

            uploadPickedImage();

        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // User has taken a photo
            if (tempImageFile != null) {
                try {
                    pickedImage = ImageUtils.decodeFile(tempImageFile);

                    // Example: a 3000x4000 capture is taller than wide, so it is rotated. The
                    // header shows the rotated bitmap, while the upload sends the file at
                    // tempImagePath.
                    if (pickedImage != null && pickedImage.getHeight() > pickedImage.getWidth()) {
                        // Portrait images are rotated
                        pickedImage = ImageUtils.rotate(pickedImage);
                    }

                    //Store the temp file path for upload
                    tempImagePath = tempImageFile.getPath();

                    uploadPickedImage();
                } catch (IllegalArgumentException e) {
                    Logger.debug(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * The result comes back under GALLERY_PICK and is handled in handleImagePick.
     */
    private void launchGalleryPicker() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, GALLERY_PICK);
    }

    /**
     * Creates a temporary JPG in a subfolder of the cache directory as the capture target and
     * starts the camera on it. A missing cache directory, folder or file, or a null intent, each
     * end in an error toast.
     */
    private void openCameraIntent() {
        File dir = getContext().getCacheDir();
        if (dir == null) {
            showMessage(R.string.error_message_camera_storage);
            return;
        }

        File profileDir = new File(dir, getString(R.string.cache_profile));
        boolean capture = false;
        // Ensure directory exists
        if (FileUtils.ensureDirectory(profileDir)) {
            try {
                // Kept in tempImageFile, so onSaveInstanceState can save the path in case the
                // fragment is recreated during capture.
                tempImageFile = File.createTempFile("temp_user_profile", ".jpg", profileDir);
            } catch (IOException e) {
                Logger.debug(TAG, "openCameraIntent: " + e.getMessage());
            }
            if (tempImageFile != null) {
                Intent intent = AppUtil.createImageCaptureIntent(getContext(), tempImageFile);
                if (intent != null) {
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                    capture = true;
                }
            }
        }
        if (!capture) {
            showMessage(R.string.error_creating_picture);
        }
    }

    private void showMessage(int stringRes) {
        MessageFactory.createToast().setTextResId(stringRes).show();
    }

    /**
     * The bitmap is shown in the header first; onImageSaved gets the upload result.
     */
    private void uploadPickedImage() {
        if (pickedImage != null) {
            postBitmap(pickedImage);
            // Upload it
            AttendeeApi.getInstance().uploadPicture(tempImagePath, this::onImageSaved);
        }
    }

    /**
     * A null or false result shows a dialog, and a detached fragment ignores the result. On
     * success the capture file is deleted and the field cleared, so onCreate won't restore it
     * again.
     */
    private void onImageSaved(Boolean success) {
        if (getActivity() == null) {
            return;
        }
        if (success == null || !success) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.attendee_saving_failed)
                    .setNeutralButton(R.string.close, DetailsFragment::dismissDialog)
                    .create()
                    .show();
        } else {
            if (tempImageFile != null) {
                tempImageFile.delete();
                tempImageFile = null;
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Callers run on both the serial executor and the main thread; the header update always runs
     * on the main thread.
     */
    private void postBitmap(final Bitmap newBitmap) {
        Runnable runnable = () -> setAttendeeBitmap(newBitmap);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * After onDestroy the provider is null, so a RefreshSectionsEvent is posted instead of
     * updating a header.
     */
    private void setAttendeeBitmap(Bitmap newBitmap) {
        // Post it to view
        if (sectionsProvider == null) {
            com.selbero.azimov.model2.logging.Logger.post(new RefreshSectionsEvent());
            return;
        }
        HeaderSectionImpl formItem = sectionsProvider.getHeader();
        if (formItem != null) {
            formItem.setBitmap(newBitmap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the subscribed handlers run only while
        // the fragment is resumed.
        com.selbero.azimov.model2.logging.Logger.register(this);
        // The flag is static, so the first DetailsFragment whose onResume() runs performs the reload and
        // clears it for all.
        if (pendingRefresh) {
            reloadSections();
            pendingRefresh = false;
        }
        // A new keyboard detector is created on every onResume() call and detached in onPause().
        setupKeyboardDetector(getView());
        loadProfileSubscription();
    }

    /**
     * The subscription passes a NavRequest for this navigation item, with identity as its mapper.
     */
    private void loadProfileSubscription() {
        // Only subscribe if there is a navigation item
        final Nav navigation = getNavigation();
        if (navigation != null) {
            Product
                    .getInstance()
                    .getComponent(SessionService.class)
                    .getSubscriptions()
                    .subscribe(new NavRequest(navigation), DetailsFragment::identity);
        }
    }

    @com.squareup.otto.Subscribe
    public void refreshSections(RefreshSectionsEvent event) {
        reloadSections();
    }

    /**
     * Reloads only when this screen's attendee id equals the one AttendeeApi currently reports.
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeProfileUpdate(AttendeeApi.LeadsSyncEvent event) {
        final Nav navigation = getNavigation();
        if (navigation != null) {
            if (navigation.getAttendeeId() == AttendeeApi.getInstance().getAttendeeId()) {
                reloadSections();
            }
        }
    }

    /**
     * The provider refreshes its sections, and only the adapter's items are updated. The section
     * list and the pager adapter stay as they are.
     */
    private synchronized void reloadSections() {
        // refresh must come before getSections, so the adapter receives the refreshed items.
        sectionsProvider.refresh();
        sectionsAdapter.updateItems(sectionsProvider.getSections());
    }

    @Override
    public void onPause() {
        // The fragment is unregistered from the bus before super.onPause().
        com.selbero.azimov.model2.logging.Logger.unregister(this);
        super.onPause();
        if (keyboardDetector != null) {
            keyboardDetector.detach();
        }
    }

    @Override
    public synchronized void onDestroy() {
        // Removes the pre-draw listener in case the fragment is destroyed before the first draw.
        if (headerView != null && headerView.getViewTreeObserver() != null) {
            headerView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        // Releases the provider and clears the adapter, then nulls them, so the null checks in
        // loadSections and onCreateOptionsMenu stop further work.
        if (sectionsProvider != null) {
            sectionsProvider.release();
        }
        if (sectionsAdapter != null) {
            sectionsAdapter.clear();
        }
        sectionsProvider = null;
        sectionsAdapter = null;
        optionsHelper = null;
        pagerAdapter = null;
        keyboardDetector = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (canShowDetails()) {
            // Panels are refreshed only when details can be shown.
            getDualPanelActivity().refreshPanels();
        }
        // optionsHelper is set in onViewCreated(View, Bundle), so it is non-null whenever the fragment has a
        // view.
        optionsHelper.attach(getActivity());
    }

    @Override
    public void onStop() {
        // Pairs with attach in onStart.
        optionsHelper.detach();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture path is saved so a photo taken while the fragment was recreated can still be
        // found in onCreate().
        if (tempImageFile != null) {
            outState.putString("state_temp_image_path", tempImageFile.getPath());
        }
    }

    /**
     * Mapper for the profile subscription; it returns the request unchanged.
     */
    private static NavRequest identity(NavRequest request) {
        return request;
    }

    @Override
    protected boolean shouldRegisterScreen() {
        // This fragment reports false, so it does not register itself as a screen.
        return false;
    }

    /**
     * Pager adapter wrapping {@link DetailsPager}
     */
    private static class DetailsPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Holds the fragment weakly so the adapter doesn't keep it alive; pageCount is fixed when
         * the adapter is built.
         */
        private WeakReference<DetailsFragment> fragmentRef;
        int pageCount;

        /**
         * The page count is copied from the sections adapter now and is not updated afterwards.
         */
        private DetailsPagerAdapter(DetailsFragment fragment) {
            pageCount = 0;
            fragmentRef = new WeakReference<>(null);
            if (fragment.sectionsAdapter != null) {
                pageCount = fragment.sectionsAdapter.getSectionCount();
            }
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title once the fragment has been collected.
            DetailsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                return fragment.sectionsAdapter.getPageTitle(position);
            }
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, as instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        /**
         * Page 0 gets headerHeight as its minimum height; other pages get headerHeight plus the
         * offset. Example: 600 and -288 give 312. Adding page 0 also syncs the header to its
         * current scroll, and null is returned once the fragment is gone.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DetailsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                int minHeight = position == 0 ? fragment.headerHeight :
                        fragment.getHeaderOffset() + fragment.headerHeight;
                View view = fragment.sectionsAdapter.getView(fragment.getContext(), position, minHeight);
                if (position == 0) {
                    fragment.onScrollChanged(new ScrollEvent(view.getScrollY()));
                }
                container.addView(view);
                return view;
            }
            return null;
        }
    }

}
