/*
 * Three named choices of which workout plans a list shows.
 */
package com.torterex.android.workoutplans;

public enum PlanFilterType {
    ALL_PLANS,
    DEFAULT_PLANS,
    YOUR_PLANS
}
