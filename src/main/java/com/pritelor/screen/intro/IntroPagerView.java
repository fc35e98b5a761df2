/*
 * Contract the intro presenter uses to show pages, select a position and end the intro.
 */
package com.pritelor.screen.intro;

import com.pritelor.core.contract.BaseContract;
import com.selbero.azimov.model2.Intro;

import java.util.List;

public interface IntroPagerView extends BaseContract {

  void showPages(List<Intro> pages);

  void finishIntro();

  void showPage(int position);
}
