/*
 * Tests the workout pages of the plan editor and the sets dialog that each exercise row opens.
 * Each test builds a plan with userPlan, opens it with open, and works on the current page through
 * page(a). After each click it checks both the screen and the stored data. workout() reads the
 * plan back from RealmManager, so every assertion sees what was saved rather than the view's own
 * state. idle() runs after clicks whose effects are checked next.
 */
package com.torterex.android.workouts.details

import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torterex.android.AppTest
import com.torterex.android.R
import com.torterex.android.Screens.dialog
import com.torterex.android.Screens.drag
import com.torterex.android.Screens.frame
import com.torterex.android.Screens.names
import com.torterex.android.Screens.row
import com.torterex.android.Screens.userPlan
import com.torterex.android.application.RealmManager
import com.torterex.android.exercises.details.ExerciseDetailActivity
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.session.SessionActivity
import com.torterex.android.workoutexercises.AddWorkoutExerciseActivity
import com.torterex.android.workoutplans.addedit.AddEditWorkoutPlanActivityTest.Companion.open
import com.torterex.android.workoutplans.addedit.AddEditWorkoutPlanActivityTest.Companion.page
import kotlinx.android.synthetic.main.activity_add_edit_workout_plan.*
import kotlinx.android.synthetic.main.fragment_workout_detail.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The workout pages of the plan screen and the sets dialog they open. */
class WorkoutDetailFragmentTest : AppTest() {

    /**
     * Looks the plan up again on each call, so a value read after a click reflects what the screen
     * saved.
     */
    private fun workout(planId: Long, index: Int = 0) = RealmManager.findById(WorkoutPlan::class.java, planId).workouts[index]!!
    /**
     * Exercise names in the workout's sorted order, used to prove a drag changed the stored order
     * and not just the list.
     */
    private fun order(w: Workout) = w.sortedWorkoutExercises.map { it.exercise!!.name }

