/*
 * Holds summary figures for a workout plan: reps, weight, progress, time spent and week position.
 */
package com.torterex.android.model

data class OverallStats(var planName: String = "",
                        var totalReps: Int,
                        var totalWeight: Int,
                        var progress: Int,
                        var totalTimeSpent: Long,
                        var currentWeek: Int,
                        var totalWeeks: Int)
