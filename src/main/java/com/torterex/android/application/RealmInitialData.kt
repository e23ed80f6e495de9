/*
 * Seeds an empty Realm database with the bundled data in one write transaction: a user, then
 * muscles, equipment, exercises and finally workout plans. The order matters because exercises
 * look up muscles and equipment by id, and plans look up exercises by id. Each group must
 * therefore already be stored before the next one is built. Rows that get no links are written
 * with insert. Objects that receive links are first created or copied into Realm, so the links go
 * onto managed instances. Records that point at an unknown id are skipped rather than failing the
 * transaction.
 */
package com.torterex.android.application

import android.content.Context

import com.torterex.android.Prefs
import com.torterex.android.data.source.local.external.ExternalWorkoutPlan
import com.torterex.android.model.Equipment
import com.torterex.android.model.Exercise
import com.torterex.android.model.Muscle
import com.torterex.android.model.TrainingSet
import com.torterex.android.model.User
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.model.enums.WorkoutGoal
import com.torterex.android.model.enums.WorkoutLevel
import com.torterex.android.model.external.ExternalExercise

import io.realm.Realm
import io.realm.RealmObject

import timber.log.Timber

class RealmInitialData(context: Context) : Realm.Transaction {
    private val dataSource: LocalDataSource = LocalDataSource(context)

    override fun execute(realm: Realm) {
        Timber.d(realm.path)

        // User
        Timber.d("Add User")
        // A single User row with a fixed id is stored before any other data.
        val user = User(247445)
        realm.insert(user)

        // Muscles
        for (muscle in dataSource.muscles) {
            Timber.d("Add Muscle: ${muscle.name}")
            realm.insert(muscle)
        }

        // Equipments
        for (equipment in dataSource.equipments) {
            Timber.d("Add Equipment: ${equipment.name}")
            realm.insert(equipment)
        }

        // Exercises
        for (externalExercise in dataSource.externalExercises) {
            // createObject, using the external id as primary key, returns a managed Exercise, so
            // the fields and lists set below are written straight into the transaction.
            val exercise =
                realm.createObject(Exercise::class.java, externalExercise.id)
            Timber.d("Adding Exercise: ${externalExercise.name}")
            transferData(exercise, externalExercise)
            Timber.d("Data transferred")

            // Marks each exercise created here as a default one.
            exercise.isDefault = true

            for (muscleId in externalExercise.muscles) {
                val muscle =
                    realm.where(Muscle::class.java).equalTo("id",
                        muscleId).findFirst()
                // An unknown muscle id is skipped silently, and the exercise is still saved
                // without that link.
                if (muscle != null) {
                    Timber.d("Adding Muscle: ${muscle.name}")
                    exercise.muscles.add(muscle)
                }
            }

            for (muscleId in externalExercise.musclesSecondary) {
                val muscle = realm.where(Muscle::class.java).equalTo("id", muscleId).findFirst()
                if (muscle != null) {
                    Timber.d("Adding Muscle Secondary: ${muscle.name}")
                    exercise.musclesSecondary.add(muscle)
                }
            }

            for (eqId in externalExercise.equipment) {
                val equipment =
                    realm.where(Equipment::class.java).equalTo("id", eqId).findFirst()
                if (equipment != null) {
                    Timber.d("Adding Equipment: ${equipment.name}")
                    exercise.equipments.add(equipment)
                }
            }
        }

        // Plans
        createPlans(dataSource.externalPlans, realm)

        // The flag is set from inside execute, after every row has been added to the transaction.
        Prefs.putBoolean("exercise_fetched", true)
    }

    private fun createPlans(externalWorkoutPlans: List<ExternalWorkoutPlan>, realm: Realm) {
        for (plan in externalWorkoutPlans) {
            val workoutPlan = WorkoutPlan(
                plan.id,
                plan.name,
                WorkoutGoal.getEnum(plan.goal),
                WorkoutLevel.getEnum(plan.level),
                plan.description,
                plan.duration.toInt(),
                plan.imageUrl, true
            )
            workoutPlan.language = plan.language
            // copyToRealm returns the managed copy, so links must be added to dPlan rather than
            // workoutPlan to be stored.
            val dPlan = realm.copyToRealm(workoutPlan)

            for (workout in plan.workouts) {
                val newWorkout = Workout(workout.id, workout.name)
                newWorkout.trainingDays.addAll(workout.trainingDays)
                val dWorkout = realm.copyToRealm(newWorkout)
                for (workoutExercise in workout.workoutExercises) {
                    val exercise = realm.where(Exercise::class.java).equalTo("id",
                        workoutExercise.exerciseId).findFirst()
                    if (exercise == null) {
                        Timber.e("Could not find exercise with id ${workoutExercise.exerciseId}")
                        // A workout exercise whose exercise id was not seeded is logged and
                        // dropped, together with its training sets.
                        continue
                    }
                    // The next id comes from the current max inside this same transaction, so each
                    // row copied here raises the next result. With no rows, the first call gives
                    // 1; after copying id 1, the next call gives 2.
                    val nextWorkoutExerciseId = getNextId(WorkoutExercise::class.java, realm)
                    val dWorkoutExercise = realm.copyToRealm(
                        WorkoutExercise(nextWorkoutExerciseId, exercise, workoutExercise.position.toInt())
                    )
                    for (trainingSet in workoutExercise.trainingSets) {
                        val nextTrainingSetId = getNextId(TrainingSet::class.java, realm)
                        // Distance passes through Int before Float, so only a whole number is
                        // stored. Each set links back to its WorkoutExercise and is also added to
                        // that exercise's list.
                        val dTrainingSet = realm.copyToRealm(
                            TrainingSet(nextTrainingSetId, trainingSet.reps.toInt(), trainingSet.distance.toInt().toFloat(),
                                trainingSet.duration.toInt(), trainingSet.max, dWorkoutExercise)
                        )
                        dWorkoutExercise.trainingSets.add(dTrainingSet)
                    }
                    dWorkout.workoutExercises.add(dWorkoutExercise)
                }
                dPlan.workouts.add(dWorkout)
            }

        }
    }

    private fun transferData(exercise: Exercise, externalExercise: ExternalExercise) {
        exercise.externalId = externalExercise.id
        exercise.name = externalExercise.name
        // images must hold at least one entry. A second entry, if present, becomes imageUrl2;
        // otherwise that field is left blank.
        exercise.imageUrl = externalExercise.images[0]
        exercise.imageUrl2 = if (externalExercise.images.size > 1) externalExercise.images[1] else ""
        exercise.description = externalExercise.description
        exercise.language = externalExercise.language
        exercise.setCategory(ExerciseCategory.getEnum(externalExercise.category))
    }

    companion object {
        const val TAG = "RealmInitialData"

        // Next free primary key: 1 for an empty table, otherwise max("id") + 1.
        fun <T : RealmObject> getNextId(modelClass: Class<T>, realm: Realm): Long {
            var nextId: Long = 1
            if (realm.where(modelClass).count() > 0) {
                // The count check keeps max from being read on an empty table. For existing ids 1,
                // 2 and 5, the result is 6.
                nextId = realm.where(modelClass).max("id")!!.toLong() + 1
            }
            return nextId
        }

    }

}
