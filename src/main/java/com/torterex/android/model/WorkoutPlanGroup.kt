package com.torterex.android.model

import io.realm.RealmResults

/**
 * Represents a group of workout plans by name.
 */
class WorkoutPlanGroup( val title: String,  val workoutPlans: RealmResults<WorkoutPlan>)
