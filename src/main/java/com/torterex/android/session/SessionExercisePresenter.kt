/*
 * Drives the screen for one exercise inside a workout session. It merges this session's exercise
 * logs, the exercise's training sets and the logs from the last other day into display rows, and
 * writes logs and sets back to Realm. The init block looks up the session and exercise by id and
 * attaches a change listener that reruns loadExercise. start triggers the first load, and stop
 * clears the subscriptions and detaches the listener. loadExercise combines three Flowables and
 * passes each combined emission to processData, which rebuilds the whole row list. Every write
 * runs inside a Realm transaction on the shared Realm.
 */
package com.torterex.android.session

import com.torterex.android.application.RealmManager
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.TrainingSet
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.WorkoutSession
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.MeasureData
import com.torterex.android.utils.fromMeasureData
import com.torterex.android.utils.getDayOfYear
import com.torterex.android.utils.getYear
import com.vicpin.krealmextensions.queryAsFlowable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort
import org.joda.time.DateTime
import timber.log.Timber

/**
 * workoutSessionId is only used in init to look up the session; workoutExerciseId stays exposed as
 * a property.
 */
class SessionExercisePresenter(private val view: SessionExerciseContract.View, workoutSessionId: Long, val workoutExerciseId: Long) : SessionExerciseContract.Presenter {

    private val disposeBag = CompositeDisposable()

    /**
     * Reloads only while both the session and the changed exercise are still valid, so deleting
     * either of them stops reloads instead of reading a deleted object.
     */
    private val changeListener = RealmChangeListener<WorkoutExercise> { ex ->
        if (workoutSession.isValid)
            if (ex.isValid) loadExercise(ex)
    }

    private lateinit var workoutSession: WorkoutSession

    private lateinit var workoutExercise: WorkoutExercise

    /**
     * The earliest log of the last other day, refreshed on each processData; getLastMeasureData
     * uses it as its second fallback.
     */
    private var firstLogLastSession: ExerciseLog? = null

    /**
     * The listener is attached only after workoutExercise is assigned, since it is lateinit and
     * the listener reads the session.
     */
    init {
        view.setPresenter(this)
        workoutSession = RealmManager.findById(WorkoutSession::class.java, workoutSessionId)
        workoutExercise = RealmManager.findById(WorkoutExercise::class.java, workoutExerciseId)
        workoutExercise.addChangeListener(changeListener)

    }


    /**
     * clear, not dispose, keeps the bag usable, so a later start or reload can subscribe again.
     */
    override fun stop() {
        disposeBag.clear()
        workoutExercise.removeChangeListener(changeListener)
    }


    /**
     * Rows are this session's logs followed by the training sets from the first uncovered
     * position. With 2 logs and 4 sets the rows are log0, log1, set2, set3. With 5 logs and 4 sets
     * they are the 5 logs only. Row i then gets the i-th old log as previousData.
     */
    private fun processData(exercise: Exercise, exerciseLogs: RealmResults<ExerciseLog>?, trainingSets: RealmResults<TrainingSet>?,
                            latestLogs: List<ExerciseLog>) {
        view.showExercise(workoutExercise)
        firstLogLastSession = latestLogs.firstOrNull()
        val cat = exercise.getCategory()
        val listExerciseLogs: MutableList<MeasureDataItem> = mutableListOf()
        // logs of this session first, training sets fill up the remaining positions
        exerciseLogs?.let {
            listExerciseLogs.addAll(exerciseLogs.map { MeasureDataItem.fromMeasureData(it).apply { this.category = cat } })
        }
        val listTrainingSets = trainingSets?.map { MeasureDataItem.fromMeasureData(it).apply { this.category = cat } } ?: emptyList()
        when {
            listExerciseLogs.isEmpty() -> listExerciseLogs.addAll(listTrainingSets)
            // Sets whose positions are already covered by logs are skipped, so the row count
            // equals the larger of the two counts.
            listExerciseLogs.size < listTrainingSets.size -> listExerciseLogs.addAll(listTrainingSets.subList(listExerciseLogs.size, listTrainingSets.size))
        }
        // Only the first unfinished row is marked active; if every row is finished, none is.
        listExerciseLogs.firstOrNull { !it.isFinished }?.apply {
            this.isActive = true
        }

        // apply previous
        for (i in 0 until latestLogs.size) {
            // Old logs beyond the row count are dropped; rows beyond the old logs keep no previous
            // data.
            if(i < listExerciseLogs.size) listExerciseLogs[i].previousData = latestLogs[i]
        }
        view.showMeasureData(listExerciseLogs)
    }

