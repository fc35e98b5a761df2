/*
 * Builds the header above the matches from HeaderConfig. It shows a banner when the config has one
 * for the first CellInfo's type, otherwise an instructions strip when instructions text exists,
 * and otherwise nothing. Each create method inflates its layout, adds it to parent itself and also
 * returns it. Subclasses can replace either branch through the open methods.
 */
package com.pritelor.library.feature.attendeetags

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendation.CellInfo
import com.pritelor.library.feature.recommendations.screen.HeaderConfig
import com.pritelor.library.feature.items.BannerHeaderViewModel
import com.selbero.azimov.model2.ThemeManager
import com.selbero.azimov.util.ImageUtils

/**
 * Creates a header for the matches.
 */
open class MatchHeaderFactory internal constructor(private val config: HeaderConfig) {

    /**
     * Creates a view or `null`
     *
     * @param type          the searched for type
     * @param objectTypeDTO the type information
     * @param parent        the parent for the view
     * @return the view (or `null` for none)
     */
    open fun createView(type: String?, objectTypeDTO: List<CellInfo>, parent: ViewGroup): View? {
        // Only the first entry's type is looked up, and an empty list goes straight to the
        // instructions view.
        val firstObjectType = if (objectTypeDTO.isEmpty()) null else objectTypeDTO[0]

        if (firstObjectType != null) {
            val bannerVM = config.findBanner(firstObjectType.type)
            if (bannerVM != null) {
                // A banner that is found but hidden returns null here, so no instructions view is
                // built in its place.
                return createBanner(type, objectTypeDTO, parent, bannerVM)
            }
        }

        return createInstructionsView(type, objectTypeDTO, parent)
    }

    protected open fun createBanner(type: String?,
                                    objectTypeDTO: List<CellInfo>,
                                    parent: ViewGroup,
                                    viewModel: BannerHeaderViewModel): View? {

        // Hidden banners return before inflating, so nothing is added to parent.
        if (viewModel.isHidden) {
            return null
        }

        // The inflated layout is added to parent, and it (not parent) is styled and returned.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.header_banner, parent, false)
        parent.addView(view)

        if (view != null) {
            view.setBackground(ThemeManager.ThemeDrawableBuilder.ofResId(R.drawable.matches_banner_header_bg).build())

            val bannerTitle = view.findViewById<View>(R.id.tv_title) as TextView
            bannerTitle.text = viewModel.title

            val bannerImage = view.findViewById<View>(R.id.iv_image) as ImageView

            // The image is cached, and BannerTitleCallback centres the title if loading fails.
            ImageUtils.ImageLoader.load(bannerImage, viewModel.imageUrl)
                    .cached(true)
                    .listener(BannerTitleCallback(bannerTitle))
                    .start()
        }

        return view
    }

    protected open fun createInstructionsView(type: String?, objectTypeDTO: List<CellInfo>, parent: ViewGroup): View? {

        val instructions = config.instructionsText
        val hasText = instructions.isNotEmpty()
        // Empty instructions text returns null and adds nothing to parent.
        if (hasText) {

            val view = LayoutInflater.from(parent.context).inflate(R.layout.header_matches, parent, false)
            parent.addView(view)

            if (view == null) {
                return null
            }

            view.setBackgroundColor(ThemeManager.getColor(parent.context, R.color.colorAccent))

            val instructionsTextView = view.findViewById<View>(R.id.txt_instructions_title) as TextView
            instructionsTextView.text = instructions

            // Tapping the strip goes through the shared OpenTagsListener, which chooses tag
            // selection or the profile screen by login state.
            view.setOnClickListener(OpenTagsListener.instance)

            return view
        }

        return null
    }

}
