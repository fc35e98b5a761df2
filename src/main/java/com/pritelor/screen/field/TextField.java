/*
 * Edits a free-text account field in a single text box wrapped by this layout. bindData() sets the
 * hint and counter, loads the stored text and attaches the listeners. Every edit stores the raw
 * text in the field, and losing focus stores it and validates.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class TextField extends FormField<String> implements TextWatcher {

    private EditText textInput;

    public TextField(Context context) {
        super(context);
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.text;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_text;
    }

    @Override
    protected void findViews() {
        textInput = findViewById(R.id.et_text);
    }

    @Override
    public void bindData() {
        if (textInput == null || field == null) {
            return;
        }

        setHint(field.getLabel());
        // The counter only displays the length; unlike the email field, no length filter is set.
        setCounterEnabled(field.getMaxLength() > 0);

        // A null stored value leaves an empty box.
        textInput.setText(field.getValue());
        textInput.setOnFocusChangeListener(this);
        textInput.addTextChangedListener(this);
    }

    @Override
    public String getValue() {
        // Returns the text untrimmed, so surrounding spaces reach the validator.
        return textInput == null ? null : textInput.getText().toString();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && textInput != null) {
            field.setValue(textInput.getText().toString());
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
        if (textInput != null && field != null) {
            field.setValue(textInput.getText().toString());
        }
    }
}
