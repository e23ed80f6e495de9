/*
 * Hosts a three-tab pager for one exercise, showing details, history and statistics, each built
 * for the exercise id taken from the launching intent. The details fragment survives recreation:
 * it is stored in the saved state and fetched back in onCreate. The history and statistics
 * fragments are created anew on every onCreate. RealmManager.incrementCount in onCreate is matched
 * by decrementCount in onDestroy under the same TAG.
 */
package com.torterex.android.exercises.details

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar

import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.base.BaseActivity

class ExerciseDetailActivity : BaseActivity() {

    /**
     * Tabs appear in the order in which onCreate adds fragments to this adapter.
     */
    private val pagerAdapter: ViewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
    private lateinit var exerciseDetailFragment: ExerciseDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_detail)
        RealmManager.incrementCount(TAG)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setupToolbar()

        // Falls back to id 1 when the intent carries no exercise id.
        val exerciseId: Long = intent.getLongExtra(ARGUMENT_EXERCISE_ID, 1L)

        // After recreation, the fragment saved in onSaveInstanceState is looked up by
        // ExerciseDetailFragment.TAG, and a new instance is made only on a fresh start.
        exerciseDetailFragment = if (savedInstanceState != null) {
            supportFragmentManager.getFragment(savedInstanceState, ExerciseDetailFragment.TAG) as ExerciseDetailFragment
        } else {
            ExerciseDetailFragment.newInstance(exerciseId)
        }
        val exerciseHistoryFragment = ExerciseHistoryFragment.newInstance(exerciseId)
        val exerciseStatsFragment = ExerciseStatsFragment.newInstance(exerciseId)

        pagerAdapter.addFragment(exerciseDetailFragment, getString(R.string.title_exercise_detail_fragment))
        pagerAdapter.addFragment(exerciseHistoryFragment, getString(R.string.title_exercise_history_fragment))
        pagerAdapter.addFragment(exerciseStatsFragment, getString(R.string.title_exercise_stats_fragment))

        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
    }

    /**
     * The up arrow, shown as a clear icon, behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        RealmManager.decrementCount(TAG)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores a reference to the details fragment so onCreate can retrieve the same instance
        // under the same key.
        supportFragmentManager.putFragment(outState, ExerciseDetailFragment.TAG, exerciseDetailFragment)
    }

    private fun setupToolbar() {
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_clear)
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.exercise_detail)
        }
    }

    companion object {
        const val TAG = "ExerciseDetailActivity"
        const val ARGUMENT_EXERCISE_ID = "exercise_id"
        const val ARG_SEARCH_QUERY = "search_query"
    }

    /**
     * Keeps fragments and their tab titles in two parallel lists. addFragment appends to both, so
     * position n maps to the nth fragment and its title.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val fragments = ArrayList<Fragment>()
        private val fragmentTitles = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            fragmentTitles.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragmentTitles[position]
        }
    }
}
