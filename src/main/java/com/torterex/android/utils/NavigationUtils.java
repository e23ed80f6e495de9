/*
 * Static helpers that build Intents and start screens: in-app activities with their id and image
 * extras, a YouTube search, and the app's store pages. The store helpers derive ids from the
 * running package name. The two-argument navigateToPlayStore and navigateToProVersion share the
 * three-argument navigateToPlayStore. That method tries the market URI first and falls back to the
 * web URL. No state is kept between calls.
 */
package com.torterex.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.torterex.android.MainActivity;
import com.torterex.android.SettingsActivity;
import com.torterex.android.exercises.details.ExerciseDetailActivity;
import com.torterex.android.workoutplans.addedit.AddEditWorkoutPlanActivity;
import com.pugrish.android.utils.AndroidUtilsKt;

public class NavigationUtils {

    /**
     * The private constructor stops instances from being made; the class only holds static
     * methods.
     */
    private NavigationUtils() {
    }

    /**
     * Starts {@link MainActivity} and finishes the given activity.
     */
    public static void navigateHome(Activity context) {
        context.startActivity(new Intent(context, MainActivity.class));
        context.finish();
    }

    /**
     * Opens AddEditWorkoutPlanActivity with only "plan_id". navigateToWorkout targets the same
     * activity and also adds "workout_id".
     */
    public static void navigateToPlan(Context context, long planId, String imageUrl) {
        Intent intent = new Intent(context, AddEditWorkoutPlanActivity.class);
        intent.putExtra("plan_id", planId);
        intent.putExtra("extra_image", imageUrl);
        context.startActivity(intent);
    }

    public static void navigateToExercise(Context context, long exerciseId) {
        Intent intent = new Intent(context, ExerciseDetailActivity.class);
        intent.putExtra("exercise_id", exerciseId);
        context.startActivity(intent);
    }

    public static void navigateToWorkout(Context context, long planId, long workoutId, String imageUrl) {
        Intent intent = new Intent(context, AddEditWorkoutPlanActivity.class);
        intent.putExtra("plan_id", planId);
        intent.putExtra("workout_id", workoutId);
        intent.putExtra("extra_image", imageUrl);
        context.startActivity(intent);
    }

    public static void navigateToSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns false without starting anything when the YouTube package is not installed. Otherwise
     * it sends an ACTION_SEARCH limited to that package and returns true.
     */
    public static boolean searchOnYoutube(Context context, String query) {
        if (!AndroidUtilsKt.isAppInstalled(context, "com.google.android.youtube")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage("com.google.android.youtube");
        intent.putExtra("query", query);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * For package a.b this gives the web store page with id=a.b. getPlayStoreUrlPro gives the same
     * page for a.b.pro.
     */
    public static String getPlayStoreUrl(Context context) {
        return "http://play.google.com/store/apps/details?id=" + getApplicationId(context);
    }

    public static String getPlayStoreUrlPro(Context context) {
        return "http://play.google.com/store/apps/details?id=" + getProAppId(context);
    }

    public static String getProAppId(Context context) {
        // For package a.b this gives a.b.pro; getApplicationId gives the running package a.b.
        return context.getPackageName() + ".pro" ;
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /**
     * Opens the store page for the ".pro" package, passing its market URI and web URL to the
     * shared overload.
     */
    public static void navigateToProVersion(Context context) {
        navigateToPlayStore(context, Uri.parse("market://details?id=" + getProAppId(context)),
                getPlayStoreUrlPro(context));
    }

    public static void navigateToPlayStore(Context context) {
        navigateToPlayStore(context, Uri.parse("market://details?id=" + getApplicationId(context)),
                getPlayStoreUrl(context));
    }


    public static void navigateToPlayStore(Context context, Uri appUri, String storeUrl) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, appUri);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from Lollipop on, so older versions get the same
        // flags without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        // ActivityNotFoundException means nothing handles the market scheme, so the web URL is
        // opened in its place.
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(storeUrl)));
        }
    }
}
