/*
 * Keeps the app user in Realm; assigning activePlan, even to null, resets planStart to the current
 * time.
 */
package com.torterex.android.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class User : RealmObject {

    @PrimaryKey
    private var id: Long = 0
    private var weight: Double = 0.0
    private var height: Int = 0
    private var age: Int = 0
    var activePlan: WorkoutPlan? = null
        set(value) {
            field = value
            planStart = Date()
        }

    // set whenever active workoutplan is set
    var planStart: Date? = null

    /**
     * The id defaults to 0 when none is given.
     */
    constructor(id: Long = 0) : super() {
        this.id = id
    }
}
