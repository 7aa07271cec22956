// Stand-in for the AAChartCore-Kotlin chart library, which no registry serves: only the members
// StatisticsChartActivity calls. AAChartView shows the series it is given as plain text lines
// (category: value per series) instead of drawing a chart.
package com.github.aachartmodel.aainfographics.aachartcreator

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

enum class AAChartType { Column }

class AASeriesElement {
    var name: String = ""
    var data: Array<Any> = emptyArray()
    fun name(name: String) = apply { this.name = name }
    fun data(data: Array<Any>) = apply { this.data = data }
}

class AAChartModel {
    var chartType = AAChartType.Column
    var subtitle = ""
    var dataLabelsEnabled = false
    var categories: Array<String> = emptyArray()
    var colorsTheme: Array<Any> = emptyArray()
    var yAxisTitle = ""
    var series: Array<AASeriesElement> = emptyArray()
    fun chartType(chartType: AAChartType) = apply { this.chartType = chartType }
    fun subtitle(subtitle: String) = apply { this.subtitle = subtitle }
    fun dataLabelsEnabled(enabled: Boolean) = apply { this.dataLabelsEnabled = enabled }
    fun categories(categories: Array<String>) = apply { this.categories = categories }
    fun colorsTheme(colorsTheme: Array<Any>) = apply { this.colorsTheme = colorsTheme }
    fun yAxisTitle(yAxisTitle: String) = apply { this.yAxisTitle = yAxisTitle }
    fun series(series: Array<AASeriesElement>) = apply { this.series = series }
}

class AAChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /**
     * Uses only subtitle, yAxisTitle, categories and series, one line per category, with "" where
     * a series has no value at that index. chartType, colorsTheme and dataLabelsEnabled are stored
     * but ignored, unlike the chart library, which uses them to draw the chart.
     */
    fun aa_drawChartWithChartModel(model: AAChartModel) {
        text = (listOf(model.subtitle, model.yAxisTitle) + model.categories.mapIndexed { index, category ->
            category + ": " + model.series.joinToString("  ") { "${it.name} ${it.data.getOrNull(index) ?: ""}" }
        }).joinToString("\n")
    }
}
