/*
 * Defines the event stages of a routing pipeline. Each stage takes a RoutingContext and returns an
 * Observable that emits either the context, possibly with new params or data, or a result built by
 * RoutingResults. Explicit failures are emitted as ordinary items, not as Rx errors. Stages pass
 * data through the params map: ResolveEventCode turns `eventCode` into `pid`, which
 * CheckEventActive, CheckLoginRequired and selectEventAction read. UpdateCurrentEvent fills
 * `currentEvent` from storage, and LogoutOnEventChange compares it with `eventCode`. Because of
 * these dependencies, ResolveEventCode must run before the stages that read `pid`, and the
 * `currentEvent` stages must run before selection.
 */
package com.pritelor.router

import androidx.fragment.app.FragmentActivity
import com.pritelor.config.AppSettings
import com.pritelor.config.Strings
import com.pritelor.core.menu.BaseMenuItem
import com.pritelor.core.product.Product
import com.pritelor.multievent.MultiEventProvider
import com.pritelor.multievent.store.EventPluginFactory
import com.pritelor.router.data.RoutingAction
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingResults
import com.pritelor.k.error.InvalidRoutingContextStateException
import com.pritelor.k.error.PipelineStageFailedException
import com.pritelor.k.error.RoutingSignals
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.fragments.dialogs.LogoutDialogFragment
import com.selbero.azimov.interfaces.FinishListener
import com.selbero.azimov.model2.CachePreferences
import com.selbero.azimov.model2.Database
import com.selbero.azimov.model.Pid
import com.selbero.azimov.model2.StorageUtils
import com.selbero.azimov.cache.PidTable
import com.selbero.azimov.schedule.DialogHelper
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.SyncUserPrefs
import com.selbero.azimov.u.state.StateCache
import com.selbero.azimov.util.NetworkUtils
import com.selbero.azimov.util.feedback.MessageFactory
import io.reactivex.Observable
import java.lang.ref.WeakReference

/**
 * Actions for Event routing.
 *
 */
class EventRoutes {

