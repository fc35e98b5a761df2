/*
 * Screen contract: receives the form's field list as its data and is told when the account was
 * saved.
 */
package com.pritelor.screen.createaccount;

import com.pritelor.core.contract.DataView;
import com.pritelor.screen.createaccount.field.CreateAccountField;

import java.util.List;

public interface CreateAccountView extends DataView<List<CreateAccountField>> {

    void onAccountCreated();
}
