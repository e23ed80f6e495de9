/*
 * Hosts the statistics screen as the view side of the statistics contract. It creates its
 * presenter in onCreate. Once the layout exists, it wires the stat list adapter and then calls
 * start. The presenter pushes results back through the show methods. These switch between the
 * content and no-stats layouts, fill the chart and the favorite name, and replace or extend the
 * adapter's rows. onStop forwards to the presenter so it stops reacting to data changes.
 */
package com.torterex.android.statistics

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.torterex.android.R
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.session.StatItem
import com.torterex.android.views.MuscleDistributionChart

class StatisticsFragment : Fragment(), StatisticsContract.View {

    private lateinit var presenter: StatisticsContract.Presenter

    private val statItemsAdapter = FastItemAdapter<StatItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter's init also calls setPresenter with itself, so both assignments hold the
        // same object.
        presenter = StatisticsPresenter( requireContext(), this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_statistics, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(R.string.statistics)
        setupRecycler()
        // Start comes after setupRecycler because results are pushed into the adapter, and the
        // show methods read the inflated view through view!!.
        presenter.start()
    }

    override fun setPresenter(presenter: StatisticsContract.Presenter) {
        this.presenter = presenter
    }

    override fun isActive(): Boolean {
        // True only while the fragment is attached to an activity.
        return this.isAdded
    }

    override fun showMuscleDistribution(exerciseLogs: List<ExerciseLog>) {
        // Hiding the empty-state layout and showing the content here undoes an earlier
        // showNoStatsAvailable when logs appear.
        view!!.findViewById<LinearLayout>(R.id.layoutNoStats)?.visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.contentStatistics)?.visibility = View.VISIBLE

        view!!.findViewById<MuscleDistributionChart>(R.id.chartMuscleDistribution)?.processExerciseLogs(exerciseLogs)
    }

    override fun showStatItems(statItems: MutableList<StatItem>) {
        // setNewList replaces every row with the given list, so the presenter can resend its whole
        // list after each change.
        statItemsAdapter.setNewList(statItems)
    }

    override fun addStatItem(item: StatItem) {
        statItemsAdapter.add(item)
        // Notifies the adapter that the whole data set changed, not just the inserted position.
        statItemsAdapter.notifyAdapterDataSetChanged()
    }

    override fun showFavoriteExercise(exercise: Exercise) {
        view!!.findViewById<TextView>(R.id.textFavouriteExerciseName)?.text = exercise.name
    }

    override fun showNoStatsAvailable() {
        view!!.findViewById<LinearLayout>(R.id.contentStatistics)?.visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.layoutNoStats)?.visibility = View.VISIBLE
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    private fun setupRecycler() {
        view!!.findViewById<RecyclerView>(R.id.recyclerStatItems).itemAnimator = DefaultItemAnimator()
        view!!.findViewById<RecyclerView>(R.id.recyclerStatItems).adapter = statItemsAdapter
        // The listener returns true, marking the click as consumed, only for the row with id 1
        // (total time in the presenter); it performs no other action.
        statItemsAdapter.withOnClickListener { v, adapter, item, pos ->
            item.id == 1
        }
    }

    companion object {

        const val TAG = "StatisticsFragment"

        fun newInstance(): StatisticsFragment {
            return StatisticsFragment()
        }
    }
}
