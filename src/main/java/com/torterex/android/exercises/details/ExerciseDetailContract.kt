/*
 * Declares the contract between the exercise detail screen's presenter and its view. The presenter
 * side receives user actions and edited values. The view side shows the exercise and opens
 * editors, receiving the current values and, for muscles and equipment, the full lists to choose
 * from.
 */
package com.torterex.android.exercises.details

import com.torterex.android.base.BasePresenter
import com.torterex.android.base.BaseView
import com.torterex.android.model.Equipment
import com.torterex.android.model.Exercise
import com.torterex.android.model.Muscle
import com.torterex.android.model.enums.ExerciseCategory

interface ExerciseDetailContract {
    interface Presenter : BasePresenter {
        fun stop()
        fun loadExercise()
        fun isDefaultExercise(): Boolean
        fun onFavoriteClick()
        fun onImageClicked()
        fun onNameClicked()
        fun onDescriptionClicked()
        fun onCategoryClicked()
        fun onPrimaryMusclesClicked()
        fun onSecondaryMusclesClicked()
        fun onEquipmentsClicked()
        fun onYouTubeClicked()
        fun onStatisticsClick()
        fun updateFirstImage(path: String)
        fun updateSecondImage(path: String)
        fun updateName(name: String)
        fun updateDescription(description: String)
        fun updateCategory(category: ExerciseCategory)
        fun updateMusclesPrimary(muscles: List<Muscle>)
        fun updateMusclesSecondary(muscles: List<Muscle>)
        fun updateEquipments(equipments: List<Equipment>)
        /**
         * Takes no id, so an implementation must act on the exercise the presenter already holds.
         */
        fun deleteExercise()
    }

    interface View : BaseView<Presenter> {
        fun showExerciseInfo(exercise: Exercise)
        /**
         * Redeclared from BaseView, so implementers of this contract must still provide it
         * alongside the other view methods.
         */
        override fun isActive(): Boolean
        fun showEditImage(id: Long)
        fun showEditName(currentName: String)
        fun showEditDescription(currentDescription: String)
        fun showEditCategory()
        /**
         * The current selection and the full list are passed separately, so the editor gets both
         * what is chosen and what can be chosen.
         */
        fun showEditPrimaryMuscles(currentMuscles: List<Muscle>, allMuscles: List<Muscle>)
        fun showEditSecondaryMuscles(currentMuscles: List<Muscle>, allMuscles: List<Muscle>)
        fun showEditEquipments(currentEquipments: List<Equipment>, allEquipments: List<Equipment>)
        fun showYouTubeSearch(query: String)
        fun showExerciseDeleted(name: String)
        fun showExerciseStatistics(exerciseId: Long)
    }
}
