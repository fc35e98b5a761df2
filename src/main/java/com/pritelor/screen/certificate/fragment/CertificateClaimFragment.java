/*
 * Builds the certificate claim screen. It has an optional evaluation section that opens the
 * feedback form, a credits slider shown when the user's role allows it, and up to three claim
 * buttons, one per configured certificate type. onViewCreated binds the views, sets up the empty
 * view's states and then shows either the content or the empty view, based on login and on whether
 * any event has been answered; onResume and the login listener repeat that check. A claim tap
 * starts an answer sync and, in direct-claim mode, also posts a claim whose credit value is read
 * back from the slider counter's text. claimCallback stays silent in direct-claim mode, so only
 * one of the two paths reports a result.
 */
package com.pritelor.screen.certificate.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.screen.feedback.FeedbackHelper;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AnswerSyncService;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AzimovLinearLayout;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Claim screen for certificates.
 *
 */

public class CertificateClaimFragment extends BaseFragment {
    /**
     * Supplies feedback completeness, answered event ids, the answer total, the max rating and the
     * role checks used throughout this screen.
     */
    private FeedbackHelper feedbackHelper = new FeedbackHelper();
    private LinearLayout containerLayout;
    private EmptyView emptyView;
    /**
     * Assigned only when the credits role is allowed; it stays null otherwise, and submitClaim
     * then keeps its default of 1.0 credits.
     */
    private TextView creditsCounter;
    /**
     * Receives the answer-sync result. In direct-claim mode the result dialog comes from the claim
     * request in submitClaim instead, so nothing is shown here.
     */
    private FinishListener claimCallback = new FinishListener() {
        @Override
        public void onFinish(Boolean result) {
            if (!AppSettings.isDirectClaim()) {
                showClaimResult(result);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_certificate_claim, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // refreshEmptyView needs emptyView, which bindViews assigns, and updateClaimVisibility
        // needs the configured empty view and container, so these three calls must run in this
        // order.
        bindViews(view);

        refreshEmptyView();

        updateClaimVisibility();
    }

    /**
     * Fills the three header containers, shows or hides the evaluation section and the credits
     * slider based on settings and role, and adds the claim buttons.
     */
    private void bindViews(View view) {
        containerLayout = (LinearLayout) view.findViewById(R.id.ll_claim_container);

        emptyView = (EmptyView) view.findViewById(R.id.empty_view);

        RelativeLayout evaluationLayout = (RelativeLayout) view.findViewById(R.id.rl_claim_evaluation_section);

        if (AppSettings.isEvaluationEnabled()) {
            ViewGroup layoutEvalHeader = (ViewGroup) view.findViewById(R.id.ll_evaluation_header);
            // The child-count check stops the header from being added twice to the same container.
            if (layoutEvalHeader.getChildCount() == 0) {
                layoutEvalHeader.addView(ViewUtils.HeaderBuilder.of(getAppContext(), Strings.accreditationFeedbackHeaderTitle()).build());
            }

            evaluationLayout.setVisibility(View.VISIBLE);

            // Evaluation title
            TextView title = (TextView) view.findViewById(R.id.tv_claim_evaluation_title);
            title.setText(Strings.accreditationOverallFeedbackTitle());

            // Evaluation subtitle
            TextView subtitle = (TextView) view.findViewById(R.id.tv_claim_evaluation_subtitle);
            subtitle.setText(Strings.accreditationOverallFeedbackSubtitle());

            // Evaluation button
            ImageView button = (ImageView) view.findViewById(R.id.iv_claim_evaluation_btn);
            // The icon reflects feedback completeness only at bind time; it is not updated when
            // feedback is completed later while this view exists.
            if (feedbackHelper.isFeedbackComplete()) {
                button.setImageResource(R.drawable.evaluation_complete);
            } else {
                button.setImageResource(R.drawable.evaluation_incomplete);
            }

            // Evaluation click listener
            evaluationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The feedback form opens only while feedback is enabled; otherwise the tap
                    // does nothing.
                    if (feedbackHelper.isFeedbackEnabled()) {
                        new CertificateDetailsFragment().show(getActivity().getSupportFragmentManager(), "dialog");
                    }
                }
            });
        } else {
            evaluationLayout.setVisibility(View.GONE);
        }

