/*
 * Robolectric tests for the plan screen, opened the way the app opens it through NavigationUtils.
 * open() uses a bare Activity to launch, captures the intent that navigation started and builds
 * the plan screen from it. page() returns the WorkoutDetailFragment whose userVisibleHint is set,
 * which is the pager's current page. The tests cover a user plan's menu and adding and deleting
 * workouts. They also cover starting a plan from home, the start item's link to the header, and a
 * page whose workout was removed.
 */
package com.torterex.android.workoutplans.addedit

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.widget.EditText
import com.torterex.android.AppTest
import com.torterex.android.MainActivity
import com.torterex.android.R
import com.torterex.android.Screens.dialog
import com.torterex.android.Screens.frame
import com.torterex.android.Screens.userPlan
import com.torterex.android.application.ImagePickerActivity
import com.torterex.android.application.RealmManager
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.workouts.details.WorkoutDetailFragment
import kotlinx.android.synthetic.main.activity_add_edit_workout_plan.*
import kotlinx.android.synthetic.main.fragment_workout_detail.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

class AddEditWorkoutPlanActivityTest : AppTest() {

    companion object {
        /** Opens the plan screen as the plans list (no workout) or the home screen (a workout) does. */
        fun open(planId: Long, workoutId: Long? = null): ActivityController<AddEditWorkoutPlanActivity> {
            // This activity only launches the navigation call, so the intent it starts can be
            // caught.
            val from = Robolectric.buildActivity(Activity::class.java).setup().get()
            val imageUrl = RealmManager.findById(WorkoutPlan::class.java, planId).imageUrl
            // Without a workout id it navigates to the plan; with one it navigates to that
            // workout.
            if (workoutId == null) NavigationUtils.navigateToPlan(from, planId, imageUrl)
            else NavigationUtils.navigateToWorkout(from, planId, workoutId, imageUrl)
            // The looper is idled after setup so that posted UI work, such as the pager's first
            // page, is done before the checks.
            return Robolectric.buildActivity(AddEditWorkoutPlanActivity::class.java, shadowOf(from).nextStartedActivity)
                    .setup().also { shadowOf(android.os.Looper.getMainLooper()).idle() }
        }

        /** The workout page on screen. */
        fun page(a: AddEditWorkoutPlanActivity) =
                a.supportFragmentManager.fragments.filterIsInstance<WorkoutDetailFragment>().single { it.userVisibleHint }.view!!
    }

    /**
     * Looks the plan up again on every call and returns null once it is deleted.
     */
    private fun plan(id: Long) = RealmManager.findById(WorkoutPlan::class.java, id)