    /**
     * Returns without loading when the exercise link is null. combineLatest emits only after all
     * three sources have emitted once. If the session is invalid, the two empty Flowables complete
     * it without any emission.
     */
    override fun loadExercise(workoutExercise: WorkoutExercise) {
        val exercise = workoutExercise.exercise ?: return
        val observables = listOf(getExerciseLogsAsync(workoutExercise), getTrainingSets(workoutExercise), getLatestLogs(exercise, workoutSession))
        // A reload replaces the previous subscription, so each change is processed once.
        disposeBag.clear()
        // The casts follow the order of the list above: this session's logs, training sets, then
        // the previous day's logs.
        Flowable.combineLatest(observables, {
            val exerciseLogs = it.first() as RealmResults<ExerciseLog>
            val trainingSets = it[1] as RealmResults<TrainingSet>
            val latestLogByExercise = it.last() as List<ExerciseLog>
            Triple(exerciseLogs, trainingSets, latestLogByExercise)
        }).subscribe({
            processData(exercise, it.first, it.second, it.third)
        }).addTo(disposeBag)

    }

    /**
     * Looks at logs of the same exercise from any other session, newest first. It reads only the
     * first result of the query, then emits once and completes, so combineLatest keeps that single
     * value. Only the run of logs on the newest log's calendar day and year is kept, reversed to
     * oldest first. For example, logs from day 64 at 18:10 and 18:05 plus one from day 61 give
     * [18:05, 18:10].
     */
    private fun getLatestLogs(exercise: Exercise, workoutSession: WorkoutSession): Flowable<List<ExerciseLog>> = Flowable.create<List<ExerciseLog>>({ emitter ->
        ExerciseLog().queryAsFlowable {
            equalTo("exercise.id", exercise.id)
            notEqualTo("session.id", workoutSession.id)
            sort("date", Sort.DESCENDING)
        }.firstElement().subscribe({
            if (it.isNotEmpty()) {
                val day = DateTime(it.first().date).dayOfYear
                val year = DateTime(it.first().date).year
                emitter.onNext(it.takeWhile { it.getDayOfYear() == day && it.getYear() == year }.reversed())
            } else {
                emitter.onNext(emptyList())
            }
            emitter.onComplete()
        })
    }, BackpressureStrategy.BUFFER)

    /**
     * Looks up an existing log by the row's id. A hit is updated in place. Otherwise a new log
     * gets the next id, this exercise, this session and the preferred units, and is appended to
     * the exercise's log list in the same transaction.
     */
    override fun saveOrUpdate(item: MeasureDataItem) {
        RealmManager.getRealm().executeTransaction { r ->
            // check if log exists, if yes update, else create
            val log = r.where(ExerciseLog::class.java).equalTo("id", item.id).findFirst()
            if (log != null) {
                updateExerciseLogByCategory(log, item.firstMeasure.toFloat(), item.secondMeasure)
            } else {
                // increase realm id
                val id = RealmManager.getNextId(ExerciseLog::class.java)
                val newLog = ExerciseLog().apply {
                    this.id = id
                    this.exercise = workoutExercise.exercise
                    this.session = workoutSession
                    this.weightUnit = AppUtils.prefWeightUnit
                    this.distanceUnit = AppUtils.prefDistanceUnit
                    updateExerciseLogByCategory(this, item.firstMeasure.toFloat(), item.secondMeasure)
                }
                val realmLog = r.copyToRealm(newLog)
                workoutExercise.exerciseLogs.add(realmLog)
            }
        }
    }

    /**
     * Unfinished rows are never written, and each finished row runs in its own transaction.
     */
    override fun saveOrUpdate(adapterItems: List<MeasureDataItem>) {
        adapterItems.filter { it.isFinished }.forEach { item ->
            this.saveOrUpdate(item) // call saveOrUpdate for every item
        }
    }