  /**
   * Each factory wraps one stage in a RoutingAction with a label. getFirstScreen and
   * openFragmentAction both use LoadFirstScreen and differ only in their label text.
   */
  companion object RoutingActions {

    /**
     * A function to check whether the specified event code exists.
     *
     * Required parameters:
     *
     * - `eventCode` -> Event code.
     */
    fun checkEventExists(): RoutingAction = RoutingAction(
        "Check if event exists",
        ResolveEventCode)

    /**
     * A function to check whether the event is active.
     *
     * Requires `pid` parameter to be populated.
     */
    fun checkEventComing(): RoutingAction = RoutingAction(
        "Check if event is coming soon",
        CheckEventActive)

    /**
     * A function to check whether the event requires the user to
     * be logged in.
     *
     * Requires `pid` parameter to be populated.
     */
    fun checkLoginRequired(): RoutingAction = RoutingAction(
        "Check if event requires login and prompt user",
        CheckLoginRequired)

    /**
     * A function to get the currently selected event, if any.
     *
     * Modifies the `currentEvent` parameter.
     */
    fun currentEventAction(): RoutingAction = RoutingAction(
        "Get currently selected event",
        UpdateCurrentEvent)

    /**
     * Logout on event change if configured to do so.
     *
     * Requires `eventCode` and currentEvent to differ.
     */
    fun deselectEvent(): RoutingAction = RoutingAction(
        "Deselect current event",
        LogoutOnEventChange)

    /**
     * An action which attempts to select the event.
     */
    fun selectEvent(): RoutingAction = RoutingAction(
        "Select event",
        this::selectEventAction)

    /**
     * An action which attempts to retrieve the first screen' URI for the event.
     */
    fun getFirstScreen(): RoutingAction = RoutingAction(
        "Get First Screen for Event",
        LoadFirstScreen
    )

    /**
     * An action which finds the first screen, for the first-screen route to open.
     */
    fun openFragmentAction(): RoutingAction = RoutingAction(
        "Find the first screen to open",
        LoadFirstScreen
    )

    /**
     * Stage that passes the context on only when the event's `active` field equals 1. For example,
     * `active` 0 yields a PipelineStageFailedException carrying AbortSignal, while a missing `pid`
     * yields an InvalidRoutingContextStateException.
     */
    object CheckEventActive : (RoutingContext) -> Observable<RoutingContext> {
      override fun invoke(routingContext: RoutingContext): Observable<RoutingContext> {
        return if (routingContext.params["pid"] == null) {
          Observable.just(
              RoutingResults.error(
                  routingContext,
                  InvalidRoutingContextStateException(
                      "pid key not populated.",
                      Throwable()))
          )
        } else {
          // The cast assumes ResolveEventCode stored a Pid under this key; a value of another type
          // throws ClassCastException.
          val pid = routingContext.params["pid"] as Pid
          // This `return` exits invoke directly from inside the if-expression, giving the same
          // result the expression would.
          if (pid.active == 1) {
            return Observable.just(routingContext)
          } else {
            Observable.just(RoutingResults.error(
                routingContext,
                PipelineStageFailedException(
                    "Event code is not active.",
                    RoutingSignals.AbortSignal
                ))
            )
          }
        }
      }
    }

    /**
     * Stage that takes only the first navigation emission, then asks that use case for its first
     * item and stores the item's uri as a string under data key `firstScreenUri`. If either step
     * yields nothing, defaultIfEmpty passes the context on unchanged, so later stages must cope
     * with `firstScreenUri` being absent.
     */
    object LoadFirstScreen : (RoutingContext) -> Observable<RoutingContext> {
      override fun invoke(routingContext: RoutingContext): Observable<RoutingContext> {
        return Product.getInstance(
        ).getComponent(BaseMenuItem::class.java
        ).observeNavigation(
        ).firstElement(
        ).flatMap { useCase ->
          useCase.firstItem()
        }.map { navMenuItem ->
          routingContext.withData(mapOf(
              "firstScreenUri" to navMenuItem.uri.toString()
          ))
        }.defaultIfEmpty(
            routingContext
        ).toObservable()
      }
    }

    /**
     * Stage that lets the pipeline continue only once the event's login requirement is met. It may
     * wait for an interactive login, or it may hand the login to selectEventAction.
     */
    object CheckLoginRequired : (RoutingContext) -> Observable<RoutingContext> {
      override fun invoke(routingContext: RoutingContext): Observable<RoutingContext> {
        return if (routingContext.params["pid"] == null) {
          Observable.just(
              RoutingResults.error(
                  routingContext,
                  InvalidRoutingContextStateException(
                      "pid key not populated.",
                      Throwable())))
        } else {
          // Observable.create is used because the login prompt finishes asynchronously. Every
          // branch below emits exactly one item and then completes.
          Observable.create<RoutingContext> { emitter ->
            val callingActivity: FragmentActivity?
            callingActivity = (routingContext.params["currentActivity"] as WeakReference<FragmentActivity>).get()
            if (callingActivity == null) {
              emitter.onNext(
                  RoutingResults.error(
                      routingContext,
                      InvalidRoutingContextStateException(
                          "Reference to activity lost.",
                          Throwable()
                      )
                  )
              )
              emitter.onComplete()
            } else {
              val pid = routingContext.params["pid"] as Pid
              if (pid.requiresLogin()) {
                // A stored sync token for this event code counts as already logged in, so no
                // prompt is shown.
                if (SyncUserPrefs.hasSyncToken(pid.eventCode)) {
                  emitter.onNext(routingContext)
                  emitter.onComplete()
                } else {
                  val rawPath = routingContext.params["rawPath"] as String
                  // A magic-link path that carries both `token` and `refresh` skips the prompt. It
                  // only sets `passwordlessLoginRequired`, and selectEventAction later performs
                  // the actual passwordless login after the event is selected.
                  if (rawPath.startsWith("/magic-link") &&
                      routingContext.params.containsKey("token") &&
                      routingContext.params.containsKey("refresh")) {
                    // Potential passwordless login.
                    emitter.onNext(
                        routingContext.withParams(
                            mapOf("passwordlessLoginRequired" to true)))
                    emitter.onComplete()
                  } else {
                    // The context is emitted only from inside this Runnable. The pipeline
                    // therefore waits on the login flow, and nothing is emitted if the callback
                    // never runs.
                    pid.requireLogin(callingActivity,
                        true,
                        Runnable {
                          emitter.onNext(routingContext)
                          emitter.onComplete()
                        }
                    )
                  }
                }
              } else {
                emitter.onNext(routingContext)
                emitter.onComplete()
              }
            }
          }
        }
      }
    }

    /**
     * Stage that clears the stored event when the link targets a different event than the one
     * currently selected. It asks the user first when a logout would be visible to them.
     */
    object LogoutOnEventChange : (RoutingContext) -> Observable<RoutingContext> {
      override fun invoke(routingContext: RoutingContext): Observable<RoutingContext> {
        val params = routingContext.params

        // The context passes unchanged if either key is missing or both match. For example,
        // currentEvent "abc" with eventCode "abc" passes, while "abc" with "xyz" goes on to clear
        // the stored event.
        return if (params["currentEvent"] == null ||
            params["eventCode"] == null ||
            params["currentEvent"] == params["eventCode"]) {
          Observable.just(routingContext)
        } else {
          val attendeeApi = AttendeeApi.getInstance()
          // Confirmation is needed only when an attendee is logged in, the setting asks for a
          // prompt on event change, and the product is not in offline mode. If any of these is
          // false, the clearing happens silently.
          val confirmationRequired = (
              attendeeApi.isLoggedIn() &&
                  AppSettings.shouldPromptOnEventChange() &&
                  !Product.getInstance().isOfflineMode)
          if (confirmationRequired) {
            // The dialog is created inside the emitter, so it appears on subscription; the stage's
            // single item comes from the finish listener.
            Observable.create<RoutingContext> { emitter ->
              val logoutDialog = DialogHelper.showLogoutDialog(
                  false,
                  Strings.logoutSwitchEvents(),
                  true) as LogoutDialogFragment

              logoutDialog.setFinishListener(object : FinishListener {

                override fun onFinish(success: Boolean) {
                  if (success) {
                    CachePreferences.getInstance().clearAll()
                    StorageUtils.clearCurrentEvent()
                    Loader.firstActivityRouted = false
                    // Setting `currentEvent` to null makes selectEventAction run its full
                    // selection for the new event.
                    emitter.onNext(routingContext.withParams(mapOf("currentEvent" to null)))
                  } else {
                    // Declining the dialog emits a cancel result and leaves the stored event
                    // untouched.
                    emitter.onNext(RoutingResults.cancel(
                        routingContext, "User cancelled"))
                  }
                  emitter.onComplete()
                }
              })
            }
          } else {
            // These are the same three clearing steps as the confirmed dialog path, done
            // immediately without asking.
            CachePreferences.getInstance().clearAll()
            StorageUtils.clearCurrentEvent()
            Loader.firstActivityRouted = false
            Observable.just(routingContext.withParams(mapOf("currentEvent" to null)))
          }
        }
      }
    }

    /**
     * Requires `eventCode` parameter to be populated.
     *
     * Returns -> `pid`
     */
    object ResolveEventCode : (RoutingContext) -> Observable<RoutingContext> {
      /**
       * A missing `eventCode` yields an InvalidRoutingContextStateException; otherwise the code is
       * looked up through a new event query from the MultiEventProvider component.
       */
      override fun invoke(routingContext: RoutingContext): Observable<RoutingContext> {
        return if (routingContext.params["eventCode"] == null) {
          Observable.just(
              RoutingResults.error(
                  routingContext,
                  InvalidRoutingContextStateException(
                      "eventCode key not populated.",
                      Throwable())))
        } else {
          val eventCode = routingContext.params["eventCode"] as String
          val megComponent = Product.getInstance().getComponent(
              MultiEventProvider::class.java)
          val syncer = megComponent.createEventQuery()
          // Any error from findById becomes a StopSignal failure. A found event is stored under
          // pid after EventPluginFactory.create.
          syncer.findById(eventCode)
              .map { event ->
                routingContext.withParams(mapOf("pid" to EventPluginFactory.create(event)))
              }
              .onErrorReturnItem(
                  RoutingResults.error(
                      routingContext,
                      PipelineStageFailedException(
                          "Could not find event code specified in deeplink.",
                          RoutingSignals.StopSignal))
              ).toObservable()
        }
      }
    }

    /**
     * Useful function for "currentEvent" to be provided on the next stages
     * of the pipeline.
     *
     * Modifies the `currentEvent` parameter.
     */
    object UpdateCurrentEvent : (RoutingContext) -> Observable<RoutingContext> {
      /**
       * Only a non-empty stored code is copied into `currentEvent`. A null or "" code leaves the
       * params as they are and does not remove an existing `currentEvent`.
       */
      override fun invoke(routingContext: RoutingContext): Observable<RoutingContext> {
        val currentEventCode = StorageUtils.getCurrentEventCode()

        return if (!currentEventCode.isNullOrEmpty()) {
          Observable.just(routingContext.withParams(mapOf("currentEvent" to currentEventCode)))
        } else {
          Observable.just(routingContext)
        }
      }
    }

    /**
     * Selects the event in `pid` unless `currentEvent` is already set,
     * then completes a pending passwordless login.
     */
    private fun selectEventAction(routingContext: RoutingContext): Observable<RoutingContext> {
      // The selection block runs only when `currentEvent` is null. That happens when no event was
      // stored, or after LogoutOnEventChange cleared it. Otherwise the method goes straight to the
      // passwordless check.
      if (routingContext.params["currentEvent"] == null) {
        // Preconditions are checked in this order: `pid`, the `currentActivity` key, then the
        // referenced activity itself. The first one that fails produces the error.
        if (routingContext.params["pid"] == null) {
          return Observable.just(
              RoutingResults.error(
                  routingContext,
                  InvalidRoutingContextStateException(
                      "pid key not populated.",
                      Throwable())))
        } else if (routingContext.params["currentActivity"] == null) {
          return Observable.just(
              RoutingResults.error(
                  routingContext,
                  InvalidRoutingContextStateException(
                      "currentActivity key not populated.",
                      Throwable())))
        }

        val pid = routingContext.params["pid"] as Pid

        val callingActivity = (routingContext.params[
            "currentActivity"] as WeakReference<FragmentActivity>).get()
        if (callingActivity == null) {
          return Observable.just(
              RoutingResults.error(
                  routingContext,
                  InvalidRoutingContextStateException(
                      "Reference to FragmentActivity was lost.",
                      Throwable()
                  )
              )
          )
        }

        val applicationContext = callingActivity.applicationContext
        // update disk storage.
        StorageUtils.setCurrentEventCode(pid.eventCode)
        StorageUtils.setCurrentPid(pid.uniqueId)
        Product.getInstance().registerPlugin(pid)

        // Mark table access.
        PidTable.getInstance(applicationContext).markAccessed(pid.eventCode)

        // Reset state cache.
        StateCache.getInstance().reset()

        var dbPrepared = Database.prepareDatabase(applicationContext)
        // The stage fails only when preparation fails and there is no network. A failed
        // preparation with connectivity continues the pipeline. In the failing case, the stored
        // current event is cleared, but the other steps above are not undone.
        if (!dbPrepared && !NetworkUtils.isConnected()) {
          MessageFactory.createToast()
              .setTextResId(R.string.internet_connection_required)
              .show()
          StorageUtils.clearCurrentEvent()

          return Observable.just(
              RoutingResults.error(
                  routingContext,
                  PipelineStageFailedException(
                      "Event code is not available offline",
                      Throwable()))
          )
        }
      }

      // Check if passwordless login is required.
      return Observable.create<RoutingContext> { emitter ->
        if (!routingContext.params.containsKey("passwordlessLoginRequired")) {
          emitter.onNext(routingContext)
          emitter.onComplete()
        } else {
          // CheckLoginRequired sets `passwordlessLoginRequired` only after confirming that `token`
          // and `refresh` are present, so these casts rely on that stage having run.
          val token = routingContext.params["token"] as String
          val refresh = routingContext.params["refresh"] as String

          AttendeeApi.getInstance().loginPasswordless(
              token, refresh, object : FinishListener {
            override fun onFinish(success: Boolean) {
              // Success adds `passwordlessResult` = true to the params. Failure clears the stored
              // current event and emits a PipelineStageFailedException instead.
              if (success) {
                emitter.onNext(
                    routingContext.withParams(
                        mapOf("passwordlessResult" to success))
                )
                emitter.onComplete()
              } else {
                StorageUtils.clearCurrentEvent()
                emitter.onNext(
                    RoutingResults.error(
                        routingContext,
                        PipelineStageFailedException(
                            "Passwordless authentication failed",
                            Throwable())))
                emitter.onComplete()
              }
            }
          })
        }
      }
    }
  }
}
