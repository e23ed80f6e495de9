/*
 * Defines exercise storage operations. The two reads report asynchronously through callbacks that
 * either deliver data or signal onDataNotAvailable. Save and the two deletes return nothing and
 * report no outcome to the caller.
 */
package com.torterex.android.data.source;

import android.support.annotation.NonNull;

import com.torterex.android.model.Exercise;

import java.util.List;

/**
 * Main entry point for accessing exercises data.
 * <p>
 * Only getExercises() and getExercise() have callbacks.
 */
public interface ExercisesDataSource {

    interface LoadExercisesCallback {

        void onExercisesLoaded(List<Exercise> exercises);

        void onDataNotAvailable();
    }

    interface GetExerciseCallback {

        void onExerciseLoaded(Exercise exercise);

        void onDataNotAvailable();
    }

    void getExercises(@NonNull LoadExercisesCallback callback);

    void getExercise(long exerciseId, @NonNull GetExerciseCallback callback);

    void saveExercise(@NonNull Exercise exercise);

    void deleteAllExercises();

    void deleteExercise(long exerciseId);
}
