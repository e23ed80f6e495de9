/*
 * Kotlin extension helpers for the app's models, views, adapters and dates. The measure accessors
 * map each log or set onto two generic measures by category: the first is duration for CARDIO and
 * DURATION and reps otherwise, and the second is distance or weight. The Realm helpers copy a plan
 * in one transaction, query a plan's finished sessions, and delete a session with its logs on a
 * background transaction. The formatting helpers turn numbers, durations and logs into display
 * strings.
 */
package com.torterex.android.utils

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.View
import com.torterex.android.R
import com.torterex.android.application.RealmInitialData
import com.torterex.android.application.RealmManager
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.TrainingSet
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.WorkoutSession
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.session.MeasureDataItem
import com.vicpin.krealmextensions.executeTransaction
import io.realm.RealmResults
import io.realm.kotlin.where
import org.joda.time.DateTime
import org.joda.time.Weeks
import timber.log.Timber
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Both image URLs must be present; a single non-empty URL still gives false.
 */
fun Exercise.hasImages(): Boolean = !this.imageUrl.isNullOrEmpty() && !this.imageUrl2.isNullOrEmpty()

fun CharSequence.toIntOrZero(): Int {
    // Text that does not parse as an Int, such as "12a", yields 0.
    return this.toString().toIntOrNull() ?: 0
}

// View

var View.visible: Boolean
    set(value) { visibility = if (value) View.VISIBLE else View.INVISIBLE }
    get() = visibility == View.VISIBLE

// Adapter

fun <T>RecyclerView.Adapter<*>.autoNotify(oldList: List<T>, newList: List<T>, compare: (T, T) -> Boolean) {
    // The compare lambda decides identity, which drives inserts, removes and moves; content
    // changes are detected separately with equals.
    val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return compare(oldList[oldItemPosition], newList[newItemPosition])
        }

        // Uses T's equals, so data classes compare field by field while other types compare by
        // reference.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    })
    // The adapter receives the computed insert, remove, move and change notifications; the diff is
    // calculated on the calling thread.
    diff.dispatchUpdatesTo(this)
}

// Measure data

fun MeasureData.equalTo(other: MeasureData) = this.id == other.id &&
        this.reps == other.reps &&
        this.weight == other.weight &&
        this.category == other.category &&
        this.distance == other.distance &&
        this.duration == other.duration

fun MeasureDataItem.Companion.fromMeasureData(data: MeasureData): MeasureDataItem {
    // Any MeasureData other than an ExerciseLog counts as a training set; the negated flag passed
    // below is true only for logs.
    val isTrainingSet = data !is ExerciseLog
    val isReps = data.category == ExerciseCategory.REPS || data.category == ExerciseCategory.DURATION
    // Example: CARDIO data with duration 30 and distance 5.0 gives first 30 and second 5.0, while
    // WEIGHT-like data gives reps and weight.
    val firstMeasure = if (data.category == ExerciseCategory.DURATION || data.category == ExerciseCategory.CARDIO) {
        data.duration
    } else { data.reps }
    val secondMeasure = if (data.category == ExerciseCategory.DURATION || data.category == ExerciseCategory.CARDIO) {
        data.distance
    } else { data.weight }
    return MeasureDataItem(data.id, firstMeasure, secondMeasure, data.untilExhaustion, !isTrainingSet, isReps)
}

// Float

fun Float.toStrippedString(): String {
    val intValue = toInt()
    // 3.0f gives "3" and 2.5f gives "2.5"; values beyond Int range clamp in toInt, so the
    // difference is non-zero and Float.toString is used.
    if (this - intValue == 0f) {
        return intValue.toString()
    }
    return this.toString()
}

var ExerciseLog.firstMeasure: Int
    get()  = when (this.category) {
        ExerciseCategory.CARDIO, ExerciseCategory.DURATION -> this.duration
        else -> this.reps
    }
    set(value) {
        when (this.category) {
            ExerciseCategory.CARDIO, ExerciseCategory.DURATION -> this.duration = value
            else -> this.reps = value
        }
    }

/**
 * The getter reads distance for DURATION, but assigning under DURATION or REPS changes nothing.
 */
var ExerciseLog.secondMeasure: Float
    get() = when (this.category) {
        ExerciseCategory.CARDIO, ExerciseCategory.DURATION -> this.distance
        else -> this.weight
    }
    set(value) {
        when (this.category) {
            ExerciseCategory.CARDIO -> this.distance = value
            ExerciseCategory.DURATION, ExerciseCategory.REPS -> { }
            else -> this.weight = value
        }
    }

