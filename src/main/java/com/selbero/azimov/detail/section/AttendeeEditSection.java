/*
 * Shows an editable header with first and last name fields filled from the attendee item, and
 * hands the typed names back as a map through toMap(). createView() delegates to bindHeader(),
 * which inflates the layout and keeps both fields in instance state. It also applies an optional
 * theme text color, then either hides the picture background or points the inherited picture at
 * the thumbnail before loading it. toMap() reads those fields, so the view must be built before
 * the map is asked for.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model.HeaderType;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.ThemeManager;

import java.util.HashMap;
import java.util.Map;

public class AttendeeEditSection extends HeaderSectionImpl implements MapProvider {

    /**
     * Set by bindHeader(); toMap() reads it, so it stays null until the view has been built.
     */
    private EditText firstNameField;

    private EditText lastNameField;

    public AttendeeEditSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // The cast picks the HeaderType overload of getTextGravity; bindHeader() branches on
        // getHeaderType(), not on the null passed here.
        return bindHeader(null, parent, getTextGravity((HeaderType) null));
    }

    @Override
    protected View bindHeader(HeaderType headerType, final View parent, int textGravity) {
        // Inflated without a root, so parent supplies only the context and no layout params.
        View view = View.inflate(parent.getContext(), R.layout.attendee_edit_details_header, null);

        firstNameField = view.findViewById(R.id.first_name);
        firstNameField.setHint(Strings.addLeadFirstNameHint());
        // item must be an Attendee2, or the casts in getFirstName() and getLastName() throw.
        firstNameField.setText(getFirstName());
        // Focus starts in the first name field.
        firstNameField.requestFocus();

        lastNameField = view.findViewById(R.id.last_name);
        lastNameField.setHint(Strings.addLeadLastNameHint());
        lastNameField.setText(getLastName());

        Integer colorHex = ThemeManager.ThemeIntBuilder.of(getContext()).withResId(R.color.edit_details_header_textColor).getInt();

        // getInt() may yield null when the theme gives no value; the layout's own text colors then
        // remain.
        if (colorHex != null) {

            int color = colorHex.intValue();
            firstNameField.setTextColor(color);
            lastNameField.setTextColor(color);
        }

        // Both branches set picture before loadPicture() runs below.
        if (getHeaderType() == HeaderType.TITLE) {
            // If we have a custom layout with an SVG image do not show a separate image
            picture = null;
            View v = view.findViewById(R.id.detail_picture_bg);
            v.setVisibility(View.GONE);
        } else {
            picture = view.findViewById(R.id.thumb);
        }

        // Load the picture
        loadPicture(false);

        return view;
    }

    protected String getFirstName() {
        return ((Attendee2) item).getFirstName();
    }

    @Override
    public Map<? extends String, ? extends String> toMap() {

        HashMap<String, String> m = new HashMap<>();

        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();

        // Empty fields are left out rather than sent as empty strings, e.g. "Ann" and "" give
        // {first_name=Ann}.
        if (!TextUtils.isEmpty(firstName)) {
            m.put("first_name", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            m.put("last_name", lastName);
        }

        return m;
    }

    public String getLastName() {
        return ((Attendee2) item).getLastName();
    }

    /**
     * False makes DetailsSection.getView() skip StyleUtil.applyTextColors for this header.
     */
    @Override
    protected boolean shouldApplyStyle() {
        return false;
    }
}
