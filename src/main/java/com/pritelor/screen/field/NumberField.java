/*
 * Edits an integer account field through a text box, parsing its text with Integer.valueOf. Text
 * that does not parse, such as an empty box, "12a" or a value past the int range, sets the
 * localized invalid-number error and becomes null. Each edit stores the parse result, and losing
 * focus stores it and validates.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

import java.util.Locale;

public class NumberField extends FormField<Integer> implements TextWatcher {

    private EditText numberInput;

    public NumberField(Context context) {
        super(context);
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.number;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_number;
    }

    @Override
    protected void findViews() {
        numberInput = findViewById(R.id.et_text);
    }

    @Override
    public void bindData() {
        if (numberInput == null || field == null) {
            return;
        }

        setHint(field.getLabel());
        // Only the counter follows the max length; no length filter is applied here.
        setCounterEnabled(field.getMaxLength() > 0);

        Integer value = field.getValue();
        // A null stored value leaves the box text as it is.
        if (value != null) {
            numberInput.setText(String.format(Locale.getDefault(), "%d", value));
        }

        numberInput.setOnFocusChangeListener(this);
        numberInput.removeTextChangedListener(this);
        numberInput.addTextChangedListener(this);
    }

    @Override
    public Integer getValue() {
        if (numberInput != null) {
            try {
                return Integer.valueOf(numberInput.getText().toString());
            } catch (NumberFormatException e) {
                setError(LocalizedStrings.invalidNumberMessage());
            }
        }
        return null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && numberInput != null) {
            try {
                Integer value = Integer.valueOf(numberInput.getText().toString());
                field.setValue(value);
            } catch (NumberFormatException e) {
                setError(LocalizedStrings.invalidNumberMessage());
            }
            // validate() parses again and stores the result, null on failure. It then either
            // replaces the invalid-number error with the validator's message or, if the validator
            // accepts the value, clears it.
            validate();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (numberInput != null && field != null) {
            // Runs on every edit, so clearing the box shows the invalid-number error at once and
            // stores null.
            field.setValue(getValue());
        }
    }
}
