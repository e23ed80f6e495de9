/*
 * Hosts the settings screen: the activity sets up a toolbar with an up arrow and loads a
 * preference fragment from XML. The fragment's click listeners open local backup and restore, the
 * backup activity, sharing, feedback and store rating. The activity and fragment share the
 * companion's static oldTheme, which is recorded on a fresh launch and compared when leaving. A
 * theme preference change makes the fragment finish and relaunch the activity with EXTRA_RECREATED
 * set, so the theme from before any change stays recorded. If the theme differs on leaving,
 * MainActivity starts in a cleared task instead of a plain back.
 */
package com.torterex.android

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.torterex.android.backup.BackupActivity
import com.torterex.android.backup.LocalBackup
import com.torterex.android.base.BaseActivity
import com.torterex.android.utils.ActivityUtils
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.utils.ThemeManager

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Toolbar
        val toolbar = findViewById<Toolbar>(com.ctran.progressive.overload.lite.R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setTitle(R.string.settings)
        }

        // replace removes whatever fragment already sits in contentFrame, so each onCreate leaves
        // a single SettingsFragment there.
        fragmentManager.beginTransaction().replace(R.id.contentFrame, SettingsFragment()).commit()

        // oldTheme is captured only on a first launch, because a relaunch from switchTheme carries
        // EXTRA_RECREATED=true and skips this branch. Example: the screen opens in theme A, the
        // user switches to B and then back to A, and oldTheme is still A. The enter transition is
        // zeroed for a relaunch.
        if (!intent.getBooleanExtra(EXTRA_RECREATED, false)) {
            oldTheme = ThemeManager.currentTheme()
        } else {
            overridePendingTransition(0, 0)
        }
    }

    override fun onBackPressed() {
        // If the theme is unchanged since the screen first opened, this is a normal back;
        // otherwise the task is rebuilt from MainActivity.
        val currentTheme = ThemeManager.currentTheme()

        if (oldTheme == currentTheme) {
            super.onBackPressed()
        } else {
            val mainIntent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops every activity in the current task,
            // including this one, so no screen built with the old theme stays in the back stack.
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mainIntent)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar up arrow through the same theme check as the back button.
        onBackPressed()
        return true
    }

    /**
     * Preference fragment
     */
    class SettingsFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Set fresh on each click of the SD card preference and null until then. This is why the
         * backup and restore calls go through ?.
         */
        var localBackup : LocalBackup? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.preferences)
            setHasOptionsMenu(true)
        }

        /**
         * Listeners are attached here because onCreate has already inflated the preferences from
         * XML, so findPreference can resolve each key.
         */
        override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
            // Backup SD card
            findPreference("pref_backup_sd_card").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference : Preference) : Boolean {
                    localBackup = LocalBackup(activity)
                    // Item index 0 is Restore and 1 is Backup, following the array order. Restore
                    // opens showRestoreDialog, while Backup calls backup directly with no further
                    // dialog.
                    AlertDialog.Builder(activity)
                            .setTitle(R.string.pref_backup_sd_card_title)
                            .setItems(arrayOf<CharSequence>(getString(R.string.text_restore),
                                    getString(R.string.text_backup)),
                                    { dialog, which ->  if (which == 0) showRestoreDialog() else localBackup?.backup() })
                            .show()
                    return true
                }
            }

            // Backups on Drive
            findPreference("pref_backup_drive").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    startActivity(Intent(activity, BackupActivity::class.java))
                    return true
                }
            }

            // Share this app
            findPreference("pref_share_app").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    // The shared text is the message string followed directly by the store URL,
                    // with no separator added here.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_share_app) + NavigationUtils.getPlayStoreUrl(activity))
                    intent.type = "text/plain"
                    startActivity(intent)
                    return true
                }
            }

            // Send feedback
            findPreference("pref_feedback").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/email"
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@example.com"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
                    // A chooser is shown on every send. EXTRA_EMAIL takes an array of recipient
                    // addresses.
                    startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)))
                    return true
                }
            }

            // Rate this app
            findPreference("pref_rate_app").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    NavigationUtils.navigateToPlayStore(activity)
                    return true
                }
            }

            return super.onCreateView(inflater, container, savedInstanceState)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Icons are recolored only in the light theme. Each listed key's drawable is tinted to
            // the primary light text color.
            if (ThemeManager.isLightTheme()) {
                val keys = arrayOf("pref_unit", "pref_backup_sd_card", "pref_share_app", "pref_feedback")
                val textColor = ContextCompat.getColor(activity, R.color.textColorPrimaryLight)
                for (key in keys) {
                    val preference = findPreference(key)
                    var icon = 0

                    when (key) {
                        "pref_language" -> {
                            icon = R.drawable.ic_fa_language
                        }
                        "pref_unit" -> {
                            icon = R.drawable.ic_balance_scale
                        }
                        "pref_backup_sd_card" -> {
                            icon = R.drawable.ic_cloud_upload
                        }
                        "pref_share_app" -> {
                            icon = R.drawable.ic_share
                        }
                        "pref_feedback" -> {
                            icon = R.drawable.ic_chatbox
                        }
                    }

                    if (textColor != 0) {
                        // mutate gives this drawable its own state, so the color filter does not
                        // change other uses of the same resource. SRC_IN keeps the icon's alpha
                        // shape and fills it with textColor.
                        val drawable = ContextCompat.getDrawable(activity, icon)
                        if (drawable != null) {
                            drawable.mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
                            preference.icon = drawable
                        }
                    }
                }
            }
        }

        override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
            inflater.inflate(R.menu.menu_settings, menu)
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_privacy_policy -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL))
                    startActivity(intent)
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }

        override fun onResume() {
            super.onResume()
            // Registering in onResume and unregistering in onPause ties listening to the visible
            // period, so theme changes made elsewhere do not trigger switchTheme here.
            preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }

        /**
         * Show a dialog with the restore backup info
         */
        fun showRestoreDialog() {
            // The restore dialog reuses a layout with backup details, but the created, size and
            // label views are hidden. Only the buttons and any remaining layout content are shown.
            val dialog = Dialog(activity).apply {
                setContentView(R.layout.dialog_backup_restore)
            }

            // Work the items in the layout
            val created =
                    dialog.findViewById(R.id.dialog_backup_restore_created) as TextView
            val size =
                    dialog.findViewById(R.id.dialog_backup_restore_size) as TextView
            val label =
                    dialog.findViewById(R.id.label_backup_details) as TextView
            val restore =
                    dialog.findViewById(R.id.dialog_backup_restore_button_restore) as Button
            val cancel =
                    dialog.findViewById(R.id.dialog_backup_restore_button_cancel) as Button

            // Hide the data info stuff
            created.visibility = View.GONE
            size.visibility = View.GONE
            label.visibility = View.GONE

            // Make the buttons ...do something.
            restore.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view : View) {
                    // Order: restore is called, the user is told a restart is needed, then
                    // ActivityUtils.restartApp runs.
                    localBackup?.restore();
                    Toast.makeText(activity, R.string.msg_backup_need_restart, Toast.LENGTH_LONG).show()

                    ActivityUtils.restartApp(activity)
                }
            })
            cancel.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view : View) {
                    // Cancel only dismisses the dialog; localBackup is left as it is.
                    dialog.dismiss()
                }
            })
            dialog.show()
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            // Only pref_theme triggers any action. pref_language and all other keys fall through
            // without effect.
            when (key) {
                "pref_language" -> {
                }
                "pref_theme" -> switchTheme()
            }
        }

        /**
         * Restart the current activity to apply the new theme
         */
        private fun switchTheme() {
            // Finishes this instance, then starts a new one from its own intent, flagged
            // NO_ANIMATION and marked EXTRA_RECREATED, so the new instance is built with the new
            // theme. Calling overridePendingTransition(0, 0) before and after startActivity
            // removes the exit and enter animations.
            activity.finish()
            activity.apply {
                val intent = activity.getIntent().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    putExtra(EXTRA_RECREATED, true)
                }

                activity.overridePendingTransition(0, 0)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
            }
        }

        companion object {
            const val TAG = "SettingsFragment"
        }
    }

    companion object {
        private val PRIVACY_POLICY_URL = "https://policy.example/privacy"
        private val EXTRA_RECREATED = "recreated"
        /**
         * Kept in the companion rather than per instance so it outlives the finish and relaunch in
         * switchTheme. It is 0 until the first non-recreated onCreate sets it.
         */
        private var oldTheme: Int = 0
    }
}
