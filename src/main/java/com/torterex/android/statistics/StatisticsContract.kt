/*
 * Defines what the statistics screen and its presenter offer each other. The view shows stat rows,
 * a muscle chart, a favorite exercise or an empty state. The presenter adds onStop for releasing
 * its data listeners.
 */
package com.torterex.android.statistics

import com.torterex.android.base.BasePresenter
import com.torterex.android.base.BaseView
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.session.StatItem

/**
 * This specifies the contract between the view and the presenter.
 */
interface StatisticsContract {

    interface View : BaseView<Presenter> {
        fun showMuscleDistribution(exerciseLogs: List<ExerciseLog>)

        fun showStatItems(statItems: MutableList<StatItem>)

        fun addStatItem(item: StatItem)

        fun showFavoriteExercise(exercise: Exercise)

        fun showNoStatsAvailable()
    }

    interface Presenter : BasePresenter {
        /**
         * Called from the view's onStop so the presenter can detach its change listeners.
         */
        fun onStop()
    }
}
