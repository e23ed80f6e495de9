/*
 * Loads workout plans from Realm, filtered by a PlanFilterType, and hands them to the view; it
 * also writes plan changes back through Realm transactions. The constructor registers the
 * presenter with the view, start() runs the first load, and setFiltering queries again only when
 * the filter really changes. Inserts and field updates run as async transactions, while setting
 * the active plan runs synchronously and deletion cascades through a plan's workouts. A private
 * export path copies all plans out of Realm, maps them to external objects and writes them as JSON
 * to app-private storage.
 */
package com.torterex.android.workoutplans

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.torterex.android.application.RealmManager
import com.torterex.android.data.source.local.external.ExternalTrainingSet
import com.torterex.android.data.source.local.external.ExternalWorkout
import com.torterex.android.data.source.local.external.ExternalWorkoutExercise
import com.torterex.android.data.source.local.external.ExternalWorkoutPlan
import com.torterex.android.model.TrainingSet
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.enums.WorkoutGoal
import com.torterex.android.model.enums.WorkoutLevel
import com.vicpin.krealmextensions.RealmConfigStore
import com.vicpin.krealmextensions.executeTransaction
import com.vicpin.krealmextensions.realm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import java.io.IOException
import java.io.OutputStreamWriter
import timber.log.Timber

class WorkoutPlansPresenter(private val context: Context, private val view: WorkoutPlanContract.View) : WorkoutPlanContract.Presenter {

    /**
     * Holds the result of the latest query and is replaced on every load, so the view always gets
     * the result for the current filter.
     */
    private var workoutPlans: RealmResults<WorkoutPlan>? = null
    /**
     * Starts at ALL_PLANS, so the first start() shows every plan.
     */
    private var currentFiltering: PlanFilterType = PlanFilterType.ALL_PLANS

    init {
        this.view.setPresenter(this)
    }

    override fun start() {
        loadWorkoutPlans()
    }

    override fun setFiltering(filtering: PlanFilterType) {
        // The comparison is made before the assignment, so setting the same filter twice does not
        // query again.
        val filterChanged = currentFiltering != filtering
        this.currentFiltering = filtering
        if (filterChanged) {
            loadWorkoutPlans()
        }
    }

    override fun loadWorkoutPlans() {
        when (currentFiltering) {
            // findAllAsync returns at once with live results that may stay empty until the query
            // finishes, so the view can first get an empty list that fills in later.
            PlanFilterType.ALL_PLANS -> workoutPlans = RealmManager.getRealm().where(WorkoutPlan::class.java).sort("name").findAllAsync()
            // DEFAULT_PLANS and YOUR_PLANS split the plans on the isDefault flag, and both are
            // sorted by name like ALL_PLANS.
            PlanFilterType.DEFAULT_PLANS -> workoutPlans = RealmManager.getRealm().where(WorkoutPlan::class.java).equalTo("isDefault", true).sort("name").findAllAsync()
            PlanFilterType.YOUR_PLANS -> workoutPlans = RealmManager.getRealm().where(WorkoutPlan::class.java).equalTo("isDefault", false).sort("name").findAllAsync()
        }
        this.workoutPlans?.let { processPlans(it) }
    }

    private fun processPlans(plans: RealmResults<WorkoutPlan>) {
        view.showPlans(plans)
    }

