package com.pritelor.screen.createaccount.field;

/**
 * A field was bound to a view or validator of another type.
 */
public class InvalidFieldException extends RuntimeException {

    public InvalidFieldException(CreateAccountField.FieldType expected, CreateAccountField.FieldType actual) {
        super("Expected a field of type " + expected + " but got " + actual);
    }
}
