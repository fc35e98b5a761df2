package com.pritelor.screen.validation;

import android.text.TextUtils;

import com.pritelor.config.Strings;
import com.pritelor.screen.createaccount.PasswordValue;
import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Validation functionality for a password.
 * <p>
 * When required, validate based on following...
 * <ul>
 * <li>Not empty</li>
 * <li>Minimum length</li>
 * <li>Confirmation not empty</li>
 * <li>Match</li>
 * </ul>
 */
public class PasswordValidator implements FieldValidator<PasswordValue> {
    private final CreateAccountField.FieldType field;
    private String errorMessage;

    /**
     * Create a new instance.
     *
     * @param field type of field
     */
    public PasswordValidator(CreateAccountField.FieldType field) {
        this.field = field;
    }

    @Override
    public boolean validate(CreateAccountField<PasswordValue> input) {
        errorMessage = null;

        boolean valid = false;

        if (input != null) {
            PasswordValue value = input.getValue();

            // Only required fields are checked. Checks stop at the first failure: missing
            // password, too short, missing confirmation, mismatch.
            if (input.isRequired()) {
                if (value == null || TextUtils.isEmpty(value.getPassword())) {
                    errorMessage = input.getRequiredMessage();
                } else if (value.getPassword().length() < input.getMinLength()) {
                    errorMessage = Strings.createAccountPasswordShortMessage(input.getMinLength());
                } else if (TextUtils.isEmpty(value.getConfirmation())) {
                    // An empty confirmation reuses the field's required message, not the mismatch
                    // message.
                    errorMessage = input.getRequiredMessage();
                } else if (!value.getPassword().equals(value.getConfirmation())) {
                    // Only the password is measured. The confirmation is only compared to it,
                    // exactly and case-sensitively.
                    errorMessage = Strings.createAccountPasswordsMismatchMessage();
                } else {
                    valid = true;
                }
            } else {
                // Nothing is checked when the password is not required.
                valid = true;
            }
        } else {
            // A null input passes.
            valid = true;
        }

        return valid;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public CreateAccountField.FieldType getField() {
        return field;
    }
}
