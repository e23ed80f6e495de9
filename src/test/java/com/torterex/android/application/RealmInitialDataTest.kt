/*
 * Checks the first open of the shared Realm through RealmManager. After that open the Realm must
 * hold a user, exercises, muscles and a plan whose first exercise has sets, and a rename made then
 * must survive a close and a reopen. Opening and closing are driven only by incrementCount and
 * decrementCount under one tag.
 */
package com.torterex.android.application

import com.torterex.android.AppTest
import com.torterex.android.model.Exercise
import com.torterex.android.model.Muscle
import com.torterex.android.model.User
import com.torterex.android.model.WorkoutPlan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RealmInitialDataTest : AppTest() {

    @Test
    fun firstOpenSeedsFromAssetsAndTheFileKeepsDataAcrossReopen() {
        RealmManager.incrementCount(TAG)
        assertNotNull(RealmManager.getUser())
        val exercises = RealmManager.findAll(Exercise::class.java).size
        val muscles = RealmManager.getAllMuscles()
        assertTrue(exercises > 0 && muscles.isNotEmpty())
        // Follows the first plan to its first workout and that workout's first exercise; the
        // exercise it links to must also be found by id.
        val plan = RealmManager.findAll(WorkoutPlan::class.java).first()!!
        val exercise = plan.workouts.first()!!.workoutExercises.first()!!
        assertTrue(exercise.trainingSets.isNotEmpty())
        assertNotNull(RealmManager.findById(Exercise::class.java, exercise.exercise!!.id))
        val planId = plan.id
        RealmManager.getRealm().executeTransaction { plan.name = "Renamed" }
        RealmManager.decrementCount(TAG)
        // After the last decrement getRealm is expected to give null, so the next increment
        // reopens the Realm from its file.
        assertEquals(null, RealmManager.getRealm())

        RealmManager.incrementCount(TAG)
        assertEquals("Renamed", RealmManager.findById(WorkoutPlan::class.java, planId).name)
        assertEquals(exercises, RealmManager.findAll(Exercise::class.java).size)
        assertEquals(muscles.size, RealmManager.findAll(Muscle::class.java).size)
        // A single user after the reopen shows the seed did not run a second time.
        assertEquals(1, RealmManager.findAll(User::class.java).size)
        RealmManager.decrementCount(TAG)
    }

    companion object {
        const val TAG = "RealmInitialDataTest"
    }
}
