package com.pritelor.screen.field;

import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Makes the view of a form field.
 */
public interface FieldViewFactory {

    /**
     * @return a new, unbound view for the type, or null when there is none
     */
    FormField<?> create(CreateAccountField.FieldType type);
}
