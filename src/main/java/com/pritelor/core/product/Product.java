package com.pritelor.core.product;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.AnalyticsImpl;
import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.debug.DebugAnalyticsProvider;
import com.pritelor.analytics.standard.DefaultAnalyticsProvider;
import com.pritelor.config.AppSettings;
import com.pritelor.core.AppInfoSource;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.CoreProduct;
import com.pritelor.core.FeatureComponent;
import com.pritelor.core.ProductDefinition;
import com.pritelor.core.barcode.BarcodeScanner;
import com.pritelor.core.barcode.BarcodeScannerImpl;
import com.pritelor.core.crash.CrashHandler;
import com.pritelor.core.crash.DebugLogStore;
import com.selbero.azimov.util.Logger;
import com.pritelor.core.menu.BaseMenuItem;
import com.pritelor.core.sharing.FacebookNetwork;
import com.pritelor.core.sharing.LinkedinNetwork;
import com.pritelor.core.sharing.NoOpShareScheduler;
import com.pritelor.core.ssl.SslPolicy;
import com.pritelor.core.ssl.SslPolicyImpl;
import com.pritelor.core.share.ScheduleShareService;
import com.pritelor.detail.DetailContract;
import com.pritelor.detail.DetailSectionProviderFactory;
import com.pritelor.library.feature.registry.FeatureRegistry;
import com.pritelor.library.feature.registry.FeatureRegistryImpl;
import com.pritelor.player.service.AudioServiceManager;
import com.pritelor.player.service.AudioServiceRegistry;
import com.pritelor.push.PushManager;
import com.pritelor.screen.ScreenDescriptor;
import com.pritelor.screen.barcode.BarcodeDialog;
import com.pritelor.screen.search2.RouteHandler;
import com.pritelor.screen.search2.SearchRouteHandler;
import com.pritelor.session.SessionService;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapters.ActionLinksAdapter;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.PastEventCursorAdapter;
import com.selbero.azimov.adapters.RegistrationEventAdapter;
import com.selbero.azimov.adapters.VenueEventAdapter;
import com.selbero.azimov.adapters.VenueRowAdapter;
import com.selbero.azimov.callbacks.ToggleAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.interfaces.SyncSource;
import com.selbero.azimov.interfaces.MeetingListItem;
import com.selbero.azimov.validation.Validator;
import com.selbero.azimov.contracts.WidgetFactory;
import com.selbero.azimov.details.DetailFeatureCheck;
import com.selbero.azimov.factory.DataLoader;
import com.selbero.azimov.factory.DefaultDetailFactory;
import com.selbero.azimov.factory.DefaultWidgetFactory;
import com.selbero.azimov.factory.DetailFactory;
import com.selbero.azimov.factory.DetailSectionFactory;
import com.selbero.azimov.factory.DisplayFactory;
import com.selbero.azimov.factory.ItemFactory;
import com.selbero.azimov.factory.ProfileTileFactory;
import com.selbero.azimov.factory.ProfileTileProvider;
import com.selbero.azimov.fragments.ActionLinksFragment;
import com.selbero.azimov.fragments.FeedbackListFragment;
import com.selbero.azimov.fragments.ItemListFragment;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.MeetingObject;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.rows.ObjectRowBuilder;
import com.selbero.azimov.services.AppService;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.DocumentLoader;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.JsonRequest2;
import com.selbero.azimov.services.NoteSync;
import com.selbero.azimov.services.RegistrationStates;
import com.selbero.azimov.services.RegistrationTask;
import com.selbero.azimov.services.SessionStore;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.SyncLoginService;
import com.selbero.azimov.services.SyncTask;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AlarmIntents;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.BundleUtil;
import com.selbero.azimov.util.TokenReplacer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The product helper
 */
public class Product {
    private static final String TAG = "eb.Product";

    /**
     * Set only by load(), so it is null until load() has run.
     */
    private static Product instance;

