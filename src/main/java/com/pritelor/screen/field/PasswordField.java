/*
 * Edits a password account field as two boxes, password and confirmation, each in its own nested
 * input layout, and keeps both texts together as one PasswordValue. bindData() sets the hints and
 * counters, loads a stored pair and attaches this class to both boxes as focus listener and text
 * watcher. Each edit in either box stores a fresh pair in the field, and focus leaving either box
 * stores the pair and validates it.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.screen.createaccount.PasswordValue;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.R;

public class PasswordField extends FormField<PasswordValue> implements TextWatcher {

    private EditText passwordInput;
    private EditText confirmInput;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmLayout;

    public PasswordField(Context context) {
        super(context);
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.password;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_password;
    }

    @Override
    protected void findViews() {
        passwordInput = findViewById(R.id.et_password);
        passwordLayout = findViewById(R.id.til_password);
        confirmInput = findViewById(R.id.et_confirm_password);
        confirmLayout = findViewById(R.id.til_confirm_password);
    }

    @Override
    public void bindData() {
        if (passwordInput == null || confirmInput == null
                || passwordLayout == null || confirmLayout == null
                || field == null) {
            return;
        }

        String confirmHintText = field.getConfirmHintText();
        // When the confirm label is null or empty, the confirm box uses the localized default.
        String confirmHint = TextUtils.isEmpty(confirmHintText) ? LocalizedStrings.confirmPasswordHint() : confirmHintText;
        passwordLayout.setHint(field.getLabel());
        confirmLayout.setHint(confirmHint);

        PasswordValue values = field.getValue();
        if (values != null) {
            passwordInput.setText(values.getPassword());
            confirmInput.setText(values.getConfirmation());
        }

        passwordInput.setOnFocusChangeListener(this);
        confirmInput.setOnFocusChangeListener(this);
        // Removing before adding keeps repeated binds from attaching the watcher twice to the same
        // box.
        passwordInput.removeTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        confirmInput.removeTextChangedListener(this);
        confirmInput.addTextChangedListener(this);
        // Only the counters follow the max length; no length filter is applied to either box.
        passwordLayout.setCounterEnabled(field.getMaxLength() > 0);
        confirmLayout.setCounterEnabled(field.getMaxLength() > 0);
    }

    /**
     * Errors from validate() or the base class show on the password box only, not on this outer
     * layout or the confirm box; the null check covers calls made before findViews() has run.
     */
    @Override
    public void setError(CharSequence error) {
        if (passwordLayout != null) {
            passwordLayout.setError(error);
        }
    }

    /**
     * Whatever the argument, the password box's error is switched off, which is how a passing
     * validate() clears an error set through setError().
     */
    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        if (passwordLayout != null) {
            passwordLayout.setErrorEnabled(false);
        }
    }

    @Override
    public PasswordValue getValue() {
        // Builds a new pair from both boxes on each call; the result is null only if either box
        // was not found.
        return (passwordInput != null && confirmInput != null)
            ? new PasswordValue(passwordInput.getText().toString(), confirmInput.getText().toString())
            : null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Moving focus from the password box to the confirm box also gets here, so the pair is
        // validated while the confirmation may still be empty.
        if (!hasFocus && field != null && passwordInput != null && confirmInput != null) {
            PasswordValue value = new PasswordValue(
                passwordInput.getText().toString(),
                confirmInput.getText().toString()
            );
            field.setValue(value);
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
        if (field != null) {
            field.setValue(getValue());
        }
    }
}
