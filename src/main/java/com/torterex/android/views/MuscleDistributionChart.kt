/*
 * A frame layout wrapping a pie chart that shows how logged exercises spread across muscles.
 * processExerciseLogs rebuilds the shared muscleToCount map from scratch, weighting primary
 * muscles 3 and secondary muscles 1. It folds slices under 4 percent into one other slice, sorts
 * the slices largest first and hands them to showMuscleDistribution, which builds the chart data
 * and animates it. Chart styling is applied once at construction, after the layout is inflated.
 */
package com.torterex.android.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.torterex.android.R
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.Muscle
import com.torterex.android.utils.ThemeManager

class MuscleDistributionChart @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0)
    : FrameLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Weighted score per muscle. It is filled only by updateMusclesToCount and is cleared at the
     * start of each processExerciseLogs call.
     */
    private val muscleToCount: HashMap<Muscle, Int> = HashMap()

    init {
        // Inflation must come before setupPieChart, which finds the chart inside the inflated
        // layout by id.
        View.inflate(context, R.layout.muscle_distribution_chart, this)
        setupPieChart()
    }

    private fun setupPieChart() {
        val textColorPrimary = ThemeManager.getTextColorPrimary(context)

        findViewById<PieChart>(R.id.muscleDistributionPieChart).apply {
            apply {
                // Values are shown as shares of the total, which pairs with the PercentFormatter
                // set in showMuscleDistribution.
                setUsePercentValues(true)
                description.isEnabled = false
                dragDecelerationFrictionCoef = 0.95f

                // no hole in the middle
                isDrawHoleEnabled = false
                setHoleColor(Color.TRANSPARENT)
                setTransparentCircleColor(Color.TRANSPARENT)
                setTransparentCircleAlpha(110)

                holeRadius = 56f
                transparentCircleRadius = 59f

                setDrawEntryLabels(false)
                setNoDataText(context.getString(R.string.no_data_available))
                setExtraOffsets(5f, 5f, 5f, 5f)
                rotationAngle = 0f
                setRotationEnabled(false)
                setHighlightPerTapEnabled(true)
                legend.apply {
                    textColor = textColorPrimary
                    isWordWrapEnabled = true
                }
            }
        }
    }

    private fun updateMusclesToCount(muscles: List<Muscle>, isSecondary: Boolean = false) {
        // Primary muscles count three times as much as secondary ones. A muscle listed as both for
        // one exercise gets 4 from that exercise.
        val weight = if (isSecondary) 1 else 3
        muscles.forEach {
            val count = muscleToCount[it]
            when (count) {
                null -> muscleToCount[it] = weight
                else -> muscleToCount[it] = count + weight
            }
        }
    }

    fun processExerciseLogs(exerciseLogs: List<ExerciseLog>) {
        // Clearing first means each call reflects only the given logs. Logs without an exercise
        // add nothing.
        muscleToCount.clear()

        exerciseLogs.forEach { exerciseLog ->
            exerciseLog.exercise?.let { exercise ->
                val muscles = exercise.muscles
                val musclesSecondary = exercise.musclesSecondary
                updateMusclesToCount(muscles)
                updateMusclesToCount(musclesSecondary, true)
            }
        }


        val entries = ArrayList<PieEntry>()

        // Total of all weights. When the map is empty the total is 0 and the loop below adds no
        // entries.
        val sum = muscleToCount.values.sum().toFloat()
        var otherCount = 0f

        muscleToCount.entries.forEach {
            val muscle = it.key
            val count = it.value.toFloat()
            val pct = 100 * count / sum
            // Slices under 4 percent of the total are merged into the other bucket. With a total
            // of 100, a muscle scoring 3 goes to other, while one scoring 4 gets its own slice.
            if (pct < 4) {
                otherCount += count
                return@forEach
            }
            val text = muscle.getLocalizedText(context)
            entries.add(PieEntry(count, text))
        }

        if (otherCount > 0) {
            val text = context.getString(R.string.other)
            entries.add(PieEntry(otherCount, text))
        }

        showMuscleDistribution(
            entries.sortedWith(object : Comparator<PieEntry> {
                // The arguments are swapped to sort by value descending, so the largest slice
                // comes first and the other slice is placed by its size like any entry.
                override fun compare(o1: PieEntry, o2: PieEntry): Int = compareValues(o2.value, o1.value)
            })
        )
    }


    private fun showMuscleDistribution(entries: List<PieEntry>) {
        // An empty list returns early and leaves whatever data the chart already shows untouched.
        if (entries.isEmpty()) {
            return
        }
        val dataSet = PieDataSet(entries, "")
        // Slice colors come from the filtercolors resource array; the data set reuses them in turn
        // when there are more slices than colors.
        dataSet.colors = ColorTemplate.createColors(resources.getIntArray(R.array.filtercolors))
        dataSet.sliceSpace = 1f
        dataSet.selectionShift = 5f
        dataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

        val data = PieData(dataSet)
        data.setValueTextColor(Color.WHITE)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(11f)

        // Assigning data and then invalidating redraws the chart, and animateY plays a 1400 ms
        // eased reveal.
        findViewById<PieChart>(R.id.muscleDistributionPieChart).data = data

        findViewById<PieChart>(R.id.muscleDistributionPieChart).invalidate()
        findViewById<PieChart>(R.id.muscleDistributionPieChart)
            .animateY(1400, Easing.EasingOption.EaseInOutQuad)
    }

}
