/*
 * Shows the overall feedback form as a one-item list. onActivityCreated sets the action bar title,
 * builds a FeedbackView with a new AnswerCollector, loads the answers already saved for the
 * configured feedback event under the stored pid, pads the view, and wraps it in a MergeAdapter as
 * the list adapter. The layout's apply button submits the form, while its clear button and
 * separator are hidden.
 */
package com.pritelor.screen.certificate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.CheckableListFragment;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.schedule.AnswerCollector;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.FeedbackView;

/**
 * Feedback screen.
 *
 */
public class CertificateDetailsFragment extends CheckableListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.certificate_dynamic_details_feedback,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Strings.accreditationOverallFeedbackTitle());

        MergeAdapter adapter = new MergeAdapter();

        // The form is always for the one event id set in app settings, not for a selected event.
        int feedbackEventId = AppSettings.getFeedbackEventId();

        // Create the form view
        FeedbackView ev = new FeedbackView(
                getActivity(),
                new AnswerCollector(),
                null
        );

        // Answers are loaded before the view is added, so the form opens with the user's earlier
        // answers filled in.
        ev.loadAnswers(StorageUtils.getPid(), "event", feedbackEventId);

        int padding = AppUtil.dimensToPx(10);

        ev.setPadding(padding, padding, padding, padding);

        adapter.addView(ev);

        setListAdapter(adapter);

        // getView is checked for null before the buttons are looked up; if it is null the form
        // still shows, but no apply action is wired.
        View root = getView();

        // Apply submits the form. The clear button and its separator are hidden,
        // so this screen can only submit.
        if (root != null) {
            View applyButton = root.findViewById(R.id.apply_btn);

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ev.submit();
                }
            });

            // Hide the clear button and its separator
            root.findViewById(R.id.separator).setVisibility(View.GONE);
            root.findViewById(R.id.clear_btn).setVisibility(View.GONE);
        }
    }
}
