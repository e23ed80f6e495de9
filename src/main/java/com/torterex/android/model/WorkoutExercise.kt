package com.torterex.android.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

/**
 * Represents all logs related to the exercise of a certain workout.
 */
open class WorkoutExercise : RealmObject {

    @PrimaryKey
    @Index
    var id: Long = 0

    var exercise: Exercise? = null

    /**
     * Sort key for Workout.sortedWorkoutExercises; the two-argument constructor leaves it at 0.
     */
    var position: Int = 0

    var exerciseLogs: RealmList<ExerciseLog> = RealmList()

    var trainingSets: RealmList<TrainingSet> = RealmList()

    /**
     * Empty constructor for ORM.
     */
    constructor()

    /**
     * Create a new workout - exercise link.
     * @param id The unique ID
     * @param exercise The related exercise
     * @param position The position/ordering of this workout exercise in the workout
     */
    constructor(id: Long, exercise: Exercise?, position: Int) {
        this.id = id
        this.exercise = exercise
        this.position = position
    }

    constructor(id: Long, exercise: Exercise?) {
        this.id = id
        this.exercise = exercise
    }

    /**
     * Adds a training set to this exercise and sets the workout exercise accordingly.
     * @param set The [TrainingSet] to be added
     */
    fun addTrainingSet(set: TrainingSet) {
        trainingSets.add(set)
        // Sets the back-reference so the set and this exercise point at each other.
        set.workoutExercise = this
    }

    /**
     * Recursively deletes related objects downstream.
     */
    fun cascadeDelete() {
        // Only the children are deleted here; the caller removes this object itself, as
        // Workout.cascadeDelete does.
        trainingSets.deleteAllFromRealm()
        exerciseLogs.deleteAllFromRealm()
    }
}
