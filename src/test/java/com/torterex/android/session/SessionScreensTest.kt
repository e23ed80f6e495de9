/*
 * Tests the workout session screens on the seed plan. It covers starting or resuming a session
 * from the plan's workout pages, and logging and editing sets in SessionActivity. It also covers
 * the rest timer and stopwatch, finishing and discarding, and SessionSummaryActivity with its
 * editable times. newSession() writes sessions and logs straight into Realm, and sessions() and
 * logs() read them back as short strings. The view helpers read set rows and set the pickers on
 * the current pager page. After every click, run() advances the main Looper so Realm updates,
 * timers and layout happen before the checks.
 */
package com.torterex.android.session

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.shawnlin.numberpicker.NumberPicker
import com.torterex.android.AppTest
import com.torterex.android.MainActivity
import com.torterex.android.R
import com.torterex.android.model.Exercise
import com.torterex.android.application.RealmManager
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.WorkoutSession
import com.torterex.android.utils.AppUtils
import com.torterex.android.workoutplans.addedit.AddEditWorkoutPlanActivity
import com.torterex.android.workouts.details.WorkoutDetailFragment
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.DateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** Starting or resuming a workout, the live session, rest timer, stopwatch, finish, summary. */
@Config(qualifiers = "w411dp-h1200dp")
class SessionScreensTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main Looper for the given time (and a few frames, so lists are laid out). */
    private fun run(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds).plusMillis(50))

    /**
     * clear() zeroes every field, milliseconds included, so equal arguments give equal times.
     * Month 0 is January: date(2, 7) is 2 January 2020, 07:00 local time.
     */
    private fun date(day: Int, hour: Int): Date = Calendar.getInstance().apply { clear(); set(2020, 0, day, hour, 0, 0) }.time

    /** An unfinished (or, with an end, finished) session of a workout, with logs of one of its exercises. */
    private fun newSession(workoutId: Long = 1, start: Date = Date(), end: Date? = null, exerciseId: Long = 2,
                           logs: List<Pair<Int, Float>> = emptyList()): Long = realm().use { r ->
        var id = 0L
        // Ids are the largest existing id plus one, or 1 on an empty table, so tests can predict
        // the ids of later sessions.
        r.executeTransaction { t ->
            id = (t.where(WorkoutSession::class.java).max("id")?.toLong() ?: 0) + 1
            val s = t.copyToRealm(WorkoutSession().apply {
                this.id = id; workout = t.where(Workout::class.java).equalTo("id", workoutId).findFirst()
                // A session counts as finished exactly when an end is given.
                this.start = start; this.end = end; finished = end != null
            })
            for ((reps, weight) in logs) {
                // Each log goes onto the first workout exercise of that workout whose exercise has
                // exerciseId. It is dated at the end, or at the start if there is no end.
                val we = s.workout!!.workoutExercises.first { it.exercise!!.id == exerciseId }
                // The id is recomputed on each pass. The query sees logs copied earlier in the
                // same transaction, so ids do not repeat.
                val logId = (t.where(ExerciseLog::class.java).max("id")?.toLong() ?: 0) + 1
                we.exerciseLogs.add(t.copyToRealm(ExerciseLog(we.exercise!!, reps, weight, null, end ?: start).apply { this.id = logId; session = s }))
            }
        }
        // id was set inside the transaction lambda and is returned once the transaction commits.
        id
    }

    /**
     * Each session reads as "id:workout name:finished", for example "1:Workout A:false".
     */
    private fun sessions() = realm().use { r -> r.where(WorkoutSession::class.java).findAll().map { "${it.id}:${it.workout!!.name}:${it.finished}" } }

    /**
     * Logs are matched through their session link and read like "Squat 8x60.0".
     */
    private fun logs(sessionId: Long) = realm().use { r ->
        r.where(ExerciseLog::class.java).equalTo("session.id", sessionId).findAll().map { "${it.exercise!!.name} ${it.reps}x${it.weight}" } }

    private fun open(sessionId: Long): SessionActivity = Robolectric.buildActivity(SessionActivity::class.java,
        Intent(app, SessionActivity::class.java).putExtra(SessionActivity.ARGUMENT_WORKOUT_SESSION_ID, sessionId)).setup().get().also { run() }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun SessionActivity.pager() = v<ViewPager>(R.id.sessionExercisesViewPager)
    /**
     * The adapter's current fragment is the page on screen; its view holds the exercise name and
     * the set list.
     */
    private fun SessionActivity.page() = (pager().adapter as SessionActivity.SessionExercisesAdapter).currentFragment!!.view!!
    private fun SessionActivity.exercise() = page().findViewById<TextView>(R.id.textExerciseName).text.toString()
    private fun SessionActivity.list() = page().findViewById<RecyclerView>(R.id.recyclerMeasures)
    private fun SessionActivity.row(i: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Each row reads as its first and second measure, for example "10x0.0" for a planned set of 10
     * reps with no weight.
     */
    private fun SessionActivity.rows() = (0 until list().adapter!!.itemCount).map { i ->
        row(i).let { "${it.findViewById<TextView>(R.id.textFirstMeasure).text}x${it.findViewById<TextView>(R.id.textSecondMeasure).text}" } }
    private fun SessionActivity.shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun SessionActivity.text(id: Int) = v<TextView>(id).text.toString()
    private fun SessionActivity.logSet() { v<View>(R.id.addExerciseLogFab).performClick(); run() }
    private fun SessionActivity.menu(id: Int) { shadowOf(this).clickMenuItem(id); run() }

    /**
     * The pickers hold whole numbers, so 10 reps and 0 kg read as "10x0".
     */
    private fun View.picker() = "${findViewById<NumberPicker>(R.id.pickerReps).value}x${findViewById<NumberPicker>(R.id.pickerWeight).value}"
    private fun View.pick(reps: Int, weight: Int) {
        findViewById<NumberPicker>(R.id.pickerReps).value = reps
        findViewById<NumberPicker>(R.id.pickerWeight).value = weight
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun AlertDialog.click(which: Int = BUTTON_POSITIVE) { getButton(which).performClick(); run() }

    /** Picks an item of the row's popup menu (the support PopupMenu shows a ListView in a PopupWindow). */
    private fun popupItem(index: Int) {
        // Searches the popup's view tree depth first and takes the first ListView it finds.
        fun list(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        list(shadowOf(app).latestPopupWindow.contentView)!!.performItemClick(null, index, 0)
        run()
    }

    @Test
    fun startFromTheWorkoutPageResumesOrDiscardsAnotherUnfinishedSession() {
        // The plan editor for plan 1 shows one WorkoutDetailFragment per workout, each with its
        // own start button.
        val plan = Robolectric.buildActivity(AddEditWorkoutPlanActivity::class.java, Intent(app, AddEditWorkoutPlanActivity::class.java)
            .putExtra("plan_id", 1L).putExtra("workout_id", 1L)).setup().get()
        run()
        fun start(workoutId: Long) {
            plan.supportFragmentManager.fragments.filterIsInstance<WorkoutDetailFragment>().first { it.arguments!!.getLong("workout_id") == workoutId }
                .view!!.findViewById<View>(R.id.buttonStartWorkout).performClick()
            run()
        }
        // Takes the next started activity as (class name, session id). The id is -1 if none was
        // passed, and the result is null if nothing was started.
        fun started() = shadowOf(plan).nextStartedActivity?.let { it.component!!.className to it.getLongExtra(SessionActivity.ARGUMENT_WORKOUT_SESSION_ID, -1) }
        val session1 = SessionActivity::class.java.name to 1L

        start(1)
        // The first start creates unfinished session 1 of Workout A and opens SessionActivity on
        // it.
        assertEquals(session1, started())
        assertEquals(listOf("1:Workout A:false"), sessions())
        start(1) // the same workout resumes without asking
        assertEquals(session1, started())
        assertNull(ShadowDialog.getLatestDialog())

        // A logged set gives the discard below a log to delete.
        open(1).logSet()
        start(2) // another workout: resume
        dialog().click(BUTTON_POSITIVE)
        assertEquals(session1, started())
        assertEquals(listOf("1:Workout A:false"), sessions())

        start(2) // discard: the old session and its logs go, the new one starts
        dialog().click(BUTTON_NEGATIVE)
        // Discarding shows a toast with the old workout's name and removes session 1 with its
        // logs. It then starts a new session of Workout B, again with id 1.
        assertEquals("Workout A discarded", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1:Workout B:false"), sessions())
        assertEquals(emptyList<String>(), logs(1))
        assertEquals(session1, started())
    }

    @Test
    fun liveSessionLogsAddsEditsDeletesAndMovesOnWhenAnExerciseIsDone() {
        // The start lies 3,725,000 ms back, which is 1 h 2 min 5 s, so the duration text begins
        // "1:02:".
        val id = newSession(start = Date(System.currentTimeMillis() - 3_725_000))
        val a = open(id)
        val picker = a.v<View>(R.id.repsWeightPicker)
        assertTrue(a.text(R.id.textSessionDuration), a.text(R.id.textSessionDuration).startsWith("1:02:"))
        // Workout A has four exercises, one pager page each. Squat comes first, with three planned
        // sets of 10 reps.
        assertEquals(4, a.pager().adapter!!.count)
        assertEquals("Squat", a.exercise())
        assertEquals(listOf("10x0.0", "10x0.0", "10x0.0"), a.rows())
        assertEquals("10x0", picker.picker()) // the first planned set

        picker.pick(8, 60)
        a.logSet()
        // The logged set takes the place of the first planned row.
        assertEquals(listOf("8x60.0", "10x0.0", "10x0.0"), a.rows())

        a.page().findViewById<View>(R.id.buttonAddSet).performClick()
        run()
        // The added set appears at the end of the list as 8x60.0.
        assertEquals(listOf("8x60.0", "10x0.0", "10x0.0", "8x60.0"), a.rows())

        a.row(0).performClick() // edit the logged set
        run()
        // Editing through the row's dialog changes the logged set to 9 × 62.
        dialog().apply { findViewById<View>(R.id.repsWeightPicker)!!.pick(9, 62) }.click()
        a.row(1).findViewById<View>(R.id.buttonSetMenu).performClick() // delete a planned set
        run()
        popupItem(0)
        assertEquals(listOf("9x62.0", "10x0.0", "8x60.0"), a.rows())

        // The picker still holds 8 × 60, so this set and the next are logged as 8x60.0.
        a.logSet()
        assertEquals(0, a.pager().currentItem)
        a.logSet() // all three planned sets logged: on to the next exercise
        assertEquals(1, a.pager().currentItem)
        assertEquals("Bench Press", a.exercise())
        // The next exercise's picker starts from its first planned set.
        assertEquals("10x0", picker.picker())
        picker.pick(5, 40)
        a.logSet()
        assertEquals(listOf("5x40.0", "10x0.0", "10x0.0"), a.rows())
        // All four sets are stored under the session in the order they were logged, with the edit
        // applied.
        assertEquals(listOf("Squat 9x62.0", "Squat 8x60.0", "Squat 8x60.0", "Bench Press 5x40.0"), logs(id))

        assertEquals(1, open(id).pager().currentItem) // reopens at the first unfinished exercise
    }

    @Test
    fun pickerPrefillAndDeletingALoggedRow() {
        // A finished session from a day ago, with a 6 × 70 log of exercise 1 (Bench Press),
        // supplies the history for page 1.
        newSession(end = Date(System.currentTimeMillis() - 86_400_000), exerciseId = 1, logs = listOf(6 to 70f))
        // The open session has one Squat log, 7 × 40, against three planned sets.
        val id = newSession(logs = listOf(7 to 40f))
        val a = open(id)
        val picker = a.v<View>(R.id.repsWeightPicker)
        assertEquals("Squat", a.exercise()) // unfinished: 1 of 3 sets logged
        assertEquals("7x40", picker.picker()) // this session's last log
        a.pager().currentItem = 1
        run()
        assertEquals("6x70", picker.picker()) // Bench Press: the first log of its last session
        // The previous session's set shows as the row's hint, with whole-number weight.
        assertEquals("6 × 70 kg", a.row(0).findViewById<TextView>(R.id.textPreviousMeasure).hint)

        a.pager().currentItem = 0
        run()
        a.row(0).findViewById<View>(R.id.buttonSetMenu).performClick()
        run()
        popupItem(1) // delete the log; the planned sets stay
        assertEquals(listOf("10x0.0", "10x0.0", "10x0.0"), a.rows())
        // The log is removed from Realm as well.
        assertEquals(emptyList<String>(), logs(id))

        realm().use { r -> r.executeTransaction { t -> // a user-made workout whose exercise has no sets and no history
            t.copyToRealm(Workout(100, "Mine").apply { workoutExercises.add(WorkoutExercise(100, t.where(Exercise::class.java).equalTo("id", 4L).findFirst(), 0)) })
        } }
        val b = open(newSession(workoutId = 100))
        assertEquals("Biceps Curl", b.exercise())
        // With no sets and no history, the picker falls back to 0x0.
        assertEquals("0x0", b.v<View>(R.id.repsWeightPicker).picker())
    }

    @Test
    fun restTimerCountsDownVibratesAndStartsAfterASet() {
        val a = open(newSession())
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        // While no countdown runs, the rest timer dialog offers Start.
        a.menu(R.id.action_rest_timer)
        assertEquals("Start", dialog().getButton(BUTTON_POSITIVE).text)
        dialog().click()
        run(30)
        // After 30 s, 00:30 remains and the bar is at 30, so this countdown lasts 60 s. While it
        // runs, the rest timer replaces the session clock.
        assertEquals("00:30", a.text(R.id.textRestTimer))
        assertEquals(30, a.v<ProgressBar>(R.id.restTimerProgressBar).progress)
        assertFalse(a.shown(R.id.textSessionDuration))

        a.menu(R.id.action_rest_timer)
        val again = dialog()
        assertEquals("Stop", again.getButton(BUTTON_POSITIVE).text)
        run(30) // the countdown ends: the button turns back to Start, the clock returns, it vibrates
        assertEquals("Start", again.getButton(BUTTON_POSITIVE).text)
        assertFalse(a.shown(R.id.viewRestTimerText))
        assertTrue(a.shown(R.id.textSessionDuration))
        // AppUtils.restTimerIsRunning is global state that both the session screen and the tests
        // read.
        assertFalse(AppUtils.restTimerIsRunning)
        // The shadow vibrator records the 600 ms vibration.
        assertEquals(600L, vibrator.milliseconds)
        again.dismiss()

        a.logSet() // auto-start after a set
        assertTrue(a.shown(R.id.viewRestTimerText))
        // Logging a set shows and starts the timer without opening the dialog.
        assertTrue(AppUtils.restTimerIsRunning)
    }

    @Test
    fun restTimerSwitchesTurnOffAutoStartAndVibration() {
        val a = open(newSession())
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        a.menu(R.id.action_rest_timer)
        dialog().apply {
            // Both switches are on at first, as the previous test shows. A click turns each one
            // off, and the change holds after the dialog is dismissed.
            findViewById<View>(R.id.switchAutoStart)!!.performClick()
            findViewById<View>(R.id.switchVibration)!!.performClick()
            dismiss()
        }
        a.logSet()
        // With auto-start off, logging a set leaves the timer hidden.
        assertFalse(a.shown(R.id.viewRestTimerText))
        a.menu(R.id.action_rest_timer)
        dialog().click()
        assertTrue(AppUtils.restTimerIsRunning)
        // 61 s outlasts the 60 s countdown, and it stops without vibrating.
        run(61)
        assertFalse(AppUtils.restTimerIsRunning)
        assertEquals(0L, vibrator.milliseconds)
    }

    @Test
    fun stopwatchStartsPausesAndResets() {
        val a = open(newSession())
        a.menu(R.id.action_stopwatch)
        val d = ShadowDialog.getLatestDialog()
        val chronometer = d.findViewById<Chronometer>(R.id.chronometer)
        val startPause = d.findViewById<View>(R.id.buttonStartPause)
        startPause.performClick()
        run(5)
        startPause.performClick() // pause for 10 s: that time does not count
        run(10)
        startPause.performClick()
        // Only the 5 s before the pause count, so the display shows 00:05.
        assertEquals("00:05", chronometer.text.toString())
        d.findViewById<View>(R.id.buttonReset).performClick()
        // Reset brings the display back to 00:00 while paused.
        assertEquals("00:00", chronometer.text.toString())
        startPause.performClick()
        run(3)
        startPause.performClick()
        // Pausing and resuming with no time in between adds nothing, so 3 s show.
        startPause.performClick()
        assertEquals("00:03", chronometer.text.toString())
    }

    @Test
    fun finishOpensTheSummaryWithStatsFromTheLogsAndDiscardConfirmsWhenThereAreLogs() {
        val id = newSession()
        val a = open(id)
        a.v<View>(R.id.repsWeightPicker).pick(8, 60)
        a.logSet()
        a.v<View>(R.id.repsWeightPicker).pick(10, 50)
        a.logSet()
        // Finishing opens SessionSummaryActivity, and its intent is reused to build that activity.
        a.menu(R.id.action_finish_workout)
        val intent = shadowOf(a).nextStartedActivity
        val summary = Robolectric.buildActivity(SessionSummaryActivity::class.java, intent).setup().get()
        run()
        // Two sets of 8 × 60 and 10 × 50 give weight 60 + 50 = 110 kg and reps 8 + 10 = 18. The
        // first stat, the total time, depends on the clock and is dropped.
        assertEquals(listOf("Total sets=2", "Total weight=110.0 kg", "Total reps=18"), stats(summary).drop(1))
        assertTrue(shadowOf(summary).optionsMenu.findItem(R.id.action_finish).isVisible)
        // Finish on the summary marks the session finished and returns to MainActivity as a new,
        // cleared task.
        shadowOf(summary).clickMenuItem(R.id.action_finish)
        run()
        assertEquals(listOf("1:Workout A:true"), sessions())
        assertTrue(summary.isFinishing)
        val home = shadowOf(summary).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)

        val empty = open(newSession()) // no logs: discarded at once
        empty.menu(R.id.action_discard_workout)
        assertTrue(empty.isFinishing)
        // The empty session's row is gone; only the finished session 1 remains.
        assertEquals(listOf("1:Workout A:true"), sessions())

        val logged = open(newSession())
        logged.logSet()
        logged.menu(R.id.action_discard_workout)
        // With a log present, discard asks first. Confirming closes the screen and deletes the
        // session and its logs.
        assertFalse(logged.isFinishing)
        dialog().click()
        assertTrue(logged.isFinishing)
        assertEquals(listOf("1:Workout A:true"), sessions())
        assertEquals(emptyList<String>(), logs(2))
    }

    @Test
    fun aClosedSessionScreenNoLongerFollowsTheWorkout() {
        RealmManager.incrementCount("test") // MainActivity below keeps the Realm open
        val crashes = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { crashes.add(it) } // on a phone an error no subscriber handles ends the app
        try {
            val first = Robolectric.buildActivity(SessionActivity::class.java, Intent(app, SessionActivity::class.java)
                .putExtra(SessionActivity.ARGUMENT_WORKOUT_SESSION_ID, newSession())).setup()
            run()
            // The first screen logs a set and finishes, then is destroyed.
            first.get().logSet()
            first.get().menu(R.id.action_finish_workout)
            first.pause().stop().destroy()
            val again = open(newSession())
            again.v<View>(R.id.repsWeightPicker).pick(9, 65)
            again.logSet() // the closed screen's page would reload without a view
        } finally {
            // The error handler is reset in finally, so other tests get RxJava's default handling.
            RxJavaPlugins.reset()
        }
        // The second session, id 2, holds exactly its one set, and no error reached the handler.
        assertEquals(listOf("Squat 9x65.0"), logs(2))
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun aPageReloadsOnceForEachChangeOfItsExercise() {
        val a = open(newSession())
        var reloads = 0
        // onChanged counts each full reload of the set list.
        a.list().adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { reloads++ } })
        val perSet = (1..3).map {
            reloads = 0
            a.page().findViewById<View>(R.id.buttonAddSet).performClick()
            run()
            reloads
        }
        // Every Add set click causes as many reloads as the first one did, so reloads do not pile
        // up with each change.
        assertEquals(List(3) { perSet[0] }, perSet)
    }

    /**
     * Each stat reads as "label=value" from the laid-out rows, for example "Total sets=2".
     */
    private fun stats(summary: Activity) = summary.v<RecyclerView>(R.id.recyclerStatItems).let { rv ->
        (0 until rv.childCount).map { "${rv.getChildAt(it).findViewById<TextView>(R.id.textLabel).text}=${rv.getChildAt(it).findViewById<TextView>(R.id.textValue).text}" } }

    @Test
    fun summaryShowsTheSessionEditsTimesPerformsAgainAndDeletes() {
        // A finished session runs from 07:00 to 08:00 on 2 January 2020 with sets of 10 × 100 and
        // 8 × 100. That gives one hour, 2 sets, 200 kg and 18 reps.
        val id = newSession(start = date(2, 7), end = date(2, 8), logs = listOf(10 to 100f, 8 to 100f))
        val s = Robolectric.buildActivity(SessionSummaryActivity::class.java, Intent(app, SessionSummaryActivity::class.java)
            .putExtra(SessionSummaryActivity.ARG_SESSION_ID, id)).setup().get()
        run()
        assertEquals("Workout A", s.v<TextView>(R.id.textWorkoutName).text.toString())
        assertEquals("Full Body Starter", s.v<TextView>(R.id.textPlanName).text.toString())
        assertEquals(listOf("Total time=1:00:00", "Total sets=2", "Total weight=200.0 kg", "Total reps=18"), stats(s))
        assertTrue(s.v<PieChart>(R.id.muscleDistributionPieChart).data.getDataSetByIndex(0).entryCount > 0)
        // Finish is offered only for a session that is still open, and this one has an end.
        assertFalse(shadowOf(s).optionsMenu.findItem(R.id.action_finish).isVisible)

        // Each time field opens a date dialog and then a time dialog; both are confirmed with the
        // positive button.
        fun pick(view: Int, day: Int, hour: Int, summary: Activity = s) {
            summary.v<View>(view).performClick()
            run()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2020, 0, day); getButton(BUTTON_POSITIVE).performClick() }
            run()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, 0); getButton(BUTTON_POSITIVE).performClick() }
            run()
        }
        // Reads the stored start and end as epoch milliseconds.
        fun times() = realm().use { r -> r.where(WorkoutSession::class.java).equalTo("id", id).findFirst()!!.let { it.start.time to it.end!!.time } }
        pick(R.id.textStartTime, 2, 9) // a start after the end moves the end along
        assertEquals(date(2, 9).time to date(2, 9).time, times())
        pick(R.id.textEndTime, 2, 6) // an end before the start pulls the start back
        assertEquals(date(2, 6).time to date(2, 6).time, times())
        // Running from 06:00 to 10:00 gives a total time of 4:00:00, and the end is shown in short
        // date-time format.
        pick(R.id.textEndTime, 2, 10)
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date(2, 10)), s.v<TextView>(R.id.textEndTime).text.toString())
        assertEquals("Total time=4:00:00", stats(s)[0])

        s.v<View>(R.id.buttonPerformAgain).performClick() // perform again starts a new session of the workout
        run()
        val next = shadowOf(s).nextStartedActivity
        assertEquals(SessionActivity::class.java.name, next.component!!.className)
        // The new session takes id 2.
        assertEquals(2L, next.getLongExtra(SessionActivity.ARGUMENT_WORKOUT_SESSION_ID, -1))

        shadowOf(s).clickMenuItem(R.id.action_delete)
        run()
        dialog().click()
        assertTrue(s.isFinishing)
        // Delete asks first, then closes the summary without starting anything. It removes session
        // 1 and its logs, and the new session 2 remains.
        assertNull(shadowOf(s).nextStartedActivity)
        assertEquals(listOf("2:Workout A:false"), sessions())
        assertEquals(emptyList<String>(), logs(id))

        val running = Robolectric.buildActivity(SessionSummaryActivity::class.java, Intent(app, SessionSummaryActivity::class.java)
            .putExtra(SessionSummaryActivity.ARG_SESSION_ID, 2L)).setup().get() // a session with no end yet
        run()
        // A session without an end shows an empty end time, and changing its start leaves the end
        // null.
        assertEquals("", running.v<TextView>(R.id.textEndTime).text.toString())
        pick(R.id.textStartTime, 3, 9, running)
        assertEquals(date(3, 9).time to null, realm().use { r -> r.where(WorkoutSession::class.java).equalTo("id", 2L).findFirst()!!.let { it.start.time to it.end } })
    }
}
