package com.torterex.android.exercises;

/**
 * Filter options for the exercise list.
 */
public enum ExerciseFilterType {
    /**
     * Do not filter exercises. i.e: Show all
     */
    ALL_EXERCISES,

    /**
     * Filters only the exercises that are defined in the system
     */
    DEFAULT_EXERCISES,

    /**
     * Filters only the exercises added by the user
     */
    YOUR_EXERCISES,

    /**
     * Filters only the favorited exercises
     */
    FAVORITE_EXERCISES,

}
