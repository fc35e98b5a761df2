package com.pritelor.screen.validation;

import com.pritelor.config.Strings;
import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Validation functionality for a number.
 * <p>
 * Validate based on following...
 * <ul>
 * <li>Not null, when required</li>
 * <li>Minimum length, when required or not null</li>
 * </ul>
 */
public class NumberValidator implements FieldValidator<Integer> {
    private final CreateAccountField.FieldType field;
    private String errorMessage;

    /**
     * Create a new instance.
     *
     * @param field type of field
     */
    public NumberValidator(CreateAccountField.FieldType field) {
        this.field = field;
    }

    @Override
    public boolean validate(CreateAccountField<Integer> input) {
        errorMessage = null;

        boolean valid = false;

        if (input != null) {
            Integer value = input.getValue();

            // A null input is valid, and so is an optional field left null.
            if (input.isRequired() && value == null) {
                errorMessage = input.getRequiredMessage();
            } else if ((input.isRequired() || value != null)
                    && ((value == null ? "" : value.toString()).length() < input.getMinLength())
            ) {
                // Length is the digit count of toString, so a minus sign counts. With a minimum of
                // 3, -12 passes and 12 fails. A required null value is caught by the earlier
                // branch.
                errorMessage = Strings.createAccountNumberShortMessage(input.getMinLength());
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
