/*
 * Starts MainActivity from the launcher intent under Robolectric and checks that Home is shown and
 * that exercises and plans were seeded. It then walks every drawer screen through the navigation
 * menu and confirms that Settings starts its own activity. Finally it recreates the activity, as a
 * turned phone would, and checks that Home is restored and shown. AppTest clears RealmManager's
 * statics after the test.
 */
package com.torterex.android

import com.torterex.android.application.RealmManager
import com.torterex.android.exercises.ExercisesFragment
import com.torterex.android.home.HomeFragment
import com.torterex.android.model.Exercise
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.session.SessionHistoryFragment
import com.torterex.android.statistics.StatisticsFragment
import com.torterex.android.user.BodyWeightFragment
import com.torterex.android.workoutplans.WorkoutPlansFragment
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun launcherStartsHomeOnSeedDataAndSwitchesScreens() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent comes from the manifest, so MainActivity starts with the same intent
        // a home screen would send.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        // Runs posted work, such as the fragment transaction and Realm callbacks, before the
        // checks read the screen.
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is HomeFragment)
        assertEquals(activity.getString(R.string.home), activity.toolbarTitle.text.toString())
        // Counts above zero show that seed exercises and plans were in the Realm by the time Home
        // was shown.
        assertTrue(RealmManager.findAll(Exercise::class.java).size > 0)
        assertTrue(RealmManager.findAll(WorkoutPlan::class.java).size > 0)

        // linkedMapOf keeps insertion order, so the screens are visited in this order and the walk
        // ends back on Home.
        val screens = linkedMapOf(
            R.id.nav_plans to WorkoutPlansFragment::class.java,
            R.id.nav_exercises to ExercisesFragment::class.java,
            R.id.nav_statistics to StatisticsFragment::class.java,
            R.id.nav_history to SessionHistoryFragment::class.java,
            R.id.nav_body_weight to BodyWeightFragment::class.java,
            R.id.nav_home to HomeFragment::class.java)
        for ((item, screen) in screens) {
            // performIdentifierAction fires the navigation item listener as a tap would, and so
            // reaches showScreen without opening the drawer.
            activity.navigation.menu.performIdentifierAction(item, 0)
            idle()
            assertTrue(screen.isInstance(activity.supportFragmentManager.findFragmentById(R.id.content_frame)))
        }

        activity.navigation.menu.performIdentifierAction(R.id.nav_settings, 0)
        // Settings starts an activity instead of replacing the fragment, so the check reads the
        // next started intent rather than content_frame.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        controller.recreate() // the phone turns: the restored Home reads the Realm again
        idle()
        // After recreate, savedInstanceState is not null, so Home is the restored fragment, not
        // one added again by showScreen.
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.content_frame) is HomeFragment)
        assertTrue(controller.get().findViewById<android.view.View>(R.id.buttonCreatePlan).isShown)
    }
}
