/*
 * Robolectric tests for choosing the exercises of the first workout of seeded plan 1. The right
 * list holds the chosen exercises and the left list holds the rest. Tapping a row moves it to the
 * other list, and dragging reorders the right list. The fabDone button saves the right list as the
 * workout's exercises. open() must run before left or right is read, since it stores both
 * RecyclerViews. seed() changes one stored exercise inside a transaction before the screen opens.
 */
package com.torterex.android.workoutexercises

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torterex.android.AppTest
import com.torterex.android.R
import com.torterex.android.Screens.clickPopupItem
import com.torterex.android.Screens.dialog
import com.torterex.android.Screens.drag
import com.torterex.android.Screens.frame
import com.torterex.android.Screens.names
import com.torterex.android.Screens.row
import com.torterex.android.application.RealmManager
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.Muscle
import com.torterex.android.model.WorkoutPlan
import com.yalantis.filter.widget.Filter
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import java.util.Date

/** Choosing a workout's exercises on the first workout of the first seeded plan. */
class AddWorkoutExerciseActivityTest : AppTest() {

    /**
     * A getter, so every read looks plan 1 up again and sees what the screen saved.
     */
    private val workout get() = RealmManager.findById(WorkoutPlan::class.java, 1).workouts[0]!!
    private lateinit var left: RecyclerView
    private lateinit var right: RecyclerView

