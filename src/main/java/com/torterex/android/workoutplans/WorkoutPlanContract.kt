/*
 * Declares the two halves of the workout-plan list screen: a View that only renders plans, dialogs
 * and messages, and a Presenter that loads, filters, edits, starts and deletes plans by id and
 * reports back through the View.
 */
package com.torterex.android.workoutplans

import com.torterex.android.base.BasePresenter
import com.torterex.android.base.BaseView
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.enums.WorkoutGoal
import com.torterex.android.model.enums.WorkoutLevel
import io.realm.RealmResults

interface WorkoutPlanContract {

    interface View : BaseView<Presenter> {

        fun showPlans(plans: RealmResults<WorkoutPlan>)

        fun showAddPlanDialog()

        fun showEmptyPlanNameMsg()

        fun showEditPlanDialog(plan: WorkoutPlan)

        /**
         * Takes only the plan id, so a confirmed dialog can hand that id straight back to
         * Presenter.setCurrentPlan.
         */
        fun showStartPlanConfirmDialog(id: Long)

        fun showMsgIsCurrentPlan()

        fun showHome()

    }

    interface Presenter: BasePresenter {

        fun loadWorkoutPlans()

        fun setFiltering(filtering: PlanFilterType)

        fun addOrEditWorkoutPlan(workoutPlan: WorkoutPlan)

        fun onEditClick(id: Long)

        fun updatePlan(id: Long, name: String, duration: Int, level: WorkoutLevel, goal: WorkoutGoal)

        fun startPlan(id: Long)

        fun setCurrentPlan(id: Long)

        fun deletePlan(id: Long)

        fun stop()

    }

}
