package com.torterex.android.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.DateFormat
import java.util.Date

/**
 * Represents a weight log entry of the user.
 */
open class WeightEntry : RealmObject {

    @PrimaryKey
    var id: Long = 0

    /**
     * Default of 0.0 is what the empty Realm constructor leaves.
     */
    var weight: Double = 0.toDouble()

    /**
     * Nullable only for the empty constructor; the full constructor always sets a date.
     */
    var date: Date? = null
        set(value) {
            field = value
            dateWithoutHours = value?.let { DateFormat.getDateInstance().format(it) } ?: ""
        }

    /**
     * The date in the default-locale date format, without the time: one entry per day is kept.
     */
    var dateWithoutHours: String = ""

    /**
     * Empty constructor for Realm.
     */
    constructor()

    /**
     * Create a new weight entry.
     * @param id The unique ID
     * @param weight The weight of the user
     * @param date The date the user measured the weight
     */
    constructor(id: Long, weight: Double, date: Date) {
        this.id = id
        this.weight = weight
        this.date = date
    }
}
