package com.pritelor.screen.field;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.InvalidFieldException;
import com.pritelor.screen.validation.FieldValidator;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Handles validating and displaying values of a {@link CreateAccountField}
 * @param <T> Type of values the field uses
 */
public abstract class FormField<T> extends TextInputLayout implements View.OnFocusChangeListener {

    protected CreateAccountField<T> field;
    private FieldValidator<T> validator;

    public FormField(Context context) {
        super(context);
        init();
    }

    private void init() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field is as wide as its parent and
        // as tall as its content.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // Attaching to this layout makes the inflated views its children, so findViews() below can
        // look them up.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        // This runs inside the superclass constructor, before subclass field initializers.
        // Subclass view fields must have no initializer, or the views found here would be reset to
        // null afterwards.
        findViews();
        if (field != null) {
            bindData();
        }
    }

    /**
     * Bind data to the field
     */
    public void bind(CreateAccountField<T> field, FieldValidator<T> validator) {
        // Both are stored before the type checks, so they stay assigned even when a check throws.
        this.field = field;
        this.validator = validator;

        // The field, the validator and this view must all report the same FieldType.
        if (!getType().equals(field.getType())) {
            throw new InvalidFieldException(getType(), field.getType());
        }
        if (!getType().equals(validator.getField())) {
            throw new InvalidFieldException(getType(), validator.getField());
        }

        bindData();
    }

    /**
     * Gets type of the field
     */
    protected abstract CreateAccountField.FieldType getType();

    /**
     * Gets the field layout id
     */
    protected abstract int getLayoutId();

    /**
     * Finds the views on the field
     */
    protected abstract void findViews();

    /**
     * Bind data to the field
     */
    protected abstract void bindData();

    @Override
    public Parcelable onSaveInstanceState() {
        // The super call is still required, because View checks that it was made. The returned
        // state is dropped.
        super.onSaveInstanceState();
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezing only this view stops the child inputs from saving their own state by id.
        // TextField and NumberField both use et_text, so several fields on one screen would
        // otherwise restore each other's text.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    /**
     * Check validity of the field
     *
     * @return If field input is valid or not
     */
    public boolean validate() {
        boolean validated;
        // The current input is copied into the field first so the validator sees what is on
        // screen.
        T value = getValue();

        if (field != null) {
            field.setValue(value);
        }

        validated = field != null && validator.validate(field);
        if (!validated) {
            setError(validator.getErrorMessage());
        } else {
            // This clears any earlier message and the space it took.
            setErrorEnabled(false);
        }

        return validated;
    }

    /**
     * Getter for the field
     */
    public CreateAccountField<T> getField() {
        return field;
    }

    /**
     * Get value that is held within the field
     */
    public abstract T getValue();
}
