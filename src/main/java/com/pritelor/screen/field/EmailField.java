/*
 * Edits an email account field in a single text box wrapped by this layout. bindData() sets the
 * hint, the counter and an optional length limit, loads the stored value and attaches the
 * listeners. Every edit then copies the raw text into the field, and losing focus copies it again
 * and validates.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class EmailField extends FormField<String> implements TextWatcher {

    private EditText editText;

    public EmailField(Context context) {
        super(context);
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.email;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_email;
    }

    @Override
    protected void findViews() {
        editText = findViewById(R.id.et_email);
    }

    @Override
    public void bindData() {
        if (editText == null || field == null) {
            return;
        }

        setHint(field.getLabel());
        setCounterEnabled(field.getMaxLength() > 0);
        // A max length of zero or less means no counter and no limit; the empty filter array drops
        // any limit set by an earlier bind.
        if (field.getMaxLength() > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(field.getMaxLength())});
        } else {
            editText.setFilters(new InputFilter[0]);
        }

        // Removing this watcher first keeps repeated binds from registering it twice, and setText
        // then does not echo the value back through afterTextChanged.
        editText.removeTextChangedListener(this);
        editText.setText(field.getValue());
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
    }

    @Override
    public String getValue() {
        return editText == null ? null : editText.getText().toString().trim();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && editText != null) {
            field.setValue(editText.getText().toString());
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
        if (editText != null && field != null) {
            field.setValue(editText.getText().toString());
        }
    }
}
