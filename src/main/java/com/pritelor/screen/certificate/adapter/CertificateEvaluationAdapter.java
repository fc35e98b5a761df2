/*
 * Feeds a RecyclerView with certificate evaluation rows. setItems copies the given collection and
 * rebinds every row, onCreateViewHolder inflates one row layout per holder, and onBindViewHolder
 * passes each item and the one shared listener to the holder, which fills the row and wires its
 * click.
 */
package com.pritelor.screen.certificate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.screen.feedback.CertificateEvaluation;
import com.pritelor.screen.feedback.FeedbackListView;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the certificate evaluations screen.
 *
 */

public class CertificateEvaluationAdapter extends RecyclerView.Adapter<CertificateEvaluationViewHolder> {
    /**
     * Starts as an empty list, so the list shows no rows until setItems is first called.
     */
    private List<CertificateEvaluation> items = Collections.emptyList();
    private FeedbackListView listener;

    public CertificateEvaluationAdapter(FeedbackListView listener) {
        this.listener = listener;
    }

    @Override
    public CertificateEvaluationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_certificate_evaluation, parent, false);
        return new CertificateEvaluationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CertificateEvaluationViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    public void setItems(Collection<CertificateEvaluation> items) {
        // A new ArrayList is made, so later changes to the caller's collection do not reach the
        // adapter without another setItems call.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before any setItems call this returns 0, because items starts as the empty list.
        return items != null ? items.size() : 0;
    }
}
