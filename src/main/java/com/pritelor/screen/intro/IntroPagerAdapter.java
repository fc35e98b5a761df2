/*
 * Supplies the pager with one IntroPageFragment per Intro. setPages swaps the list, and
 * POSITION_NONE makes the pager recreate every page instead of reusing stale ones.
 */
package com.pritelor.screen.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selbero.azimov.model2.Intro;

import java.util.List;

public class IntroPagerAdapter extends FragmentPagerAdapter {

  private List<Intro> pages;

  public IntroPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public Intro getPageAt(int i) {
    // Returns null past the end or before pages are set; the pager fragment treats null as the end
    // of the intro.
    if (pages != null && i < pages.size()) {
      return pages.get(i);
    }

    return null;
  }

  //
  // Adapter methods
  //

  @Override
  public Fragment getItem(int position) {
    return pages != null ? IntroPageFragment.newInstance(pages.get(position)) : null;
  }

  @Override
  public int getCount() {
    return pages != null ? pages.size() : 0;
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  public void setPages(List<Intro> pages) {
    this.pages = pages;
    notifyDataSetChanged();
  }
}
