/*
 * Serves exercises from an in-memory map first, then the local source, then the remote one,
 * reporting results through callbacks. Loading the full list fills the map, and a remote load also
 * rewrites the local store. Saves and deletes go to remote, then local, then the map. One shared
 * instance is built lazily by getInstance.
 */
package com.torterex.android.data.repository

import com.torterex.android.data.Local
import com.torterex.android.data.Remote
import com.torterex.android.data.source.ExercisesDataSource
import com.torterex.android.data.source.ExercisesDataSource.GetExerciseCallback
import com.torterex.android.data.source.ExercisesDataSource.LoadExercisesCallback
import com.torterex.android.data.source.local.ExercisesLocalDataSource
import com.torterex.android.data.source.remote.ExercisesRemoteDataSource
import com.torterex.android.model.Exercise

class ExercisesRepository private constructor(@Local private val localDataSource: ExercisesDataSource,
                                              @Remote private val remoteDataSource: ExercisesDataSource) : ExercisesDataSource {

    /**
     * Keyed by exercise id and null until the first load or write; the maps created here are
     * LinkedHashMaps, so returned lists follow insertion order.
     */
    internal var cachedExercises: MutableMap<Long, Exercise>? = null
    /**
     * When true, getExercises skips the map and the local source and reloads from remote; only
     * refreshCache clears it.
     */
    internal var cacheIsDirty = false

    override fun getExercises(callback: LoadExercisesCallback) {
        // Callers get a new ArrayList copy of the values, so changing that list leaves the cache
        // untouched.
        if (cachedExercises != null && !cacheIsDirty) {
            callback.onExercisesLoaded(ArrayList(cachedExercises!!.values))
            return
        }
        if (cacheIsDirty) {
            getExercisesFromRemoteDataSource(callback)
        } else {
            localDataSource.getExercises(object : LoadExercisesCallback {
                override fun onExercisesLoaded(exercises: List<Exercise>) {
                    // Whatever the local source returns, even an empty list, replaces the map and
                    // marks it clean, so remote is not consulted.
                    refreshCache(exercises)
                    callback.onExercisesLoaded(ArrayList(cachedExercises!!.values))
                }

                override fun onDataNotAvailable() {
                    getExercisesFromRemoteDataSource(callback)
                }
            })
        }
    }

    /**
     * Single lookups bypass the map and do not store their result: local first, remote only on a
     * local miss, and onDataNotAvailable only if both miss.
     */
    override fun getExercise(exerciseId: Long, callback: GetExerciseCallback) {
        localDataSource.getExercise(exerciseId, object : GetExerciseCallback {
            override fun onExerciseLoaded(exercise: Exercise) {
                callback.onExerciseLoaded(exercise)
            }

            override fun onDataNotAvailable() {
                remoteDataSource.getExercise(exerciseId, object : GetExerciseCallback {
                    override fun onExerciseLoaded(exercise: Exercise) {
                        callback.onExerciseLoaded(exercise)
                    }

                    override fun onDataNotAvailable() {
                        callback.onDataNotAvailable()
                    }
                })
            }
        })
    }

    /**
     * Remote is written before local; the map entry is added or replaced by id, creating the map
     * if it is still null.
     */
    override fun saveExercise(exercise: Exercise) {
        remoteDataSource.saveExercise(exercise)
        localDataSource.saveExercise(exercise)
        (cachedExercises ?: LinkedHashMap()).also { cachedExercises = it }[exercise.id] = exercise
    }

    override fun deleteAllExercises() {
        remoteDataSource.deleteAllExercises()
        localDataSource.deleteAllExercises()
        (cachedExercises ?: LinkedHashMap()).also { cachedExercises = it }.clear()
    }

    override fun deleteExercise(exerciseId: Long) {
        remoteDataSource.deleteExercise(exerciseId)
        localDataSource.deleteExercise(exerciseId)
        // Unlike save and delete-all, this leaves a null map null.
        cachedExercises?.remove(exerciseId)
    }

    private fun getExercisesFromRemoteDataSource(callback: LoadExercisesCallback) {
        remoteDataSource.getExercises(object : LoadExercisesCallback {
            override fun onExercisesLoaded(exercises: List<Exercise>) {
                refreshCache(exercises)
                refreshLocalDataSource(exercises)
                callback.onExercisesLoaded(ArrayList(cachedExercises!!.values))
            }

            override fun onDataNotAvailable() {
                callback.onDataNotAvailable()
            }
        })
    }

    private fun refreshCache(exercises: List<Exercise>) {
        (cachedExercises ?: LinkedHashMap()).also { cachedExercises = it }.clear()
        for (exercise in exercises) {
            // A later exercise with the same id overwrites the earlier one: ids 3, 5, 3 leave two
            // entries, the second id-3 exercise kept in first position.
            cachedExercises!![exercise.id] = exercise
        }
        cacheIsDirty = false
    }

    private fun refreshLocalDataSource(exercises: List<Exercise>) {
        // The local store is emptied and rewritten one exercise at a time so it matches the remote
        // list.
        localDataSource.deleteAllExercises()
        for (exercise in exercises) {
            localDataSource.saveExercise(exercise)
        }
    }

    companion object {
        private var instance: ExercisesRepository? = null

        fun getInstance(): ExercisesRepository {
            if (instance == null) {
                instance = ExercisesRepository(ExercisesLocalDataSource(), ExercisesRemoteDataSource())
            }
            return instance!!
        }
    }
}
