/*
 * Maps each supported account field type to a new, unbound form field view built with the stored
 * context; the caller must still call bind() on the result.
 */
package com.pritelor.screen.field;

import android.content.Context;

import com.pritelor.screen.createaccount.field.CreateAccountField;

public class FieldFactory implements FieldViewFactory {
    private final Context context;

    public FieldFactory(Context context) {
        this.context = context;
    }

    @Override
    public FormField<?> create(CreateAccountField.FieldType type) {
        switch (type) {
            case text:
                return new TextField(context);
            case number:
                return new NumberField(context);
            case bool:
                return new CheckBoxField(context);
            case password:
                return new PasswordField(context);
            case email:
                return new EmailField(context);
            // Any other type gives null, so callers must check the result; a null type makes the
            // switch throw NullPointerException.
            default:
                return null;
        }
    }
}
