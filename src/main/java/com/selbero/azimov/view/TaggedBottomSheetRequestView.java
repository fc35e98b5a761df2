/*
 * Bottom sheet whose static factory tags each new sheet with an int and, before attaching it,
 * removes a view found in the parent with an equal tag, so a repeated request replaces the earlier
 * sheet instead of stacking on it. The fluent setters return this subtype so calls chain without a
 * cast, and the base setters are routed through them. The sheet is returned attached but not
 * animated.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selbero.azimov.util.AppUtil;

public class TaggedBottomSheetRequestView extends BottomSheetRequestView {

    /**
     * Calling setActionListenerFluent is safe here because that method calls
     * super.setActionListener, not this override, so there is no recursion.
     */
    @Override
    public BottomSheetRequestView setActionListener(View.OnClickListener listener) {
        return setActionListenerFluent(listener);
    }

    /**
     * Like the listener override, this reaches the base setter through super and so does not loop
     * back here.
     */
    @Override
    public BottomSheetRequestView setMessage(String message) {
        return setMessageFluent(message);
    }

    public TaggedBottomSheetRequestView(Context context) {
        super(context);
    }


    public TaggedBottomSheetRequestView setMessageFluent(String message) {
        super.setMessage(message);
        return this;
    }

    public TaggedBottomSheetRequestView setActionListenerFluent(View.OnClickListener listener) {
        super.setActionListener(listener);
        return this;
    }

    public static TaggedBottomSheetRequestView showWithTag (RelativeLayout parent, String message, Context applicationContext, int tag) {

        TaggedBottomSheetRequestView view = new TaggedBottomSheetRequestView(applicationContext);

        // set the message
        view.setMessageFluent(message);
        // The int is boxed to an Integer, and findViewWithTag compares tags with equals, so a
        // later call with the same number finds this sheet.
        view.setTag(tag);

        if (parent!=null) {

            // remove any views with the tag, if they exist
            View removeView = parent.findViewWithTag(tag);
            // findViewWithTag returns only the first match, searching the parent and its
            // descendants, and removeView detaches it only when it is a direct child of parent.
            if (removeView!=null) {
                parent.removeView(removeView);
            }

            int width = ViewGroup.LayoutParams.MATCH_PARENT;

            // try to set smaller layout params for tablets
            if (AppUtil.isTablet()) {
                // On tablets the width is the value AppUtil.dimensToPx returns for 496 instead of
                // the parent's full width.
                width = AppUtil.dimensToPx(496);
            }

            // set the layout params
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Aligned to the parent's bottom edge and centered horizontally, the narrower tablet
            // sheet sits in the middle of the bottom edge.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            view.setLayoutParams(layoutParams);

            // add it to the parent
            parent.addView(view);
        }

        // The caller still has to call slideIn() to animate the sheet in; with a null parent the
        // sheet is unattached and slideIn() returns false.
        return view;
    }
}
