/*
 * Tests ExerciseDetailActivity, whose ViewPager holds a details page (0), a history page (1) and a
 * stats page (2). The companion helpers store a user exercise in the shared Realm and open the
 * screen with its id in "exercise_id". log() adds dated sets, and answerInput() answers the latest
 * text dialog. rows() switches the pager and lays a RecyclerView out so text() can read its
 * children. Each action is followed by idle() before the screen or the Realm is checked.
 */
package com.torterex.android.exercises.details

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.LineChart
import com.torterex.android.AppTest
import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.DateFormat
import java.util.Date

class ExerciseDetailActivityTest : AppTest() {

    companion object {
        /**
         * Milliseconds in a day, 86,400,000. log() and the date checks subtract whole multiples of
         * it.
         */
        private const val DAY = 24 * 60 * 60 * 1000L

        /** A user exercise saved the way ExercisesPresenter saves one; the shared Realm stays open for the test. */
        fun userExercise(name: String = "My Press"): Long {
            RealmManager.incrementCount("test")
            // With the 15 seed exercises in place, the first user exercise gets id 16.
            val id = RealmManager.getNextId(Exercise::class.java)
            RealmManager.getRealm().executeTransaction { r ->
                r.insertOrUpdate(Exercise().apply { this.id = id; this.name = name; setCategory(ExerciseCategory.WEIGHT_LIFTING) })
            }
            return id
        }

        /** Opens the detail screen as the exercise list does. */
        fun open(id: Long): ActivityController<ExerciseDetailActivity> = Robolectric.buildActivity(ExerciseDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), ExerciseDetailActivity::class.java).putExtra("exercise_id", id)).setup()
    }

    private fun exercise(id: Long) = RealmManager.findById(Exercise::class.java, id)

    private fun answerInput(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editText)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Logs of (reps, weight, days ago) inserted as SessionExercisePresenter.addExerciseLog inserts them. */
    private fun log(exerciseId: Long, vararg sets: Triple<Int, Float, Int>) {
        // now is read once, so all sets of one call share a base time. For example, 2 days ago is
        // now minus 172,800,000 ms.
        val now = System.currentTimeMillis()
        RealmManager.getRealm().executeTransaction { r ->
            for ((reps, weight, daysAgo) in sets) {
                // Each set takes its own id from getNextId before it is copied in, so three sets
                // in one call come back as three history rows.
                val id = RealmManager.getNextId(ExerciseLog::class.java)
                r.copyToRealm(ExerciseLog().apply {
                    this.id = id
                    exercise = r.where(Exercise::class.java).equalTo("id", exerciseId).findFirst()
                    // The logs carry the preferred units, which the screens then show as kg in
                    // these tests.
                    weightUnit = AppUtils.prefWeightUnit
                    distanceUnit = AppUtils.prefDistanceUnit
                    this.reps = reps
                    this.weight = weight
                    date = Date(now - daysAgo * DAY)
                })
            }
        }
    }

    private fun rows(activity: AppCompatActivity, recyclerId: Int, page: Int): RecyclerView {
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = page
        idle()
        // A RecyclerView creates no children until it is measured and laid out. A 1000 × 3000 px
        // area is tall enough for every row these tests read.
        return activity.findViewById<RecyclerView>(recyclerId).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
    }

    /**
     * row is a position among the laid-out children, so rows() must have run first.
     */
    private fun RecyclerView.text(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id).text.toString()

    @Test
    fun detailsTabTogglesFavouriteEditsAndDeletesUserExercise() {
        val id = userExercise()
        val activity = open(id).get()
        idle()
        assertEquals("My Press", activity.supportActionBar!!.title)

        activity.findViewById<ImageButton>(R.id.buttonFavorite).performClick()
        idle()
        // The favourite flag is saved at once, and the button switches to the filled star.
        assertTrue(exercise(id)!!.isFavorite)
        assertEquals(R.drawable.ic_star, shadowOf(activity.findViewById<ImageButton>(R.id.buttonFavorite).drawable).createdFromResId)

        activity.findViewById<View>(R.id.toolbar).performClick()
        answerInput("Incline Press")
        assertEquals("Incline Press", activity.supportActionBar!!.title)

        activity.findViewById<View>(R.id.containerCategory).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        idle()
        // Item 2 of the category list is saved as BODYWEIGHT, and its label is shown.
        assertEquals(ExerciseCategory.BODYWEIGHT, exercise(id)!!.getCategory())
        assertEquals(ExerciseCategory.BODYWEIGHT.getLabel(activity), activity.findViewById<TextView>(R.id.textCategory).text.toString())

        // The HTML input saves markup; the screen shows the text as the input dialog showed it.
        activity.findViewById<View>(R.id.containerDescription).performClick()
        answerInput("Slow and steady")
        // The stored description holds markup (it contains a "<"), while the screen shows the
        // plain text.
        assertTrue(exercise(id)!!.description.contains("<"))
        assertEquals("Slow and steady", activity.findViewById<TextView>(R.id.textDescription).text.toString())

        // Only a user exercise offers delete. Confirming removes it, closes the screen and shows a
        // toast that starts with its current name.
        assertTrue(shadowOf(activity).optionsMenu.findItem(R.id.action_delete).isVisible)
        shadowOf(activity).clickMenuItem(R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(exercise(id))
        assertTrue(activity.isFinishing)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Incline Press"))
    }

    @Test
    fun defaultExerciseStaysReadOnlyAndEmptyValuesShowDashes() {
        // Exercise 1 is a default exercise. It has no delete item, and neither the category nor
        // the toolbar opens a dialog, so the count of shown dialogs stays the same.
        val controller = open(1)
        val activity = controller.get()
        idle()
        assertTrue(exercise(1)!!.isDefault)
        assertFalse(shadowOf(activity).optionsMenu.findItem(R.id.action_delete).isVisible)
        val dialogs = ShadowDialog.getShownDialogs().size
        activity.findViewById<View>(R.id.containerCategory).performClick()
        activity.findViewById<View>(R.id.toolbar).performClick()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // YouTube is not installed here: the screen says so.
        activity.findViewById<View>(R.id.buttonYoutube).performClick()
        assertEquals(activity.getString(R.string.msg_youtube_not_installed), ShadowToast.getTextOfLatestToast())
        // This screen is taken through its whole lifecycle before the next one opens.
        controller.pause().stop().destroy()

        // An id whose exercise is gone shows nothing to delete and closes.
        val missing = open(99)
        idle()
        assertFalse(shadowOf(missing.get()).optionsMenu.findItem(R.id.action_delete).isVisible)
        missing.pause().stop().destroy()

        // A blank name, no equipment and no description show the dash; no logs show the empty states.
        val userId = userExercise()
        val userScreen = open(userId)
        val user = userScreen.get()
        idle()
        user.findViewById<View>(R.id.toolbar).performClick()
        // An empty answer leaves the title showing the dash.
        answerInput("")
        assertEquals("—", user.supportActionBar!!.title)
        assertEquals("—", user.findViewById<TextView>(R.id.textEquipments).text.toString())
        assertEquals("—", user.findViewById<TextView>(R.id.textDescription).text.toString())
        assertEquals(0, rows(user, R.id.recyclerExerciseHistory, 1).adapter!!.itemCount)
        rows(user, R.id.recyclerStats, 2)
        // Every fragment except ExerciseDetailFragment is the history or the stats page. Both show
        // their no-entries text, and the stats content stays invisible.
        val pages = user.supportFragmentManager.fragments.filter { it !is ExerciseDetailFragment }.map { it.view!! }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), pages.map { it.findViewById<View>(R.id.textNoEntries).visibility })
        assertEquals(View.INVISIBLE, user.findViewById<View>(R.id.contentLayout).visibility)

        // A set logged while the screen is left shows when it comes back, and so do later ones.
        userScreen.pause().stop()
        // The set is logged while the screen is stopped. Restarting and resuming must reload both
        // pages, which hides the empty texts.
        log(userId, Triple(5, 40f, 1))
        userScreen.restart().resume()
        idle()
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), pages.map { it.findViewById<View>(R.id.textNoEntries).visibility })
        val cards = rows(user, R.id.recyclerStats, 2)
        // A set logged while the stats page is shown updates that page after idle(). The list is
        // laid out again to read the new first card, the 90 kg personal best.
        log(userId, Triple(5, 90f, 0))
        idle()
        assertEquals("5 × 90.0 kg", cards.apply { measure(0, 0); layout(0, 0, 1000, 3000) }.text(0, R.id.textSubTitleLeft))
    }

    @Test
    fun historyTabListsLogsGroupedByDayWithTimeAgo() {
        val id = userExercise()
        // Two sets are from today and one from two days ago. That gives 3 rows, with a day header
        // only on the first row of each day (rows 0 and 2).
        log(id, Triple(10, 50f, 0), Triple(8, 60f, 0), Triple(5, 80f, 2))
        val activity = open(id).get()
        idle()
        val list = rows(activity, R.id.recyclerExerciseHistory, 1)
        assertEquals(3, list.childCount)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.frameSectionHeader).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.frameSectionHeader).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById<View>(R.id.frameSectionHeader).visibility)
        assertEquals("2 days ago", list.text(2, R.id.textTimeAgo))
        // Rows from the same day are compared as a set, since their order within the day is not
        // checked. History shows whole-number weights, while the stats cards show one decimal.
        assertEquals(setOf("10 × 50 kg", "8 × 60 kg"), (0..1).map { list.text(it, R.id.textLogSummary) }.toSet())
        assertEquals("5 × 80 kg", list.text(2, R.id.textLogSummary))
    }

    @Test
    fun statsTabShowsPersonalBestAndMaxesAndSwitchesChartWithSpinner() {
        val id = userExercise()
        log(id, Triple(5, 80f, 2), Triple(10, 50f, 0), Triple(8, 60f, 0))
        val activity = open(id).get()
        idle()
        // There are three cards: the personal best, then two values derived from it.
        val cards = rows(activity, R.id.recyclerStats, 2)
        assertEquals(3, cards.childCount)
        assertEquals(activity.getString(R.string.personal_best), cards.text(0, R.id.textTitleLeft))
        val twoDaysAgo = DateFormat.getDateInstance(DateFormat.SHORT).format(Date(System.currentTimeMillis() - 2 * DAY))
        // The personal best is the 5 × 80 set, even though 10 × 50 and 8 × 60 have more reps ×
        // weight. Its date is shown in short format.
        assertEquals("5 × 80.0 kg" to twoDaysAgo, cards.text(0, R.id.textSubTitleLeft) to cards.text(0, R.id.textTitleRight))
        // 80 × (1 + 5/30) = 93.33 kg. The third card is that times 0.86, which is 80.27 kg.
        assertEquals(String.format("%.2f kg", 80 * (1 + 5 / 30f)), cards.text(1, R.id.textSubTitleLeft))
        assertEquals(String.format("%.2f kg", 80 * (1 + 5 / 30f) * 0.86f), cards.text(2, R.id.textSubTitleLeft))

        // One point per day (the day's largest reps × weight), oldest first.
        val spinner = activity.findViewById<Spinner>(R.id.spinnerChartOptions)
        assertEquals(4, spinner.adapter.count)
        // Two days ago has one set, 5 × 80. Today's largest reps × weight is 10 × 50 = 500, which
        // beats 8 × 60 = 480. Positions 0, 1 and 2 chart that set's reps, its weight, and weight ×
        // (1 + reps/30).
        val expected = listOf(listOf(5f, 10f), listOf(80f, 50f), listOf(80 * (1 + 5 / 30f), 50 * (1 + 10 / 30f)))
        for (position in 0..2) {
            spinner.setSelection(position)
            idle()
            // Only position 1 draws on the bar chart; the others use the line chart. The last of
            // the spinner's 4 options is not checked.
            val chart: BarLineChartBase<*> = if (position == 1) activity.findViewById<BarChart>(R.id.barChart)
                                             else activity.findViewById<LineChart>(R.id.lineChart)
            assertEquals(View.VISIBLE, chart.visibility)
            val set = chart.data.getDataSetByIndex(0)
            assertEquals(expected[position], (0 until set.entryCount).map { set.getEntryForIndex(it).y })
        }
    }
}
