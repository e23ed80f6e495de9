/*
 * Groups app-wide helpers in a companion object: number formatting, storage permission requests,
 * keyboard hiding, unit preferences and labels, and workout-session control backed by Realm. The
 * unit getters parse string preferences, and the label getters are built on them, so the labels
 * follow whatever value is stored in the settings. Session control starts at startOrResumeWorkout.
 * It checks the first unfinished session found by runningSession, then reopens it through
 * showSession, asks the user to resume or discard it, or calls startWorkout to create and open a
 * new session. Rest-timer settings are read and written straight through Prefs, and top-level
 * extensions query sessions and exercise logs.
 */
package com.torterex.android.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.torterex.android.BuildConfig
import com.torterex.android.Prefs
import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.WorkoutSession
import com.torterex.android.model.enums.WorkoutGoal
import com.torterex.android.model.enums.WorkoutLevel
import com.torterex.android.session.SessionActivity
import com.torterex.android.session.SessionSummaryActivity
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import io.realm.Realm
import io.realm.Sort
import org.joda.time.DateTime
import java.util.Date
import java.util.Random

/**
 * Holds no instance state; every member lives in the companion and is reached as AppUtils.x.
 */
class AppUtils {

    companion object {

        /**
         * True only when the build flavor string is exactly "pro", and it is read from BuildConfig
         * on each access.
         */
        val isPro: Boolean
            get() = BuildConfig.FLAVOR == "pro"

        const val METRIC_UNIT = 0
        const val IMPERIAL_UNIT = 1

        const val TIME_UNIT_MINUTE = 0

        /**
         * Both storage permissions are requested together, although the check looks only at write
         * access.
         */
        private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        /**
         * This request code is passed to requestPermissions and comes back in the activity's
         * permission result callback to identify the request.
         */
        private var REQUEST_EXTERNAL_STORAGE = 1

        /**
         * Whole values print without a decimal part, and others use Double's own string form: 12.0
         * gives "12" and 12.5 gives "12.5". NaN and values beyond Long range fail the equality
         * test and take the string form.
         */
        fun format(d: Double): String {
            val dl = d.toLong()
            val s: String
            if (d == dl.toDouble())
                s = String.format("%d", dl)
            else
                s = String.format("%s", d)
            return s
        }

        /**
         * Checks if the app has permission to write to device storage

         * If the app does not has permission then the user will be prompted to grant permissions
         */
        fun checkStoragePermissions(activity: Activity) {
            // Check if we have write permission
            val permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            // Prompts only when write access is missing. The answer arrives later in the
            // activity's onRequestPermissionsResult, so this method returns before the user
            // responds.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                )
            }
        }

        fun isEmpty(text: String?): Boolean {
            // True for null or zero-length text; whitespace-only text counts as non-empty.
            return text == null || text.isEmpty()
        }

        fun hideSoftKeyboard(activity: Activity) {
            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // When nothing has focus, currentFocus is null and a null window token is passed.
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
        }

        /**
         * Stored as a string holding the unit constant, with "0" (METRIC_UNIT) as the default.
         * Integer.parseInt throws NumberFormatException if the stored text is not an integer.
         */
        val prefWeightUnit: Int
            get() {
                val weightUnit = Prefs.getString("pref_unit", "0")
                return Integer.parseInt(weightUnit)
            }

        val prefDistanceUnit: Int
            get() {
                val distanceUnit = Prefs.getString("pref_unit", "0")
                return Integer.parseInt(distanceUnit)
            }

        /**
         * 0 (TIME_UNIT_MINUTE) selects minutes; any other stored number gives "s" in
         * timeUnitLabel.
         */
        val prefTimeUnit: Int
            get() {
                val timeUnit = Prefs.getString("pref_time_unit", "0")
                return Integer.parseInt(timeUnit)
            }

        /**
         * Any value other than METRIC_UNIT, not only IMPERIAL_UNIT, maps to the imperial label.
         */
        val weightUnitLabel: String
            get() = if (prefWeightUnit == METRIC_UNIT) "kg" else "lbs"

        val distanceUnitLabel: String
            get() = if (prefWeightUnit == METRIC_UNIT) "km" else "mi"

