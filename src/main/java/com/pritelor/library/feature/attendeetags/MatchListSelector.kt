/*
 * Runs a contextual multi-select mode over MatchItemView rows and the rating dialog for a single
 * match. A long click starts the action mode through the weakly held activity. While actionMode is
 * non-null, clicks and rating clicks toggle selection instead of doing their normal work. The
 * delete item logs one analytics event per selected match, then hides the matches through the
 * repository and emits true to observeMatchesDeleted subscribers. dismissActionMode leaves the
 * selector usable, but release does not.
 */
package com.pritelor.library.feature.attendeetags

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.pritelor.analytics.AnalyticsManager
import com.pritelor.analytics.event.AnalyticsEvent2
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendation.AttendeeItem
import com.pritelor.library.feature.matchloader.NoopRequest
import com.pritelor.library.feature.recommendations.screen.FeatureComponent
import com.pritelor.library.feature.items.Match
import com.pritelor.library.feature.items.MatchViewModelMapper
import com.selbero.azimov.t.Nav
import com.selbero.azimov.util.feedback.MessageFactory
import com.selbero.azimov.util.feedback.ToastBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

/**
 * A helper class to conveniently control the logic of match selection, deletion etc.
 */
class MatchListSelector(private val component: FeatureComponent, private val matchViewModelFactory: MatchViewModelMapper, private val analyticsManager: AnalyticsManager, private val sourceId: String?, nav: Nav, activity: Activity?) {

    /**
     * Non-null exactly while the action mode is shown; every listener below branches on it to
     * choose between selecting and normal behaviour.
     */
    private var actionMode: ActionMode? = null

    /**
     * Taken from nav.breadcrumb in init and used as the category of each "Hide Match" analytics
     * event.
     */
    private val analyticsCategory: String?

    private val selectedViews = HashSet<MatchItemView>()

    /**
     * Holds only rating subscriptions. clear() in dismissActionMode cancels them but keeps the
     * container usable; after dispose() in release, RxJava disposes anything added later at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * A PublishSubject replays nothing, so a subscriber only sees deletions that finish after it
     * subscribes.
     */
    private val matchesDeletedSubject = PublishSubject.create<Boolean>()