    private FeatureRegistry features;

    private AudioServiceRegistry player;
    private AnalyticsImpl analytics;

    private CrashHandler crashManager;

    private NoteSync noteSync;

    /**
     * All known product definitions.
     */
    private final List<ProductDefinition> plugins = new LinkedList<>();

    /**
     * Registry of components, initalized via {@link #initComponents()}.
     */
    private final Map<Class<? extends AppInfoSource>, AppInfoSource> components = new HashMap<>();

    /**
     * All screens, initalized via {@link #initScreens()}
     */
    private final Map<Class<? extends ScreenDescriptor>, ScreenDescriptor> screens = new HashMap<>();

    /**
     * Lazy initializers of components
     */
    private final Map<Class<? extends AppInfoSource>, FeatureComponent<? extends AppInfoSource>> componentInitializers = new HashMap<>();

    /**
     * Lazy initializers of screens
     */
    private final Map<Class<? extends ScreenDescriptor>, FeatureComponent<? extends ScreenDescriptor>> screenInitializers = new HashMap<>();

    /**
     * The context
     */
    protected final Context context;

    /**
     * Create a new product
     * 
     * @param context the launching context
     */
    protected Product(Context context) {
        // Every step below calls an overridable method while a subclass is still being
        // constructed, so overrides run before that subclass's own field initializers and must not
        // rely on them.
        this.context = context;

        // do default initialization here
        features = createFeatures();

        registerFeatures(features);
        // Plugins must be registered before the loops below, which only walk the plugins list.
        registerComponents();

        // init components & screens
        initComponents();
        // Screen initializers are not bound here but in setUp(), so until then getScreen() returns
        // screens without running any lazy initializer.
        initScreens();
        // Must come after initComponents(), because bindComponent() throws
        // IllegalArgumentException for any class not already in components.
        initComponentInitializers();
    }

    /**
     * Load the product
     * 
     * @param context the context used to load
     */
    public static void load(Context context) {
        // Create the instance
        Class<?> clazz = null;
        // For package name x.y the class x.y.ProductCustom is loaded, and it must declare a
        // constructor taking a single Context.
        final String pckName = context.getPackageName();
        final String productClass = pckName + ".ProductCustom";
        try {
            clazz = Class.forName(productClass);
        } catch (ClassNotFoundException cnf) {
            // A missing class is logged without a stack trace, and the base Product is used
            // instead.
            Log.w(TAG, "Class.forName: " + productClass);
        } catch (Exception ex) {
            Log.w(TAG, "Class.forName: " + productClass, ex);
        }

        Constructor<?> cons;
        if (clazz == null) {
            Log.w(TAG, "No custom product defined: " + productClass);
        } else {
            try {
                cons = clazz.getDeclaredConstructor(Context.class);
                // setAccessible lets the custom constructor be protected or private, like the one
                // in this class.
                cons.setAccessible(true);
                instance = (Product) cons.newInstance(context);
            } catch (Exception ex) {
                // Any failure while constructing, including a cast failure when the class does not
                // extend Product, falls through to the check below.
                Log.e(TAG, "runConstructor", ex);
            }
        }

        // if no factory is given then use the default one
        if (instance == null) {
            // The fallback only applies while instance is still null, so on a repeated call a
            // failing custom class leaves the earlier instance in place.
            instance = new Product(context);
        }
        // start running
        instance.onStart();
        // onStart() runs before onInit(), and both are empty hooks in this class. setUp() is not
        // called from here.
        instance.onInit();
    }

    /**
     * @return the instance, be aware that this can be <code>null</code> in some
     *         cases
     */
    public static Product getInstance() {
        return instance;
    }

    /**
     * Get the feature registry
     * 
     * @return the feature registy
     */
    final public FeatureRegistry getFeatures() {
        return features;
    }

