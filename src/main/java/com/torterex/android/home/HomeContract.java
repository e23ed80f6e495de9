/*
 * Pairs a home presenter, which is asked to load workouts, with a view that shows a Realm workout
 * list, overall stats or a no-plan-selected state.
 */
package com.torterex.android.home;

import com.torterex.android.base.BasePresenter;
import com.torterex.android.base.BaseView;
import com.torterex.android.model.OverallStats;
import com.torterex.android.model.Workout;

import io.realm.RealmList;

/**
 * Home contract.
 */
public interface HomeContract {

  interface Presenter extends BasePresenter {
    void loadWorkouts();
  }

  interface View extends BaseView<Presenter> {

    void showWorkouts(RealmList<Workout> workouts);

    void showOverallStats(OverallStats stats);

    void showNoPlanSelected();
  }
}
