package com.selbero.azimov.schedule;

import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.view.FeedbackView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the feedback forms of one page, so that they are checked and sent together: a submit on
 * any of them checks every form and sends the answers of all.
 */
public class AnswerCollector {

    private final List<WeakReference<FeedbackView>> forms = new ArrayList<>();

    /**
     * Adds a form, unless it is held already.
     */
    public void add(FeedbackView form) {
        for (FeedbackView held : getForms()) {
            if (held == form) {
                return;
            }
        }
        forms.add(new WeakReference<>(form));
    }

    /**
     * Checks the answers of every form (so each missing answer shows its error), then lets the
     * submitting form go on with the result.
     */
    public void submit(FeedbackView submitting) {
        add(submitting);
        boolean valid = true;
        for (FeedbackView form : getForms()) {
            valid &= form.validateAnswers();
        }
        submitting.trySubmit(valid);
    }

    /**
     * @return the answers of every form, in the order the forms were added
     */
    public ArrayList<Answer> collectAnswers() {
        ArrayList<Answer> answers = new ArrayList<>();
        for (FeedbackView form : getForms()) {
            answers.addAll(form.getAnswers());
        }
        return answers;
    }

    private List<FeedbackView> getForms() {
        List<FeedbackView> result = new ArrayList<>();
        Iterator<WeakReference<FeedbackView>> it = forms.iterator();
        while (it.hasNext()) {
            FeedbackView form = it.next().get();
            if (form == null) {
                it.remove();
            } else {
                result.add(form);
            }
        }
        return result;
    }
}
