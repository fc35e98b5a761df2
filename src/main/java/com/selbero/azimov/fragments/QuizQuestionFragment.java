package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.AnswersAdapter;
import com.selbero.azimov.fragments.QuizContainerFragment.QuizAction;
import com.selbero.azimov.model2.Quiz;
import com.selbero.azimov.model2.QuizQuestion;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

/**
 * The quiz question fragment view, this displays the following:
 * <li>Quiz Cover Picture</li>
 * <li>Quiz title</li>
 * <li>Quiz question icon</li>
 * <li>Quiz progression</li>
 * <li>Quiz question answers</li>
 * <li>Quiz navigation Buttons</li>
 */
public class QuizQuestionFragment extends NavigationFragment {

    //question currently being displayed
    protected QuizQuestion question;
    protected int quizSerial;
    /**
     * Zero-based position within the quiz. The progress text shows it plus one.
     */
    protected int questionIndex;
    /**
     * Taken from the container's questionSerials length. It decides which question counts as the
     * last.
     */
    protected int totalQuestions;

    //show score
    protected boolean showAnswer;
    protected boolean showCurrentScoreFlag;
    protected boolean showScoreInPercentFlag;

    //cached answers
    protected AnswersAdapter answersAdapter;

    //cached user answer
    protected Integer userAnswerSerial;
    /**
     * Meaningful only while userAnswerSerial is non-null. Both are saved and restored together.
     */
    protected boolean isUserAnswerCorrect;

