package com.pritelor.screen.validation;

import com.pritelor.config.Strings;
import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Compares two fields.
 * <p>
 * Whenever calling `matches` the status is updated.
 * When the fields differ in type or value an error message is set.
 * <p>
 * To check the current status call `getMessage`.
 */
public class ValueChangeTracker {
    private final CreateAccountField current;
    private final CreateAccountField previous;
    private String message;

    /**
     * Create a new instance.
     *
     * @param current  current field
     * @param previous field to compare with
     */
    public ValueChangeTracker(CreateAccountField current, CreateAccountField previous) {
        this.current = current;
        this.previous = previous;
    }

    /**
     * Whether both fields have the same type and value.
     * <p>
     * When they don't, the message is updated.
     *
     * @return {@code true} both fields have the same type and value.
     * {@code false} otherwise.
     */
    public boolean matches() {

        // True only when previous exists, both types are equal, and the values are both null or
        // equal by equals. A null previous always counts as a mismatch. current must not be null.
        boolean matching = previous != null && current.getType() == previous.getType()
                &&
                (
                        (previous.getValue() == null && current.getValue() == null)
                                ||
                                (current.getValue() != null && current.getValue().equals(previous.getValue()))
                );

        // The message is set on a mismatch and cleared on a match, so getMessage reflects the
        // latest call. A missing previous field gets an empty label.
        if (!matching) {
            message = Strings.createAccountConfirmFieldsMismatchMessage(
                    current.getLabel(),
                    previous == null ? "" : previous.getLabel()
            );
        } else {
            message = null;
        }

        return matching;
    }

    /**
     * The last known message.
     *
     * @return message for status
     */
    public String getMessage() {
        return message;
    }
}
