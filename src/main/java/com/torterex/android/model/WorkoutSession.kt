/*
 * Realm-stored record of one workout session: its workout, notes, rest time, indexed start and
 * optional end times, and a finished flag.
 */
package com.torterex.android.model

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

import java.util.Date

open class WorkoutSession : RealmObject() {

    @PrimaryKey
    @Index
    var id: Long = 0
    var workout: Workout? = null
    var notes: String? = null

    var restTime = 0

    @Index
    var start: Date = Date()

    @Index
    var end: Date? = null

    var finished: Boolean = false
}
