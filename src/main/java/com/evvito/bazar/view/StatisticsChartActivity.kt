/*
 * Shows an ad's daily statistics as a two-series column chart, five days at a time. Each chart
 * compares normal against promo counts, either for views or for phone counts. onCreate inflates
 * the layout and asks AdsViewModel for the statistics of the ad id passed in the intent. A
 * successful response fills six parallel per-day lists; buildData then cuts the current five-day
 * page out of them, and initializeChart draws it. The position field and a local mode string,
 * changed by four click handlers, decide which page and which pair of series are drawn. A failed
 * request, or an exception whose message mentions webview, is reported through a bottom feedback
 * fragment instead.
 */
package com.evvito.bazar.view

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.evvito.bazar.R
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewModel.AdsViewModel
import java.util.Timer
import java.util.TimerTask

class StatisticsChartActivity : GenericActivity() {

    private lateinit var tvUps: TextView
    private lateinit var chart: AAChartView

    /**
     * These six lists are filled in step from the same response, so one index refers to the same
     * day in all of them.
     */
    private val viewsNormal = mutableListOf<Int>()
    private val viewsPromo = mutableListOf<Int>()
    private val viewsPhoneNormal = mutableListOf<Int>()
    private val viewsPhonePromo = mutableListOf<Int>()
    private val datesList = mutableListOf<String>()
    private val upsList = mutableListOf<Int>()

    /**
     * These hold the five-day page currently shown; buildData reassigns all of them, so it has to
     * run before any of them is read.
     */
    private lateinit var newViewsNormalList: MutableList<Int>
    private lateinit var newViewsPromoList: MutableList<Int>
    private lateinit var newViewsPhoneNormalList: MutableList<Int>
    private lateinit var newViewsPhonePromoList: MutableList<Int>
    private lateinit var newDatesList: MutableList<String>
    private lateinit var newUpsList: MutableList<Int>


