package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.selbero.azimov.util.FontManager;

/**
 * One answer of a multiple choice question, shown in the app's custom font.
 */
public class AnswerButton extends AppCompatRadioButton {

    public AnswerButton(Context context) {
        super(context);
        FontManager.getInstance(context).applyCustomFont(this);
    }
}
