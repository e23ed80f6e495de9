package com.torterex.android.model

import com.torterex.android.model.enums.WorkoutGoal
import com.torterex.android.model.enums.WorkoutLevel
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * A workout plan consists of several [Workout], which are part of it. It is usually created for a
 * specific [WorkoutGoal].
 */
open class WorkoutPlan : RealmObject {

    @PrimaryKey
    @Index
    var id: Long = 0

    var created: Date = Date()

    var name: String = ""

    var description: String = ""

    var workouts: RealmList<Workout> = RealmList()

    var language: Int = 0

    var imageUrl: String = ""

    var duration: Int = 8

    var isDefault: Boolean = false

    /**
     * Stored as the integer levelDescription, because the enum is not stored directly.
     */
    var level: WorkoutLevel
        get() = WorkoutLevel.getEnum(levelDescription)
        set(level) {
            levelDescription = level.index
        }

    /**
     * Stored as the string goalDescription and parsed back by WorkoutGoal.getEnum.
     */
    var goal: WorkoutGoal
        get() = WorkoutGoal.getEnum(goalDescription)
        set(goal) {
            goalDescription = goal.toString()
        }

    /* Private members */
    @Ignore
    private val _goal: WorkoutGoal = WorkoutGoal.MUSCLE_BUILDING

    private var goalDescription: String = _goal.toString()

    @Ignore
    private val _level: WorkoutLevel = WorkoutLevel.BEGINNER

    /**
     * Defaults to the BEGINNER index, taken from the ignored _level.
     */
    private var levelDescription: Int = _level.index

    /**
     * Empty constructor for ORM.
     */
    constructor()

    /**
     * Create a new workout plan object.
     * @param id The unique ID of the workout plan
     * @param name The name
     * @param goal The goal [WorkoutGoal]
     * @param level The training level [WorkoutLevel]
     * @param description The description
     * @param duration The duration
     * @param imageUrl A link to a cover image
     * @param isDefault Whether this is a default plan
     */
    constructor(id: Long, name: String, goal: WorkoutGoal, level: WorkoutLevel, description: String, duration: Int, imageUrl: String, isDefault: Boolean = false) {
        this.id = id
        this.name = name
        // Goes through the property setters so the stored description fields are updated.
        this.goal = goal
        this.level = level
        this.description = description
        this.duration = duration
        this.imageUrl = imageUrl
        this.isDefault = isDefault
    }
}