/**
 * The time label comes from AppUtils, while reps use the string resource.
 */
fun ExerciseLog.firstMeasureUnit(context: Context) = when (this.category) {
    ExerciseCategory.CARDIO, ExerciseCategory.DURATION -> AppUtils.timeUnitLabel
    else -> context.getString(R.string.reps_abbr)
}

val ExerciseLog.secondMeasureUnit: String
    get() = when (this.category) {
        ExerciseCategory.CARDIO, ExerciseCategory.DURATION -> AppUtils.distanceUnitLabel
        else -> AppUtils.weightUnitLabel
    }

/**
 * Mirrors the ExerciseLog mapping so sets and logs expose the same two measures.
 */
var TrainingSet.firstMeasure: Int
    get() =  when (this.category) {
        ExerciseCategory.CARDIO, ExerciseCategory.DURATION -> this.duration
        else -> this.reps
    }
    set(value) {
        when (this.category) {
            ExerciseCategory.CARDIO, ExerciseCategory.DURATION -> this.duration = value
            else -> this.reps = value
        }
    }

var TrainingSet.secondMeasure: Float
    get() = when (this.category) {
        ExerciseCategory.CARDIO, ExerciseCategory.DURATION -> this.distance
        else -> this.weight
    }
    set(value) {
        when (this.category) {
            ExerciseCategory.CARDIO -> this.distance = value
            ExerciseCategory.DURATION, ExerciseCategory.REPS -> { }
            else -> this.weight = value
        }
    }

/**
 * Returns a resource id, not text; the caller resolves it with a Context.
 */
val TrainingSet.firstMeasureUnit: Int
    @StringRes
    get() = when (this.category) {
        ExerciseCategory.CARDIO, ExerciseCategory.DURATION -> R.string.duration_unit
        else -> R.string.reps_abbr
    }

fun WorkoutPlan.duplicate(context: Context, navigateToNewPlan: Boolean = false) {
    // Every object of the copy is created inside this single transaction on the plan's realm.
    executeTransaction { realm ->
        val copyPlan = realm.copyToRealm(WorkoutPlan(
                RealmManager.getNextId(WorkoutPlan::class.java),
                name + " Copy",
                goal,
                level,
                description,
                duration,
                imageUrl).apply { language = this@duplicate.language })
        // Unmanaged copies of the workouts, whose contents are copied into the new plan
        workouts.map { realm.copyFromRealm(it) }.forEach { workout ->
            val copyWorkout = Workout(RealmInitialData.getNextId(Workout::class.java, realm), workout.name)
            // Training days are copied as values from the unmanaged workout, not re-created as new
            // objects.
            copyWorkout.trainingDays.addAll(workout.trainingDays)
            realm.copyToRealm(copyWorkout).apply {
                workout.workoutExercises.forEach { workoutExercise ->
                    val exercise = realm.where<Exercise>().equalTo("id", workoutExercise.exercise?.id).findFirst()
                    // When the referenced exercise no longer exists, that workout exercise and its
                    // sets are skipped and only logged.
                    if (exercise != null) {
                        val copyWorkoutExercise = realm.copyToRealm(WorkoutExercise(
                                RealmInitialData.getNextId(WorkoutExercise::class.java, realm),
                                exercise,
                                workoutExercise.position))
                        // Each set copies reps, distance, duration, untilExhaustion and weight,
                        // and points back to the new workout exercise.
                        workoutExercise.trainingSets.forEach { set ->
                            val trainingSet = realm.copyToRealm(TrainingSet(RealmInitialData.getNextId(TrainingSet::class.java, realm),
                                    set.reps, set.distance, set.duration,
                                    set.untilExhaustion, copyWorkoutExercise).apply { weight = set.weight })
                            copyWorkoutExercise.trainingSets.add(trainingSet)
                        }
                        // Inside apply, workoutExercises belongs to the managed copy of the
                        // workout, not to the source.
                        workoutExercises.add(copyWorkoutExercise)
                    } else {
                        Timber.e("Could not find exercise with id ${workoutExercise.exercise?.id}")
                    }
                }
                // Here this is the managed copy workout returned by copyToRealm.
                copyPlan.workouts.add(this)
            }

        }
        if (navigateToNewPlan) {
            // Opens the new plan by its fresh id, reusing the source plan's image URL.
            NavigationUtils.navigateToPlan(context, copyPlan.id, copyPlan.imageUrl)
        }
    }
}

