/*
 * Because every body is empty, neither onExercisesLoaded nor onDataNotAvailable is ever called on
 * a passed callback. Callers waiting on a read from this source get no answer, and saves and
 * deletes change nothing.
 */
package com.torterex.android.data.source.remote;

import android.support.annotation.NonNull;

import com.torterex.android.data.source.ExercisesDataSource;
import com.torterex.android.model.Exercise;

/**
 * Remote data source; all operations are currently no-ops.
 */
public class ExercisesRemoteDataSource implements ExercisesDataSource {

    @Override
    public void getExercises(@NonNull LoadExercisesCallback callback) {

    }

    @Override
    public void getExercise(long exerciseId, @NonNull GetExerciseCallback callback) {

    }

    @Override
    public void saveExercise(@NonNull Exercise exercise) {

    }

    @Override
    public void deleteAllExercises() {

    }

    @Override
    public void deleteExercise(long exerciseId) {

    }
}
