/*
 * Holds the four text views of one evaluation row, looked up once in the constructor. bind fills
 * them with the evaluation's name, subtitle, date and credits, and sets the row's click to report
 * that evaluation's event id to the listener.
 */
package com.pritelor.screen.certificate.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.screen.feedback.CertificateEvaluation;
import com.pritelor.screen.feedback.FeedbackListView;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

/**
 * View holder for a certificate evaluation row.
 *
 */

public class CertificateEvaluationViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private TextView subtitleView;
    private TextView dateView;
    private TextView creditsView;

    public CertificateEvaluationViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
        dateView = (TextView) itemView.findViewById(R.id.date);
        subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        creditsView = (TextView) itemView.findViewById(R.id.credits);
    }

    public void bind(final CertificateEvaluation evaluation, final FeedbackListView listener) {
        nameView.setText(evaluation.getName());
        subtitleView.setText(evaluation.getSubtitle());
        dateView.setText(evaluation.getDate());
        creditsView.setText(evaluation.getCredits());
        // The credits drawable is passed in the second (top) slot, so the icon sits above the
        // credits text; the other three sides stay empty.
        creditsView.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(Controller.getContext(), R.drawable.credits),
                null,
                null);

        // Holders are recycled, so each bind replaces the click listener; a tap always reports the
        // event id of the evaluation bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEventSelected(evaluation.getEventId());
            }
        });
    }
}
