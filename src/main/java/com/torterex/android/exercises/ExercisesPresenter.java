/*
 * Drives the exercise list. Filter state (category, favourites-only flag and muscles) feeds a live
 * Realm query whose results go to the view, and a change listener re-sends them whenever stored
 * data changes. Adds, edits, favourite toggles and deletes run as asynchronous Realm transactions,
 * and their success callbacks tell the view only where needed. filterByMuscles calls stop to
 * detach the listener before replacing results.
 */
package com.torterex.android.exercises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torterex.android.Prefs;
import com.torterex.android.application.RealmManager;
import com.torterex.android.model.Exercise;
import com.torterex.android.model.Muscle;
import com.torterex.android.model.WorkoutExercise;
import com.torterex.android.model.enums.ExerciseCategory;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExercisesPresenter implements ExercisesContract.Presenter {

    public static final String TAG = "ExercisesPresenter";

    private final ExercisesContract.View view;

    private RealmResults<Exercise> results;
    private ArrayList<Muscle> selectedMuscles = new ArrayList<>();
    private ExerciseCategory filterCategory = ExerciseCategory.ALL;
    private boolean filterFavorites = false;

    /**
     * Kept in a field so stop removes the very instance that was registered; a fresh method
     * reference would be a different object and would not match.
     */
    private RealmChangeListener<RealmResults<Exercise>> changeListener = this::processExercises;

    public ExercisesPresenter(@NonNull ExercisesContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void setFiltering(ExerciseCategory category) {
        // Choosing a category clears the favourites filter, but nothing reloads until
        // loadExercises or another filter call.
        filterFavorites = false;
        filterCategory = category;
    }

    @Override
    public void stop() {
        if (results != null) {
            results.removeChangeListener(changeListener);
        }
    }

    @Override
    public void addOrUpdateExercise(long exerciseId, @NonNull String name, ExerciseCategory category) {
        if (TextUtils.isEmpty(name)) {
            view.showEmptyExerciseNameMsg();
            return;
        }
        // Zero or a negative id marks an exercise that is not stored yet, as in addEditExercise.
        boolean isNewExercise = exerciseId <= 0;

        if (isNewExercise) {
            // The id is taken before the transaction so the success callback can open details for
            // that same id.
            exerciseId = RealmManager.getNextId(Exercise.class);
        }
        long finalExerciseId = exerciseId;
        boolean finalIsNewExercise = isNewExercise;
        // The write runs on a background thread, and since exerciseId may be reassigned above,
        // effectively final copies are needed for both lambdas.
        RealmManager.getRealm().executeTransactionAsync(realm -> {
            Exercise exercise = realm.where(Exercise.class)
                    .equalTo("id", finalExerciseId)
                    .findFirst();
            // An id with no stored row gets a fresh object, so insertOrUpdate covers both creating
            // and editing.
            if (exercise == null) {
                exercise = new Exercise();
                exercise.setId(finalExerciseId);
            }
            exercise.setCategory(category);
            exercise.setName(name);
            exercise.setLanguage(Prefs.getCurrentLanguage());
            realm.insertOrUpdate(exercise);
        }, () -> {
            // Only new exercises open the details screen; for edits the change listener refreshes
            // the list.
            if (finalIsNewExercise) {
                view.showExerciseDetailsUI(finalExerciseId);
            }
        });
    }

    @Override
    public void start() {
        loadExercises();
    }

    @Override
    public void loadExercises() {
        filterByMuscles(new ArrayList<>(selectedMuscles), true);
    }

    @Override
    public void filterFavorites(boolean isFiltering) {
        filterFavorites = isFiltering;
        // Passing null with a forced load reruns the query under the new favourites flag.
        filterByMuscles(null, true);
    }

    @Override
    public void filterByMuscles(@Nullable List<Muscle> muscles, boolean forceLoad) {
        // Reloads when the given list differs from the selection or when forced. With forceLoad
        // false and an equal list, nothing happens; null never equals selectedMuscles, so it
        // always reloads.
        if (!selectedMuscles.equals(muscles) || forceLoad) {
            // Detaches the listener from the old results so the replaced query stops pushing
            // updates to the view.
            stop();
            results = RealmManager.findExercises(
                    selectedMuscles,
                    muscles, filterCategory,
                    Collections.emptyList(),
                    filterFavorites);
            results.addChangeListener(changeListener);
            processExercises(results);
        }
    }

    private void processExercises(RealmResults<Exercise> exercises) {
        view.showExercises(exercises);
        if (exercises.isEmpty()) {
            view.showNoExercises();
        }
    }

    @Override
    public void onItemClick(long exerciseId) {
        view.showExerciseDetailsUI(exerciseId);
    }

    @Override
    public void onFavoriteClick(long exerciseId) {
        RealmManager.getRealm().executeTransactionAsync(realm -> {
            Exercise exercise = realm.where(Exercise.class)
                    .equalTo("id", exerciseId)
                    .findFirst();
            if (exercise != null) {
                exercise.setFavorite(!exercise.isFavorite());
            }
        });
    }

    @Override
    public void deleteExercise(long exerciseId) {
        // A one-element array lets the background transaction hand the name to the success
        // callback.
        String[] exerciseName = new String[1];
        RealmManager.getRealm().executeTransactionAsync(realm -> {
            Exercise exercise = realm.where(Exercise.class)
                    .equalTo("id", exerciseId)
                    .findFirst();
            exerciseName[0] = exercise.getName();
            RealmResults<WorkoutExercise> attachedWorkouts = realm.where(WorkoutExercise.class)
                    .equalTo("exercise.id", exerciseId) // query through the linked exercise
                    .findAll();
            // cascadeDelete runs on each workout entry that links to this exercise, then those
            // entries and finally the exercise itself are deleted.
            for (WorkoutExercise w : attachedWorkouts) {
                w.cascadeDelete();
            }
            attachedWorkouts.deleteAllFromRealm();
            exercise.deleteFromRealm();
        }, () -> view.showExerciseDeleted(exerciseName[0]));
    }

    @Override
    public void onItemLongClick(String title, long exerciseId) {
        Exercise exercise = RealmManager.findById(Exercise.class, exerciseId);
        if (exercise != null) {
            view.showBottomSheetMenu(title, exerciseId, exercise.isFavorite());
        }
    }

    @Override
    public void addEditExercise(long exerciseId) {
        // Positive ids open the dialog filled from the stored exercise. Zero or less opens an
        // empty dialog defaulting to weight lifting, which addOrUpdateExercise later treats as
        // new.
        if (exerciseId > 0) {
            Exercise exercise = RealmManager.findById(Exercise.class, exerciseId);
            view.showAddEditExerciseDialog(exerciseId, exercise.getName(), exercise.getCategory());
        } else {
            view.showAddEditExerciseDialog(exerciseId, "", ExerciseCategory.WEIGHT_LIFTING);
        }
    }

}
