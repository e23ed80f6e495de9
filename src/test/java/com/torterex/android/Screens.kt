package com.torterex.android

import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.torterex.android.application.RealmManager
import com.torterex.android.model.Exercise
import com.torterex.android.model.TrainingSet
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.WorkoutPlan
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Helpers of the plan, workout and exercise-choice tests: a user-made plan and the gestures a user makes. */
object Screens {

    /** Runs a few frames: posted work, layout passes and short animations. */
    fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * A user-made plan "Mine" of [workouts] workouts W1, W2...; W1 holds Bench Press, Running (cardio) and Push-up,
     * each with two sets: 9 reps / 20 kg / 60 and 10 reps / 40 kg / 120 (duration). Keeps the Realm open.
     */
    fun userPlan(workouts: Int): Long {
        RealmManager.incrementCount("test")
        val planId = RealmManager.getNextId(WorkoutPlan::class.java)
        var workoutId = RealmManager.getNextId(Workout::class.java)
        var exerciseId = RealmManager.getNextId(WorkoutExercise::class.java)
        var setId = RealmManager.getNextId(TrainingSet::class.java)
        RealmManager.getRealm().executeTransaction { realm ->
            val plan = realm.copyToRealm(WorkoutPlan().apply { id = planId; name = "Mine" })
            for (w in 1..workouts) {
                val workout = realm.copyToRealm(Workout(workoutId++, "W$w"))
                if (w == 1) for ((position, id) in listOf(1L, 6L, 9L).withIndex()) {
                    val exercise = realm.where(Exercise::class.java).equalTo("id", id).findFirst()
                    val workoutExercise = realm.copyToRealm(WorkoutExercise(exerciseId++, exercise, position))
                    for (s in 1..2) workoutExercise.addTrainingSet(realm.copyToRealm(
                            TrainingSet(setId++, 8 + s, 20f * s).apply { duration = 60 * s }))
                    workout.workoutExercises.add(workoutExercise)
                }
                plan.workouts.add(workout)
            }
        }
        return planId
    }

    /** The exercise names shown in a list, top down (rows without a name, like "add new exercise", left out). */
    fun names(list: RecyclerView): List<String> {
        frame()
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.textName)?.text?.toString() }
    }

    fun row(list: RecyclerView, name: String): View {
        frame()
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textName)?.text == name }
    }

    /** Presses the drag handle of row [from] and moves it down just past row [to], as a finger does. */
    fun drag(list: RecyclerView, from: Int, to: Int) {
        frame()
        val row = list.findViewHolderForAdapterPosition(from)!!.itemView
        val target = list.findViewHolderForAdapterPosition(to)!!.itemView
        val handle = row.findViewById<View>(R.id.dragHandle)
        val at = IntArray(2).also { handle.getLocationInWindow(it) }
        val origin = IntArray(2).also { list.getLocationInWindow(it) }
        val x = (at[0] - origin[0] + handle.width / 2).toFloat()
        val y = (at[1] - origin[1] + handle.height / 2).toFloat()
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, dy: Float) =
                list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + dy, 0))
        val distance = (target.top - row.top + row.height / 4).toFloat()
        touch(MotionEvent.ACTION_DOWN, 0f)
        for (step in 1..4) {
            touch(MotionEvent.ACTION_MOVE, distance * step / 4)
            frame()
        }
        touch(MotionEvent.ACTION_UP, distance)
        frame()
    }

    /** Taps the item titled [title] of the popup menu on screen. */
    @Suppress("UNCHECKED_CAST")
    fun clickPopupItem(title: String) {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val windows = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        fun lists(v: View): List<ListView> = when (v) {
            is ListView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
            else -> listOf()
        }
        val list = lists(windows.last()).last()
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(null, position, 0)
        frame()
    }
}
