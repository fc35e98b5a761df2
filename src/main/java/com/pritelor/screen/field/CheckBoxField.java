/*
 * Shows a boolean account field as a single check box labelled with the field label. Once bind()
 * supplies the field, bindData() copies the label and stored value into the box. The value goes
 * back into the field only when the box loses focus, which also validates, or when validate() is
 * called directly.
 */
package com.pritelor.screen.field;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

public class CheckBoxField extends FormField<Boolean> {

    private CheckBox checkBox;

    public CheckBoxField(Context context) {
        super(context);
    }

    @Override
    protected CreateAccountField.FieldType getType() {
        return CreateAccountField.FieldType.bool;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_account_field_bool;
    }

    @Override
    protected void findViews() {
        checkBox = findViewById(R.id.cb_bool);
    }

    @Override
    protected void bindData() {
        if (checkBox == null || field == null) {
            return;
        }

        checkBox.setText(field.getLabel());

        Boolean val = field.getValue();
        // A null stored value shows as unchecked.
        checkBox.setChecked(val != null && val);

        checkBox.setOnFocusChangeListener(this);
    }

    @Override
    public Boolean getValue() {
        // Never returns null: with no check box the value is false.
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && checkBox != null) {
            field.setValue(checkBox.isChecked());
            validate();
        }
    }
}
