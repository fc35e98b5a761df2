/*
 * Turns a list of field definitions into form rows and validates them. setFields indexes the
 * fields by key in input order. rebuildViews then creates a row for each field whose type has a
 * view, binding the row to the field and to a validator. validate runs every row's own check
 * first. Only when all rows pass does it compare each field that names a confirm key with the
 * field stored under that key. getFields hands the indexed fields back for submission.
 */
package com.pritelor.screen.createaccount;

import android.view.ViewGroup;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.InvalidFieldException;
import com.pritelor.screen.validation.FieldValidator;
import com.pritelor.screen.validation.ValidatorFactory;
import com.pritelor.screen.validation.ValueChangeTracker;
import com.pritelor.screen.field.FieldViewFactory;
import com.pritelor.screen.field.FormField;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenericCreateAccountBinder implements CreateAccountForm {

    private final ViewGroup container;
    private final FieldViewFactory viewFactory;
    /**
     * Insertion-ordered, so rows follow the input list; a duplicate key replaces the earlier field
     * object but keeps the earlier position.
     */
    private Map<String, CreateAccountField> fieldsByKey = new LinkedHashMap<>();
    /**
     * Rows in the container, in map order; a field whose type yields no row is missing here but is
     * still in fieldsByKey.
     */
    private List<FormField> fieldViews = new ArrayList<FormField>();
    private ValidatorFactory validatorFactory;

    public GenericCreateAccountBinder(ViewGroup container, FieldViewFactory fieldViewFactory, ValidatorFactory validatorFactory) {
        this.container = container;
        this.viewFactory = fieldViewFactory;
        this.validatorFactory = validatorFactory;
    }

    @Override
    public Collection<CreateAccountField> getFields() {
        // A live view of the map's values, so it reflects any later setFields call.
        return fieldsByKey.values();
    }

    @Override
    public boolean validate() {
        boolean valid = true;

        for (FormField field : fieldViews) {
            // Non-short-circuit, so every row runs its check and can show its own error even after
            // an earlier row fails.
            valid &= field.validate();
        }

        if (valid) {
            for (FormField field : fieldViews) {
                CreateAccountField f = field.getField();

                // confirmation fields
                if (null != f && AppUtil.isNotEmpty(f.getConfirmKey())) {
                    // Example: a field with confirm key "password" is compared with the field
                    // keyed "password"; on a mismatch the confirming row shows the tracker's
                    // message.
                    CreateAccountField other = fieldsByKey.get(f.getConfirmKey());
                    ValueChangeTracker tracker = new ValueChangeTracker(f, other);
                    boolean matching = tracker.matches();

                    if (!matching) {
                        field.setError(tracker.getMessage());
                    }

                    valid = valid && matching;
                }
            }
        }

        return valid;
    }

    @Override
    public void setFields(List<CreateAccountField> data) {
        // Each call replaces the whole form; null data leaves an empty container.
        fieldsByKey.clear();
        fieldViews.clear();

        if (data != null) {
            for (CreateAccountField f : data) {
                fieldsByKey.put(f.getKey(), f);
            }
        }

        rebuildViews();
    }

    private void rebuildViews() {
        container.removeAllViews();
        fieldViews.clear();

        for (CreateAccountField f : fieldsByKey.values()) {
            FormField fieldView = viewFactory.create(f.getType());
            FieldValidator validator = validatorFactory.create(f.getType());

            // A type with no row view is skipped here, but its field is still returned by
            // getFields and submitted.
            if (null != fieldView) {
                container.addView(fieldView);
                fieldViews.add(fieldView);
                // Tagging with the field key lets a row be found by key inside the container.
                fieldView.setTag(f.getKey());
                ViewUtils.assignViewId(fieldView);

                try {
                    fieldView.bind(f, validator);
                } catch (InvalidFieldException e) {
                    // A bind failure is only logged; the row stays in the container and in
                    // fieldViews and still takes part in validate.
                    Logger.debug("GenericCreateAccountDataBinder", "onDataChanged: " + e.getMessage());
                }
            }
        }
    }
}
