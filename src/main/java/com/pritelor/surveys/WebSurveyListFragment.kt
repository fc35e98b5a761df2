/*
 * Shows the surveys of the ScreenKey screen's repository in a plain ListView, under a header with
 * the stored unread count. The repository's Flowable is collected into one list on an IO thread
 * and shown on the main thread. An error shows the list empty. The subscription is held in a
 * CompositeDisposable that is cleared when the view is destroyed, so no result reaches a view that
 * is gone.
 */
package com.pritelor.surveys

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.pritelor.core.product.Product
import com.pritelor.surveys.data.Survey
import com.selbero.azimov.R
import com.selbero.azimov.fragments.BaseFragment
import com.selbero.azimov.t.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The web surveys of the screen's repository, under the count of those not answered yet that the
 * repository keeps ("survey_count"): each survey's title and whether it is answered; a tap opens
 * the survey's page.
 */
class WebSurveyListFragment : BaseFragment() {

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view as ListView
        val header = TextView(view.context)
        // The header is added with isSelectable false, so it sits at position 0 and takes no
        // clicks. List positions are therefore one ahead of adapter positions.
        list.addHeaderView(header, null, false)
        disposables.add(Product.getInstance().getScreen(ScreenKey::class.java).getSurveyRepository().getSurveys()
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ surveys -> show(list, header, surveys) }, { show(list, header, emptyList()) }))
    }

    private fun show(list: ListView, header: TextView, surveys: List<Survey>) {
        // Read again on each show; a missing key gives 0, so the header then shows zero.
        val unread = list.context.getSharedPreferences("survey_count", Context.MODE_PRIVATE).getInt("unreadcount", 0)
        header.text = list.context.getString(R.string.web_surveys_unread, unread)
        list.adapter = object : ArrayAdapter<Survey>(list.context, android.R.layout.simple_list_item_2, android.R.id.text1, surveys) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                // The adapter holds only the non-null surveys passed in, so getItem finds a survey
                // at every row position.
                val survey = getItem(position)!!
                row.findViewById<TextView>(android.R.id.text1).text = survey.title
                row.findViewById<TextView>(android.R.id.text2).setText(
                    if (survey.completed) R.string.web_survey_completed else R.string.web_survey_open)
                return row
            }
        }
        // The click handler asks the list, not the adapter, for the item, so the header offset is
        // taken into account and the cast to Survey holds.
        list.setOnItemClickListener { _, _, position, _ ->
            val survey = list.getItemAtPosition(position) as Survey
            ReplaceInfoUtil.post(Nav("/web").apply { setTargetUrl(survey.link) })
        }
    }

    override fun onDestroyView() {
        // The disposables are cleared rather than disposed, so the same CompositeDisposable still
        // accepts the subscription made when the view is created again.
        disposables.clear()
        super.onDestroyView()
    }
}
