/*
 * Account-form field whose value is a PasswordValue carrying both the password and its
 * confirmation entry. It also holds the settings FieldFactory fills in from JSON: key, confirm
 * key, required flag, label, confirmation label, required-field message and minimum length. It is
 * Parcelable so that CreateAccountPresenter can keep the field list in the saved-instance bundle.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.screen.createaccount.PasswordValue;

public class PasswordField implements CreateAccountField<PasswordValue> {

    /**
     * Set only by the constructor; FieldFactory passes password for this class.
     */
    private FieldType type;
    private String key;
    private String confirmKey;
    protected boolean required;
    private String hintText;
    private String confirmHintText;
    private String emptyErrorText;
    /**
     * Minimum length taken from min_length, 0 when absent; enforcement is left to the bound
     * validator.
     */
    private int minLength;
    /**
     * Null until the user's entry is set.
     */
    private PasswordValue value;

    public PasswordField(FieldType type) {
        this.type = type;
    }

    @Override
    public void setKey(String v) {
        this.key = v;
    }

    @Override
    public String getKey() {
        return key;
    }
    @Override
    public void setConfirmKey(String v) {
        this.confirmKey = v;
    }

    @Override
    public String getConfirmKey() {
        return confirmKey;
    }

    @Override
    public FieldType getType() {
        return type;
    }

    @Override
    public void setRequired(boolean v) {
        this.required = v;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setHintText(String v) {
        this.hintText = v;
    }

    @Override
    public String getLabel() {
        return hintText;
    }

	@Override
    public void setConfirmHintText(String v) {
        this.confirmHintText = v;
    }

    @Override
    public String getConfirmHintText() {
        // Label for the confirmation entry, from confirm_hint_text or "" when missing.
        return confirmHintText;
    }

    @Override
    public void setEmptyErrorText(String v) {
        this.emptyErrorText = v;
    }

    @Override
    public String getRequiredMessage() {
        return emptyErrorText;
    }

    @Override
    public void setMinLength(int v) {
        this.minLength = v;
    }

    @Override
    public int getMinLength() {
        return minLength;
    }

    @Override
    public void setValue(PasswordValue v) {
        this.value = v;
    }

    @Override
    public PasswordValue getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(hintText);
        dest.writeString(emptyErrorText);
        dest.writeString(confirmHintText);
        dest.writeInt(minLength);
        dest.writeString(key);
        // Null becomes "", so a restored field never has a null confirm key.
        dest.writeString(confirmKey == null ? "" : confirmKey);
        dest.writeValue(type);
        // The password and confirmation are written as two separate strings, both "" when there is
        // no value.
        dest.writeString(value == null ? "" : value.getPassword());
        dest.writeString(value == null ? "" : value.getConfirmation());
    }

    public static final Parcelable.Creator<PasswordField> CREATOR = new Parcelable.Creator<PasswordField>() {
        public PasswordField createFromParcel(Parcel source) {
            return new PasswordField(source);
        }

        public PasswordField[] newArray(int size) {
            return new PasswordField[size];
        }
    };

    /**
     * Fields are read back in the order they were written.
     */
    protected PasswordField(Parcel in) {
        required = in.readByte() != 0;
        hintText = in.readString();
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        // Java evaluates arguments left to right, so the first readString is the password and the
        // second the confirmation, matching the write order. A restored field always has a
        // non-null PasswordValue, possibly holding empty strings.
        value = new PasswordValue(in.readString(), in.readString());
    }
}