    private val actionModeCallback = object : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_delete, menu)
            return true
        }

        // Returning false reports that the menu was not changed, since it is fixed once inflated.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Other menu items return false, so the action mode does not treat them as handled.
            if (item.itemId == R.id.menu_item_delete) {
                // grab the selected matches
                val matches: List<Match> = selectedViews.map { it.getMatch() }
                for (match in matches) {
                    analyticsManager.track(AnalyticsEvent2(analyticsCategory,
                            "Hide Match", match.id))
                }
                hideMatches(matches)

                // finish() leads to onDestroyActionMode, which deactivates the views and empties
                // the selection while hiding continues in the background.
                actionMode?.finish()
                return true
            }
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            for (matchView in selectedViews) {
                matchView.setActivated(false)
            }
            selectedViews.clear()
        }
    }


    /**
     * Weak so this helper does not keep the activity alive; every use calls get() and skips the
     * work on null.
     */
    private val activityRef: WeakReference<AppCompatActivity>

    init {
        this.analyticsCategory = nav.breadcrumb
        // The safe cast yields null for a missing activity or one that is not an
        // AppCompatActivity. In that case startSupportActionMode is never called and actionMode
        // stays null.
        this.activityRef = WeakReference(activity as? AppCompatActivity)
    }

    /**
     * Observes when the selected matches were deleted.
     *
     * @return A rxjava observable.
     */
    fun observeMatchesDeleted(): Observable<Boolean> {
        return matchesDeletedSubject
    }

    /**
     * Dismisses the action mode view
     */
    fun dismissActionMode() {
        if (actionMode != null) {
            actionMode?.finish()
            actionMode = null
        }
        // Cancels pending rating requests, so their snackbars never appear, but later ratings can
        // still be submitted.
        disposables.clear()
    }

    /**
     * Release all reference to the underlying activity. This class
     * can no longer be used as is after this has been called.
     */
    fun release() {
        activityRef.clear()
        selectedViews.clear()
        // After this the selector cannot show dialogs or start the action mode, and new ratings
        // are dropped at once.
        disposables.dispose()
    }

    val longClickListener: View.OnLongClickListener = View.OnLongClickListener { v ->
        if (actionMode == null) {
            // Returning true consumes the long press that starts the mode. Once the mode is
            // active, returning false leaves a long press unconsumed.
            actionMode = activityRef.get()?.startSupportActionMode(actionModeCallback)
            toggleSelection(v)
            return@OnLongClickListener true
        }
        false
    }

    /**
     * The cast throws if this listener is set on a view that is not a MatchItemView.
     */
    val clickListener: View.OnClickListener = View.OnClickListener { v ->
        if (actionMode != null) {
            toggleSelection(v)
        } else {
            (v as MatchItemView).onClick(v)
        }
    }

    val matchClickListener: MatchItemView.RatingClickListener = object : MatchItemView.RatingClickListener {
        override fun onRatingClick(matchView: MatchItemView) {
            if (actionMode != null) {
                toggleSelection(matchView)
            } else {
                val item = matchView.getMatch()
                // Outside selection mode, a rating click opens the dialog for that match instead
                // of selecting it.
                showRatingDialog(item)
            }

        }
    }

    /**
     * HashSet.add returns false for a view already selected, so a second toggle removes it. The
     * cast throws for anything but a MatchItemView.
     */
    private fun toggleSelection(v: View) {
        v.setActivated(!v.isActivated)
        val matchView = v as MatchItemView
        if (!selectedViews.add(matchView)) {
            selectedViews.remove(matchView)
        }
    }

    private fun hideMatches(matches: List<Match>) {
        // There is no observeOn here, so observeMatchesDeleted subscribers get true on whatever
        // thread the hide completes on, not the main thread.
        component.repositories.matchRepository.hideMatches(matchViewModelFactory.toMatches(matches))
                .subscribeOn(Schedulers.io())
                .subscribe(object : Action {
                    @Throws(Exception::class)
                    override fun run() {
                        matchesDeletedSubject.onNext(true)
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(e: Throwable) {
                        // The deletion signal is not emitted when hiding does not complete.
                    }
                })
    }

    private fun showRatingDialog(item: Match) {
        // A null from toMatch means no AttendeeItem can be rated, so no dialog is shown.
        val attendeeItem = matchViewModelFactory.toMatch(item)

        if (attendeeItem != null) {
            val activity = activityRef.get()
            if (activity != null) {
                val label = component.labelProvider
                // The neutral button has no listener and only dismisses the dialog. Positive and
                // negative pass true and false to submitRating.
                AlertDialog.Builder(activity)
                        .setTitle(label.ratingDialogTitle)
                        .setMessage(label.ratingDialogMessage)
                        .setPositiveButton(label.ratingDialogPositiveLabel,
                                PositiveClickListener(attendeeItem, this))
                        .setNegativeButton(label.ratingDialogNegativeLabel,
                                NegativeClickListener(attendeeItem, this))
                        .setNeutralButton(label.ratingDialogNeutralLabel, null)
                        .show()
            }
        }
    }

    private fun submitRating(item: AttendeeItem, positive: Boolean) {
        // Work runs on the io scheduler and results come back on the main thread, so the snackbars
        // are created on the UI thread.
        disposables.add(component.repositories.ratingRepository
                .rate(sourceId, item, positive)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action {
                    @Throws(Exception::class)
                    override fun run() {
                        showOutcomeToast(positive)
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(e: Throwable) {
                        // A NoopRequest error gets a fixed message; every other error uses the
                        // label provider's rating error text.
                        if (e is NoopRequest) {
                            showLongToast("The ratings feature is not supported by this source")
                        } else {
                            showLongToast(component.labelProvider.ratingErrorMessage)
                        }

                    }
                }))
    }

    private fun showOutcomeToast(wantToMeet: Boolean) {
        val activity = activityRef.get()
        if (activity != null) {
            // true shows the positive-rating message, false the negative one.
            val message = if (wantToMeet)
                component.labelProvider.ratedPositiveMessage
            else
                component.labelProvider.ratedNegativeMessage
            MessageFactory.createSnackbar(activity)
                    ?.setSnackText(message)
                    ?.setDuration(ToastBuilder.ToastDuration.SHORT)
                    ?.show()
        }
    }

    private fun showLongToast(message: String) {
        val activity = activityRef.get()
        if (activity != null) {
            MessageFactory.createSnackbar(activity)
                    ?.setSnackText(message)
                    ?.setDuration(ToastBuilder.ToastDuration.LONG)
                    ?.show()
        }
    }

    /**
     * A named nested class instead of a lambda; it holds the selector as an explicit field so it
     * can call the private submitRating.
     */
    private class PositiveClickListener internal constructor(private val item: AttendeeItem, private val selector: MatchListSelector) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            selector.submitRating(item, true)
        }
    }

    private class NegativeClickListener internal constructor(private val item: AttendeeItem, private val selector: MatchListSelector) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            selector.submitRating(item, false)
        }
    }
}
