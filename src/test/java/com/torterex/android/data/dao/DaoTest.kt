/*
 * Tests the Realm DAOs and the local exercise data source. ExerciseLogDao and WorkoutExerciseDao
 * run against a Realm from realm(), and their results are read through RxJava test observers after
 * idle() lets the scheduled work run. The data source test uses the shared RealmManager Realm and
 * a callback instead.
 */
package com.torterex.android.data.dao

import com.torterex.android.AppTest
import com.torterex.android.application.RealmManager
import com.torterex.android.data.source.ExercisesDataSource
import com.torterex.android.data.source.local.ExercisesLocalDataSource
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.WorkoutSession
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class DaoTest : AppTest() {

    @Test
    fun insertedLogsAreFoundByIdAllAndSessionAndADuplicateIdFails() {
        val realm = realm()
        val exercise = realm.where(Exercise::class.java).findFirst()!!
        // Each session gets its own transaction because createObject is only allowed inside one.
        val sessions = (1L..2L).map { id -> realm.beginTransaction(); realm.createObject(WorkoutSession::class.java, id).also { realm.commitTransaction() } }
        // Logs 1 to 3 have 11, 12 and 13 reps. Log 2 belongs to session 2; logs 1 and 3 belong to
        // session 1.
        val logs = (1L..3L).map { id ->
            ExerciseLog(exercise, 10 + id.toInt(), 50f, null, Date()).also { it.id = id; it.session = sessions[if (id == 2L) 1 else 0] }
        }
        val dao = ExerciseLogDao(realm)
        val inserts = logs.map { dao.insert(it).test() }
        idle()
        inserts.forEach { it.assertComplete() }

        val byId = dao.findById(ExerciseLog::class.java, 2).test()
        val all = dao.findAll(ExerciseLog::class.java).test()
        idle()
        // Log 2 was built with 10 + 2 = 12 reps.
        assertEquals(12, byId.values().last().reps)
        assertEquals(listOf(1L, 2L, 3L), all.values().last().map { it.id })

        val duplicate = dao.insert(ExerciseLog(exercise, 1, 1f, null, Date()).also { it.id = 1 }).test()
        idle()
        // Reusing id 1 must fail with IllegalArgumentException and leave the count at 3.
        duplicate.assertError(IllegalArgumentException::class.java)
        assertEquals(3, realm.where(ExerciseLog::class.java).count())

        // One workout exercise holds all three logs, so the query by session has to do the
        // filtering itself.
        realm.executeTransaction {
            val workoutExercise = WorkoutExercise(100, exercise)
            workoutExercise.exerciseLogs.addAll(realm.where(ExerciseLog::class.java).findAll())
            it.copyToRealm(workoutExercise)
        }
        val workoutExercises = WorkoutExerciseDao(realm)
        val found = workoutExercises.findById(WorkoutExercise::class.java, 100).test()
        idle()
        val bySession = workoutExercises.findExerciseLogsBySessionId(found.values().last(), 1).test()
        idle()
        bySession.assertComplete()
        // Session 1 yields logs 1 and 3; log 2, which belongs to session 2, is left out.
        assertEquals(listOf(1L, 3L), bySession.values().single().map { it.id })
        realm.close()
    }

    @Test
    fun localExerciseSourceAnswersOnceAndDeletesAll() {
        RealmManager.incrementCount("test")
        val source = ExercisesLocalDataSource()
        val answers = mutableListOf<Int>()
        source.getExercises(object : ExercisesDataSource.LoadExercisesCallback {
            override fun onExercisesLoaded(exercises: List<Exercise>) { answers.add(exercises.size) }
            override fun onDataNotAvailable() { answers.add(0) }
        })
        idle()
        source.deleteAllExercises()
        idle()
        // The callback fires exactly once, with all 15 seed exercises, because idle() ran it
        // before deleteAllExercises emptied the table.
        assertEquals(listOf(15), answers)
        assertEquals(0L, RealmManager.getRealm().where(Exercise::class.java).count())
    }
}
