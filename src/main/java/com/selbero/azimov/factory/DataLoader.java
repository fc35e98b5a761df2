package com.selbero.azimov.factory;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;

/**
 * The options menu item that a screen's navigation may define: a "menu_text" gives the item's
 * title, and a tap on it opens the navigation's link (its "url").
 */
public class DataLoader {

    public void populateMenu(Nav nav, Menu menu) {
        if (nav == null || TextUtils.isEmpty(nav.getMenuText())
                || menu.findItem(R.id.menu_item_nav_text) != null) {
            return;
        }
        MenuItem item = menu.add(Menu.NONE, R.id.menu_item_nav_text, Menu.NONE, nav.getMenuText());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * @return true when the item was the navigation's item and has been handled
     */
    public boolean handleMenuItem(Nav nav, MenuItem item) {
        if (nav == null || item.getItemId() != R.id.menu_item_nav_text) {
            return false;
        }
        String url = nav.getTargetUrl();
        if (!TextUtils.isEmpty(url)) {
            AppUtil.LinkOpener.createForContext(Controller.getContext(), url).open();
        }
        return true;
    }
}
