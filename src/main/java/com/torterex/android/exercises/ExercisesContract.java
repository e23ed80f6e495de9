/*
 * Pairs the exercise list screen with its presenter. The view only renders what it is told: a live
 * Realm result list, dialogs, a bottom sheet and messages. The presenter receives user actions
 * such as clicks, favourite toggles, filters and add or edit requests, and decides which view
 * method to call. The presenter reaches the view through BaseView.setPresenter.
 */
package com.torterex.android.exercises;

import android.support.annotation.NonNull;

import com.torterex.android.base.BasePresenter;
import com.torterex.android.base.BaseView;
import com.torterex.android.model.Exercise;
import com.torterex.android.model.Muscle;
import com.torterex.android.model.enums.ExerciseCategory;

import io.realm.RealmResults;

import java.util.List;

public interface ExercisesContract {

    interface View extends BaseView<Presenter> {

        void showExercises(RealmResults<Exercise> exerciseList);

        void showAddEditExerciseDialog(long id, String name, ExerciseCategory category);

        void showExerciseDetailsUI(long exerciseId);

        void showExerciseDeleted(String exerciseName);

        void showNoExercises();

        void showBottomSheetMenu(String title, long exerciseId, boolean isFavorite);

        void showEmptyExerciseNameMsg();
    }

    interface Presenter extends BasePresenter {

        void loadExercises();

        void setFiltering(ExerciseCategory category);

        void stop();

        void addOrUpdateExercise(long id, @NonNull String name, ExerciseCategory category);

        void filterFavorites(boolean isFiltering);

        void filterByMuscles(List<Muscle> muscles, boolean reFilter);

        void onItemClick(long exerciseId);

        void onFavoriteClick(long id);

        void deleteExercise(long id);

        void onItemLongClick(String title, long exerciseId);

        void addEditExercise(long exerciseId);
    }
}
