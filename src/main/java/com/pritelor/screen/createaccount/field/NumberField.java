/*
 * Account-form field holding a whole number, together with the settings FieldFactory fills in from
 * JSON: key, confirm key, required flag, label, confirmation label, required-field message and
 * minimum length. It is Parcelable so that CreateAccountPresenter can keep the field list in the
 * saved-instance bundle. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order.
 */
package com.pritelor.screen.createaccount.field;

import android.os.Parcel;
import android.os.Parcelable;

public class NumberField implements CreateAccountField<Integer> {

    /**
     * Set only by the constructor; FieldFactory passes number for this class.
     */
    private FieldType type;
    private String key;
    /**
     * Key of the field this one is checked against during validation; written as "" when null.
     */
    private String confirmKey;
    protected boolean required;
    private String hintText;
    private String confirmHintText;
    private String emptyErrorText;
    /**
     * Read from min_length, or 0 when the JSON has none.
     */
    private int minLength;
    /**
     * Boxed so that "nothing entered" can be null; after a parcel round trip it comes back as 0.
     */
    private Integer value;

    public NumberField(FieldType type) {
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
        // The hint text serves as the label.
        return hintText;
    }

    @Override
    public void setConfirmHintText(String v) {
        this.confirmHintText = v;
    }

    @Override
    public String getConfirmHintText() {
        return confirmHintText;
    }

    @Override
    public void setEmptyErrorText(String v) {
        this.emptyErrorText = v;
    }

    @Override
    public String getRequiredMessage() {
        // From empty_error_text in the JSON; an empty string when that entry is absent.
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
    public void setValue(Integer v) {
        this.value = v;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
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
        dest.writeString(confirmKey == null ? "" : confirmKey);
        dest.writeValue(type);
        // Unboxes the value, with 0 standing in for null, e.g. 42 is written as 42 and null as 0.
        dest.writeInt(value == null ? 0 : value);
    }

    public static final Parcelable.Creator<NumberField> CREATOR = new Parcelable.Creator<NumberField>() {
        public NumberField createFromParcel(Parcel source) {
            return new NumberField(source);
        }

        public NumberField[] newArray(int size) {
            return new NumberField[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field; reading out of order would misassign every later
     * value.
     */
    protected NumberField(Parcel in) {
        required = in.readByte() != 0;
        hintText = in.readString();
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        // The enum was written with writeValue, so it is read with the enum's class loader and
        // cast back.
        type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        value = in.readInt();
    }
}
