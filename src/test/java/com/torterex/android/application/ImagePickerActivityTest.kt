/*
 * Tests the image picker reached from two callers: the exercise detail screen, where one pick sets
 * both position images, and the plan editor, which lists stock photos without search. picker
 * checks that the started intent targets ImagePickerActivity, builds the activity from it and lays
 * out its grid so rows exist as children. Each test then taps a row and checks that the picker
 * finishes and that Realm holds the chosen image. The search test also waits for the adapter's
 * filter threads and then idles the main Looper, since results are posted back there.
 */
package com.torterex.android.application

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.torterex.android.AppTest
import com.torterex.android.R
import com.torterex.android.exercises.details.ExerciseDetailActivityTest
import com.torterex.android.model.Exercise
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.enums.WorkoutGoal
import com.torterex.android.model.enums.WorkoutLevel
import com.torterex.android.workoutplans.addedit.AddEditWorkoutPlanActivity
import com.vicpin.krealmextensions.save
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ImagePickerActivityTest : AppTest() {

    private fun picker(intent: Intent): Pair<ImagePickerActivity, RecyclerView> {
        // Fails early if the caller launched another screen.
        assertEquals(ImagePickerActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ImagePickerActivity::class.java, intent).setup().get()
        idle()
        return activity to activity.findViewById<RecyclerView>(R.id.recyclerImages).apply { layOut() }
    }

    /**
     * Specs of 0 measure with unspecified size; the 1000 by 5000 px layout then binds the rows so
     * they can be counted.
     */
    private fun RecyclerView.layOut() { measure(0, 0); layout(0, 0, 1000, 5000) }

    private fun searchItem(activity: ImagePickerActivity) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)

    @Test
    fun exerciseImageSearchedAndPickedSetsBothImages() {
        val id = ExerciseDetailActivityTest.userExercise()
        val detail = ExerciseDetailActivityTest.open(id).get()
        idle()
        detail.findViewById<View>(R.id.imgStartPosition).performClick()
        val (activity, images) = picker(shadowOf(detail).nextStartedActivity)
        val pairs = activity.assets.list("exercise-images")!!
        // One row per image pair: rows are counted against assets whose names end in -1.png.
        assertEquals(pairs.count { it.endsWith("-1.png") }, images.childCount)

        // The adapter filters on a worker thread and posts the refresh to the main Looper.
        val before = Thread.getAllStackTraces().keys
        (searchItem(activity).actionView as SearchView).setQuery("squat", false)
        (Thread.getAllStackTraces().keys - before).filter { it.name.startsWith("Thread-") }.forEach { it.join() }
        // The query's threads were joined above, so the result exists but still waits in the main
        // Looper's queue.
        assertEquals(images.childCount, images.adapter!!.itemCount) // the list changes only on the main thread
        idle()
        images.layOut()
        // Only one image name matches squat.
        assertEquals(1, images.childCount)
        assertEquals("squat", images.getChildAt(0).findViewById<TextView>(R.id.textName).text.toString())

        images.getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
        val exercise = RealmManager.findById(Exercise::class.java, id)!!
        // One tap sets both images: the tapped -1 file and its -2 partner from the same asset
        // folder.
        assertEquals("file:///android_asset/exercise-images/squat-1.png", exercise.imageUrl)
        assertEquals("file:///android_asset/exercise-images/squat-2.png", exercise.imageUrl2)
    }

    @Test
    fun planImagePickedFromStockPhotosSetsPlanImage() {
        RealmManager.incrementCount("test")
        val planId = RealmManager.getNextId(WorkoutPlan::class.java)
        val stock = RuntimeEnvironment.getApplication().resources.getStringArray(R.array.stock_plan_fotos)
        // The plan starts with the first stock photo, also passed to the editor as extra_image.
        WorkoutPlan(planId, "My plan", WorkoutGoal.GAIN_STRENGTH, WorkoutLevel.BEGINNER, "", 4, stock[0]).save()
        val plan = Robolectric.buildActivity(AddEditWorkoutPlanActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), AddEditWorkoutPlanActivity::class.java)
                        .putExtra("plan_id", planId).putExtra("extra_image", stock[0])).setup().get()
        idle()
        shadowOf(plan).clickMenuItem(R.id.action_edit_plan_image)
        val (activity, images) = picker(shadowOf(plan).nextStartedActivity)
        // Stock photos cannot be searched, so the search action is hidden.
        assertFalse(searchItem(activity).isVisible)
        // One row per entry of the stock photo array.
        assertEquals(stock.size, images.childCount)

        images.getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
        // Tapping the first row stores the last stock entry, so the first row holds the last stock
        // photo.
        assertEquals(stock.last(), RealmManager.findById(WorkoutPlan::class.java, planId)!!.imageUrl)
    }
}
