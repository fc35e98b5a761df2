/*
 * Runs app startup as a chain of steps: setStep stores a LoadStep and hands runCurrentStep to
 * AppUtil.runOnMainThread, and the switch there either does that stage's work or drops into the
 * next case. The chain goes through terms of use, deep link routing, multi-event loading, login,
 * background maintenance, the app update check, the database check, download and open, the
 * security provider and Play services checks, the app password, the interstitial video and
 * picture, and the intro. It ends by starting DualPanelActivity and finishing. Network replies,
 * Database listener calls, dialog buttons, a Timer, an Rx subscription and bus events all come
 * back in through setStep. The shared step field and the lifecycle flags stopped and stateSaved
 * decide what runs next and whether UI may be shown. onResume restarts the chain from START.
 */
package com.selbero.azimov;

import static com.selbero.azimov.Loader.LoadStep.*;

import kotlin.Unit;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.RemoteInput;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.pritelor.config.InfoConfig;
import com.pritelor.config.Strings;
import com.pritelor.core.activity.ActionBarConfig;
import com.pritelor.core.product.Product;
import com.pritelor.core.product.ShortcutLoader;
import com.pritelor.core.product.ShortcutPublisher;
import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.listing.EventRepository;
import com.pritelor.multievent.store.EventPluginFactory;
import com.pritelor.multievent.store.EventRecord;
import com.pritelor.router.DeepLinkRouter;
import com.pritelor.k.error.RoutingSignals;
import com.pritelor.router.result.RouteResult;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.pritelor.screen.terms.TermsOfUseScreen;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.dialogs.ConfirmUrlDialogFragment;
import com.selbero.azimov.fragments.InterstitialFragment;
import com.selbero.azimov.fragments.SplashFragment;
import com.selbero.azimov.fragments.VideoFragment;
import com.selbero.azimov.model2.BannerUrls;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Intro;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.cache.CacheRecordTable;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.multievent.ActivityNavigator;
import com.selbero.azimov.multievent.MultiEventModeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.schedule2.DbInitEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.NetworkRequest;
import com.selbero.azimov.services.RequestQueue;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.LogLevels;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.BundleUtil;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;
import com.selbero.azimov.view.PasswordDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listener interface feeds the step chain: MediaPlayer completion ends the video, the
 * interstitial listener's dismiss ends the picture, and the Database listener methods report the
 * database check and download.
 */
