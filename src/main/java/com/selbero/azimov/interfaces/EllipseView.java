package com.selbero.azimov.interfaces;

import android.view.View;

/**
 * The view a layout shows in place of the children it has no room for.
 */
public interface EllipseView {

    /**
     * @param eSize the number of children left out
     */
    void setEllipseSize(int eSize);

    /**
     * @return the view to show
     */
    View getView();
}