    /**
     * Ranges from 0 to 2 and counts pages back from the end, so 2 is the latest page; pageOf turns
     * it into a chunk index.
     */
    private var position: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The stub is replaced by this screen's layout, which has to happen before the
            // findViewById calls below can find the chart views.
            val  vsGeneric : ViewStub = findViewById(R.id.vs_generic)
            vsGeneric.layoutResource = R.layout.activity_statistics_chart
            vsGeneric.inflate()

            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.fcv_top_navigation,
                    TopNavigationGenericFragment.newInstance(
                        getString(R.string.statistics_chart_header)
                    )
                )
                .commit()

            val tvViews: TextView = findViewById(R.id.tv_statistics_chart_views)
            val tvPhone: TextView = findViewById(R.id.tv_statistics_chart_phone)
            val tvNextDays: TextView = findViewById(R.id.tv_statistics_chart_next_days)
            val tvPreviousDays: TextView = findViewById(R.id.tv_statistics_chart_previous_days)
            tvUps = findViewById(R.id.tv_statistics_chart_ups)

            val adsViewModel = AdsViewModel(this)
            // Bundle.getInt returns 0 when the key is missing, so adId is null only when the
            // intent carries no extras at all.
            val adId = intent.extras?.getInt("adId")
            if (adId != null) adsViewModel.adStatistics(adId)
            adsViewModel.adStatisticsResponseMutableData.observe(this) {
                // When both halves are non-null, the success branch wins because it is checked
                // first; when both are null, nothing is drawn.
                val (adStatisticsResponse, adStatisticsErrorResponse) = it
                when {
                    adStatisticsResponse != null -> {
                        val adStatisticsList = adStatisticsResponse.statistics
                        for (i in adStatisticsList.indices) {
                            // Dates are expected as three dash-separated parts, year first; for
                            // example, 2024-03-05 becomes the label 05.03.
                            val dateSplit = adStatisticsList[i].date.split("-")
                            datesList.add(dateSplit[2] + "." + dateSplit[1])
                            upsList.add(adStatisticsList[i].upsCount)
                            viewsNormal.add(adStatisticsList[i].normalViewsCount)
                            viewsPromo.add(adStatisticsList[i].promoViewsCount)
                            viewsPhoneNormal.add(adStatisticsList[i].normalPhoneCount)
                            viewsPhonePromo.add(adStatisticsList[i].promoPhoneCount)
                        }

                        // Position is still at its initial 2 here unless it was changed, so the
                        // first chart shows the latest five days of views.
                        buildData()

                        initializeChart(
                            newViewsNormalList,
                            newViewsPromoList,
                            newDatesList,
                            getString(R.string.statistics_chart_views_header),
                        )
                    }
                    adStatisticsErrorResponse != null -> {
                        supportFragmentManager
                            .beginTransaction()
                            .add(
                                R.id.fcv_bottom_navigation,
                                BottomFeedbackFragment.newInstance(
                                    adStatisticsErrorResponse
                                )
                            ).commit()

                        // There is no data to page through, so the paging controls and the ups
                        // summary are hidden.
                        tvNextDays.visibility = View.GONE
                        tvPreviousDays.visibility = View.GONE
                        tvUps.visibility = View.GONE
                    }
                }
            }

            chart = findViewById(R.id.aa_chart_view)
            // In the layout editor preview the chart cannot run, so the listeners are not set up
            // there.
            if (chart.isInEditMode) return

            // This is captured by all four click handlers and is either views or phone; it chooses
            // which pair of lists the paging handlers draw.
            var whatShouldBeShown = "views"
            tvNextDays.setOnClickListener {
                // Moving forward means moving toward the latest page; leaving position 0 makes
                // going back possible again.
                if (position < 2) {
                    ++position
                    tvPreviousDays.visibility = View.VISIBLE
                    buildData()

                    when (whatShouldBeShown) {
                        "views" -> {
                            initializeChart(
                                newViewsNormalList,
                                newViewsPromoList,
                                newDatesList,
                                getString(R.string.statistics_chart_views_header),
                            )
                        }
                        "phone" -> {
                            initializeChart(
                                newViewsPhoneNormalList,
                                newViewsPhonePromoList,
                                newDatesList,
                                getString(R.string.statistics_chart_phone_header),
                            )
                        }
                    }
                }

                // This check sits outside the if, so the next control is also hidden when a click
                // arrives while already on the latest page.
                if (position == 2)
                    tvNextDays.visibility = View.GONE
            }
            tvPreviousDays.setOnClickListener {
                // Moving back goes to older pages; leaving position 2 makes the next control
                // useful again.
                if (position > 0) {
                    --position
                    buildData()

                    when (whatShouldBeShown) {
                        "views" -> {
                            initializeChart(
                                newViewsNormalList,
                                newViewsPromoList,
                                newDatesList,
                                getString(R.string.statistics_chart_views_header),
                            )
                        }
                        "phone" -> {
                            initializeChart(
                                newViewsPhoneNormalList,
                                newViewsPhonePromoList,
                                newDatesList,
                                getString(R.string.statistics_chart_phone_header),
                            )
                        }
                    }
                    tvNextDays.visibility = View.VISIBLE
                }
                if (position == 0)
                    tvPreviousDays.visibility = View.GONE
            }

            // Switching to views always jumps back to the latest page, which is why next is hidden
            // and previous is shown.
            tvViews.setOnClickListener {
                position = 2
                tvPreviousDays.visibility = View.VISIBLE
                tvNextDays.visibility = View.GONE

                whatShouldBeShown = "views"

                tvViews.setTextColor(ContextCompat.getColor(this, R.color.white))
                // Here `it` is the clicked view, so the selected tab gets the filled background
                // and the other tab is reset to plain text.
                it.background = ContextCompat.getDrawable(this, R.drawable.background_squircle_blue_9)
                tvPhone.background = null
                tvPhone.setTextColor(ContextCompat.getColor(this, R.color.blue_2))

                buildData()

                // An empty page means there is no data, so the controls are hidden instead of
                // drawing an empty chart.
                if (newViewsNormalList.isNotEmpty() && newViewsPromoList.isNotEmpty() && newDatesList.isNotEmpty()) {
                    initializeChart(
                        newViewsNormalList,
                        newViewsPromoList,
                        newDatesList,
                        getString(R.string.statistics_chart_views_header)
                    )
                } else {
                    tvNextDays.visibility = View.GONE
                    tvPreviousDays.visibility = View.GONE
                    tvUps.visibility = View.GONE
                }
            }
            tvPhone.setOnClickListener {
                position = 2
                tvPreviousDays.visibility = View.VISIBLE
                tvNextDays.visibility = View.GONE

                // This mirrors the views handler, but selects the phone count lists and header.
                whatShouldBeShown = "phone"

                tvPhone.setTextColor(ContextCompat.getColor(this, R.color.white))
                it.background = ContextCompat.getDrawable(this, R.drawable.background_squircle_blue_8)
                tvViews.background = null
                tvViews.setTextColor(ContextCompat.getColor(this, R.color.blue_2))

                buildData()

                if (newViewsPhoneNormalList.isNotEmpty() && newViewsPhonePromoList.isNotEmpty() && newDatesList.isNotEmpty()) {
                    initializeChart(
                        newViewsPhoneNormalList,
                        newViewsPhonePromoList,
                        newDatesList,
                        getString(R.string.statistics_chart_phone_header)
                    )
                } else {
                    tvNextDays.visibility = View.GONE
                    tvPreviousDays.visibility = View.GONE
                    tvUps.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // contains is case-sensitive, so only a message with lowercase webview leads to the
            // unsupported-device notice. An exception with a null message or any other text is
            // swallowed, and the screen stays in whatever state it had reached.
            e.message?.let {
                if (it.contains("webview")) {
                    supportFragmentManager
                        .beginTransaction()
                        .add(
                            R.id.fcv_bottom_navigation,
                            BottomFeedbackFragment.newInstance(
                                getString(R.string.statistics_chart_unsupported_device)
                            )
                        ).commit()

                    // The 3500 ms delay keeps the feedback visible before closing. The TimerTask
                    // runs off the main thread, so finish() is posted to the UI thread.
                    // timer.cancel() ends the timer and its thread after the task fires once.
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                finish()
                            }
                            timer.cancel()
                        }
                    }, 3500)
                }
            }
        }
    }

    // The data is paged in chunks of five days; position selects the current chunk.
    private fun buildData() {
        // Pages count back from the last chunk, so position 2 selects the latest chunk. With fewer
        // than three chunks, positions before the first chunk show the first one. An empty source
        // list gives an empty page instead of indexing.
        newUpsList = pageOf(upsList)
        newDatesList = pageOf(datesList)
        newViewsNormalList = pageOf(viewsNormal)
        newViewsPromoList = pageOf(viewsPromo)
        newViewsPhoneNormalList = pageOf(viewsPhoneNormal)
        newViewsPhonePromoList = pageOf(viewsPhonePromo)

        // Each day on the page with at least one up adds its date, its count and the singular or
        // plural word. The plural word is used for every count except 1, and days with zero ups
        // are skipped.
        var upsSumByDay= ""
        for (i in newUpsList.indices) {
            if (newUpsList[i] > 0) {
                upsSumByDay += "${newDatesList[i]} - " +
                        "${newUpsList[i]} " +
                        if (newUpsList[i] != 1) {
                            getString(R.string.statistics_chart_ups_plural)
                        } else {
                            getString(R.string.statistics_chart_ups_singular)
                        } + "\n"
            }
        }
        // This replaces the text for the previous page, so a page with no ups shows an empty
        // summary.
        tvUps.text = upsSumByDay
    }

    /**
     * The list is split into chunks of five, and the chunk at index size minus 3 plus position is
     * returned, floored at 0. For 12 entries there are 3 chunks: position 2 gives the last chunk
     * of 2 items and position 0 gives the first. For 7 entries there are 2 chunks: both position 1
     * and position 0 give the first. For 20 entries there are 4 chunks, so position 0 gives index
     * 1 and only the last three chunks are reachable.
     */
    private fun <T> pageOf(list: List<T>): MutableList<T> {
        val chunks = list.chunked(5)
        // An empty list has no chunks, so index 0 is out of range, getOrNull gives null, and an
        // empty list is returned.
        return chunks.getOrNull((chunks.size - 3 + position).coerceAtLeast(0))?.toMutableList() ?: mutableListOf()
    }

    /**
     * entryOne is drawn as the normal series and entryTwo as the promo series; series holds the
     * date labels used as categories. Each call rebuilds the whole model, so the previous chart is
     * replaced rather than updated.
     */
    private fun initializeChart(entryOne: MutableList<Int>, entryTwo: MutableList<Int>, series: MutableList<String>, subtitle: String) {
        val aaChartModel : AAChartModel = AAChartModel()
            .chartType(AAChartType.Column)
            .subtitle(subtitle)
            .dataLabelsEnabled(true)
            .categories(series.toTypedArray())
            .colorsTheme(arrayOf("#3C6FB6", "#EF272C"))
            .yAxisTitle(getString(R.string.statistics_chart_values_text))
            .series(arrayOf(
                AASeriesElement()
                    .name(getString(R.string.statistics_chart_normal_text))
                    .data(entryOne.toTypedArray<Any>()),
                AASeriesElement()
                    .name(getString(R.string.statistics_chart_promo_text))
                    .data(entryTwo.toTypedArray<Any>())
            ))
        // This draws the chart from the model just built.
        chart.aa_drawChartWithChartModel(aaChartModel)
    }
}
