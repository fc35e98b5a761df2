package com.selbero.azimov.adapters;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.interfaces.PagerDataSource;
import com.selbero.azimov.model2.TopFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Event filter pager adapter
 *
 */
public class CategoryPagerAdapter  extends PagerAdapter implements PagerDataSource{

    /**
     * Filled once in the constructor and never refreshed, in the order returned by
     * TopFilter.getSerials(true).
     */
    List<TopFilter> categories = new ArrayList<TopFilter>();

    /**
     * Constuct
     *
     */
    public CategoryPagerAdapter() {

        // keep filters that have categories, and the one with serial -1
        for(long serial : TopFilter.getSerials(true)){
            TopFilter cat = new TopFilter(serial);
            // Only filters with categories are kept, plus the one with serial -1, which is always
            // kept.
            if(!cat.hasCategories() && cat.getSerial()!=-1L){
                continue;
            }
            // save the cat
            this.categories.add(cat);
        }

    }

    /**
     * Number of pages
     *
     * @return
     */
    @Override
    public int getCount() {
        return this.categories.size();
    }

    /**
     * Title
     *
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the filter's getName value.
        return this.categories.get(position).getName();
    }

    public long getCategoryId(int position){
        return this.categories.get(position).getSerial();
    }

    @Override
    public int getItemType(int position){
        // The item type of a page is the filter's color value.
        return this.categories.get(position).getColor();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return true;
    }

}