    //answer explanation footer
    protected View footerView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // inflate the layout
        return inflater.inflate(R.layout.quiz_question,
                                           null);
    }

    /**
     * The answer must be restored before setupViews, because setupAnswers reselects
     * userAnswerSerial in the adapter.
     */
    @Override
    protected void onRestoreArgs(Bundle savedInstanceState) {
        // get the argument bundles
        Bundle args = getArguments();

        // get the quiz serial
        quizSerial = args.getInt("EXTRA_INTENT_QUIZ_SERIAL");

        // get the question serial
        int questionSerial = args.getInt("EXTRA_INTENT_QUIZ_QUESTION_SERIAL");

        // create the question
        question = new QuizQuestion(questionSerial);

        // restore the question index
        questionIndex = args.getInt("EXTRA_INTENT_QUIZ_QUESTION_INDEX");
        // Together with questionIndex, this decides whether next sends FINISH or a question index.
        totalQuestions = args.getInt("EXTRA_INTENT_QUIZ_QUESTION_TOTAL_COUNT");

        // show the answer
        showAnswer = args.getBoolean("EXTRA_INTENT_QUIZ_SHOW_ANSWER");

        // show the score
        showCurrentScoreFlag = args.getBoolean("EXTRA_INTENT_QUIZ_SHOW_CURRENT_SCORE");
        showScoreInPercentFlag = args.getBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT");

        // check the saved instance state
        if (savedInstanceState != null) {
            // is the user answer serial restored?
            if (savedInstanceState.containsKey("SAVED_STATE_USER_ANSWER_SERIAL")) {
                // If the key is absent, userAnswerSerial stays null and no answer is preselected.
                userAnswerSerial = savedInstanceState.getInt("SAVED_STATE_USER_ANSWER_SERIAL");
            }
            // is the user answer correct restored?
            if (savedInstanceState.containsKey("SAVED_STATE_IS_USER_ANSWER_CORRECT")) {
                isUserAnswerCorrect = savedInstanceState.getBoolean("SAVED_STATE_IS_USER_ANSWER_CORRECT");
            }
        }

        // on prepare
        onPrepare();

        // setup the views
        setupViews();
    }

    /**
     * Set up the default views
     */
    protected void setupViews() {
        // show the question header
        showQuestionHeader();

        // set up the answers
        setupAnswers();

        // display the progression
        showProgress();
        // Runs after the answers are set up. It starts the next button disabled.
        setupNextButton();
    }

    /**
     * Save instance state
     */
    @Override
    public void onSaveInstanceState(
            Bundle outState
    ) {
        // save the user answer if any
        if (userAnswerSerial != null) {
            // save user serial
            outState.putInt("SAVED_STATE_USER_ANSWER_SERIAL",
                            userAnswerSerial);
            // Both values are saved only once an answer has been chosen.
            outState.putBoolean("SAVED_STATE_IS_USER_ANSWER_CORRECT",
                                isUserAnswerCorrect);
        }

        // super
        super.onSaveInstanceState(outState);
    }

    /**
     * Show the question header (picture text)
     */
    protected void showQuestionHeader() {
        // get the thumbnail view
        ImageView thumbIv = (ImageView)getView().findViewById(R.id.thumb);

        // cache the picture url
        String pictureUrl = question.getPictureUrl();
        // Without a picture URL, the whole picture background is hidden rather than showing only
        // the placeholder.
        if (!TextUtils.isEmpty(pictureUrl)) {
            // build the place holder image
            Drawable placeholder = ThemeManager.ThemeDrawableBuilder.of(getAppContext())
                    .withResId(R.drawable.quiz_question_place_holder)
                    .build();

            // apply the picture
            ImageUtils.ImageLoader.load(thumbIv,
                                      pictureUrl)
                    .placeholder(placeholder)
                    .start();
        } else {
            getView().findViewById(R.id.detail_picture_bg).setVisibility(View.GONE);

        }

        // set header name
        TextView headerTv = (TextView)getView().findViewById(R.id.header_name);
        headerTv.setText(question.getName());

        // hide the sub title
        getView().findViewById(R.id.subtitle).setVisibility(View.GONE);

        // style the details header
        ViewUtils.styleDetailsHeader(getActivity(),
                                     getView().findViewById(R.id.quiz_question_header),
                                     "quiz_question_",
                                     "",
                                     R.color.quiz_detail_header_textColor,
                                     R.color.quiz_detail_header_textColor);


    }

    /**
     * Display the progress indicator showing how many questions have been answered
     */
    protected void showProgress() {
        // get the progression
        TextView progressTv = (TextView)getView().findViewById(R.id.progression);

        // set the progression
        progressTv.setText(buildProgressText());

        // are we showing the score
        if (showCurrentScoreFlag) {
            // get the quiz score
            Pair<Integer, Integer> quizScorePair = Quiz.loadScorePair(getActivity(),
                                                                      quizSerial);
            // A null pair leaves the current score hidden.
            if (quizScorePair != null) {
                // show the current score
                showCurrentScore(quizScorePair);
            }
        }
    }

    /**
     * Build the progress text
     * @return the progress text
     */
    protected String buildProgressText() {
        // Turns the zero-based index into a one-based count: index 0 of a 5-question quiz passes 1
        // and 5.
        return getString(R.string.quiz_progression,
                                new Object[]{questionIndex + 1,
                                totalQuestions});
    }

    /**
     * Setup the answers view and hook them up to the adapter, this will display the answers for multi and text answers
     */
    private void setupAnswers() {
        // get the answers view
        ListView answersLv = (ListView)getView().findViewById(R.id.answers_list_view);

        // get an answers cursor
        Cursor answersCursor = QuizQuestion.queryAnswers(getActivity(),
                                                         question.getSerial());

        // create the adapter
        answersAdapter = new AnswersAdapter(getActivity(),
                                            answersCursor
                , new View.OnClickListener() {
            @Override
            public void onClick(View answerRow) {
                // get the answer serial
                Integer answerSerial = (Integer)answerRow.getTag();
                // The adapter must set both tags on every row. A missing correctness tag makes
                // this unboxing throw NullPointerException.
                boolean isCorrect = (boolean)answerRow.getTag(R.id.tag_quiz_correct);

                // user clicked on answer
                onAnswerSelected(answerSerial, isCorrect);
            }
        });

        // check the user answer
        if (userAnswerSerial != null) {
            // Reselects a restored answer so the list matches the saved state.
            answersAdapter.setSelectedAnswer(userAnswerSerial);
        }

        // build the answer explanation view
        String answerExplanation = question.getAnswerExplanation();
        // The footer exists only for a non-empty explanation. It is added before setAdapter, which
        // older ListView versions require for footers, and it starts hidden so the explanation
        // appears only after an answer.
        if (!TextUtils.isEmpty(answerExplanation)) {
            footerView = ViewUtils.createHeader(getActivity(),
                                                    answerExplanation);

            ViewUtils.addPadding(footerView,
                                 0,
                                 AppUtil.dimensToPx(20),
                                 0,
                                 0);
            // hide it, user has to answer quiz first
            footerView.setVisibility(View.GONE);

            // add as footer
            answersLv.addFooterView(footerView);

            // remove dividers
            answersLv.setFooterDividersEnabled(false);
        }

        // set the adapter
        answersLv.setAdapter(answersAdapter);

    }

    /**
     * When the user selects an answer, enable the next button and, if answers are shown right away, save the answer
     *
     * @param answerSerial the answer serial selected
     * @param isCorrect is the selected answer correct
     */
    private void onAnswerSelected(int answerSerial, boolean isCorrect) {
        // enable the next button
        Button nextBtn = (Button)getView().findViewById(R.id.btn_next);
        nextBtn.setEnabled(true);

        // set the user answer
        this.userAnswerSerial = answerSerial;
        // Each new selection overwrites the previous answer and its correctness.
        this.isUserAnswerCorrect = isCorrect;

        // update the user answer
        answersAdapter.setSelectedAnswer(userAnswerSerial);
        // The adapter reveals correctness only when showAnswer is set.
        answersAdapter.setShowAnswer(showAnswer);
        answersAdapter.notifyDataSetChanged();

        // With showAnswer, the answer is saved on every selection and the returned pair refreshes
        // the live score. Without it, saving waits for the next button.
        if (showAnswer) {
            // immediately save the result
            Pair<Integer, Integer> quizScorePair = Quiz.saveUserAnswer(getActivity(),
                                                                       quizSerial,
                                                                       question.getSerial(),
                                                                       userAnswerSerial,
                                                                       isUserAnswerCorrect);

            // show the explanation
            if (footerView != null) {
                // The explanation is revealed only in showAnswer mode; otherwise it stays hidden.
                footerView.setVisibility(View.VISIBLE);
            }

            // are we showing the score
            if (showCurrentScoreFlag) {
                // show the current score
                showCurrentScore(quizScorePair);
            }
        }
    }

    /**
     * Show the current score for a quiz
     *
     * @param pair the user score pair
     */
    private void showCurrentScore(Pair<Integer, Integer> pair) {
        // get the current score view
        TextView currentScoreTv = (TextView)getView().findViewById(R.id.current_score);

        // set the score
        currentScoreTv.setText(formatCurrentScore(new Quiz(quizSerial).formatScore(getActivity(),
                                                                                   pair,
                                                                                   showScoreInPercentFlag)));

        // display it
        currentScoreTv.setVisibility(View.VISIBLE);
    }

    /**
     * Format the current score based on the formatted value
     *
     * @param formattedValue the formatted value
     * @return the text display to the user that they scored
     */
    protected String formatCurrentScore(
            String formattedValue
    ) {
        return getString(R.string.quiz_current_score,
                                new Object[]{formattedValue});
    }

    /**
     * Hook up the next navigation button
     */
    private void setupNextButton() {
        // get the next button
        Button nextButton = (Button)getView().findViewById(R.id.btn_next);

        // is this the last question
        final boolean isLast = questionIndex == totalQuestions - 1;

        // check to see we got all the questions
        if (isLast) {
            // set text to finish
            nextButton.setText(getString(R.string.quiz_finish_btn));
        }

        // disable the button until an answer is selected
        nextButton.setEnabled(false);

        // set on click listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            // Next is enabled only in onAnswerSelected, so userAnswerSerial is set when this runs.
            // The finished count is incremented before FINISH is sent, so the results screen's
            // retry check sees the new count. When not last, this fragment's own index is sent and
            // the container adds one: index 1 of 5 loads index 2.
            @Override
            public void onClick(View v) {
                // do we save the answer
                if (!showAnswer) {
                    // save the user answer
                    Quiz.saveUserAnswer(getActivity(),
                                        quizSerial,
                                        question.getSerial(),
                                        userAnswerSerial,
                                        isUserAnswerCorrect);
                }

                // create the intent
                Intent nextQuestionIntent = new Intent("on_next_question");

                // is this the last question
                if (isLast) {
                    // get the quiz
                    Quiz quiz = new Quiz(quizSerial);

                    // increment the quiz finished count
                    quiz.incrementFinished(getAppContext());

                    // show the finish
                    nextQuestionIntent.putExtra("EXTRA_INTENT_QUIZ_ACTION",
                                                QuizAction.FINISH);

                    // analytics
                    postEvent(new AnalyticsEvent2(getNavigation(),
                                                      "Quiz Finished",
                                                      ""));
                } else {
                    // load the next question
                    nextQuestionIntent.putExtra("EXTRA_INTENT_QUIZ_QUESTION_INDEX",
                                                questionIndex);
                }

                // send the broadcast
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(nextQuestionIntent);
            }
        });

    }

    /**
     * The title combines a fixed prefix with the quiz URL, not the question URL.
     */
    @Override
    protected void onPrepare() {
        // get the quiz
        Quiz quiz = new Quiz(quizSerial);

        // set the title
        title = "Quiz Question/" + quiz.getName();
    }
}