    @Test
    fun workoutPageTogglesDaysRenamesReordersAndStarts() {
        val id = userPlan(2)
        val c = open(id)
        val a = c.get()
        // Child 1 of the weekday list; clicking it stores training day 2, as the next assertion
        // shows.
        val monday = page(a).weekdayRecycler.getChildAt(1)
        monday.performClick()
        assertEquals(listOf(2), workout(id).trainingDays.toList())
        frame()
        assertEquals(View.VISIBLE, page(a).weekdayRecycler.getChildAt(1).findViewById<View>(R.id.selectIndicator).visibility)
        // A second click on the same day removes it again, leaving the list of training days
        // empty.
        page(a).weekdayRecycler.getChildAt(1).performClick()
        assertEquals(listOf<Int>(), workout(id).trainingDays.toList())

        page(a).textWorkoutName.performClick()
        dialog().findViewById<EditText>(R.id.editText)!!.setText("Legs")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Legs", workout(id).name)
        assertEquals("Legs", page(a).textWorkoutName.text.toString())

        val list = page(a).workoutExercisesRecycler
        assertEquals(listOf("Bench Press", "Running", "Push-up"), names(list))
        // Dragging row 0 to position 1 swaps the first two exercises, so the stored order becomes
        // Running, Bench Press, Push-up.
        drag(list, 0, 1)
        idle()
        assertEquals(listOf("Running", "Bench Press", "Push-up"), order(workout(id)))

        row(list, "Running").performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(ExerciseDetailActivity::class.java.name, detail.component!!.className)
        // Running has exercise id 6 in this plan, the same id the sets test uses to find it.
        assertEquals(6L, detail.getLongExtra("exercise_id", 0))

        page(a).btnAddExercises.performClick()
        val choose = shadowOf(a).nextStartedActivity
        assertEquals(AddWorkoutExerciseActivity::class.java.name, choose.component!!.className)
        assertEquals(workout(id).id, choose.getLongExtra("workout_edit_id", 0))

        page(a).buttonStartWorkout.performClick()
        idle()
        assertEquals(SessionActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Pausing and resuming after a session has started relabels the start button to the resume
        // string.
        c.pause().resume()
        assertEquals(a.getString(R.string.resume), page(a).buttonStartWorkout.text.toString())

        a.workoutsPager.currentItem = 1 // no exercises: nothing to start
        idle()
        assertFalse(page(a).buttonStartWorkout.isClickable)
    }

    /**
     * Reads the measure text of each row in order, so one list holds all set values for a single
     * assertion.
     */
    private fun shown(sets: RecyclerView) = names(sets).let { // lays the rows out first
        (0 until sets.childCount).map { sets.getChildAt(it).findViewById<TextView>(R.id.textMeasure).text.toString() }
    }

    /**
     * Clicks one button inside a set row, then idles so the caller reads the updated rows.
     */
    private fun tap(sets: RecyclerView, index: Int, button: Int) {
        sets.getChildAt(index).findViewById<View>(button).performClick()
        idle()
    }

    @Test
    fun setsDialogChangesAddsAndDeletesSetsAndDeletesTheExercise() {
        val id = userPlan(1)
        val a = open(id).get()
        val list = page(a).workoutExercisesRecycler
        row(list, "Running").findViewById<View>(R.id.btn_edit).performClick() // cardio: the sets count duration
        idle()
        val sets = dialog().findViewById<RecyclerView>(R.id.recyclerSets)!!
        assertEquals(listOf("60", "120"), shown(sets))
        tap(sets, 0, R.id.buttonIncrease)
        tap(sets, 1, R.id.buttonDecrease)
        // Running starts at 60 and 120; increase and decrease make them 61 and 119, and the added
        // set repeats the last value, giving 61, 119, 119.
        dialog().findViewById<View>(R.id.buttonAddSet)!!.performClick()
        idle()
        assertEquals(listOf("61", "119", "119"), shown(sets))
        val running = { workout(id).workoutExercises.first { it.exercise!!.id == 6L } }
        // The dialog writes each change straight to the stored sets, so durations match the rows.
        assertEquals(listOf(61, 119, 119), running().trainingSets.map { it.duration })
        // Deleting row 0 drops the 61, leaving two sets of 119.
        tap(sets, 0, R.id.buttonDeleteSet)
        assertEquals(listOf("119", "119"), shown(sets))
        assertEquals(2, running().trainingSets.size)

        // The neutral button deletes the whole exercise, but only after the confirmation dialog it
        // opens.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick() // confirms the delete
        idle()
        assertEquals(listOf("Bench Press", "Push-up"), order(workout(id)))
        assertEquals(listOf("Bench Press", "Push-up"), names(list))
        assertEquals("Running " + a.getString(R.string.deleted), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setsStopAtZeroAndAFirstSetStartsAtTwelve() {
        val id = userPlan(1)
        // Sets the first set of the first exercise to 0 reps before the screen opens, to test the
        // lower bound.
        RealmManager.getRealm().executeTransaction { workout(id).workoutExercises[0]!!.trainingSets[0]!!.reps = 0 }
        val a = open(id).get()
        row(page(a).workoutExercisesRecycler, "Bench Press").findViewById<View>(R.id.btn_edit).performClick()
        idle()
        val sets = dialog().findViewById<RecyclerView>(R.id.recyclerSets)!!
        // Decreasing from 0 leaves 0, so counts stop at zero; the second set still shows 10.
        tap(sets, 0, R.id.buttonDecrease)
        assertEquals(listOf("0", "10"), shown(sets))
        tap(sets, 0, R.id.buttonDeleteSet)
        // Two deletes empty the exercise, so the next added set has no last set to copy.
        tap(sets, 0, R.id.buttonDeleteSet)
        dialog().findViewById<View>(R.id.buttonAddSet)!!.performClick()
        idle()
        // With no set to copy, a new first set starts at 12 reps.
        assertEquals(listOf("12"), shown(sets))
        assertEquals(listOf(12), workout(id).workoutExercises[0]!!.trainingSets.map { it.reps })
    }
}
