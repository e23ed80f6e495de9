/*
 * Static helpers for activity plumbing. One adds a fragment to a container in a single committed
 * transaction. One builds a fade transition that leaves the system bars out of the animation. One
 * restarts the app by scheduling MainActivity through AlarmManager and then ending the process.
 * The methods share no state.
 */
package com.torterex.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.Fade;
import android.transition.Transition;

import com.torterex.android.MainActivity;

public class ActivityUtils {

    /**
     * The {@code fragment} is added to the container view with id {@code frameId}.
     * The operation is performed by the {@code fragmentManager}.
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment,
                                             int frameId) {
        // The add runs only when the transaction is committed; commit schedules it on the main
        // thread rather than running it at once.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    public static Transition makeEnterTransition() {
        Transition transition = new Fade();
        // Excluding the navigation and status bar backgrounds keeps those bars steady while the
        // activity content fades in.
        transition.excludeTarget(android.R.id.navigationBarBackground, true);
        transition.excludeTarget(android.R.id.statusBarBackground, true);
        return transition;
    }

    public static void restartApp(Context context) {
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT cancels any matching pending intent before this new one is made, so
        // the alarm always carries this fresh Intent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context,
                mPendingIntentId,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC fires at wall-clock time, 100 ms from now, without waking a sleeping device; the
        // alarm outlives the process that is about to exit.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        // Ends the process at once, so no caller code after restartApp runs; the pending alarm
        // then starts MainActivity in a new process.
        System.exit(0);
    }
}
