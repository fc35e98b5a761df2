package com.pritelor.screen.createaccount.field;

import android.os.Parcelable;

/**
 * A field of the create account form, as the server describes it, with the value the user gave.
 *
 * @param <T> the type of value
 */
public interface CreateAccountField<T> extends Parcelable {

    /**
     * The kinds of field.
     */
    enum FieldType {
        text,
        email,
        number,
        password,
        bool
    }

    FieldType getType();

    void setKey(String key);

    String getKey();

    /**
     * @param key the key of the field whose value this field must repeat, or null
     */
    void setConfirmKey(String key);

    String getConfirmKey();

    void setRequired(boolean required);

    boolean isRequired();

    void setHintText(String hintText);

    /**
     * @return the text naming the field
     */
    String getLabel();

    void setConfirmHintText(String confirmHintText);

    String getConfirmHintText();

    void setEmptyErrorText(String emptyErrorText);

    /**
     * @return the message shown when a required field is left empty
     */
    String getRequiredMessage();

    void setMinLength(int minLength);

    int getMinLength();

    /**
     * @return the most characters the field takes, or 0 when it takes any number
     */
    default int getMaxLength() {
        return 0;
    }

    void setValue(T value);

    T getValue();
}
