package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.QuizContainerFragment.QuizAction;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.model2.Quiz;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the quiz results fragment showing the user's score,
 * as well as options for submitting the score, reviewing the answers, retrying and sharing.
 */
public class QuizResultFragment extends NavigationFragment {


    // private
    private Quiz quizResults;
    private boolean showScoreInPercent;

    /**
     * Inflate the quiz result
     *
     * @param inflater           the layout inflater
     * @param container          the container viewgroup
     * @param savedInstanceState the saved instance state
     * @return the inflated layout
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // inflate the layout
        View layoutView = inflater.inflate(R.layout.quiz_finish,
                                           null);

        // return the inflate layout
        return layoutView;
    }

    /**
     * onPrepare runs before the views are filled, so the title is set first. The completion event
     * is logged on every call of this method, whether or not the quiz was already completed.
     */
    @Override
    protected void onRestoreArgs(Bundle savedInstanceState) {
        // get the arguments
        Bundle args = getArguments();

        // get the quiz serial
        int quizSerial = args.getInt("EXTRA_INTENT_QUIZ_SERIAL");

        // create the quiz
        quizResults = new Quiz(quizSerial);

        // display in percentage
        showScoreInPercent = args.getBoolean("EXTRA_INTENT_QUIZ_SHOW_SCORE_IN_PERCENT");

        // on prepare
        onPrepare();

        // show the user's score
        showScore();

        // set up the submit button
        setupSubmitButton();

        // setup action buttons
        setupActionButtons();

        // set up the share buttons
        setupShareButtons();

        // show the description
        showDescription();

        // log the quiz finish
        HashMap<String, Object> data = new HashMap<>();
        // The event payload holds the quiz serial and the score text as currently computed.
        data.put("serial",
                 quizResults.getSerial());
        data.put("score",
                 quizResults.getScoreText(getAppContext()));

        // log the event
        GameApi.getInstance().track(GameEventType.QUIZ_COMPLETE,
                                       data);
    }

    /**
     * Show the quiz results description
     */
    private void showDescription() {
        // get the description
        String description = quizResults.getResultsDescription();
        // An empty or null description leaves both views untouched. A case-insensitive "<BODY>"
        // sends the text to the WebView; anything else goes to the TextView. Only one of the two
        // is ever made visible.
        if (!TextUtils.isEmpty(description)) {
            // check for an HTML
            if (description.toUpperCase().contains("<BODY>")) {
                // get a web view
                WebView webView = (WebView)getView().findViewById(R.id.webview);

                // set the visibility
                webView.setVisibility(View.VISIBLE);

                // set the Html
                webView.loadData(description,
                                 "text/html",
                                 "UTF-8");
            } else {
                // get the text view
                TextView descriptionView = (TextView)getView().findViewById(R.id.description);

                // set the visibility
                descriptionView.setVisibility(View.VISIBLE);

                // set the description
                descriptionView.setText(description);
            }
        }
    }

    /**
     * Build the share buttons
     */
    private void setupShareButtons() {
        // get the share layout
        LinearLayout shareLayout = (LinearLayout)getView().findViewById(R.id.share_layout);

        // create the header
        View shareHeaderView = ViewUtils.HeaderBuilder.of(getActivity(),
                                                          getString(R.string.quiz_finish_share_header))
                .setSidePadding(getPaddingPx())
                .build();

        // add to the view
        shareLayout.addView(shareHeaderView);

        // add the share row
        View shareView = ViewUtils.RowBuilder.of(getAppContext(),
                                                 R.string.quiz_finish_share)
                .setPlaceholderRes(R.drawable.share_gray)
                .setOnClickListener(new View.OnClickListener() {
                       // Builds one explicit send intent per resolved package. The first becomes
                       // the chooser's main intent and the rest go into EXTRA_INITIAL_INTENTS:
                       // with three targets, one is the main intent and two are initial intents.
                       @Override
                       public void onClick(View v) {
                                    // get the app context
                           Context appContext = getAppContext();

                                    // get the subject
                           String subject = quizResults.getEmailSubject(appContext);

                                    // get the text shared by default
                           String shareText = quizResults.getEmailBody(appContext);

                                    // share the score with the native share dialog
                           Intent scoreScoreIntent = new Intent();
                           // This untargeted intent only serves to find share targets and as the
                           // fallback. It carries no subject and no text.
                           scoreScoreIntent.setAction(Intent.ACTION_SEND);
                           scoreScoreIntent.setType("text/plain");


                                    // get the package manager
                           PackageManager packageManager = getActivity().getPackageManager();

                                    // list the targeted share intents
                           List<Intent> targetedShareIntents = new ArrayList<>();

                                    // match the intents
                           List<ResolveInfo> resolvedInfo = packageManager.queryIntentActivities(scoreScoreIntent,
                                                                                                     PackageManager.MATCH_DEFAULT_ONLY);

                                    // go through the resolved
                           for (ResolveInfo resolveInfo : resolvedInfo) {
                                        // create the score intent
                               Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                               // Each target gets the small image URL as its subject. Its text
                               // depends on the package name below.
                               targetedShareIntent.setType("text/plain");

                                        // set the package
                               targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);

                                        // add the subject
                               targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                                            subject);

                                        // get the package name
                               String targetedPackageName = resolveInfo.activityInfo.packageName.toLowerCase();

                                        // set the text for the target
                               if (targetedPackageName.contains("com.twitter")) {
                                   // Matching is by substring of the lower-cased package name, so
                                   // any package containing com.twitter receives the thumbnail
                                   // URL.
                                   targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
                                                                quizResults.getTwitterText(appContext));
                               } else if (targetedPackageName.contains("com.facebook")) {
                                   // Packages containing com.facebook receive the extra-large
                                   // image URL instead.
                                   targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
                                                                quizResults.getFacebookDescription(appContext));
                               } else {
                                   // Every other target receives the medium image URL, which this
                                   // code holds in shareText.
                                   targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
                                                                shareText);
                               }

