package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.util.AppUtil;

/**
 * A card pinned to the bottom of a RelativeLayout, with a message, a dismiss button and an action
 * button. Either button animates the card out and removes it from its parent.
 */
public class BottomSheetRequestView extends CardView {

    private Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    /**
     * The same duration is used by both slideIn() and animateOut().
     */
    private long animationDuration = 250;

    private TextView messageView;
    private TextView dismissButton;
    private TextView actionButton;

    private View.OnClickListener actionListener;

    public BottomSheetRequestView(Context context) {
        super(context);
        setupViews();
    }

    /**
     * Sets up the views and handles interactions
     */
    private void setupViews() {

        // inflate layout
        LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_sheet_request, this, true);

        // set up the views
        messageView = (TextView) findViewById(R.id.tv_message);
        dismissButton = (TextView) findViewById(R.id.btn_dismiss);
        actionButton = (TextView) findViewById(R.id.btn_action);

        // dismiss click
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // close
                animateOut();
            }
        });

        // action click
        actionButton.setOnClickListener(new OnClickListener() {
            // The card starts closing before actionListener runs. With no listener set, the button
            // only closes the card.
            @Override
            public void onClick(View v) {

                // animate out
                animateOut();

                // fire action click
                if (actionListener!=null) {
                    actionListener.onClick(v);
                }
            }
        });

        // set elevation
        setCardElevation(4.0f);

        // set corner radius
        setRadius(0);

        // set background
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_bottom_sheet_request));
    }

    /**
     * Slides the view into place, if it has a parent
     * @return whether the view has a parent
     */
    public boolean slideIn() {

        // If the view is not attached, nothing is animated and false is returned.
        ViewGroup parent = (ViewGroup)this.getParent();
        if (parent!=null) {

            ViewCompat.setTranslationY(this, getHeight());

            ViewCompat.animate(this)
                    .translationY(0.0f)
                    .setInterpolator(interpolator)
                    .setDuration(animationDuration)
                    .start();

        }

        return parent!=null;
    }

    /**
     * Animates the view out of the screen, and remove itself from the parent
     */
    private void animateOut() {

        ViewCompat.animate(this)
                .translationY(getHeight())
                .setInterpolator(interpolator)
                .setDuration(animationDuration)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);

                        // The parent is read again when the callback runs, and a null parent is
                        // skipped. This covers a view that was already removed, for example when
                        // the tagged subclass replaced it.
                        ViewGroup parent = (ViewGroup)view.getParent();

                        if (parent!=null) {
                            parent.removeView(view);
                        }
                    }

                })
                .start();

    }

    /**
     * Sets the message
     * @param message - the message for the display
     */
    public BottomSheetRequestView setMessage(String message) {
        // Returns this so calls can be chained; the tagged subclass overrides this to return its
        // own type.
        this.messageView.setText(message);
        return this;
    }

    /**
     * Sets the fire action listener
     * @param listener - called when the firing happens
     */
    public BottomSheetRequestView setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    /**
     * Quick method for display the view
     * @param parent - the parent view, to which the layout params will be created and assigned
     * @param message - the message
     * @param applicationContext - the context
     * @return the view instance
     */
    public static BottomSheetRequestView show (RelativeLayout parent, String message, Context applicationContext) {

        // With a null parent the view is still created and returned, but it is not attached, so
        // slideIn() returns false.
        BottomSheetRequestView view = new BottomSheetRequestView(applicationContext);

        // set the message
        view.setMessage(message);

        if (parent!=null) {

            int width = ViewGroup.LayoutParams.MATCH_PARENT;

            // try to set smaller layout params for tablets
            if (AppUtil.isTablet()) {
                // On tablets the card gets a fixed width of 496 converted by AppUtil.dimensToPx
                // instead of the full width.
                width = AppUtil.dimensToPx(496);
            }

            // set the layout params
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Aligned to the bottom and centred, so the narrower tablet card sits in the middle.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            view.setLayoutParams(layoutParams);

            // add it to the parent
            parent.addView(view);
        }

        return view;
    }
}
