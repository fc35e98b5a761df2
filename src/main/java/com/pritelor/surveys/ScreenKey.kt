package com.pritelor.surveys

import androidx.fragment.app.Fragment
import com.pritelor.core.menudrawer.MenuItemViewHolderFactory
import com.pritelor.core.menudrawer.TabViewHolder
import com.pritelor.screen.ScreenDescriptor
import com.pritelor.surveys.data.SurveyRepository

/**
 * The screen of web surveys: its key is its path, and it shows the surveys of its repository.
 */
interface ScreenKey : ScreenDescriptor {

    fun getKey(): String

    fun getSurveyRepository(): SurveyRepository

    /**
     * Forgets what the screen keeps of the surveys, as after the user changed.
     */
    fun reset()

    override fun getTitle(): String = getKey()

    /**
     * The list of the web surveys, each opening its web page.
     */
    override fun getFragment(): Fragment = WebSurveyListFragment()

    override fun getHeaderConfig(): MenuItemViewHolderFactory = TabViewHolder.FACTORY
}