    /**
     * Create a new feature registry
     * 
     * @return the created feature registry
     */
    protected FeatureRegistry createFeatures() {
        // The feature registry runs on the serial task executor's ExecutorService.
        return new FeatureRegistryImpl(TaskExecutor.getSerial().getExecutorService());
    }

    /**
     * Register the features
     * 
     * @param registry the registry to register features to
     */
    protected void registerFeatures(FeatureRegistry registry) {
        registry.add(crashManager = new CrashHandler(context));
        registry.add(new DebugLogStore(context));
    }

    /**
     * Register the components
     */
    protected void registerComponents() {
        // add the core product and push manager by default
        registerPlugin(new CoreProduct(context, this));
        // CoreProduct is registered first, and registration order is the order every init loop and
        // getPluginNames() follow.
        registerPlugin(new PushManager(context, this));
    }

    /**
     * Register a single plugin
     * 
     * @param plugin the plugin to register
     */
    final public void registerPlugin(ProductDefinition plugin) {
        // Plugins are kept in registration order and never removed, and duplicates are not
        // checked.
        this.plugins.add(plugin);
        Logger.info(TAG, "Registered " + plugin.getName() + " ("
                + plugin.getVersion() + ")");
    }

    /**
     * Get the names of all plugins
     * 
     * @return the map of plugin names with versions
     */
    public Map<String, String> getPluginNames() {
        // LinkedHashMap keeps registration order, so two plugins with the same name keep the first
        // position and the last version.
        Map<String, String> result = new LinkedHashMap<>();
        for (ProductDefinition def : this.plugins) {
            result.put(def.getName(), def.getVersion());
        }
        return result;
    }

    /**
     * Initialize components
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void initComponents() {
        for (ProductDefinition plugin : plugins) {
            // A plugin may return null when it has no components, and it is then skipped.
            ComponentBundle[] compInfo = plugin.getAppComponents();
            if (compInfo == null) {
                continue;
            }

            for (ComponentBundle bundle : compInfo) {
                Class kClass = kotlin.jvm.JvmClassMappingKt.getJavaClass(bundle.getKClass());
                // The cast throws ClassCastException for a component that is not an AppInfoSource.
                // When two plugins register the same class, the later plugin's component is kept.
                putComponent(kClass, (AppInfoSource) bundle.getComponent());
            }
        }
    }

    /**
     * Initialize the screens
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void initScreens() {
        for (ProductDefinition plugin : plugins) {
            ComponentBundle[] compInfo = plugin.getScreenComponents();
            if (compInfo == null) {
                continue;
            }

            for (ComponentBundle bundle : compInfo) {
                Class kClass = kotlin.jvm.JvmClassMappingKt.getJavaClass(bundle.getKClass());
                // As with components, a later plugin's screen replaces an earlier one registered
                // under the same class.
                putScreen(kClass, (ScreenDescriptor) bundle.getComponent());
            }
        }
    }

    /**
     * Bind lazy components
     *
     * @param clazz the class to bind.
     * @param initializer the initializer method
     * @param <T> the type of component
     */
    protected final <T extends AppInfoSource> void bindComponent(Class<T> clazz, FeatureComponent<T> initializer) {
        // bind component
        final T comp = requireComponent(clazz, components.get(clazz));

        // set component and add to list
        initializer.setComponent(comp);
        // The component must already be in components or requireComponent() has thrown above. A
        // second initializer for the same class replaces the first.
        componentInitializers.put(clazz, initializer);
    }

    /**
     * Bind lazy screen
     *
     * @param clazz       the class to bind.
     * @param initializer the initializer method
     * @param <T>         the type of component
     */
    protected final <T extends ScreenDescriptor> void bindScreen(Class<T> clazz, FeatureComponent<T> initializer) {
        // get screen
        final T screen = requireComponent(clazz, screens.get(clazz));

        // set screen and add to list
        initializer.setComponent(screen);
        // Same rule as bindComponent(): the screen must already be registered. getScreen() runs
        // each stored initializer and then removes it.
        screenInitializers.put(clazz, initializer);
    }

