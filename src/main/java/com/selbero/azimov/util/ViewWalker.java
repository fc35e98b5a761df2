package com.selbero.azimov.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Visits a view and all views inside it, parents before their children.
 */
public class ViewWalker {

    public interface Visitor {
        void visit(View view);
    }

    public void walk(View view, Visitor visitor) {
        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), visitor);
            }
        }
    }
}
