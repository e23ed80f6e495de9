/*
 * Stores one logged exercise result as a Realm object that also serves as MeasureData, linked to
 * its session and exercise. The indexed date drives a second indexed day string, formatted with
 * the device's default-locale date format, so logs from one calendar day share one day value.
 */
package com.torterex.android.model

import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.MeasureData
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import java.text.DateFormat
import java.util.Date

// TODO: very similar to TrainingSet
open class ExerciseLog : RealmObject, MeasureData {

    @PrimaryKey
    override var id: Long = 0
    var session: WorkoutSession? = null
    var exercise: Exercise? = null
    override var reps: Int = 0
    override var weight: Float = 0f
    override var distance: Float = 0f
    override var duration: Int = 0
    override var untilExhaustion: Boolean = false
    var notes: String? = null
    var weightUnit: Int = 1
    var distanceUnit: Int = 1

    // Changing the date also refreshes the formatted day
    @Index
    var date: Date = Date()
        set(value) {
            field = value
            day = DateFormat.getDateInstance().format(field)
        }
    @Index
    var day: String? = null

    /**
     * With no exercise attached, the category falls back to WEIGHT_LIFTING.
     */
    override val category: ExerciseCategory
        get() = exercise?.getCategory() ?: ExerciseCategory.WEIGHT_LIFTING

    constructor() : super() {
        weightUnit = 1
        distanceUnit = 1
        // The date initializer writes the backing field without going through the setter, so day
        // is filled in here.
        date = Date()
        day = DateFormat.getDateInstance().format(Date())
    }

    constructor(exercise: Exercise, reps: Int, weight: Float, notes: String?, date: Date) {
        this.exercise = exercise
        this.reps = reps
        this.weight = weight
        this.notes = notes
        this.date = date
        this.day = DateFormat.getDateInstance().format(date)
    }

    /**
     * Copies id, weight, reps, notes, exercise and date; session, distance, duration,
     * untilExhaustion and both units keep their defaults.
     */
    constructor(other: ExerciseLog) {
        this.id = other.id
        this.weight = other.weight
        this.reps = other.reps
        this.notes = other.notes
        this.exercise = other.exercise
        this.date = other.date
        this.day = DateFormat.getDateInstance().format(date)
    }

}
