/*
 * Moves the session activity's exercise pager one page forward with smooth scrolling, reading the
 * current page index at the moment it runs.
 */
package com.torterex.android.session

import android.support.v4.view.ViewPager

import com.torterex.android.R

internal class ExerciseFinishedRunnable(private val activity: SessionActivity) : Runnable {
    override fun run() {
        activity.findViewById<ViewPager>(R.id.sessionExercisesViewPager).setCurrentItem(
                activity.findViewById<ViewPager>(R.id.sessionExercisesViewPager).currentItem + 1, true)
    }
}
