/*
 * Represents one set attached to a workout exercise as a Realm object implementing MeasureData,
 * carrying the same measures that ExerciseLog records.
 */
package com.torterex.android.model

import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.MeasureData
import io.realm.RealmObject

open class TrainingSet : RealmObject, MeasureData {

    /**
     * Unlike ExerciseLog, id has no primary-key annotation, so Realm does not enforce its
     * uniqueness.
     */
    override var id: Long = 0
    override var reps: Int = 0
    override var weight: Float = 0f
    override var distance: Float = 0f
    override var duration: Int = 0
    override var untilExhaustion: Boolean = false
    var workoutExercise: WorkoutExercise? = null

    /**
     * Category is read through workoutExercise and then its exercise, defaulting to WEIGHT_LIFTING
     * when either is null.
     */
    override val category: ExerciseCategory
        get() = workoutExercise?.exercise?.getCategory() ?: ExerciseCategory.WEIGHT_LIFTING

    constructor() : super() {}

    constructor(id: Long, reps: Int, weight: Float) : super() {
        this.id = id
        this.reps = reps
        this.weight = weight
    }

    /**
     * Distance form: max becomes untilExhaustion and weight stays 0.
     */
    constructor(id: Long, reps: Int, distance: Float, duration: Int, max: Boolean, workoutExercise: WorkoutExercise?) : super() {
        this.id = id
        this.reps = reps
        this.distance = distance
        this.duration = duration
        this.untilExhaustion = max
        this.workoutExercise = workoutExercise
    }

    constructor(id: Long) : super() {
        this.id = id
    }
}