                                        // add to the list
                               targetedShareIntents.add(targetedShareIntent);
                           }

                                    // check the list
                           if (targetedShareIntents.size() > 0) {
                                        // create the main intent
                               Intent mainIntent = targetedShareIntents.remove(0);

                                        // create the chooser intent
                               Intent chooserIntent = Intent.createChooser(mainIntent,
                                                                           null);

                                        // add the extras
                               chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                                      targetedShareIntents.toArray(new Parcelable[]{}));

                                        // launch the activity
                               getActivity().startActivity(chooserIntent);
                           } else {
                                        // show the default share dialog
                               Intent chooserIntent = Intent.createChooser(scoreScoreIntent,
                                                                           null);
                               // Used only when no activity resolved for plain-text sends; the
                               // chooser is then built from the untargeted intent.
                               getActivity().startActivity(chooserIntent);
                           }
                       }
                   })
                .build();

        // add to the layout
        shareLayout.addView(shareView);
    }

    /**
     * Display the user score in big
     */
    private void showScore() {
        // get the final score
        TextView tvFinalScore = (TextView)getView().findViewById(R.id.final_score);

        // get the formatted score pair
        Pair<Integer, Integer> scorePair = quizResults.getScorePair();

        // show the score
        tvFinalScore.setText(quizResults.formatScore(getActivity(),
                                                     scorePair,
                                                     showScoreInPercent));

        // get the score message
        TextView scoreMessageTv = (TextView)getView().findViewById(R.id.score_message);
        // The percent is derived from the same pair shown above, so the message matches the
        // displayed score.
        int scorePercent = quizResults.getScorePercent(getActivity(),
                                                       scorePair);
        // An empty or null message hides the view instead of leaving a blank line.
        String scoreMessage = quizResults.getScoreMessage(scorePercent);

        // is the message empty
        if (!TextUtils.isEmpty(scoreMessage)) {
            // display the score message
            scoreMessageTv.setText(scoreMessage);
        } else {
            // hide the score message
            scoreMessageTv.setVisibility(View.GONE);
        }
        // get the quiz header
        View quizResultsHeader = getView().findViewById(R.id.quiz_header);

        // apply background color
        quizResultsHeader.setBackgroundColor(ThemeManager.getColor(getActivity(),
                                                                   R.color.quiz_detail_header_bgColor));

        // get the score message color
        int scoreMessageColor = ThemeManager.getColor(getActivity(),
                                                      R.color.quiz_detail_header_textColor);

        // set the text colors
        tvFinalScore.setTextColor(scoreMessageColor);
        // The final score, the message and the "you scored" label share one header text color.
        scoreMessageTv.setTextColor(scoreMessageColor);
        ((TextView)getView().findViewById(R.id.you_scored)).setTextColor(scoreMessageColor);

    }

    /**
     * Setup the submit score button
     */
    private void setupSubmitButton() {
        // get the submit number of times
        int numberOfSubmitTimes = quizResults.getSubmitNumberTimes();

        // check if the button should be displayed
        if (numberOfSubmitTimes > 0) {
            // get the submitted count
            int submittedCount = quizResults.getSubmittedCount(getActivity());

            // get the submit button
            Button btnSubmitScore = (Button)getView().findViewById(R.id.btn_submit_score);

            // can we submit, check the counts
            if (submittedCount < numberOfSubmitTimes) {
                // set the button title
                btnSubmitScore.setText(quizResults.getSubmissionButtonTitle(getActivity()));

                // set the callback
                btnSubmitScore.setOnClickListener(new View.OnClickListener() {
                    // Attached only while the submitted count is below getSubmitNumberTimes. With
                    // a limit of 2 and 2 submissions the button is disabled instead. A limit of 0
                    // or less hides the button background entirely.
                    @Override
                    public void onClick(View v) {
                        // get to the submit screen
                        Intent nextQuestionIntent = new Intent("on_next_question");
                        // The container handles SUBMIT by opening the submission screen.
                        nextQuestionIntent.putExtra("EXTRA_INTENT_QUIZ_ACTION",
                                                    QuizAction.SUBMIT);

                        // send the broadcast
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(nextQuestionIntent);
                    }
                });
            } else {
                // set the submitted text
                btnSubmitScore.setText(R.string.quiz_finish_submitted_btn);

                // disable the button
                btnSubmitScore.setEnabled(false);
            }
        } else {
            // remove button background
            getView().findViewById(R.id.btn_submit_score_bg).setVisibility(View.GONE);
        }
    }

    /**
     * Show the quiz action, this contains the following actions
     * Review correct answers
     * Restart the quiz
     */
    private void setupActionButtons() {
        // get the action layout
        LinearLayout actionsLayout = (LinearLayout)getView().findViewById(R.id.quiz_actions_layout);

        // create the header
        View actionHeaderView = ViewUtils.HeaderBuilder.of(getActivity(),
                                                           getString(R.string.quiz_finish_action_header))
                .setSidePadding(getPaddingPx())
                .build();

        // add to the view
        actionsLayout.addView(actionHeaderView);

        // is the quiz displaying the answers?
        if (quizResults.isReviewCorrectAnswers()) {
            // add the review correct answers button
            View reviewCorrectAnswersRow = ViewUtils.RowBuilder.of(getAppContext(),
                                                                   R.string.quiz_finish_action_review_answers)
                    .setPlaceholderRes(R.drawable.ic_quiz_review)
                    .setOnClickListener(new View.OnClickListener() {
                           // Present only when the quiz allows reviewing correct answers. The
                           // divider that follows appears only with this row.
                           @Override
                           public void onClick(View v) {
                               // get to the review screen
                               Intent nextQuestionIntent = new Intent("on_next_question");
                               nextQuestionIntent.putExtra("EXTRA_INTENT_QUIZ_ACTION",
                                                           QuizAction.REVIEW_ANSWERS);

                               // send the broadcast
                               LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(nextQuestionIntent);
                           }
                       })
                    .build();

            // add to the actions layout
            actionsLayout.addView(reviewCorrectAnswersRow);

            // add a divider
            View divider = ViewUtils.createDivider(getActivity(),
                                                   false);
            // The divider is indented by the same padding as the section header so their edges
            // line up.
            int actionIndent = getPaddingPx();
            ViewUtils.addPadding(divider,
                                 actionIndent,
                                 0,
                                 actionIndent,
                                 0);

            // add to the actions layout
            actionsLayout.addView(divider);
        }

        // get the number of submissions
        int submissionCount = quizResults.getFinishedCount(getAppContext());
        // Retry compares the finished count, not the submitted count, against the same limit. With
        // a limit of 3 and 3 finishes retry is hidden, and a limit of 0 never shows it.
        int numberOfSubmitTimes = quizResults.getSubmitNumberTimes();

        // can we retry the quiz
        if (submissionCount < numberOfSubmitTimes) {
            // add the retry button
            View retryRow = ViewUtils.RowBuilder.of(getAppContext(),
                                                    R.string.quiz_finish_action_retry)
                    .setPlaceholderRes(R.drawable.ic_quiz_replay)
                    .setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               // retry the quiz
                               Intent nextQuestionIntent = new Intent("on_next_question");
                               // Analytics is posted before the broadcast. On RETRY the container
                               // then clears the saved answers and returns to the detail screen.
                               nextQuestionIntent.putExtra("EXTRA_INTENT_QUIZ_ACTION",
                                                           QuizAction.RETRY);

                               // analytics
                               postEvent(new AnalyticsEvent2(getNavigation(),
                                                                 "Retry Quiz",
                                                                 ""));

                               // send the broadcast
                               LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(nextQuestionIntent);
                           }
                       })
                    .build();

            // add to the actions layout
            actionsLayout.addView(retryRow);
        }
    }

    /**
     * Get the padding in pixels
     *
     * @return the padding
     */
    private int getPaddingPx() {
        // Shared by headers and dividers so their insets match.
        return AppUtil.dimensToPx(6);
    }

    /**
     * The title combines a fixed prefix with the quiz name. Setting loaded marks the fragment as
     * prepared.
     */
    @Override
    protected void onPrepare() {
        // prepare title
        title = "Quiz Results/" + quizResults.getName();

        // prepared
        loaded = true;
    }
}