    /**
     * Init component initializers
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void initComponentInitializers() {
        for (ProductDefinition plugin : plugins) {
            ComponentBundle[] compInfo = plugin.getAppComponents();
            if (compInfo == null) {
                continue;
            }

            for (ComponentBundle bundle : compInfo) {
                // check if there is an initialize runnable
                FeatureComponent initializer = bundle.getLazyInitializer();
                // Only bundles with a lazy initializer are bound, and the others stay as plain
                // components.
                if (initializer == null) {
                    continue;
                }

                Class kClass = kotlin.jvm.JvmClassMappingKt.getJavaClass(bundle.getKClass());
                bindComponent(kClass, initializer);
            }
        }
    }

    /**
     * Init screen initializers
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void initScreenInitializers() {
        for (ProductDefinition plugin : plugins) {
            ComponentBundle[] compInfo = plugin.getScreenComponents();
            if (compInfo == null) {
                continue;
            }

            for (ComponentBundle bundle : compInfo) {
                // check if there is an initialize runnable
                FeatureComponent initializer = bundle.getLazyInitializer();
                // Called from setUp() after initScreenBindings(), so screens are bound only once
                // their init() has run.
                if (initializer == null) {
                    continue;
                }

                Class kClass = kotlin.jvm.JvmClassMappingKt.getJavaClass(bundle.getKClass());
                bindScreen(kClass, initializer);
            }
        }
    }

    /**
     * Get a component
     *
     * @param clazz the component class
     * @param <T>   the type of component
     * @return the component
     */
    public final <T extends AppInfoSource> T getComponent(Class<T> clazz) {
        // Throws IllegalArgumentException when nothing is registered for clazz or the stored
        // object is not a clazz, so it never returns null.
        return requireComponent(clazz, components.get(clazz));
    }

    /**
     * Get a screen
     *
     * @param clazz the screen class
     * @param <T>   the type of screen
     * @return the component
     */
    public final <T extends ScreenDescriptor> T getScreen(Class<T> clazz) {
        T screen = requireComponent(clazz, screens.get(clazz));

        // check if we need to init the screen
        synchronized (screenInitializers) {
            // The lock makes a lazy initializer run at most once per screen class, even if several
            // threads, such as the initSchedules() task, ask at the same time. It runs on the
            // calling thread, and that thread waits for it.
            FeatureComponent initializer = screenInitializers.get(clazz);
            if (initializer != null) {
                // run init and remove reference
                initializer.run();
                // Removed only after run() returns, so an initializer that throws stays registered
                // and is tried again on the next call.
                screenInitializers.remove(clazz);
            }

            // and then return the result
            return screen;
        }
    }

    /**
     * Require a component
     *
     * @param clazz     the component class
     * @param component the component
     * @param <K>       the generic type
     * @param <T>       the null type
     * @return the component
     */
    private <K, T extends K> T requireComponent(Class<T> clazz, K component) {
        if (component == null) {
            throw new IllegalArgumentException("No component found for: " + clazz);
        }

        try {
            // The cast guards against an entry stored under the wrong key, which the raw-typed
            // init loops allow.
            return clazz.cast(component);
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Component is not setup correctly for: " + clazz, ex);
        }
    }

    /**
     * Put a component
     *
     * @param clazz     the component class
     * @param component the component
     */
    protected final void putComponent(Class<? extends AppInfoSource> clazz, AppInfoSource component) {
        // Replaces any component already stored for clazz.
        components.put(clazz, component);
    }

    /**
     * Put a screen
     *
     * @param clazz     the screen class
     * @param component the screen
     */
    protected final void putScreen(Class<? extends ScreenDescriptor> clazz, ScreenDescriptor component) {
        screens.put(clazz, component);
    }

