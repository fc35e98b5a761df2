/*
 * Runs the sample quizzes through their screens under a ScreenFixture, checking the quiz list, the
 * score shown after the last answer and a submission recorded on the device. The answer helper
 * waits for each question's header and list before it taps an answer row and the next button, so
 * steps run in order. The first test points quiz 1700's submission URL at the fixture's server,
 * answers three questions and fills the submit form. The second answers the one question of the
 * other quiz.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Quiz;
import com.selbero.azimov.services.ContentServerFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sample quiz answered step by step, its score, and its submission to the server. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    /**
     * Waits until the header shows exactly this question and the answer list has more than row
     * children, then taps the row and Next; checking the header text keeps a tap from landing on
     * the previous question's list.
     */
    private static void answer(DualPanelActivity activity, String question, int row) throws Exception {
        ContentServerFixture.await(question, () -> {
            TextView header = activity.findViewById(R.id.header_name);
            ListView answers = activity.findViewById(R.id.answers_list_view);
            return header != null && question.equals(header.getText().toString()) && answers.getChildCount() > row;
        });
        ListView answers = activity.findViewById(R.id.answers_list_view);
        answers.getChildAt(row).performClick();
        activity.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void quizIsAnsweredScoredAndSubmitted() throws Exception {
        // The submission URL of quiz 1700 is rewritten to the fixture's server before the list
        // opens, so the submission goes to it.
        Database.getOpenDatabase().getDatabase().execSQL("UPDATE quiz SET submission_url = ? WHERE serial = 1700",
                new Object[]{app.server.getBaseUrl() + "v1/quiz/submit/"});
        app.open("/quizzes");
        ListView list = (ListView) app.awaitView(android.R.id.list);
        // The sample content holds exactly two quizzes, and the first one in the list is the
        // warm-up quiz.
        ContentServerFixture.await("the quizzes", () -> list.getChildCount() == 2);
        assertEquals("Demo Days Warm-up Quiz", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.getChildAt(0).performClick();
        // the quiz runs in an activity of its own over the list
        ContentServerFixture.await("the quiz", () -> Screens.screen() instanceof QuizContainerFragment);
        // Screens.top is the activity the quiz opened in, which the answer helper searches for its
        // views.
        DualPanelActivity activity = Screens.top();

        app.awaitView(R.id.btn_start).performClick();
        answer(activity, "Where is the Opening Keynote held?", 0);
        answer(activity, "On which day is the Exhibitor Showcase?", 0);
        answer(activity, "Who gives the workshop on offline-first apps?", 1);

        // two of three right
        TextView score = (TextView) app.awaitView(R.id.final_score);
        // 2 correct out of 3 is 66.7 percent, so the score text is only required to contain "67";
        // the text is passed as the failure message.
        assertTrue(score.getText().toString(), score.getText().toString().contains("67"));

        // The submit button shows a form whose name and email fields are filled before Next sends
        // it.
        app.awaitView(R.id.btn_submit_score).performClick();
        ((EditText) app.awaitView(R.id.name)).setText("Ada Sample");
        ((EditText) app.awaitView(R.id.email)).setText("ada@example.org");
        activity.findViewById(R.id.btn_next).performClick();

        // A Quiz built from serial 1700 reads its submission state on the device; a count of
        // exactly 1 shows the quiz was submitted once.
        Quiz quiz = new Quiz(1700);
        ContentServerFixture.await("the server's answer", () -> quiz.isSubmitted(app.context));
        assertEquals(1, quiz.getSubmittedCount(app.context));
    }

    @Test
    public void quizWithoutScoreMessagesShowsItsScore() throws Exception {
        app.open("/quizzes");
        ListView list = (ListView) app.awaitView(android.R.id.list);
        ContentServerFixture.await("the quizzes", () -> list.getChildCount() == 2);
        // The second quiz has a single question; answering it correctly gives 1 of 1, shown as
        // 100.
        list.getChildAt(1).performClick();
        ContentServerFixture.await("the quiz", () -> Screens.screen() instanceof QuizContainerFragment);
        DualPanelActivity activity = Screens.top();

        app.awaitView(R.id.btn_start).performClick();
        answer(activity, "Which exhibitor makes light sensors?", 0);

        TextView score = (TextView) app.awaitView(R.id.final_score);
        assertTrue(score.getText().toString(), score.getText().toString().contains("100"));
    }
}