        val timeUnitLabel: String
            get() = if (prefTimeUnit == TIME_UNIT_MINUTE) "min" else "s"

        fun getWeightUnitLabel(weightUnit: Int): String {
            return if (weightUnit == METRIC_UNIT) "kg" else "lbs"
        }


        fun getDistanceUnitLabel(distanceUnit: Int): String {
            return if (distanceUnit == METRIC_UNIT) "km" else "mi"
        }

        /**
         * For example, 10 lbs gives 4.53592 kg. The two factors are only approximate inverses, so
         * a Float round trip may drift slightly.
         */
        fun convertLbsToKg(lbs: Float): Float {
            return lbs * 0.453592f
        }

        fun convertKgToLbs(kg: Float): Float {
            return kg * 2.20462f
        }

        /**
         * Upper bound for the weight picker in the preferred unit: 200 when metric, 500 otherwise.
         */
        fun getPickerMaxWeight(): Int {
            return if (prefWeightUnit == METRIC_UNIT) 200 else 500
        }

        fun getPickerMaxReps(): Int {
            return 100
        }


        /**
         * Does not check for a running session, since startOrResumeWorkout does that first. The id
         * is taken before the transaction, and SessionActivity is opened from inside the
         * transaction block using the managed copy's id.
         */
        internal fun startWorkout(context: Context, workout: Workout) {
            val id = RealmManager.getNextId(WorkoutSession::class.java)
            RealmManager.getRealm().executeTransaction { realm ->
                var session = WorkoutSession()
                session.id =id
                session.workout = workout
                session.start = Date()
                session = realm.copyToRealm(session)
                showSession(context, session.id)
            }
        }

