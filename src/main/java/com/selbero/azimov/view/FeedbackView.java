/*
 * Builds a vertical feedback form for one event, restores each question's stored answer into a
 * matching input widget, and sends the answers through the shared AnswerSyncService. The
 * constructor creates an empty header row and a content column. loadEvent or loadAnswers then
 * builds a FeedbackSet for the event type, and buildQuestions creates one Answer and one widget
 * per question, links dependent questions to their parents, and may add a required-fields note and
 * a submit row. A submit click either hands off to the AnswerCollector or runs validation,
 * network, login and confirmation checks before submitAnswers configures the sync singleton and
 * starts a sync. A successful sync either re-enables the button or rebuilds the whole form from
 * the freshly stored answers.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.schedule.AnswerCollector;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.GameEventType;
import com.selbero.azimov.form.AnswerView;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.FeedbackQuestion;
import com.selbero.azimov.model2.FeedbackSet;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.data.favorites.Answer;
import com.selbero.azimov.data.favorites.AnswerUtils;
import com.selbero.azimov.services.AnswerSyncService;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackView extends LinearLayout implements AnswerView.FeedbackChangeListener {

    private static int defaultSpacing = 5;

    /**
     * Kept as the FragmentActivity, not just a Context, because login prompts, dialogs, keyboard
     * hiding and the isFinishing checks after an async sync all need the activity.
     */
    private androidx.fragment.app.FragmentActivity activity;
    /**
     * Set only by loadEvent. It stays null when loadAnswers is called directly, which turns off
     * the slider event binding and the child-event lookup. The rebuild after a successful sync
     * also reads it.
     */
    private DataObject item;
    /**
     * Holds whatever loadAnswers received as its second argument; loadEvent passes the item's
     * short type here, not a person identifier.
     */
    private String ownerId;
    private String eventKey;
    private int eventType;
    private JSONObject options;
    /**
     * Stored answer JSON for this event key and owner, read when the answers load. It is compared
     * against the literals ["0"] and ["-1"] to decide whether the did-not-attend button appears,
     * whether a default attended answer is saved, and which button shows progress.
     */
    private String answerJson;

    private LinearLayout answersContainer;
    private LinearLayout contentLayout;

    private FeedbackSet questionnaire;

    private Button submitButton;
    private AzimovButton didNotAttendButton;
    /**
     * Guards loadAnswers so the form is built only once. It is set after the first build and
     * cleared only by the rebuild after a successful sync that does not allow resubmitting.
     */
    private boolean submitted;

    /**
     * Makes a stored answer change prompt for login at most once for the life of this view;
     * nothing resets it.
     */
    private boolean loginRequested;

    /**
     * True when at least one question has a submitted stored answer, or when the hidden-answer
     * thank-you row was shown. It hides the submit button unless resubmitting is allowed, and it
     * suppresses the required note.
     */
    private boolean alreadyAnswered;
    /**
     * Question serial to widget, used for validation and for parent-child wiring. Questions whose
     * widget could not be built (a link question with no child events, or an unknown type) have no
     * entry here, so validation skips them.
     */
    private Map<Long, AnswerView> answerViews = new HashMap<Long, AnswerView>();

    /**
     * Filled by buildQuestions with one Answer per question it reaches. It is replaced by the
     * collector's list at submit time when the answer collector setting is on.
     */
    private ArrayList<Answer> answers = new ArrayList<Answer>();

    private final AnswerCollector manager;

    public FeedbackView(androidx.fragment.app.FragmentActivity activity, AnswerCollector manager, JSONObject options) {
        super(activity);

        this.activity = activity;
        this.options = options;
        this.manager = manager;

        this.setOrientation(LinearLayout.VERTICAL);
        buildLayout();
    }

    /**
     * Clears every child before adding the header and content containers, so calling it again
     * wipes the old form. That includes the info note and any submit row, and the post-sync
     * rebuild depends on this.
     */
    private void buildLayout() {
        removeAllViews();
        LinearLayout headerContainer = new LinearLayout(this.getContext());
        headerContainer.setId(R.id.header_layout);
        addView(headerContainer);

        contentLayout = new LinearLayout(this.getContext());
        contentLayout.setId(R.id.content_layout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
    }

    /**
     * Uses the item's serial as the event key and its short type as the owner id, then delegates.
     * The item must be set this way if the form is to rebuild itself after a successful sync.
     */
    public void loadEvent(DataObject item, int eventType) {
        this.item = item;
        loadAnswers(Long.toString(this.item.getSerial()), this.item.getShortType(), eventType);
    }

    /**
     * Does nothing after the first call until submitted is reset. The order matters: the key,
     * owner and stored JSON must be set before buildQuestions creates Answers from them, and
     * buildQuestions must run first because it sets alreadyAnswered, which both the note check and
     * the submit button visibility read.
     */
    public void loadAnswers(String eventKey, String ownerId, int eventType) {
        if (!submitted) {
            this.eventKey = eventKey;
            this.ownerId = ownerId;
            answerJson = AnswerUtils.getAnswerJson(this.eventKey, this.ownerId);
            this.eventType = eventType;
            questionnaire = new FeedbackSet(this.eventType);
            buildQuestions();

            // The labeled block lets the loop leave as soon as it finds one required question, so
            // the note is added at most once. The block as a whole is skipped when answered
            // feedback is hidden and the form already counts as answered.
            block:
            if(alreadyAnswered && AnswerSyncService.getInstance().hidesAnsweredFeedback()) {
            }
            else
            {
                for(FeedbackQuestion q : questionnaire.getQuestions())
                {
                    if(q.isRequired())
                    {
                        // The note is added to this outer layout, not to contentLayout. It
                        // therefore sits below the content column, and so below the submit row
                        // that addSubmitButton later puts inside that column.
                        addInfoMessage();
                        break block;
                    }
                }

            }
            // The submit row is added after the note check, but it goes into contentLayout, so on
            // screen it still appears above the note.
            if (shouldShowSubmit())
                addSubmitButton();
            submitted = true;
        }
    }

    /**
     * Adds nothing unless the required-note setting is on. The text is padded by 5 units converted
     * with dimensToPx on the start side only, and it uses the same side margins as the question
     * widgets.
     */
    private void addInfoMessage() {
            /*
            * Add required info message.
            * */
        if (AppSettings.isRequiredNoteEnabled()) {
            AzimovTextView infoMessage = new AzimovTextView(activity);
            infoMessage.setText(Strings.feedbackRequiredLegend());
            int start = AppUtil.dimensToPx(5);
            int bottom = 0;
            infoMessage.setPadding(start, 0, 0, bottom);
            addView(infoMessage, getChildLayoutParams());
        }

    }

    /**
     * Override in subclasses to change when the submit button is shown.
     *
     * @return true when the submit button should be shown
     */
    protected boolean shouldShowSubmit() {
        // Both halves must hold. For example, with auto-submit on, no manual-submit requirement
        // and the always-show setting off, the first half is false and the button is hidden. With
        // options containing hide_submit_btn 1, it is hidden whatever the first half says. A null
        // options object or a missing key counts as not hidden.
        return (!AnswerSyncService.getInstance().isAutoSubmitEnabled() || questionnaire.requiresManualSubmit() || AppSettings.isSubmitAlwaysShown()) &&
                (options == null || options.optInt("hide_submit_btn", 0) == 0);
    }

    /**
     * Builds every widget into a new answersContainer and attaches that container to contentLayout
     * only at the end, so nothing shows until all questions are processed.
     */
    protected void buildQuestions() {
        answersContainer = new LinearLayout(activity);
        answersContainer.setOrientation(LinearLayout.VERTICAL);

        Map<Long, JSONArray> answerMap = new HashMap<Long, JSONArray>();

        for (FeedbackQuestion question : questionnaire.getQuestions()) {
            Answer answer = new Answer(eventKey, this.ownerId, questionnaire.getEventType(), question.getSerial());
            // If any question's answer is already submitted and the service hides answered
            // feedback, a single thank-you row is added and the loop stops. Questions before it
            // keep their widgets, while that question and every later one get no widget and no
            // entry in answers.
            if (answer.isSubmitted() && AnswerSyncService.getInstance().hidesAnsweredFeedback()) {
                View headerView = View.inflate(activity, R.layout.feedback_title_row, null);

                TextView titleTextView = (TextView) headerView.findViewById(R.id.feedback_title);
                titleTextView.setText(R.string.feedback_thank_you);
                answersContainer.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                alreadyAnswered = true;
                break;
            }

            answers.add(answer);

            // The empty array is the fallback. When the stored value is blank or fails to parse,
            // the widget is bound with an empty array and answerMap gets no entry for that
            // question.
            JSONArray jsonArray = new JSONArray();

            String answerValue = answer.getValue();
            if (!TextUtils.isEmpty(answerValue)) {
                try {
                    jsonArray = new JSONArray(answerValue);
                    answerMap.put(question.getSerial(), jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only answers with a non-empty stored value can mark the form as already
                // answered.
                alreadyAnswered |= answer.isSubmitted();
            }

            FeedbackQuestion.QuestionType questionType = question.getQuestionType();

            AnswerView answerView = null;
            // A null type, or a type not listed in the switch, leaves answerView null, so the
            // question shows nothing and is left out of validation.
            if (questionType != null) {
                switch (questionType) {
                    case YESNO:
                        answerView = createYesNoView(answer, question, jsonArray);
                        break;
                    case MULTI:
                        answerView = createMultiChoiceView(answer, question, jsonArray);
                        break;
                    case SINGLE:
                        answerView = createSingleChoiceView(answer, question, jsonArray);
                        break;
                    case NUMBER:
                        if (AppSettings.useStarRating()) {
                            answerView = createRatingView(answer, question, jsonArray);
                        } else {
                            answerView = createNumberView(answer, question, jsonArray);
                        }
                        break;
                    case DESCRIPTION:
                        answerView = createDescriptionView(answer, question, jsonArray);
                        break;
                    case SLIDER:
                        answerView = createSliderView(answer, question, jsonArray);
                        break;
                    case EVENT_TYPE_LINK:
                        answerView = createLinkView(answer, question, jsonArray);
                        break;
                    case BUTTON:
                        answerView = createButtonView(answer, question, jsonArray);
                        break;
                    case DROPDOWN:
                        answerView = createDropdownView(answer, question, jsonArray);
                        break;
                }
            }
            if (answerView != null)
                answerViews.put(question.getSerial(), answerView);

            // The subclass hook runs once per question, each time with the same container, not
            // once after the loop.
            onAttachContent(answersContainer);
        }

        /*
        * Update validation chain
        * */
        for (FeedbackQuestion question : questionnaire.getQuestions()) {
            if ((question != null) && question.getParentId() > 0) {
                AnswerView parentView = answerViews.get((long) question.getParentId());
                AnswerView viewToValidate = answerViews.get(question.getSerial());
                if ((parentView != null) && (viewToValidate != null)) {
                    // The child's listener is registered on the parent and then called once right
                    // away, with stored set to false and the parent's stored answers. This sets
                    // the child's initial state without starting a sync. If the parent has no
                    // parsed answer, the child receives null.
                    parentView.addFeedbackChangeListener(viewToValidate.getFeedbackChangeListener());
                    JSONArray answers = answerMap.get((long) question.getParentId());
                    viewToValidate.getFeedbackChangeListener().onFeedbackChanged(false, answers);

                }
            }
        }

        contentLayout.addView(answersContainer, this.getChildLayoutParams());
    }

    protected boolean isAlreadyAnswered() {
        return alreadyAnswered;
    }

    /**
     * Returns a new object on each call, so callers such as addSubmitButton can set gravity
     * without affecting other children. The margins on a new LayoutParams start at zero, so left
     * and right each end up as dimensToPx(8) and top and bottom stay zero.
     */
    protected LayoutParams getChildLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = AppUtil.dimensToPx(8);
        layoutParams.setMargins(layoutParams.leftMargin + margin, layoutParams.topMargin, layoutParams.rightMargin + margin, layoutParams.bottomMargin);
        return layoutParams;
    }

    /**
     * Used for NUMBER questions when star rating is off. Like the other factories, it binds first,
     * then subscribes this view to changes, then adds the widget with side margins.
     */
    private AnswerView createNumberView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {
        RatingView2 ratingView = new RatingView2(this.activity);
        ratingView.bind(question, answer, jsonArray);
        ratingView.addFeedbackChangeListener(this);
        answersContainer.addView(ratingView,getChildLayoutParams());
        return ratingView;
    }

    private AnswerView createRatingView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {
        StarRatingView ratingView = new StarRatingView(this.activity);
        ratingView.bind(question, answer, jsonArray);
        ratingView.addFeedbackChangeListener(this);
        answersContainer.addView(ratingView,getChildLayoutParams());
        return ratingView;
    }

    private AnswerView createYesNoView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {
        YesNoFeedbackView feedbackView = new YesNoFeedbackView(this.activity);
        feedbackView.bind(question, answer, jsonArray);
        feedbackView.addFeedbackChangeListener(this);
        answersContainer.addView(feedbackView,getChildLayoutParams());
        return feedbackView;
    }

    /**
     * Unlike the other factories, this one subscribes before binding and adds the widget with
     * default layout params, so text answers get no side margins.
     */
    private AnswerView createDescriptionView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {
        TextAnswerView feedbackView = new TextAnswerView(activity);
        feedbackView.addFeedbackChangeListener(this);
        feedbackView.bind(question, answer, jsonArray);
        answersContainer.addView(feedbackView);
        return feedbackView;
    }

    /**
     * The slider gets the event only when the loaded item is an Event2. With loadAnswers called
     * directly, item is null and the instanceof check fails.
     */
    private AnswerView createSliderView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {
        SliderView sliderView = new SliderView(activity);

        if (item instanceof Event2)
            sliderView.setEvent((Event2) item);
        sliderView.bind(question, answer, jsonArray);
        sliderView.addFeedbackChangeListener(this);
        answersContainer.addView(sliderView,getChildLayoutParams());

        return sliderView;
    }

    private AnswerView createSingleChoiceView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {
        SingleChoiceView choiceView = new SingleChoiceView(activity);
        choiceView.bind(question, answer, jsonArray);
        choiceView.addFeedbackChangeListener(this);
        answersContainer.addView(choiceView,getChildLayoutParams());
        return choiceView;
    }

    private AnswerView createMultiChoiceView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {
        MultiChoiceView choiceView = new MultiChoiceView(activity);
        choiceView.bind(question, answer, jsonArray);
        choiceView.addFeedbackChangeListener(this);
        answersContainer.addView(choiceView, getChildLayoutParams());
        return choiceView;
    }

    /**
     * Loads the child events cursor on the calling thread with loadInBackground, which runs inside
     * the layout build. An empty cursor is closed and null is returned, so the question shows
     * nothing. A non-empty cursor is handed to the LinkedEventView, which keeps it.
     */
    private AnswerView createLinkView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {

        Cursor cursor = null;

        if (item instanceof Event2) {
            Event2 event = (Event2) item;
            cursor = event.getChildEventsLoader(this.getContext()).loadInBackground();
        }

        AnswerView resultView = null;

        if ((cursor == null) || (cursor.getCount() == 0)) {
            if (cursor != null)
                cursor.close();
        } else {
            LinkedEventView linkedEventView = new LinkedEventView(activity);
            linkedEventView.setCursor(cursor);
            linkedEventView.bind(question, answer, jsonArray);
            linkedEventView.addFeedbackChangeListener(this);
            answersContainer.addView(linkedEventView,getChildLayoutParams());
            resultView = linkedEventView;
        }

        return resultView;
    }

    /**
     * Button-choice widgets take plain full-width params with no side margins.
     */
    private AnswerView createButtonView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {

        ButtonChoiceView buttonChoiceView = new ButtonChoiceView(this.activity);
        buttonChoiceView.bind(question, answer, jsonArray);
        buttonChoiceView.addFeedbackChangeListener(this);
        answersContainer.addView(buttonChoiceView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return buttonChoiceView;
    }

    /**
     * Uses getContext(), which is the same activity passed to super in the constructor.
     */
    private AnswerView createDropdownView(Answer answer, FeedbackQuestion question, JSONArray jsonArray) {
        DropdownView dropdownView = new DropdownView(getContext());
        dropdownView.bind(question, answer, jsonArray);
        dropdownView.addFeedbackChangeListener(this);
        this.answersContainer.addView(dropdownView,getChildLayoutParams());
        return dropdownView;
    }

    /**
     * A questionnaire with no questions gets no button at all, so submitButton stays null in that
     * case.
     */
    private void addSubmitButton() {
        if (questionnaire.getQuestions().size() <= 0) {
            return;
        }
        submitButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);
        submitButton.setBackgroundResource(R.drawable.btn_default);
        submitButton.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.default_btn_text_color));
        submitButton.setTextSize(16);
        // Subclass hook for the label; it runs before the button is placed.
        setSubmitButton(submitButton);
        LayoutParams submitBtnLayout = this.getChildLayoutParams();
        submitBtnLayout.gravity = Gravity.CENTER_HORIZONTAL;
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears focus from any child that contains the feedback edit text, so pending
                // text input is released before the keyboard is hidden and the answers are read.
                for (int i = 0; i < answersContainer.getChildCount(); i++) {
                    View findViewById = answersContainer.getChildAt(i)
                            .findViewById(R.id.feedbackEditText);
                    if (findViewById != null) {
                        findViewById.clearFocus();
                    }
                }
                AppUtil.hideKeyboardFromWindow(FeedbackView.this.activity,
                        view.getWindowToken());
                // With the answer collector enabled, validation and the network and login checks
                // are left to the manager. Otherwise this view validates and goes through
                // trySubmit.
                if (AppSettings.isAnswerCollectorEnabled())
                    submit();
                else
                    trySubmit(validateAnswers());
            }
        });

        // The did-not-attend button appears only when the stored JSON is exactly ["0"] and the
        // setting is on. The two buttons then share a horizontal row with equal weight 1 and zero
        // width, so each takes half.
        if (this.answerJson != null && this.answerJson.equals("[\"0\"]") && AppSettings.isDidNotAttendEnabled()) {
            LinearLayout buttonLayout = new LinearLayout(activity);
            buttonLayout.setOrientation(HORIZONTAL);
            LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

            didNotAttendButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);
            didNotAttendButton.setText(R.string.feedbacks_did_not_attend);
            didNotAttendButton.setBackgroundResource(R.drawable.btn_default);
            didNotAttendButton.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.default_btn_text_color));
            didNotAttendButton.setTextSize(16);
            didNotAttendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves a separate answer with question serial -1 marked not attended and sets
                    // answerJson to ["-1"]. That makes submitAnswers skip the default attended
                    // answer and show progress on this button. It calls submitAnswers directly, so
                    // validation, the network check, login and confirmation are not run on this
                    // path.
                    Answer dnaAnswer = new Answer(eventKey, ownerId, eventType, -1);
                    answerJson = ("[\"-1\"]");
                    dnaAnswer.markNotAttended();
                    dnaAnswer.save();
                    submitAnswers();
                    Logger.post(new AnswerUtils.AnswersChangedEvent());
                }
            });
            buttonLayout.addView(didNotAttendButton, buttonsParams);
            buttonLayout.addView(submitButton, buttonsParams);
            contentLayout.addView(buttonLayout, submitBtnLayout);

        } else {
            contentLayout.addView(submitButton, submitBtnLayout);
        }
        // For a form that is already answered, the button is still built and laid out but hidden
        // unless the sync service allows resubmission.
        if (isAlreadyAnswered() && !(AnswerSyncService.getInstance()).allowsResubmit()) {
            submitButton.setVisibility(GONE);
        }
    }

    public void submit()
    {
        manager.submit(this);
    }

    public boolean validateAnswers()
    {
        return validateViews(answerViews);
    }

    /**
     * Checks run in order: an invalid form shows the required-fields message, offline shows the
     * connection message, and not logged in starts the login flow. Only when all three pass does
     * it move on to confirmation or submission.
     */
    public void trySubmit(boolean valid) {
        if (!valid) {
            MessageFactory.createSnackbar(this).setText(Strings.feedbackRequiredAlertMessage()).setDuration(ToastBuilder.ToastDuration.SHORT).show();
        } else {
            if (!NetworkUtils.isOnline()) {
                MessageFactory.createSnackbar(this).setTextResId(R.string.feedback_internet_connection_required).setDuration(ToastBuilder.ToastDuration.SHORT).show();

            }
            else if (!AttendeeApi.getInstance().isLoggedIn())
            {
                // After a login result, confirmOrSubmit is posted to the main thread whatever the
                // sync flag is. Cancel and error do nothing, so the user must tap submit again.
                AttendeeApi.getInstance().syncThenPrompt(this.activity, new AttendeeApi.LoginResultListener()
                {
                    @Override
                    public void onCancelled()
                    {
                        /* no-op */
                    }

                    @Override
                    public void onError()
                    {
                        /* no-op */
                    }

                    @Override
                    public void onResult(boolean sync)
                    {
                        AppUtil.runOnMainThread(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        confirmOrSubmit();
                                    }
                                });
                    }
                });
            }
            else
            {
                confirmOrSubmit();
            }
        }
    }

    private void confirmOrSubmit()
    {
        // When the service requires confirmation, submission waits for the dialog's OK. Cancel
        // just closes the dialog with nothing saved or sent.
        if (AnswerSyncService.getInstance().isConfirmationRequired())
        {
            showConfirmDialog();
        }
        else
        {
            submitAnswers();
        }
    }

    /**
     * Background sync for single answer changes. It is a no-op unless auto-submit is on and the
     * user is logged in. It passes no finish listener, so there is no success or error feedback,
     * and it posts a reload event right after starting the sync.
     */
    private void requestSync()
    {
        if (!AnswerSyncService.getInstance().isAutoSubmitEnabled())
        {
            return;
        }

        final AttendeeApi api = AttendeeApi.getInstance();
        if (api.isLoggedIn())
        {
            AnswerSyncService.getInstance()
                    .sync((FinishListener) null);
            final AnswerUtils.AnswersReloadEvent event = new AnswerUtils.AnswersReloadEvent();
            Logger.post(event);
        }
    }

    protected void setSubmitButton(Button submitBtn) {
        submitBtn.setText(getResources().getString(R.string.submit_feedback));
    }

    private void showConfirmDialog() {
        AlertDialog alert;
        alert = new AlertDialog.Builder(activity).setTitle(R.string.feedback_dialog_title)
                .setMessage(
                        R.string.feedback_confirmation)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int which) {
                                submitAnswers();
                            }
                        }).create();
        alert.show();
    }

    public ArrayList<Answer> getAnswers()
    {
        return answers;
    }

    /**
     * A null or ["0"] stored JSON first saves a default attended answer with event type -1 and
     * serial -1. The button that shows progress is the submit button, or the did-not-attend button
     * when answerJson is ["-1"].
     */
    private void submitAnswers() {
        Button sender = submitButton;
        if (answerJson == null || answerJson.equals("[\"0\"]")) {
            Answer defaultAnswer = new Answer(eventKey, ownerId, -1, -1);
            defaultAnswer.markAttended();
            defaultAnswer.save();
            Logger.post(new AnswerUtils.AnswersChangedEvent());
        }
        if (answerJson != null && answerJson.equals("[\"-1\"]")) {
            sender = didNotAttendButton;
        }
        // Disabling the sender blocks a second submit until the sync callback enables it again.
        sender.setEnabled(false);
        sender.setText(R.string.submiting);


        if (AppSettings.isGameEnabled()) {
            GameApi.getInstance().track(GameEventType.ADD_FEEDBACK, item);
        }

        final AnswerSyncService syncService = AnswerSyncService.getInstance();
        // The collector's answers replace this view's own list, so the list synced may include
        // answers gathered from other forms.
        if (AppSettings.isAnswerCollectorEnabled())
            answers = manager.collectAnswers();

        // AnswerSyncService is a shared singleton. The key, type, answers and manual flag must all
        // be set before sync reads them, and they stay set for later callers.
        syncService.setEventKey(this.eventKey);
        syncService.setEventType(this.eventType);
        syncService.setAnswers(this.answers);
        syncService.setAutomatic(false);

        syncService.sync(new FinishListener() {
            @Override
            public void onFinish(Boolean success) {
                // The callback may run off the main thread, so both outcomes post their view
                // changes to it.
                if (success)
                    AppUtil.runOnMainThread(new Runnable() {
                        public void run() {
                            String message = null;
                            // A non-empty submitted_confirmation_text in options replaces the
                            // default success text. If options is null or the key is missing, the
                            // result is empty and the default is used.
                            if (options != null)
                                message = options.optString("submitted_confirmation_text");
                            if (TextUtils.isEmpty(message))
                                message = Strings.feedbackSubmitSuccessBody();


                            ToastBuilder toast = MessageFactory.createSnackbar(FeedbackView.this);

                            // Falls back to a plain toast when no snackbar can be created for this
                            // view.
                            if(toast == null)
                                toast = MessageFactory.createToast();

                            toast.setText(message).setDuration(ToastBuilder.ToastDuration.SHORT).show();

                            // The check skips view changes if the activity is gone or finishing by
                            // the time the sync finishes. This branch reads the submitButton field
                            // even when the did-not-attend button was the sender.
                            if (activity != null && !activity.isFinishing()) {
                                if (syncService.allowsResubmit()) {
                                    submitButton.setEnabled(true);
                                    submitButton.setText(R.string.submit_feedback);
                                } else {
                                    submitButton.setVisibility(View.GONE);
                                    answersContainer.setVisibility(View.GONE);
                                    // Rebuild path: buildLayout removes all children, and clearing
                                    // submitted lets loadAnswers run again. The reload then finds
                                    // the answers just synced and shows the form in its answered
                                    // state. This path reads item, so the view must have been
                                    // loaded with loadEvent.
                                    buildLayout();
                                    submitted = false;
                                    loadAnswers(Long.toString(item.getSerial()), item.getShortType(),
                                            eventType);
                                }
                                if (didNotAttendButton != null) {
                                    didNotAttendButton.setVisibility(View.GONE);
                                }
                            }
                            Logger.post(new AnswerSyncService.AnswerSyncedEvent());
                        }
                    });
                else
                    AppUtil.runOnMainThread(new Runnable() {
                        public void run() {
                            if (!AnswerSyncService.getInstance().isErrorToastSuppressed()) {
                                String message = Strings.feedbackFavsSyncErrorMessage();
                                ToastBuilder toast = MessageFactory.createSnackbar(FeedbackView.this);

                                if(toast == null)
                                    toast = MessageFactory.createToast();

                                toast.setText(message).setDuration(ToastBuilder.ToastDuration.SHORT).show();
                            }
                            if (activity != null && !activity.isFinishing()) {
                                Button submitButton;
                                // When the did-not-attend sync fails, answerJson goes back to
                                // ["0"] and that button gets its label back. A later submit then
                                // treats the stored state as ["0"] again and saves the default
                                // attended answer.
                                if (answerJson != null && answerJson.equals("[\"-1\"]")) {
                                    submitButton = FeedbackView.this.didNotAttendButton;
                                    submitButton.setText(R.string.feedbacks_did_not_attend);
                                    answerJson = "[\"0\"]";
                                } else {
                                    submitButton = FeedbackView.this.submitButton;
                                    submitButton.setText(R.string.submit_feedback);
                                }
                                submitButton.setEnabled(true);
                            }
                        }
                    });

            }
        });
    }

    /**
     * Checks every view instead of stopping at the first failure, so all unanswered required
     * widgets are flagged at once. For example, three required views with two left empty marks
     * both empty ones and returns false. An empty map returns true.
     */
    private boolean validateViews(Map<Long, AnswerView> answerViewMap) {
        boolean result = true;
        for (AnswerView answerView : answerViewMap.values()) {
            if (answerView.isRequiredEnabled() && !answerView.isAnswered()) {
                answerView.setErrorState(true);
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onFeedbackChanged(boolean stored, JSONArray states) {
        if (stored) {
            if (AttendeeApi.getInstance().isLoggedIn()) {
                requestSync();
            } else if (!loginRequested) {
                loginRequested = true;
                AttendeeApi.getInstance().syncThenPrompt(activity, new AttendeeApi.LoginResultListener() {
                    @Override
                    public void onResult(boolean sync) {
                        requestSync();
                    }

                    @Override
                    public void onCancelled() {
                        /* no-op */
                    }

                    @Override
                    public void onError() {
                        /* no-op */
                    }
                });
            }
        }
    }

    /**
     * Empty hook that buildQuestions calls after each question, passing the answers container.
     */
    protected void onAttachContent(ViewGroup contentLayout) {
    }
}
