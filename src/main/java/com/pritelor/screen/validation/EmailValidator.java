package com.pritelor.screen.validation;

import android.text.TextUtils;
import android.util.Patterns;

import com.pritelor.config.Strings;
import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Validation functionality for an email.
 * <p>
 * Validate based on following...
 * <ul>
 * <li>Not empty, when required</li>
 * <li>Minimum length, when required or not empty</li>
 * <li>Email pattern using {@link android.util.Patterns#EMAIL_ADDRESS}, when not empty</li>
 * </ul>
 */
public class EmailValidator implements FieldValidator<String> {
    private final CreateAccountField.FieldType field;
    private String errorMessage;

    /**
     * Create a new instance.
     *
     * @param field type of field
     */
    public EmailValidator(CreateAccountField.FieldType field) {
        this.field = field;
    }

    @Override
    public boolean validate(CreateAccountField<String> input) {
        // Reset on every call so getErrorMessage reflects only the latest check.
        errorMessage = null;

        boolean valid = false;

        if (input != null) {
            String value = input.getValue();

            // Checks stop at the first failure, in this order: required but empty, too short, bad
            // pattern. A null input counts as valid.
            if (input.isRequired() && TextUtils.isEmpty(value)) {
                errorMessage = input.getRequiredMessage();
            } else if ((input.isRequired() || !TextUtils.isEmpty(value))
                    && value != null
                    && value.length() < input.getMinLength()
            ) {
                // Length applies to an optional field only once something is typed, so an empty
                // optional email passes.
                errorMessage = Strings.createAccountEmailShortMessage(input.getMinLength());
            } else if (!TextUtils.isEmpty(value) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                // The whole string must match the platform email pattern.
                errorMessage = Strings.createAccountEmailInvalidFormatMessage();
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