        /**
         * Handles three cases. If the unfinished session belongs to this workout, it is reopened.
         * If it belongs to another workout or has no workout, the user picks resume or discard. If
         * nothing is running, a new session starts.
         */
        fun startOrResumeWorkout(context: Context, workout: Workout) {
            // Read once into a local so that every branch and both dialog callbacks use the same
            // session object.
            val runningSession = runningSession
            if (runningSession != null && runningSession.workout != null && runningSession.workout!!.id == workout.id) {
                showSession(context, runningSession.id)
            } else if (runningSession != null) {
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.unfinished_workout_session_title)
                builder.setMessage(R.string.unfinished_workout_session_msg)
                builder.setPositiveButton(R.string.resume) { dialogInterface, i -> showSession(context, runningSession.id) }

                builder.setNegativeButton(R.string.discard) { dialogInterface, i ->
                    val sessionId = runningSession.id
                    val name = runningSession.workout?.name
                    RealmManager.getRealm().executeTransactionAsync(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            // The logs that reference the session are deleted before the session
                            // itself, so none is left pointing at a removed session.
                            realm.where(ExerciseLog::class.java).equalTo("session.id", sessionId).findAll().deleteAllFromRealm()
                            val session = realm.where(WorkoutSession::class.java).equalTo("id", sessionId).findFirst()
                            if (session != null) {
                                session.deleteFromRealm()
                            }
                        }
                    }, object : Realm.Transaction.OnSuccess {
                        // The new session is started only after the delete commits, so the old
                        // unfinished session is gone before the new one is created.
                        override fun onSuccess() {
                            Toast.makeText(context, name + " " + context.getString(R.string.discarded), Toast.LENGTH_SHORT).show()
                            startWorkout(context, workout)
                        }
                    })

                }
                builder.create().show()
            } else {
                startWorkout(context, workout)
            }
        }

        /**
         * SessionActivity receives the id under "workout_session_id", while the summary screen
         * uses different extra keys.
         */
        internal fun showSession(context: Context, sessionId: Long) {
            val intent = Intent(context, SessionActivity::class.java)
            intent.putExtra("workout_session_id", sessionId)
            context.startActivity(intent)
        }

        /**
         * returnHomeOnAction defaults to false and is sent as the "returnHome" extra alongside
         * "sessionId".
         */
        fun showSessionSummary(context: Context, sessionId: Long, returnHomeOnAction: Boolean = false) {
            val intent = Intent(context, SessionSummaryActivity::class.java)
            intent.putExtra("sessionId", sessionId)
            intent.putExtra("returnHome", returnHomeOnAction)
            context.startActivity(intent)
        }

        /**
         * Uses the same test as the first branch of startOrResumeWorkout.
         */
        fun workoutRunning(workout: Workout): Boolean {
            val runningSession = runningSession
            return runningSession != null && runningSession.workout != null && runningSession.workout!!.id == workout.id
        }

        /**
         * Any session with finished == false counts as running. If several exist, findFirst
         * returns one of them, and null means none is running.
         */
        private val runningSession: WorkoutSession?
            get() = RealmManager.getRealm().where(WorkoutSession::class.java).equalTo("finished", false).findFirst()

        /**
         * completionListener gets (null, null) when the name is empty; otherwise it gets the saved
         * plan's id and the chosen photo.
         */
        fun  createPlan(context: Context, completionListener:(id: Long?, photo:String?) -> Unit){
            DialogFactory.showEditPlanDialog(context, null, R.string.new_workout_plan, object : DialogFactory.EditPlanDialogCallBack{
                override fun onPositiveButtonClick(name: String, duration: Int, level: WorkoutLevel, goal: WorkoutGoal) {
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(context, R.string.name_cannot_be_empty, Toast.LENGTH_SHORT).show()
                        completionListener(null, null)
                        return
                    }
                    val id = RealmManager.getNextId(WorkoutPlan::class.java)
                    val fotosList = context.resources.getStringArray(R.array.stock_plan_fotos)
                    // Picks uniformly from the stock_plan_fotos array resource; an empty array
                    // would make nextInt throw IllegalArgumentException.
                    val photo = fotosList[Random().nextInt(fotosList.size)]
                    val workoutPlan = WorkoutPlan(id, name, goal, level, "", duration, photo)
                    workoutPlan.save()
                    completionListener(id, photo)
                }

            })
        }

        /**
         * Each rest-timer setting maps to one Prefs key, with defaults used when unset: false for
         * running, 60 for the duration, and true for auto-start, vibration and fullscreen.
         */
        var restTimerIsRunning: Boolean
            get() = Prefs.getBoolean("rest_timer_is_running", false)
            set(value) = Prefs.putBoolean("rest_timer_is_running", value)

        var restTimerDuration: Int
            get() = Prefs.getInt("rest_timer_time", 60)
            set(value) = Prefs.putInt("rest_timer_time", value)

        var restTimerAutoStart: Boolean
            get() = Prefs.getBoolean("rest_timer_auto_start", true)
            set(value) = Prefs.putBoolean("rest_timer_auto_start", value)

        var restTimerVibration: Boolean
            get() = Prefs.getBoolean("rest_timer_vibration", true)
            set(value) = Prefs.putBoolean("rest_timer_vibration", value)

        var restTimerFullscreen: Boolean
            get() = Prefs.getBoolean("rest_timer_fullscreen", true)
            set(value) = Prefs.putBoolean("rest_timer_fullscreen", value)
    }
}

/**
 * Matches only this workout's unfinished sessions, sorts them by end in descending order, and
 * returns the first match or null.
 */
val Workout.lastSession: WorkoutSession?
    get() = WorkoutSession().queryFirst {
        equalTo("finished", false)
                .equalTo("workout.id", id)
                .sort("end", Sort.DESCENDING)
    }

/**
 * Returns every log whose session id equals this session's id.
 */
fun WorkoutSession.getLogs() = ExerciseLog().query { equalTo("session.id", id) }

/**
 * Runs a count query rather than building a list of logs.
 */
fun WorkoutSession.hasLogs() = RealmManager.getRealm().where(ExerciseLog::class.java).equalTo("session.id", id).count() > 0

fun Exercise.getLogs() = ExerciseLog().query { equalTo("exercise.id", id) }

/**
 * Converted through Joda's DateTime in the default time zone. The value runs from 1 to 365 or 366,
 * so pair it with getYear to tell days apart across years.
 */
fun ExerciseLog.getDayOfYear(): Int = DateTime(date).dayOfYear

fun ExerciseLog.getYear():Int = DateTime(date).year
