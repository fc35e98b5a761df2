package com.pritelor.screen.validation;

import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Validator.
 * <p>
 * When the field is marked as required, the value must be `true`.
 */
public class BooleanValidator implements FieldValidator<Boolean> {
    private final CreateAccountField.FieldType field;
    private String errorMessage;

    /**
     * Create a new instance.
     *
     * @param field type of field
     */
    public BooleanValidator(CreateAccountField.FieldType field) {
        this.field = field;
    }

    @Override
    public boolean validate(CreateAccountField<Boolean> input) {
        // Cleared first so a message from an earlier failing call never outlives a passing one.
        errorMessage = null;

        boolean valid = true;

        if (input != null) {
            Boolean value = input.getValue();

            // A required flag passes only when it is exactly true, so null counts as unchecked. A
            // null input always passes.
            if (input.isRequired() && (value == null || !value)) {
                valid = false;
            }

            if (!valid) {
                errorMessage = input.getRequiredMessage();
            }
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
