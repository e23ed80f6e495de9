/*
 * Runs a live workout session screen: onCreate reads the session id from the intent and builds a
 * SessionPresenter, and a ViewPager shows one fragment per workout exercise through
 * SessionExercisesAdapter. A Handler refreshes the elapsed-time text from the presenter once per
 * second. The same Handler also carries the deferred page advance when an exercise page reports it
 * finished. A CountDownTimer runs the rest timer, swapping the duration text for a progress bar
 * and countdown while keeping the shared AppUtils.restTimerIsRunning flag and any shown
 * RestTimerDialog in step. Menu actions open the rest timer or stopwatch dialogs, or finish or
 * discard the session through the presenter.
 */
package com.torterex.android.session

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.base.BaseActivity
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.DialogFactory
import com.torterex.android.utils.visible
import com.pugrish.android.utils.vibrate

import io.realm.OrderedRealmCollection
import io.realm.RealmResults

import java.lang.ref.WeakReference

class SessionActivity : BaseActivity(), SessionContract.View,
        SessionExerciseFragment.SessionExerciseCallback {

    /**
     * Counts the view as active until finish() has started closing the activity.
     */
    override fun isActive(): Boolean = !isFinishing

    private var sessionId: Long = 0

    /**
     * Holds the running rest countdown, if any; it is replaced on each start and cancelled on stop
     * or destroy.
     */
    private var restTimer: CountDownTimer? = null
    private val timerHandler = Handler()

    private lateinit var sessionExercisesAdapter: SessionExercisesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with decrementCount in onDestroy under the same TAG, so the two calls must stay
        // balanced.
        RealmManager.incrementCount(TAG)

        setContentView(R.layout.activity_session)

        setupToolbar()

        // Falls back to 0 when the launching intent carries no session id extra.
        sessionId = intent.getLongExtra(ARGUMENT_WORKOUT_SESSION_ID, 0)

        presenter = SessionPresenter(this, sessionId)

        // The updater runs on a later loop pass, after presenter is assigned above, because it
        // reads the lateinit presenter; it then reposts itself every second until onDestroy
        // removes it.
        timerHandler.post(updater)

        findViewById<ViewPager>(R.id.sessionExercisesViewPager).bringToFront()
        // A 16dp gap between pages, converted to pixels for the current screen density.
        findViewById<ViewPager>(R.id.sessionExercisesViewPager).pageMargin =
                convertDip2Pixels(this, 16)

        presenter.start()

        // Setup dot indicator
        findViewById<TabLayout>(R.id.tabDots).setupWithViewPager(
                findViewById(R.id.sessionExercisesViewPager), true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_session, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_rest_timer -> showRestTimerDialog()
            R.id.action_stopwatch -> showStopwatch()
            R.id.action_finish_workout -> presenter.finishWorkoutSession()
            R.id.action_discard_workout -> {
                // Discarding skips confirmation when the session has no exercise logs; otherwise
                // the presenter discards only after the user confirms.
                if (!presenter.hasExerciseLogs()) {
                    presenter.discardWorkoutSession()
                } else {
                    DialogFactory.showConfirmDialog(this,
                            R.string.discard,
                            R.string.message_discard_workout_session) { presenter.discardWorkoutSession() }
                }

                // Discard is reported as handled here, while the other actions fall through to the
                // superclass result below.
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()

        RealmManager.decrementCount(TAG)

        // Stops the elapsed-time loop so the handler no longer touches this destroyed activity's
        // views.
        timerHandler.removeCallbacks(updater)

        // Also hides the countdown views and clears AppUtils.restTimerIsRunning, so the shared
        // flag does not stay true after the screen closes.
        stopRestTimer()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return true
    }

    override fun showWorkoutExercises(workoutExercises: RealmResults<WorkoutExercise>,
                                      sessionId: Long,
                                      currentPosition: Int) {
        // Each call builds a fresh adapter over the given results, replacing any previous one,
        // then moves the pager to currentPosition.
        sessionExercisesAdapter = SessionExercisesAdapter(supportFragmentManager,
                workoutExercises,
                sessionId)

        findViewById<ViewPager>(R.id.sessionExercisesViewPager).adapter = sessionExercisesAdapter

        findViewById<ViewPager>(R.id.sessionExercisesViewPager).currentItem = currentPosition
    }

    override fun showWorkoutExerciseRemoved(name: String) {
    }

    override fun returnToPreviousScreen() {
        finish()
    }

    override fun exerciseFinished(exercise: WorkoutExercise) {
        // Posting defers the page change until the reporting callback has returned, instead of
        // swapping pages from inside it.
        timerHandler.post(ExerciseFinishedRunnable(this))
    }

    override fun showSummary() {
        AppUtils.showSessionSummary(this, sessionId, true)
    }

    override fun showFailedToLoadSession() {

    }

    override fun showAddEditWorkoutExercisesUi(workoutId: Long) {
    }

    override fun exerciseLogAdded() {
        // With auto-start on, each new exercise log restarts the rest timer from its full
        // duration, since startRestTimer cancels any running countdown first.
        if (AppUtils.restTimerAutoStart) {
            startRestTimer()

            if (AppUtils.restTimerFullscreen) {
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Kept as a property so the same instance can be posted in onCreate and removed in onDestroy.
     */
    private val updater = object : Runnable {
        override fun run() {
            val textView = findViewById<TextView>(R.id.textSessionDuration)
            textView.text = presenter.elapsedTimeString()

            timerHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Example: 16 dip at density 2.0 gives 32 pixels, and toInt() truncates any fraction.
     */
    private fun convertDip2Pixels(context: Context, dip: Int): Int {
        val r = context.resources

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip.toFloat(),
                r.displayMetrics).toInt()
    }

    ////////// Rest Timer Dialog //////////

    private fun startRestTimer() {
        // Cancelling first keeps at most one countdown alive when the timer is restarted.
        restTimer?.cancel()

        // The countdown views replace the session duration text until restTimerStopped reverses
        // the swap.
        findViewById<ProgressBar>(R.id.restTimerProgressBar).visible = true
        findViewById<LinearLayout>(R.id.viewRestTimerText).visible = true
        findViewById<TextView>(R.id.textSessionDuration).visible = false

        AppUtils.restTimerIsRunning = true

        // restTimerDuration is in seconds; it becomes the progress bar's max directly and is
        // scaled to milliseconds for the timer.
        val timerDuration = AppUtils.restTimerDuration
        val timerDurationMillis = timerDuration * 1000L

        findViewById<ProgressBar>(R.id.restTimerProgressBar).max = timerDuration

        restTimer = object : CountDownTimer(timerDurationMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secondsUntilFinished = millisUntilFinished / 1000

                // Progress counts elapsed seconds: with a 60 s duration and 45000 ms left,
                // secondsUntilFinished is 45 and progress becomes 60 - 45 = 15.
                findViewById<ProgressBar>(R.id.restTimerProgressBar).progress =
                        findViewById<ProgressBar>(R.id.restTimerProgressBar).max - secondsUntilFinished.toInt()

                findViewById<TextView>(R.id.textRestTimer).text =
                        remainingRestTimeString(millisUntilFinished)

                if (AppUtils.restTimerVibration) {
                    // With vibration enabled, ticks with 2, 1 or 0 whole seconds left each give a
                    // 300 ms pulse, before the 600 ms one in onFinish.
                    if (secondsUntilFinished in 0..2) {
                        vibrate(this@SessionActivity, 300)
                    }
                }
            }

            override fun onFinish() {
                // The countdown has already ended, so only the views, the flag and the dialog are
                // reset and no cancel is needed.
                restTimerStopped()

                if (AppUtils.restTimerVibration) {
                    vibrate(this@SessionActivity, 600)
                }
            }
        }

        restTimer?.start()
    }

    private fun stopRestTimer() {
        // Cancel before resetting so no later onTick redraws the hidden countdown views.
        restTimer?.cancel()
        restTimerStopped()
    }

    /**
     * Shared by the timer's natural finish and by manual stop; restores the duration text and
     * clears the shared running flag.
     */
    internal fun restTimerStopped() {
        findViewById<ProgressBar>(R.id.restTimerProgressBar).visible = false
        findViewById<LinearLayout>(R.id.viewRestTimerText).visible = false
        findViewById<TextView>(R.id.textSessionDuration).visible = true

        AppUtils.restTimerIsRunning = false

        // Change the positive button back to "Start"
        val restTimerDialog = fragmentManager.findFragmentByTag("RestTimerDialog") as? RestTimerDialog

        // The lookup tag matches the one used in showRestTimerDialog; when no such dialog is
        // showing, only the views and the flag change.
        if (restTimerDialog != null) {
            val dialog = restTimerDialog.dialog as AlertDialog

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.start)
        }
    }

    /**
     * Formats whole seconds as mm:ss, e.g. 125000 ms is 125 s, giving "02:05"; the % 3600 drops
     * whole hours, so 3725000 ms also gives "02:05".
     */
    fun remainingRestTimeString(millisUntilFinished: Long): String {
        val minutes = millisUntilFinished / 1000 % 3600 / 60
        val seconds = millisUntilFinished / 1000 % 60

        return String.format("%02d:%02d",
                minutes,
                seconds)
    }

    private fun showRestTimerDialog() {
        val dialog = RestTimerDialog()

        // The dialog's start and stop actions drive this activity's timer through this callback.
        dialog.callback = object : RestTimerDialog.Callback {
            override fun onStart() {
                startRestTimer()
            }

            override fun onStop() {
                stopRestTimer()
            }
        }
        dialog.show(fragmentManager, "RestTimerDialog")
    }

    private fun showStopwatch() {
        val dialog = StopwatchDialog()
        dialog.show(fragmentManager, "StopwatchDialog")
    }

    ////////// Contract (View) //////////

    internal lateinit var presenter: SessionContract.Presenter

    /**
     * Lets the presenter register itself; onCreate also assigns presenter directly when it
     * constructs SessionPresenter.
     */
    override fun setPresenter(presenter: SessionContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Pages one SessionExerciseFragment per workout exercise in the collection's order; the state
     * adapter may destroy and later recreate pages, running getItem again.
     */
    class SessionExercisesAdapter(fm: FragmentManager,
                                  private val sessionExercises: OrderedRealmCollection<WorkoutExercise>,
                                  private val sessionId: Long) : FragmentStatePagerAdapter(fm) {

        private val fragments = ArrayList<WeakReference<Fragment>>()

        override fun getItem(position: Int): Fragment {
            // Reads the exercise id at this position when the page is created, so the page follows
            // whatever the collection holds at that index then.
            val workoutExerciseId = sessionExercises[position].id

            val fragment = SessionExerciseFragment.newInstance(sessionId, workoutExerciseId)
            fragments.add(WeakReference(fragment))

            return fragment
        }

        override fun getCount() = sessionExercises.size

        /**
         * The page the pager last marked as primary, or null if that page object is not a
         * Fragment.
         */
        var currentFragment: Fragment? = null

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            if (currentFragment != `object`) {
                currentFragment = `object` as? Fragment
            }
            super.setPrimaryItem(container, position, `object`)
        }
    }

    companion object {

        /**
         * Intent extra key for the session id read in onCreate.
         */
        const val ARGUMENT_WORKOUT_SESSION_ID = "workout_session_id"

        private const val TAG = "SessionActivity"
    }
}
