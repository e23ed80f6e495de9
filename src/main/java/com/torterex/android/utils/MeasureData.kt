/*
 * A measurement record: weight, reps, duration, distance, an exhaustion flag, a read-only category
 * and an id.
 */
package com.torterex.android.utils

import com.torterex.android.model.enums.ExerciseCategory

interface MeasureData {
    var weight: Float
    var reps: Int
    var duration: Int
    var distance: Float
    var untilExhaustion: Boolean
    val category: ExerciseCategory
    var id: Long
}
