package com.torterex.android

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import com.torterex.android.application.RealmManager
import com.torterex.android.base.BaseActivity
import com.torterex.android.exercises.ExercisesFragment
import com.torterex.android.home.HomeFragment
import com.torterex.android.session.SessionHistoryFragment
import com.torterex.android.statistics.StatisticsFragment
import com.torterex.android.user.BodyWeightFragment
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.workoutplans.WorkoutPlansFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The start: holds the shared Realm open while it lives and hosts the top-level screens,
 * chosen from the navigation drawer.
 */
class MainActivity : BaseActivity(), HomeFragment.OnFindPlansListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate: on a turn the old activity's onDestroy has closed the Realm and the
        // fragments that super.onCreate restores read from it.
        RealmManager.incrementCount(TAG)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationIcon(R.drawable.ic_menu)
        toolbar.setNavigationOnClickListener { drawer_layout.openDrawer(GravityCompat.START) }
        navigation.setNavigationItemSelectedListener { item ->
            drawer_layout.closeDrawers()
            showScreen(item.itemId)
        }
        if (savedInstanceState == null) showScreen(R.id.nav_home)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        toolbarTitle.text = title
    }

    /** Shows the top-level screen of a navigation item; Settings opens its own activity. */
    fun showScreen(itemId: Int): Boolean {
        val fragment: Fragment = when (itemId) {
            R.id.nav_home -> HomeFragment.newInstance()
            R.id.nav_plans -> WorkoutPlansFragment.newInstance()
            R.id.nav_exercises -> ExercisesFragment.newInstance()
            R.id.nav_statistics -> StatisticsFragment.newInstance()
            R.id.nav_history -> SessionHistoryFragment()
            R.id.nav_body_weight -> BodyWeightFragment.newInstance()
            R.id.nav_settings -> {
                NavigationUtils.navigateToSettings(this)
                return false
            }
            else -> return false
        }
        navigation.setCheckedItem(itemId)
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        return true
    }

    override fun onFindPlans() {
        showScreen(R.id.nav_plans)
    }

    override fun onDestroy() {
        super.onDestroy()
        RealmManager.decrementCount(TAG)
    }

    companion object {
        const val TAG = "MainActivity"
    }
}
