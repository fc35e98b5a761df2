/*
 * Builds a list of banner ads for one screen name from the database, then cycles them through an
 * ImageSwitcher with slide animations, tracking each impression and click. The constructor starts
 * the load on a background thread, and the result, delivered on the main thread, sets up the
 * switcher views. start() opens a timed loop that picks the next banner, downloads its bitmap and
 * shows it; pause(), resume() and stop() drive a shared visibility flag that the loop checks on
 * every tick. Clicks reach the banner through the view tag that showBanner sets.
 */
package com.selbero.azimov.schedule;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.core.util.Pair;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.config.AppSettings;
import com.pritelor.config.InfoConfig;
import com.pritelor.core.product.Product;
import com.pritelor.session.SessionService;
import com.pritelor.tracking.request.Request;
import com.pritelor.tracking.request.RequestQueue;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.callbacks.BannerListener;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.model2.AdBanner;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Downloadable;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlStatement;
import com.selbero.azimov.util.resources.ResourceCallback;
import com.selbero.azimov.view.ResizableImageView;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.SQLException;

/**
 * Helper class for controlling a rotator of banner ads
 */
public class BannerRotator {

  // Saves a reference to a listener to notify when height is determined
  protected WeakReference<BannerListener> listenerRef = new WeakReference<>(null);

  /**
   * Replaced as a whole by each completed load; until then it is empty and the rotation loop skips
   * every tick.
   */
  public ArrayList<Downloadable> banners = new ArrayList<>();
  private int currentIndex = 0;
  /**
   * Kept apart from the composite so scheduleRotation can replace the loop without disposing a
   * pending load.
   */
  private Disposable rotationSubscription = null;
  private CompositeDisposable disposables = new CompositeDisposable();
  /**
   * True means hidden or paused. It starts with a value because withLatestFrom drops interval
   * ticks until this subject has emitted, so the first tick after start() can already show a
   * banner.
   */
  private BehaviorSubject<Boolean> visibilitySubject = BehaviorSubject.createDefault(false);

  // See if we are running
  private boolean running = false;

  protected final Context context = Controller.getContext();
  protected final ImageSwitcher switcher;
  private ViewSwitcher.ViewFactory viewFactory;
  private final AnalyticsManager analytics;
  private final RequestQueue requestQueue;

  /**
   * Initialize with a view to show the ads
   */
  public BannerRotator(String screenName, ImageSwitcher switcher,
      BannerListener listener) {
    this.switcher = switcher;
    this.listenerRef = new WeakReference<>(listener);

    Product product = Product.getInstance();
    analytics = product.getAnalytics();
    requestQueue = product.getComponent(SessionService.class).getRequestQueue();

    load(screenName);

    setupHideAnimation();
  }


  /**
   * Normalizes a string, return "" if both strings are empty or null
   */
  public static String firstNonEmptyLower(String one, String two) {
    // Example: (null, "Events") gives "events"; ("", "") gives "".
    if (!TextUtils.isEmpty(one)) {
      return one.toLowerCase();
    } else if (!TextUtils.isEmpty(two)) {
      return two.toLowerCase();
    } else {
      return "";
    }
  }

  /**
   * Normalizes a string for matching against the advertising_links table.
   */
  public static String normalize(String screenName) {
    // A null or empty screen name becomes "empty", which isValidAd rejects, so load() then queries
    // nothing.
    return firstNonEmptyLower(screenName, "empty");
  }

