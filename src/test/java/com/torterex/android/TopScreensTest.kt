/*
 * Drives MainActivity's top-level screens under Robolectric, on the app's seed data, the way a
 * user would. start launches the activity and picks a navigation item, then each test taps views,
 * answers dialogs and reads list rows laid out by rows. The dialog and popup helpers read the
 * latest window shown, so every tap must come before its lookup, and settle runs the list filters'
 * thread and the main Looper after each step so writes and filters show before assertions. write
 * and addSession put data straight into Realm in a transaction; the tests rely on open screens
 * refreshing after those writes.
 */
package com.torterex.android

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.torterex.android.application.RealmManager
import com.torterex.android.exercises.ExercisesFragment
import com.torterex.android.exercises.details.ExerciseDetailActivity
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.TrainingSet
import com.torterex.android.model.WeightEntry
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.WorkoutSession
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.session.SessionActivity
import com.torterex.android.session.SessionSummaryActivity
import com.torterex.android.workoutplans.addedit.AddEditWorkoutPlanActivity
import com.yalantis.filter.widget.FilterItem
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** The top-level screens of MainActivity, driven as a user does on the seed data. */
class TopScreensTest : AppTest() {

    @Test
    fun homeOffersCreatePlanThenShowsTheActivePlan() {
        // start leaves the home screen on, so no navigation happens here.
        val a = start(R.id.nav_home)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutNoPlanStarted).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.contentScrollView).visibility)
        // With no active plan the home screen offers to create one: the button asks for a name,
        // stores the plan and opens its editor.
        a.findViewById<View>(R.id.buttonCreatePlan).performClick()
        answerDialog("My Plan")
        val plan = RealmManager.getRealm().where(WorkoutPlan::class.java).equalTo("name", "My Plan").findFirst()!!
        // The editor gets the new plan's id under plan_id; 0 is the default read back if the extra
        // were missing.
        assertStarted(a, AddEditWorkoutPlanActivity::class.java).also { assertEquals(plan.id, it.getLongExtra("plan_id", 0)) }

        // Seed plan 1 becomes active; findById assumes it exists.
        write { RealmManager.getUser().activePlan = RealmManager.findById(WorkoutPlan::class.java, 1) }
        // A finished 30-minute session of workout 1 yesterday with two logs, and an unfinished
        // 10-minute one of workout 2 today.
        addSession(1, 1, 30, true, 2L to 100f, 1L to 60f)
        val running = addSession(2, 0, 10, false)
        open(a, R.id.nav_home)
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutNoPlanStarted).visibility)
        assertTrue(text(a, R.id.textPlanName).matches(Regex("Full Body Starter - Week \\d+ / 8")))
        // Totals come from finished sessions only: weights 100 + 60 = 160, two logs of 10 reps
        // make 20, and the time is 30:00 because the unfinished 10 minutes are not counted.
        assertEquals(listOf("160", "20", "30:00"), listOf(text(a, R.id.textTotalWeight), text(a, R.id.textTotalReps), text(a, R.id.textTimeSpent)))
        // The pie centre shows plan progress as a whole percent.
        assertEquals("6%", a.findViewById<PieChart>(R.id.pieChart).centerText.toString())
        val rows = rows(a.findViewById(R.id.recyclerWorkouts))
        assertEquals(listOf("Workout A", "Workout B"), rows.map { text(it, R.id.textWorkoutName) })
        // Workout 2 has an unfinished session, so its row offers resume, and the tap opens that
        // same session by its id.
        assertEquals(a.getString(R.string.resume), text(rows[1], R.id.textButtonStartWorkout))
        rows[1].findViewById<View>(R.id.buttonStartWorkout).performClick()
        assertEquals(running, assertStarted(a, SessionActivity::class.java).getLongExtra("workout_session_id", 0))

        write { RealmManager.getUser().activePlan = plan } // no workouts yet: no sessions of its own
        open(a, R.id.nav_home)
        // Empty totals still format as 0 and 00:00 rather than blank.
        assertEquals(listOf("0", "0", "00:00"), listOf(text(a, R.id.textTotalWeight), text(a, R.id.textTotalReps), text(a, R.id.textTimeSpent)))
    }

    @Test
    fun plansListSortsFiltersCreatesAndOpens() {
        val a = start(R.id.nav_plans)
        val list = a.findViewById<RecyclerView>(R.id.recycler)
        // Rows are sorted by name, as the later Leg Day lands between the two seeded plans.
        assertEquals(listOf("Full Body Starter", "Strength Split"), planNames(list))
        for (row in rows(list)) { // the plan photos ship with the app
            val photo = row.findViewById<ImageView>(R.id.imgPlan)
            // Photos load off the main thread, so this polls up to 100 times, sleeping 20 ms and
            // settling each time, before requiring a drawable.
            for (i in 1..100) if (photo.drawable == null) { Thread.sleep(20); settle() }
            assertNotNull(photo.drawable)
        }
        a.findViewById<View>(R.id.fab).performClick()
        answerDialog("Leg Day")
        // The FAB goes through the same name dialog as the home screen and then opens the editor.
        assertStarted(a, AddEditWorkoutPlanActivity::class.java)
        assertEquals(listOf("Full Body Starter", "Leg Day", "Strength Split"), planNames(list))

        // Each round reopens the popup, since picking an item closes it; your plans holds only the
        // plan made here, default plans the seeded ones, and all plans both.
        for ((item, names) in listOf(R.id.filter_your_plans to listOf("Leg Day"),
                R.id.filter_default_plans to listOf("Full Body Starter", "Strength Split"),
                R.id.filter_all_plans to listOf("Full Body Starter", "Leg Day", "Strength Split"))) {
            // The filter is an options-menu item whose popup is a separate window, read by
            // clickPopupItem.
            shadowOf(a).clickMenuItem(R.id.action_filter)
            clickPopupItem(item)
            assertEquals(names, planNames(list))
        }
        planRow(list, "Strength Split").performClick()
        // A row tap opens the editor for that plan; Strength Split is seed plan 2.
        assertEquals(2L, assertStarted(a, AddEditWorkoutPlanActivity::class.java).getLongExtra("plan_id", 0))

        // The same fragment building its view again lists the plans again.
        val plans = a.supportFragmentManager.findFragmentById(R.id.content_frame)!!
        // Detaching and attaching the same instance tears down and rebuilds its view without a new
        // fragment; commitNow applies each step at once.
        a.supportFragmentManager.beginTransaction().detach(plans).commitNow()
        a.supportFragmentManager.beginTransaction().attach(plans).commitNow()
        // The recycler is looked up again because the old view was destroyed with the detach.
        assertEquals(listOf("Full Body Starter", "Leg Day", "Strength Split"), planNames(a.findViewById(R.id.recycler)))
    }

    @Test
    fun planRowMenuEditsDuplicatesDeletesAndStarts() {
        val a = start(R.id.nav_plans)
        val list = a.findViewById<RecyclerView>(R.id.recycler)
        // A plan written straight to Realm with id 3 and 12 weeks; the list shows it without a
        // reload.
        write { it.copyToRealm(WorkoutPlan().apply { id = 3; name = "Leg Day"; duration = 12 }) }
        rowMenu(list, "Leg Day", R.id.action_edit_plan)
        // An empty name is refused with a toast and leaves the plan unchanged; the edit is then
        // retried with a real name.
        answerDialog("")
        assertEquals(a.getString(R.string.name_cannot_be_empty), ShadowToast.getTextOfLatestToast())
        rowMenu(list, "Leg Day", R.id.action_edit_plan)
        answerDialog("Legs")
        assertEquals(listOf("Full Body Starter", "Legs", "Strength Split"), planNames(list))
        assertEquals(12, RealmManager.findById(WorkoutPlan::class.java, 3).duration) // the length list holds 12 weeks

        // Counts of workouts, their exercises and sets before duplicating, so delete can be
        // checked to remove exactly what duplicate copied.
        val counts = listOf(Workout::class.java, WorkoutExercise::class.java, TrainingSet::class.java).map { RealmManager.findAll(it).size }
        rowMenu(list, "Full Body Starter", R.id.action_duplicate)
        // The copy is named with a Copy suffix and carries the original's two workouts.
        assertEquals(2, RealmManager.getRealm().where(WorkoutPlan::class.java).equalTo("name", "Full Body Starter Copy").findFirst()!!.workouts.size)
        rowMenu(list, "Full Body Starter Copy", R.id.action_delete_plan)
        // null presses the confirm button of a dialog that has no text field.
        answerDialog(null)
        assertEquals(listOf("Full Body Starter", "Legs", "Strength Split"), planNames(list))
        // Back to the earlier counts: deleting the copy removed its workouts, workout exercises
        // and sets as well.
        assertEquals(counts, listOf(Workout::class.java, WorkoutExercise::class.java, TrainingSet::class.java).map { RealmManager.findAll(it).size })

        rowMenu(list, "Strength Split", R.id.action_start_plan)
        // Starting a plan makes it active and relaunches MainActivity.
        assertStarted(a, MainActivity::class.java)
        assertEquals(2L, RealmManager.getUser().activePlan!!.id)
        rowMenu(list, "Full Body Starter", R.id.action_start_plan)
        // With plan 2 active and not finished, starting another shows a warning in the alert's
        // message view; confirming switches to plan 1.
        assertEquals(a.getString(R.string.msg_other_plan_not_finished), text(latestAlert().window!!.decorView, android.R.id.message))
        answerDialog(null)
        assertEquals(1L, RealmManager.getUser().activePlan!!.id)
        rowMenu(list, "Full Body Starter", R.id.action_start_plan)
        // Starting the plan that is already active only shows a toast.
        assertEquals(a.getString(R.string.msg_is_current_plan), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exercisesSearchFilterStarAndOpen() {
        val a = start(R.id.nav_exercises)
        val list = a.findViewById<RecyclerView>(R.id.recycler)
        // The list starts with 12 rows.
        assertEquals(12, exerciseNames(list).size)
        val search = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Submit false filters as typing would; press matches both names whatever their case.
        search.setQuery("press", false)
        assertEquals(listOf("Bench Press", "Shoulder Press"), exerciseNames(list))
        // Clearing the query restores the full list before the favourite steps.
        search.setQuery("", false)

        exerciseRow(list, "Squat").findViewById<View>(R.id.buttonFavorite).performClick()
        // settle lets the favourite write and the list refresh land before the filter is read.
        settle()
        shadowOf(a).clickMenuItem(R.id.action_filter)
        clickPopupItem(R.id.filter_favorites)
        assertEquals(listOf("Squat"), exerciseNames(list))
        exerciseRow(list, "Squat").findViewById<View>(R.id.buttonFavorite).performClick()
        settle()
        // Unstarring the only favourite empties the filtered list, which hides the recycler rather
        // than showing no rows.
        assertEquals(View.GONE, list.visibility)

        shadowOf(a).clickMenuItem(R.id.action_filter)
        clickPopupItem(R.id.filter_cardio_exercises)
        assertEquals(listOf("Cycling", "Jump Rope", "Running"), exerciseNames(list))
        // The muscle chips are FilterItem views found by label in the filter widget's tree; Calves
        // narrows the three cardio exercises to two.
        views(a.findViewById(R.id.muscle_filter)).first { it is FilterItem && it.text.toString() == "Calves" }.performClick()
        settle()
        assertEquals(listOf("Jump Rope", "Running"), exerciseNames(list))
        exerciseRow(list, "Running").performClick()
        // Running is seed exercise 6, passed under exercise_id.
        assertEquals(6L, assertStarted(a, ExerciseDetailActivity::class.java).getLongExtra("exercise_id", 0))
    }

    @Test
    fun exercisesAddRefusesEmptyNameAndBottomSheetEditsFavoursDeletes() {
        val a = start(R.id.nav_exercises)
        val list = a.findViewById<RecyclerView>(R.id.recycler)
        a.findViewById<View>(R.id.fab).performClick()
        answerDialog("")
        assertEquals(a.getString(R.string.name_cannot_be_empty), ShadowToast.getTextOfLatestToast())
        // The refused name added nothing; Realm still holds 15 exercises, more than the 12 rows
        // the list showed.
        assertEquals(15, RealmManager.findAll(Exercise::class.java).size)
        a.findViewById<View>(R.id.fab).performClick()
        answerDialog("Kettlebell Swing")
        val id = RealmManager.getRealm().where(Exercise::class.java).equalTo("name", "Kettlebell Swing").findFirst()!!.id
        val added = { RealmManager.findById(Exercise::class.java, id) }
        // A new exercise is stored with language 1.
        assertEquals(1, added().language)
        assertEquals(id, assertStarted(a, ExerciseDetailActivity::class.java).getLongExtra("exercise_id", 0))
        // The add dialog opened with id 0, which addEditExercise also takes for a new exercise, reserves a fresh id.
        (a.supportFragmentManager.findFragmentById(R.id.content_frame) as ExercisesFragment).showAddEditExerciseDialog(0, "", ExerciseCategory.CARDIO)
        answerDialog("Rowing")
        // The new id follows the first added one, so both come from the same counter.
        assertEquals(id + 1, assertStarted(a, ExerciseDetailActivity::class.java).getLongExtra("exercise_id", 0))
        assertEquals("Rowing", RealmManager.findById(Exercise::class.java, id + 1).name)

        // Each call long-presses the row by the exercise's current name, so the sheet is found
        // after a rename and reflects the latest favourite state.
        fun sheet(): BottomSheetDialog {
            exerciseRow(list, added().name).performLongClick()
            return ShadowDialog.getLatestDialog() as BottomSheetDialog
        }
        assertEquals("Kettlebell Swing", sheet().findViewById<TextView>(R.id.textTitle)!!.text.toString())
        sheet().findViewById<View>(R.id.bs_exercise_favorite)!!.performClick()
        settle()
        assertTrue(added().isFavorite)
        // Once favourite, the sheet's action offers unfavourite.
        assertEquals(a.getString(R.string.action_unfavorite), sheet().findViewById<TextView>(R.id.txt_action_favorite)!!.text.toString())
        sheet().findViewById<View>(R.id.bs_exercise_edit)!!.performClick()
        answerDialog("Kettlebell Clean")
        assertEquals("Kettlebell Clean", added().name)
        sheet().findViewById<View>(R.id.bs_exercise_delete)!!.performClick()
        answerDialog(null)
        // Deleting confirms with a toast of the name followed by the deleted string, and the row
        // leaves the list.
        assertEquals("Kettlebell Clean " + a.getString(R.string.deleted), ShadowToast.getTextOfLatestToast())
        assertFalse(exerciseNames(list).contains("Kettlebell Clean"))
    }

    @Test
    fun statisticsShowEmptyStateThenTotalsWithoutRepeatingRows() {
        val a = start(R.id.nav_statistics)
        // With no finished sessions the empty state shows and the statistics content is hidden.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutNoStats).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.contentStatistics).visibility)
        addSession(1, 2, 30, true, 1L to 100f, 2L to 60f)
        addSession(2, 1, 60, true, 1L to 40f)
        open(a, R.id.nav_statistics)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.contentStatistics).visibility)
        val stats = { rows(a.findViewById(R.id.recyclerStatItems)).map { text(it, R.id.textValue) } }
        // Two finished sessions: 30 + 60 = 90 minutes is 1:30:00, an average of 45:00, and weights
        // 100 + 60 + 40 = 200.0 kg.
        assertEquals(listOf("2", "1:30:00", "45:00", "200.0 kg"), stats())
        // Exercise 1 has two logs against one for exercise 2, and Bench Press is shown.
        assertEquals("Bench Press", text(a, R.id.textFavouriteExerciseName))
        addSession(2, 0, 30, true, 2L to 10f, 2L to 10f)
        // Still four rows, not repeated: three sessions, 120 minutes as 2:00:00, average 40:00,
        // 200 + 10 + 10 = 220.0 kg.
        assertEquals(listOf("3", "2:00:00", "40:00", "220.0 kg"), stats())
        // Exercise 2 now has three logs against two, and Squat becomes the favourite.
        assertEquals("Squat", text(a, R.id.textFavouriteExerciseName))
    }

    @Test
    fun historyListsFinishedSessionsNewestFirstAndOpensTheSummary() {
        val a = start(R.id.nav_history)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.frameNoHistory).visibility)
        addSession(1, 2, 30, true)
        // Workout 3 one day ago is newer than workout 1 two days ago; the unfinished session is
        // left out of history.
        val newest = addSession(3, 1, 45, true)
        addSession(2, 0, 10, false)
        assertFalse(a.findViewById<View>(R.id.frameNoHistory).isShown)
        val rows = rows(a.findViewById(R.id.recyclerSessions))
        assertEquals(listOf("Upper Body", "Workout A"), rows.map { text(it, R.id.textWorkoutName) })
        // The row shows the plan the workout belongs to and the 45-minute length.
        assertEquals(listOf("Strength Split", "45:00"), listOf(text(rows[0], R.id.textPlanName), text(rows[0], R.id.textDuration)))
        rows[0].performClick()
        // The summary takes the id under sessionId.
        assertEquals(newest, assertStarted(a, SessionSummaryActivity::class.java).getLongExtra("sessionId", 0))
    }

    @Test
    fun bodyWeightAddsAnEntryAndATapDeletesIt() {
        val a = start(R.id.nav_body_weight)
        // The ad view stays gone on this screen.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ad_view).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.no_weight_entries_layout).visibility)
        addWeight(a, "80.5")
        // The typed text is parsed as the number 80.5.
        assertEquals(listOf(80.5), RealmManager.findAll(WeightEntry::class.java).map { it.weight })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.chart_body_weight).visibility)
        val row = rows(a.findViewById(R.id.recycler_weight_entries)).single()
        assertEquals("80.5", text(row, R.id.text_item_desc))
        row.performClick()
        // Tapping the row asks to confirm deletion; null answers without typing.
        answerDialog(null)
        assertEquals(0, RealmManager.findAll(WeightEntry::class.java).size)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.no_weight_entries_layout).visibility)
        main.pause().stop().restart().start().resume() // the app goes to the background and back
        addWeight(a, "81")
        // After the restart the screen still reacts to a new entry: the empty layout hides and the
        // chart shows.
        assertEquals(View.GONE, a.findViewById<View>(R.id.no_weight_entries_layout).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.chart_body_weight).visibility)
    }

    @Test
    fun bodyWeightKeepsOneEntryPerDay() {
        val a = start(R.id.nav_body_weight)
        addWeight(a, "80")
        addWeight(a, "79")
        // A second entry on the same day replaces the first instead of adding a row.
        assertEquals(listOf(79.0), RealmManager.findAll(WeightEntry::class.java).map { it.weight })
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // An entry dated yesterday is a separate day, so both remain; sorted by date, yesterday's
        // comes first.
        addWeight(a, "81", yesterday)
        val entries = RealmManager.getRealm().where(WeightEntry::class.java).sort("date").findAll()
        assertEquals(listOf(81.0, 79.0), entries.map { it.weight })
        addWeight(a, "78") // the next dialog shows today, and saves there
        // entries is a live Realm result, so it shows the update without a new query.
        assertEquals(listOf(81.0, 78.0), entries.map { it.weight })
    }

    // --- driving the app ---

    private lateinit var main: ActivityController<MainActivity>

    /**
     * Sets main, which a test uses to drive lifecycle steps on the same activity.
     */
    private fun start(item: Int): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent starts the activity as the system would; setup takes it to resumed.
        main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val a = main.get()
        settle()
        // Home is what the activity shows on launch, so only other items are selected.
        if (item != R.id.nav_home) open(a, item)
        return a
    }

    private fun open(a: MainActivity, item: Int) {
        // performIdentifierAction runs the navigation item's handler as a tap on it would.
        a.navigation.menu.performIdentifierAction(item, 0)
        settle()
    }

    /** Runs the main Looper, its frames and the list filters' worker thread. */
    private fun settle() {
        // Only live threads named Filter have their Looper idled, running queued filter work; the
        // main Looper is run below.
        for (l in ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper() && l.thread.isAlive && l.thread.name == "Filter") shadowOf(l).idle()
        // idleFor advances the clock 300 ms, so delayed posts and frames inside that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types [text] into the latest dialog's editText (null: none) and presses its positive button. */
    private fun answerDialog(text: String?) {
        val d = latestAlert()
        // The field is found by R.id.editText, so only dialogs with that view can take text; with
        // none, !! fails.
        text?.let { d.findViewById<EditText>(R.id.editText)!!.setText(it) }
        // settle afterwards so the click's writes and screen changes land before the caller
        // asserts.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    private fun addWeight(a: MainActivity, weight: String, day: Calendar? = null) {
        a.findViewById<View>(R.id.fab).performClick()
        val d = latestAlert()
        // The date picker opens from the entry dialog and stacks on it; d was fetched first, so
        // the weight still goes into the entry dialog.
        day?.let {
            d.findViewById<View>(R.id.edit_entry_date)!!.performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            // updateDate takes a 0-based month, the same as Calendar.MONTH.
            picker.updateDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH))
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
        }
        d.findViewById<EditText>(R.id.edit_body_weight)!!.setText(weight)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** Clicks item [id] of the support PopupMenu last shown (its list is in its own window). */
    private fun clickPopupItem(id: Int) {
        settle()
        val wm = WindowManagerGlobal.getInstance()
        // The popup is its own window, so every root view's tree is walked and the last ListView
        // taken as the newest popup list.
        val list = wm.viewRootNames.flatMap { views(wm.getRootView(it)) }.filterIsInstance<ListView>().last()
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == id }
        // The item is chosen by position alone, with no row view and id 0.
        list.performItemClick(null, pos, 0)
        settle()
    }

    /**
     * Pops the next started intent and checks its target class; with nothing started, the call on
     * it fails.
     */
    private fun assertStarted(a: MainActivity, screen: Class<*>) = shadowOf(a).nextStartedActivity.also {
        assertEquals(screen.name, it.component!!.className)
    }

    /**
     * Depth-first, each parent before its children, with v itself first.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun text(a: MainActivity, id: Int) = text(a.window.decorView, id)

    /** Lays the list out at full height and returns its rows. */
    private fun rows(list: RecyclerView): List<View> {
        settle()
        // Without the item animator, rows removed by a change do not linger as children.
        list.itemAnimator = null
        // A fixed 1080 by 8000 px box lets rows past a normal screen height be bound, so
        // childCount counts the rows shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun planNames(list: RecyclerView) = rows(list).map { text(it, R.id.textPlanName) }
    private fun planRow(list: RecyclerView, name: String) = rows(list).first { text(it, R.id.textPlanName) == name }
    private fun exerciseNames(list: RecyclerView) = rows(list).map { text(it, R.id.textName) }
    private fun exerciseRow(list: RecyclerView, name: String) = rows(list).first { text(it, R.id.textName) == name }

    private fun rowMenu(list: RecyclerView, plan: String, item: Int) {
        // Opens the row's own options popup, then picks the item from it.
        planRow(list, plan).findViewById<View>(R.id.buttonOptions).performClick()
        clickPopupItem(item)
    }

    // --- data the session screens would have written ---

    private fun write(block: (io.realm.Realm) -> Unit) {
        // Every write goes through one transaction, then settle lets the screens refresh.
        RealmManager.getRealm().executeTransaction { block(it) }
        settle()
    }

    /** A session of [workoutId] started [daysAgo] days ago, lasting [minutes], with a 10-rep log per (exercise, weight). */
    private fun addSession(workoutId: Long, daysAgo: Int, minutes: Int, finished: Boolean, vararg logs: Pair<Long, Float>): Long {
        // The id is reserved before the transaction so it can be returned.
        val id = RealmManager.getNextId(WorkoutSession::class.java)
        write { realm ->
            val workout = realm.where(Workout::class.java).equalTo("id", workoutId).findFirst()!!
            // Start is backdated by daysAgo days plus the length, so the end falls daysAgo days
            // before now; daysAgo 1 with 30 minutes starts 24.5 h ago and ends 24 h ago.
            val start = Date(Date().time - daysAgo * 86_400_000L - minutes * 60_000L)
            val session = realm.copyToRealm(WorkoutSession().also {
                it.id = id; it.workout = workout; it.start = start; it.end = Date(start.time + minutes * 60_000L); it.finished = finished
            })
            for ((exerciseId, weight) in logs) {
                val exercise = realm.where(Exercise::class.java).equalTo("id", exerciseId).findFirst()!!
                // Each log is 10 reps at the given weight, dated at the session start and linked
                // to the session.
                val log = realm.copyToRealm(ExerciseLog(exercise, 10, weight, null, start).also {
                    it.id = RealmManager.getNextId(ExerciseLog::class.java); it.session = session
                })
                // The log is also added to the workout's entry for that exercise, if the workout
                // has one.
                workout.workoutExercises.firstOrNull { it.exercise?.id == exerciseId }?.exerciseLogs?.add(log)
            }
        }
        return id
    }
}
