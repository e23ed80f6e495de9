/*
 * Drives the settings screen under Robolectric and checks the stored preferences, the unit labels
 * and the intents the screen starts. clickPreference finds the row whose adapter item is the
 * Preference with the given key and hands its index to clickRow, which builds that row's view and
 * clicks it as the list would. choose adds idling around the dialog, so the list dialog is showing
 * before it is looked up and the picked entry is applied before the next assertion. The theme test
 * follows a chain of screens: each started intent is read back from the shadow and, where needed,
 * built into the next activity.
 */
package com.torterex.android

import android.content.Intent
import android.net.Uri
import android.preference.Preference
import android.preference.PreferenceFragment
import android.util.TypedValue
import android.widget.ListView
import com.torterex.android.application.LocalDataSource
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The settings screen's preference list, as the user sees it. */
fun SettingsActivity.preferences() = fragmentManager.findFragmentById(R.id.contentFrame) as PreferenceFragment

/** Taps the row of the preference with this key. */
fun SettingsActivity.clickPreference(key: String) {
    // view!! assumes the fragment has already built its view; the rows live in the fragment's
    // standard android.R.id.list.
    val list = preferences().view!!.findViewById<ListView>(android.R.id.list)
    // Rows whose item is not a Preference cast to null and never match; first throws if no row has
    // the key, so a misspelt key fails the test at once rather than clicking a wrong row.
    list.clickRow((0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.key == key })
}

/** Taps row [i] of a list, the row view made by its adapter. */
fun ListView.clickRow(i: Int) = performItemClick(adapter.getView(i, null, this), i, adapter.getItemId(i))

/**
 * idle comes from AppTest and is called after each tap whose effects the next assertion reads.
 */
class SettingsActivityTest : AppTest() {

    // Defaults to a plain launch intent; the theme test passes the relaunch intent instead. setup
    // takes the activity through create, start and resume before idle runs.
    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)) =
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also { idle() }

    /** Taps a list preference and picks the entry at [index] in its dialog. */
    private fun SettingsActivity.choose(key: String, index: Int) {
        clickPreference(key)
        // Idling between the tap and the lookup lets the preference's dialog show, so
        // getLatestAlertDialog returns it and not an earlier dialog.
        idle()
        // The index counts the dialog's entries from 0, so index 1 is the second entry of that
        // list preference.
        ShadowAlertDialog.getLatestAlertDialog().listView.clickRow(index)
        idle()
    }

    @Test
    fun unitChangeShowsInLabelsAndThemeChangeRelaunchesThenBackRestartsMain() {
        val activity = open()
        assertEquals("kg", AppUtils.weightUnitLabel)
        // Entry 1 of each list; the assertions below expect the imperial weight label, seconds and
        // German.
        activity.choose("pref_unit", 1)
        activity.choose("pref_time_unit", 1)
        activity.choose("pref_language", 1)
        assertEquals(LocalDataSource.GERMAN_LANGUAGE, Prefs.getCurrentLanguage())
        assertEquals("Imperial (lbs)", activity.preferences().findPreference("pref_unit").summary)
        // The labels are read from AppUtils, so the new units must reach them without reopening
        // any screen.
        assertEquals(listOf("lbs", "mi", "s"), listOf(AppUtils.weightUnitLabel, AppUtils.distanceUnitLabel, AppUtils.timeUnitLabel))
        assertFalse(ThemeManager.isDarkTheme())

        // Picking the dark theme finishes this instance and starts a new SettingsActivity, so the
        // theme can apply from creation.
        activity.choose("pref_theme", 1)
        assertTrue(ThemeManager.isDarkTheme())
        assertTrue(activity.isFinishing)
        val relaunch = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, relaunch.component!!.className)
        // Building the relaunched screen from its own intent checks that it resolves the dark
        // window background.
        val dark = open(relaunch)
        val background = TypedValue().also { dark.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }
        assertEquals(R.color.colorBackgroundDarkPrimary, background.resourceId)

        // Back after a theme change starts MainActivity instead of finishing, so the rest of the
        // app opens under the new theme.
        dark.onBackPressed()
        val main = shadowOf(dark).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Exact equality: the intent carries these two flags and no others, so the old task is
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, main.flags)
        assertFalse(dark.isFinishing)

        // Opened afresh with the theme it already has, Back just leaves
        val again = open()
        again.onBackPressed()
        assertTrue(again.isFinishing)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun shareFeedbackRateAndPrivacyPolicyStartTheirIntents() {
        val activity = open()
        // nextStartedActivity pops the oldest started intent, so each call reads the intent of the
        // click just before it.
        val started = { shadowOf(activity).nextStartedActivity }

        activity.clickPreference("pref_share_app")
        started().let {
            assertEquals(Intent.ACTION_SEND, it.action)
            // The share text must end with the store address built from this package name.
            assertTrue(it.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("log: http://play.google.com/store/apps/details?id=${activity.packageName}"))
        }
        activity.clickPreference("pref_feedback")
        started().let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val mail = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, mail.action)
            assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        }
        activity.clickPreference("pref_rate_app")
        // Rating opens the store page through a market URI for this package.
        assertEquals(Uri.parse("market://details?id=${activity.packageName}"), started().data)
        // The privacy policy is an options-menu item, not a preference row, so it is clicked
        // through the shadow's menu.
        shadowOf(activity).clickMenuItem(R.id.action_privacy_policy)
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // Only the scheme is checked: the policy opens over https.
            assertEquals("https", it.data!!.scheme)
        }

        activity.clickPreference("pref_image_animation")
        // One tap stores true under the key; reading with false as default means a missing value
        // fails.
        assertTrue(Prefs.getBoolean("pref_image_animation", false))
    }
}
