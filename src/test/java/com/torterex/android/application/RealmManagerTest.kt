/*
 * Checks RealmManager.findExercises and getNextId on the seed data, with the shared Realm opened
 * before each test by incrementCount. The filter cases go through names(), which turns each result
 * into a list of names so both content and order can be compared directly.
 */
package com.torterex.android.application

import com.torterex.android.AppTest
import com.torterex.android.Prefs
import com.torterex.android.model.Exercise
import com.torterex.android.model.Muscle
import com.torterex.android.model.WeightEntry
import com.torterex.android.model.enums.ExerciseCategory
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** The rules the exercise lists and new rows rest on, on the seed data (12 English, 3 German exercises). */
class RealmManagerTest : AppTest() {

    @Before
    fun open() = RealmManager.incrementCount(TAG)

    private fun muscle(id: Long) = RealmManager.findById(Muscle::class.java, id)

    /**
     * selected is handed to findExercises, which fills it. After a call with muscle 1 it holds id
     * 1, and a later call with null filters by what it holds.
     */
    private fun names(selected: MutableList<Muscle>, muscles: List<Muscle>?, category: ExerciseCategory = ExerciseCategory.ALL,
                      excluded: List<Exercise> = emptyList(), favourites: Boolean = false) =
        RealmManager.findExercises(selected, muscles, category, excluded, favourites).map { it.name }

    @Test
    fun findExercisesCombinesMusclesCategoryFavouritesAndExclusions() {
        val selected = mutableListOf<Muscle>()
        assertEquals(listOf("Bench Press", "Push-up"), names(selected, listOf(muscle(1))))
        assertEquals(listOf(1L), selected.map { it.id })
        // Muscles 1 and 5 with BODYWEIGHT keep the exercises of either muscle in that category,
        // and selected now holds both muscles.
        assertEquals(listOf("Lunge", "Push-up"), names(selected, listOf(muscle(1), muscle(5)), ExerciseCategory.BODYWEIGHT))
        // null keeps the selection (chest or quadriceps)
        assertEquals(listOf("Cycling", "Running"), names(selected, null, ExerciseCategory.CARDIO))
        assertEquals(listOf("Squat"), names(selected, null, ExerciseCategory.WEIGHT_LIFTING,
                listOf(RealmManager.findById(Exercise::class.java, 1))))
        RealmManager.getRealm().executeTransaction { RealmManager.findById(Exercise::class.java, 9).isFavorite = true }
        // An empty muscle list means no muscle filter. With favourites set, only exercise 9 is
        // left; without it, all 12 exercises of the default language come back.
        assertEquals(listOf("Push-up"), names(selected, emptyList(), favourites = true))
        assertEquals(12, names(selected, emptyList()).size)
    }

    @Test
    fun exercisesFollowTheChosenLanguage() {
        // The language preference starts at "1". Once it is set to "2", the lists switch to the
        // three German exercises, still sorted by name and still filtered by muscle.
        assertEquals("1", Prefs.getString("pref_language", ""))
        Prefs.putString("pref_language", "2")
        assertEquals(listOf("Bankdrücken", "Kniebeuge", "Liegestütz"), names(mutableListOf(), emptyList()))
        assertEquals(listOf("Bankdrücken", "Liegestütz"), names(mutableListOf(), listOf(muscle(1))))
    }

    @Test
    fun nextIdIsMaxPlusOneOrOneOnAnEmptyTable() {
        // getNextId is the largest id plus one. It gives 16 after the 15 seed exercises, 15 once
        // id 15 is deleted, 8 after a weight entry with id 7, and 1 on the empty table.
        assertEquals(1L, RealmManager.getNextId(WeightEntry::class.java))
        assertEquals(16L, RealmManager.getNextId(Exercise::class.java))
        RealmManager.getRealm().executeTransaction {
            RealmManager.findById(Exercise::class.java, 15).deleteFromRealm()
            it.insert(WeightEntry(7, 80.0, java.util.Date()))
        }
        assertEquals(15L, RealmManager.getNextId(Exercise::class.java))
        assertEquals(8L, RealmManager.getNextId(WeightEntry::class.java))
    }

    companion object {
        const val TAG = "RealmManagerTest"
    }
}
