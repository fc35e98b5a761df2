package com.pritelor.screen.validation;

import android.text.TextUtils;

import com.pritelor.config.Strings;
import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Validation functionality for text.
 * <p>
 * Validate based on following...
 * <ul>
 * <li>Not empty, when required</li>
 * <li>Minimum length, when required or not empty</li>
 * </ul>
 */
public class TextValidator implements FieldValidator<String> {
    private final CreateAccountField.FieldType field;
    private String errorMessage;

    /**
     * Create a new instance.
     *
     * @param field type of field
     */
    public TextValidator(CreateAccountField.FieldType field) {
        this.field = field;
    }

    @Override
    public boolean validate(CreateAccountField<String> input) {
        errorMessage = null;

        boolean valid = false;

        if (input != null) {
            String value = input.getValue();

            // Checks stop at the first failure. A null input is valid, and so is an empty optional
            // field.
            if (input.isRequired() && TextUtils.isEmpty(value)) {
                errorMessage = input.getRequiredMessage();
            } else if ((input.isRequired() || !TextUtils.isEmpty(value))
                    && value != null
                    && value.length() < input.getMinLength()
            ) {
                // A required empty value is reported as required, not as too short. With a minimum
                // of 3, "ab" fails, while "" passes when optional.
                errorMessage = Strings.createAccountTextShortMessage(input.getMinLength());
            } else {
                valid = true;
            }
        } else {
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