    /**
     * Writes to JSON file within the filesDir
     */
    private fun writeToFile(data: String, filename: String, context: Context) {
        try {
            // MODE_PRIVATE replaces any existing file of that name, and use closes the writer even
            // when write throws.
            OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)).use { it.write(data) }
        } catch (e: IOException) {
            // A failed write is only logged, so the caller cannot tell that no file was written.
            Timber.e("Exception: File write failed: $e")
        }
    }

    /**
     *  Exports WorkoutPlans to file in filesDir as JSON
     */
    private fun dumpPlans() {
        // read all plans as unmanaged copies from the configured realm
        val configuration: RealmConfiguration? = RealmConfigStore.fetchConfiguration(WorkoutPlan::class.java)
        // Falls back to the default realm when no configuration is stored for WorkoutPlan; use
        // closes that instance, and copyFromRealm makes copies that can still be read after it is
        // closed.
        val otherDefaultWorkoutPlans = (configuration?.realm() ?: Realm.getDefaultInstance()).use { realm ->
            realm.copyFromRealm(realm.where(WorkoutPlan::class.java).findAll())
        }

        // convert the realm objects to external plain java objects as json
        val externalOtherDefaultWorkoutPlans = otherDefaultWorkoutPlans.map { it.toExternal() }
        val gson = Gson()
        var json = gson.toJson(externalOtherDefaultWorkoutPlans)
        // The file name is fixed, so each dump overwrites the one before.
        writeToFile(json,"dumped_plans.json", context)
    }

    /**
     * Converts the Realm WorkoutPlan object to a external plain java object
     */
    private fun WorkoutPlan.toExternal(): ExternalWorkoutPlan {
        return ExternalWorkoutPlan().apply {
            id = this@toExternal.id
            name = this@toExternal.name
            description = this@toExternal.description
            // Duration is widened to Long, goal is stored as its toString text and level as its
            // index rather than the enum.
            duration = this@toExternal.duration.toLong()
            goal = this@toExternal.goal.toString()
            imageUrl = this@toExternal.imageUrl
            language = this@toExternal.language
            level = this@toExternal.level.index
            // Each level maps its children with its own toExternal, so the whole plan tree is
            // copied in one call.
            workouts = this@toExternal.workouts.map { it.toExternal() }
        }
    }

    /**
     * Converts the Realm Workout object to a external plain java object
     */
    private fun Workout.toExternal(): ExternalWorkout = ExternalWorkout().apply {
        this.id = this@toExternal.id
        this.name = this@toExternal.name
        this.trainingDays = this@toExternal.trainingDays
        this.workoutExercises = this@toExternal.workoutExercises.map { it.toExternal() }
    }

    /**
     * Converts the Realm WorkoutExercise object to a external plain java object
     */
    private fun WorkoutExercise.toExternal(): ExternalWorkoutExercise = ExternalWorkoutExercise().apply {
        // Only the exercise id is exported, and it is null when the workout exercise has no
        // exercise.
        this.exerciseId = this@toExternal.exercise?.id
        this.position = this@toExternal.position.toLong()
        this.trainingSets = this@toExternal.trainingSets.map { it.toExternal() }
    }

    /**
     * Converts the Realm TrainingSet object to a external plain java object
     */
    private fun TrainingSet.toExternal(): ExternalTrainingSet = ExternalTrainingSet().apply {
        this.distance = this@toExternal.distance.toLong()
        this.duration = this@toExternal.duration.toLong()
        // The untilExhaustion flag is exported under the name max.
        this.max = this@toExternal.untilExhaustion
        this.reps = this@toExternal.reps.toLong()
    }

    /**
     * Inserts plan or updates
     */
    override fun addOrEditWorkoutPlan(workoutPlan: WorkoutPlan) {
        // insertOrUpdate writes the object as given, so a plan whose primary key already exists is
        // overwritten, not duplicated.
        val insertOrUpdate = Realm.Transaction { realm -> realm.insertOrUpdate(workoutPlan) }
        RealmManager.getRealm().executeTransactionAsync(insertOrUpdate)
    }

    /**
     * Updates name, duration, level and goal of the plan
     */
    override fun updatePlan(id: Long, name: String, duration: Int, level: WorkoutLevel, goal: WorkoutGoal) {
        // An empty name stops here with a message, before any transaction starts.
        if(TextUtils.isEmpty(name)) {
            view.showEmptyPlanNameMsg()
            return
        }
        val updatePlanTransaction = Realm.Transaction { realm ->
            val updatedPlan = realm.where(WorkoutPlan::class.java).equalTo("id", id).findFirst()
            // If no plan has this id, findFirst gives null and the transaction changes nothing.
            updatedPlan?.apply {
                this.name = name
                this.duration = duration
                this.level = level
                this.goal = goal
            }
        }
        // The method returns before the write is committed.
        RealmManager.getRealm().executeTransactionAsync(updatePlanTransaction)
    }

    /**
     * Cascade deletes Plan with related objects
     */
    override fun deletePlan(id: Long) {
        executeTransaction {
            val deletedPlan: WorkoutPlan? = it.where(WorkoutPlan::class.java).equalTo("id", id).findFirst()
            deletedPlan?.let {
                // iterate backwards since deleted workouts leave the list
                for (i in it.workouts.size - 1 downTo 0) {
                    it.workouts[i]?.cascadeDelete()
                }
                // The plan is deleted last, so its workouts list can still be read while the loop
                // runs.
                it.deleteFromRealm()
            }

        }
    }

    override fun onEditClick(id: Long) {
        // find the plan to edit
        val workoutPlan = RealmManager.findUnmanagedById(WorkoutPlan::class.java, id)
        view.showEditPlanDialog(workoutPlan)
    }

    override fun startPlan(id: Long) {
        // There are three outcomes: this plan is already active (message), another plan is active
        // (confirmation dialog), or no plan is active (set it at once and go home).
        val activePlan = RealmManager.getUser().activePlan
        if (activePlan != null) {
            if (activePlan.id == id) {
                view.showMsgIsCurrentPlan()
            } else {
                view.showStartPlanConfirmDialog(id)
            }
        } else {
            setCurrentPlan(id)
            view.showHome()
        }
    }

    override fun setCurrentPlan(id: Long) {
        val setCurrentPlanTransaction = Realm.Transaction { realm ->
            val currentUser = RealmManager.getUser()
            currentUser.activePlan = RealmManager.findById(WorkoutPlan::class.java, id)
        }
        // This runs synchronously, so in startPlan the active plan is already stored when showHome
        // is called.
        RealmManager.getRealm().executeTransaction(setCurrentPlanTransaction)
    }

    override fun stop() {}

    companion object {
        const val TAG: String = "WorkoutPlansPresenter"
    }
}