    @Test
    fun userPlanScreenEditsWorkoutsAndRunsPlanMenu() {
        // From the checks below, userPlan(n) gives a plan named "Mine" with workouts W1 to Wn.
        val id = userPlan(2)
        val a = open(id).get()
        assertEquals("Mine", a.collapsingToolbar.title)
        assertEquals(2, a.workoutsPager.adapter!!.count)
        assertEquals("W1", page(a).textWorkoutName.text.toString())

        // Renaming goes through a text dialog. Confirming saves the name to Realm and to the
        // header title.
        a.toolbar.menu.performIdentifierAction(R.id.action_edit_plan, 0)
        dialog().findViewById<EditText>(R.id.editText)!!.setText("Legs")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Legs", plan(id).name)
        assertEquals("Legs", a.collapsingToolbar.title)

        a.toolbar.menu.performIdentifierAction(R.id.action_edit_plan_image, 0)
        // The image picker receives the plan id as "plan_id".
        val picker = shadowOf(a).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        assertEquals(id, picker.getLongExtra("plan_id", 0))

        a.toolbar.menu.performIdentifierAction(R.id.action_duplicate, 0)
        idle()
        // Duplicating adds " Copy" to the current name and opens the copy's screen.
        val copy = RealmManager.findAll(WorkoutPlan::class.java).first { it.name == "Legs Copy" }
        assertEquals(copy.id, shadowOf(a).nextStartedActivity.getLongExtra("plan_id", 0))
        assertEquals(listOf("W1", "W2"), copy.workouts.map { it.name })
        // Maps the first workout's exercises to reps/weight/duration strings, so the copy is
        // compared set by set.
        val sets = { p: WorkoutPlan -> p.workouts[0]!!.sortedWorkoutExercises.map { e -> e.exercise!!.name to e.trainingSets.map { "${it.reps}/${it.weight}/${it.duration}" } } }
        assertEquals(sets(plan(id)), sets(copy))
        // The first exercise's two sets, 9×20 for 60 and 10×40 for 120, are copied unchanged.
        assertEquals(listOf("9/20.0/60", "10/40.0/120"), sets(copy)[0].second)

        page(a).buttonAddWorkout.performClick()
        idle()
        assertEquals(3, a.workoutsPager.adapter!!.count)
        // A new workout is named "Workout" plus its number, here 3, and trains on today's weekday.
        assertEquals("Workout 3", page(a).textWorkoutName.text.toString())
        assertEquals(listOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)), plan(id).workouts[2]!!.trainingDays.toList())

        // The new workout has no exercises, so it is deleted without a confirmation dialog.
        page(a).buttonDeleteWorkout.performClick() // empty: no question
        idle()
        assertEquals(listOf("W1", "W2"), plan(id).workouts.map { it.name })
        a.workoutsPager.currentItem = 0
        idle()
        // W1 has exercises, so deleting it waits for the dialog to be confirmed.
        page(a).buttonDeleteWorkout.performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("W2"), plan(id).workouts.map { it.name })
        // After W1 goes, the pager shows W2.
        assertEquals("W2", page(a).textWorkoutName.text.toString())

        a.toolbar.menu.performIdentifierAction(R.id.action_delete_plan, 0)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(plan(id))
        assertTrue(a.isFinishing)

        // Opened again for the deleted plan, the screen closes at once (Android then calls onDestroy alone).
        val gone = Robolectric.buildActivity(AddEditWorkoutPlanActivity::class.java, a.intent).create()
        assertTrue(gone.get().isFinishing)
        gone.destroy()
    }

    @Test
    fun planFromHomeStartsOnlyAfterAskingShowsStartWhenCollapsedAndKeepsItsLastWorkout() {
        // Takes a Realm count for the direct writes below, and makes plan 2 the active one.
        RealmManager.incrementCount("test")
        RealmManager.getRealm().executeTransaction { RealmManager.getUser().activePlan = plan(2) }
        // Opening plan 1 at its second workout puts the pager on index 1.
        val a = open(1, plan(1).workouts[1]!!.id).get()
        assertEquals(1, a.workoutsPager.currentItem)
        // Seeded plan 1 hides edit, delete and image, but it can still be duplicated.
        for (item in listOf(R.id.action_edit_plan, R.id.action_delete_plan, R.id.action_edit_plan_image)) {
            assertNull(a.toolbar.menu.findItem(item))
        }
        assertNotNull(a.toolbar.menu.findItem(R.id.action_duplicate))

        // Because plan 2 is active, nothing changes until the dialog is confirmed.
        a.fabStartPlan.performClick() // another plan is running: asks first
        assertEquals(2L, RealmManager.getUser().activePlan!!.id)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1L, RealmManager.getUser().activePlan!!.id)
        // Once started, the plan opens MainActivity and closes the plan screen.
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)

        val again = open(1).get()
        again.fabStartPlan.performClick()
        // Starting the plan that is already active only shows a toast.
        assertEquals(again.getString(R.string.msg_is_current_plan), ShadowToast.getTextOfLatestToast())

        val mine = userPlan(4) // opened from home at W4: the header starts collapsed, pages W1 and W2 not built
        val planScreen = open(mine, plan(mine).workouts[3]!!.id).get()
        val startItem = planScreen.toolbar.menu.findItem(R.id.action_start_plan)
        // The start menu item is hidden while the header is expanded and shown once it collapses.
        planScreen.appBarLayout.setExpanded(true, false)
        frame()
        assertFalse(startItem.isVisible)
        planScreen.appBarLayout.setExpanded(false, false)
        frame()
        assertTrue(startItem.isVisible)

        // Each pass deletes the current page's empty workout without a dialog: W4, then W3, then
        // W2. The last workout, W1, is never removed.
        for (left in listOf(listOf("W1", "W2", "W3"), listOf("W1", "W2"), listOf("W1"), listOf("W1"))) { // the last workout stays
            page(planScreen).buttonDeleteWorkout.performClick()
            idle()
            assertEquals(left, plan(mine).workouts.map { it.name })
            assertEquals(left.size, planScreen.workoutsPager.adapter!!.count)
        }
    }

    @Test
    fun aPageWhoseWorkoutWasDeletedElsewhereOpensWithoutIt() {
        val mine = userPlan(3)
        // Opening at W3 leaves W1's page unbuilt, so it is built only after W1 is deleted.
        val a = open(mine, plan(mine).workouts[2]!!.id).get() // W1's page not built
        // W1 is deleted outside the screen, in a transaction of its own.
        RealmManager.getRealm().executeTransaction { plan(mine).workouts[0]!!.cascadeDelete() }
        a.workoutsPager.currentItem = 0
        idle()
        // The pager keeps its count of 3, and the page for the deleted workout shows an empty
        // name.
        assertEquals(3, a.workoutsPager.adapter!!.count)
        assertEquals("", page(a).textWorkoutName.text.toString())
    }
}