        ViewGroup layoutCreditsHeader = (ViewGroup) view.findViewById(R.id.ll_credits_header);
        if (layoutCreditsHeader.getChildCount() == 0) {
            layoutCreditsHeader.addView(ViewUtils.HeaderBuilder.of(getAppContext(), Strings.accreditationCertificatesHeaderTitle()).build());
        }

        // Without this role the whole credits layout is hidden and creditsCounter stays null.
        if (feedbackHelper.isRoleAllowed(AppSettings.getCreditsRoleKey())) {
            // Credits name
            TextView name = (TextView) view.findViewById(R.id.tv_credits_name);
            name.setText(Strings.accreditationTotalCreditTitle());

            // Credits slider
            ViewGroup creditsLayout = (ViewGroup) view.findViewById(R.id.ll_credits_slider);
            creditsLayout.addView(createCreditsSlider(), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            // Credits counter
            creditsCounter = (TextView) creditsLayout.findViewById(R.id.tv_certificate_slider_counter);
        } else {
            View layoutCredits = view.findViewById(R.id.ll_credits_layout);
            layoutCredits.setVisibility(View.GONE);
        }

        ViewGroup layoutButtonHeader = (ViewGroup) view.findViewById(R.id.ll_button_header);
        if (layoutButtonHeader.getChildCount() == 0) {
            layoutButtonHeader.addView(ViewUtils.HeaderBuilder.of(getAppContext(), Strings.accreditationRequestHeaderTitle()).build());
        }

        LinearLayout claimLayout = (LinearLayout) view.findViewById(R.id.ll_credits_buttons);
        // Indices 0 to 2 select the three certificate configurations in addClaimButton; each one
        // adds a button only if its role is configured and allowed.
        for (int i = 0; i < 3; i++) {
            addClaimButton(claimLayout, i);
        }
    }

    /**
     * Content is shown only when the attendee API is ready and at least one event has an answer;
     * either one missing shows the empty view.
     */
    private void updateClaimVisibility() {
        boolean validLogin = AttendeeApi.getInstance().isReadyForUse();
        boolean hasAnswers = feedbackHelper.getAnsweredEventIds().length > 0;

        if (!validLogin || !hasAnswers) {
            setContentVisible(false);
        } else {
            setContentVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateClaimVisibility();
    }

    /**
     * Given to the empty view's login request. After a result the visibility check runs again, and
     * a cancel or an error shows the empty view. Each callback is posted to the main thread before
     * it touches views.
     */
    protected AttendeeApi.LoginResultListener createRefreshListener() {
        return new AttendeeApi.LoginResultListener() {
            @Override
            public void onResult(boolean hasToken) {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateClaimVisibility();
                    }
                });
            }

