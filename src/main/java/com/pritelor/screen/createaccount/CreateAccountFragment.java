/*
 * Shows the create-account form and hands what the user enters to a CreateAccountPresenter.
 * onCreate asks the presenter for the field definitions, and onViewCreated builds a
 * GenericCreateAccountBinder over the ll_rows container. The presenter then pushes the fields back
 * through setItems. The action button validates the form and submits its fields, and the presenter
 * answers through showLoading, hideLoading and onAccountCreated. The form reference exists only
 * between onViewCreated and onDestroyView, so every use of it checks for null first.
 */
package com.pritelor.screen.createaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.pritelor.config.Strings;
import com.pritelor.core.contract.BaseContract;
import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.core.fragment.BasePresenterFragment;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.validation.DefaultValidatorFactory;
import com.pritelor.screen.field.FieldFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.schedule.DialogHelper;

import java.util.List;

public class CreateAccountFragment extends BasePresenterFragment implements CreateAccountView {

    /**
     * Null before onViewCreated and again after onDestroyView.
     */
    private CreateAccountForm form;

    /**
     * Dialog from the latest showLoading, kept so the completion callbacks can dismiss it; null
     * until loading is first shown.
     */
    private DialogFragment progressDialog;

    @Override
    protected BasePresenter createPresenter() {
        // Goes through the protected newPresenter hook so a subclass can supply its own presenter;
        // that hook's return type keeps the CreateAccountPresenter casts below valid.
        return newPresenter();
    }

    @Override
    protected BaseContract createView() {
        return getCreateAccountView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_create_user,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup llRows = (ViewGroup) view.findViewById(R.id.ll_rows);
        FieldFactory viewFactory = new FieldFactory(getContext());
        DefaultValidatorFactory validatorFactory = new DefaultValidatorFactory();
        // Rows are created per field type by FieldFactory and checked by validators from
        // DefaultValidatorFactory.
        form = new GenericCreateAccountBinder(llRows, viewFactory, validatorFactory);

        Button btnAction = (Button) view.findViewById(R.id.btn_action);
        btnAction.setText(Strings.createAccountSubmitButtonTitle());
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failing validate leaves the errors on the rows and sends nothing to the
                // presenter.
                if (null != form && form.validate()) {
                    ((CreateAccountPresenter)presenter).saveFields(form.getFields());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before onViewCreated, so form is still null here, and setItems drops any
        // fields delivered before the form exists.
        super.onCreate(savedInstanceState);

        ((CreateAccountPresenter)presenter).loadFields(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter stores its current field list in the bundle, so loadFields can restore it
        // instead of parsing the settings again.
        super.onSaveInstanceState(outState);

        ((CreateAccountPresenter)presenter).saveState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing entries first so only the items from menu_create_user remain.
        menu.clear();

        inflater.inflate(R.menu.menu_create_user, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_item_cancel) {
            goBack();
        }

        // Returns true for every item, so all menu selections are consumed here, not only cancel.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the binder keeps late setItems calls and button clicks away from rows of the
        // destroyed view hierarchy.
        form = null;
    }

    protected CreateAccountPresenter newPresenter() {
        return new CreateAccountPresenter(getActivity());
    }

    @Override
    public void showLoading() {
        progressDialog = DialogHelper.showLoadingDialog();
    }

    @Override
    public void showError(Throwable error) {
        if (null != progressDialog) {
            // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws
            // after the host has saved its state, which these asynchronous callbacks can run into.
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void hideLoading() {
        if (null != progressDialog) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void setItems(List<CreateAccountField> fields) {
        if (null != form) {
            form.setFields(fields);
        }
    }

    @Override
    public void onAccountCreated() {
        if (null != progressDialog) {
            progressDialog.dismissAllowingStateLoss();
        }

        // Leaves the screen through the activity's back handling once the account has been saved.
        goBack();
    }

    private void goBack() {
        android.app.Activity a = getActivity();

        // Null once the fragment is detached, for example when the save finishes after the user
        // has already left.
        if (null != a) {
            a.onBackPressed();
        }
    }

    /**
     * Pairs with newPresenter; a subclass can return another CreateAccountView implementation
     * here.
     */
    protected CreateAccountView getCreateAccountView() {
        return this;
    }
}
