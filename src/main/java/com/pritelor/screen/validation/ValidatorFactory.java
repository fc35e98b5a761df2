package com.pritelor.screen.validation;

import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Verify field values.
 */
public interface ValidatorFactory {

    /**
     * Create a validator for a given field.
     *
     * @param field type of field
     * @return value validator
     */
    FieldValidator create(CreateAccountField.FieldType field);

}
