/*
 * Shows Realm workout plans as RecyclerView rows, and the list refreshes itself when the live
 * results change. onCreateViewHolder inflates a row, and onBindViewHolder fetches the plan at that
 * position. It then tags the plan image for shared-element transitions, hands the filling of the
 * row to the holder's bind, and wires an options button that opens a popup menu. Row clicks and
 * menu choices go out through PlanItemCallback together with the plan they belong to.
 */
package com.torterex.android.views.adapter.itemadapter

import android.support.v4.view.ViewCompat
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torterex.android.R
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutPlan

import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

class WorkoutPlansAdapter(
        workoutPlans: RealmResults<WorkoutPlan>,
        private val itemCallback: PlanItemCallback)
    : RealmRecyclerViewAdapter<WorkoutPlan, WorkoutPlansAdapter.WorkoutPlanViewHolder>(workoutPlans, true) { // true: automatic update

    /**
     * onItemClick receives the plan's image view as the shared element, and onOptionsItemSelected
     * receives the chosen menu item id.
     */
    interface PlanItemCallback {
        fun onItemClick(plan: WorkoutPlan, sharedView: View)
        fun onOptionsItemSelected(plan: WorkoutPlan, option: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutPlanViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_workout_plan, parent, false)
        return WorkoutPlanViewHolder(view)
    }

    override fun onBindViewHolder(holder: WorkoutPlanViewHolder, position: Int) {
        // getItem can return null, for example when the Realm results are no longer valid; the row
        // is then left unbound.
        val plan = getItem(position) ?: return
        // The plan name becomes the image's transition name, so the shared view passed to
        // onItemClick can be matched by name in a shared-element transition.
        ViewCompat.setTransitionName(holder.itemView.findViewById<ImageView>(R.id.imgPlan), plan.name)
        holder.bind(plan, itemCallback)

        // The listener is replaced on every bind, so a recycled row always acts on the plan it
        // currently shows.
        holder.itemView.findViewById<View>(R.id.buttonOptions)!!.setOnClickListener {
            val context = holder.itemView.context
            val popupMenu = PopupMenu(context, holder.itemView.findViewById<View>(R.id.buttonOptions))
            popupMenu.inflate(R.menu.menu_workout_plan_detail)

            // Default plans lose the edit and delete actions, while their other menu items stay.
            if (plan.isDefault) {
                popupMenu.menu.removeItem(R.id.action_edit_plan)
                popupMenu.menu.removeItem(R.id.action_delete_plan)
            }

            // The edit-image action is removed for every plan, default or not.
            popupMenu.menu.removeItem(R.id.action_edit_plan_image) // Hide Button Edit Image
            popupMenu.setOnMenuItemClickListener { menuItem ->
                itemCallback.onOptionsItemSelected(plan, menuItem.itemId)
                // Returning true marks the menu click as handled.
                true
            }
            popupMenu.show()
        }
    }


    class WorkoutPlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * Sums the training days over all workouts; for example, workouts with 3 and 2 days give
         * 5, and an empty list gives 0.
         */
        private fun trainingDayCount(workouts: List<Workout>): Int {
            var count = 0

            for (workout in workouts) {
                count += workout.trainingDays.size
            }

            return count
        }

        fun bind(plan: WorkoutPlan, callback: PlanItemCallback) {
            itemView.findViewById<TextView>(R.id.textPlanName).text = plan.name
            itemView.findViewById<TextView>(R.id.textPlanDuration).text = plan.duration.toString()
            itemView.findViewById<TextView>(R.id.textWorkoutsCount).text = trainingDayCount(plan.workouts).toString()
            itemView.findViewById<TextView>(R.id.textPlanGoal).text = plan.goal.getLabel(itemView.context)

            // With no image URL, the bundled stock drawable is shown and the spinner is hidden at
            // once.
            if (plan.imageUrl.isEmpty()) {
                itemView.findViewById<View>(R.id.progressBar)!!.visibility = View.GONE
                Glide.with(itemView.context).load(R.drawable.exercise_stock_3).into(itemView.findViewById<ImageView>(R.id.imgPlan))
            } else {
                itemView.findViewById<View>(R.id.progressBar)!!.visibility = View.VISIBLE
                // The listener hides the spinner on both failure and success, and returns false so
                // Glide still updates the target itself. SOURCE caches the original downloaded
                // data on disk.
                Glide.with(itemView.context).load(plan.imageUrl).dontTransform().listener(object : RequestListener<String, GlideDrawable> {
                    override fun onException(e: Exception?, model: String, target: Target<GlideDrawable>, isFirstResource: Boolean): Boolean {
                        itemView.findViewById<View>(R.id.progressBar)!!.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        itemView.findViewById<View>(R.id.progressBar)!!.visibility = View.GONE
                        return false
                    }
                }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(itemView.findViewById<ImageView>(R.id.imgPlan))
            }

            // The plan image is passed as the shared view for the transition.
            itemView.setOnClickListener { callback.onItemClick(plan, itemView.findViewById<View>(R.id.imgPlan)) }
        }

    }
}
