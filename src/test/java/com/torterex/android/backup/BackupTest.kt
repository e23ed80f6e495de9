/*
 * Drives backup and restore end to end with Robolectric. Each test starts MainActivity so the
 * shared Realm is open, then renames the first plan to mark which data is live. It runs a backup
 * or restore from the settings screen or from BackupActivity, then checks the plan name after a
 * simulated restart. A restore is expected to end the process, so its click runs inside
 * exitRefused. restart() then rebuilds the app from the alarm the restore scheduled, with
 * RealmManager's state reset as a new process would have it.
 */
package com.torterex.android.backup

import android.app.AlarmManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.drive.LocalDrive
import com.torterex.android.AppTest
import com.torterex.android.MainActivity
import com.torterex.android.R
import com.torterex.android.SettingsActivity
import com.torterex.android.application.RealmManager
import com.torterex.android.clickPreference
import com.torterex.android.clickRow
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.viewTree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.Permission

class BackupTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts the app; returns the id of its first plan. */
    private fun startApp(): Long {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return RealmManager.findAll(WorkoutPlan::class.java).first()!!.id
    }

    private fun rename(planId: Long, name: String) =
        RealmManager.getRealm().executeTransaction { RealmManager.findById(WorkoutPlan::class.java, planId).name = name }

    /** Runs [block] with System.exit refused, as ActivityUtils.restartApp calls it; says whether exit was called. */
    private fun exitRefused(block: () -> Unit): Boolean {
        val old = System.getSecurityManager()
        var exited = false
        // Every permission except exit is allowed. Exit sets the flag and throws, which unwinds
        // the click handler instead of ending the test JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) {
                exited = true
                throw SecurityException("exit $status refused")
            }
        })
        try {
            block()
        } catch (e: SecurityException) {
            // A SecurityException that did not come from exit is passed on unchanged.
            if (!exited) throw e
        } finally {
            // The previous manager is put back even when the block fails, so later tests run
            // without this one.
            System.setSecurityManager(old)
        }
        return exited
    }

    /** The process ended: every Realm instance is closed, the counters are gone; the alarm's launch starts the app again on the Plans screen. */
    private fun restart(): MainActivity {
        // The alarm is read before anything is reset; its PendingIntent holds the launch intent
        // used below.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        val realm = RealmManager.getRealm()
        // Realm counts open instances per thread, so close is repeated until the instance reports
        // closed.
        while (!realm.isClosed) realm.close()
        // realm and activityCount are static fields of RealmManager. Setting them to null and 0
        // makes the next activity open the Realm from its file again.
        for (name in listOf("realm", "activityCount")) RealmManager::class.java.getDeclaredField(name).apply {
            isAccessible = true
            set(null, if (name == "realm") null else 0)
        }
        val intent: Intent = shadowOf(alarm.operation).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        // The Plans screen is shown so the view dump the tests compare contains the plan names.
        main.showScreen(R.id.nav_plans)
        idle()
        return main
    }

    /** Taps "Backup and restore" in the settings and picks Restore (0) or Backup (1). */
    private fun SettingsActivity.backupOrRestore(item: Int) {
        clickPreference("pref_backup_sd_card")
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.clickRow(item)
        idle()
    }

    private fun openSettings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    @Test
    fun sdCardBackupThenChangeThenRestoreBringsTheOldDataBack() {
        val planId = startApp()
        rename(planId, "Before backup")
        val settings = openSettings()
        settings.backupOrRestore(1)
        // A backup writes backup.realm into the app's external files directory, and a toast
        // starting with text_backup confirms it.
        assertTrue(File(settings.getExternalFilesDir(null), "backup.realm").isFile)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(settings.getString(R.string.text_backup)))

        rename(planId, "After backup")
        settings.backupOrRestore(0)
        val restore = ShadowDialog.getLatestDialog()
        // The restore button must reach System.exit, after a toast asking for a restart.
        assertTrue(exitRefused { restore.findViewById<Button>(R.id.dialog_backup_restore_button_restore).performClick() })
        assertEquals(settings.getString(R.string.msg_backup_need_restart), ShadowToast.getTextOfLatestToast())

        val main = restart()
        assertEquals("Before backup", RealmManager.findById(WorkoutPlan::class.java, planId).name)
        val screen = viewTree(main.window.decorView)
        // Both the Realm and the shown Plans screen carry the backed-up name; the later rename is
        // gone.
        assertTrue(screen.contains("\"Before backup\"") && !screen.contains("After backup"))
    }

    @Test
    fun cancelOrRestoreWithoutAnyBackupKeepsTheData() {
        val planId = startApp()
        rename(planId, "Kept")
        val settings = openSettings()
        settings.backupOrRestore(0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Cancel closes the dialog and never calls exit.
        assertFalse(exitRefused { dialog.findViewById<Button>(R.id.dialog_backup_restore_button_cancel).performClick() })
        assertFalse(dialog.isShowing)

        settings.backupOrRestore(0)
        val restore = ShadowDialog.getLatestDialog()
        assertTrue(exitRefused { restore.findViewById<Button>(R.id.dialog_backup_restore_button_restore).performClick() })
        // A restore with no backup file still ends the process and creates no file. After the
        // restart the data is untouched.
        assertFalse(File(settings.getExternalFilesDir(null), "backup.realm").exists())
        restart()
        assertEquals("Kept", RealmManager.findById(WorkoutPlan::class.java, planId).name)
    }

    @Test
    fun cloudBackupChosenAndConfirmedInBackupActivityIsRestored() {
        val planId = startApp()
        rename(planId, "On Drive")
        // A copy of the Realm file holding "On Drive" becomes the Drive backup; the rename after
        // it stays only in the local Realm.
        LocalDrive.store(app, File(RealmManager.getRealm().path))
        rename(planId, "Local only")

        val settings = openSettings()
        settings.clickPreference("pref_backup_drive")
        // The Drive preference starts BackupActivity, and the intent it started is reused to build
        // that activity.
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(BackupActivity::class.java.name, opened.component!!.className)
        val activity = Robolectric.buildActivity(BackupActivity::class.java, opened).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.backup_list)
        // Exactly the one stored backup is listed.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val size = row.findViewById<TextView>(R.id.item_history_name).text.toString()
        assertTrue(size.isNotEmpty())
        row.performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // The text shown in the list row reappears as the size in the restore dialog that tapping
        // the row opens.
        assertEquals(size, dialog.findViewById<TextView>(R.id.dialog_backup_restore_size).text.toString())
        assertTrue(exitRefused { dialog.findViewById<Button>(R.id.dialog_backup_restore_button_restore).performClick() })

        val main = restart()
        assertEquals("On Drive", RealmManager.findById(WorkoutPlan::class.java, planId).name)
        assertTrue(viewTree(main.window.decorView).contains("\"On Drive\""))
    }
}
