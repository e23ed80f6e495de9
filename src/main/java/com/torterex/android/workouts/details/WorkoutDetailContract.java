/*
 * Declares the two sides of a workout's detail screen. View holds what the screen shows: the
 * workout, its exercises or an empty state, notices, dialogs and the add-exercises screen.
 * Presenter holds what the user can do: load, rename, change weekdays, reorder or delete
 * exercises, and start or resume the workout.
 */
package com.torterex.android.workouts.details;

import android.content.Context;

import com.torterex.android.base.BasePresenter;
import com.torterex.android.base.BaseView;
import com.torterex.android.model.Workout;
import com.torterex.android.model.WorkoutExercise;

import io.realm.RealmResults;

import java.util.List;

public interface WorkoutDetailContract {

    interface View extends BaseView<Presenter> {

        void showWorkoutInfo(Workout workout);

        /**
         * RealmResults stay live, so a list fed from them follows later changes for as long as
         * their Realm is open.
         */
        void showWorkoutExercises(RealmResults<WorkoutExercise> exercises);

        void showNoExercises();

        void showExerciseDeletedInfo(String exerciseName);

        void showAddWorkoutExercisesUI(long workoutId);

        void showEditNameDialog(String currentName);
    }

    interface Presenter extends BasePresenter {

        void loadWorkoutExercises();

        void onAddExerciseClick();

        void deleteExercise(long id);

        void addOrRemoveWeekday(int weekday);

        Workout getWorkout();

        /**
         * Receives the whole list in its new order, not a single move.
         */
        void updateWorkoutExercisesOrder(List<WorkoutExercise> sortedList);

        void onTextNameClicked();

        void updateName(String input);

        void startOrResumeWorkout(Context context);
    }
}
