package com.selbero.azimov.form;

import org.json.JSONArray;

/**
 * The view of one feedback question, through which the form reads and checks the answer.
 */
public interface AnswerView {

    /**
     * Told when an answer changes.
     */
    interface FeedbackChangeListener {
        /**
         * @param stored  true when the answer has been stored
         * @param options the chosen options
         */
        void onFeedbackChanged(boolean stored, JSONArray options);
    }

    void setEnabled(boolean enabled);

    /**
     * @return true when the question must be answered and can be
     */
    boolean isRequiredEnabled();

    boolean isAnswered();

    /**
     * Shows or clears the mark of a missing answer.
     */
    void setErrorState(boolean hasError);

    void addFeedbackChangeListener(FeedbackChangeListener listener);

    /**
     * @return the listener that keeps this view in step with the answer it depends on
     */
    FeedbackChangeListener getFeedbackChangeListener();
}
