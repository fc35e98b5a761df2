/*
 * Picks a new validator for each field type: text, number, bool, password and email each map to
 * their own class, and any other type gets null.
 */
package com.pritelor.screen.validation;

import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Get the concrete implementation of a field value validator.
 */
public class DefaultValidatorFactory implements ValidatorFactory {

    @Override
    public FieldValidator<?> create(CreateAccountField.FieldType field) {
        FieldValidator<?> validator;

        switch (field) {
            case text:
                validator = new TextValidator(field);
                break;
            case number:
                validator = new NumberValidator(field);
                break;
            case bool:
                validator = new BooleanValidator(field);
                break;
            case password:
                validator = new PasswordValidator(field);
                break;
            case email:
                validator = new EmailValidator(field);
                break;
            default:
                // Callers must handle null for field types without a validator.
                validator = null;
        }

        return validator;
    }
}
