@file:JvmName("AppUtilsKt")

package com.torterex.android.utils

import com.torterex.android.application.RealmManager
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutSession
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import io.realm.Sort
import org.joda.time.DateTime

/**
 * Only unfinished sessions of this workout match, and the one with the latest end comes first.
 */
val Workout.lastSession: WorkoutSession?
    get() = WorkoutSession().queryFirst {
        equalTo("finished", false)
                .equalTo("workout.id", id)
                .sort("end", Sort.DESCENDING)
    }

fun WorkoutSession.getLogs() = ExerciseLog().query { equalTo("session.id", id) }

/**
 * This counts in the database instead of loading the logs.
 */
fun WorkoutSession.hasLogs() = RealmManager.getRealm().where(ExerciseLog::class.java).equalTo("session.id", id).count() > 0

fun Exercise.getLogs() = ExerciseLog().query { equalTo("exercise.id", id) }

/**
 * The default time zone is used, so a log near midnight may land on a different day elsewhere.
 */
fun ExerciseLog.getDayOfYear(): Int = DateTime(date).dayOfYear

fun ExerciseLog.getYear():Int = DateTime(date).year
