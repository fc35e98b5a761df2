package com.selbero.azimov.view;

import android.view.View;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.core.product.Product;
import com.selbero.azimov.interfaces.EllipseView;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The tag that closes a shortened tag list: it shows how many tags were left out ("+3") and opens
 * the item's detail page, where all its tags are shown.
 */
public class TagOverflowView extends TagView implements EllipseView {

    private DataObject dataObject;
    private int ellipseSize;

    public TagOverflowView(DataObject dataObject, int ellipseSize, Nav destination) {
        super(null, destination, null);
        this.dataObject = dataObject;
        setEllipseSize(ellipseSize);
    }

    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    @Override
    public void setEllipseSize(int eSize) {
        this.ellipseSize = eSize;
        updateText();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected String getTagText() {
        return "+" + ellipseSize;
    }

    @Override
    protected void onTagClicked() {
        Product.getInstance().getAnalytics().track(new AnalyticsEvent2(this.nav, "Tag Overflow Clicked", null));
        ReplaceInfoUtil.post(new Nav(dataObject));
    }
}
