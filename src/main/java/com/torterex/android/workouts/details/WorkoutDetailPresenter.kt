/*
 * Presents one workout: it loads the workout once by id, sends its info and sorted exercises to
 * the view, and writes edits (name, weekdays, exercise order, deletions) back through Realm
 * transactions. Synchronous transactions are used where the view is redrawn right after. Deletion
 * and reordering run asynchronously, and only deletion refreshes the list, from its success
 * callback.
 */
package com.torterex.android.workouts.details

import android.content.Context

import com.torterex.android.application.RealmManager
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.utils.AppUtils

import io.realm.Realm
import io.realm.RealmResults

import timber.log.Timber

class WorkoutDetailPresenter(workoutId: Long, private val view: WorkoutDetailContract.View) : WorkoutDetailContract.Presenter {

    companion object {
        const val TAG = "WorkoutDetailPresenter"
    }

    /**
     * Null when no workout has this id; most methods below then do nothing.
     */
    private val workout = RealmManager.findById(Workout::class.java, workoutId)

    /**
     * isValid is false once the object is deleted or its Realm is closed, so such a workout is not
     * shown.
     */
    override fun start() {
        workout?.let { workout ->
            if (workout.isValid) {
                view.showWorkoutInfo(workout)
                loadWorkoutExercises()
            }
        }
    }

    override fun loadWorkoutExercises() {
        workout?.sortedWorkoutExercises?.let { processWorkoutExercises(it) }
    }

    /**
     * An empty result puts the view in its no-exercises state instead of showing an empty list.
     */
    private fun processWorkoutExercises(exercises: RealmResults<WorkoutExercise>) {
        if (!exercises.isEmpty()) {
            view.showWorkoutExercises(exercises)
        } else {
            view.showNoExercises()
        }
    }

    override fun onAddExerciseClick() {
        workout?.let { workout ->
            view.showAddWorkoutExercisesUI(workout.id)
        }
    }

    override fun deleteExercise(id: Long) {
        // Set on the transaction's thread and read in onSuccess; stays empty if no exercise has
        // this id or it has no linked name.
        var name = ""

        RealmManager.getRealm().executeTransactionAsync(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                realm.where(WorkoutExercise::class.java).equalTo("id", id).findFirst()?.let { workoutExercise ->
                    name = workoutExercise.exercise?.name ?: ""
                    workoutExercise.deleteFromRealm()
                }
            }
        }, object : Realm.Transaction.OnSuccess {
            // Runs only after the delete has committed, so the reload no longer sees the removed
            // exercise.
            override fun onSuccess() {
                view.showExerciseDeletedInfo(name)
                loadWorkoutExercises()
            }
        })
    }

    /**
     * Toggles the weekday: with days [1, 3], weekday 3 is removed and the transaction ends early,
     * leaving [1]; weekday 5 is added, giving [1, 3, 5].
     */
    override fun addOrRemoveWeekday(weekday: Int) {
        Timber.d("Selected: $weekday")
        RealmManager.getRealm().executeTransaction { _ ->
            workout?.trainingDays?.let { trainingDays ->
                if (trainingDays.contains(weekday)) {
                    trainingDays.remove(weekday)
                    Timber.d("Remove: $weekday")
                    return@executeTransaction
                }
            }

            workout?.trainingDays?.add(weekday)
            Timber.d("Add: $weekday")
        }

        workout?.let { view.showWorkoutInfo(it) }
    }

    override fun getWorkout(): Workout? = workout

    override fun updateWorkoutExercisesOrder(sortedList: List<WorkoutExercise>) {

        val list = LongArray(sortedList.size).apply {
            for (i in indices) {
                // setting ids, so we can pass it into our transaction (collection ain't thread-safe)
                set(i, sortedList[i].id)
            }
        }

        // Each id's index becomes its position: ids [7, 3, 9] get positions 0, 1 and 2, and an id
        // no longer found is skipped.
        RealmManager.getRealm().executeTransactionAsync(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                for (i in list.indices) { // and setting new order on position of found item with the same id
                    realm.where(WorkoutExercise::class.java)
                            .equalTo("id", list[i])
                            .findFirst()
                            ?.position = i
                }
            }
        })
    }

    override fun onTextNameClicked() {
        workout?.let {
            view.showEditNameDialog(it.name)
        }
    }

    /**
     * The transaction commits the new name before the view is redrawn with it.
     */
    override fun updateName(input: String) {
        if (workout != null) {
            RealmManager.getRealm().executeTransaction {
                workout?.name = input
            }
            view.showWorkoutInfo(workout!!)
        }
    }

    /**
     * With no user nothing is assigned, and a workout with no plans leaves the active plan null,
     * but the workout is still started if it exists.
     */
    override fun startOrResumeWorkout(context: Context) {
        val user = RealmManager.getUser()

        // without an active plan, fall back to the first plan containing this workout
        if (user?.activePlan == null) {
            RealmManager.getRealm().executeTransaction {
                workout?.workoutPlans?.firstOrNull()?.let {
                    user?.activePlan = it
                }
            }
        }

        workout?.let { AppUtils.startOrResumeWorkout(context, it) }
    }
}