    override fun deleteExerciseLogOrTrainingSet(position: Int) {
        RealmManager.getRealm().executeTransaction {
            // Rows show this session's logs first, then the sets from the same position on, so the
            // row is the log at the position if there is one, else the set.
            val log = getExerciseLogs(workoutExercise).getOrNull(position)
            // If neither a log nor a set exists at the position, nothing is deleted.
            if (log != null) log.deleteFromRealm() else workoutExercise.trainingSets.getOrNull(position)?.deleteFromRealm()
        }
    }

    /**
     * Runs asynchronously, so the set may still exist when this returns; an unknown id deletes
     * nothing.
     */
    override fun deleteTrainingSet(id: Long) {
        RealmManager.getRealm().executeTransactionAsync { r ->
            r.where(TrainingSet::class.java).equalTo("id", id).findFirst()?.deleteFromRealm()
        }
    }

    /**
     * The new id is taken before the transaction opens. After commit, equal log and set counts
     * report the exercise as finished: for example, 3 sets and this third log.
     */
    override fun addExerciseLog(firstMeasure: Float?, secondMeasure: Float?) {
        Timber.d("Adding exercise log for exercise %s", workoutExercise.exercise?.name)
        val newId = RealmManager.getNextId(ExerciseLog::class.java)
        RealmManager.getRealm().executeTransaction { r ->
            val newLog = ExerciseLog().apply {
                this.id = newId
                this.exercise = workoutExercise.exercise
                this.session = workoutSession
                this.weightUnit = AppUtils.prefWeightUnit
                this.distanceUnit = AppUtils.prefDistanceUnit
                updateExerciseLogByCategory(this, firstMeasure, secondMeasure)
            }
            val realmLog = r.copyToRealm(newLog)
            workoutExercise.exerciseLogs.add(realmLog)
        }
        if (isExerciseFinished(workoutExercise)) view.exerciseFinished(workoutExercise)
    }

    /**
     * Null measures leave their fields unchanged; an unknown id changes nothing.
     */
    override fun updateExerciseLog(id: Long, firstMeasure: Float?, secondMeasure: Float?) {
        Timber.d("Updating exercise log")
        RealmManager.getRealm().executeTransaction { realm ->
            val log = realm.where(ExerciseLog::class.java).equalTo("id", id).findFirst()
            if (log != null) updateExerciseLogByCategory(log, firstMeasure, secondMeasure)
        }
    }

    /**
     * Values for the new set come from the last log of this session. Failing that, they come from
     * the last log of this exercise in any session, then from the last set, and are zero
     * otherwise. Only the set fallback copies untilExhaustion.
     */
    override fun addTrainingSet() {
        Timber.d("Add Training set")
        RealmManager.getRealm().executeTransaction { r ->
            // get latest exercise log
            // get latest set
            // if both null -> set values to 0
            val exLogs = getExerciseLogs(workoutExercise)
            var weight = 0f
            var reps = 0
            var duration = 0
            var distance = 0f
            var untilExhaustion = false
            if (exLogs.isNotEmpty()) {
                val latestLog = exLogs[exLogs.size - 1]
                weight = latestLog.weight
                distance = latestLog.distance
                reps = latestLog.reps
                duration = latestLog.duration
            } else if (workoutExercise.exerciseLogs.isNotEmpty()) {
                val latestLog = workoutExercise.exerciseLogs.last()
                weight = latestLog?.weight ?: weight
                distance = latestLog?.distance ?: distance
                reps = latestLog?.reps ?: reps
                duration = latestLog?.duration ?: duration
            } else {
                val latestSet = if (workoutExercise.trainingSets.isEmpty()) null else workoutExercise.trainingSets.last()
                weight = latestSet?.weight ?: weight
                distance = latestSet?.distance ?: distance
                reps = latestSet?.reps ?: reps
                duration = latestSet?.duration ?: duration
                untilExhaustion = latestSet?.untilExhaustion ?: untilExhaustion
            }
            val newSet = TrainingSet(RealmManager.getNextId(TrainingSet::class.java), reps, weight).apply {
                this.duration = duration
                this.distance = distance
                this.untilExhaustion = untilExhaustion
            }
            val setR = r.copyToRealm(newSet)
            workoutExercise.addTrainingSet(setR)
        }
    }

