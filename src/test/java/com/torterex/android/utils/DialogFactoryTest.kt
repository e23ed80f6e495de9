/*
 * Robolectric tests for the dialogs DialogFactory shows over a started MainActivity. Each test
 * builds a host and shows one dialog, then takes it back as the latest AlertDialog. It then clicks
 * a button and idles before checking the dialog's state, any started activity and the callback's
 * answers.
 */
package com.torterex.android.utils

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import com.shawnlin.numberpicker.NumberPicker
import com.torterex.android.AppTest
import com.torterex.android.MainActivity
import com.torterex.android.R
import com.torterex.android.viewTree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DialogFactoryTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume. The extra idle() lets work
     * posted during start-up run before a test shows its dialog.
     */
    private fun host() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * Throws ClassCastException if the most recent dialog is not a support AlertDialog.
     */
    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun upgradeDialogListsProFeaturesAndItsButtonOpensTheProAppInTheStore() {
        val activity = host()
        DialogFactory.showUpgradeDialog(activity)
        idle()
        val dialog = latest()
        val screen = viewTree(dialog.window!!.decorView)
        // Texts are searched for inside quotes, so a title or feature passes only as a whole
        // quoted text in the dump.
        assertTrue(screen.contains("\"${activity.getString(R.string.upgrade_title)}\""))
        for (feature in activity.resources.getStringArray(R.array.pro_features)) assertTrue(feature, screen.contains("\"$feature\""))
        // The upgrade action sits in the negative button slot.
        val upgrade = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.text_button_upgrade), upgrade.text.toString())

        upgrade.performClick()
        idle()
        assertFalse(dialog.isShowing)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link is the app's own package name with ".pro" added.
        assertEquals(Uri.parse("market://details?id=${activity.packageName}.pro"), store.data)
        // Opening the store does not make the app pro.
        assertFalse(AppUtils.isPro)
    }

    @Test
    fun increaseWeightDialogOffersTotalsAndAnswersThePickedOneOrNothingOnCancel() {
        val activity = host()
        val answers = mutableListOf<Float>()
        val callback = object : DialogFactory.IncreaseWeightCallback {
            override fun onPositiveButtonClick(weight: Float) {
                answers.add(weight)
            }
        }
        DialogFactory.showIncreaseWeightDialog(activity, 60f, callback)
        var dialog = latest()
        val picker = dialog.findViewById<NumberPicker>(R.id.picker_weight)!!
        // For a weight of 60 the choices are totals, not steps: 60 plus 1.25, 2.5, 5, 7.5 and 10.
        assertEquals(listOf("61.25", "62.5", "65.0", "67.5", "70.0"), picker.displayedValues.toList())
        // Picker values start at 1, so 3 picks the third entry, 65.0, and the callback gets that
        // total.
        picker.value = 3
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(65f), answers)

        DialogFactory.showIncreaseWeightDialog(activity, 60f, callback)
        dialog = latest()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // Cancel closes the dialog without calling the callback and without starting an activity.
        assertEquals(listOf(65f), answers)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
