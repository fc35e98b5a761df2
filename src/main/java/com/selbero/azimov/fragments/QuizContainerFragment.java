package com.selbero.azimov.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.Quiz;
import com.selbero.azimov.model2.QuizQuestion;
import com.selbero.azimov.util.Logger;

/**
 * Fragment quiz container holding the different fragments
 * <li>Quiz detail</li>
 * <li>Quiz result</li>
 * <li>Quiz questions</li>
 * <li>Quiz Score</li>
 */
public class QuizContainerFragment extends BaseFragment {

    /**
     * An enum to hold different quiz navigation actions
     */
    public enum QuizAction {
        /**
         * Each value travels as EXTRA_INTENT_QUIZ_ACTION on an on_next_question broadcast, and
         * dispatchAction maps each one to exactly one screen.
         */
        FINISH,
        SUBMIT,
        REVIEW_ANSWERS,
        RETRY,
        SUBMITTED
    }


    //private
    private boolean showAnswer;
    /**
     * These flags are read once, when the view is created, and copied into each child fragment's
     * arguments. Retrying does not read them again.
     */
    private boolean showCurrentScore;
    private boolean showScoreInPercent;
    private boolean showFinalScoreBeforeSubmit;
    /**
     * Stays 0 on a fresh instance until a serial parses. Every child fragment receives this value
     * as EXTRA_INTENT_QUIZ_SERIAL.
     */
    private int quizSerial;
    /**
     * Indexed by zero-based question index, so valid indexes run from 0 to length - 1. Stays null
     * when the navigation serial is empty.
     */
    private int[] questionSerials;

    /**
     * Create an empty quiz fragment view
     *
     * @param inflater           the layout inflater
     * @param container          the container viewgroup
     * @param savedInstanceState the saved instance state
     * @return the container layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // create an empty view with the id

        // add the id to the view
        View layoutView = new FrameLayout(container.getContext());
        // Every child fragment is placed under this id, so the id must be set before the view is
        // returned.
        layoutView.setId(R.id.layout);

        // return the view
        return layoutView;
    }

    /**
     * View created, display the result fragment
     *
     * @param view               the view
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // restore the cached state, the child fragment manager restores the current screen
        if (savedInstanceState != null) {
            quizSerial = savedInstanceState.getInt("SAVED_STATE_QUIZ_SERIAL");
            questionSerials = savedInstanceState.getIntArray("SAVE_STATE_QUIZ_QUESTION_SERIALS");
            showAnswer = savedInstanceState.getBoolean("SAVED_STATE_QUIZ_SHOW_ANSWER");
            showCurrentScore = savedInstanceState.getBoolean("SAVED_STATE_QUIZ_SHOW_CURRENT_SCORE");
            showScoreInPercent = savedInstanceState.getBoolean("SAVED_STATE_QUIZ_SHOW_SCORE_IN_PERCENT");
            showFinalScoreBeforeSubmit = savedInstanceState.getBoolean("SAVED_STATE_QUIZ_SHOW_FINAL_SCORE_BEFORE_SUBMIT");
            return;
        }

        // start a transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // add the top level fragment
        String quizSerialStr = getNavigation().getSerial();
        // With an empty or null serial nothing is added, the container stays blank, and all fields
        // keep their defaults.
        if (!TextUtils.isEmpty(quizSerialStr)) {
            // A serial that fails to parse is only logged. Loading then continues with the current
            // quizSerial, which is 0 on a fresh instance.
            try {
                // cache the quiz serial
                quizSerial = Integer.parseInt(quizSerialStr);
            } catch (Exception ex) {
                Logger.error(this,
                             "onViewCreated",
                             ex);

            }

            // get the question serials
            questionSerials = QuizQuestion.listQuestionIds(getAppContext(),
                                                           quizSerial);

            // get the display settings
            Quiz quiz = new Quiz(quizSerial);
            // Loaded before createDetailScreen, which reads quizSerial and questionSerials.
            showAnswer = quiz.isShowAnswer();
            showCurrentScore = quiz.isShowScoreThroughout();
            showScoreInPercent = quiz.isShowScorePercent();
            showFinalScoreBeforeSubmit = quiz.isShowScoreBeforeSubmit();

            // show the quiz detail
            QuizDetailFragment detailFragment = createDetailScreen();

            // add the fragment to the pager
            transaction.replace(R.id.layout,
                    detailFragment);

            // commit
            transaction.commit();
        }
    }


    /**
     * Save the quiz serial
     *
     * @param outState the callback save instance state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // cache the quiz serial
        outState.putInt("SAVED_STATE_QUIZ_SERIAL",
                        quizSerial);

        // save the question serials and the display settings
        outState.putIntArray("SAVE_STATE_QUIZ_QUESTION_SERIALS",
                             questionSerials);
        outState.putBoolean("SAVED_STATE_QUIZ_SHOW_ANSWER",
                            showAnswer);
        outState.putBoolean("SAVED_STATE_QUIZ_SHOW_CURRENT_SCORE",
                            showCurrentScore);
        outState.putBoolean("SAVED_STATE_QUIZ_SHOW_SCORE_IN_PERCENT",
                            showScoreInPercent);
        outState.putBoolean("SAVED_STATE_QUIZ_SHOW_FINAL_SCORE_BEFORE_SUBMIT",
                            showFinalScoreBeforeSubmit);

        // super
        super.onSaveInstanceState(outState);

    }

    /**
     * Show the question after the specified index
     *
     * @param questionIndex the question index
     */
    public void showQuestion(
            int questionIndex
    ) {
        // start a transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // create the question fragment
        QuizQuestionFragment questionFragment = createQuestionFragment(questionIndex + 1);

        // replace the current fragment
        transaction.replace(R.id.layout,
                questionFragment);

        // commit
        transaction.commit();
    }