public class Loader extends BaseActivity implements MediaPlayer.OnCompletionListener,
    ConfirmUrlDialogFragment.FinishOnDismiss, InterstitialFragment.InterstitialListener,
    SplashFragment.SplashListener, Database.DatabaseListener {

  /**
   * Static, so it outlives one Loader instance within the process. Once ROUTE_TO_FIRST_ACTIVITY
   * has run, onCreate skips the splash fragment and INIT_APP jumps straight to SHOW_PASSWORD.
   */
  public static boolean firstActivityRouted = false;
  /**
   * Written by onUpdateComplete. When false, DATABASE_AVAILABILITY_CHECKED calls Database.open
   * instead of dropping into openDatabase.
   */
  protected boolean databaseAvailable = true;
  /**
   * Holds whether the interstitial fragment transaction was committed. SAVE_INTERSTITIAL_SHOW_TIME
   * stores a timestamp only when it is true.
   */
  protected boolean interstitialPictureShown;
  /**
   * Makes sure the interstitial moves on only once. Both the timer thread and dismiss() test and
   * set it while holding the Loader monitor.
   */
  protected boolean splashTimerFired = false;
  /**
   * Created lazily on the first progress report and kept afterwards, so later reports reuse the
   * same dialog.
   */
  private ProgressDialog downloadDialog;
  /**
   * True from onSaveInstanceState until the next onResume. While it is true, showFragment commits
   * nothing and onUrlPrompt shows nothing.
   */
  private boolean stateSaved = false;
  /**
   * Kept in a field so that onStop can dismiss it.
   */
  private AlertDialog errorDialog;
  /**
   * Starts true and is false only between onStart and onStop. Dialog, progress and timer code
   * checks it before touching the window.
   */
  private boolean stopped = true;
  /**
   * Its bus registration is switched on in onResume and off in onPause.
   */
  private DialogHelper lifecycleHelper;
  /**
   * Created only on API 25 (N_MR1) and above, so it stays null on older devices. Every use is
   * behind the same version check.
   */
  private ShortcutPublisher dbDownloader;
  /**
   * Disposed before a new multi-event load starts and again in onDestroy.
   */
  private io.reactivex.disposables.Disposable multiEventSubscription;
  /**
   * runCurrentStep reads this value when it runs, so a later setStep overwrites any step that has
   * not run yet.
   */
  protected LoadStep step = START;

  /**
   * Keeps the newest intent so that the load steps use its data.
   *
   * @param intent
   */
  @Override
  public void onNewIntent(Intent intent) {
    // A null intent is ignored, so getIntent keeps returning the last real one. The steps read it
    // again after onResume sets START.
    if (intent != null) {
      setIntent(intent);
    }
  }

  /**
   * Used as the target for published shortcuts and for the restart that follows an error.
   */
  public static Class getMainActivityClass() {
    return AppSettings.getFirstActivityClass();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The orientation is locked before super.onCreate only when settings fix it: sensor landscape
    // on tablets, sensor portrait on phones.
    if (AppSettings.isOrientationFixed()) {
      if (AppUtil.isTablet()) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      }
    }

    super.onCreate(savedInstanceState);

    // hide the actionbar as early as possible
    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    setContentView(R.layout.loader_layout);
    // The splash appears only while no first activity has been routed in this process.
    if (!firstActivityRouted) {
      showFragment(new SplashFragment());
    }

    com.selbero.azimov.model2.logging.Logger.register(this);

    MultiEventModeManager.disableMultiEventMode(this);

    lifecycleHelper = new DialogHelper(this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      dbDownloader =
          new ShortcutPublisher(Controller.getAppContext(), getMainActivityClass());
    }

    // Migration removes one preference flag, clears cache preferences and legacy files, and drops
    // the cache record keyed by the featured-category request URL, plus the whole PID table. No
    // entry for that request survives the migration.
    if (StorageUtils.needsCacheMigration()) {
      String k = "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED";
      GlobalPreferences.getInstance().removeKey(k);

      CachePreferences.getInstance().clearAll();
      StorageUtils.clearLegacyFiles();

      Context c = getApplicationContext();
      final String key = BannerUrls
          .featuredCategoryRequest(c.getString(R.string.cid))
          .getUrl();

      CacheRecordTable.getInstance(c).removeRecord(key);
      PidTable.getInstance(c).clear();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Pairs with registerBus in onResume.
    lifecycleHelper.unregisterBus();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Fragments may be committed again after resume. Every resume, including a return from the
    // terms or intro screens, reruns the chain from START.
    stateSaved = false;
    lifecycleHelper.registerBus();
    setStep(START);
  }

  @Override
  protected void onStart() {
    super.onStart();
    stopped = false;
  }

  /**
   * Replaces the container content with commitAllowingStateLoss. Once state is saved it commits
   * nothing, and it returns whether a transaction was committed.
   */
  private boolean showFragment(androidx.fragment.app.Fragment f) {
    if (!stateSaved) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.container, f);
      ft.commitAllowingStateLoss();
    }

    return !stateSaved;
  }

  /**
   * The step is stored before runCurrentStep is handed to runOnMainThread. Callers on the serial
   * executors, the Timer thread or network callbacks therefore have their step run through the
   * main-thread helper.
   */
  protected void setStep(LoadStep s) {
    step = s;

    AppUtil.runOnMainThread(this::runCurrentStep);
  }

  protected void runCurrentStep() {
    // A finishing activity runs no step; it only makes sure finish is called.
    if (isFinishing()) {
      finish();
      return;
    }

    Logger.info("Loader", "load step: " + step);
    // Several cases lack a break on some path and run on into the next case. For example, LOGIN
    // without a login requirement continues into INIT_APP, and SAVE_INTERSTITIAL_SHOW_TIME
    // continues into INTRO.
    switch (step) {

      case START:
        /**
         * Clear any previous installed shortcuts
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
          // Old shortcuts are removed here. onDatabaseOpened publishes new ones from the freshly
          // opened database.
          dbDownloader.clearShortcuts();
        }

        // goToTermsOfUse is handed over as the callback that sets SHOW_TERMS_OF_USE.
        Product.getInstance().runWithLoader(this::goToTermsOfUse, this);
        break;
      case SHOW_TERMS_OF_USE:
        final Product product = Product.getInstance();
        // The terms state is first updated from the current intent and then checked. When the
        // terms are accepted, control drops into the deep link cases. When they are not, the terms
        // screen opens and the step stays put until the next resume restarts at START.
        product.getScreen(TermsOfUseScreen.class).getState().acceptFrom(getIntent());
        if (!product.getScreen(TermsOfUseScreen.class).getState().isAccepted()) {
          showTermsOfUseScreen();
          break;
        }
      // Login success sets SHOW_SPLASH, which lands here and runs the deep link and picker path
      // again. On that second pass the user is logged in, so LOGIN goes on to INIT_APP.
      case TERMS_OF_USE_ACCEPTED:
      case SHOW_SPLASH:
      case SPLASH_DISPLAYING:
      case WAIT_FOR_SPLASH:
      case RUN_PRESTARTUP_ROUTER:
        handleDeepLinkOrPicker();
        break;
      case SHOW_MULTI_EVENT_PICKER:
        loadMultiEvents();
        break;
      case LOGIN:
        // If login is needed on start, checkLoggedInAndInit decides the next step. Otherwise
        // control drops into INIT_APP.
        if (AttendeeApi.needsLoginOnStart(this)) {
          checkLoggedInAndInit();
          break;
        }
      case INIT_APP:
        // On the first pass in the process, maintenance runs on the second serial executor and
        // finishAppInit sets APP_INITIATED. After a routing has happened, the update, database,
        // security and Play services steps are skipped.
        if (!Loader.firstActivityRouted) {
          /**
           * Perform some self-maintenance like deleting old databases
           */
          TaskExecutor.getSecondSerial().execute(this::finishAppInit);
        } else {
          setStep(SHOW_PASSWORD);
        }
        break;
      case APP_INITIATED:
      case CHECK_APP_UPDATE:
        checkAppUpdate();
        break;
      case CHECK_DATABASE_AVAILABLE:
        // check if database is available / update if necessary
        StorageUtils.checkDatabase(getApplicationContext(), this);
        break;
      case DATABASE_AVAILABILITY_CHECKED:
        // Progress and the outcome of Database.open come back through onProgress, onSuccess,
        // onError, onUrlPrompt and onAuthError. onSuccess leads to DATABASE_READY_TO_OPEN.
        if (!databaseAvailable) {
          // there are no database files. Wait for download.
          Database.open(getApplicationContext(), this);
          break;
        }
      case DATABASE_READY_TO_OPEN:
        // openDatabase sets no step itself. In this class only onAppDbInitTasksComplete leads to
        // DATABASE_OPEN.
        openDatabase();
        break;
      case DATABASE_OPEN:
        onDatabaseOpened();
        break;
      case CHECK_SECURITY_UPDATE:
        checkSecurityProvider();
        break;
      case CHECK_GOOGLE_MAPS_AVAILABLE:
        checkPlayServicesAvailable();
        break;
      case GOOGLE_MAPS_AVAILABLE_CHECKED:
      // Both paths out of the Play services checks arrive here. SHOW_PASSWORD is also where
      // INIT_APP jumps once a first activity has been routed.
      case SHOW_PASSWORD:
        checkAppPassword();
        break;
      case SHOW_INTERSTITIAL_VIDEO:
        showInterstitialVideo();
        break;
      case SHOW_INTERSTITIAL_PICTURE:
        showInterstitialPicture();
        break;
      case SAVE_INTERSTITIAL_SHOW_TIME:
        // The timestamp is stored only if the picture fragment was actually committed.
        // isInterstitialDue later measures from this time.
        if (interstitialPictureShown) {
          // save show time
          long time = System.currentTimeMillis();
          Preferences.getInstance()
              .putLongValue("PREF_interstitial_last_shown", time);
        }
      case INTRO:
        // When startup intros exist, startIntro waits for onActivityResult. With none, control
        // drops into INTRO_DONE.
        List<Intro> intros =
            Intro.getIntros(Intro.IntroTrigger.STARTUP);

        if (intros != null && !intros.isEmpty()) {
          startIntro();
          break;
        }
      case INTRO_DONE:
      case PRELOAD_ASSETS:
        onIntroDone();
        break;
      case ROUTE_TO_FIRST_ACTIVITY:
        // The flag is set before routing so that any later Loader in this process skips the splash
        // and the first-run steps. onPreRoute is an empty protected hook called just before
        // routing.
        firstActivityRouted = true;
        onPreRoute();
        routeToFirstActivity();
        break;
    }
  }

  private void goToTermsOfUse() {
    setStep(SHOW_TERMS_OF_USE);
  }

  /**
   * Runs on the second serial executor. setStep takes care of getting APP_INITIATED back onto the
   * main thread.
   */
  private void finishAppInit() {
    Database.deleteOldVersions();
    UserDatabase.getPassword(Controller.getAppContext());
    setStep(APP_INITIATED);
  }

  private void handleDeepLinkOrPicker() {
    // A data URI means a deep link. Routing it runs on the serial executor and holds the activity
    // only through a WeakReference, so a pending route does not keep a finished Loader alive.
    // Without a link, the chain goes straight to the picker step.
    Uri deeplink = getIntent().getData();
    if (deeplink != null) {
      final WeakReference<Loader> loaderWeakReference = new WeakReference<>(this);
      TaskExecutor.getSerial().execute(() -> handleDeepLink(loaderWeakReference, deeplink));
      return;
    }

    setStep(SHOW_MULTI_EVENT_PICKER);
  }

  private void handleDeepLink(WeakReference<Loader> loaderWeakReference, Uri deeplink) {
    // The router gets the weak activity reference under "currentActivity". Its callback hands the
    // RoutingContext to onDeepLinkResult.
    @SuppressWarnings("unchecked") Map<String, Object> params = new HashMap();
    params.put("currentActivity", loaderWeakReference);
    DeepLinkRouter deepLinkRouter = Product.getInstance().getComponent(DeepLinkRouter.class);
    deepLinkRouter
        .route(deeplink.toString(), params, routingContext -> onDeepLinkResult(loaderWeakReference,routingContext));
  }

  private Unit onDeepLinkResult(WeakReference<Loader> loaderWeakReference, RoutingContext routingContext) {
    // On a Failure result the user sees a toast: the coming-soon text when the error's cause is an
    // AbortSignal, the permanent-failure text otherwise. Cancelled finishes the activity and sets
    // no step. Any other non-success result clears the "navigation" extra and the intent data
    // before the picker step.
    if (routingContext.getResult() != RouteResult.Success.INSTANCE) {
      if (routingContext.getResult() instanceof RouteResult.Failure) {
        Throwable routingError
            = ((RouteResult.Failure)routingContext.getResult()).getError();
        Activity currentActivity = loaderWeakReference.get();
        if (currentActivity != null) {
          String message = routingError != null && routingError.getCause() instanceof RoutingSignals.AbortSignal
              ? currentActivity.getText(R.string.multievent_deeplink_coming_soon).toString() : currentActivity.getText(R.string.permanent_failure_message).toString();
          MessageFactory
              .createToast()
              .setText(message)
              .setDuration(ToastBuilder.ToastDuration.LONG)
              .show();
        }
      }
      // User aborted the deeplink. Just close activity
      if (routingContext.getResult() == RouteResult.Cancelled.INSTANCE) {
        Activity activity = loaderWeakReference.get();
        if (activity != null) {
          activity.finish();
        }
        return null;
      }

      // Reset intent, otherwise clicking the launcher icon will keep displaying the deeplink
      Intent intent = getIntent();
      if (intent != null) {
        intent.removeExtra("navigation");
        intent.setData(null);
      }

    }
    // Show confirmation toast after passwordless login - client side routing
    else if(routingContext.getParams().containsKey("passwordlessResult")) {
      // A passwordlessResult of true shows a success toast on the main thread and rewrites the
      // intent data to "/first-screen". getNavigationRoute then routes to that path instead of the
      // original link.
      Boolean result = (Boolean) routingContext.getParams().get("passwordlessResult");
      if(result!=null && result) {
        AppUtil.runOnMainThread(Loader::showPasswordlessLoginToast);
        // Create a path that lands on /first-screen
        Intent intent = getIntent();
        if (intent != null) {
          intent.removeExtra("navigation");
          intent.setData(Uri.parse("/first-screen"));
        }
      }
    }
    setStep(SHOW_MULTI_EVENT_PICKER);
    return null;
  }

  /**
   * Show confirmation toast after passwordless login completes
   */
  private static void showPasswordlessLoginToast() {
    MessageFactory
        .createToast()
        .setTextResId(R.string.login_passwordless_login_success_toast_msg)
        .setDuration(ToastBuilder.ToastDuration.LONG)
        .show();
  }

  private void checkLoggedInAndInit() {
    // Logged-in users go on to INIT_APP. Otherwise a route carrying login tokens triggers
    // passwordless login, and any other case falls back to the default login flow.
    if (AttendeeApi.getInstance().isLoggedIn()) {
      setStep(INIT_APP);
    } else {
      Nav nav = getNavigationRoute();
      if (nav != null && nav.isLoginWithTokens()) {
        loginWithRoute(nav);
      } else {
        requestLogin();
      }
    }
  }

  /**
   *
   * @param nav
   */
  private void loginWithRoute(Nav nav) {
    // Sends the route's token and refresh token. onLoginResult receives the outcome.
    AttendeeApi.getInstance()
        .loginPasswordless(nav.getToken(), nav.getRefreshToken(), this::onLoginResult);
  }

  /**
   *
   * @param success
   */
  private void onLoginResult(Boolean success) {
    // Clear the token info from the intent to avoid looping
    Intent intent = getIntent();
    if (intent != null) {
      intent.removeExtra("navigation");
    }

    // Only the "navigation" extra is removed here; the intent data is left as it is.
    boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();

    /**
     * If you don't get a logged in result then clear the currently selected multiEvent and show
     * update / picker activity if it is a multievent app
     */
    if (success != null && !loggedIn && AppSettings.isMultiEventApp()) {
      GlobalPreferences.getInstance().removeKey("currentDbName");
      openMultiEventActivity();
      return;
    }

    // Worked cases: success true leads to SHOW_SPLASH. Success false or null while logged in also
    // leads to SHOW_SPLASH. Null while logged out shows a generic toast and goes back to START,
    // even in a multi-event app. False while logged out in a single-event app does the same.
    if ((success != null && success) || loggedIn) {
      setStep(SHOW_SPLASH);
    } else {
      MessageFactory
          .createToast()
          .setTextResId(R.string.api_generic_failure_message)
          .show();

      setStep(START);
    }
  }

  private void requestLogin() {
    // Passes this activity to the default login flow. onLoginFinished gets the outcome.
    AttendeeApi.getInstance().loginWithDefaults(this,this::onLoginFinished);
  }

  /**
   *
   * @param success
   */
  private void onLoginFinished(Boolean success) {
    boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
    // If login fails, the error toast appears only for a non-null result; null is treated as no
    // connectivity. A single-event app with a false result sets no step, so nothing moves on from
    // here.
    if ((success != null && success) || loggedIn) {
      setStep(SHOW_SPLASH);
    } else {
      // login failed
      if (success != null) {
        MessageFactory.createToast()
            .setText(Strings.loginErrorGenericMessage())
            .show();
      }

      // If it is a multi-event app, show the event picker
      if (AppSettings.isMultiEventApp()) {
        GlobalPreferences.getInstance().removeKey("currentDbName");
        openMultiEventActivity();
      } else if (success == null) {
        // if there is no connectivity and is not a multievent this app cannot be used, so finish it
        finishAffinity();
      }
    }
  }

  /**
   * Check to see if we need to update the app
   */
  protected void checkAppUpdate() {
    // The check runs only with a network and a non-empty update URL. Otherwise the chain goes
    // straight to the database check.
    String updateUrl = AppSettings.getAppUpdateUrl();
    if (NetworkUtils.isNetworkAvailable() && !TextUtils.isEmpty(updateUrl)) {
      NetworkRequest request = new NetworkRequest(updateUrl, this::onAppUpdateInfo);
      RequestQueue.enqueue(request);
    } else {
      setStep(CHECK_DATABASE_AVAILABLE);
    }
  }

  /**
   * Parse the information from the network response.
   *
   * @param success The result of the request
   * @param response The request results
   * @param cached whether the response came from the cache
   */
  private void onAppUpdateInfo(boolean success, String response, boolean cached) {
    // Only the response is parsed; the success and cached flags are not read. Any JSONException,
    // including a missing title or description, leaves upgradeAvailable false. Example: version
    // 120 against app version code 118 offers an upgrade, while 118 against 118 does not.
    int version;
    boolean upgradeAvailable = false;

    // One-element arrays let the lambdas below capture values that the try block reassigns, since
    // captured locals must be effectively final.
    final String[] title = {"App Update Available"};
    final String[] description = {"There is a new update available. Please click upgrade to be directed to the Play store."};

    try {
      JSONObject json = new JSONObject(response);
      version = json.getInt("version");
      title[0] = json.getString("title");
      description[0] = json.getString("description");
      upgradeAvailable = version > AppUtil.getVersionCode();
    } catch (JSONException e) {
      Logger.debug("Loader", "checkAppUpdate: " + e.getMessage());
    }

    if (upgradeAvailable) {
      // With silent updates, a toast appears and the chain continues. Otherwise a dialog that
      // cannot be cancelled waits for a button: Upgrade opens the store listing and finishes,
      // Later moves on to the database check.
      if (LogLevels.isSilentUpdate()) {
        AppUtil.runOnMainThread(()-> showUpdateToast(title, description));
        setStep(CHECK_DATABASE_AVAILABLE);
      } else {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder
            .setTitle(title[0])
            .setMessage(description[0])
            .setPositiveButton(R.string.upgrade, this::onUpgradeClicked)
            .setNegativeButton(R.string.upgrade_later, this::onUpgradeLaterClicked);
        AppUtil.runOnMainThread(()-> showBuilderDialog(builder));
      }
    }
    else {
      setStep(CHECK_DATABASE_AVAILABLE);
    }
  }

  private static void showUpdateToast(String[] title, String[] description) {
    // Title and description are joined with an en dash into one short toast.
    MessageFactory.createToast()
        .setText(title[0] + " \u2013 " + description[0])
        .setDuration(ToastBuilder.ToastDuration.SHORT)
        .show();
  }

  private void onUpgradeClicked(DialogInterface dialogInterface, int whichButton) {
    AppUtil.openAppInMarket(Loader.this, getString(R.string.upgrade) + "...");
    finish();
  }

  private void onUpgradeLaterClicked(DialogInterface dialogInterface, int whichButton) {
    setStep(CHECK_DATABASE_AVAILABLE);
  }

  private static void showBuilderDialog(AlertDialog.Builder builder) {
    builder.create().show();
  }

  protected void checkSecurityProvider() {
    // Installs the security provider asynchronously. Success goes to the Play services check. A
    // failure the user can resolve shows the upgrade dialog, and any other failure skips straight
    // to GOOGLE_MAPS_AVAILABLE_CHECKED.
    com.google.android.gms.security.ProviderInstaller.installIfNeededAsync(this, new com.google.android.gms.security.ProviderInstaller.ProviderInstallListener() {
      @Override
      public void onProviderInstalled() {
        setStep(CHECK_GOOGLE_MAPS_AVAILABLE);
      }

      @Override
      public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
          // Recoverable error. Show a dialog prompting the user to
          // install/update
          showPlayServicesUpgradeDialog(errorCode);
        } else {
          setStep(GOOGLE_MAPS_AVAILABLE_CHECKED);
        }
      }
    });
  }

  protected void checkPlayServicesAvailable() {
    // Without OpenGL ES 2 the Play services check is skipped.
    if (!AppUtil.supportsOpenGlEs2(this)) {
      setStep(GOOGLE_MAPS_AVAILABLE_CHECKED);
    }
    // Check google play services availability correctly
    else {
      int playServicesAvailable =
          com.google.android.gms.common.GoogleApiAvailability
              .getInstance()
              .isGooglePlayServicesAvailable(getApplicationContext());

      // Zero is ConnectionResult.SUCCESS. A resolvable error offers the upgrade dialog, and any
      // other code continues without Play services.
      if (playServicesAvailable == 0) {
        setStep(GOOGLE_MAPS_AVAILABLE_CHECKED);
      }
      // Google Play Services is available, but notify about items required
      else if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(playServicesAvailable)) {
        showPlayServicesUpgradeDialog(playServicesAvailable);
      } else {
        setStep(GOOGLE_MAPS_AVAILABLE_CHECKED);
      }
    }
  }

  private void showPlayServicesUpgradeDialog(final int errorCode) {
    // Cannot be cancelled, so one of the two buttons must move things on. The message fills the
    // app name into the upgrade text.
    final AlertDialog dialog =
        new AlertDialog.Builder(this)
            .setTitle("")
            .setMessage(
                String.format(
                    getString(R.string.google_play_services_upgrade_needed),
                    getString(R.string.app_name)))
            .setNegativeButton(
                R.string.google_play_services_continue_without,
                this::onContinueWithoutPlayServices)
            .setPositiveButton(R.string.google_play_services_upgrade, (DialogInterface di, int which) -> onUpgradePlayServicesClicked(errorCode, di,
                which))
            .setCancelable(false)
            .create();

    dialog.show();
  }

  private void onContinueWithoutPlayServices(DialogInterface dialog, int which) {
    setStep(GOOGLE_MAPS_AVAILABLE_CHECKED);
  }

  private void onUpgradePlayServicesClicked(int errorCode, DialogInterface dialog, int which) {
    showPlayServicesErrorDialog(errorCode);
  }

  private void showPlayServicesErrorDialog(int errorCode) {
    // Google's own resolution dialog, with request code 0. Any dismissal of it finishes the
    // Loader.
    Dialog dialog =
        com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(
            Loader.this, errorCode, 0);

    dialog.setOnDismissListener(this::onPlayServicesDialogDismissed);

    dialog.show();
  }

  private void onPlayServicesDialogDismissed(DialogInterface dialogInterface) {
    finish();
  }

  /**
   * Open the multi-event activity
   */
  protected void openMultiEventActivity() {
    // Only opens the picker. Callers decide whether this Loader also finishes.
    new ActivityNavigator(this).openMultiEventActivity();
  }

  private void loadMultiEvents() {
    // Disposing the previous subscription keeps a single load pending.
    if (multiEventSubscription != null) {
      multiEventSubscription.dispose();
    }

    EventRepository eventRepository = new EventRepository(
        Product.getInstance().getComponent(MultiEventProvider.class));
    // firstOrError takes the first emission, loaded on the io scheduler and delivered on the main
    // thread. An empty stream signals NoSuchElementException, which onMultiEventError also routes
    // to finishOrLogin.
    multiEventSubscription = eventRepository.sortedEvents(StorageUtils.getSortOrder())
        .firstOrError().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onMultiEventsLoaded, this::onMultiEventError);

  }

  private void onMultiEventError(Throwable t) throws Exception {
    finishOrLogin();
  }

  /**
   *
   * @param eventRecord
   */
  private void onMultiEventsLoaded(EventRecord eventRecord) {
    Product product = Product.getInstance();
    boolean loggedIn = AttendeeApi.getInstance().isLoggedIn();
    boolean needsLogin = AttendeeApi.needsLoginOnStart(Controller.getAppContext());

    // When the product is enabled, the event record's own login requirement replaces the default
    // from AttendeeApi.
    if (product.isEnabled()) {
      needsLogin = eventRecord.isLoginRequired();
    }

    // Check if login is required and register plugin
    if (!loggedIn && needsLogin) {
      // A logged-out user who needs login gets storage reset in a multi-event app. In a
      // single-event app the event's plugin is registered and login starts directly, without
      // passing through the LOGIN step.
      if (AppSettings.isMultiEventApp()) {
        StorageUtils.resetStorage();
        finishOrLogin();
      } else {
        product.registerPlugin(EventPluginFactory.create(eventRecord));
        checkLoggedInAndInit();
      }
    } else {
      finishOrLogin();
    }
  }

  private void finishOrLogin() {
    // Setup complete leads to the LOGIN step. Otherwise the picker opens and this Loader finishes.
    if (AppUtil.isSetupComplete()) {
      setStep(LOGIN);
    } else {
      openMultiEventActivity();
      finish();
    }
  }

  /**
   * The timestamp is written in this class only at SAVE_INTERSTITIAL_SHOW_TIME. Example: last
   * shown at T with a 24-hour interval gives false at T+23h and true at T+24h.
   */
  protected boolean isInterstitialDue() {
    final Preferences preferences = Preferences.getInstance();
    final long lastShown = preferences
        .getLongValue("PREF_interstitial_last_shown", 0);
    // Example: 24 hours gives 86,400,000 ms. With no stored time (0), the interstitial counts as
    // due.
    final long interval = InfoConfig.getInterstitialIntervalHours() * DateUtils.HOUR_IN_MILLIS;

    return System.currentTimeMillis() - lastShown >= interval;
  }

  @Override
  public void onUpdateComplete(boolean downloaded) {
    // downloaded decides whether DATABASE_AVAILABILITY_CHECKED opens the existing files or starts
    // a download.
    databaseAvailable = downloaded;

    setStep(DATABASE_AVAILABILITY_CHECKED);
  }

  @Override
  public void onProgress(final int progress) {
    // Progress may be reported off the UI thread, so the dialog work is moved onto it.
    runOnUiThread(()->updateDownloadProgress(progress));
  }

  /**
   * Utility method to update the download progress
   *
   * @param progress The progress to set
   */
  private void updateDownloadProgress(int progress) {
    // A dialog needs a visible window, so reports that arrive after onStop or while finishing are
    // dropped.
    if (stopped || isFinishing()) {
      return;
    }

    if (downloadDialog == null) {
      downloadDialog = new ProgressDialog(this);
      downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      downloadDialog.setTitle(R.string.downloading_new_database);
      downloadDialog.setCancelable(false);
      downloadDialog.show();
    }
    downloadDialog.setProgress(progress);

    // The dialog closes at 100 or above. The field is not cleared, so later reports do not create
    // a second dialog.
    if (progress >= 100) {
      downloadDialog.dismiss();
    }
  }

  @Override
  public void onSuccess() {
    if (downloadDialog != null && !stopped && !isFinishing()) {
      downloadDialog.dismiss();
    }

    // Also reached from checkDatabaseOrFinish when a valid preferred database file already exists.
    setStep(DATABASE_READY_TO_OPEN);
  }

  public void openDatabase() {
    boolean dbReady = false;
    // An exception from tryOpen is logged and handled the same way as a false result.
    try {
      dbReady = Database.tryOpen(Controller.getAppContext());
    } catch (Exception e) {
      Logger.error("Loader", "Error opening the database", e);
    }

    if (!dbReady) {
      String error = getString(R.string.error_unable_to_open_database);

      showErrorDialog(error);
    }
  }

  public void onDatabaseOpened() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      // Shortcuts are built from the database that is now open, on API 25 and above only.
      ShortcutLoader shortcutLoader = new ShortcutLoader(Database.getOpenDatabase());
      dbDownloader.publishShortcuts(shortcutLoader);
    }

    setStep(CHECK_SECURITY_UPDATE);
  }

  @Override
  public void onError(final String error) {
    // Download errors may arrive off the main thread, so the dialog is shown from the main thread.
    AppUtil.runOnMainThread(() -> showErrorDialog(error));
  }

  private void showErrorDialog(String error) {
    // The dialog is skipped once stopped or finishing. It is stored in errorDialog so that onStop
    // can dismiss it.
    if (stopped || isFinishing()) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setMessage(error);

    errorDialog = builder.create();

    // In a multi-event app, "try again" reopens the download with the extra true argument, OK
    // resets storage and restarts the main activity class, and cancel finishes. Otherwise Quit
    // finishes, "try again" reopens the download, and cancel finishes.
    if (AppSettings.isMultiEventApp()) {
      errorDialog
          .setButton(
              DialogInterface.BUTTON_NEGATIVE,
              getString(R.string.internet_connection_required_schedule_try_again),
              this::onRetryDownloadClicked
          );
      errorDialog.setButton(
          DialogInterface.BUTTON_POSITIVE,
          getString(R.string.ok),
          this::onRestartClicked
      );
      errorDialog.setOnCancelListener(this::onErrorCancelled);
    } else {
      errorDialog.setButton(
          DialogInterface.BUTTON_NEGATIVE,
          getString(R.string.internet_connection_required_schedule_quit),
          this::onQuitClicked);
      errorDialog.setButton(
          DialogInterface.BUTTON_POSITIVE,
          getString(R.string.internet_connection_required_schedule_try_again),
          this::onRetryClicked
      );
      errorDialog.setOnCancelListener(this::onErrorDialogCancelled);
    }

    if (!isFinishing()) {
      errorDialog.show();
    }
  }

  private void onRetryDownloadClicked(DialogInterface dialog, int which) {
    Database.open(getApplicationContext(), Loader.this, true);
  }

  private void onRestartClicked(DialogInterface dialog, int which) {
    StorageUtils.resetStorage();
    AppUtil.switchActivity(Loader.this, getMainActivityClass());
  }

  private void onErrorCancelled(DialogInterface dialogInterface) {
    finish();
  }

  private void onQuitClicked(DialogInterface dialog, int which) {
    finish();
  }

  private void onRetryClicked(DialogInterface dialog, int which) {
    Database.open(getApplicationContext(), Loader.this);
  }

  private void onErrorDialogCancelled(DialogInterface dialogInterface) {
    finish();
  }

  @Override
  public void onUrlPrompt(String url) {

    // DialogFragment.show commits a fragment transaction, and that would fail after state is
    // saved. The same guard applies once the activity is stopped or finishing.
    if (isFinishing() || stopped || stateSaved) {
      // activity is already gone. Invoked by async task.
      return;
    }

    final androidx.fragment.app.Fragment dialog =
        getSupportFragmentManager().findFragmentByTag("network_download_dialog");

    // The tag lookup keeps repeated prompts from stacking a second dialog.
    if (dialog == null) {
      // show database downloader dialog
      ConfirmUrlDialogFragment f = ConfirmUrlDialogFragment.newInstance(url);
      f.show(getSupportFragmentManager(), "network_download_dialog");
    }
  }

  @Override
  public void onAuthError() {
    // Auth errors may arrive off the main thread, so the info dialog is shown from the main
    // thread.
    AppUtil.runOnMainThread(() -> showInfoDialog());
  }

  private void showInfoDialog() {
    if (stopped || isFinishing()) {
      return;
    }

    // Both the OK button and any dismissal lead to checkDatabaseOrFinish.
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this)
            .setNeutralButton(android.R.string.ok, this::onInfoDialogOkClicked);
    final String infoText = Strings.getDownloadAuthErrorMessage();
    builder.setMessage(infoText);
    final AlertDialog aboutDialog = builder.create();
    aboutDialog.setOnDismissListener(this::onInfoDialogDismissed);

    aboutDialog.show();
  }

  private void onInfoDialogOkClicked(DialogInterface dialogInterface, int id) {
    checkDatabaseOrFinish();
    dialogInterface.dismiss();
  }

  private void onInfoDialogDismissed(DialogInterface dialogInterface) {
    checkDatabaseOrFinish();
  }

  private void checkDatabaseOrFinish() {
    // A valid preferred database file lets startup continue as though the download had succeeded;
    // without one the Loader finishes.
    if (Database.isValidDatabase(Database.getPreferredFile())) {
      onSuccess();
    } else {
      finish();
    }
  }

  @Deprecated
  protected void checkAppPassword() {
    // The dialog appears only when an app password is configured and has not yet been accepted.
    // Acceptance is stored in global preferences, so later starts skip it.
    String pass = Settings.getString("app_password", null);
    boolean acceptedPass =
        GlobalPreferences.getInstance().getBooleanValue("app_password_accepted", false);

    if (!TextUtils.isEmpty(pass) && !acceptedPass) {
      showPasswordDialog();
    } else {
      setStep(SHOW_INTERSTITIAL_VIDEO);
    }
  }

  protected void showPasswordDialog() {
    PasswordDialog passwordDialog =
        new PasswordDialog(
            Loader.this,
            new PasswordDialog.Listener() {
              @Override
              public void onSubmit(String username, String password, String extra) {
                // A match stores the acceptance and moves on to the interstitial video. A mismatch
                // offers a retry dialog.
                if (password.equals(Settings.getString("app_password"))) {
                  GlobalPreferences.getInstance()
                      .putBooleanValue("app_password_accepted", true);
                  setStep(SHOW_INTERSTITIAL_VIDEO);
                } else {
                  onPasswordWrong();
                }
              }

              @Override
              public void onCancel() {
                // Cancelling always finishes the Loader. A multi-event app also resets storage and
                // opens the picker first.
                if (AppSettings.isMultiEventApp()) {
                  StorageUtils.resetStorage();
                  openMultiEventActivity();
                }

                finish();
              }

              @Override
              public void onForgotPassword() {
                onPasswordLoginError();
              }
            });

    passwordDialog.setShowRetry(false);
    // The username field is shown only when an "app_username" setting is present.
    passwordDialog.setShowUsername(
        !TextUtils.isEmpty(Settings.getString("app_username")));
    passwordDialog.setTitle(Settings.getString("app_password_title", ""));
    passwordDialog.setSubtitle(Settings.getString("app_password_subtitle", ""));
    passwordDialog.setCancelable(false);
    passwordDialog.show();
  }

  protected void onPasswordWrong() {
    String message;

    // The message depends on whether a username is configured, matching the fields the password
    // dialog showed.
    if (!TextUtils.isEmpty(Settings.getString("app_username"))) {
      // username&password error message
      message = Strings.loginDialogFailureDialogMessage();
    } else {
      message = getString(R.string.password_error);
    }

    showRetryDialog(message);
  }

  protected void onPasswordLoginError() {
    String message;

    // Uses the same username test as onPasswordWrong but picks different string resources.
    if (!TextUtils.isEmpty(Settings.getString("app_username"))) {
      // username&password error message
      message = getString(R.string.login_password_error);
    } else {
      message = getString(R.string.password_error);
    }

    showRetryDialog(message);
  }

  protected void showRetryDialog(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setMessage(message);
    // Try again reopens the password dialog and Close finishes the Loader, so no step is set from
    // here.
    builder
        .setPositiveButton(R.string.login_try_again, this::onPasswordRetryClicked)
        .setNegativeButton(R.string.close, this::onPasswordCloseClicked);

    AlertDialog dialog = builder.create();

    dialog.show();
  }

  private void onPasswordRetryClicked(DialogInterface dialog, int which) {
    showPasswordDialog();
  }

  private void onPasswordCloseClicked(DialogInterface dialog, int which) {
    finish();
  }

  protected void showInterstitialVideo() {
    final boolean interstitialDue = isInterstitialDue();
    // When the interstitial is not due, both the video and the picture are skipped.
    if (interstitialDue) {
      boolean hasSeenVideo =
          Preferences.getInstance().getBooleanValue("com.selbero.azimov.Loader.PREF_VIDEO_PLAYED", false);
      // The video plays only when a resource flag enables it and it has never played. onCompletion
      // stores the played flag, so later due interstitials go straight to the picture.
      if (getResources().getBoolean(R.bool.info_interstitial_video_enabled)
          && !hasSeenVideo) {
        // open video screen
        Nav nav = new Nav("/video");
        nav.setTargetUrl("video");
        VideoFragment vf = new VideoFragment();
        Bundle args = new Bundle();
        BundleUtil.putNav(nav, args);
        vf.setArguments(args);
        showFragment(vf);
      } else {
        setStep(SHOW_INTERSTITIAL_PICTURE);
      }
    } else {
      setStep(INTRO);
    }
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    // Recording the play here, not at start, means a video left before the end can play again on a
    // later start.
    Preferences.getInstance().putBooleanValue("com.selbero.azimov.Loader.PREF_VIDEO_PLAYED", true);
    setStep(SHOW_INTERSTITIAL_PICTURE);
  }

  /**
   * Show the interstitial picture
   */
  protected void showInterstitialPicture() {
    // Due-ness is checked again here, because the picture can also be reached from onCompletion.
    if (isInterstitialDue()) {
      String img = InfoConfig.getInterstitialPictureLocal();
      final boolean hasInterstitialPictureRes =
          ResourceUtils.getResourceId("drawable", img) > 0;
      final boolean hasInterstitialPictureTall = InfoConfig.hasInterstitialPictureTall();

      // Either a drawable resource under the configured local picture name or a tall picture in
      // the config is enough.
      if (hasInterstitialPictureRes || hasInterstitialPictureTall) {
        interstitialPictureShown = showFragment(new InterstitialFragment());

        // If the fragment was not committed because state was already saved, the picture is
        // skipped and INTRO follows.
        if (interstitialPictureShown) {
          java.util.Timer timer = new java.util.Timer();
          timer.schedule(
              new TimerTask() {
                public void run() {
                  // Cancelling the one-shot Timer inside its task lets its background thread end.
                  timer.cancel();
                  // Locking on the Loader pairs with the synchronized dismiss(), so only the first
                  // of the two sets the step. Example: with a duration of 5 seconds the timer
                  // fires after 5000 ms, unless dismiss() already did the work.
                  synchronized (Loader.this) {
                    if (!splashTimerFired && !stopped && !isFinishing()) {
                      splashTimerFired = true;
                      setStep(SAVE_INTERSTITIAL_SHOW_TIME);
                    }
                  }
                }
              },
              TimeUnit.SECONDS.toMillis(InfoConfig.getInterstitialDurationSecs()));
        } else {
          setStep(INTRO);
        }
      } else {
        setStep(INTRO);
      }
    } else {
      setStep(INTRO);
    }
  }

  @Override
  public synchronized void dismiss() {
    // Called when the interstitial is dismissed before the timer fires. The flag keeps a later
    // timer from moving the step again.
    if (!splashTimerFired) {
      splashTimerFired = true;
      setStep(SAVE_INTERSTITIAL_SHOW_TIME);
    }
  }

  protected void onIntroDone() {
    // Protected, so a subclass can put its own work between the intro and routing.
    setStep(ROUTE_TO_FIRST_ACTIVITY);
  }

  protected void showTermsOfUseScreen() {
    // A pending deep link is appended as a "redirect" query parameter on the terms URL. The Loader
    // sets no step here; the next resume restarts at START.
    Uri uri =
        Uri.parse(Product.getInstance().getScreen(TermsOfUseScreen.class).getUrl());

    final Uri deeplinkUri = getIntent().getData();
    if (deeplinkUri != null) {
      uri = uri.buildUpon()
          .appendQueryParameter("redirect", deeplinkUri.toString())
          .build();
    }
    final ActionBarConfig actionBarConfig = new ActionBarConfig.Builder()
        .setBackground(R.color.terms_of_service_actionbar_bg)
        .setTextColor(R.color.terms_of_service_actionbar_text)
        .setShowLogo(true)
        .build();
    actionBarConfig.launch(this, uri);
  }

  public void routeToFirstActivity() {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.setClass(this, DualPanelActivity.class);

    // Cancel the notification the app was opened from, unless a deep link is present
    if (getIntent().getData() == null
        && getIntent().hasExtra("com.selbero.azimov.constants.NOTIFICATION_ID")) {
      int notificationId =
          getIntent().getIntExtra("com.selbero.azimov.constants.NOTIFICATION_ID", 0);
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        notificationManager.cancel(notificationId);
      }
    }

    Nav nav = getNavigationRoute();
    // A route is forwarded as the "navigation" extra with CLEAR_TOP and SINGLE_TOP. Without one,
    // REORDER_TO_FRONT brings an existing DualPanelActivity forward.
    if (nav != null) {
      intent.putExtra("navigation", nav.toUri());
      intent.setFlags(
          Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

      String id = nav.getBeaconMajor();
      String actionId = nav.getBeaconActionId();

      // A beacon click-through event is tracked only when both the beacon major id and the action
      // id are present.
      if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(actionId)) {
        String nav_describe = nav.toString();
        Product.getInstance().getAnalytics()
            .track(new AnalyticsEvent2("Beacons",
                "Click Throughs",
                String.format("ID:%s Act:%s Btn:%s", id, actionId, nav_describe)));
      }
    } else {
      intent.setFlags(
          Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    com.selbero.azimov.model2.logging.Logger.unregister(this);

    // overridePendingTransition(0, 0) right after finish removes the switch animation.
    startActivity(intent);
    finish();
    overridePendingTransition(0, 0);
  }

  private Nav getNavigationRoute() {
    // Intent data wins over the "navigation" extra. The result is null when neither is set.
    Uri routeUrl = getIntent().getData();

    if (routeUrl == null) {
      routeUrl = getIntent().getParcelableExtra("navigation");
    }

    if (routeUrl != null) {
      String path = routeUrl.getPath();
      // For "/messages" paths opened from a notification reply, the reply text under
      // "extra_voice_reply" becomes the Nav message. Example: "/messages/42" with the reply "On my
      // way" gives a Nav carrying that message.
      if (path != null && path.startsWith("/messages")) {
        Bundle extras = RemoteInput.getResultsFromIntent(getIntent());

        if (extras != null) {
          CharSequence reply = extras.getCharSequence("extra_voice_reply");
          Nav nav = new Nav(routeUrl);
          if (reply != null) {
            nav.setMessage(reply.toString());
          }
          routeUrl = nav.toUri();
        }
      }
    }

    return routeUrl != null ? new Nav(routeUrl) : null;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Set after super so that showFragment and onUrlPrompt stop committing transactions.
    stateSaved = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Set before dismissing, so pending callbacks skip their dialogs. Dismissing the error dialog
    // here keeps it from outliving the visible activity.
    stopped = true;

    if (errorDialog != null) {
      errorDialog.dismiss();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering here covers a Loader that ends without reaching routeToFirstActivity.
    com.selbero.azimov.model2.logging.Logger.unregister(this);

    Database.removeListener((Database.DatabaseListener) this);
    if (multiEventSubscription != null && !multiEventSubscription.isDisposed()) {
      multiEventSubscription.dispose();
    }
  }

  /**
   * Handles the DbInitEvent posted on the bus. In this class it is the only route to
   * DATABASE_OPEN.
   */
  @Subscribe
  public void onAppDbInitTasksComplete(final DbInitEvent e) {
    try {
      // If preloadTheme throws, the error is only logged and no step follows. Its callback moves
      // to DATABASE_OPEN whatever the Boolean result.
      ThemeManager.preloadTheme(this::proceedToDatabaseOpen);
    } catch (Exception ex) {
      Logger.error("Loader", "Error while downloading theme files from the db", ex);
    }
  }

  private void proceedToDatabaseOpen(Boolean result) {
    setStep(DATABASE_OPEN);
  }

  protected void startIntro() {
    Intent intent = new Intent(this, LoaderIntroActivity.class);
    // Request code 213 is matched in onActivityResult.
    startActivityForResult(intent, 213);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result 342 continues to INTRO_DONE and 300 finishes the Loader. Any other code, such as
    // RESULT_CANCELED (0), sets INTRO, which launches the intro again while startup intros exist.
    if (requestCode == 213) {
      if (resultCode == 342) {
        setStep(INTRO_DONE);
      } else if (resultCode == 300) {
        finish();
      } else {
        setStep(INTRO);
      }
    }
  }

  /**
   * Empty here. Runs after firstActivityRouted is set and before the intent is built.
   */
  protected void onPreRoute() {}

  @Override
  public void onSplashDone() {
    // Not used here.
  }

  /**
   * Steps of the Loader activity startup
   */
  protected enum LoadStep {
    /**
     * Declaration order does not drive the chain; setStep calls and the switch do.
     * WAIT_FOR_SPLASH, for instance, is declared late but shares the deep link handler with
     * START's successors, and some constants are only entry points that share another case's code.
     */
    START,
    SHOW_TERMS_OF_USE,
    TERMS_OF_USE_ACCEPTED,
    RUN_PRESTARTUP_ROUTER,
    SHOW_MULTI_EVENT_PICKER,
    LOGIN,
    SHOW_SPLASH,
    SPLASH_DISPLAYING,
    INIT_APP,
    APP_INITIATED,
    CHECK_APP_UPDATE,
    CHECK_DATABASE_AVAILABLE,
    DATABASE_AVAILABILITY_CHECKED,
    DATABASE_READY_TO_OPEN,
    DATABASE_OPEN,
    CHECK_SECURITY_UPDATE,
    CHECK_GOOGLE_MAPS_AVAILABLE,
    GOOGLE_MAPS_AVAILABLE_CHECKED,
    WAIT_FOR_SPLASH,
    SHOW_PASSWORD,
    SHOW_INTERSTITIAL_VIDEO,
    SHOW_INTERSTITIAL_PICTURE,
    SAVE_INTERSTITIAL_SHOW_TIME,
    INTRO,
    INTRO_DONE,
    PRELOAD_ASSETS,
    ROUTE_TO_FIRST_ACTIVITY
  }
}
