/*
 * Builds the home screen for the user's active training plan: an empty state when no plan is
 * active, or a progress ring, running totals and a list of the plan's workouts. The presenter is
 * created in onCreate and started on every onResume, and it answers through showNoPlanSelected,
 * showOverallStats and showWorkouts. setupChart styles the pie chart once, and showProgress later
 * fills it with two slices. The workouts adapter starts with no data until showWorkouts passes it
 * the Realm list, and each row decides whether to show a start or resume button.
 */
package com.torterex.android.home

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.model.OverallStats
import com.torterex.android.model.Workout
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.DateHelper
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.utils.ThemeManager
import io.realm.OrderedRealmCollection
import io.realm.RealmList
import io.realm.RealmRecyclerViewAdapter
import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Date

class HomeFragment : Fragment(), HomeContract.View {

    /**
     * Assigned in onCreate and replaceable through setPresenter; onResume depends on it already
     * being set.
     */
    private lateinit var presenter: HomeContract.Presenter
    private var findPlansListener: OnFindPlansListener? = null
    /**
     * Assigned in setupRecycler only when the fragment has an activity; showWorkouts relies on
     * that having happened.
     */
    private lateinit var workoutsAdapter: WorkoutsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HomePresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isActive()) {
            activity?.setTitle(R.string.home)
        }

        // Tapping the stats area opens the active plan, and does nothing when the user has none.
        view.findViewById<LinearLayout>(R.id.planStatsContainer)
            .setOnClickListener {
                RealmManager.getUser().activePlan?.also { plan ->
                    NavigationUtils.navigateToPlan(activity, plan.id, plan.imageUrl)
                }
            }

        // Both setup calls read view!!, which is non-null only once onCreateView has returned, so
        // they must stay in onViewCreated.
        setupChart()
        setupRecycler()

        view.findViewById<Button>(R.id.buttonCreatePlan)
            .setOnClickListener {
                // A null planId from the callback means no plan was created, so no navigation
                // happens.
                AppUtils.createPlan(requireContext()) { planId, imageUrl ->
                    if (planId != null) {
                        NavigationUtils.navigateToPlan(activity, planId, imageUrl)
                    }
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Starting on every resume refreshes stats and workouts when the user returns from a plan
        // or workout screen.
        presenter.start()
    }

    override fun setPresenter(presenter: HomeContract.Presenter) {
        this.presenter = presenter
    }

    override fun isActive(): Boolean {
        return isAdded
    }

    /**
     * Like the other show methods, this dereferences view!! and so must only be called while the
     * view exists.
     */
    override fun showNoPlanSelected() {
        view!!.findViewById<NestedScrollView>(R.id.contentScrollView).visibility =
            View.GONE
        view!!.findViewById<FrameLayout>(R.id.layoutNoPlanStarted).visibility =
            View.VISIBLE
    }

    override fun showOverallStats(stats: OverallStats) {
        view!!.findViewById<NestedScrollView>(R.id.contentScrollView).visibility =
            View.VISIBLE
        view!!.findViewById<FrameLayout>(R.id.layoutNoPlanStarted).visibility =
            View.GONE
        // For example, plan "Legs" in week 3 of 12 reads "Legs - <week label> 3 / 12".
        view!!.findViewById<TextView>(R.id.textPlanName).text =
            stats.planName + " - " +
                    getString(R.string.text_week) + " " + stats.currentWeek + " / " + stats.totalWeeks
        view!!.findViewById<TextView>(R.id.textTotalWeight).text =
            stats.totalWeight.toString()
        view!!.findViewById<TextView>(R.id.textTotalReps).text =
            stats.totalReps.toString()
        // formatElapsedTime takes seconds, so 3725 becomes "1:02:05".
        view!!.findViewById<TextView>(R.id.textTimeSpent).text =
            DateUtils.formatElapsedTime(stats.totalTimeSpent)
        showProgress(stats.progress)
    }

    override fun showWorkouts(workouts: RealmList<Workout>) {
        workoutsAdapter.updateData(workouts)
    }

    private fun setupRecycler() {
        // A fixed size and disabled nested scrolling let the list scroll along with the
        // surrounding NestedScrollView instead of on its own.
        view!!.findViewById<RecyclerView>(R.id.recyclerWorkouts).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.recyclerWorkouts)
            .let { ViewCompat.setNestedScrollingEnabled(it, false) }

        view!!.findViewById<RecyclerView>(R.id.recyclerWorkouts).layoutManager =
            LinearLayoutManager(activity)

        activity?.let { activity ->
            workoutsAdapter = WorkoutsAdapter(activity, null)
            view!!.findViewById<RecyclerView>(R.id.recyclerWorkouts)
                .adapter = workoutsAdapter
        }
    }

    private fun setupChart() {
        val chart = view!!.findViewById<PieChart>(R.id.pieChart)
        chart.setUsePercentValues(true)
        chart.description.isEnabled = false
        chart.isClickable = false
        chart.dragDecelerationFrictionCoef = 0.95f

        chart.setExtraOffsets(5f, 5f, 5f, 5f)

        chart.isDrawHoleEnabled = true
        chart.setHoleColor(Color.TRANSPARENT)

        chart.setTransparentCircleColor(Color.TRANSPARENT)
        chart.setTransparentCircleAlpha(110)

        // A hole radius of 90 percent leaves only a thin ring, and the centre text inside it
        // carries the percentage.
        chart.holeRadius = 90f
        chart.transparentCircleRadius = 12f

        chart.setCenterTextColor(ThemeManager.getTextColorPrimary(requireContext()))
        chart.setCenterTextSize(20f)

        chart.setDrawCenterText(true)
        chart.setDrawEntryLabels(false)

        // Starts the first slice at the top of the circle, so the progress arc grows clockwise
        // from twelve o'clock.
        chart.rotationAngle = -90f
        chart.isRotationEnabled = false
        chart.legend.isEnabled = false
    }

    /**
     * Expects progress from 0 to 100: the first slice gets progress and the second gets 100 minus
     * progress, so 40 gives slices of 40 and 60 and the centre text "40%".
     */
    private fun showProgress(progress: Int) {
        activity?.let { activity ->
            val entries = arrayListOf<PieEntry>().apply {
                add(PieEntry(progress.toFloat(), "Not done"))
                add(PieEntry(100f - progress, "Done"))
            }

            val dataSet = PieDataSet(entries, "")
            view!!.findViewById<PieChart>(R.id.pieChart)
                .also { chart ->
                    chart.centerText = "$progress%"
                    // This overrides the size of 20 set in setupChart.
                    chart.setCenterTextSize(22f)
                    chart.setCenterTextOffset(0f, -8f)
                }

            // Colours are applied in entry order, so the accent colour marks the progress slice
            // and the theme-dependent colour marks the remainder.
            val colors = arrayListOf<Int>().apply {
                add(ThemeManager.getAccentColor(activity))
                if (ThemeManager.isDarkTheme()) {
                    add(ContextCompat.getColor(activity, R.color.textColorPrimary))
                } else {
                    add(ContextCompat.getColor(activity, R.color.circular_progress_default_subtitle))
                }
            }

            dataSet.setColors(*colors.toIntArray())
            dataSet.sliceSpace = 1f
            dataSet.selectionShift = 2f
            // Slice values are hidden, and entry labels and the legend are off, so the centre text
            // is the only number shown.
            dataSet.setDrawValues(false)

            val data = PieData(dataSet)
            data.setValueTextColor(Color.WHITE)
            data.setValueFormatter(PercentFormatter())
            data.setValueTextSize(11f)

            view!!.findViewById<PieChart>(R.id.pieChart)
                .data = data

            // invalidate forces a redraw with the new data.
            view!!.findViewById<PieChart>(R.id.pieChart)
                .invalidate()
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The nullable cast turns a null host into null; a host that does not implement
        // OnFindPlansListener raises a ClassCastException with a descriptive message.
        findPlansListener = try {
            activity as OnFindPlansListener?
        } catch (e: ClassCastException) {
            throw ClassCastException((activity.toString() + " must implement OnHeadlineSelectedListener"))
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Same check as the Activity overload, for the Context-based attach callback.
        findPlansListener = try {
            context as OnFindPlansListener?
        } catch (e: ClassCastException) {
            throw ClassCastException((context.toString() + " must implement OnHeadlineSelectedListener"))
        }
    }

    /**
     * The hosting activity must implement this, as onAttach enforces.
     */
    interface OnFindPlansListener {
        fun onFindPlans()
    }

    companion object {

        /**
         * Returns a fragment without arguments; all its data comes from the presenter.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }

        const val TAG = "HomeFragment"
    }

    /**
     * autoUpdate is true, so the adapter follows changes to the Realm collection it holds; null
     * data means zero rows.
     */
    class WorkoutsAdapter(
        private val context: Context,
        data: OrderedRealmCollection<Workout>?
    ) : RealmRecyclerViewAdapter<Workout, WorkoutsViewHolder>(data, true) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutsViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_workout, parent, false)
            return WorkoutsViewHolder(view)
        }

        override fun onBindViewHolder(holder: WorkoutsViewHolder, position: Int) {
            // getItem can return null, in which case the row is left unbound.
            getItem(position)?.let { workout ->
                // The start button is offered when today is one of the workout's training days
                val isValidWorkout =
                    workout.trainingDays.any {
                        // it!! assumes the training-day list holds no null entries.
                        DateHelper.isWeekday(Date(), it!!)
                    } && workout.sortedWorkoutExercises.isNotEmpty()
                // position + 1 gives 1-based numbering. A row counts as valid only when today
                // matches a training day and the workout has at least one sorted exercise.
                holder.bind(workout, position + 1, isValidWorkout, AppUtils.workoutRunning(workout))
                // Listeners are set again on every bind because recycled holders otherwise keep
                // the previous workout's handlers.
                holder.itemView.setOnClickListener {
                    RealmManager.getUser().activePlan?.also { plan ->
                        NavigationUtils.navigateToWorkout(
                            context,
                            plan.id,
                            workout.id,
                            plan.imageUrl
                        )
                    }
                }
                holder.itemView.findViewById<LinearLayout>(R.id.buttonStartWorkout)
                    .setOnClickListener {
                        AppUtils.startOrResumeWorkout(context, workout)
                    }
            }
        }
    }

    class WorkoutsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Uses the default locale; its weekdays array is indexed by Calendar day constants, from 1
         * for Sunday to 7 for Saturday, and index 0 is empty.
         */
        private val symbols = DateFormatSymbols()

        private fun buildTrainingDayString(trainingDays: List<Int>): String {
            // Sorts a copy so the caller's list is not reordered; values outside 0 to 7 would
            // index past the array.
            val sortedTrainingDays = ArrayList(trainingDays).apply {
                sort()
            }
            val builder = StringBuilder()
            // For example, [4, 2] sorts to [2, 4] and yields "Monday, Wednesday" in an English
            // locale, with no separator after the last day.
            for (i in 0 until sortedTrainingDays.size) {
                builder.apply {
                    append(symbols.weekdays[sortedTrainingDays[i]])
                    if (i < sortedTrainingDays.size - 1) {
                        append(", ")
                    }
                }
            }
            return builder.toString()
        }

        fun bind(
            workout: Workout,
            position: Int,
            showStartButton: Boolean,
            isRunning: Boolean
        ) {
            // position is already 1-based from onBindViewHolder.
            itemView.findViewById<TextView>(R.id.textWorkoutDay).text = position.toString()
            itemView.findViewById<TextView>(R.id.textWorkoutName).text = workout.name
            itemView.findViewById<TextView>(R.id.textWeekday).text =
                buildTrainingDayString(workout.trainingDays.filterNotNull())
            itemView.findViewById<TextView>(R.id.textExerciseCount).text =
                workout.workoutExercises.size.toString()
            itemView.findViewById<TextView>(R.id.textButtonStartWorkout).apply {
                // A workout already in progress is labelled resume rather than start.
                setText(if (isRunning) R.string.resume else R.string.txt_start)
            }
            itemView.findViewById<LinearLayout>(R.id.buttonStartWorkout).apply {
                // The button stays visible for a running workout even on a non-training day so
                // that it can still be resumed.
                visibility = if (showStartButton || isRunning) View.VISIBLE else View.GONE
            }
        }
    }
}
