/*
 * Shows workout plan groups as rows, each with a title and a nested vertical list of that group's
 * plans. Each group holder creates one nested WorkoutPlansAdapter on its first bind and gives it
 * new plans on later binds, and every nested adapter reports plan events to the same
 * PlanItemCallback.
 */
package com.torterex.android.views.adapter.itemadapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torterex.android.R
import com.torterex.android.model.WorkoutPlanGroup
import kotlinx.android.synthetic.main.item_workout_plan_group.view.*

class WorkoutPlanGroupAdapter(private var items: List<WorkoutPlanGroup>,
                              private val itemCallback: WorkoutPlansAdapter.PlanItemCallback) : RecyclerView.Adapter<WorkoutPlanGroupAdapter.WorkoutPlanGroupViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutPlanGroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_workout_plan_group, parent, false)
        return WorkoutPlanGroupViewHolder(view, itemCallback)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: WorkoutPlanGroupViewHolder, position: Int) {
        holder.bind(items[position])
    }

    // The list reference is replaced, not copied, and then every group is redrawn.
    fun replaceData(planGroups: List<WorkoutPlanGroup>) {
        items = planGroups
        notifyDataSetChanged()
    }

    class WorkoutPlanGroupViewHolder : RecyclerView.ViewHolder {
        /**
         * Kept per holder, so a recycled row reuses its nested adapter and does not build a new
         * one.
         */
        var adapter: WorkoutPlansAdapter? = null
        private lateinit var itemCallback: WorkoutPlansAdapter.PlanItemCallback

        constructor(itemView: View) : super(itemView)

        constructor(itemView: View, itemCallback: WorkoutPlansAdapter.PlanItemCallback) : this(itemView) {
            this.itemCallback = itemCallback
            // The layout manager is set once here, so bind only needs to attach the adapter.
            itemView.recyclerPlans?.layoutManager = LinearLayoutManager(itemView.context)
        }

        fun bind(planGroup: WorkoutPlanGroup) {
            if (adapter == null) {
                val workoutPlans = planGroup.workoutPlans
                adapter = WorkoutPlansAdapter(workoutPlans, itemCallback)
            } else {
                adapter!!.updateData(planGroup.workoutPlans)
            }

            itemView.textHeaderTitle.text = planGroup.title
            itemView.recyclerPlans.adapter = adapter
        }
    }
}
