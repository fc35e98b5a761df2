/*
 * Builds account-form field objects from a JSON array. parseFields reads each row's type and asks
 * createField for the matching class. It then fills the new field's settings from the row. A row
 * with a missing mandatory entry or an unknown type is logged and skipped, so the result holds
 * only the rows that parsed, in array order.
 */
package com.pritelor.screen.createaccount.field;

import java.util.ArrayList;

import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldFactory {

    /**
     * Attempts to parse all json into valid fields
     */
    public ArrayList<CreateAccountField> parseFields(JSONArray json) {
        ArrayList<CreateAccountField> fields = new ArrayList<>();

        // Each row gets its own try, so one bad row does not stop the remaining rows.
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject rowJObj = json.getJSONObject(i);
                String rawType = rowJObj.getString("type");
                // Lowercasing matches the lowercase constants, e.g. "EMAIL" becomes email and then
                // a TextField; a name with no matching constant makes valueOf throw
                // IllegalArgumentException, caught below.
                CreateAccountField.FieldType type = CreateAccountField.FieldType.valueOf(rawType.toLowerCase());
                CreateAccountField field = createField(type);

                // process any valid fields
                if (null != field) {
                    // key
                    field.setKey(rowJObj.getString("key"));
                    // hint text
                    field.setHintText(rowJObj.getString("hint_text"));
                    // Required
                    field.setRequired(rowJObj.optBoolean("required"));
                    // Confirmation Hint Text
                    field.setConfirmHintText(rowJObj.optString("confirm_hint_text"));
                    // Empty Error Text
                    field.setEmptyErrorText(rowJObj.optString("empty_error_text"));
                    // min length
                    field.setMinLength(rowJObj.optInt("min_length", 0));
                    // confirm key
                    field.setConfirmKey(rowJObj.optString("confirm_key"));

                    // key and hint_text are mandatory because getString throws JSONException when
                    // either is missing; the optional entries fall back to false, empty strings
                    // and a minimum length of 0.
                    fields.add(field);
                } else {
                    Logger.warn("CreateAccountFieldFactory", "InvalidField:" + rowJObj);
                }
            } catch (JSONException e) {
                Logger.error("CreateAccountFieldFactory", "buildCreateAccountFields: Json", e);

            } catch (IllegalArgumentException e) {
                Logger.error("CreateAccountFieldFactory", "buildCreateAccountFields: Invalid type", e);
            }
        }

        return fields;
    }

    /**
     * Creates a field for the given type
     */
    public CreateAccountField createField(CreateAccountField.FieldType type) {
        CreateAccountField field;
        switch (type) {
            // text and email share TextField; the type passed in is stored, so the field still
            // reports which of the two it is.
            case text:
            case email:
                field = new TextField(type);
                break;
            case password:
                field = new PasswordField(type);
                break;
            case number:
                field = new NumberField(type);
                break;
            case bool:
                field = new BooleanField(type);
                break;
            // Null for any other constant; parseFields then logs the row and skips it.
            default:
                field = null;
        }

        return field;
    }
}