    /** Opens the screen as the workout page's "add exercises" does. */
    private fun open(): AddWorkoutExerciseActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddWorkoutExerciseActivity::class.java)
                .putExtra("workout_edit_id", workout.id)
        val a = Robolectric.buildActivity(AddWorkoutExerciseActivity::class.java, intent).setup().get()
        // Runs a frame so that both lists have rows before names() and row() read them.
        frame()
        // Both lists are children of the first view inside contentFrame, left at index 0 and right
        // at index 1.
        val lists = a.findViewById<ViewGroup>(R.id.contentFrame).getChildAt(0) as ViewGroup
        left = lists.getChildAt(0) as RecyclerView
        right = lists.getChildAt(1) as RecyclerView
        return a
    }

    @Before
    fun openRealm() = RealmManager.incrementCount("test")

    /**
     * Looks the exercise up by exact name. The !! fails the test if no seeded exercise has that
     * name.
     */
    private fun seed(name: String, change: (Realm, Exercise) -> Unit) =
            RealmManager.getRealm().executeTransaction { change(it, it.where(Exercise::class.java).equalTo("name", name).findFirst()!!) }

    @Test
    fun chosenExercisesAreSavedInTheRightHandOrderWithThreeSets() {
        // Gives Lunge two past logs, 8 reps at 5 and 15 reps at 7.5. The saved Lunge sets below
        // copy the later one.
        seed("Lunge") { realm, e ->
            for ((reps, weight) in listOf(8 to 5f, 15 to 7.5f)) realm.copyToRealm(ExerciseLog(e, reps, weight, null, Date())
                    .apply { id = RealmManager.getNextId(ExerciseLog::class.java) })
        }
        val a = open()
        assertEquals(listOf("Squat", "Bench Press", "Push-up", "Crunch"), names(right))
        // An exercise never shows in both lists at once.
        assertTrue(names(left).none { it in names(right) })

        // The query is case-insensitive: "lu" brings up "Lunge" for tapping.
        a.onQueryTextChange("lu")
        row(left, "Lunge").performClick()
        row(right, "Bench Press").performClick()
        a.onQueryTextChange("")
        // Tapping a chosen row sends it back to the left list, where it shows once the query is
        // cleared.
        assertTrue("Bench Press" in names(left))

        // Row 0 of the left list opens a name dialog. The new exercise is added to the end of the
        // right list.
        left.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // "add new exercise"
        dialog().findViewById<EditText>(R.id.editText)!!.setText("Sled Push")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        frame()
        assertEquals(listOf("Squat", "Push-up", "Crunch", "Lunge", "Sled Push"), names(right))

        // Dragging the row at 0 onto 1 swaps Squat and Push-up.
        drag(right, 0, 1)
        assertEquals(listOf("Push-up", "Squat", "Crunch", "Lunge", "Sled Push"), names(right))
        a.findViewById<android.view.View>(R.id.fabDone).performClick()
        idle()
        assertTrue(a.isFinishing)
        val saved = workout.sortedWorkoutExercises
        assertEquals(listOf("Push-up", "Squat", "Crunch", "Lunge", "Sled Push"), saved.map { it.exercise!!.name })
        // Positions are rewritten as 0 to n-1 in the right list's order.
        assertEquals(listOf(0, 1, 2, 3, 4), saved.map { it.position })
        // Squat was already in the workout, so it keeps its own sets.
        assertEquals(listOf(10, 10, 10), saved[1]!!.trainingSets.map { it.reps }) // kept as they were
        // An exercise added with a history gets three copies of its latest log, 15 reps at 7.5.
        assertEquals(listOf("15/7.5", "15/7.5", "15/7.5"), saved[3]!!.trainingSets.map { "${it.reps}/${it.weight}" })
        // An exercise with no history gets three sets of 12 reps at weight 0.
        assertEquals(listOf("12/0.0", "12/0.0", "12/0.0"), saved[4]!!.trainingSets.map { "${it.reps}/${it.weight}" })
    }

    @Test
    fun leftListFiltersByNameCategoryFavouritesAndMuscle() {
        seed("Deadlift") { _, e -> e.isFavorite = true }
        val a = open()
        // With no filter the title reads the "all exercises" text.
        assertEquals(a.getString(R.string.all_exercises), a.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        a.onQueryTextChange("cu")
        // "cu" also matches "Curl" regardless of case. Crunch is on the right list, so it is not
        // shown here.
        assertEquals(listOf("Biceps Curl"), names(left))
        a.onQueryTextChange("")

        // The category is picked with the search expanded, to check that the filter popup still
        // applies.
        a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).expandActionView() // Category with the search open
        a.onOptionsItemSelected(RoboMenuItem(R.id.action_filter))
        clickPopupItem(a.getString(R.string.category_cardio))
        assertEquals(listOf("Cycling", "Jump Rope", "Running"), names(left))
        assertEquals(a.getString(R.string.category_cardio), a.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        // "All categories" clears Cardio, then Favourites leaves only the exercise seeded as
        // favourite.
        for (item in listOf(R.string.all_categories, R.string.FAVORITES)) {
            a.onOptionsItemSelected(RoboMenuItem(R.id.action_filter))
            clickPopupItem(a.getString(item))
        }
        assertEquals(listOf("Deadlift"), names(left))
        a.onOptionsItemSelected(RoboMenuItem(R.id.action_filter))
        clickPopupItem(a.getString(R.string.all_categories))

        // The muscle chips are the children of the filter's first child's first child.
        val chips = (a.findViewById<Filter<Muscle>>(R.id.muscle_filter).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        val calves = (0 until chips.childCount).map { chips.getChildAt(it) }.first { (it as TextView).text == "Calves" }
        chips.getChildAt(0).performClick() // opens the chips
        calves.performClick()
        assertEquals(listOf("Jump Rope", "Running"), names(left))
        // A second tap on Calves removes that muscle filter, and the full list is back.
        calves.performClick()
        assertTrue(names(left).containsAll(listOf("Biceps Curl", "Cycling", "Deadlift")))
    }

    @Test
    fun doneWithNothingChosenKeepsTheWorkout() {
        val a = open()
        // The top right row is tapped four times, with a frame after each, which empties all four
        // chosen exercises.
        repeat(4) { right.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); frame() }
        assertEquals(listOf<String>(), names(right))
        a.findViewById<android.view.View>(R.id.fabDone).performClick()
        idle()
        // Saving with nothing chosen leaves the stored exercises as they were.
        assertEquals(listOf("Squat", "Bench Press", "Push-up", "Crunch"), workout.sortedWorkoutExercises.map { it.exercise!!.name })
    }
}
