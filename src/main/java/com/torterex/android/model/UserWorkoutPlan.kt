package com.torterex.android.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * A user workout plan, keeps track of the start and end date of a workout plan that
 * the user has taken up / trained with.
 */
open class UserWorkoutPlan : RealmObject {

    /**
     * Private, so the ID can only be set through the constructor below.
     */
    @PrimaryKey
    private var id: Long = 0

    var plan: WorkoutPlan? = null

    var startDate: Date? = null

    /**
     * Not set by the constructor, so it stays null until the plan ends.
     */
    var endDate: Date? = null

    /**
     * Empty constructor for ORM.
     */
    constructor()

    /**
     * Create a new user workout-plan.
     * @param id The unique ID
     * @param plan The [WorkoutPlan] to train by
     * @param startDate The date the user started training
     */
    constructor(id: Long, plan: WorkoutPlan?, startDate: Date?) {
        this.id = id
        this.plan = plan
        this.startDate = startDate
    }
}