val WorkoutSession.duration: Long
    get() = end?.let {
        // Example: a session from 10:00:00 to 10:01:30 gives 90 seconds; a session without an end
        // gives 0.
        start.secondsUntil(it)
    } ?: 0


// Receiver is a duration in milliseconds
val Int.durationMinutesSecondsString: String
    get() {
        // Example: 125000 ms gives 2 minutes and 5 seconds, printed "2 min 05 s"; 45000 ms gives
        // "45 s".
        val minutes = this / 60_000
        val seconds = (this / 1_000) % 60
        return if (minutes > 0) {
            String.format("%d min %02d s", minutes, seconds)
        } else {
            String.format("%d s", seconds)
        }
    }

val WorkoutPlan.completedSessions: RealmResults<WorkoutSession>
    get() {
        var query = RealmManager.getRealm().where<WorkoutSession>()
        // A plan without workouts has no sessions; an empty group is not a valid query.
        if (workouts.isEmpty()) return query.alwaysFalse().findAll()
        // Builds (workout.id = a OR workout.id = b …) and then requires finished, so sessions of
        // other plans are excluded.
        query = query.beginGroup()
        workouts.forEachIndexed { index, workout ->
            query = query.equalTo("workout.id", workout.id)
            // The or is placed between terms only, never after the last one.
            if (index < workouts.size -1) {
                query = query.or()
            }
        }
        query = query.endGroup()
        return query.equalTo("finished", true).findAll()
    }

// Date

fun Date.secondsUntil(other: Date) = TimeUnit.MILLISECONDS.toSeconds(other.time - this.time)

// Workout Session

fun WorkoutSession.cascadeDelete(finishedListener: () -> Unit) {
    // The id is captured because the managed object cannot be used on the async transaction's
    // thread; both deletions re-query by id.
    val sessionId = this.id
    // Logs are deleted before the session, and the listener is the success callback, so it runs
    // only after the commit.
    RealmManager.getRealm().executeTransactionAsync({ realm ->
        realm.where<ExerciseLog>().equalTo("session.id", sessionId).findAll().deleteAllFromRealm()
        realm.where<WorkoutSession>().equalTo("id", sessionId).findFirst()?.deleteFromRealm()
    }, { finishedListener() })
}

// Exercise Log

val ExerciseLog.oneRepMax: Float
    get() = if (reps <= 1) {
        // With 0 or 1 rep the lifted weight itself is the estimate.
        weight
    } else {
        // Example: 100 at 10 reps gives 100 × (1 + 10/30) ≈ 133.3.
        weight * (1 + (reps / 30f))
    }


/**
 * Scales the one-rep estimate: 133.3 gives about 114.7.
 */
val ExerciseLog.fiveRepMax: Float
    get() = oneRepMax * 0.86f

fun ExerciseLog.buildSummaryText(context: Context): String {
    // The label follows the unit stored on this log, not the current app setting.
    val weightUnitLabel = AppUtils.getWeightUnitLabel(this.weightUnit)
    return when(this.category) {
        ExerciseCategory.BODYWEIGHT -> when(this.weight) {
            // Bodyweight with no extra load shows reps only; added load shows as "8 × (+10.0
            // label)".
            0f -> "${this.reps} ${context.getString(R.string.reps_abbr)}"
            else -> "${this.reps} × (+${this.weight} $weightUnitLabel)"
        }
        ExerciseCategory.REPS -> "${this.reps} ${context.getString(R.string.reps_abbr)}"
        ExerciseCategory.DURATION -> "${this.duration} ${context.getString(R.string.min)}"
        ExerciseCategory.CARDIO -> {
            val distanceUnitLabel = AppUtils.getDistanceUnitLabel(this.distanceUnit)
            "${this.duration}, ${this.distance} $distanceUnitLabel"
        }
        else -> "${this.reps} × ${this.weight} $weightUnitLabel"
    }
}

// Date

operator fun Date.get(field: Int): Int {
    // A new Calendar per call uses the default time zone, so date[Calendar.HOUR_OF_DAY] depends on
    // the device zone.
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(field)
}

fun Date.weeksUntil(other: Date): Int {
    // Counts whole weeks only: 13 days gives 1, and an earlier other date gives a negative count.
    return Weeks.weeksBetween(DateTime(this), DateTime(other)).weeks
}
