/*
 * Row holder for a Role, inflated from LAYOUT_ID; the title view is looked up once in the
 * constructor, and bind writes the role's name into it.
 */
package com.selbero.azimov.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.sync.Role;
import com.selbero.azimov.R;

/**
 * A row showing the name of one of the user's roles.
 */
public class RoleViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = R.layout.row_1line;

    private final TextView title;

    public RoleViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }

    public void bind(Role role) {
        // A layout without the title id gives null from findViewById, and then the row stays blank
        // instead of failing.
        if (title != null) {
            title.setText(role.getName());
        }
    }
}
