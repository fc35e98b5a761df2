/*
 * Puts a header's title into the row's text view. bind keeps no reference to the item.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.HeaderViewModel

/**
 * The title row of a survey.
 */
class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.tv_survey_title)

    fun bind(item: HeaderViewModel) {
        title.text = item.title
    }
}