  /**
   * Load the ads asynchronously
   */
  public void load(final String screenName) {
    // When the filter rejects the name the Maybe completes empty, onBannersLoaded never runs and
    // the switcher is never given a factory.
    disposables.add(Maybe.just(screenName)
        .filter(sn -> isValidAd(sn))
        .map(sn -> queryBanners(sn))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onBannersLoaded,
            BannerRotator::logLoadError));
  }

  /**
   * Called when the banners have been loaded
   */
  private void onBannersLoaded(ArrayList<Downloadable> result) throws Exception {
    banners = result;
    // start on a random ad if enabled
    final int size = banners.size();
    if (size > 0) {
      if (AppSettings.shouldRandomizeBanners()) {
        // nextBanner advances before reading, so the first banner shown is one past this index:
        // with 3 banners and index 2, index 0 is shown first.
        currentIndex = new Random().nextInt(size);
      }
    }
    setupSwitcher();
  }

  private static void logLoadError(Throwable e) throws Exception {
    Logger.debug("AdController", e.getMessage());
  }

  /**
   * Start the rotations
   */
  public void start() {
    // Marks the banner visible even when already running, so start() also lifts a pause.
    visibilitySubject.onNext(false);
    if (running) return;
    running = true;

    // The loop period is the slide time plus the display time: 1 second of animation and 5 seconds
    // of display give a tick every 6000 ms.
    long animationDuration = TimeUnit.SECONDS.toMillis(AppSettings.getBannerAnimationSecs());
    // set the animation before we start any looping
    ImageSwitcher switcher = this.switcher;
    if (switcher != null) {
      switcher.setAnimateFirstView(false);
      switcher.setInAnimation(slideInAnimation(animationDuration));
      switcher.setOutAnimation(slideOutAnimation(animationDuration));
    }
    // start loop at animation duration plus the duration of the banner.
    scheduleRotation(animationDuration + TimeUnit.SECONDS.toMillis(
        InfoConfig.getBannerAdDurationSecs()));

  }

  /**
   * Resume the banner rotation
   */
  public void resume() {
    if (running) {
      visibilitySubject.onNext(false);
    }
  }

  /**
   * Pause the banner rotation
   */
  public void pause() {
    if (running) {
      // Ticks keep firing while paused but are filtered out before nextBanner, so the index does
      // not move.
      visibilitySubject.onNext(true);
    }
  }

  /**
   * Stop the rotations and remove relevant resources
   */
  public void stop() {
    // Pushed before the running check, so a stopped rotator is still marked hidden.
    visibilitySubject.onNext(true);
    if (!running) return;
    running = false;

    if (switcher != null) {
      switcher.setInAnimation(null);
      switcher.setOutAnimation(null);
    }
    if (rotationSubscription != null) rotationSubscription.dispose();
    // Clearing disposes a load still in flight as well, so its banners never arrive unless load()
    // is called again.
    disposables.clear();
  }

  private boolean isValidAd(String s) {
    return AppUtil.isNotEmpty(s) && !"empty".equalsIgnoreCase(s);
  }

  /**
   * Set the factory as it is not reusable between.
   */
  private void setupSwitcher() {
    // ImageSwitcher.setFactory adds two child views, and a switcher holds only two, so the factory
    // is built once.
    if (viewFactory != null) return;
    // Create the factory to prepare our views
    viewFactory = new ViewSwitcher.ViewFactory() {

      private int maxHeight = AppUtil.dimensToPx(100);

      @Override
      public View makeView() {
        ImageView advertColor = new ResizableImageView(context, null);
        advertColor.setMaxHeight(maxHeight);

        advertColor.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        advertColor.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            // the clicked banner is kept in the view's tag
            Object tag = view.getTag();

            // The tag is set in showBanner just before the view is shown; a view that has never
            // shown a banner has no tag and ignores clicks.
            if (tag instanceof Downloadable) {
              onBannerClick((Downloadable) tag);
            }
          }
        });
        return advertColor;
      }
    };
    switcher.setFactory(viewFactory);

    //Call the listener when the switcher's height is finally determined

    switcher.addOnLayoutChangeListener(
        (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
          // A bottom of 0 means the switcher has not been laid out yet, so no height is reported.
          if (bottom > 0) {
            int height = bottom - top;
            int oldHeight = oldBottom - oldTop;

            //If height has changed, call the listener
            if (height != oldHeight) {
              // The listener is held weakly, so it may already be gone and is then skipped.
              BannerListener listener = listenerRef.get();
              if (listener != null) {
                listener.onHeightChanged(height);
              }
            }
          }
        });
  }

  private void scheduleRotation(long animationDuration) {
    if (rotationSubscription != null) rotationSubscription.dispose();
    // Start looping through the advert images
    rotationSubscription = Observable.interval(0L, animationDuration, TimeUnit.MILLISECONDS)
        .withLatestFrom(visibilitySubject, (l, b) -> b)
        .filter(b -> !b)
        .filter(b -> banners.size() > 0)
        .map(b -> nextBanner())
        .observeOn(Schedulers.io())
        .flatMap(banner -> loadBannerBitmap(banner))
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(d -> showBanner(d),
            BannerRotator::logRotationError);
  }

  private void showBanner(Pair<Downloadable, Bitmap> d) throws Exception {
    // With a single banner the loop stops after the first tick; stop() also removes the slide
    // animations, so that one banner appears without sliding in.
    if (banners.size() < 2) stop();
    View view = switcher.getNextView();
    view.setTag(d.first);
    // ImageSwitcher shows the next child when given a drawable, so the tagged view is the one that
    // becomes visible.
    switcher.setImageDrawable(
        new BitmapDrawable(context.getResources(), d.second));
    trackImpression(d.first);
  }

  private static void logRotationError(Throwable e) throws Exception {
    Logger.debug("AdController", e.getMessage());
  }

  /**
   * Create/queue an impression request and track it for analytics
   */
  private void trackImpression(Downloadable d) {
    final String label = d.getUrl();
    // The banner URL serves as the analytics label.
    analytics.track(new AnalyticsEvent2("Advertising/Banners",
        "Impression", label));
    // Impression tracking
    ImpressionEvent event = new ImpressionEvent(d);
    // The callback only returns the request it is given, unchanged.
    requestQueue.enqueue(event,
        BannerRotator::asRequestResult);
  }

  private void setupHideAnimation() {
    Animation anim = AnimationUtils.loadAnimation(Controller.getContext(),
        R.anim.ad_slide_out_top);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The switcher is made invisible only once this animation has ended.
        switcher.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  /**
   * Animation used to reveal new Banner Views
   */
  private Animation slideInAnimation(long animationDuration) {
    // Enters from one parent width to the right and ends at its resting place, so banners move
    // from right to left.
    Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f);
    in.setDuration(animationDuration);
    in.setInterpolator(new AccelerateDecelerateInterpolator());
    return in;
  }

  /**
   * Animation used to hide old Banner Views
   */
  private Animation slideOutAnimation(long animationDuration) {
    // Leaves toward the left by one parent width, matching the slide-in direction.
    Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, -1.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f);
    out.setDuration(animationDuration);
    out.setInterpolator(new AccelerateDecelerateInterpolator());

    out.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // After the switch the outgoing view becomes the next view; dropping its drawable stops
        // the old bitmap from being kept and drawn while hidden.
        View nextView = switcher.getNextView();
        // clear the view after animation so we aren't cycling and drawing it, it becomes hidden.
        if (nextView instanceof ImageView) {
          ((ImageView) nextView).setImageDrawable(null);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    return out;
  }

  /**
   * Get the next banner from the array
   */
  private Downloadable nextBanner() {
    currentIndex++;
    // Also wraps when a new load has left fewer banners than the current index.
    if (currentIndex >= banners.size()) {
      currentIndex = 0;
    }

    return banners.get(currentIndex);
  }

  /**
   * Click through of an Banner
   */
  protected final void onBannerClick(Downloadable d) {

    // The banner's name is used as its link target; the link opens and the game event is tracked
    // only when it is non-empty, while the click-through below is tracked either way.
    String link = d.getName();
    if (AppUtil.isNotEmpty(link)) {
      // Have the router open the link
      AppUtil.LinkOpener.createForContext(context, link).open();
      // Track Actions
      GameApi.getInstance().track(GameEventType.BANNER_CLICK);
    }

    trackClickThrough(d);
  }

  /**
   * Create/queue a click through request, and track for analytics
   */
  private void trackClickThrough(Downloadable d) {
    final String label = d.getUrl();
    analytics.track(
        new AnalyticsEvent2(
            "Advertising/Banners",
            "Click Through", label));
    ClickThroughEvent event = new ClickThroughEvent(d);
    requestQueue.enqueue(event,
        BannerRotator::asRequest);
  }

  /**
   * Load the ad bitmap
   */
  private Observable<Pair<Downloadable, Bitmap>> loadBannerBitmap(
      Downloadable d) {

    return Observable.create(emitter -> {
      final boolean isLadscape =
          context.getResources().getConfiguration().orientation
              == Configuration.ORIENTATION_LANDSCAPE;
      // Orientation and this resource flag are passed to the download so it can choose the right
      // image variant.
      final boolean isTablet = context.getResources().getBoolean(R.bool.is_dual);
      d.download(context, isLadscape, isTablet, new ResourceCallback() {
        @Override
        public void resourceLoaded(String name, Bitmap bmp, boolean isCached) {
          // At most one pair is emitted, and the observable always completes, so the flatMap never
          // waits on a finished download.
          if (!emitter.isDisposed() && bmp != null) {
            emitter.onNext(new Pair<>(d, bmp));
          }
          emitter.onComplete();
        }
      });
    });
  }

  /**
   * Get all the ads which are available on this screen name
   *
   * @param screenName
   * @return list of the banners
   */
  private ArrayList<Downloadable> queryBanners(String screenName) {

    // Only the events screen falls back to every banner when no screen links exist; other screens
    // use the join alone.
    final boolean isEventsScreen = "events".equalsIgnoreCase(screenName);

    if (isEventsScreen && (!DbHelper.tableExists(Database.getOpenDatabase(),
        "advertising_links") || DataObject.isTableEmpty("advertising_links"))) {
      return queryAllBanners();
    } else {
      // sort by sort order if available, otherwise fallback to serial order
      String sort = DbHelper.fieldExists(Database.getOpenDatabase(),
          "advertising_links", "sort_order")
          ? "ORDER BY advertising_links.sort_order" : "ORDER BY serial";
      // SQLite LIKE without wildcards matches "banner" exactly but ignoring ASCII case; the page
      // must equal the screen name passed to load().
      String query =
          "SELECT serial FROM advertising_banners "
              + " JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? "
              + sort;
      return queryBannerSerials(query, new String[] {screenName, "banner"});
    }
  }

  private ArrayList<Downloadable> queryAllBanners() {
    // Same case-insensitive "banner" match as the join, but across all banners regardless of page.
    SqlStatement.Builder builder = new SqlStatement.Builder()
        .setTable("advertising_banners")
        .appendWhereArgs("ad_type LIKE ?1", "banner");

    // If the table has sort order use it otherwise sort by serial
    if (DbHelper.fieldExists(Database.getOpenDatabase(),
        "advertising_banners", "sort_order")) {
      builder.setOrderBy("sort_order");
    } else {
      builder.setOrderBy("serial");
    }
    SqlStatement sqlStatement = builder.build();
    return queryBannerSerials(sqlStatement.getSql(), sqlStatement.getArgs());
  }

  private ArrayList<Downloadable> queryBannerSerials(String query, String[] serialArgs) {
    Cursor advertisingLinks = null;
    ArrayList<Downloadable> datums = new ArrayList<>();
    try {
      DbHelper db = Database.getOpenDatabase();
      // With no open database the result is an empty list.
      if (db != null) {
        advertisingLinks = db.rawQueryWithArgs(query, serialArgs);
      }
      if (advertisingLinks != null) {
        while (advertisingLinks.moveToNext()) {
          // Column 0 is the banner serial; each row becomes one AdBanner in query order.
          datums.add(new AdBanner(advertisingLinks.getInt(0)));
        }
      }
    } catch (SQLException e) {
      // A failure mid-read returns the banners collected before it, possibly none.
      Logger.warn("AdController", e.toString());
    } finally {
      CursorUtils.closeQuietly(advertisingLinks);
    }
    return datums;
  }

  private static Request asRequest(Request req) {
    return req;
  }

  private static Request asRequestResult(Request req) {
    return req;
  }
}