    /**
     * Dispatch the quiz fragment action
     *
     * @param action the action type
     */
    private void dispatchAction(
            QuizAction action
    ) {
        // switch on type
        switch (action) {
            // FINISH lets showResults choose between the final score screen and the submission
            // screen.
            case FINISH:
                showResults();
                break;
            case SUBMIT:
                showSubmitScreen();
                break;
            case SUBMITTED:
                showSubmittedScreen();
                break;
            case REVIEW_ANSWERS:
                showReviewAnswers();
                break;
            // RETRY clears the saved answers before building the detail screen, so the resume
            // index is computed from the emptied answers and comes out as -1.
            case RETRY:
                retryQuiz();
                break;
        }
    }

    /**
     * The quiz receiver
     */
    BroadcastReceiver quizActionReceiver = new BroadcastReceiver() {
        // Active only between onStart and onStop. A broadcast sent while this fragment is stopped
        // reaches nobody here.
        @Override
        public void onReceive(
                Context context,
                Intent intent
        ) {
            // check the action
            String action = intent.getAction();
            // An action extra takes precedence over a question index. An action key holding null
            // would make the switch in dispatchAction throw NullPointerException. Because hasExtra
            // is checked first, the -1 default is never used.
            if (action.equals("on_next_question")) {
                // check the extra for some action
                if (intent.hasExtra("EXTRA_INTENT_QUIZ_ACTION")) {
                    // get action
                    QuizAction navAction = (QuizAction) intent.getSerializableExtra("EXTRA_INTENT_QUIZ_ACTION");

                    // dispatch the quiz action
                    dispatchAction(navAction);
                } else if (intent.hasExtra("EXTRA_INTENT_QUIZ_QUESTION_INDEX")) {
                    // load the question index
                    int questionIndex = intent.getIntExtra("EXTRA_INTENT_QUIZ_QUESTION_INDEX",
                                                           -1);

                    //show the question
                    showQuestion(questionIndex);

                }

            }
        }
    };

    /**
     * Must stay paired with the unregister in onStop, so that one registration exists at a time.
     */
    @Override
    public void onStart() {
        // super
        super.onStart();

        // register the receiver with filter
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(quizActionReceiver,
                                                                            new IntentFilter("on_next_question"
                                                                            ));
    }

    /**
     * Uses the same receiver instance that was registered in onStart.
     */
    @Override
    public void onStop() {
        // super
        super.onStop();

        // unregister receiver
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(quizActionReceiver);
    }

    /**
     * Create the quiz detail screen
     *
     * @return the fragment
     */
    private QuizDetailFragment createDetailScreen() {
        // create the quiz detail fragment
        QuizDetailFragment detailFragment = new QuizDetailFragment();

        // create the bundle
        Bundle bundle = new Bundle();

        // get the last question index
        SparseIntArray userSelectedAnswers = new Quiz(quizSerial).loadUserAnswers(getAppContext());
        // The resume point is one less than the number of saved answers. Three saved answers give
        // 2; none, or a null result, give -1.
        int lastQuestionIndex = userSelectedAnswers != null ? userSelectedAnswers.size() - 1 : -1;

        // add the serials
        bundle.putInt("EXTRA_INTENT_QUIZ_SERIAL",
                      quizSerial);
        bundle.putInt("EXTRA_INTENT_QUIZ_QUESTION_INDEX",
                      lastQuestionIndex);
        // Requires questionSerials to be loaded, which happens only after a non-empty serial.
        bundle.putInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT",
                      questionSerials.length);

        // apply the arguments
        detailFragment.setArguments(bundle);

