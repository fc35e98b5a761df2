/*
 * Describes the surveys screen to the product's menu: the title "/surveys", a new SurveyFragment
 * on each request, a tab-style header, and texts from SurveysSemantics.
 */
package com.pritelor.library.feature.surveys

import androidx.fragment.app.Fragment
import com.pritelor.core.menudrawer.MenuItemViewHolderFactory
import com.pritelor.core.menudrawer.TabViewHolder
import com.pritelor.core.product.Product
import com.pritelor.library.feature.surveys.view.SurveyFragment
import com.selbero.azimov.Controller

/**
 * The surveys screen of a product: it lists the surveys linked to an object.
 */
internal class SurveysScreenComponentFactory(private val product: Product) : SurveysComponent {

    /**
     * Built from the app context on the first getConfig call and reused afterwards.
     */
    private val surveyConfig: SurveyConfig by lazy { SurveysSemantics(Controller.getAppContext()) }

    override fun getConfig(): SurveyConfig = surveyConfig

    override fun getTitle(): String = "/surveys"

    /**
     * Returns a new fragment on every call, with no shared instance.
     */
    override fun getFragment(): Fragment = SurveyFragment()

    override fun getHeaderConfig(): MenuItemViewHolderFactory = TabViewHolder.FACTORY
}
