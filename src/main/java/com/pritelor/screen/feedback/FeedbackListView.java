/*
 * View contract for a list of certificate evaluations that also reports event selection by id.
 */
package com.pritelor.screen.feedback;

import java.util.Collection;

import com.pritelor.core.view.BaseView;

public interface FeedbackListView extends BaseView<Collection<CertificateEvaluation>> {
    void onEventSelected(long id);
}