            @Override
            public void onCancelled() {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setContentVisible(false);
                    }
                });
            }

            @Override
            public void onError() {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setContentVisible(false);
                    }
                });
            }
        };
    }

    /**
     * The index picks the role key, certificate name and title. No button is added when the role
     * key is empty or not allowed, and an index outside 0 to 2 leaves the role key empty, so it
     * adds nothing.
     */
    private void addClaimButton(LinearLayout linearLayout, int index) {
        String roleKey = "";
        String certName = "";
        String title = "";
        switch (index) {
            case 0: {
                roleKey = AppSettings.getRoleKey1();
                certName = AppSettings.getCertName1();
                title = Strings.accreditationCertificateTypeOneRequestTitle();
                break;
            }
            case 1: {
                roleKey = AppSettings.getRoleKey2();
                certName = AppSettings.getCertName2();
                title = Strings.accreditationCertificateTypeTwoRequestTitle();
                break;
            }
            case 2: {
                roleKey = AppSettings.getRoleKey3();
                certName = AppSettings.getCertName3();
                title = Strings.accreditationCertificateTypeAttendanceRequestTitle();
                break;
            }
        }

        if (!AppUtil.isNotEmpty(roleKey) || !feedbackHelper.isRoleAllowed(roleKey)) {
            return;
        }

        Button button = createClaimButton();
        button.setText(title);

        // A final copy is needed so the anonymous click listener can capture the certificate name.
        final String claimName = certName;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When evaluation is enabled, a claim needs complete feedback and shows the
                // incomplete-feedback dialog otherwise. In both branches the sync is only started,
                // and submitClaim runs right away without waiting for claimCallback.
                if (AppSettings.isEvaluationEnabled()) {
                    if (feedbackHelper.isFeedbackComplete()) {
                        AnswerSyncService.getInstance().sync(claimCallback);
                        if (AppSettings.isDirectClaim()) {
                            submitClaim(claimName);
                        }
                    } else {
                        showClaimError();
                    }
                } else {
                    AnswerSyncService.getInstance().sync(claimCallback);
                    if (AppSettings.isDirectClaim()) {
                        submitClaim(claimName);
                    }
                }
            }
        });

        linearLayout.addView(button);
    }

    /**
     * Builds an unstyled-text claim button: default button background, themed text color, full
     * width, and 5 dp padding converted by AppUtil.dimensToPx.
     */
    public Button createClaimButton() {
        Button button = new Button(getContext());
        button.setBackgroundResource(R.drawable.btn_default);
        button.setTextColor(ThemeManager.getColor(getContext(), R.color.default_btn_text_color));
        button.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        int padding = AppUtil.dimensToPx(5);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * Inflates the credits slider. Each SeekBar progress unit stands for 0.5 credits, and the max
     * is twice the max rating. For example, a max rating of 5 gives a max of 10 units, which is
     * 5.0 credits at the right end.
     */
    private LinearLayout createCreditsSlider() {
        // Held in a one-element array so the anonymous listeners below can read it; the snapping
        // step is 0.25 credits.
        final double[] sliderStep = new double[]{0.25};

        // Inflate the slider layout
        LinearLayout layout = (LinearLayout) View.inflate(getAppContext(), R.layout.certificate_slider, null);
        final AzimovLinearLayout linearLayout = (AzimovLinearLayout) layout.findViewById(R.id.ll_certificate_slider);
        final TextView counter = (TextView) layout.findViewById(R.id.tv_certificate_slider_counter);

        // Initial counter value
        setCounterText(counter, 0);

        // The slider object; each progress unit is worth 0.5
        final SeekBar slider = (SeekBar) linearLayout.findViewById(R.id.sb_certificate_slider);
        int primaryColor = ThemeManager.getColor(getContext(), R.color.colorAccent);
        int[] colors = new int[]{primaryColor};
        // An empty state set matches every state, so the track background takes the accent color
        // at all times.
        slider.setProgressBackgroundTintList(new ColorStateList(new int[][]{{}}, colors));
        int maxRating = feedbackHelper.getMaxRating();
        slider.setMax(2 * maxRating);

        // The slider starts at the answer total. For example, a total of 3.5 is set as progress 7,
        // and the counter reads 3.5.
        double total = feedbackHelper.getAnswerTotal();
        setSliderProgress(slider, counter, total, 0.5);

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateCounter(progress);
            }

            private void updateCounter(int progress) {
                // Example: progress 7 times 0.5 gives 3.5, shown as "3.5".
                BigDecimal increment = BigDecimal.valueOf(0.5);
                BigDecimal product = BigDecimal.valueOf(progress).multiply(increment);
                setCounterText(counter, product.doubleValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the value is snapped and the slider and counter are set again.
                // Because progress times 0.5 is always a multiple of 0.25, the snap returns that
                // same value: progress 7 gives 3.5, which goes back in as progress 7.
                int progress = seekBar.getProgress();
                double snappedTo = snapToStep(progress);
                setSliderProgress(seekBar, counter, snappedTo, 0.5);
            }

            // Snaps the value to the nearest step, never past the slider's maximum
            private double snapToStep(int progress) {
                double actualProgress = progress * 0.5;
                double closestStep = 0;

                while (closestStep < actualProgress) {
                    closestStep += sliderStep[0];
                }

                if (closestStep > slider.getMax() * 0.5) {
                    return closestStep - sliderStep[0];
                }

                double floorStep = Math.max(0, closestStep - sliderStep[0]);

                if ((actualProgress - floorStep) < (closestStep - actualProgress)) {
                    return floorStep;
                } else {
                    return closestStep;
                }
            }
        });

        /* adjust the layout when the parent container is resized */
        linearLayout.setOnSizeChangedListener(new AzimovLinearLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged() {
                final RelativeLayout notches = (RelativeLayout)
                        linearLayout.findViewById(R.id.rl_certificate_slider_notches);

                final RelativeLayout notchLabels = (RelativeLayout)
                        linearLayout.findViewById(R.id.rl_certificate_slider_notches_text);

                if (notches.getChildCount() == 0) {
                    notches.post(new Runnable() {
                        @Override
                        public void run() {
                            int thumbWidth = ResourceUtils.getThumbWidth(getAppContext(), slider);
                            // The notch row is padded by half the thumb width, and the usable
                            // width leaves out the thumb, so the end notches line up with the
                            // thumb's center at either end. For example, 400 px of usable width
                            // and a max of 10 gives notches 40 px apart.
                            int thumbPadding = thumbWidth / 2;
                            notches.setPadding(thumbPadding, 0, thumbPadding - 1, 0);
                            int width = slider.getMeasuredWidth() - thumbWidth;
                            int max = slider.getMax();
                            double offset = width / (double) max;
                            // With a step of 0.25 this gives 0.25 / 0.5 * 20 = 10, so every tenth
                            // unit (every 5 credits) gets a tall notch and a label.
                            double modulo = sliderStep[0] / 0.5 * 20;

                            int color = ThemeManager.getColor(getContext(), R.color.row_title_textColor);

                            for (int i = 0; i <= max; i++) {
                                View v = new View(getAppContext());
                                v.setBackgroundColor(color);
                                int size = 1;
                                // Marked notches are 5 dp tall; all the others are 1 px tall and 1
                                // px wide.
                                if (i % modulo == 0) {
                                    size = AppUtil.dimensToPx(5);
                                }
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, size);
                                params.setMargins((int) (i * offset), 0, 0, 0);
                                notches.addView(v, params);
                            }

                            int lastMax = 0;

                            for (int i = 0; i <= max; i++) {
                                if (i % modulo == 0) {
                                    AzimovTextView t = new AzimovTextView(getAppContext());
                                    t.setTextColor(color);
                                    // The label shows the credit value with no decimals; for
                                    // example, unit 10 gives "5".
                                    String notchText = String.format("%.0f", i * 0.5);
                                    t.setText(notchText);
                                    float txtSize = t.getPaint().measureText(notchText);

                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );

                                    // Centers each label under its notch. lastMax holds the right
                                    // edge of the last label placed (0 before the first), and a
                                    // label whose left edge does not pass it is dropped, so labels
                                    // never overlap.
                                    int leftMargin = (int) (thumbPadding + i * offset - txtSize / 2 + 1);
                                    if (leftMargin > lastMax) {
                                        params.setMargins(leftMargin, 0, 0, 0);
                                        notchLabels.addView(t, params);
                                        lastMax = (int) (leftMargin + txtSize);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        // Disable the slider if not allowed to drag it
        if (!AppSettings.isSliderDraggable()) {
            // Returning true takes every touch before the SeekBar sees it, so the user cannot drag
            // it. Progress set in code still moves it.
            slider.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        return layout;
    }

    private void setCounterText(TextView counter, double counterVal) {
        // String.format without a locale uses the default locale, so the decimal separator can be
        // a comma; submitClaim allows for that when it parses the text back.
        counter.setText(String.format("%.1f", counterVal));
    }

    /**
     * The credit value is divided by the step and truncated to a whole unit. For example, 3.5 /
     * 0.5 gives progress 7, and 3.25 gives 6 while the counter still shows 3.3 or 3.2, depending
     * on rounding.
     */
    private void setSliderProgress(SeekBar slider, TextView counter, double progress, double step) {
        setCounterText(counter, progress);
        slider.setProgress((int) (progress / step));
    }

    /**
     * Posts a claim for the given certificate. With no network it returns silently and no dialog
     * appears. Credits default to 1.0 and stay there for the "attendance" certificate; for other
     * certificates they come from the counter text, and a value of 0 is refused with a toast
     * before any request is sent.
     */
    private void submitClaim(final String certName) {
        if (!NetworkUtils.isConnected()) {
            return;
        }

        Attendee2 attendee = AttendeeApi.getInstance().getCurrentAttendee();

        HashMap<String, Object> params = new HashMap<>();
        params.put("cert_name", certName);
        // The email comes from global preferences, with an empty string if it was never stored;
        // full_name is empty when there is no current attendee.
        params.put("email", GlobalPreferences.getInstance().getString("external_user_profile_email", ""));
        params.put("full_name", (attendee == null) ? "" : attendee.getFullName());
        params.put("mode", "email");

        double credits = 1.0;

        if (!certName.equals("attendance")) {
            if (creditsCounter != null) {
                String creditsTotalStr = creditsCounter.getText().toString();
                // The comma is replaced by a point so text formatted in a comma-decimal locale
                // (for example "2,5") parses as 2.5.
                creditsTotalStr = creditsTotalStr.replace(",", ".");
                // 1.0 is passed as the fallback, and a null result also leaves credits at 1.0.
                Double parsedCredits = Hashing.parseOrDefault(creditsTotalStr, 1.0);
                if (parsedCredits != null) {
                    credits = parsedCredits;
                }

                if (credits == 0) {
                    MessageFactory.createToast().setText("You cannot claim 0 credits").show();
                    return;
                }
            }
        }

        params.put("credit", credits);

        String url = ApiEndpoint.getBaseUrl();
        // The claim path format from settings is filled with the stored pid and appended to the
        // API base URL.
        url += String.format(AppSettings.getClaimPathFormat(), StorageUtils.getPid());

        ApiRequest.create(Controller.getContext(), url)
                .setParams(params)
                .setJsonContentType()
                .setDeprecatedObjectCallback(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject json) {
                        // In direct-claim mode, this request's result is the only one shown to the
                        // user.
                        showClaimResult(success);
                    }
                })
                .execute();
    }

    /**
     * A null result is treated as a failure. The dialog is built inside
     * AppUtil.runIfFragmentActive because the result can arrive from the sync callback or the
     * network response after the user has left the screen.
     */
    private void showClaimResult(final Boolean success) {
        AppUtil.runIfFragmentActive(this, new Runnable() {
            @Override
            public void run() {
                String title;
                String message;

                if (success != null && success) {
                    title = Strings.accreditationCertificateRequestSubmittedAlertTitle();
                    message = Strings.accreditationCertificateRequestSubmittedAlertMessage();
                } else {
                    title = "Error";
                    message = Strings.accreditationCertificateRequestFailedAlertTitle();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(title);
                builder.setMessage(message);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.create().show();
            }
        });
    }

    /**
     * Shown instead of claiming when evaluation is enabled but the overall feedback is not
     * complete; the OK button only closes it.
     */
    private void showClaimError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = Strings.accreditationOverallFeedbackIncompleteTitle();
        String message = Strings.accreditationOverallFeedbackIncompleteMessage();

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /**
     * Does nothing until emptyView is bound. Otherwise it swaps between the claim container and
     * the empty view, using empty-view state 0 when the attendee API is ready and 2 when it is
     * not.
     */
    protected void setContentVisible(boolean validContent) {
        if (emptyView != null) {
            /* hide the empty-view and show content */
            if (validContent) {
                emptyView.setVisibility(View.GONE);
                containerLayout.setVisibility(View.VISIBLE);
            } else {
                /* show a different state, according to the user's login status */
                int emptyState = AttendeeApi.getInstance().isReadyForUse() ? 0 : 2;
                emptyView.setState(emptyState);
                emptyView.setVisibility(View.VISIBLE);
                containerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the empty view and builds its two states, first the favoriting one and then the login
     * one. The login state's request uses createRefreshListener, so a login brings the visibility
     * check back on this screen.
     */
    private void refreshEmptyView() {
        if (emptyView != null) {
            /* prepare the emptyView */
            emptyView.setVisibility(View.GONE);
            /* empty state */
            EmptyView.Builder.forView(emptyView)
                    .setTitle(Strings.accreditationNeedsFavoritingStateTitle())
                    .setSubtitle(Strings.accreditationNeedsFavoritingStateSubtitle())
                    .build();
            /* login state */
            EmptyView.Builder.forView(emptyView)
                    .setTitle(Strings.accreditationNeedsLoginStateTitle())
                    .setSubtitle(Strings.accreditationNeedsLoginStateSubtitle())
                    .setLoginRequest(getActivity(),
                            feedbackHelper.getLoginLabel(),
                            createRefreshListener())
                    .build();
        }
    }
}
