package com.torterex.android.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.Index
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.ArrayList

/**
 * A workout is usually part of a [WorkoutPlan] and consists of various exercises, that
 * the user has to execute according to the workout description.
 */
open class Workout : RealmObject {

    @PrimaryKey
    @Index
    var id: Long = 0

    var name: String = ""

    /**
     * Filled by Realm from WorkoutPlan.workouts, so it is read-only here and lists every plan that
     * holds this workout.
     */
    @LinkingObjects("workouts")
    val workoutPlans: RealmResults<WorkoutPlan>? = null

    var trainingDays: RealmList<Int?> = RealmList()

    var workoutExercises: RealmList<WorkoutExercise> = RealmList()

    val sortedWorkoutExercises: RealmResults<WorkoutExercise>
        get() = workoutExercises.sort("position")

    var sessions: RealmList<WorkoutSession> = RealmList()

    /**
     * Returns a list of all [Exercise]s for this training Day.
     * @return A list of all [Exercise]s for this training Day
     */
    val exercises: List<Exercise>
        get() {
            val exercises = ArrayList<Exercise>()
            for (workoutExercise in this.workoutExercises) {
                val exercise = workoutExercise.exercise
                // Links without an exercise are skipped, so the result can be shorter than
                // workoutExercises.
                if (exercise != null) exercises.add(exercise)
            }
            return exercises
        }

    /**
     * Empty constructor for ORM.
     */
    constructor()

    /**
     * Create a new workout.
     * @param id The unique ID
     * @param name The name
     */
    constructor(id: Long, name: String) {
        this.id = id
        this.name = name
    }

    /**
     * @param exerciseId The ID to check for
     * @return True if this workout contains the specified exercise
     */
    fun hasExercise(exerciseId: Long): Boolean {
        return getWorkoutExerciseByExerciseId(exerciseId) != null
    }

    /**
     * Returns the [WorkoutExercise] associated with the provided exercise ID. Returns null if this mapping
     * doesn't exist.
     * @param exerciseId The ID of the exercise to look up
     */
    fun getWorkoutExerciseByExerciseId(exerciseId: Long): WorkoutExercise? {

        // If several links point to the same exercise, only the first match is returned.
        return workoutExercises.where().equalTo("exercise.id", exerciseId).findFirst()
    }

    /**
     * Recursively deletes related objects associated with this workout.
     */
    fun cascadeDelete() {

        // Delete all child workout-exercises
        for (workoutExercise in workoutExercises) {
            // Children must be cleared before their parents are deleted, because deleted objects
            // can no longer be read.
            workoutExercise.cascadeDelete()
        }
        workoutExercises.deleteAllFromRealm()

        sessions.deleteAllFromRealm()

        // Deleted last, since the fields above are unreadable once this object is removed.
        deleteFromRealm()
    }
}
