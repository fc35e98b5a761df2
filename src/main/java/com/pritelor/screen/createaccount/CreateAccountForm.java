package com.pritelor.screen.createaccount;

import com.pritelor.screen.createaccount.field.CreateAccountField;

import java.util.Collection;
import java.util.List;

/**
 * The rendered create-account form: it shows the fields it is given, validates them and hands
 * them back with the entered values.
 */
public interface CreateAccountForm {

    Collection<CreateAccountField> getFields();

    /**
     * @return whether every field is valid; invalid fields show their errors
     */
    boolean validate();

    void setFields(List<CreateAccountField> fields);
}
