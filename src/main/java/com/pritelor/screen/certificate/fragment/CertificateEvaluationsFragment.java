/*
 * Lists the events the user has sent feedback for, as the view side of a presenter pair.
 * createPresenter returns a FeedbackPresenter, and createView returns this fragment as its
 * FeedbackListView. onViewCreated sets up the empty view, the RecyclerView and the adapter.
 * onActivityCreated then asks the presenter to load, and results come back through showData,
 * showEmptyState or onError. A row tap reloads data for that event through ReplaceInfoUtil, and
 * both an answers-reload bus event and a login result start a new load.
 */
package com.pritelor.screen.certificate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.Strings;
import com.pritelor.core.fragment.BasePresenterFragment;
import com.pritelor.core.contract.BaseContract;
import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.screen.feedback.CertificateEvaluation;
import com.pritelor.screen.feedback.FeedbackHelper;
import com.pritelor.screen.feedback.FeedbackListView;
import com.pritelor.screen.feedback.FeedbackPresenter;
import com.pritelor.screen.certificate.adapter.CertificateEvaluationAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.data.favorites.AnswerUtils;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.Collection;

/**
 * List of events for which an answer was submitted.
 *
 */

public class CertificateEvaluationsFragment
        extends BasePresenterFragment
        implements FeedbackListView {
    private CertificateEvaluationAdapter adapter;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private FeedbackHelper feedbackHelper = new FeedbackHelper();

    /**
     * newPresenter and getFeedbackView are the override points, so a subclass can swap in a
     * different presenter or view.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected BaseContract createView() {
        return getFeedbackView();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_certificate_evaluations,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // emptyView is assigned before setupEmptyView runs, since that method does nothing while
        // the field is null.
        this.emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        setupEmptyView();

        this.recyclerView = (RecyclerView) view.findViewById(R.id.cert_evals);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The fragment passes itself as the listener, so row taps arrive at onEventSelected.
        this.adapter = new CertificateEvaluationAdapter(this);
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here, after onViewCreated has built the adapter that showData
        // fills.
        enableTracking();

        ((FeedbackPresenter) presenter).loadFeedbackEvents();
    }

    protected FeedbackPresenter newPresenter() {
        return new FeedbackPresenter();
    }

    /**
     * Left empty, because this screen shows no loading indicator.
     */
    @Override
    public void hideLoading() {
    }

    /**
     * Only switches the empty view to state 1. It does not change the visibility of the empty view
     * or the list.
     */
    @Override
    public void showEmptyState() {
        if (emptyView != null) {
            emptyView.setState(1);
        }
    }

    @Override
    public void onError(Throwable e) {
        showContent(false);
    }

    /**
     * An empty collection leaves the adapter empty and shows the empty view through
     * showContent(false).
     */
    public void showData(Collection<CertificateEvaluation> evaluations) {
        this.adapter.setItems(evaluations);

        showContent(evaluations.size() > 0);
    }

    @Override
    public void onEventSelected(long eventId) {
        ReplaceInfoUtil.reloadData(new Event2(eventId));
    }

    /**
     * Otto subscriber: when answers are reloaded, the list is fetched again. The null check skips
     * the reload if no presenter exists yet.
     */
    @Subscribe
    public void onRefresh(AnswerUtils.AnswersReloadEvent event) {
        if (presenter != null) {
            ((FeedbackPresenter) presenter).loadFeedbackEvents();
        }
    }

    /**
     * Given to the empty view's login request. A login result reloads the list, and a cancel or an
     * error shows the empty view. Each callback is posted to the main thread before it touches
     * views.
     */
    protected AttendeeApi.LoginResultListener createStatusListener() {
        return new AttendeeApi.LoginResultListener() {
            @Override
            public void onResult(boolean hasToken) {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FeedbackPresenter) presenter).loadFeedbackEvents();
                    }
                });
            }

            @Override
            public void onCancelled() {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showContent(false);
                    }
                });
            }

            @Override
            public void onError() {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showContent(false);
                    }
                });
            }
        };
    }

    /**
     * Builds the favoriting state and then the login state on the same empty view, and keeps it
     * hidden until showContent or showEmptyState changes it.
     */
    protected void setupEmptyView() {
        if (emptyView != null) {
            /* prepare the emptyView */
            emptyView.setVisibility(View.GONE);
            /* empty state */
            EmptyView.Builder.forView(emptyView)
                    .setTitle(Strings.accreditationNeedsFavoritingStateTitle())
                    .setSubtitle(Strings.accreditationNeedsFavoritingStateSubtitle())
                    .build();
            /* login state */
            EmptyView.Builder.forView(emptyView)
                    .setTitle(Strings.accreditationNeedsLoginStateTitle())
                    .setSubtitle(Strings.accreditationNeedsLoginStateSubtitle())
                    .setLoginRequest(getActivity(),
                            feedbackHelper.getLoginLabel(),
                            createStatusListener())
                    .build();
        }
    }

    /**
     * Does nothing while emptyView is null. Otherwise it swaps between the list and the empty
     * view, using state 0 when the attendee API is ready and 2 when it is not.
     */
    protected void showContent(boolean validContent) {
        if (emptyView != null) {
            /* hide the empty-view and show content */
            if (validContent) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                /* show a different state, according to the user's login status */
                int emptyState = AttendeeApi.getInstance().isReadyForUse() ? 0 : 2;
                emptyView.setState(emptyState);
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns this fragment, which createView hands to the presenter as its view.
     */
    protected FeedbackListView getFeedbackView() {
        return this;
    }
}
