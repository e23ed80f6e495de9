/*
 * Shows statistics for one exercise, whose id comes from the fragment arguments. An asynchronous
 * Realm query loads that exercise's logs sorted by date, and every change to the results runs
 * processExerciseLogs. That method switches between the empty text and the content, keeps one log
 * per day, redraws the chart chosen in the spinner and rebuilds the list of best-performance rows.
 * A line chart and a bar chart share one setup, and only one of them is visible at a time. The
 * change listener is added in onViewCreated and onStart and removed in onStop, so updates stop
 * while the fragment is stopped.
 */
package com.torterex.android.exercises.details

import android.content.Context
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.ViewPortHandler
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.model.ExerciseLog
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.DateHelper
import com.torterex.android.utils.DayAxisValueFormatter
import com.torterex.android.utils.ThemeManager
import com.torterex.android.utils.buildSummaryText
import com.torterex.android.utils.firstMeasure
import com.torterex.android.utils.fiveRepMax
import com.torterex.android.utils.oneRepMax
import com.torterex.android.utils.secondMeasure
import com.torterex.android.utils.visible

import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class ExerciseStatsFragment : Fragment(), AdapterView.OnItemSelectedListener {

    /**
     * Live query results. They are null until onViewCreated runs, and they start unloaded because
     * the query is asynchronous.
     */
    private var exerciseLogs: RealmResults<ExerciseLog>? = null

    /**
     * Holds one log per day in ascending date order. It stays null until the first results are
     * processed, and onItemSelected reads it to redraw a chart.
     */
    private var filteredExerciseLogs: List<ExerciseLog>? = null

    /**
     * Holds the stat rows. processExerciseLogs replaces its content with setNewList on every
     * change.
     */
    private var exerciseStatsAdapter: FastItemAdapter<ExerciseStatItem> = FastItemAdapter()

    val dayFormatter = SimpleDateFormat("dd. MMM", Locale.getDefault())

    /**
     * Fires when the asynchronous query first delivers and again after each later change to the
     * matching logs.
     */
    private var changeListener = object : RealmChangeListener<RealmResults<ExerciseLog>> {
        override fun onChange(results: RealmResults<ExerciseLog>) {

            processExerciseLogs(results)

        }

    }


    companion object {
        const val TAG = "ExerciseStatsFragment"
        const val ARG_EXERCISE_ID = "exercise_id"

        /**
         * Entries sit at consecutive integer x positions, so a width of 1 makes neighbouring bars
         * touch.
         */
        private const val BAR_WIDTH = 1f
        private val DAY_IN_MS = TimeUnit.DAYS.toMillis(1).toFloat()
        private val WEEK_IN_MS = DAY_IN_MS * 7

        /**
         * Stores the exercise id in the arguments, where onViewCreated reads it back; this lets
         * the id outlive fragment recreation.
         */
        fun newInstance(exerciseId: Long): ExerciseStatsFragment {

            val args = Bundle()
            args.putLong(ARG_EXERCISE_ID, exerciseId)

            val fragment = ExerciseStatsFragment()
            fragment.setArguments(args)

            return fragment

        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_exercise_stats, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val exerciseId = arguments?.getLong(ARG_EXERCISE_ID)

        // Both charts get the same setup here. The draw methods later decide which one is visible.
        val chart = view.findViewById<LineChart>(R.id.lineChart)
        setupChart(chart)

        val barChart = view.findViewById<BarChart>(R.id.barChart)
        setupChart(barChart)

        // This needs the view, so it can only run from onViewCreated or later.
        setupRecycler()

        // findAllAsync returns at once with unloaded results. The data arrives through
        // changeListener, which calls processExerciseLogs.
        exerciseLogs = RealmManager.getRealm().where(ExerciseLog::class.java).equalTo("exercise.id", exerciseId).sort("date", Sort.ASCENDING).findAllAsync()
        exerciseLogs?.addChangeListener(changeListener)

        // Setting the listener may report the current selection. That call returns early until
        // filteredExerciseLogs has content.
        val spinner = view.findViewById<Spinner>(R.id.spinnerChartOptions)
        spinner.onItemSelectedListener = this

    }

    override fun onStart() {
        super.onStart()

        // onStop drops the listener while the view stays; logs changed meanwhile are shown here.
        exerciseLogs?.let {
            it.addChangeListener(changeListener)
            // Without the isLoaded check, an unfinished asynchronous query would be processed as
            // if it had no logs. If the query has not loaded yet, the listener handles the first
            // delivery instead.
            if (it.isLoaded) processExerciseLogs(it)
        }

    }

    override fun onStop() {
        super.onStop()

        // processExerciseLogs dereferences view with !!, so updates must not arrive once the
        // fragment is stopped.
        exerciseLogs?.removeChangeListener(changeListener)

    }


    /**
     * Positions must match the spinner entries: 0 reps, 1 weight, 2 one-rep max, 3 five-rep max.
     * Other positions do nothing. Before the logs load there is nothing to draw;
     * processExerciseLogs then shows the selected chart.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Both the reduced list and the show methods require at least one log, because the show
        // methods call logs.first().
        if (filteredExerciseLogs == null || filteredExerciseLogs!!.isEmpty()) {
            return
        }

        when (position) {

            0 -> showRepsChart(filteredExerciseLogs!!)
            1 -> showWeightsChart(filteredExerciseLogs!!)
            2 -> showOneRepMaxChart(filteredExerciseLogs!!)
            3 -> showFiveRepMaxChart(filteredExerciseLogs!!)

        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }


    /**
     * Attaches the shared adapter, so rows set by processExerciseLogs appear in this list.
     */
    private fun setupRecycler() {

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerStats)
        recyclerView.adapter = exerciseStatsAdapter

    }

    /**
     * Runs for each result delivery. With no logs, it shows only the empty text and returns before
     * touching the charts or the list. Otherwise it shows the content and reduces the logs to one
     * per day. It then redraws the selected chart and rebuilds the stat rows.
     */
    private fun processExerciseLogs(exerciseLogs: RealmResults<ExerciseLog>) {

        if (exerciseLogs.isEmpty()) {

            val textNoEntries = view!!.findViewById<TextView>(R.id.textNoEntries)
            textNoEntries.visible = true

            val contentLayout = view!!.findViewById<LinearLayout>(R.id.contentLayout)
            contentLayout.visible = false

            return

        }

        val contentLayout = view!!.findViewById<LinearLayout>(R.id.contentLayout)
        contentLayout.visible = true

        val textNoEntries = view!!.findViewById<TextView>(R.id.textNoEntries)
        textNoEntries.visible = false

        filteredExerciseLogs = filterMaxPerDay(exerciseLogs)

        if (filteredExerciseLogs != null) {
            // Reuses the spinner callback with the current position, so new data appears in
            // whichever chart is selected. Null parent and view are fine because only position is
            // read.
            onItemSelected(null, null, view!!.findViewById<Spinner>(R.id.spinnerChartOptions).selectedItemPosition, 0)
        }

        // Searches all logs rather than the per-day maxima, so the personal best can be any single
        // log.
        val bestPerformance = findBestPerformance(exerciseLogs)

        if (bestPerformance != null) {

            val item = ExerciseStatItem(R.drawable.ic_trophy_award, getString(R.string.personal_best), bestPerformance.buildSummaryText(requireContext()), DateFormat.getDateInstance(DateFormat.SHORT).format(bestPerformance.date), "")

            // setNewList drops the rows from the previous update, so repeated changes do not add
            // duplicate rows.
            exerciseStatsAdapter.setNewList(listOf(item))

            // The two max rows are added only for a positive one-rep max. They use the unit of the
            // best log, and String.format uses the default locale for the decimal separator.
            if (bestPerformance.oneRepMax > 0f) {

                val oneRepMaxItem = ExerciseStatItem(R.drawable.ic_weight_lift, "One Repetition Maximum", "${String.format("%.2f", bestPerformance.oneRepMax)} ${AppUtils.getWeightUnitLabel(bestPerformance.weightUnit)}", "", "")
                val fiveRepMaxItem = ExerciseStatItem(R.drawable.ic_weight_lift, "Five Repetition Maximum", "${String.format("%.2f", bestPerformance.fiveRepMax)} ${AppUtils.getWeightUnitLabel(bestPerformance.weightUnit)}", "", "")

                exerciseStatsAdapter.add(oneRepMaxItem)
                exerciseStatsAdapter.add(fiveRepMaxItem)

            }

        }

    }

    /**
     * Returns the log with the highest oneRepMax, or null when there are no logs. Because the
     * comparison is strict, the earliest log wins a tie. For values 80, 90, 90 the first 90 is
     * returned.
     */
    private fun findBestPerformance(exerciseLogs: RealmResults<ExerciseLog>): ExerciseLog? {

        val iterator = exerciseLogs.iterator()

        if (!iterator.hasNext()) {
            return null
        }

        var maxExerciseLog = iterator.next()
        var maxValue = maxExerciseLog.oneRepMax

        while (iterator.hasNext()) {

            val newExerciseLog = iterator.next()
            val newVal = newExerciseLog.oneRepMax

            if (maxValue.compareTo(newVal) < 0) {
                maxValue = newVal
                maxExerciseLog = newExerciseLog
            }

        }

        return maxExerciseLog

    }

    /**
     * Picks the log with the largest firstMeasure × secondMeasure, and the earliest log on ties.
     * For example, 5 × 100 = 500 beats a later 8 × 60 = 480. Starting at -1.0 lets a product of 0
     * win. An empty list, or products all at or below -1, give null.
     */
    private fun findMax(logs: List<ExerciseLog>): ExerciseLog? {

        var maxLog: ExerciseLog? = null
        var maxValue = -1.0

        for (log in logs) {

            val value = (log.firstMeasure * log.secondMeasure).toDouble()

            if (value > maxValue) {
                maxLog = log
                maxValue = value
            }

        }

        return maxLog

    }

    /**
     * Groups logs by their day value, keeping days in first-seen order, so input sorted by date
     * gives groups sorted by date. Logs with a null day never match a collected day and are left
     * out. Each day rescans the whole list, so the cost is days × logs.
     */
    private fun groupLogsByDate(logs: List<ExerciseLog>): List<List<ExerciseLog>> {

        val groupedLogs = ArrayList<List<ExerciseLog>>()
        val days = ArrayList<String>()

        for (log in logs) {
            if (!days.contains(log.day)) {
                val day = log.day
                if (day != null) {
                    days.add(day)
                }
            }
        }

        for (day in days) {

            val dayLogs = ArrayList<ExerciseLog>()

            for (log in logs) {

                if (day == log.day) {
                    dayLogs.add(log)
                }

            }

            groupedLogs.add(dayLogs)

        }


        return groupedLogs

    }

    private fun setupChart(chart: BarLineChartBase<*>) {

        // An empty text keeps the chart blank before data arrives, instead of showing the
        // library's default message.
        chart.noDataText = ""

        val description = chart.description
        description.isEnabled = false

        chart.setDrawGridBackground(false)

        val yLeft = chart.axisLeft
        val yRight = chart.axisRight
        val xAxis = chart.xAxis

        yRight.setDrawGridLines(false)
        yRight.isEnabled = false

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // With granularity 1, x labels fall only on whole indices, which match the per-day entry
        // positions used by the draw methods.
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)

        // Each chart gets its own marker instance. Its offset is cached per instance in
        // LineMarkerView.
        val mv = LineMarkerView(requireContext(), R.layout.layout_line_marker)
        chart.marker = mv

        val textColor = ThemeManager.getTextColorPrimary(requireContext())
        xAxis.setTextColor(textColor)
        yRight.setTextColor(textColor)
        yLeft.setTextColor(textColor)

        val legend = chart.legend
        legend.setTextColor(textColor)

    }

    /**
     * Reduces the logs to the best one per day as judged by findMax. A day whose group yields null
     * is dropped, so the result can be shorter than the number of days.
     */
    private fun filterMaxPerDay(exerciseLogs: List<ExerciseLog>): List<ExerciseLog> {

        val groupedLogs = groupLogsByDate(exerciseLogs)
        val maxLogs: MutableList<ExerciseLog> = ArrayList()

        for (logs in groupedLogs) {

            val log = findMax(logs)

            if (log != null) {
                maxLogs.add(log)
            }

        }

        return maxLogs

    }

    /**
     * Shows the line chart and hides the bar chart. The days array is indexed like the entries, so
     * DayAxisValueFormatter can turn x index i into the label for the i-th log.
     */
    private fun drawLineChart(entries: List<Entry>, exerciseLogs: List<ExerciseLog>, entriesLabel: String) {

        var barChart = view!!.findViewById<BarChart>(R.id.barChart)
        barChart.visible = false

        var lineChart = view!!.findViewById<LineChart>(R.id.lineChart)
        lineChart.visible = true

        val days = arrayOfNulls<String>(exerciseLogs.size)
        var index = 0

        for (log in exerciseLogs) {

            days[index] = dayFormatter.format(DateHelper.removeTime(log.date))
            index++

        }

        val formatter = DayAxisValueFormatter(days, view!!.findViewById<LineChart>(R.id.lineChart))

        val xAxis = view!!.findViewById<LineChart>(R.id.lineChart).xAxis
        xAxis.valueFormatter = formatter

        val dataSet = LineDataSet(entries, entriesLabel)
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT)
        dataSet.setDrawFilled(true)
        val color = ThemeManager.getAccentColor(requireContext())
        dataSet.color = color
        dataSet.fillColor = color
        dataSet.lineWidth = 2f
        dataSet.circleColor = color
        dataSet.circleRadius = 4f
        dataSet.circleHoleRadius = 2f
        dataSet.setDrawValues(false)
        dataSet.valueTextSize = 14f

        val lineData = LineData(dataSet)

        // Point values would show as whole numbers, truncated toward zero, so 82.9 becomes "82".
        lineData.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                return value.toInt().toString()
            }
        })

        val yLeft = view!!.findViewById<LineChart>(R.id.lineChart).axisLeft
        val yRight = view!!.findViewById<LineChart>(R.id.lineChart).axisRight

        // Pads the left axis by 5 units on each side, so points are not drawn on the edge. Data
        // from 60 to 100 gives an axis from 55 to 105. The right axis is disabled but is kept
        // matching.
        yLeft.axisMinimum = lineData.yMin - 5f
        yLeft.axisMaximum = lineData.yMax + 5f
        yRight.axisMinimum = yLeft.axisMinimum
        yRight.axisMaximum = yLeft.axisMaximum

        lineData.setValueTextColor(ThemeManager.getTextColorPrimary(requireContext()))

        lineChart = view!!.findViewById(R.id.lineChart)
        lineChart.setData(lineData)

        view!!.findViewById<LineChart>(R.id.lineChart).animateY(1000)

    }

    /**
     * Does the same as drawLineChart, but shows the bar chart and hides the line chart.
     */
    private fun drawBarChart(entries: List<BarEntry>, exerciseLogs: List<ExerciseLog>, entriesLabel: String) {

        var barChart = view!!.findViewById<BarChart>(R.id.barChart)
        barChart.visible = true

        var lineChart = view!!.findViewById<LineChart>(R.id.lineChart)
        lineChart.visible = false

        val days = arrayOfNulls<String>(exerciseLogs.size)
        var index = 0

        for (log in exerciseLogs) {

            days[index] = dayFormatter.format(DateHelper.removeTime(log.date))
            index++

        }

        val formatter = DayAxisValueFormatter(days, view!!.findViewById<BarChart>(R.id.barChart))

        val xAxis = view!!.findViewById<BarChart>(R.id.barChart).xAxis
        xAxis.valueFormatter = formatter

        val dataSet = BarDataSet(entries, entriesLabel)
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT)
        // Bar colors come from a resource array and repeat in order across the bars.
        dataSet.colors = ColorTemplate.createColors(resources.getIntArray(R.array.filtercolors))
        dataSet.valueTextSize = 14f
        dataSet.setDrawValues(false)

        val barData = BarData(dataSet)

        barData.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                // Whole values print without decimals and with the label. For example, 80.0 prints
                // as "80 <label>", while 82.5 keeps its fraction.
                return if (value.toDouble() == Math.floor(value.toDouble())) {
                    "${value.toInt()} $entriesLabel"
                } else {
                    "$value $entriesLabel"
                }
            }

        })

        barData.barWidth = BAR_WIDTH

        val yLeft = view!!.findViewById<BarChart>(R.id.barChart).axisLeft
        val yRight = view!!.findViewById<BarChart>(R.id.barChart).axisRight

        // Pads the axis by 10 units but never lets it go below 0. Data from 5 to 60 gives 0 to 70,
        // while data from 40 to 80 gives 30 to 90.
        yRight.axisMinimum = Math.max(barData.yMin - 10f, 0f)
        yRight.axisMaximum = barData.yMax + 10f
        yLeft.axisMinimum = yRight.axisMinimum
        yLeft.axisMaximum = yRight.axisMaximum

        barData.setValueTextColor(ThemeManager.getTextColorPrimary(requireContext()))

        barChart = view!!.findViewById(R.id.barChart)
        barChart.setData(barData)

        view!!.findViewById<BarChart>(R.id.barChart).animateY(1000)

    }

    /**
     * The x value is the position in the per-day list, not a time. Days with no logs leave no gap,
     * so consecutive points may be several days apart.
     */
    private fun showRepsChart(logs: List<ExerciseLog>) {

        val repsEntries = ArrayList<Entry>()
        val repsText = getString(R.string.reps)

        var index = 0

        for (log in logs) {

            repsEntries.add(Entry(index.toFloat(), log.reps.toFloat()))
            index++

        }

        drawLineChart(repsEntries, logs, repsText)

    }

    private fun showWeightsChart(logs: List<ExerciseLog>) {

        val weightEntries = ArrayList<BarEntry>()

        // Takes the unit label from the first log only. The whole chart is labelled with it even
        // if later logs use another unit.
        val weightUnit = AppUtils.getWeightUnitLabel(logs.first().weightUnit)

        var index = 0

        for (log in logs) {

            weightEntries.add(BarEntry(index.toFloat(), log.weight.toFloat()))
            index++

        }

        drawBarChart(weightEntries, logs, getString(R.string.weight) + " (" + weightUnit + ")")

    }

    private fun showOneRepMaxChart(logs: List<ExerciseLog>) {

        val oneRmEntries = ArrayList<Entry>()

        val weightUnit = AppUtils.getWeightUnitLabel(logs.first().weightUnit)

        var index = 0

        for (log in logs) {

            oneRmEntries.add(Entry(index.toFloat(), log.oneRepMax))
            index++

        }

        // Plots each day's stored oneRepMax under the unit of the first log, using the same
        // indexing as the reps chart.
        drawLineChart(oneRmEntries, logs, "1 RM (" + weightUnit + ")")

    }

    private fun showFiveRepMaxChart(logs: List<ExerciseLog>) {

        val fiveRmEntries = ArrayList<Entry>()

        val weightUnit = AppUtils.getWeightUnitLabel(logs.first().weightUnit)

        var index = 0

        for (log in logs) {

            fiveRmEntries.add(Entry(index.toFloat(), log.fiveRepMax))
            index++

        }

        drawLineChart(fiveRmEntries, logs, "5 RM (" + weightUnit + ")")

    }


    /**
     * Holds one row of the stats list: an optional icon, plus a title and subtitle on each side.
     * The type id tells FastAdapter which kind of view this row uses.
     */
    class ExerciseStatItem(@param:DrawableRes val icon: Int?, val titleLeft: String, val subTitleLeft: String, val titleRight: String, val subTitleRight: String) : AbstractItem<ExerciseStatItem, ExerciseStatItem.ViewHolder>() {

        override fun getViewHolder(v: View): ViewHolder {
            return ViewHolder(v)
        }

        override fun getLayoutRes(): Int {
            return R.layout.item_exercise_stat
        }

        override fun getType(): Int {
            return R.id.fastadapter_exercise_stat_item_id
        }



        class ViewHolder(view: View) : FastAdapter.ViewHolder<ExerciseStatItem>(view) {
            override fun bindView(item: ExerciseStatItem, payloads: MutableList<Any>) {

                // A row without an icon clears the image, so a recycled view does not keep the
                // previous row's icon.
                if (item.icon != null) {
                    itemView.findViewById<ImageView>(R.id.iconImage).setImageDrawable(ContextCompat.getDrawable(itemView.context, item.icon!!))
                } else {
                    itemView.findViewById<ImageView>(R.id.iconImage).setImageDrawable(null)
                }

                itemView.findViewById<TextView>(R.id.textTitleLeft).setText(item.titleLeft)
                itemView.findViewById<TextView>(R.id.textTitleRight).setText(item.titleRight)
                itemView.findViewById<TextView>(R.id.textSubTitleLeft).setText(item.subTitleLeft)
                itemView.findViewById<TextView>(R.id.textSubTitleRight).setText(item.subTitleRight)

            }

            /**
             * Clears every field when the row is unbound. bindView also sets every field, so no
             * stale content survives recycling.
             */
            override fun unbindView(item: ExerciseStatItem) {

                itemView.findViewById<TextView>(R.id.textTitleLeft).text = null
                itemView.findViewById<TextView>(R.id.textTitleRight).text = null
                itemView.findViewById<TextView>(R.id.textSubTitleLeft).text = null
                itemView.findViewById<TextView>(R.id.textSubTitleRight).text = null
                itemView.findViewById<ImageView>(R.id.iconImage).setImageDrawable(null)

            }
        }

    }

    /**
     * Shows the value of the touched entry above the point. Whole values display without decimals,
     * so 82.0 shows as "82" and 82.5 as "82.50".
     */
    class LineMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {

        override fun refreshContent(e: Entry, highlight: Highlight?) {

            if (e.y.toInt().toFloat() == e.y) {
                findViewById<TextView>(R.id.textMarker).text = e.y.toInt().toString()
            } else {
                findViewById<TextView>(R.id.textMarker).text = String.format("%.2f", e.y)
            }

            // The base call runs after the text is set, so the marker is drawn with the new text.
            super.refreshContent(e, highlight)
        }

        /**
         * The offset is built once from the width and height at the first call and then reused. A
         * 100 × 40 marker gives (-50, -40).
         */
        override fun getOffset(): MPPointF {
            if (mOffset == null) {
                // center the marker horizontally and place it above the entry
                mOffset = MPPointF(-(width / 2).toFloat(), -height.toFloat())
            }

            return mOffset!!
        }

        private var mOffset: MPPointF? = null

    }


}