    /**
     * Exact equality only: with 3 sets, a 4th log of this session yields false, and 0 sets with 0
     * logs yields true.
     */
    private fun isExerciseFinished(workoutExercise: WorkoutExercise): Boolean {
        val numberOfTrainingSets = workoutExercise.trainingSets.size
        val numberOfExerciseLogs = getExerciseLogs(workoutExercise).size
        return numberOfExerciseLogs == numberOfTrainingSets
    }

    /**
     * Overwrites reps, weight and untilExhaustion; duration and distance are left as stored.
     */
    override fun updateTrainingSet(trainingSetId: Long, reps: Int, weight: Float, max: Boolean) {
        RealmManager.getRealm().executeTransaction { r ->
            r.where(TrainingSet::class.java).equalTo("id", trainingSetId).findFirst()?.apply {
                this.reps = reps
                this.weight = weight
                this.untilExhaustion = max
            }
        }
    }

    override fun start() {
        loadExercise(workoutExercise)
    }

    /**
     * A log without an exercise is treated as weight lifting. firstMeasure is truncated by toInt,
     * so 12.7 is stored as 12 reps or seconds, while weight and distance keep fractions.
     */
    private fun updateExerciseLogByCategory(exerciseLog: ExerciseLog, firstMeasure: Float?, secondMeasure: Float?) {
        // update values depending on exercise category
        val exerciseCategory = exerciseLog.exercise?.getCategory() ?: ExerciseCategory.WEIGHT_LIFTING
        when (exerciseCategory) {
            ExerciseCategory.REPS -> firstMeasure?.let { exerciseLog.reps = it.toInt() }
            ExerciseCategory.DURATION -> firstMeasure?.let { exerciseLog.duration = it.toInt() }
            ExerciseCategory.CARDIO -> {
                firstMeasure?.let { exerciseLog.duration = it.toInt() }
                secondMeasure?.let { exerciseLog.distance = it }
            }
            else -> {
                firstMeasure?.let { exerciseLog.reps = it.toInt() }
                secondMeasure?.let { exerciseLog.weight = it }
            }
        }
    }

    /**
     * Synchronous query, used inside transactions and by the fallbacks, where results must be
     * ready immediately. It returns an empty list once the session is no longer valid.
     */
    private fun getExerciseLogs(workoutExercise: WorkoutExercise): List<ExerciseLog> {
        return if (workoutSession.isValid) workoutExercise.exerciseLogs.where().equalTo("session.id", workoutSession.id).findAll()
        else emptyList()
    }

    /**
     * Async query; asFlowable emits when the results load and again on each change to them.
     */
    private fun getExerciseLogsAsync(workoutExercise: WorkoutExercise): Flowable<RealmResults<ExerciseLog>?> {
        return if (workoutSession.isValid) workoutExercise.exerciseLogs.where()
                .equalTo("session.id", workoutSession.id).findAllAsync().asFlowable()
        else Flowable.empty()
    }

    /**
     * Lists every set of the exercise, with no session filter, since sets belong to the exercise.
     */
    private fun getTrainingSets(workoutExercise: WorkoutExercise): Flowable<RealmResults<TrainingSet>?> {
        return if (workoutSession.isValid) workoutExercise.trainingSets.where().findAllAsync().asFlowable()
        else Flowable.empty()
    }

    /**
     * firstLogLastSession is filled only after processData has run, so before the first load only
     * this session's logs and the training sets can supply a value.
     */
    override fun getLastMeasureData(): Observable<MeasureData> {
        return Observable.create { emitter ->
            // Queried synchronously: the view blocks on this on the main thread, where an async
            // query would never load. Source priority: the last log of this session, then the
            // first log of the previous day, then the first training set; with none, nothing is
            // emitted.
            val exerciseLogs = getExerciseLogs(workoutExercise)
            when {
                exerciseLogs.lastOrNull() != null -> emitter.onNext(exerciseLogs.last())
                firstLogLastSession != null -> firstLogLastSession?.let { emitter.onNext(it) }
                workoutExercise.trainingSets.firstOrNull() != null -> emitter.onNext(workoutExercise.trainingSets.first()!!)
            }
            emitter.onComplete()
        }
    }


}
