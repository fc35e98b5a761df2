/*
 * Hosts a MapFragment inside a FrameLayout built in code, adding a venue list menu item and
 * offering a venue filter fragment as its host fragment. On first creation it applies any region
 * from navigation, creates the child with this fragment's arguments and commits it; after
 * recreation it looks up the child the fragment manager restored. Back presses and permission
 * results are passed on to that child.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.BackPressHandler;
import com.selbero.azimov.model2.MapRegion;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.VenueCategory;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.navigation.requests.NavigationRequest;

public class MapVenueFragment extends BaseFragment {

    private static final String TAG = MapVenueFragment.class.toString();
    /**
     * Child in the R.id.layout container, set in onViewCreated and used to forward back presses
     * and permission results.
     */
    private Fragment contentFragment;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();

        // Only on first creation: after recreation the child fragment manager restores the child
        // itself, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            Nav nav = getNavigation();

            //Check for region
            if (nav != null && nav.getRegion() > -1) {
                // A region of -1 or lower leaves the current selection; the serial is set before
                // the map fragment is created so it loads that region.
                MapRegion.setSelectedSerial(nav.getRegion());
            }

            contentFragment = createMapFragment();

            ft.replace(R.id.layout, contentFragment);

            ft.commit();
        } else {
            // The restored child is found by container id so contentFragment is set for back
            // presses and permission results.
            contentFragment = fm.findFragmentById(R.id.layout);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getAppContext());
        // The id lets the transaction and findFragmentById in onViewCreated target this container.
        frameLayout.setId(R.id.layout);
        return frameLayout;
    }

    /**
     * The map fragment receives this fragment's own arguments bundle; subclasses can override this
     * to supply another child.
     */
    protected Fragment createMapFragment() {
        Bundle bundle = getArguments();
        Fragment fragment = new MapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A new VenueFilterFragment when filtering is available for the context, otherwise null.
     */
    @Override
    public Fragment getHostFragment() {
        if (VenueFilterFragment.isFilterAvailable(Controller.getContext())) {
            return new VenueFilterFragment();
        } else {
            return null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means only the items added by the base class and below remain in the
        // menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        //Add menu list command
        if (AppSettings.showVenueListMenuItem()) {

            // inflate menu options for this level
            final Drawable itemDrawable =
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_sort_alphabetically);

            //Tint
            ThemeManager.tintDrawable(getAppContext(), itemDrawable, R.color.actionbar_icon);


            // add item to toggle list/category selection
            MenuItem item = menu.add(0, R.id.menu_item_venue_list, 10, Strings.actionbarVenueListText())
                    .setIcon(itemDrawable)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            openVenueList();
                            return true;
                        }
                    });

            // With the text setting on, the item always shows in the action bar together with its
            // title; otherwise only its icon shows.
            if (AppSettings.showVenueListMenuItemWithText()) {
                MenuItemCompat.setShowAsAction(item,
                        MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            } else {
                MenuItemCompat.setShowAsAction(item,
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    /**
     * Opens the category screen when categories exist and settings do not skip them, otherwise the
     * plain venue list; the request is posted on the bus as a NavigationRequest.
     */
    protected void openVenueList() {

        // determine the screen that we want to open
        String screen = !VenueCategory.isEmpty(getAppContext()) && !AppSettings.skipVenueCategories() ? "/venue_category" : "/venues";

        // post to the bus
        Logger.post(new NavigationRequest(new Nav(screen)));

    }

    /**
     * Returns false when there is no child yet, leaving the back press to the host.
     */
    @Override
    public boolean handleBackPress() {
        // The cast requires the content fragment to implement BackPressHandler.
        return contentFragment != null && ((BackPressHandler) contentFragment).handleBackPress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results arriving at this fragment are passed to the map child as well.
        if (contentFragment != null) {
            contentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