        // return the result
        return detailFragment;
    }

    /**
     * Create the quiz question fragment
     *
     * @param questionIndex the question index
     * @return the fragment
     */
    private QuizQuestionFragment createQuestionFragment(
            int questionIndex
    ) {
        // create the quiz question fragment
        QuizQuestionFragment questionsFragment = new QuizQuestionFragment();

        // create the bundle
        Bundle bundle = new Bundle();

        // add the serials
        bundle.putInt("EXTRA_INTENT_QUIZ_SERIAL",
                      quizSerial);
        // The index here is one past what the question fragment broadcast: a broadcast of 2 shows
        // questionSerials[3]. It must stay within 0 to length - 1, or this throws
        // ArrayIndexOutOfBoundsException.
        bundle.putInt("EXTRA_INTENT_QUIZ_QUESTION_SERIAL",
                      questionSerials[questionIndex]);
        bundle.putInt("EXTRA_INTENT_QUIZ_QUESTION_INDEX",
                      questionIndex);
        bundle.putInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT",
                      questionSerials.length);
        bundle.putBoolean("EXTRA_INTENT_QUIZ_SHOW_ANSWER",
                          showAnswer);
        bundle.putBoolean("EXTRA_INTENT_QUIZ_SHOW_CURRENT_SCORE",
                          showCurrentScore);
        bundle.putBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT",
                          showScoreInPercent);

        // apply the arguments
        questionsFragment.setArguments(bundle);

        // return the result
        return questionsFragment;
    }

    /**
     * Create the quiz result fragment
     *
     * @return the fragment
     */
    private QuizResultFragment createFinalScoreFragment() {
        // create the quiz result fragment
        QuizResultFragment resultFragment = new QuizResultFragment();

        // create the bundle
        Bundle bundle = new Bundle();

        // add the serials
        bundle.putInt("EXTRA_INTENT_QUIZ_SERIAL",
                      quizSerial);
        // The final score screen receives only the serial and the percent flag. It gets no
        // question count.
        bundle.putBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT",
                          showScoreInPercent);

        // apply the arguments
        resultFragment.setArguments(bundle);

        // return the result
        return resultFragment;
    }

    /**
     * Create the quiz score fragment allowing the submission of a score
     *
     * @return the fragment
     */
    private QuizSubmissionFragment createScoreFragment() {
        // create the quiz submission fragment
        QuizSubmissionFragment scoreFragment = new QuizSubmissionFragment();

        // create the bundle
        Bundle bundle = new Bundle();

        // add the serials
        bundle.putInt("EXTRA_INTENT_QUIZ_SERIAL",
                      quizSerial);
        // The submission screen receives the question total together with both score display
        // flags.
        bundle.putInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT",
                      questionSerials.length);
        bundle.putBoolean("EXTRA_INTENT_QUIZ_SHOW_CURRENT_SCORE",
                          showCurrentScore);
        bundle.putBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT",
                          showScoreInPercent);

        // apply the arguments
        scoreFragment.setArguments(bundle);

        // return the result
        return scoreFragment;
    }

    /**
     * Create the review fragment allowing the review of the answers
     *
     * @return the fragment
     */
    private QuizQuestionsFragment createReviewFragment() {
        // create the review fragment
        QuizQuestionsFragment reviewFragment = new QuizQuestionsFragment();

        // create the bundle
        Bundle bundle = new Bundle();

        // add the serials
        bundle.putInt("EXTRA_INTENT_QUIZ_SERIAL",
                      quizSerial);

        // apply the arguments
        reviewFragment.setArguments(bundle);

        // return the result
        return reviewFragment;
    }

    /**
     * Show the quiz final results
     */
    public void showResults() {
        // start a transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // add the final score transaction
        NavigationFragment resultsFragment;

        // get the quiz
        Quiz quiz = new Quiz(quizSerial);

        // check if the final score should be always shown
        if (showFinalScoreBeforeSubmit || quiz.isSubmitted(getAppContext())) {
            // An already submitted quiz, or a quiz that shows its final score up front, goes
            // straight to the final score. Otherwise FINISH leads to the submission screen.
            resultsFragment = createFinalScoreFragment();
        } else {
            // show the score fragment
            resultsFragment = createScoreFragment();
        }

        // add the fragment to the pager
        transaction.replace(R.id.layout,
                resultsFragment);

        // commit
        transaction.commit();
    }

    /**
     * Show the review answers screen
     */
    public void showReviewAnswers() {
        // start a transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // add the review answer transaction
        QuizQuestionsFragment reviewFragment = createReviewFragment();

        // add the fragment to the pager
        transaction.replace(R.id.layout,
                reviewFragment);

        // add to backstack
        transaction.addToBackStack(null);

        // commit
        transaction.commit();
    }

    /**
     * Show the submit screen
     */
    public void showSubmitScreen() {
        // start a transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // add the submission transaction
        QuizSubmissionFragment submit = createScoreFragment();

        // add the fragment to the pager
        transaction.replace(R.id.layout,
                submit);

        // are we showing the results?
        if (showFinalScoreBeforeSubmit) {
            // add to back stack
            transaction.addToBackStack(null);
        }

        // commit
        transaction.commit();
    }

    /**
     * Show the submitted screen
     */
    public void showSubmittedScreen() {
        // start a transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // add the final score transaction
        QuizResultFragment resultFragment = createFinalScoreFragment();

        // add the fragment to the pager
        transaction.replace(R.id.layout,
                resultFragment);

        // commit
        transaction.commit();
    }

    /**
     * Retry the quiz
     */
    public void retryQuiz() {
        // start a transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // get the quiz
        Quiz quiz = new Quiz(quizSerial);

        // clear the user answers
        quiz.clearUserAnswers(getAppContext());

        // show the quiz detail
        QuizDetailFragment detailFragment = createDetailScreen();

        // add the fragment to the pager
        transaction.replace(R.id.layout,
                detailFragment);

        // commit
        transaction.commit();
    }

    /**
     * Empty and without a super call, so this fragment adds nothing to the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

}