    /**
     * Setup everything so that the activities can work
     */
    public void setUp() {
        // Setup the notification channel
        createNotificationChannel();

        // run all component inits
        callComponentInit();

        // setup analytics
        setupAnalytics();

        // init player
        initPlayer();

        // init services
        initServices();

        // start component initializers
        startComponentInitializers();

        // setup all component & screen stuff
        initScreenBindings();
        // Runs after initScreenBindings() so lazy screen setup only starts once each screen's
        // init() is done. scheduleInit() comes after both because its task calls
        // getScreen(DetailContract.class).
        initScreenInitializers();

        // run init schedules
        scheduleInit();

        // enable web debugging if available
        enableWebDebugging();
    }

    /**
     * Create the notification for O+
     */
    private void createNotificationChannel() {
        // Notification channels exist only from Android O (API 26), so on older versions nothing
        // is created.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AlarmIntents.createNotificationChannel(context,
                    AlarmIntents.defaultChannelId,
                    context.getString(R.string.notifications_default_channel_name),
                    context.getString(R.string.notifications_default_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    /**
     * Setup the analytics
     */
    private void setupAnalytics() {
        // get session service
        final SessionService sessionService;
        // Throws IllegalArgumentException when no SessionService is registered.
        // callComponentInit() runs first in setUp(), so the service has already had its init().
        sessionService = getComponent(SessionService.class);

        analytics = new AnalyticsImpl(sessionService);
        registerAnalytics(analytics);
    }

    /**
     * Register the analytics
     * 
     * @param manager the analytics manager
     */
    protected void registerAnalytics(AnalyticsManager manager) {
        // store default analytics provider
        manager.addProvider(new DefaultAnalyticsProvider());

        // if debugging is enable, then store debug provider
        if (DebugSettings.getInstance().isDebugEnabled()) {
            // The debug provider is added alongside the default one, never instead of it.
            manager.addProvider(new DebugAnalyticsProvider());
        }
    }

    /**
     * Setup the player
     */
    private void initPlayer() {
        // setup the player
        player = new AudioServiceManager(context);
    }

    /**
     * Schedule init schedules
     */
    private void scheduleInit() {
        // Runs on the half-CPU pool, so detail providers may be registered after setUp() has
        // returned.
        TaskExecutor.getHalfCpuPool().execute(Product.this::initSchedules);
    }

    /**
     * Init schedules
     */
    private void initSchedules() {
        // add detail sections registration
        DetailContract detailContract = getScreen(DetailContract.class);
        // getScreen() may run the DetailContract's lazy initializer here, on the pool thread.
        DetailSectionProviderFactory detailSections = detailContract.getSectionProviders();
        registerDetailProviders(detailSections);
    }

    /**
     * Register all detail providers
     *
     * @param detailSections the detail section providers
     */
    protected void registerDetailProviders(DetailSectionProviderFactory detailSections) {
        for (ProductDefinition plugin : plugins) {
            // Plugins without URI handlers return null and are skipped.
            Map<String, kotlin.jvm.functions.Function3<Cursor, ContentHost, DataObject, FormItem>> handlers = plugin.getUriHandlers();
            if (handlers == null) {
                continue;
            }

            for (Map.Entry<String, kotlin.jvm.functions.Function3<Cursor, ContentHost, DataObject, FormItem>> entry : handlers.entrySet()) {
                detailSections.registerProvider(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * @return the crash handler registered with the features
     */
    public CrashHandler getCrashManager() {
        return crashManager;
    }

    /**
     * @return the player service
     */
    public AudioServiceRegistry getPlayer() {
        return player;
    }

    /**
     * @return the analytics
     */
    public AnalyticsManager getAnalytics() {
        return analytics;
    }

    protected void initServices() {
        noteSync = new NoteSync();
    }

    /**
     * Get all activity items
     * 
     * @param act the activity to get items for
     * @return the list of items
     */
    public Collection<LifecycleListener> getActivityItems(Activity act) {
        // Returns a new, empty list on every call.
        return new ArrayList<>();
    }

    /**
     * @return the service
     */
    public AttendeeApi createAttendeeApi() {
        return new SyncLoginService();
    }

    /**
     * @return the note sync
     */
    public NoteSync getNoteSync() {
        return noteSync;
    }

    /**
     * Create the tracker
     * 
     * @return the tracker
     */
    public ScheduleShareService createTracker() {
        // noop or actual implementation
        ScheduleShareService tracker = new NoOpShareScheduler();
        // tracker stays a NoOpShareScheduler when the social tracker is disabled.
        if (AppSettings.isSocialTrackerEnabled()) {
            // resolve network
            SocialNetwork network;
            final String net = AppSettings.getSocialTrackerNetwork();
            try {
                // Locale.US keeps upper-casing independent of the device locale, so a setting such
                // as "linkedin" matches LINKEDIN. A null setting throws NullPointerException here,
                // which is not caught. An unknown name falls back to NONE.
                network = SocialNetwork.valueOf(net.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ex) {
                // no network
                network = SocialNetwork.NONE;
            }

            // create the right network
            switch (network) {
            case FACEBOOK:
                tracker = new FacebookNetwork();
                break;
            case LINKEDIN:
                tracker = new LinkedinNetwork();
                break;
            // NONE and every other value get a no-op tracker.
            default:
                tracker = new NoOpShareScheduler();
                break;
            }
        }
        return tracker;
    }

    /**
     * Run the init of all components
     */
    private void callComponentInit() {
        // Components come from a HashMap, so they are initialized in no defined order and one
        // component's init() cannot count on another's having run.
        for (AppInfoSource source : components.values()) {
            source.init();
        }
    }

    /**
     * Start the component init initializers
     */
    private void startComponentInitializers() {
        // Initializers are submitted but not awaited. They run concurrently with the rest of
        // setUp() and in no defined order.
        for (FeatureComponent initializer : componentInitializers.values()) {
            TaskExecutor.getHalfCpuPool().execute(initializer);
        }
    }

    /**
     * Run the init of all screens and register them in the navigation and menu
     */
    private void initScreenBindings() {
        // Throws IllegalArgumentException when no BaseMenuItem is registered, before any screen is
        // initialized.
        final BaseMenuItem bmi = getComponent(BaseMenuItem.class);

        // run screen setup and register stuff in 'Nav'
        for (ScreenDescriptor screen : screens.values()) {
            screen.init();
            // Nav entries and header configs are keyed by screen title, so for screens sharing a
            // title only the last one processed is kept.
            Nav.register(screen.getTitle(), screen.getFragment().getClass().getName());
            bmi.getHeaderConfigs().put(screen.getTitle(), screen.getHeaderConfig());
        }
    }

    /**
     * Create the detail section factory for a data object
     * 
     * @param dob the data object
     * @param host the content host
     * @return the detail section factory
     */
    @Deprecated
    public DetailSectionFactory createDetailSection(DataObject dob, ContentHost host) {
        // Meeting objects get an ItemFactory, an attendee being edited a FeedbackDetailFactory (its
        // header edits the names), and every other type gets a plain DetailSectionFactory.
        if (dob.isType("meeting")) {
            return new ItemFactory(dob, host, getScreen(DetailContract.class));
        }
        if (dob.isType("attendee") && host.getNavigation() != null && host.getNavigation().isEditing()) {
            return new com.selbero.azimov.factory.FeedbackDetailFactory(dob, host, getScreen(DetailContract.class));
        }
        return new DetailSectionFactory(dob, host, getScreen(DetailContract.class));
    }

    /**
     * Create the base adapter
     * 
     * @param targetActivity the activity
     * @param source the cursor
     * @param listener the click listener
     * @param eventSerial the event serial
     * @return the dynamic event adapter
     */
    public EventAdapter2 createEventAdapter(final FragmentActivity targetActivity,
            final Cursor source, final View.OnClickListener listener, String eventSerial) {
        return new EventAdapter2(targetActivity, source, listener,
                eventSerial);
    }

    /**
     * Create the base adapter
     * 
     * @param targetActivity the activity
     * @param listener the click listener
     * @return the dynamic event adapter
     */
    public EventAdapter2 createVenueAdapter(final FragmentActivity targetActivity, final View.OnClickListener listener) {
        return new VenueEventAdapter(targetActivity, listener);
    }

    /**
     * Create the base adapter
     * 
     * @param targetActivity the activity
     * @param venue the venue
     * @param listener the click listener
     * @return the dynamic event adapter
     */
    public EventAdapter2 createVenueRowAdapter(FragmentActivity targetActivity,
            DataObject venue,
            View.OnClickListener listener) {
        return new VenueRowAdapter(targetActivity, venue, listener);
    }

    /**
     * Create the base adapter
     * 
     * @param targetActivity the activity
     * @param listener the click listener
     * @return the dynamic event adapter
     */
    public EventAdapter2 createPastEventAdapter(final FragmentActivity targetActivity, final View.OnClickListener listener) {
        return new PastEventCursorAdapter(targetActivity, listener);
    }

    /**
     * Create registration event adapter
     * 
     * @param targetActivity the activity
     * @param source the source cursor
     * @param listener the on click listener
     * @param eventSerial the event serial
     * @return registration event adapter
     */
    public EventAdapter2 createRegistrationAdapter(
            FragmentActivity targetActivity, final Cursor source,
            final View.OnClickListener listener, String eventSerial) {
        return new RegistrationEventAdapter(targetActivity, source,
                listener, eventSerial);
    }

    /**
     * @return the barcode scanner
     */
    public BarcodeScanner createBarcodeScanner() {
        return new BarcodeScannerImpl();
    }

    /**
     * Create a dynamic screen factory
     */
    public RouteHandler createScreenFactory() {
        return new SearchRouteHandler();
    }

    /**
     * @return the provider of the profile tiles
     */
    public ProfileTileProvider getProfileTileProvider() {
        return new ProfileTileFactory();
    }

    /**
     * Create the barcode dialog
     * 
     * @param nav the dialog navigation
     * @return the dialog
     */
    public DialogFragment createBarcodeDialog(Nav nav) {
        BarcodeDialog dialog = new BarcodeDialog();
        Bundle args = new Bundle();
        // The Nav reaches the dialog inside its argument Bundle.
        BundleUtil.putNav(nav, args);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Run the runnable using the loader
     *
     * @param run    the runnable
     * @param loader the loader
     */
    public void runWithLoader(Runnable run, Loader loader) {
        // Runs synchronously on the calling thread.
        run.run();
    }

    /**
     * @return the tasks fragment
     */
    public FeedbackListFragment createFeedbackListFragment() {
        return new FeedbackListFragment();
    }

    /**
     * @return the service
     */
    public DocumentLoader createDocumentLoader() {
        return new DocumentLoader();
    }

    /**
     * Create the json request
     * 
     * @param activity the activity
     * @param uri the uri to request
     * @param callback the result callback
     * @return the request
     */
    public JsonRequest2 createJsonRequest(Activity activity, String uri,
            JsonRequest2.ResultCallback callback) {
        return new JsonRequest2(activity, uri, callback);
    }

    /**
     * @return the factory
     */
    public DataLoader createDataLoader() {
        return new DataLoader();
    }

    /**
     * @return the shared app service
     */
    public AppService getAppService() {
        return AppService.getInstance();
    }

    /**
     * @return the factory of the favourite status handlers
     */
    public DetailFactory getFavoriteFactory() {
        // The modern details use the default factory too, so both branches give the same type.
        if (new DetailFeatureCheck().isEnabled()) {
            return new DefaultDetailFactory();
        } else {
            return new DefaultDetailFactory();
        }
    }

    /**
     * Create the row of a meeting
     * 
     * @param processParent the parent meeting
     * @param source the source activity
     * @return the row builder
     */
    public MeetingListItem getMeetingListItem(MeetingObject processParent, FragmentActivity source) {
        return new ObjectRowBuilder(processParent, source);
    }

    /**
     * @return the sync of the favourites
     */
    public FavoriteSyncApi getFavoriteSyncApi() {
        return new SyncTask();
    }

    /**
     * Apply the event password
     * 
     * @param event the event
     */
    public void applyPasswordConfig(Event event) {
        // TextUtils.isEmpty also covers a null serial, and in that case neither setting is
        // written.
        if (!TextUtils.isEmpty(event.getPid())) {
            // set the forgot screen
            CachePreferences.getInstance().putStringValue(Settings.cacheKey(
                    "CONFIG_favorite_sync_forgot_password", null), event.getPid());

            // Both settings are written together, only when the event has a serial.
            CachePreferences.getInstance().putBooleanValue(Settings.cacheKey(
                    "CONFIG_password_recovery_enabled", "false"), true);
        }
    }

    /**
     * Returns external service token
     *
     * @return external service token
     */
    public String getExternalToken() {
        // Falls back to an empty string when no token is stored.
        return SyncUserPrefs.getExternalPrefs().getStringOrDefault("external_token", "");
    }

    /**
     * Returns external user id
     *
     * @return external user id
     */
    public String getExternalUserId() {
        return SyncUserPrefs.getExternalPrefs().getStringOrDefault("external_user_id", "");
    }

    /**
     * @return the detail section factory
     */
    public DetailSectionFactory getDetailSection(DataObject object, ContentHost host) {
        DetailContract detailScreen = getScreen(DetailContract.class);
        return detailScreen.getDetailsSectionFactory(object, host);
    }

    /**
     * @return the remote source of meetings
     */
    public SyncSource getMeetingSource() {
        // Returns null in this class, so callers must handle a missing source.
        return null;
    }

    /**
     * Create the registration task
     * 
     * @return the task
     */
    public RegistrationTask createRegistrationTask() {
        return null;
    }

    public ToggleAdapter createAdapter() {
        return null;
    }

    @Deprecated
    public DetailsDisplayQueries.DetailsStyle createDetailsStyle(String name) {
        return new DetailsDisplayQueries.DetailsStyle(name);
    }

    @Deprecated
    public List<String> getAllStyles() {
        return DetailsDisplayQueries.DetailsStyleType.getAllStyles();
    }

    public Validator createValidator() {
        return DisplayFactory.create();
    }

    public TokenReplacer createTokenReplacer() {
        return new TokenReplacer();
    }

    public SessionStore createSessionStore() {
        return new SessionStore();
    }

    public WidgetFactory createWidgetFactory() {
        return new DefaultWidgetFactory();
    }

    public SslPolicy createSslPolicy() {
        return new SslPolicyImpl();
    }

    public Fragment createItemListFragment() {
        return new ItemListFragment();
    }

    public ActionLinksAdapter createActionLinksAdapter(NavigableScreen screen, Cursor cursor, String userId, Integer actionlinkListProvider, ActionLinksFragment.ItemClickListener actionLink) {
        return null;
    }

    public RegistrationStates.ActionStatus createActionStatus(Context context, Event2 event) {
        return null;
    }

    public boolean isEnabled() {
        return false;
    }

    protected void onInit() {
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean isOfflineMode() {
        return false;
    }

    public void onStart() {
    }

    @Deprecated
    public Runnable createLaunchRunnable() {
        return null;
    }

    /**
     * Enable web debugging so that content can be inspected once it's loaded in a web view.
     */
    private void enableWebDebugging() {
        // Web contents debugging is a process-wide switch covering every WebView in the app, and
        // this guard is the only limit on it.
        if (!AppUtil.isDebuggable()) {
            return;
        }
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
