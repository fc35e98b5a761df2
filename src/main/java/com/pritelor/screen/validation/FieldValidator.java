package com.pritelor.screen.validation;

import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Checks the value of a field of one type.
 *
 * @param <T> the type of value
 */
public interface FieldValidator<T> {

    /**
     * @return whether the field's value is valid; when not, {@link #getErrorMessage()} tells why
     */
    boolean validate(CreateAccountField<T> input);

    /**
     * @return why the last value checked is not valid, or null
     */
    String getErrorMessage();

    /**
     * @return the type of field checked
     */
    CreateAccountField.FieldType getField();
}
